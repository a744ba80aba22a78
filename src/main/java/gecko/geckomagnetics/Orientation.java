package gecko.geckomagnetics;

public enum Orientation {
    /**
     * HORIZONTAL selects orientationFactor in coreThermalResistance; VERTICAL selects
     * nusseltForcedFlow.
     */
    HORIZONTAL, VERTICAL;
}
