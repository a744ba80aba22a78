/*
 * HORIZONTAL uses orientationFactor and VERTICAL uses nusseltForcedFlow in coreThermalResistance.
 */
package gecko.geckomagnetics;

public enum PlateOrientation {
    HORIZONTAL, VERTICAL;
}
