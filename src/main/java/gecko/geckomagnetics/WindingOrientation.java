/*
 * Chooses the characteristic length and the Nusselt formula in windingThermalResistance.
 */
package gecko.geckomagnetics;

public enum WindingOrientation {
    HORIZONTAL_TOP, HORIZONTAL_BOTTOM, VERTICAL;
}
