/*
 * Four fringing variants as plain constants, with no fields or behaviour.
 */
package gecko.geckomagnetics;

public enum FringingType {TYPE1UNIFORM, TYPE1NONUNIFORM, TYPE2, TYPE3;
}
