/*
 * Defines an enumeration with exactly two constants, ALIGNED and HEXAGONAL, with no fields or
 * methods.
 */
package gecko.geckomagnetics;

public enum PackingPattern {

    ALIGNED,
    HEXAGONAL,
}
