package gecko.geckomagnetics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A magnetic core: shape, material, temperature and the reluctance network of its subclass.
 */
public abstract class Core {

    public final CoreType type;
    public CoreMaterial material;
    public double temperature; //core temperature in degrees Celsius
    public double emissivity = 0.9; //surface emissivity, passed as epsilon to ThermalFormulas
    public double permeability; //linear relative permeability
    public int stackCount; //number of stacked cores, at least 1
    public String coreName = "Custom";
    public String label;
    public int dbID = -1; //database id, -1 for a user-defined core
    public double volume;
    public boolean validated = false;
    public double totalReluctance; //reluctance of the whole core in 1/H
    public CoreLossType coreLossCalculationType = CoreLossType.IMPROVED_STEINMETZ;
    public List<CoreSection> coreSections = new ArrayList<>();
    public List<MagneticNode> allNodes = new ArrayList<>();
    public List<MagneticNode> boundaryNodes = new ArrayList<>();

    /**
     * These DecimalFormat instances are shared by all cores, and DecimalFormat is not thread-safe,
     * so do not format from several threads at once.
     */
    public static final DecimalFormat dimensionFormat = new DecimalFormat("#0.0##");
    public static final DecimalFormat gapFormat = new DecimalFormat("#0.0###");

    /**
     * Stores the arguments and takes the linear permeability from the material.
     * @param type Core type.
     * @param material Core material.
     * @param temperature Temperature in degrees Celsius.
     */
    protected Core(CoreType type, CoreMaterial material, double temperature) {
        this.type = type;
        this.material = material;
        this.temperature = temperature;
        // The permeability is read from the material only here, so a material assigned later does
        // not change it.
        this.permeability = material.getRelativePermeability();
        this.stackCount = 1;
    }

    /**
     * Calculate the reluctance with the linear permeability of the material.
     */
    public void calculateReluctance() {
        // The subclass rebuilds coreSections and totalReluctance, so read getReluctance only after
        // calling this.
        calculateReluctance(permeability);
    }

    /**
     * Rebuild coreSections, the node lists and totalReluctance; permeability is left unchanged.
     * @param relativePermeability Relative permeability to use.
     */
    public abstract void calculateReluctance(double relativePermeability);

    /**
     * @return Reluctance of the whole core in 1/H.
     */
    public double getReluctance() {
        return totalReluctance;
    }

    public List<CoreSection> getCoreSections() {
        return coreSections;
    }

    public int getNoStacked() {
        return stackCount;
    }

    public String getName() {
        return coreName;
    }

    /**
     * @return Database id, or -1 for a user-defined core.
     */
    public int getDBID() {
        return dbID;
    }

    public void setTemperature(double t) {
        temperature = t;
    }

    public CoreLossType getCoreLossCalculationType() {
        return coreLossCalculationType;
    }

    public void setCoreLossCalculationType(CoreLossType type) {
        coreLossCalculationType = type;
    }

    /**
     * Obtain the header lines shared by all core information strings.
     * @return Name, type, material and stack count.
     */
    public String getBaseInformation() {
        // Throws NullPointerException if material is null.
        String str = "Core: " + this.coreName + "\n";
        str = str + "Type: " + this.type + "\n";
        str = str + "Material: " + this.material.getName() + "\n";
        str = str + "Stacked cores: " + this.stackCount + "\n";
        return str;
    }

    /**
     * Gap reluctance per unit depth with fringing, R' = 1/(mu0*(width/gap + f(h1) + f(h2))) with
     * f(h) = ln(1 + pi*h/gap)/pi. A zero gap gives 0 instead of throwing.
     * @param t Fringing type; TYPE1NONUNIFORM uses otherHeight on the second side, the others height on both.
     * @param gap Air gap length.
     * @param width Width of the gap face.
     * @param height Free height beside the gap.
     * @param otherHeight Free height on the other side (TYPE1NONUNIFORM only).
     * @return Reluctance per unit depth in m/H.
     */
    public double fringingFactor(FringingType t, double gap, double width, double height, double otherHeight) {
        // Only TYPE1NONUNIFORM has different free heights on the two sides of the gap.
        double h2 = (t == FringingType.TYPE1NONUNIFORM) ? otherHeight : height;
        double f1 = Math.log(1 + Math.PI * height / gap) / Math.PI;
        double f2 = Math.log(1 + Math.PI * h2 / gap) / Math.PI;
        // Example: width/gap = 10 and height = gap gives f = ln(1 + pi)/pi ≈ 0.452, so R' = 1/(mu0
        // * 10.90).
        return 1 / (CoreMaterial.MAGNETIC_CONSTANT * (width / gap + f1 + f2));
    }

    public abstract double calculateVolume();

    public abstract double getBoxedVolume();

    public abstract double getMLT();

    public abstract double getWa();

    public abstract double getCrossSectionalArea();

    public abstract double getMPL();

    public abstract double getWaUsable();

    public abstract String getInformation();

    public abstract String getToolTipText();

    protected abstract void validate() throws InvalidCoreException;

    public abstract Core deepCopy();
}
