package gecko.geckomagnetics;

/**
 * Source of the waveforms used for the loss calculations.
 */
public enum CalculationType {
    /** Waveforms from a circuit simulation; core losses are computed from them. */
    SIMULATION_WAVEFORM,
    /** Waveforms given by the user; the core-loss computation is skipped. */
    USER_SPECIFIED_WAVEFORM
}
