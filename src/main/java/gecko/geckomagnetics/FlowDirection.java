package gecko.geckomagnetics;

//type for different ways of thermal air flows
public enum FlowDirection {
    /**
     * orientationFactor returns 1 for DOWN whatever the Rayleigh number.
     */
    UP, DOWN;
}
