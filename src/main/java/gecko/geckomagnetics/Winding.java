/*
 * Base for conductor windings that holds material, type, temperature, a 2-D position and an
 * optional air-gap role, and supplies loss helpers shared by subclasses. Subclasses provide
 * getLossParameters. proximityLosses evaluates it at each harmonic frequency and weights the
 * squared field harmonics produced by sheetField or calculateProximityFieldStrength.
 * calculateProximityFieldStrength sums the field of all other windings at this winding's position
 * as line currents, with air-gap windings contributing through getMMFCurrent.
 * calculateBesselLossParameters derives a coefficient triple from Kelvin functions of conductor
 * size over skin depth.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.numerics.BesselFunctions;

import java.text.DecimalFormat;

public abstract class Winding {
    public final ConductorMaterial material;
    public final WindingType type;
    protected double temperature;
    protected double emissivity = 0.9;  //default value
    double xPosition;
    double yPosition;
    /**
     * When true, getMMFCurrent returns a nonzero value and other windings' field calculations
     * treat this one as a gap source instead of a current-carrying conductor.
     */
    protected boolean airGap = false;       //Set to true if this winding also indicates a magnetic airgap slot in the core
    protected double airGapLength = 0;
    protected double airGapArea = 0;
    protected double displayLosses = 0;
    protected String windingName;

    protected final static DecimalFormat fourDecimalFormat = new DecimalFormat("#0.0###");
    protected final static DecimalFormat twoDecimalFormat = new DecimalFormat("###0.0##");

    protected Winding(WindingType wType, ConductorMaterial cMaterial, double temperature) {
        this.type = wType;
        this.material = cMaterial;
        this.temperature = temperature;
        xPosition = 0.0;
        yPosition = 0.0;
    }

    public abstract double[] getLossParameters(double fSinusoid);

    /**
     * Field harmonics turns * I_i / length, with length = (span angle) * (bore diameter).
     */
    protected static double[] sheetField(double[] currentHarmonics, int turns, double length) {
        double[] fieldHarmonics = new double[currentHarmonics.length];
        for (int i = 1; i < currentHarmonics.length; i++) {
            fieldHarmonics[i] = turns * currentHarmonics[i] / length;
        }
        return fieldHarmonics;
    }

    /**
     * Sum over i >= 1 of k * beta * H_i^2 (of one strand for litz) at the frequency i * frequency.
     */
    protected double proximityLosses(double[] fieldHarmonics, double frequency) {
        double losses = 0;
        double[] lp;
        for (int i = 1; i < fieldHarmonics.length; i++) {
            lp = getLossParameters(i * frequency);
            losses += lp[0] * lp[2] * (fieldHarmonics[i] * fieldHarmonics[i]);
        }
        return losses;
    }

    /**
     * The skin depth matches 1/sqrt(pi * f * mu0 * sigma) with mu0 = 4*pi*1e-7, further scaled by
     * rNc. E.g. f = 100 kHz, rWgsigma = 5.8e7 and rNc = 1 give sd ≈ 0.209 mm. With rWr = 1e-3 that
     * gives arg ≈ 1e-3 / (1.414 * 2.09e-4) ≈ 3.38 and k = 4 / (pi * 1e-6) ≈ 1.27e6. A frequency of
     * 0 makes sd infinite and arg 0.
     */
    protected static double[] calculateBesselLossParameters(double rNc, double rWr, double rWgsigma, double fSinusoid) {
        double a1;
        double a2;
        double a3;
        double b1;
        double b2;
        double b3;
        double k;
        double alpha;
        double beta;
        double arg;
        double sd;
        double[] c = new double[3];

        // calculate skin depth (3.947841760435743e-06 = 4 * pi^2 * 1e-7)
        sd = 1 / Math.sqrt(3.947841760435743e-06 * fSinusoid * rNc * rWgsigma);

        // calculate argument of Bessel function
        arg = rWr / (Math.sqrt(2) * sd);

        // calculate k
        k = 4 / (Math.PI * (rWr * rWr) * rNc);

        // ber and bei of orders 0 to 2, all evaluated at the same argument.
        // kelvin(n, x) gives {ber_n(x), bei_n(x)} from one evaluation.
        double[] order0 = BesselFunctions.kelvin(0, arg);
        double[] order1 = BesselFunctions.kelvin(1, arg);
        double[] order2 = BesselFunctions.kelvin(2, arg);
        // a1..a3 take the ber values and b1..b3 the bei values of orders 0, 1 and 2, in that
        // order, as the alpha and beta formulas expect.
        a1 = order0[0];
        a2 = order1[0];
        a3 = order2[0];
        b1 = order0[1];
        b2 = order1[1];
        b3 = order2[1];

        // calculate alpha
        alpha = arg / (4 * Math.sqrt(2)) * ((a1 * b2 - a1 * a2 - (b1 * a2 + b1 * b2)) / (Math.pow(a2, 2.0) + Math.pow(b2, 2.0)));

        // calculate beta
        beta = -arg * Math.PI * Math.PI * rWr * rWr / (2 * Math.sqrt(2.0)) * ((a3 * a2 + a3 * b2 + (b3 * b2 - b3 * a2)) / (Math.pow(a1, 2.0) + Math.pow(b1, 2.0)));

        // loss coefficients
        c[0] = k;
        // Stored as {k, alpha, beta}, the same positions from which proximityLosses reads entries
        // 0 and 2.
        c[1] = alpha;
        c[2] = beta;

        return c;
    }

    public void setPosition(double xPos, double yPos) {
        this.xPosition = xPos;
        this.yPosition = yPos;
    }

    public double getXPosition() {
        return xPosition;
    }

    public double getYPosition() {
        return yPosition;
    }

    public abstract Winding copy();

    /**
     * Position and air-gap settings are applied explicitly after the abstract copy, so they carry
     * over whatever that copy keeps.
     */
    public Winding copy(double xnew, double ynew) {
        Winding winding = copy();
        winding.setPosition(xnew, ynew);
        winding.setAirGap(airGap, airGapLength, airGapArea);
        return winding;
    }

    /**
     * Check if the winding is an airgap in the core
     */
    public boolean isAirGap() {
        return airGap;
    }

    public void setAirGap(boolean g, double Lm, double Am) {
        this.airGap = g;
        this.airGapLength = Lm;
        this.airGapArea = Am;
    }

    /**
     * Zero for ordinary windings; for a gap it is 0.5 * current * area * length, e.g. 2 A, 1e-4
     * and 1e-3 give 1e-7.
     */
    public double getMMFCurrent(double current) {
        double mmf = 0;
        if (airGap) mmf = 0.5 * current * airGapArea * airGapLength;
        return mmf;
    }

    /**
     * Each other winding adds a geometry term (ydiff, -xdiff) / r^2, and the result is divided by
     * 2*pi, as for an infinite straight line current. Non-gap windings are scaled by w's own
     * harmonic currents, while gap windings use their mmf from harmonicCurrents_I0toIh_rms. E.g.
     * one winding 0.01 m away along y with I_1 = 1 gives Hx = 100 / (2*pi) ≈ 15.9 and Hy = 0.
     * Index 0 stays 0.
     */
    protected static double[] calculateProximityFieldStrength(Winding w, Winding[] windings, double[] fourierI_hrms, double[] harmonicCurrents_I0toIh_rms) {
        double Hx, Hy;

        double[] fourierH = new double[fourierI_hrms.length];

        double R, X;
        double xdiff, ydiff;
        double[] fourierHcomplex_Real = new double[fourierI_hrms.length];
        double[] fourierHcomplex_Imaginary = new double[fourierI_hrms.length];

        Hx = 0;
        Hy = 0;
        for (Winding winding : windings) {
            if (w != winding) {
                xdiff = winding.xPosition - w.xPosition;
                ydiff = winding.yPosition - w.yPosition;
                R = xdiff * xdiff + ydiff * ydiff;
                // Two windings at the same position would give r^2 = 0 and an infinite term, so
                // all positions must differ.
                assert R != 0;
                X = 1 / R;
                if (winding.isAirGap()) {
                    for (int i = 1; i < fourierI_hrms.length; i++) {
                        // Gap contributions are accumulated per harmonic with reversed sign, since
                        // their mmf depends on the harmonic current.
                        double mmf = -1 * winding.getMMFCurrent(harmonicCurrents_I0toIh_rms[i]);
                        fourierHcomplex_Real[i] += mmf * ydiff * X; //used to get Hx
                        fourierHcomplex_Imaginary[i] += -1 * (mmf * xdiff) * X; //used to get Hy
                    }
                }
                else {
                    Hx += ydiff * X;
                    Hy -= xdiff * X;
                }
            }
        }

        double[] fourierHx_rms = new double[fourierI_hrms.length];
        double[] fourierHy_rms = new double[fourierI_hrms.length];

        //include winding current

        for (int i = 1; i < fourierI_hrms.length; i++) {
            // The conductor part is scaled by the harmonic current first, then the gap part is
            // added, and only then is the 2*pi divisor applied to the sum.
            fourierHx_rms[i] = Hx * fourierI_hrms[i];
            fourierHy_rms[i] = Hy * fourierI_hrms[i];
            //include contribution to magnetic field strength due to airgaps
            fourierHx_rms[i] += fourierHcomplex_Real[i];
            fourierHy_rms[i] += fourierHcomplex_Imaginary[i];
            fourierHx_rms[i] /= 2 * Math.PI;
            fourierHy_rms[i] /= 2 * Math.PI;
            // The magnitude is combined from the x and y components per harmonic; a NaN is
            // reported on the console but still returned.
            fourierH[i] = Math.sqrt(fourierHx_rms[i] * fourierHx_rms[i] + fourierHy_rms[i] * fourierHy_rms[i]);

            if (Double.isNaN(fourierH[i])) System.out.println("He[" + i + "] is NaN!");
        }

        return fourierH;
    }

    public abstract double calculateProximityLosses(Winding[] windings, double[] fourierI_hrms, double[] gapDrive, double frequencySinusoid);

    public abstract double calculateProximityLossesInToroid(double[] harmonicAmplitudes_In, double frequencySinusoid, ToroidCore core, int mainNumberOfTurns);

    public abstract double calculateProximityLossesInToroid3phCM(double[] harmonicAmplitudes_In, double frequencySinusoid, ToroidCore core, double phaseAngle, int mainNumberOfTurns);

    public abstract double calculateSkinLosses(double[] harmonicAmplitudes_In, double frequencySinusoid);

    public abstract double getWindingThickness();

    public void setTemperature(double temp) {
        this.temperature = temp;
    }

    void setDisplayLosses(double losses) {
        this.displayLosses = losses;
    }

    public double getDisplayLosses() {
        return displayLosses;
    }

    public void setWindingInfo(String name) {
        this.windingName = name;
    }

    /**
     * Labels are padded to a fixed width so the values line up; the type line uses
     * WindingType.toString.
     */
    protected String getWindingSummary() {
        StringBuilder res = new StringBuilder();
        res.append("Winding:                          ").append(windingName).append("\n");
        res.append("Type:                             ").append(type.toString()).append("\n");
        res.append("Material:                         ").append(material.toString()).append("\n");
        return res.toString();
    }

    public abstract String getInformation();

    public abstract Winding deepCopy();

    public String getName() {
        return windingName;
    }

    public abstract String getInformationWithNumberOfTurns(String prefix);
}
