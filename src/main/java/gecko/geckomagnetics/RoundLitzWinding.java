package gecko.geckomagnetics;

/**
 * Round litz wire of n strands with outer (packing) diameter d; the losses use the strand
 * diameter d / sqrt(n), and getLossParameters gives the values of one strand.
 */
public class RoundLitzWinding extends Winding {
    public final double di, d;
    public final int n;
    double yd;

    public RoundLitzWinding(ConductorMaterial material, double di, double d, int n, double temperature) {
        super(WindingType.LITZROUND, material, temperature);

        this.di = di;
        this.d = d;
        this.n = n;
        // The spacing starts at 0 until setSpacing is called.
        this.yd = 0;
    }

    public void setSpacing(double yd) {
        this.yd = yd;
    }

    /**
     * Strand diameter d / sqrt(n).
     */
    public double getStrandDiameter() {
        // Example: d = 1 mm and n = 100 give a strand diameter of 0.1 mm.
        return d / Math.sqrt(n);
    }

    @Override
    public double[] getLossParameters(double frequency) {
        // {k, alpha, beta} of one strand; callers divide k by n for the DC loss of the bundle.
        return calculateBesselLossParameters(material.getConductivity(temperature), getStrandDiameter(), 1.0, frequency);
    }

    @Override
    public double calculateSkinLosses(double[] currentHarmonics, double frequency) {
        double losses = 0;
        double[] lp;

        // n strands each carrying I / n: n * k * alpha * (I / n)^2.
        for (int i = 1; i < currentHarmonics.length; i++) {
            // Harmonic i is evaluated at i * frequency. Index 0 (DC) is skipped here and left to
            // the callers.
            lp = getLossParameters(i * frequency);
            losses += lp[0] * lp[1] * (currentHarmonics[i] * currentHarmonics[i]);
        }

        // n * k * alpha * (I/n)^2 simplifies to k * alpha * I^2 / n, so the bundle has 1/n of the
        // skin loss of one strand carrying the full current.
        return losses / n;
    }

    @Override
    public double calculateProximityLosses(Winding[] windings, double[] currentHarmonics, double[] gapDrive, double frequency) {
        // Every strand sees the field; gapDrive holds 2 B per harmonic for the air-gap windings.
        double[] fieldHarmonics = calculateProximityFieldStrength(this, windings, currentHarmonics, gapDrive);
        // The field of one strand is multiplied by n, because all strands of the bundle sit in the
        // same field.
        return n * proximityLosses(fieldHarmonics, frequency);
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
        // is scaled by strands times turns.
        return n * turns * proximityLosses(sheetField(currentHarmonics, turns, psi * core.d_i), frequency);
    }

    @Override
    public double getWindingThickness() {
        // The outer diameter is the layout pitch; no isolation is added.
        return d;
    }

    @Override
    public Winding copy() {
        // The copy shares this winding's material object, and windingName is not carried over.
        RoundLitzWinding wnd = new RoundLitzWinding(this.material, this.di, this.d, this.n, this.temperature);
        // The spacing has no constructor parameter, so it must be set after construction or the
        // copy keeps 0.
        wnd.setSpacing(yd);
        return wnd;
    }

    /**
     * The copy gets its own material from deepCopy and keeps windingName.
     */
    public RoundLitzWinding copyWithDeepMaterial() {
        ConductorMaterial newMaterial = this.material.deepCopy();
        RoundLitzWinding wnd = new RoundLitzWinding(newMaterial, this.di, this.d, this.n, this.temperature);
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
                " Outer diameter:      d = " + twoDecimalFormat.format(d * 1e3) + "\n" +
                " Diameter:           di = " + fourDecimalFormat.format(di * 1e3) + "\n" +
                " Number of strands:   n = " + n + "\n" +
                " Vertical spacing:   yd = " + twoDecimalFormat.format(yd * 1e3) + "\n";
    }

    @Override
    public String getInformationWithNumberOfTurns(String turnsInformation) {
        return getWindingSummary() +
                turnsInformation + "\n" +
                "\nDimensions (mm):\n" +
                " Outer diameter:              d = " + twoDecimalFormat.format(d * 1e3) + "\n" +
                " Diameter:                   di = " + fourDecimalFormat.format(di * 1e3) + "\n" +
                " Number of strands:           n = " + n + "\n" +
                " Vertical spacing:           yd = " + twoDecimalFormat.format(yd * 1e3) + "\n";
    }

    @Override
    public Winding deepCopy() {
        return this.copyWithDeepMaterial();
    }
}
