/*
 * Declares a package-private class whose body declares no fields, constructors or methods.
 */
package gecko.geckomagnetics;

class WindingTypeSwitchMap {
}
