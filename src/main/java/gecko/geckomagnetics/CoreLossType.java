package gecko.geckomagnetics;

/**
 * The method used to calculate the core losses.
 */
public enum CoreLossType {
    /** Improved Steinmetz equation over the linear segments of the flux density waveform. */
    IMPROVED_STEINMETZ,
    /** Loss map of the core material, with the DC bias of each section. */
    LOSS_MAP,
    /** Steinmetz equation applied to each Fourier harmonic of the flux density. */
    STEINMETZ
}
