/*
 * Describes a solid rectangular conductor winding by its thickness, length, insulation and two
 * spacings, and reports them as text. Its loss methods yield zero: getLossParameters gives an
 * array of three zeros, and the skin and proximity calculations return 0, with the toroid variants
 * also printing a notice. There are two kinds of copy: one shares the material object and the
 * other is built from material.deepCopy() and keeps windingName.
 */
package gecko.geckomagnetics;

public class SolidRectangularWinding extends Winding {
    public final double conductorThickness;
    public final double conductorLength;
    public final double insulationThickness;
    double horizontalSpacing, verticalSpacing;

    public SolidRectangularWinding(ConductorMaterial material, double conductorThickness, double conductorLength, double insulationThickness, double temperature) {
        super(WindingType.SOLIDRECTANGULAR, material, temperature);

        this.conductorThickness = conductorThickness;
        this.conductorLength = conductorLength;
        this.insulationThickness = insulationThickness;
        this.horizontalSpacing = 0;
        this.verticalSpacing = 0;
    }

    /**
     * Takes vertical before horizontal, the reverse of the field declaration order; both copy
     * methods pass the arguments in this order.
     */
    public void setSpacings(double Vertical, double Horizontal) {
        this.horizontalSpacing = Horizontal;
        this.verticalSpacing = Vertical;
    }

    /**
     * Insulation is counted on both sides of the conductor, e.g. 1 mm + 2 * 0.05 mm = 1.1 mm,
     * whereas the foil winding adds a single insulation layer.
     */
    @Override
    public double getWindingThickness() {
        return conductorThickness + 2 * insulationThickness;
    }

    @Override
    public double calculateSkinLosses(double[] currentHarmonics, double frequency) {
        return 0;
    }

    @Override
    public double calculateProximityLosses(Winding[] windings, double[] currentHarmonics, double[] gapDrive, double frequency) {
        return 0;
    }

    @Override
    public double calculateProximityLossesInToroid(double[] currentHarmonics, double frequency, ToroidCore core, int turns) {
        System.out.println("Your selected winding type doesn't support proximity loss calculation with toroidal cores.");
        return 0;
    }

    @Override
    public double calculateProximityLossesInToroid3phCM(double[] currentHarmonics, double frequency, ToroidCore core, double phaseAngle, int turns) {
        System.out.println("Your selected winding type doesn't support proximity loss calculation with toroidal cores.");
        return 0;
    }

    /**
     * The copy shares this winding's material reference, and windingName is not passed on here.
     */
    @Override
    public Winding copy() {
        SolidRectangularWinding wnd = new SolidRectangularWinding(this.material, this.conductorThickness, this.conductorLength, this.insulationThickness, this.temperature);
        wnd.setSpacings(verticalSpacing, horizontalSpacing);
        return wnd;
    }

    /**
     * Spacings are applied again after construction because the constructor sets both to 0.
     */
    public SolidRectangularWinding copyWithDeepMaterial() {
        ConductorMaterial newMaterial = material.deepCopy();
        SolidRectangularWinding wnd = new SolidRectangularWinding(newMaterial, this.conductorThickness, this.conductorLength, this.insulationThickness, this.temperature);
        wnd.setSpacings(verticalSpacing, horizontalSpacing);
        wnd.windingName = this.windingName;
        return wnd;
    }

    @Override
    public double[] getLossParameters(double frequency) {
        return new double[3];
    }

    /**
     * Stored metres are multiplied by 1e3 to print millimetres, with insulation shown to four
     * decimals and the rest to two.
     */
    @Override
    public String getInformation() {
        return getWindingSummary() +
                "\nDimensions (mm):\n" +
                " Conductor thickness: d = " + twoDecimalFormat.format(conductorThickness * 1e3) + "\n" +
                " Conductor length:    l = " + twoDecimalFormat.format(conductorLength * 1e3) + "\n" +
                " Isolation thickness: s = " + fourDecimalFormat.format(insulationThickness * 1e3) + "\n" +
                " Horizontal spacing: xd = " + twoDecimalFormat.format(horizontalSpacing * 1e3) + "\n" +
                " Vertical spacing:   yd = " + twoDecimalFormat.format(verticalSpacing * 1e3) + "\n";
    }

    /**
     * Inserts turnsInformation and a blank line after the summary; otherwise it matches
     * getInformation, with wider label padding.
     */
    @Override
    public String getInformationWithNumberOfTurns(String turnsInformation) {
        return getWindingSummary() +
                turnsInformation + "\n" +
                "\nDimensions (mm):\n" +
                " Conductor thickness:         d = " + twoDecimalFormat.format(conductorThickness * 1e3) + "\n" +
                " Conductor length:            l = " + twoDecimalFormat.format(conductorLength * 1e3) + "\n" +
                " Isolation thickness:         s = " + fourDecimalFormat.format(insulationThickness * 1e3) + "\n" +
                " Horizontal spacing:         xd = " + twoDecimalFormat.format(horizontalSpacing * 1e3) + "\n" +
                " Vertical spacing:           yd = " + twoDecimalFormat.format(verticalSpacing * 1e3) + "\n";
    }

    /**
     * Goes through copyWithDeepMaterial, so a deep copy keeps the winding name and both spacings.
     */
    @Override
    public Winding deepCopy() {
        return this.copyWithDeepMaterial();
    }

}
