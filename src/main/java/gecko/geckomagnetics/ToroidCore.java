package gecko.geckomagnetics;

import java.util.ArrayList;

/**
 * A toroidal (ring) core with a rectangular cross section.
 */
public class ToroidCore extends Core {

    /**
     * All dimensions are in meters.
     */
    public final double d_o; //outer diameter
    public final double d_i; //inner diameter
    public final double t; //height of the whole stack
    public final double Ae; //effective area, t*(d_o - d_i)/2
    public final double le; //magnetic path length, pi*(d_o + d_i)/2

    /**
     * Constructs a ToroidCore object.
     * @param outerDiameter Outer diameter.
     * @param innerDiameter Inner diameter.
     * @param height Core height.
     * @param material Core material.
     * @param temperature Temperature.
     * @throws InvalidCoreException
     */
    public ToroidCore(double outerDiameter, double innerDiameter, double height,
            CoreMaterial material, double temperature) throws InvalidCoreException {

        super(CoreType.TOROIDAL, material, temperature);
        this.d_o = outerDiameter;
        this.d_i = innerDiameter;
        this.t = height;

        // validate must run before Ae and le are set, and it reads only d_o, d_i and t.
        validate();

        // Example: d_o = 40 mm, d_i = 24 mm and t = 15 mm give Ae = 120 mm^2 and le ≈ 100.5 mm.
        Ae = this.t * (this.d_o - this.d_i) / 2;
        le = Math.PI * (this.d_o + this.d_i) / 2;

        validated = true;
        // For the example above the volume is about 12064 mm^3. totalReluctance and coreSections
        // stay empty until calculateReluctance is called.
        calculateVolume();
    }

    /**
     * Calculate the reluctance of the ring, one section with ratios 1.
     * @param mur Relative permeability.
     */
    @Override
    public void calculateReluctance(double mur) {
        // Evaluated as le/((mur*mu0)*Ae), the order CoreSection.calculateReluctance uses.
        totalReluctance = le / ((mur * CoreMaterial.MAGNETIC_CONSTANT) * Ae);
        coreSections = new ArrayList<>();
        // The list is replaced rather than cleared, so any list a caller got earlier from
        // getCoreSections is left unchanged.
        coreSections.add(new CoreSection("toroid", Ae, le, 1, 1, totalReluctance, 1));
    }

    /**
     * Calculate the core volume.
     * @return Core volume in m^3.
     */
    @Override
    public double calculateVolume() {
        volume = Ae * le;
        return volume;
    }

    /**
     * @return Volume of the bounding box, d_o*d_o*t.
     */
    @Override
    public double getBoxedVolume() {
        return this.d_o * this.d_o * this.t;
    }

    /**
     * @return Length of one turn round the cross section.
     */
    @Override
    public double getMLT() {
        // For the example above the turn length is 2 * 15 + 16 = 46 mm.
        return 2 * this.t + (this.d_o - this.d_i);
    }

    /**
     * @return Window area, pi*d_i^2/4.
     */
    @Override
    public double getWa() {
        return Math.PI * this.d_i * this.d_i / 4;
    }

    @Override
    public double getWaUsable() {
        return getWa();
    }

    @Override
    public double getCrossSectionalArea() {
        return Ae;
    }

    @Override
    public double getMPL() {
        return le;
    }

    /**
     * Verify that the core dimensions are valid for calculations.
     * @throws InvalidCoreException
     */
    @Override
    protected void validate() throws InvalidCoreException {
        // A separate d_o check is not needed, because the second test forces d_o > d_i > 0.
        if ((this.d_i <= 0) || (this.t <= 0)) {
            throw new InvalidCoreException("Core dimensions must be non-zero and positive!");
        }
        if (this.d_o <= this.d_i) {
            throw new InvalidCoreException("Outer diameter (" + this.d_o + ") must be bigger than inner diameter (" + this.d_i + ")!");
        }
    }

    /**
     * Obtain a string with the dimensions of this toroid.
     * @return Information string.
     */
    @Override
    public String toString() {
        String str = "Toroidal core\n";
        str = str + "Material: " + this.material.toString() + "\n";
        str = str + "d_o = " + this.d_o + "\n";
        str = str + "d_i = " + this.d_i + "\n";
        str = str + "t = " + this.t + "\n";
        return str;
    }

    /**
     * Obtain a string with information about this toroid.
     * @return Information string.
     */
    @Override
    public String getInformation() {
        String str = this.getBaseInformation();
        str = str + "\nDimensions (mm):\n";
        str = str + " Outer diameter: "
          + "            d_o = " + dimensionFormat.format(this.d_o * 1000) + "\n";
        str = str + " Inner diameter: "
          + "            d_i = " + dimensionFormat.format(this.d_i * 1000) + "\n";
        str = str + " Height (one core): "
          + "           t = " + dimensionFormat.format(this.t / this.stackCount * 1000) + "\n";
        str = str + " Height (total stack): "
          + "        t = " + dimensionFormat.format(this.t * 1000) + "\n";
        return str;
    }

    /**
     * @return GUI-compatible tooltip text with a description of the core.
     */
    @Override
    public String getToolTipText() {
        String str = "Core: " + this.coreName + "<br>";
        str = str + this.stackCount + " stacked<br>";
        return str;
    }

    /**
     * Obtain a deep copy of the object.
     * @return Copy of the object.
     */
    @Override
    public ToroidCore deepCopy() {
        try {
            // The constructor validates again and recomputes Ae, le and the volume. dbID,
            // coreLossCalculationType and coreSections keep their default values.
            ToroidCore copy = new ToroidCore(d_o, d_i, t, this.material.deepCopy(), this.temperature);
            copy.coreName = this.coreName;
            copy.permeability = this.permeability;
            copy.stackCount = this.stackCount;
            copy.label = this.label;
            // The reluctance is copied, but coreSections is not, so the copy has an empty section
            // list until calculateReluctance is called.
            copy.totalReluctance = this.totalReluctance;
            copy.emissivity = this.emissivity;
            return copy;
        }
        catch (InvalidCoreException e) {
            //Should not occur
            return null;
        }
    }
}
