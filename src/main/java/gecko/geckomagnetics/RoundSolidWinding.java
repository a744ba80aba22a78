package gecko.geckomagnetics;

/**
 * Solid round wire of bare diameter d with an isolation layer s on each side; losses per metre of
 * one turn from the Bessel solution for a round conductor.
 */
public class RoundSolidWinding extends Winding {
    public final double d, s;
    double yd;

    public RoundSolidWinding(ConductorMaterial material, double d, double s, double temperature) {
        super(WindingType.SOLIDROUND, material, temperature);

        this.d = d;
        this.s = s;
        // The spacing starts at 0 until setSpacing is called.
        this.yd = 0;
    }

    public void setSpacing(double yd) {
        this.yd = yd;
    }

    @Override
    public double[] getLossParameters(double frequency) {
        // {k, alpha, beta}; at frequency 0 slots 1 and 2 are NaN (0/0), as for foil.
        return calculateBesselLossParameters(material.getConductivity(temperature), d, 1.0, frequency);
    }

    @Override
    public double calculateSkinLosses(double[] currentHarmonics, double frequency) {
        double losses = 0;
        double[] lp;

        // Index 0 (DC) is left to the callers; harmonic i is evaluated at i * frequency.
        for (int i = 1; i < currentHarmonics.length; i++) {
            lp = getLossParameters(i * frequency);
            // Each harmonic adds k * alpha * I_i^2, with I_i the amplitude from currentHarmonics.
            losses += lp[0] * lp[1] * (currentHarmonics[i] * currentHarmonics[i]);
        }

        // The DC share is not included; callers add it from k and the DC current.
        return losses;
    }

    @Override
    public double calculateProximityLosses(Winding[] windings, double[] currentHarmonics, double[] gapDrive, double frequency) {
        // gapDrive holds 2 B per harmonic and is only passed on for the air-gap windings.
        double[] fieldHarmonics = calculateProximityFieldStrength(this, windings, currentHarmonics, gapDrive);
        // The field at this winding comes from all windings in the array, this one included.
        return proximityLosses(fieldHarmonics, frequency);
    }

    @Override
    public double calculateProximityLossesInToroid(double[] currentHarmonics, double frequency, ToroidCore core, int turns) {
        // The sheet of all turns spans the whole bore.
        return calculateProximityLossesInToroid3phCM(currentHarmonics, frequency, core, 360, turns);
    }

    @Override
    public double calculateProximityLossesInToroid3phCM(double[] currentHarmonics, double frequency, ToroidCore core, double phaseAngle, int turns) {
        // The sheet of one phase spans only phaseAngle (degrees) of the bore.
        double psi = phaseAngle * Math.PI / 180;
        // Example: phaseAngle 120 gives psi ≈ 2.094, so the sheet width is 2.094 * d_i. The loss
        // is scaled by turns.
        return turns * proximityLosses(sheetField(currentHarmonics, turns, psi * core.d_i), frequency);
    }

    @Override
    public double getWindingThickness() {
        // Isolation on both sides, the same pitch as the layout in EInductor.
        return d + 2 * s;
    }

    @Override
    public Winding copy() {
        // The copy shares this winding's material object, and windingName is not carried over.
        RoundSolidWinding wnd = new RoundSolidWinding(this.material, this.d, this.s, this.temperature);
        // The spacing has no constructor parameter, so it must be set after construction or the
        // copy keeps 0.
        wnd.setSpacing(yd);
        return wnd;
    }

    /**
     * The copy gets its own material from deepCopy and keeps windingName.
     */
    public RoundSolidWinding copyWithDeepMaterial() {
        ConductorMaterial newMaterial = this.material.deepCopy();
        RoundSolidWinding wnd = new RoundSolidWinding(newMaterial, this.d, this.s, this.temperature);
        wnd.setSpacing(yd);
        // windingName has no constructor parameter, so it is copied separately.
        wnd.windingName = this.windingName;
        return wnd;
    }

    @Override
    public String getInformation() {
        // Dimensions are stored in metres and shown in millimetres through the 1e3 factor.
        return getWindingSummary() +
                "\nDimensions (mm):\n" +
                " Conductor diameter:  d = " + twoDecimalFormat.format(d * 1e3) + "\n" +
                " Isolation thickness: s = " + fourDecimalFormat.format(s * 1e3) + "\n" +
                " Vertical spacing:   yd = " + twoDecimalFormat.format(yd * 1e3) + "\n";
    }

    @Override
    public String getInformationWithNumberOfTurns(String turnsInformation) {
        return getWindingSummary() +
                turnsInformation + "\n" +
                "\nDimensions (mm):\n" +
                " Conductor diameter:          d = " + twoDecimalFormat.format(d * 1e3) + "\n" +
                " Isolation thickness:         s = " + fourDecimalFormat.format(s * 1e3) + "\n" +
                " Vertical spacing:           yd = " + twoDecimalFormat.format(yd * 1e3) + "\n";
    }

    @Override
    public Winding deepCopy() {
        return this.copyWithDeepMaterial();
    }
}
