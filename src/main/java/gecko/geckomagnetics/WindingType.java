/*
 * Lists four conductor shapes and maps each one to two different display strings.
 */
package gecko.geckomagnetics;

public enum WindingType {SOLIDROUND, LITZROUND, FOIL, SOLIDRECTANGULAR;

    /**
     * Gives the descriptive label; the default branch, which returns the bare constant name, is
     * reached only by a constant not listed here.
     */
    @Override
    public String toString() {
        String name = "";
        switch (this) {
            case SOLIDROUND:
                name = "Round solid wire";
                break;
            case LITZROUND:
                name = "Round litz wire";
                break;
            case SOLIDRECTANGULAR:
                name = "Rectangular solid wire";
                break;
            case FOIL:
                name = "Foil";
                break;
            default:
                name = name();//use the enum identifier by default
        }
        return name;
    }

    /**
     * A second label set with different wording, e.g. LITZROUND gives "Litz Round" here but "Round
     * litz wire" from toString; unlisted constants again fall back to their name.
     */
    public String getGMDName() {
        String name = "";
        switch (this) {
            case SOLIDROUND:
                name = "Solid Round";
                break;
            case LITZROUND:
                name = "Litz Round";
                break;
            case SOLIDRECTANGULAR:
                name = "Solid Rectangular";
                break;
            case FOIL:
                name = "Foil";
                break;
            default:
                name = name();//use the enum identifier by default
        }
        return name;
    }
}
