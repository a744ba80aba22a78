/*
 * Models a foil conductor winding. It stores the foil and insulation thickness plus an adjustable
 * length, width and spacing, and turns them into frequency-dependent loss factors.
 * getLossParameters yields a DC term plus skin and proximity factors, and calculateSkinLosses sums
 * the DC and skin product over the current harmonics. There are two kinds of copy: one shares the
 * material object and the other is built from material.deepCopy().
 */
package gecko.geckomagnetics;

public class FoilWinding extends Winding {
    public final double thickness;
    public final double isolationThickness;
    /**
     * Both default to 1e-3, so their ratio C in getLossParameters is 1 until setLengthAndWidth is
     * called.
     */
    private double length = 1e-3, width = 1e-3;
    double spacing;

    public FoilWinding(ConductorMaterial material, double thickness, double isolationThickness, double temperature) {
        super(WindingType.FOIL, material, temperature);

        this.thickness = thickness;
        this.isolationThickness = isolationThickness;
        spacing = 0;
    }

    public void setLengthAndWidth(double length, double width) {
        this.length = length;
        this.width = width;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    /**
     * Returns {dc, skin, proximity}; all three factors depend on d/delta, where the penetration
     * depth delta scales with 1/sqrt(sigma*C*f) and C is length over width.
     */
    @Override
    public double[] getLossParameters(double frequency) {
        double[] losses = new double[3];

        double fr = 1;      //relative permeability of the conductor
        double C = length / width;
        double sigma = material.getConductivity(temperature);
        //3.947841760435743e-06 = pi * mu0
        double delta = 1 / Math.sqrt(3.947841760435743e-06 * fr * sigma * C * frequency);
        // Example: conductivity 5.8e7 S/m, C of 1 and 100 kHz give a delta of about 0.209 mm, so a
        // 0.1 mm foil has d/delta of about 0.478.
        double d_over_delta = thickness / delta;

        //dc losses
        losses[0] = 1 / (sigma * thickness * length);
        //skin effect
        losses[1] = d_over_delta / 4 * ((Math.sinh(d_over_delta) + Math.sin(d_over_delta)) / (Math.cosh(d_over_delta) - Math.cos(d_over_delta)));
        //proximity effect
        losses[2] = length * length * d_over_delta *
                ((Math.sinh(d_over_delta) - Math.sin(d_over_delta)) / (Math.cosh(d_over_delta) + Math.cos(d_over_delta)));

        return losses;
    }

    /**
     * The copy gets the same material reference, so both windings share it; spacing, length and
     * width are set again after construction, and windingName is not passed on here.
     */
    @Override
    public Winding copy() {
        FoilWinding wnd = new FoilWinding(this.material, this.thickness, this.isolationThickness, this.temperature);
        wnd.setSpacing(spacing);
        wnd.setLengthAndWidth(length, width);
        return wnd;
    }

    /**
     * Unlike copy(), this builds the winding from material.deepCopy() and also carries over
     * windingName.
     */
    public FoilWinding copyWithDeepMaterial() {
        ConductorMaterial newMaterial = this.material.deepCopy();

        FoilWinding wnd = new FoilWinding(newMaterial, this.thickness, this.isolationThickness, this.temperature);
        wnd.setSpacing(spacing);
        wnd.setLengthAndWidth(length, width);
        wnd.windingName = this.windingName;

        return wnd;
    }

    @Override
    public double calculateProximityLosses(Winding[] windings, double[] currentHarmonics, double[] gapDrive, double frequency) {
        return 0;
    }

    /**
     * Prints a notice to standard output and returns 0 for any input.
     */
    @Override
    public double calculateProximityLossesInToroid(double[] currentHarmonics, double frequency, ToroidCore core, int turns) {
        System.out.println("Your selected winding type doesn't support proximity loss calculation with toroidal cores.");
        return 0; //foil doesn't work with toroidal cores
    }

    /**
     * Prints the same notice and returns 0, as the single-phase toroid variant does.
     */
    @Override
    public double calculateProximityLossesInToroid3phCM(double[] currentHarmonics, double frequency, ToroidCore core, double phaseAngle, int turns) {
        System.out.println("Your selected winding type doesn't support proximity loss calculation with toroidal cores.");
        return 0; //foil doesn't work with toroidal cores
    }

    /**
     * The loop starts at 1, so index 0 of currentHarmonics is never used. Harmonic i is evaluated
     * at i times frequencyHarmonic and adds dc times skin factor times the amplitude squared. An
     * array of length 0 or 1 gives 0, and a length-3 array adds terms at f and 2f.
     */
    @Override
    public double calculateSkinLosses(double[] currentHarmonics, double frequencyHarmonic) {
        double losses = 0;
        double[] lp;

        for (int i = 1; i < currentHarmonics.length; i++) {
            lp = getLossParameters(i * frequencyHarmonic);
            losses += lp[0] * lp[1] * (currentHarmonics[i] * currentHarmonics[i]);
        }

        return losses;
    }

    /**
     * Counts one foil plus one insulation layer, e.g. 0.1 mm + 0.02 mm = 0.12 mm.
     */
    @Override
    public double getWindingThickness() {
        return thickness + isolationThickness;
    }

    /**
     * Values are stored in metres and multiplied by 1e3 to print millimetres; the width is not
     * printed.
     */
    @Override
    public String getInformation() {
        return getWindingSummary() +
                "\nDimensions (mm):\n" +
                " Foil thickness:      d = " + twoDecimalFormat.format(thickness * 1e3) + "\n" +
                " Foil length:         l = " + twoDecimalFormat.format(length * 1e3) + "\n" +
                " Isolation thickness: s = " + fourDecimalFormat.format(isolationThickness * 1e3) + "\n" +
                " Foil spacing:       xd = " + twoDecimalFormat.format(spacing * 1e3) + "\n";
    }

    /**
     * Prints the same dimensions as getInformation, with turnsInformation inserted after the
     * summary and wider label padding.
     */
    @Override
    public String getInformationWithNumberOfTurns(String turnsInformation) {
        return getWindingSummary() +
                turnsInformation + "\n" +
                "\nDimensions (mm):\n" +
                " Foil thickness:              d = " + twoDecimalFormat.format(thickness * 1e3) + "\n" +
                " Foil length:                 l = " + twoDecimalFormat.format(length * 1e3) + "\n" +
                " Isolation thickness:         s = " + fourDecimalFormat.format(isolationThickness * 1e3) + "\n" +
                " Foil spacing:               xd = " + twoDecimalFormat.format(spacing * 1e3) + "\n";
    }

    /**
     * Delegates to copyWithDeepMaterial, so a deep copy keeps the winding name.
     */
    @Override
    public Winding deepCopy() {
        return this.copyWithDeepMaterial();
    }
}
