package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckodb.xmlparserwindingshape.ImportWinding;
import gecko.geckomagnetics.numerics.MatrixInverter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Losses and temperatures cached here are only valid after the calculate methods have run.
 * compareTo orders inductors by total losses.
 */
public abstract class Inductor implements Comparable {
    /**
     * The winding of this inductor.
     */
    protected Winding winding;
    /**
     * Number of turns of the coil.
     */
    protected int numberOfTurns;
    /**
     * Linear inductance value of the inductor.
     */
    protected double inductance;
    /**
     * Relative convergence tolerance of the secant iterations.
     */
    private static final double convergenceTolerance = 0.03;
    private static final double maxIterations = 35;
    /**
     * Characteristic describing the relation between inductance and DC current.
     * First element in each double[] is the DC current, the second is the inductance.
     */
    private List lvsICharacteristic;
    /**
     * Characteristic describing the relation between mur and DC current (iterative).
     * First element in each double[] is the DC current, the second is the mur.
     */
    private List murCharacteristicAlt;
    /**
     * Characteristic describing the relation between mur and DC current.
     * First element in each double[] is the DC current, the second is the mur.
     */
    private List murCharacteristic;
    /**
     * Decimal format - 2 digits after decimal point.
     */
    protected final DecimalFormat defaultFormat = new DecimalFormat("###0.0#");
    /**
     * Current waveform.
     */
    protected Waveform currentWaveform;
    /**
     * Harmonic amplitudes of the current waveform.
     */
    protected double[] harmonicAmplitudes;
    /**
     * Base frequency of the current waveform.
     */
    protected double frequency;
    /**
     * Voltage waveform.
     */
    protected Waveform voltageWaveform;
    /**
     * Flux density waveform in the core.
     */
    protected Waveform fluxDensityWaveform;
    /**
     * Array including harmonic amplitudes of the flux density waveform - 0 = DC, 1 = fund ...
     */
    protected double[] fluxDensityHarmonics;
    /**
     * DC component of the winding losses in W.
     */
    protected double dcWindingLosses;
    /**
     * Skin effect winding losses in W.
     */
    protected double skinEffectLosses;
    /**
     * Proximity effect winding losses in W.
     */
    protected double proximityEffectLosses;
    /**
     * Core losses in W.
     */
    protected double coreLosses;
    /**
     * Determined core temperature in C.
     */
    protected double coreTemperature;
    /**
     * Winding temperature in C.
     */
    protected double windingTemperature;
    /**
     * Whether to ignore the proximity effect loss component.
     */
    protected boolean ignoreProximityEffect;
    /**
     * Whether to ignore the skin effect loss component.
     */
    protected boolean ignoreSkinEffect;
    /**
     * Whether to ignore air gap leakage effects.
     */
    protected boolean ignoreLeakage;
    /**
     * The maximum Bpeak inductor is subjected to.
     */
    protected double bpeakMax;
    /**
     * Number of harmonics used in the Fourier analysis - default is 40.
     */
    protected int harmonicsCount = 40;
    /**
     * Number of waveform samples - default is 400.
     */
    protected int sampleCount = 400;
    /**
     * Number of harmonics to include in the harmonic loss calculations in case of HF ripple.
     */
    protected int highFrequencyHarmonicsCount = 2000;
    /**
     * The tolerance below which temperature calculations are considered converged (%).
     */
    private static final double defaultTolerance = 10;
    /**
     * The number of derivative-free iterations to perform before calculating numerical derivatives.
     */
    private static final int defaultIterations = 10;
    /**
     * A member that toggles whether sinusoidal approximation, postprocessed simulation approach or user specified waveform
     * is used for loss calculations.
     */
    protected CalculationType calculationApproach;
    /**
     * Enum winding alignment - how successive layers of winding are aligned with each other.
     */
    protected PackingPattern windingAlignment;
    /**
     * Enum winding distribution
     * Describes the way in which the winding will be distributed when placed on the bobbin.
     */
    protected WindingDistribution windingArrangement;
    protected int turnsInFirstLayer;
    protected int numberOfLayers;
    /**
     * Enum inductor orientation.
     */
    protected Orientation orientation;
    /**
     * Enum inductor convection type
     */
    protected Convection convectionType;
    /**
     * Double specifying the value of the air speed for forced convection in m/s.
     */
    protected double forcedAirSpeed;
    /**
     * Enum forced convection air flow direction
     */
    protected ForcedFlow forcedFlowDirection;
    protected boolean frontExposed;
    protected boolean backExposed;
    protected boolean topExposed;
    protected boolean bottomExposed;
    protected boolean leftExposed;
    protected boolean rightExposed;
    /**
     * Thermal resistances (C/W) of the non-exposed inductor surfaces.
     */
    protected double frontRth;
    protected double backRth;
    protected double topRth;
    protected double bottomRth;
    protected double leftRth;
    protected double rightRth;

    private String chromosomeString;
    /**
     * Decimal formats of the tool tip text.
     */
    protected final DecimalFormat lossFormat = new DecimalFormat("####0.0#");
    protected final DecimalFormat volumeFormat = new DecimalFormat("####0.0####");
    protected final DecimalFormat efficiencyFormat = new DecimalFormat("0.000##");
    protected final DecimalFormat powerDensityFormat = new DecimalFormat("##0.0##");

    public Inductor() {
        ignoreProximityEffect = false;
        ignoreSkinEffect = false;
        ignoreLeakage = false;
        calculationApproach = CalculationType.SIMULATION_WAVEFORM;
        windingAlignment = PackingPattern.ALIGNED;
        windingArrangement = WindingDistribution.CONTINUOUS;
        orientation = Orientation.VERTICAL;
        convectionType = Convection.NATURAL;
        forcedAirSpeed = 0;
        forcedFlowDirection = ForcedFlow.FRONTBACK;
        frontExposed = true;
        backExposed = true;
        topExposed = true;
        bottomExposed = true;
        leftExposed = true;
        rightExposed = true;
        // Non-exposed sides start with an infinite thermal resistance until setNonExposedSideRth
        // sets one.
        frontRth = Double.POSITIVE_INFINITY;
        backRth = Double.POSITIVE_INFINITY;
        topRth = Double.POSITIVE_INFINITY;
        bottomRth = Double.POSITIVE_INFINITY;
        leftRth = Double.POSITIVE_INFINITY;
        rightRth = Double.POSITIVE_INFINITY;
    }

    /**
     * The abstract method for getting the core object of the inductor.
     *
     * @return The core object for this inductor.
     */
    public abstract Core getCore();

    /**
     * Gets the winding object for this inductor.
     *
     * @return The winding object for this inductor.
     */
    public Winding getWinding() {
        return winding;
    }

    /**
     * Returns the linear inductance of this inductor.
     *
     * @return The linear inductance of this inductor (H).
     */
    public double getInductance() {
        return inductance;
    }

    /**
     * Calculates and returns the linear inductance of this inductor.
     *
     * @return The linear inductance of this inductor (H).
     */
    public double calculateInductance() {
        // L = N² / reluctance. For example, 20 turns and 1e6 1/H give 400 / 1e6 = 0.4 mH. The
        // result is also stored in the inductance field.
        inductance = numberOfTurns * numberOfTurns / getCore().getReluctance();
        return inductance;
    }

    /**
     * Calculates the inductance vs. current characteristic of the core material. The characteristic
     * is returned as string, one line per point with the current value followed by the corresponding
     * inductance value.
     *
     * @param maxCurrent The maximum current to which linear inductance is calculated.
     */
    public String calculateInductanceCurrentCharacteristic(double maxCurrent) {
        // Step is 1/20 of the range, capped at 0.1 A. maxCurrent = 1 A gives 0.05 A steps (21
        // points from 0); maxCurrent = 10 A gives 0.1 A steps.
        double increment = Math.min(.1, maxCurrent / 20);
        // A zero range gives a zero step, with which the sweeps below would never advance.
        if (increment == 0)
            throw new IllegalArgumentException("The maximum current must not be zero.");
        String characteristic = "";
        double mur;
        Core core = getCore();
        CoreMaterial material = core.material;
        double[][] bhCurve = material.getBHCurve(core.temperature);
        double[][] murHCurve = material.getMurHCurve(core.temperature);
        // this case - a linear material, just write the same inductance value to characteristic
        if (bhCurve == null) {
            if (murHCurve == null) { // no bh curve, no mu-h curve...
                core.calculateReluctance();
                calculateInductance();
                for (double i = 0; i <= maxCurrent; i += increment)
                    characteristic += i + " " + inductance + "\n";
                murCharacteristic = null;
            } else { // define effective mur characteristic based on the mu-h curve only
                murCharacteristic = new ArrayList();
                double area = getCrossSectionalArea();
                double absolutePermeability = material.getPermeability();
                double b;
                for (double i = 0; i <= maxCurrent; i += increment) {
                    core.calculateReluctance();
                    // based on the new inductance value, determine the current B
                    b = calculateInductance() * i / (numberOfTurns * area);
                    // The mu-H curve is looked up at B divided by the material permeability, which
                    // is used as the H argument.
                    mur = material.findMurPointInMurHCurve(b / absolutePermeability, murHCurve);
                    // mur found, feed new core reluctance and return new inductance value to the array
                    core.calculateReluctance(mur);
                    double L = calculateInductance();
                    characteristic += i + " " + L + "\n";
                    // add to mur characteristic
                    murCharacteristic.add(new double[]{i, mur});
                }
            }
            lvsICharacteristic = null;
            murCharacteristicAlt = null;
        } else { // characteristic based on the material's BH curve
            List l = new ArrayList();
            List mu = new ArrayList();
            List ml = new ArrayList();
            double muInitial;
            double bStart = .05;
            if (murHCurve == null)
                muInitial = bStart / (CoreMaterial.MAGNETIC_CONSTANT * material.findHPointInBHCurve(bStart, bhCurve));
            else
                muInitial = material.findMurPointInMurHCurve(0, murHCurve);
            double muEstimate = muInitial;
            double li = calculateInductance();
            double hi = 0;
            double area = getCrossSectionalArea();
            // the max B value in the BH curve
            double bMax = material.findMaxBInBHCurve(bhCurve);
            // small current offset used for the first point and to step over singular points
            double currentOffset;
            // Small current ranges get a smaller offset, so the first point and any restart nudges
            // stay well below one sweep step.
            if (maxCurrent < 0.5)
                currentOffset = 1e-6;
            else
                currentOffset = 1e-3;
            core.calculateReluctance(muInitial);
            // The first stored point uses the tiny offset current instead of zero. The lists then
            // start just above 0 A with the initial permeability.
            l.add(new double[]{currentOffset, calculateInductance()});
            mu.add(new double[]{currentOffset, muInitial});
            // Sweep the current from one increment up to maxCurrent, with currentOffset as slack so
            // that a float sum landing just past maxCurrent still includes the last point. The
            // loop variable is also bumped inside the loop when the BH lookup gives a non-positive
            // permeability, so points may fall off the regular grid.
            for (double i = increment; i <= maxCurrent + currentOffset; i += increment) {
                // secant method setup
                int iterations = 0;
                // muEstimate version one iteration back
                double muOld = 0.95 * muEstimate;
                double residualOld = 0;
                // convergence flag
                boolean found = false;
                // until convergence or max iterations is reached
                while (!found) {
                    // re-calculate reluctance and inductance with the new estimate
                    core.calculateReluctance(muEstimate);
                    li = calculateInductance();
                    double b = li * i / (numberOfTurns * area);
                    // limit B to the hard-saturated end of the BH curve
                    boolean isSaturated = false;
                    // B is limited to the top of the BH curve so the H lookup stays within the
                    // table. Such points are then marked as saturated.
                    if (b > bMax) {
                        b = bMax;
                        isSaturated = true;
                    }
                    // based on the new inductance, determine H on the BH curve
                    hi = material.findHPointInBHCurve(b, bhCurve);
                    // Relative permeability implied by the BH curve at this operating point: mur =
                    // B / (mu0·H).
                    double muRet = b / (CoreMaterial.MAGNETIC_CONSTANT * hi);
                    // residual = Mu_old - Mu_new
                    double residual = muEstimate - muRet;
                    double newMuEstimate;
                    // A non-positive permeability means the BH lookup gave a zero or negative H
                    // for this B. The solve then restarts from the initial permeability, and the
                    // current is nudged up by currentOffset to step past that point.
                    if (muRet <= 0) {
                        // restart from the initial estimate at a slightly higher current
                        newMuEstimate = muInitial;
                        muEstimate = 0.95 * muEstimate;
                        i += currentOffset;
                    } else {
                        // relative convergence tolerances in case the two estimates are both huge numbers
                        double deltaIRelative = Math.abs(residual) / Math.abs(muEstimate);
                        double deltaMRelative = Math.abs(residual) / Math.abs(muRet);
                        // Converged when the residual is within 3% of either the estimate or the
                        // permeability read from the BH curve. Using both ratios keeps the test
                        // relative when the two values are large.
                        if (deltaIRelative <= convergenceTolerance || deltaMRelative <= convergenceTolerance) {
                            found = true;
                            newMuEstimate = muRet;
                            // The inductance is set to exactly 1e-6 as a marker for a point
                            // clamped to bMax. The check below relies on that exact value to store
                            // a differential permeability of 0 for saturated points.
                            if (isSaturated) li = 1e-6;
                        } else if (iterations == 0) // to avoid zero divide
                            newMuEstimate = muRet;
                        else if (iterations > maxIterations) {
                            // maxIterations of secant method reached - use the last mu calculated from the BH curve
                            core.calculateReluctance(muRet);
                            li = calculateInductance();
                            break;
                        } else // continue with secant iterations
                            newMuEstimate = muEstimate - residual * ((muEstimate - muOld) / (residual - residualOld));
                        iterations++;
                    }
                    // update state
                    muOld = muEstimate;
                    muEstimate = newMuEstimate;
                    residualOld = residual;
                }
                // Compared for exact equality with the saturation marker set above. A real
                // inductance of exactly 1e-6 H would also be taken as saturated.
                if (li != 1e-6) {
                    double featuredMuVal;
                    if (murHCurve == null) {
                        // differential permeability from the slope of the BH curve
                        double b = li * i / (numberOfTurns * area);
                        // Differential permeability comes from a chord between B and 0.95·B. For
                        // example, B = 0.2 T gives a chord from 0.19 T to 0.2 T, so 0.01 T divided
                        // by mu0 times the H difference.
                        double bOld = 0.95 * b;
                        featuredMuVal = (b - bOld) / (CoreMaterial.MAGNETIC_CONSTANT * (material.findHPointInBHCurve(b, bhCurve)
                                - material.findHPointInBHCurve(bOld, bhCurve)));
                    } else
                        featuredMuVal = material.findMurPointInMurHCurve(hi, murHCurve);
                    core.calculateReluctance(featuredMuVal);
                    li = calculateInductance();
                    ml.add(new double[]{i, featuredMuVal});
                } else ml.add(new double[]{i, 0.0});
                l.add(new double[]{i, li});
                mu.add(new double[]{i, muEstimate});
            }
            // write string out for visualisation
            for (double[] ds : (List<double[]>) l)
                characteristic += ds[0] + " " + ds[1] + "\n";
            // set arraylists for internal processing
            lvsICharacteristic = l;
            murCharacteristicAlt = mu;

            murCharacteristic = ml;
            // recalculate reluctance and restore linear inductance
            core.calculateReluctance();
            calculateInductance();

        }
        return characteristic;
    }

    /**
     * Gets the LvsI characteristic, which associates a current value with an inductance value.
     *
     * @return List or null which contains arrays with each consecutive current value (double),
     *         as well as the associated inductance value.
     */
    public List getLvsICharacteristic() {
        return lvsICharacteristic;
    }

    /**
     * An abstract method for calculating the flux density of the inductor when an optional
     * DC bias current is applied.
     *
     * @param dcBias The DC bias current applied to the inductor.
     * @return double The calculated flux density.
     */
    public abstract double calculateDCBiasFluxDensity(double dcBias);

    /**
     * An abstract method for calculating the flux density ripple of the inductor when an optional
     * DC bias current is applied.
     *
     * @param dcBias The DC bias current applied to the inductor.
     * @return double The calculated peak-peak flux density ripple.
     */
    public abstract double calculatePeakToPeakFluxDensity(double dcBias);

    /**
     * Sets the current for the inductor.
     *
     * @param current The waveform of the current.
     */
    public void setCurrentWaveform(Waveform current) {
        currentWaveform = current;
    }

    /**
     * Performs discrete Fourier analysis on the current waveform, which is subsequently stored in the inductor class.
     */
    public void doFourierCurrent() {
        double[][] fourier;
        // Sinusoids with HF ripple use 2000 harmonics so the ripple frequencies are captured.
        // Other waveforms use harmonicsCount.
        if (getCurrentWaveform().isSinusoidal() && getCurrentWaveform().hasHFRipple())
            fourier = getCurrentWaveform().doFourier(highFrequencyHarmonicsCount);
        else fourier = getCurrentWaveform().doFourier(harmonicsCount);
        setFourierData(1.0 / getCurrentWaveform().getPeriod(), fourier);
    }

    /**
     * Sets the voltage for the inductor.
     *
     * @param voltage The waveform of the voltage.
     */
    public void setVoltageWaveform(Waveform voltage) {
        voltageWaveform = voltage;
    }

    /**
     * Sets the flux density for the inductor.
     *
     * @param fluxDensity The waveform of the flux density.
     */
    public void setFluxDensityWaveform(Waveform fluxDensity) {
        fluxDensityWaveform = fluxDensity;
    }

    /**
     * Gets the voltage waveform of the inductor.
     *
     * @return The waveform of the voltage.
     */
    public Waveform getVoltageWaveform() {
        return voltageWaveform;
    }

    /**
     * Gets the current waveform of the inductor.
     *
     * @return The waveform of the current.
     */
    public Waveform getCurrentWaveform() {
        return currentWaveform;
    }

    /**
     * Gets the flux density waveform of the inductor.
     *
     * @return The waveform of the flux density.
     */
    public Waveform getFluxDensityWaveform() {
        return fluxDensityWaveform;
    }

    /**
     * Calculates the flux density waveform from the specified voltage waveform. Requires a currently specified voltage waveform.
     */
    public abstract void calculateFluxDensityWaveform();

    /**
     * Calculates the flux density waveform from the specified voltage waveform. Requires a currently specified voltage waveform.
     * Note: prior DC current + bias does not affect the shape of the flux density waveform!
     * @param crossSectionalArea The cross-sectional area of the inductor.
     */
    protected void calculateFluxDensityFromVoltage(double crossSectionalArea) {
        // the time points shared for voltage and flux
        double[] timeSeries = voltageWaveform.getTimeSeriesOriginal();
        double[] voltageSeries = voltageWaveform.getDataSeriesCopy();
        fluxDensityWaveform = new Waveform("Flux Density (B)", timeSeries);
        double dt, vNew;
        // the magnetic flux calculated at current time instance by integration
        double lastFlux = 0;
        // the voltage at the previous time step
        double vOld = voltageSeries[0];
        if (getCurrentWaveform() != null)
            try {
                // The integration starts from the flux set by the current at t0, B = L·I / (N·Ae).
                // If the exact lookup fails, a lookup with a 0.05 argument is tried, and then the
                // first stored sample.
                lastFlux = (inductance * getCurrentWaveform().getValue(timeSeries[0]) / (numberOfTurns * crossSectionalArea));
            } catch (WaveformException e) {
                try {
                    lastFlux = (inductance * getCurrentWaveform().getValue(timeSeries[0], 0.05) / (numberOfTurns * crossSectionalArea));
                } catch (WaveformException e2) {
                    // fall back to the first current sample
                    lastFlux = (inductance * getCurrentWaveform().getDataSeriesCopy()[0] / (numberOfTurns * crossSectionalArea));
                }
            }
        fluxDensityWaveform.setValuesAtIndex(0, (float) lastFlux);
        // integrate the voltage, starting at index = 1, using trapezoidal method
        for (int i = 1; i < voltageSeries.length; i++) {
            // the voltage at a certain index of time t(i)
            dt = timeSeries[i] - timeSeries[i - 1];
            vNew = voltageSeries[i];
            // calculate flux by integration
            double newFlux = lastFlux + ((vOld * dt + (vNew - vOld) * dt / 2) / (numberOfTurns * crossSectionalArea));
            fluxDensityWaveform.setValuesAtIndex(i, (float) newFlux);
            lastFlux = newFlux;
            vOld = vNew;
        }
        // Without a current waveform the integration constant is unknown, so the average is
        // removed to centre the flux on zero.
        if (getCurrentWaveform() == null) {
            float[] fluxData = fluxDensityWaveform.getDataSeriesOriginal();
            double dcFlux = fluxDensityWaveform.getAverage();
            for (int i = 0; i < fluxData.length; i++)
                fluxDensityWaveform.setValuesAtIndex(i, (float) (fluxData[i] - dcFlux));
        }
        fluxDensityWaveform.hasSinusoidalBase(voltageWaveform.isSinusoidal(), voltageWaveform.isRectified(),
                voltageWaveform.hasHFRipple());
    }

    /**
     * Calculates the current waveform and voltage waveform from the flux density waveform. Requires a flux density waveform to be present.
     */
    public void calculateCurrentAndVoltage() {
        calculateCurrentAndVoltage(false);
    }

    /**
     * Calculates the current waveform and voltage waveform from the flux density waveform. Requires a flux density waveform to be present.
     *
     * @param ignoreLvsI <code>true</code> if no regard is to be had to the inductance vs. current characteristic - normally <code>false</code>.
     */
    public void calculateCurrentAndVoltage(boolean ignoreLvsI) {
        double[] timeSeries = fluxDensityWaveform.getTimeSeriesOriginal();
        currentWaveform = new Waveform("Current (I)", timeSeries);
        double[] fluxDensitySeries = fluxDensityWaveform.getDataSeriesCopy();
        // use the inductance vs. current characteristic if such is present and ignoreLvsI is false
        if (getCharacteristicLvsI() != null && !ignoreLvsI)
            for (int i = 0; i < fluxDensitySeries.length; i++) {
                double I = calculateCurrentFromLvsI(fluxDensitySeries[i]);
                currentWaveform.setValuesAtIndex(i, (float) I);
            }
            // use linear inductance
        else
            for (int i = 0; i < fluxDensitySeries.length; i++) {
                double I = calculateLinearCurrent(fluxDensitySeries[i]);
                currentWaveform.setValuesAtIndex(i, (float) I);
            }
        getCurrentWaveform().hasSinusoidalBase(fluxDensityWaveform.isSinusoidal(), fluxDensityWaveform.isRectified(),
                fluxDensityWaveform.hasHFRipple());
        double[][] fourier;
        if (getCurrentWaveform().isSinusoidal() && getCurrentWaveform().hasHFRipple())
            fourier = getCurrentWaveform().doFourier(highFrequencyHarmonicsCount);
        else fourier = getCurrentWaveform().doFourier(harmonicsCount);
        setFourierData(1.0 / getCurrentWaveform().getPeriod(), fourier);
        // and here the voltage
        voltageWaveform = new Waveform("Voltage (V)", timeSeries);
        double crossSectionalArea = getCrossSectionalArea();
        double dB;
        double dt;
        double v;
        // The first voltage sample is set to 0 because the backward difference needs a previous
        // point.
        voltageWaveform.setValuesAtIndex(0, 0);
        for (int i = 1; i < fluxDensitySeries.length; i++) {
            dB = fluxDensitySeries[i] - fluxDensitySeries[i - 1];
            dt = timeSeries[i] - timeSeries[i - 1];
            // calculate instantaneous voltage from B, N and Ae
            v = numberOfTurns * crossSectionalArea * (dB / dt);
            voltageWaveform.setValuesAtIndex(i, (float) v);
        }
    }

    /**
     * Gets the linear current value corresponding to the provided B input.
     *
     * @param b The B value used to determine I.
     * @return double The linear current corresponding to the input B value.
     */
    private double calculateLinearCurrent(double b) {
        // I = B·Ae·N / L. Zero inductance gives an infinite or NaN current.
        return (b * getCrossSectionalArea() * numberOfTurns/inductance);
    }

    /**
     * Gets the current value corresponding to the provided B input when using a non-ideal inductance vs. current characteristic.
     *
     * @param b The B value used to determine I.
     * @return double The current corresponding to the input B value.
     */
    private double calculateCurrentFromLvsI(double b) {
        // initial estimate of L
        double guess = calculateInductance();
        // estimate one iteration back and next estimate
        double guessOld = 0.95 * guess;
        double newGuess = 1.05 * guess;
        double residualOld = 0;
        boolean found = false;
        int iterations = 0;
        double crossSectionalArea = getCrossSectionalArea();
        // Starts from the linear-inductance current. This is the value returned if the loop
        // converges on its first pass with no update to i.
        double i = (b * crossSectionalArea * numberOfTurns) / inductance;
        while (!found) {
            // Fixed point on inductance: the current implied by B at the guessed inductance, I =
            // B·Ae·N / L, is looked up on the L-vs-I characteristic, and the guess is compared
            // with the inductance found there.
            i = (b * crossSectionalArea * numberOfTurns) / guess;
            // find the inductance at the current estimate of current
            double newInductance = findInductanceDependingOnCurrent(i);
            double residual = guess - newInductance;
            // if relative convergence tolerances are satisfied, approximation found, set flag
            // add tolerances in case the two estimates are both huge numbers and absolute difference is above convergence
            double deltaIRelative = Math.abs(residual) / Math.abs(guess);
            double deltaMRelative = Math.abs(residual) / Math.abs(newInductance);
            if (deltaIRelative <= convergenceTolerance || deltaMRelative <= convergenceTolerance)
                found = true;
            else if (iterations == 0) // to avoid zero divide
                newGuess = newInductance;
            // maxIterations of secant method reached - return current based on the last inductance found
            else if (iterations > maxIterations)
                return (b * crossSectionalArea * numberOfTurns) / newInductance;
            // continue with secant iterations
            else
                newGuess = guess - residual * ((guess - guessOld) / (residual - residualOld));
            // update state
            iterations++;
            guessOld = guess;
            guess = newGuess;
            residualOld = residual;
        }
        return i;
    }

    /**
     * Linear interpolation of inductance at current i on the L-vs-I list. The list must be sorted
     * by ascending current. With no characteristic the linear inductance is returned. At or below
     * the first point, that point's inductance is returned.
     */
    public double findInductanceDependingOnCurrent(double i) {
        double l = 0;
        if (getCharacteristicLvsI() == null)
            l = inductance;
        else {
            // get the LvsI characteristic size
            int n = getCharacteristicLvsI().size();
            boolean found = false;
            double[] old = null;
            for (int j = 0; j < n && !found; j++) {
                double[] ds = (double[]) getCharacteristicLvsI().get(j);
                // Currents at or below the first sampled point take that point's inductance.
                if (j == 0 && ds[0] >= i) {
                    l = ds[1];
                    found = true;
                } else if (ds[0] == i) {
                    l = ds[1];
                    found = true;
                }
                else if (j > 0 && i >= old[0] && i < ds[0]) {
                    // use the gradient formula y = ax + b
                    double a = (ds[1] - old[1]) / (ds[0] - old[0]);
                    // Straight line through the two bracketing points. For example, (1 A, 2 mH)
                    // and (2 A, 1 mH) give 1.5 mH at 1.5 A.
                    l = a * i + (ds[1] - a * ds[0]);
                    found = true;
                }
                old = ds;
            }
            // if still not found, use the last point or calculate a new characteristic up to i
            if (!found) {
                // recalculate only if i deviates from the last point of the characteristic by more than 5%
                double convergence1 = Math.abs(((double[]) getCharacteristicLvsI().get(n - 1))[0] - i) / Math.abs(i) * 100;
                double convergence2 = Math.abs(((double[]) getCharacteristicLvsI().get(n - 1))[0] - i) / Math.abs(((double[]) getCharacteristicLvsI().get(n - 1))[0]) * 100;
                if (convergence1 <= 5.0 || convergence2 <= 5.0)
                    l = ((double[]) getCharacteristicLvsI().get(n - 1))[1];
                else {
                    // Rebuilding the characteristic up to i replaces all three stored lists and
                    // resets the core to linear reluctance. After that the new last point is read.
                    calculateInductanceCurrentCharacteristic(i);
                    l = ((double[]) getCharacteristicLvsI().get(getCharacteristicLvsI().size() - 1))[1];
                }
            }
        }
        return l;
    }

    /**
     * An abstract method for getting the cross sectional area of the inductor.
     *
     * @return double The cross sectional area of the inductor.
     */
    public abstract double getCrossSectionalArea();

    /**
     * Sets the amplitudes and base frequency as a result of Fourier analysis of a waveform.
     *
     * @param baseFrequency The base frequency - incorporated in the harmonics.
     * @param harmonics     Should be output of the doFourier method of the Waveform class.
     */
    public void setFourierData(double baseFrequency, double[][] harmonics) {
        frequency = baseFrequency;
        // Row 2 of the Fourier output holds the amplitudes, and its length is taken from row 0.
        harmonicAmplitudes = new double[harmonics[0].length];
        for (int i = 0; i < harmonicAmplitudes.length; i++)
            harmonicAmplitudes[i] = harmonics[2][i];
    }

    /**
     * Calculate the winding losses of this inductor - separates DC losses, skin effect and proximity effect.
     */
    public abstract void calculateWindingLosses();

    /**
     * Sets the orientation of the inductor.
     *
     * @param orientation Either Orientation.HORIZONTAL or Orientation.VERTICAL.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    /**
     * Gets the orientation of the inductor
     *
     * @return Either Orientation.HORIZONTAL or VERTICAL.
     */
    public Orientation getOrientation() {
        return orientation;
    }

    public abstract double[] calculateTemperature(double ambient);

    /**
     * Sets the convection type for this inductor.
     *
     * @param convection   Either Convection.NATURAL, Convection.FORCED or Convection.NONE.
     * @param airSpeed     A double specifying the flow speed in m/s.
     */
    public void setConvection(Convection convection, double airSpeed) {
        convectionType = convection;
        forcedAirSpeed = airSpeed;
    }

    /**
     * Gets the convection type for this inductor.
     *
     * @return The convection type.
     */
    public Convection getConvectionType() {
        return convectionType;
    }

    public double getForcedConvectionAirSpeed() {
        return forcedAirSpeed;
    }

    public void setForcedFlowDirection(ForcedFlow flow) {
        forcedFlowDirection = flow;
    }

    public ForcedFlow getForcedFlowDirection() {
        return forcedFlowDirection;
    }

    /**
     * This only clears exposure flags and never sets one back to true.
     */
    public void setNonExposedSides(EnumSet surfaces) {
        if (surfaces.contains(Sides.FRONT)) frontExposed = false;
        if (surfaces.contains(Sides.BACK)) backExposed = false;
        if (surfaces.contains(Sides.LEFT)) leftExposed = false;
        if (surfaces.contains(Sides.RIGHT)) rightExposed = false;
        if (surfaces.contains(Sides.TOP)) topExposed = false;
        if (surfaces.contains(Sides.BOTTOM)) bottomExposed = false;
    }

    public void setNonExposedSideRth(Sides side, double rth) {
        switch (side) {
            case LEFT:
                leftRth = rth;
                break;
            case RIGHT:
                rightRth = rth;
                break;
            case FRONT:
                frontRth = rth;
                break;
            case BACK:
                backRth = rth;
                break;
            case TOP:
                topRth = rth;
                break;
            case BOTTOM:
                bottomRth = rth;
                break;
        }
    }

    public abstract double getWindingsWidth();

    /**
     * Calculates core temperature and mean winding temperature from the thermal resistances and
     * the losses, and stores them in the core and winding.
     *
     * @see #calculateWindingLosses()
     * @see #calculateCoreLosses()
     */
    protected double[] calculateTemperatureSplit(double Rth1, double Rth2, double Rth3, double Rth4,
                                                 double ambient) {
        double wLosses = dcWindingLosses + skinEffectLosses + proximityEffectLosses;
        // Two-node thermal network with four resistances. The core temperature rise adds the
        // core-loss term through Rth1 in parallel with the rest, and the winding-loss term divided
        // between the branches.
        double deltaTemperature1 = coreLosses * (Rth1 * (Rth4 + Rth3 + Rth2)) / (Rth1 + Rth4 + Rth3 + Rth2);
        double deltaTemperature2 = wLosses * ((Rth1 + Rth4) * (Rth3 + Rth2) / (Rth1 + Rth4 + Rth3 + Rth2))
                * (Rth1 / (Rth1 + Rth4));
        double coreTemp = deltaTemperature1 + deltaTemperature2 + ambient;
        // Winding rise is computed in the same way with the roles swapped. deltaTemperature1 and
        // deltaTemperature2 are reused, so the core temperature must already be summed above.
        deltaTemperature1 = wLosses * ((Rth1 + Rth4) * (Rth3 + Rth2)) / (Rth1 + Rth4 + Rth3 + Rth2);
        deltaTemperature2 = coreLosses * (Rth1 * (Rth4 + Rth3 + Rth2) / (Rth1 + Rth4 + Rth3 + Rth2))
                * ((Rth3 + Rth2) / (Rth3 + Rth2 + Rth4));
        double windingTemp = deltaTemperature1 + deltaTemperature2 + ambient;
        // The results are written back into the core and winding. The next loss evaluation then
        // sees the new temperatures.
        getCore().temperature = coreTemp;
        winding.temperature = windingTemp;
        return new double[]{coreTemp, windingTemp};
    }

    public double getBpeakMax() {
        return bpeakMax;
    }

    /**
     * Calculate total losses - simple iterative approach. Resulting temperatures will vary somewhat and
     * will be dependent on the initial core temperature.
     * Type of calculation depends on the simulation approach selected.
     *
     * @see #calculateCoreLosses()
     * @see #calculateWindingLosses()
     */
    public double calculateLosses(double ambient, double maxTolerance) {
        int numIterations = 200;
        int k = 0;
        // Flux harmonics are computed once before the loop, since the flux waveform is not changed
        // while iterating.
        computeFluxHarmonics();
        double newCoreTemp = 0, newWindingTemp = 0;
        double coreTemp, windingTemp;
        // Mirrored windings must exist while winding losses are evaluated, and they are removed
        // once the loop ends.
        createMirroredWindings();
        do {
            coreTemp = getCore().temperature;
            windingTemp = winding.temperature;
            calculateCoreLosses();
            calculateWindingLosses();
            // calculate resulting temperatures after this winding condition
            double[] temp = calculateTemperature(ambient);
            newCoreTemp = temp[0];
            newWindingTemp = temp[1];
            k++;
        } while (((Math.abs(newCoreTemp - coreTemp) / coreTemp > maxTolerance / 100) ||
                (Math.abs(newWindingTemp - windingTemp) / windingTemp > maxTolerance / 100)) && k < numIterations);
        destroyMirroredWindings();
        System.out.println(newCoreTemp + " " + newWindingTemp);
        coreTemperature = newCoreTemp;
        windingTemperature = newWindingTemp;
        return coreLosses + dcWindingLosses + skinEffectLosses + proximityEffectLosses;
    }

    /**
     * Calculate total losses - quasi-Newton approach. Resulting temperatures will be dependent on the initial guess.
     * Type of calculation depends on the simulation approach selected.
     *
     * @see #calculateCoreLosses()
     * @see #calculateWindingLosses()
     */
    public double calculateLossesQuasiNewton(double ambient, double tolerance) {
        // starting guesses are in this case Tcore, Twinding
        Core core = getCore();
        // flag indicating whether a convergence has been achieved
        boolean found = false;
        // lower bound of the temperature used for the numerical derivative step
        double approachTolerance = 0.01;
        // square of the relative numerical derivative step
        double approachTolerance2 = 0.00001;
        // the Jacobian J, = {dFa(x)/dx, dFa(x)/dy}, {dFb(x)/dx, dFb(x)/dy}
        double[][] J = new double[2][2];
        // inverse of Jacobian
        double[][] JInv = new double[2][2];
        // temperatures of the previous quasi-Newton step
        double oldCoreTemp = 0;
        double oldWindingTemp = 0;
        // recalculate the numerical Jacobian if the last one was singular
        boolean skipNumeric = false;
        int iterationLimit = 20;
        int iter = 0;
        computeFluxHarmonics();
        createMirroredWindings();
        double newCoreTemp, newWindingTemp;
        // the quasi-Newton iterative method - essentially Newton's method with derivative-free
        // estimates for the Jacobian matrix
        do {
            // sanity checks for temperatures
            if (core.temperature == ambient)
                core.temperature += 0.1;
            if (winding.temperature == ambient)
                winding.temperature += 0.1;
            double coreTemp = core.temperature;
            double windingTemp = winding.temperature;
            // calculate losses
            calculateCoreLosses();
            calculateWindingLosses();
            // calculate winding and core temperatures corresponding to losses
            double[] temp = calculateTemperature(ambient);
            newCoreTemp = temp[0];
            newWindingTemp = temp[1];
            // Infinite or NaN temperatures from the thermal model are replaced with bounded values
            // so the Newton update stays finite. Positive infinity becomes 5000 C, and other
            // non-finite values become ambient + 2 C.
            if (newCoreTemp == Double.POSITIVE_INFINITY)
                newCoreTemp = 5000;
            else if (newCoreTemp == Double.NEGATIVE_INFINITY || Double.isNaN(newCoreTemp)) {
                if (ambient > 5000)
                    newCoreTemp = 5000;
                else
                    newCoreTemp = ambient + 2.0;
            }
            if (newWindingTemp == Double.POSITIVE_INFINITY)
                newWindingTemp = 5000;
            else if (newWindingTemp == Double.NEGATIVE_INFINITY || Double.isNaN(newWindingTemp)) {
                if (ambient > 5000)
                    newWindingTemp = 5000;
                else
                    newWindingTemp = ambient + 2.0;
            }
            // the residual functions
            double rCore = coreTemp - newCoreTemp;
            double rWinding = windingTemp - newWindingTemp;
            // if relative convergence tolerances are satisfied set flag to exit do loop
            if ((Math.abs(newCoreTemp - coreTemp) / coreTemp <= tolerance / 100) &&
                    (Math.abs(newWindingTemp - windingTemp) / windingTemp <= tolerance / 100))
                found = true;
            // quasi-Newton steps after the derivative-free iterations
            else if (iter >= defaultIterations - 1) {
                boolean singularJacobian;
                // The numerical Jacobian is rebuilt on its first use and again whenever the last
                // one had a zero determinant. Otherwise the previous matrix is updated.
                if (iter != defaultIterations - 1 && !skipNumeric) {
                    // Broyden update of the Jacobian
                    double DTc = coreTemp - oldCoreTemp;
                    double DTw = windingTemp - oldWindingTemp;
                    double NORM = DTc * DTc + DTw * DTw;
                    // A zero step in either temperature would make the rank-one update undefined.
                    // The pass then falls back to substitution.
                    if ((NORM != 0) && (DTc != 0) && (DTw != 0)) {
                        singularJacobian = false;
                        // Rank-one correction from the last step (DTc, DTw), each entry scaled by
                        // the step divided by its squared norm.
                        J[0][0] += rCore * DTc / NORM;
                        J[0][1] += rWinding * DTc / NORM;
                        J[1][0] += rCore * DTw / NORM;
                        J[1][1] += rWinding * DTw / NORM;
                    } else
                        singularJacobian = true;
                } else {
                    // numerical Jacobian
                    double dx = Math.sqrt(approachTolerance2) * Math.max(Math.abs(newCoreTemp), approachTolerance);
                    double dy = Math.sqrt(approachTolerance2) * Math.max(Math.abs(newWindingTemp), approachTolerance);
                    // Each perturbed evaluation counts against iterationLimit. Building the
                    // Jacobian therefore uses two of the 20 passes besides the pass itself.
                    iter++;
                    core.setTemperature(coreTemp + dx);
                    winding.setTemperature(windingTemp);
                    calculateCoreLosses();
                    calculateWindingLosses();
                    calculateTemperature(ambient);
                    // Row 0 holds the sensitivities to a core temperature change and row 1 the
                    // sensitivities to a winding change. The update below reads the inverse
                    // transposed to match.
                    J[0][0] = (core.temperature - newCoreTemp) / dx;
                    J[0][1] = (winding.temperature - newWindingTemp) / dx;
                    iter++;
                    core.setTemperature(coreTemp);
                    winding.setTemperature(windingTemp + dy);
                    calculateCoreLosses();
                    calculateWindingLosses();
                    calculateTemperature(ambient);
                    J[1][0] = (core.temperature - newCoreTemp) / dy;
                    J[1][1] = (winding.temperature - newWindingTemp) / dy;
                    // if J is singular, recalculate it numerically on the next iteration
                    if ((J[0][0] * J[1][1] - J[1][0] * J[0][1]) == 0) {
                        singularJacobian = true;
                        skipNumeric = true;
                    } else {
                        singularJacobian = false;
                        skipNumeric = false;
                    }
                }
                oldCoreTemp = coreTemp;
                oldWindingTemp = windingTemp;
                double nextCoreTemp, nextWindingTemp;
                if (singularJacobian) {
                    // With no usable Jacobian the pass falls back to plain substitution.
                    nextCoreTemp = newCoreTemp;
                    nextWindingTemp = newWindingTemp;
                } else {
                    // invert the Jacobian
                    MatrixInverter.invert(J, JInv);
                    // the updated estimate for Tc and Tw
                    nextCoreTemp = coreTemp - (JInv[0][0] * rCore + JInv[1][0] * rWinding);
                    nextWindingTemp = windingTemp - (JInv[0][1] * rCore + JInv[1][1] * rWinding);
                    // keep the estimates above ambient
                    if (nextCoreTemp <= ambient)
                        nextCoreTemp = ambient + 0.1;
                    if (nextWindingTemp <= ambient)
                        nextWindingTemp = ambient + 0.1;
                }
                core.setTemperature(nextCoreTemp);
                winding.setTemperature(nextWindingTemp);
            }
            iter++;
        } while (!found && iter < iterationLimit);
        destroyMirroredWindings();
        // The stored results are the last recomputed temperatures. These may differ from the
        // temperatures left in the core and winding after a Newton step.
        coreTemperature = newCoreTemp;
        windingTemperature = newWindingTemp;
        return coreLosses + dcWindingLosses + skinEffectLosses + proximityEffectLosses;
    }

    /**
     * Calculates the losses of the inductor at a constant temperature, the <b>user specified temperature</b>; i.e.
     * the thermal model is bypassed.
     *
     * @param temperature The temperature at which to calculate the losses.
     * @return double The calculated losses.
     */
    public double calculateLossesNoThermalModel(double temperature) {
        computeFluxHarmonics();
        getCore().setTemperature(temperature);
        winding.setTemperature(temperature);
        coreTemperature = temperature;
        windingTemperature = temperature;
        calculateCoreLosses();
        createMirroredWindings();
        calculateWindingLosses();
        destroyMirroredWindings();
        return coreLosses + dcWindingLosses + skinEffectLosses + proximityEffectLosses;
    }

    /**
     * Calculate total losses from initial temperature estimates. The kernel used to calculate the final
     * solution is the quasi-Newton method.
     *
     * @see #calculateLossesQuasiNewton(double, double)
     */
    public double calculateLosses(double ambient) {
        return calculateLossesQuasiNewton(ambient, defaultTolerance);
    }

    /**
     * Calculates the losses of a core as a result of the provided current and flux density waveforms.
     *
     * @see #calculateCoreLossesByType()
     */
    public void calculateCoreLosses() {
        // With user-specified waveforms, core losses are left as they are and not recomputed here.
        switch (calculationApproach) {
            case USER_SPECIFIED_WAVEFORM:
                break;
            default:
                // Core losses are only computed when both current and voltage exist. Otherwise the
                // previous value stays.
                if (currentWaveform != null && voltageWaveform != null) {
                    calculateCoreLossesByType();
                }
                break;
        }
    }

    /**
     * Calculates the core losses with the core loss calculation type of the core.
     */
    protected void calculateCoreLossesByType() {
        // The flux waveform is derived only when it is missing. A stale flux waveform is kept
        // until clearWaveforms.
        if (fluxDensityWaveform == null) calculateFluxDensityWaveform();
        // Steinmetz - like loss calculations methods
        coreLosses = 0;
        // expected max B
        bpeakMax = 0;
        CoreLossType coreLossCalculationType = getCore().getCoreLossCalculationType();
        List sections = getCore().getCoreSections();
        CoreSection section;
        switch (coreLossCalculationType) {
            case IMPROVED_STEINMETZ: {
                // fundamental loss component of sinusoidal waveforms
                if (fluxDensityWaveform.isSinusoidal()) {
                    double[][] fourier = fluxDensityWaveform.doFourier(3);
                    double freq = 1.0 / fluxDensityWaveform.getPeriod();
                    for (Iterator i = sections.iterator(); i.hasNext(); ) {
                        section = (CoreSection) i.next();
                        double bPeak;
                        if (fluxDensityWaveform.isRectified())
                            bPeak = fourier[2][2] / 0.42442 * section.fluxDensityRatio;
                        else
                            bPeak = fourier[2][1] * section.fluxDensityRatio;
                        double P = getCore().material.k * Math.pow(freq, getCore().material.alpha)
                                * Math.pow(bPeak, getCore().material.beta) * (section.crossSection * section.length);
                        coreLosses += P * section.multiplicity;
                        // search for the max section
                        if (bPeak > bpeakMax && !"corner".equals(section.sectionType))
                            bpeakMax = bPeak;
                    }
                }
                // losses of the linear segments of the flux density waveform
                Segment[] sl = fluxDensityWaveform.getFluxDensityLinearSegments(
                        voltageWaveform.findEdgesInRectangularWaveform(), currentWaveform);
                double ki = getCore().material.getKi(getCore().material.k, getCore().material.alpha, getCore().material.beta);
                double Pt = 0;
                // go through all sections and add up the separate contributions of Steinmetz losses
                for (int i = 0; i < sl.length; i++) {
                    for (Iterator j = sections.iterator(); j.hasNext(); ) {
                        section = (CoreSection) j.next();
                        double deltaB = sl[i].getDeltaValue() * section.fluxDensityRatio;
                        double period = sl[i].getDuration();
                        // The equivalent frequency 2·(1/(2·period)) reduces to 1/period of the
                        // segment. Energy per segment is power times duration, and the sum is
                        // turned back into power by the waveform frequency below.
                        Pt += ki * Math.pow(2.0 * (1.0 / (2.0 * period)), getCore().material.alpha)
                                * Math.pow(deltaB, getCore().material.beta) * period * (section.crossSection * section.length)
                                * section.multiplicity;
                        // search for the max section
                        if (0.5 * deltaB > bpeakMax && !"corner".equals(section.sectionType))
                            bpeakMax = 0.5 * deltaB;
                    }
                }
                double freq = 1.0 / fluxDensityWaveform.getPeriod();
                coreLosses += freq * Pt;
                break;
            }
            case LOSS_MAP:
                calculateCoreLossesFromLossMap();
                break;
            default: {
                double period = fluxDensityWaveform.getPeriod();
                // fourier[0]= frequency, fourier[1]= harmonic order, fourier[2]= amplitude
                double[][] fourier = fluxDensityWaveform.doFourier(harmonicsCount);
                // Index 0 (DC) is skipped. Each harmonic and each section adds its own Steinmetz
                // loss term.
                for (int i = 1; i < fourier[0].length; i++) {
                    for (Iterator j = sections.iterator(); j.hasNext(); ) {
                        section = (CoreSection) j.next();
                        // calculate magnitude of sinusoidal component
                        double bPeak = fourier[2][i] * section.fluxDensityRatio;
                        double P;
                        if (!(getCore().material.isLossMapUsable()))
                            P = getCore().material.k * Math.pow(i / period, getCore().material.alpha)
                                    * Math.pow(bPeak, getCore().material.beta) * (section.crossSection * section.length);
                        else {
                            double[] ba = getCore().material.getSteinmetzCoefficientsFromLossMap(false, bPeak * 2.0,
                                    i / period, 0.0, getCore().temperature);
                            // Only checked with assertions enabled. Otherwise a null here fails at
                            // the array access.
                            assert ba != null;
                            P = ba[0] * Math.pow(i / period, ba[1]) * Math.pow(bPeak, ba[2])
                                    * (section.crossSection * section.length);
                        }
                        coreLosses += P * section.multiplicity;
                        // search for the max section
                        if (bPeak > bpeakMax && !"corner".equals(section.sectionType))
                            bpeakMax = bPeak;
                    }
                }
                break;
            }
        }
    }

    /**
     * Non-linear core losses modeled using the loss map of the core material.
     */
    private void calculateCoreLossesFromLossMap() {
        if (getCore().material.isLossMapUsable()) {
            if (fluxDensityWaveform.isSinusoidal()) {
                double[][] fourier = fluxDensityWaveform.doFourier(3);
                double freq = 1.0 / fluxDensityWaveform.getPeriod();
                // the DC component of the current
                double idc = getCurrentWaveform().getAverage();
                // The reluctance at the DC bias sets each section's bias flux density, which the
                // loss map needs.
                double reluctance = recalculateReluctance(idc, false);
                for (Iterator i = getCore().getCoreSections().iterator(); i.hasNext(); ) {
                    CoreSection section = (CoreSection) i.next();
                    double deltaB;
                    if (fluxDensityWaveform.isRectified()) {
                        deltaB = 2.0 * (fourier[2][2] / 0.42442) * section.fluxDensityRatio;
                    } else
                        deltaB = 2.0 * fourier[2][1] * section.fluxDensityRatio;
                    // DC bias flux density of the section; a rectified waveform takes deltaB/pi off it
                    double bDC = Math.abs(section.calculateFluxDensity(reluctance, numberOfTurns * idc));
                    if (fluxDensityWaveform.isRectified())
                        bDC -= deltaB / Math.PI;
                    double[] ba = getCore().material.getSteinmetzCoefficientsFromLossMap(false, deltaB, freq, bDC,
                            getCore().temperature);
                    assert ba != null;
                    double P = ba[0] * Math.pow(freq, ba[1]) * Math.pow(deltaB / 2.0, ba[2])
                            * (section.crossSection * section.length);
                    coreLosses += P * section.multiplicity;
                    // search for the max section
                    if (0.5 * deltaB > bpeakMax && !"corner".equals(section.sectionType))
                        bpeakMax = 0.5 * deltaB;
                }
            }
            // losses of the linear segments of the flux density waveform
            Segment[] sl = fluxDensityWaveform.getFluxDensityLinearSegments(
                    voltageWaveform.findEdgesInRectangularWaveform(), getCurrentWaveform());
            double[] relaxationParameters = getCore().material.getRelaxationParameters();
            double Pt = 0;
            // go through all sections and add up the separate contributions of losses
            for (int i = 0; i < sl.length; i++) {
                // The bias of a segment is taken from its first current sample.
                double segmentCurrent = sl[i].getSample(0);
                double reluctance = recalculateReluctance(segmentCurrent, false);
                for (Iterator j = getCore().getCoreSections().iterator(); j.hasNext(); ) {
                    CoreSection section = (CoreSection) j.next();
                    double deltaB = sl[i].getDeltaValue() * section.fluxDensityRatio;
                    // duration of the linear segment
                    double period = sl[i].getDuration();
                    // frequency analogy to an one period linear waveform
                    double freq = 1.0 / (2.0 * period);
                    double bDC = Math.abs(section.calculateFluxDensity(reluctance, numberOfTurns * segmentCurrent));
                    double[] ba = getCore().material.getSteinmetzCoefficientsFromLossMap(true, deltaB, freq, bDC,
                            getCore().temperature);
                    assert ba != null;
                    Pt += ba[0] * Math.pow(2.0 * freq, ba[1]) * Math.pow(deltaB, ba[2]) * period
                            * (section.crossSection * section.length) * section.multiplicity;
                    // search for the max section
                    if (0.5 * deltaB > bpeakMax && !"corner".equals(section.sectionType))
                        bpeakMax = 0.5 * deltaB;
                    // relaxation losses between successive segments
                    if (i > 0 && relaxationParameters != null) {
                        double oldSlope = sl[i - 1].getSlope() * section.fluxDensityRatio;
                        double newSlope = sl[i].getSlope() * section.fluxDensityRatio;
                        Pt += calculateRelaxationLosses(1.0, relaxationParameters[0], relaxationParameters[1],
                                relaxationParameters[2], period, relaxationParameters[3], relaxationParameters[4],
                                deltaB, oldSlope, newSlope) * (section.crossSection * section.length) * section.multiplicity;
                    }
                }
            }
            // Summed segment energy divided by the waveform period gives average power.
            coreLosses += Pt / fluxDensityWaveform.getPeriod();
        }
    }

    /**
     * Relaxation losses calculation.
     */
    private double calculateRelaxationLosses(double R, double kR, double alphaR, double betaR, double localPeriod,
                                             double tau, double qR, double deltaB, double oldSlope, double newSlope) {
        double e;
        // A zero previous slope, as at the start of a waveform, would divide by zero in the
        // exponent, so the weight is set to 0.
        if (oldSlope == 0) // in case a waveform starts at 0
            e = 0;
        else
            e = Math.exp(-qR * (newSlope / oldSlope));
        // The relaxation term is weighted by exp(-qR·newSlope/oldSlope) and grows with segment
        // length as 1 - exp(-T/tau).
        return e * (kR * (1 / R) * Math.pow(oldSlope, alphaR) * Math.pow(deltaB, betaR) *
                (1 - Math.exp(-localPeriod / tau)));
    }

    /**
     * Sets the core loss calculation type and calculates the core losses.
     *
     * @param type The type of calculation (see the docs to the <code>CoreLossType</code> class.
     */
    public void calculateCoreLosses(CoreLossType type) {
        getCore().setCoreLossCalculationType(type);
        calculateCoreLosses();
    }

    public void setCoreLossCalculationType(CoreLossType type) {
        getCore().setCoreLossCalculationType(type);
    }

    /**
     * Set type of calculation. Default is CalculationType.SIMULATION_WAVEFORM.
     */
    public void setCalculationApproach(CalculationType type) {
        calculationApproach = type;
    }

    /**
     * Gets the temperatures of the core and winding after the loss calculation.
     *
     * @return array of 2 doubles - first element contains the core temperature,
     *         second element contains the winding temperature (both in Deg C)
     */
    public double[] getTemperatures() {
        return new double[]{coreTemperature, windingTemperature};
    }

    public double getMaxTemperature() {
        return Math.max(coreTemperature, windingTemperature);
    }

    /**
     * Determines the boxed volume of the inductor.
     *
     * @return double The volume of the inductor (m^3).
     */
    public abstract double calculateBoxedVolume();

    /**
     * Determines the harmonic components of the flux density waveform - MUST be called previous to losses calculations.
     */
    protected void computeFluxHarmonics() {
        double[][] fourier;
        // The same harmonic-count rule as for the current, so the flux and current spectra line
        // up.
        if (fluxDensityWaveform.isSinusoidal() && fluxDensityWaveform.hasHFRipple())
            fourier = fluxDensityWaveform.doFourier(highFrequencyHarmonicsCount);
        else
            fourier = fluxDensityWaveform.doFourier(harmonicsCount);
        fluxDensityHarmonics = new double[fourier[2].length];
        for (int i = 0; i < fluxDensityHarmonics.length; i++)
            fluxDensityHarmonics[i] = fourier[2][i];
    }


    /**
     * Gets the arrangement of the windings on the bobbin.
     *
     * @return The packing pattern of the windings.
     */
    public PackingPattern getWindingAlignment() {
        return windingAlignment;
    }

    /**
     * Sets the arrangement of the windings on the bobbin.
     *
     * @param alignment The alignment type. The default is "aligned".
     */
    public void setWindingAlignment(PackingPattern alignment) {
        windingAlignment = alignment;
    }

    /**
     * Get winding distribution.
     */
    public WindingDistribution getWindingArrangement() {
        return windingArrangement;
    }

    /**
     * Sets the winding distribution.
     */
    public void setWindingArrangement(WindingDistribution arrangement) {
        windingArrangement = arrangement;
    }

    /**
     * Validates the input parameters of this inductor.
     *
     * @throws InvalidInductorException - if this inductor is not feasible
     */
    protected abstract void validateParameters() throws InvalidInductorException;

    /**
     * Creates a list of RoundLitzWindings from the database.
     *
     * @param totalArea   The total area the winding occupies.
     * @param fill        The fill factor.
     * @param numberOfTurns The number of turns of the winding.
     * @param wireMat     The material of the wire.
     * @param db          The database object with winding data.
     * @param temperature The (uniform) temperature of each litz strand.
     * @return Returns a List of RoundLitzWinding objects that fulfill the given parameters.
     */
    protected static List createRoundLitzWindings(double totalArea, double fill, int numberOfTurns, ConductorMaterial wireMat,
                                                  GeckoDB db, double temperature) {
        try {
            // Copper area per turn. For example, 1e-5 m² at fill 0.5 over 50 turns gives 1e-7
            // m², and the matching round diameter 2·sqrt(A/pi) is about 0.357 mm.
            double area = (totalArea * fill) / numberOfTurns;
            List l;
            l = db.getWindingGeneralDBRecordsOfType((Integer) db.getWindingTypeGeneralDBRecord("Litz Round").getFieldData("ID"));
            if (l == null || (l.size() < 1))
                throw new InvalidInductorException("No litz round wires in the database (or error accessing database)!");
            double targetDiameter = 2 * Math.sqrt(area / Math.PI);
            List dimensions = new ArrayList();
            // just add directly the litz wire if the diameters are the same
            for (Iterator i = l.iterator(); i.hasNext(); ) {
                GeneralDBRecord record = (GeneralDBRecord) i.next();
                String data = (String) record.getFieldData("DIMENSIONS");
                ImportWinding thisWinding = new ImportWinding(data);
                double test1 = thisWinding.getValueByName("d");
                // Exact diameter match first. Only if nothing matches is a tolerance band tried.
                if (test1 == targetDiameter) {
                    double diamTotal = thisWinding.getValueByName("di");
                    int n = (int) thisWinding.getValueByName("n");
                    RoundLitzWinding w = new RoundLitzWinding(wireMat, diamTotal, test1, n, temperature);
                    w.setWindingInfo((String) record.getFieldData("NAME"));
                    dimensions.add(w);
                }
            }
            // otherwise accept diameters within a growing relative difference
            if (dimensions.size() < 1) {
                // The band widens from ±1% to ±2%, ±5% and ±10%, and searching stops at the first
                // width that yields any record.
                double minDiff = 1e-2;
                boolean done = false;
                while (!done) {
                    for (Iterator i = l.iterator(); i.hasNext(); ) {
                        GeneralDBRecord record = (GeneralDBRecord) i.next();
                        String data = (String) record.getFieldData("DIMENSIONS");
                        ImportWinding thisWinding = new ImportWinding(data);
                        double test1 = thisWinding.getValueByName("d");
                        if (test1 >= targetDiameter * (1 - minDiff) && test1 <= targetDiameter * (1 + minDiff)) {
                            double diamTotal = thisWinding.getValueByName("di");
                            int n = (int) thisWinding.getValueByName("n");
                            RoundLitzWinding w = new RoundLitzWinding(wireMat, diamTotal, test1, n, temperature);
                            w.setWindingInfo((String) record.getFieldData("NAME"));
                            dimensions.add(w);
                        }
                    }
                    // if no records found within min diff move to larger diff
                    if (dimensions.size() >= 1)
                        done = true;
                    else if (minDiff == 1e-2)
                        minDiff = 2e-2;
                    else if (minDiff == 2e-2)
                        minDiff = .5e-1;
                    else if (minDiff == .5e-1)
                        minDiff = 1e-1;
                    else
                        done = true;
                }
            }
            // If nothing falls within 10%, the single record with the closest conductor diameter
            // is returned.
            if (dimensions.size() < 1) {
                // get the litz wire corresponding to first record
                ImportWinding thisWinding = new ImportWinding((String) ((GeneralDBRecord) l.get(0)).getFieldData("DIMENSIONS"));
                // get the diameter of the conductor excluding insulation,
                // diameter including insulation and the number of sub-strands
                double diamOnly = thisWinding.getValueByName("d");
                double diamTotal = thisWinding.getValueByName("di");
                int strands = (int) thisWinding.getValueByName("n");
                RoundLitzWinding w = new RoundLitzWinding(wireMat, diamTotal, diamOnly, strands, temperature);
                w.setWindingInfo((String) ((GeneralDBRecord) l.get(0)).getFieldData("NAME"));
                // pick the litz wire with the closest diameter
                for (Iterator i = l.iterator(); i.hasNext(); ) {
                    GeneralDBRecord record = (GeneralDBRecord) i.next();
                    String data = (String) record.getFieldData("DIMENSIONS");
                    thisWinding = new ImportWinding(data);
                    double test = thisWinding.getValueByName("d");
                    if (Math.abs(targetDiameter - test) < Math.abs(targetDiameter - diamOnly)) {
                        diamTotal = thisWinding.getValueByName("di");
                        strands = (int) thisWinding.getValueByName("n");
                        w = new RoundLitzWinding(wireMat, diamTotal, test, strands, temperature);
                        w.setWindingInfo((String) record.getFieldData("NAME"));
                        diamOnly = test;
                    }
                }
                dimensions.add(w);
            }
            return dimensions;
        } catch (Throwable e) {
            // Any failure, including a missing "Litz Round" type or an empty list, reaches the
            // caller unchecked.
            throw sneakyThrow(e);
        }
    }

    public abstract double getTotalLosses();

    public double getCoreLosses() {
        return coreLosses;
    }

    public double getTotalWindingLosses() {
        return dcWindingLosses + skinEffectLosses + proximityEffectLosses;
    }

    public double[] getWindingLosses() {
        return new double[]{dcWindingLosses, skinEffectLosses, proximityEffectLosses};
    }

    /**
     * Gets the windings of the inside (core side) layer(s).
     */
    public abstract List getInnerWindings();

    public abstract List getOuterWindings();

    /**
     * Return a copy of this inductor.
     *
     * @return Inductor - the copy.
     */
    public Inductor copy() throws InvalidInductorException {
        // A shallow copy shares the waveforms, harmonic array and characteristic lists with this
        // inductor, so changing them in place affects both.
        Inductor n = createShallowCopy();
        n.bpeakMax = bpeakMax;
        // this is needed to avoid recalculation of the reluctance of the core for the new inductance
        n.inductance = inductance;
        n.forcedAirSpeed = forcedAirSpeed;
        n.calculationApproach = calculationApproach;
        n.convectionType = convectionType;

        n.harmonicsCount = harmonicsCount;
        n.sampleCount = sampleCount;
        n.highFrequencyHarmonicsCount = highFrequencyHarmonicsCount;

        n.orientation = orientation;
        n.backExposed = backExposed;
        n.bottomExposed = bottomExposed;
        n.forcedFlowDirection = forcedFlowDirection;
        n.leftExposed = leftExposed;
        n.rightExposed = rightExposed;
        n.frontExposed = frontExposed;
        n.topExposed = topExposed;
        n.harmonicAmplitudes = harmonicAmplitudes;
        n.frequency = frequency;
        n.voltageWaveform = voltageWaveform;
        n.currentWaveform = currentWaveform;
        n.fluxDensityWaveform = fluxDensityWaveform;
        n.coreLosses = coreLosses;
        n.dcWindingLosses = dcWindingLosses;
        n.proximityEffectLosses = proximityEffectLosses;
        n.skinEffectLosses = skinEffectLosses;
        n.windingTemperature = windingTemperature;
        n.coreTemperature = coreTemperature;
        n.leftRth = leftRth;
        n.rightRth = rightRth;
        n.topRth = topRth;
        n.bottomRth = bottomRth;
        n.frontRth = frontRth;
        n.backRth = backRth;
        n.windingAlignment = windingAlignment;
        n.windingArrangement = windingArrangement;
        n.lvsICharacteristic = lvsICharacteristic;
        n.murCharacteristic = murCharacteristic;
        n.murCharacteristicAlt = murCharacteristicAlt;
        return n;
    }

    /**
     * Return a deep copy of this inductor.
     *
     * @return Inductor - the copy, or null if it cannot be created.
     */
    public Inductor deepCopy() {
        try {
            Inductor n = createDeepCopy();
            n.bpeakMax = bpeakMax;
            // this is needed to avoid recalculation of the reluctance of the core for the new inductance
            n.inductance = inductance;
            n.forcedAirSpeed = forcedAirSpeed;
            n.calculationApproach = calculationApproach;
            n.convectionType = convectionType;

            n.harmonicsCount = harmonicsCount;
            n.sampleCount = sampleCount;
            n.highFrequencyHarmonicsCount = highFrequencyHarmonicsCount;

            n.orientation = orientation;
            n.backExposed = backExposed;
            n.bottomExposed = bottomExposed;
            n.forcedFlowDirection = forcedFlowDirection;
            n.leftExposed = leftExposed;
            n.rightExposed = rightExposed;
            n.frontExposed = frontExposed;
            n.topExposed = topExposed;
            n.coreLosses = coreLosses;
            n.dcWindingLosses = dcWindingLosses;
            n.proximityEffectLosses = proximityEffectLosses;
            n.skinEffectLosses = skinEffectLosses;
            n.windingTemperature = windingTemperature;
            n.coreTemperature = coreTemperature;
            n.leftRth = leftRth;
            n.rightRth = rightRth;
            n.topRth = topRth;
            n.bottomRth = bottomRth;
            n.frontRth = frontRth;
            n.backRth = backRth;
            n.windingAlignment = windingAlignment;
            n.windingArrangement = windingArrangement;

            // core and winding objects are recreated by the classes inheriting from inductor
            if (murCharacteristic != null) {
                n.murCharacteristic = new ArrayList();
                n.murCharacteristic.addAll(murCharacteristic);
            }
            if (murCharacteristicAlt != null) {
                n.murCharacteristicAlt = new ArrayList();
                n.murCharacteristicAlt.addAll(murCharacteristicAlt);
            }
            if (lvsICharacteristic != null) {
                n.lvsICharacteristic = new ArrayList();
                n.lvsICharacteristic.addAll(lvsICharacteristic);
            }
            n.ignoreSkinEffect = ignoreSkinEffect;
            n.ignoreProximityEffect = ignoreProximityEffect;
            n.ignoreLeakage = ignoreLeakage;
            return n;
        } catch (InvalidInductorException e) {
            // A failed copy returns null, so callers must check for it.
            return null;
        }
    }

    protected abstract Inductor createShallowCopy() throws InvalidInductorException;

    protected abstract Inductor createDeepCopy() throws InvalidInductorException;

    /**
     * Set initial core temperature (i.e.. uniform temperature distribution in the inductor).
     *
     * @param temp The temperature of core and winding in C.
     */
    public void setTemperature(double temp) {
        // The winding and core temperatures are both set, so the next loss or thermal iteration
        // starts from a uniform temperature.
        winding.setTemperature(temp);
        getCore().temperature = temp;
        windingTemperature = temp;
        coreTemperature = temp;
    }

    public void setTemperatures(double coreTemp, double windingTemp) {
        winding.setTemperature(windingTemp);
        getCore().temperature = coreTemp;
        windingTemperature = windingTemp;
        coreTemperature = coreTemp;
    }

    public abstract void createMirroredWindings();

    public abstract void destroyMirroredWindings();

    /**
     * Creates mirror images of the windings.
     *
     * @param yOffset        Offset used to shift the images along the y axis.
     * @param xOffset        Offset used to shift the images along the x axis.
     * @param windings       The windings that get a 9 x 9 grid of images.
     * @param pairedWindings The windings that are only mirrored across the y axis.
     * @param windingMirrors Populated with the windings and their grid images.
     * @param pairedMirrors  Populated with the paired windings and their mirror images.
     */
    protected static void mirrorWindings(double yOffset, double xOffset, List windings, List pairedWindings,
                                         List windingMirrors, List pairedMirrors) {
        if (pairedWindings != null && pairedMirrors != null) {
            pairedMirrors.clear();
            for (Iterator i = pairedWindings.iterator(); i.hasNext(); ) {
                Winding winding = (Winding) i.next();
                pairedMirrors.add(winding);
                // mirror the winding across the y axis
                pairedMirrors.add(winding.copy(-1 * winding.xPosition, winding.yPosition));
            }
        }
        if (windings != null && windingMirrors != null) {
            windingMirrors.clear();
            for (Iterator i = windings.iterator(); i.hasNext(); ) {
                Winding winding = (Winding) i.next();
                windingMirrors.add(winding);
                // 9×9 grid of images centred at [4][4]. The inner 3×3 holds the reflections across
                // both axes and their shifts. Each outer ring is built by stepping 2·offset
                // outward from the ring inside it.
                Winding[][] images = new Winding[9][9];
                // fill the main-winding point
                images[4][4] = winding;
                // reflect the winding along the x axis
                images[4][3] = winding.copy(winding.xPosition, -1 * winding.yPosition);
                // reflect the winding along the y axis
                images[3][4] = winding.copy(-1 * winding.xPosition, winding.yPosition);
                // reflect the winding along both axes
                images[3][3] = winding.copy(-1 * winding.xPosition, -1 * winding.yPosition);
                // Column 5 is the both-axes reflection shifted by 2·xOffset, and row 5 is shifted
                // by 2·yOffset.
                images[5][3] = images[3][3].copy(images[3][3].xPosition + 2 * xOffset, images[3][3].yPosition);
                images[5][4] = images[3][4].copy(images[3][4].xPosition + 2 * xOffset, images[3][4].yPosition);
                images[3][5] = images[3][3].copy(images[3][3].xPosition, images[3][3].yPosition + 2 * yOffset);
                images[4][5] = images[4][3].copy(images[4][3].xPosition, images[4][3].yPosition + 2 * yOffset);
                images[5][5] = images[5][3].copy(images[5][3].xPosition, images[5][3].yPosition + 2 * yOffset);
                for (int x = 3; x <= 5; x++) {
                    // add top mirror
                    images[x][6] = images[x][4].copy(images[x][4].xPosition, images[x][4].yPosition + 2 * yOffset);
                    // add bottom mirror
                    images[x][2] = images[x][4].copy(images[x][4].xPosition, images[x][4].yPosition - 2 * yOffset);
                }
                for (int y = 2; y <= 6; y++) {
                    // draw images left and right of the center
                    images[2][y] = images[4][y].copy(images[4][y].xPosition - 2 * xOffset, images[4][y].yPosition);
                    images[6][y] = images[4][y].copy(images[4][y].xPosition + 2 * xOffset, images[4][y].yPosition);
                }
                int minSide = 3;
                int maxSide = 5;
                // two more squares of images
                for (int r = 3; r <= 4; r++) {
                    for (int j = minSide - 1; j <= maxSide + 1; j++) {
                        images[j][minSide - 2] = images[j][minSide].copy(images[j][minSide].xPosition, images[j][minSide].yPosition - 2 * yOffset);
                        images[j][maxSide + 2] = images[j][maxSide].copy(images[j][maxSide].xPosition, images[j][maxSide].yPosition + 2 * yOffset);
                    }
                    for (int j = minSide - 2; j <= maxSide + 2; j++) {
                        images[minSide - 2][j] = images[minSide][j].copy(images[minSide][j].xPosition - 2 * xOffset, images[minSide][j].yPosition);
                        images[maxSide + 2][j] = images[maxSide][j].copy(images[maxSide][j].xPosition + 2 * xOffset, images[maxSide][j].yPosition);
                    }
                    minSide--;
                    maxSide++;
                }
                // add all images except the center point
                for (int i1 = 0; i1 < images.length; i1++)
                    for (int j = 0; j < images[0].length; j++)
                        if (i1 != 4 || j != 4)
                            windingMirrors.add(images[i1][j]);
            }
        }
    }

    /**
     * Calculates the reluctance of the core at DC bias level I.
     */
    public double recalculateReluctance(double I, boolean useMurCharacteristic) {
        double newmu, reluctance;
        newmu = findMurDependingOnCurrent(I, useMurCharacteristic);
        Core source = getCore();
        CoreSection section = source.getCoreSections().get(0);
        // keep the stored core reluctance if the new permeability does not change the section reluctance
        if (section.getReluctance() == section.calculateReluctance(newmu * CoreMaterial.MAGNETIC_CONSTANT)) {
            reluctance = source.getReluctance();
        } else {
            source.calculateReluctance(newmu);
            reluctance = source.getReluctance();
        }
        return reluctance;

    }

    public double findMurDependingOnCurrent(double I, boolean useMurCharacteristic) {
        double newmu = 0;
        // if no mu characteristic defined or current close to 0 return mur of the material
        if (((this.murCharacteristic == null) && useMurCharacteristic) || ((murCharacteristicAlt == null) && !useMurCharacteristic) || I <= 1e-3)
            newmu = getCore().material.getRelativePermeability();
        else {
            List characteristicToUse;
            if (useMurCharacteristic)
                characteristicToUse = murCharacteristic;
            else
                characteristicToUse = murCharacteristicAlt;
            int n = characteristicToUse.size();
            boolean found = false;
            double[] old = null;
            for (int j = 0; j < n && !found; j++) {
                double[] ds = (double[]) characteristicToUse.get(j);
                // Currents at or below the first sampled point take that point's permeability.
                if (j == 0 && ds[0] >= I) {
                    newmu = ds[1];
                    found = true;
                } else if (ds[0] == I) {
                    newmu = ds[1];
                    found = true;
                } else if (j > 0 && I >= old[0] && I < ds[0]) {
                    // use the gradient formula y = ax + b
                    double a = (ds[1] - old[1]) / (ds[0] - old[0]);
                    newmu = a * I + (ds[1] - a * ds[0]);
                    found = true;
                }
                old = ds;
            }
            // if still not found, use the last point or calculate a new characteristic up to I
            if (!found) {
                // recalculate only if I deviates from the last point of the characteristic by more than 5%
                double convergence1 = Math.abs(((double[]) characteristicToUse.get(n - 1))[0] - I) / Math.abs(I) * 100;
                double convergence2 = Math.abs(((double[]) characteristicToUse.get(n - 1))[0] - I) / Math.abs(((double[]) characteristicToUse.get(n - 1))[0]) * 100;
                if (convergence1 <= 5.0 || convergence2 <= 5.0)
                    newmu = ((double[]) characteristicToUse.get(n - 1))[1];
                else {
                    // calculate characteristic (a potentially very costly operation depending on the core)
                    calculateInductanceCurrentCharacteristic(I);
                    if (useMurCharacteristic)
                        newmu = ((double[]) murCharacteristic.get(murCharacteristic.size() - 1))[1];
                    else
                        newmu = ((double[]) murCharacteristicAlt.get(murCharacteristicAlt.size() - 1))[1];
                }
            }
        }
        return newmu;
    }

    /**
     * Gets the inductance vs. current characteristic, which associates a current value with an
     * inductance value.
     *
     * @return List or null which contains arrays with each consecutive current value (double),
     *         as well as the associated inductance value.
     */
    public List getCharacteristicLvsI() {
        return lvsICharacteristic;
    }

    /**
     * Saves the inductor to a .GMD file.
     *
     * @param file          The file to save to.
     */
    public void saveToGMDFile(File file) {
        try {
            Document document = saveXML();
            OutputFormat format = new OutputFormat(document);
            format.setIndenting(true);
            try (FileOutputStream out = new FileOutputStream(file)) {
                XMLSerializer serializer = new XMLSerializer(out, format);
                serializer.serialize(document);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Getting the XML document of the core, winding and air gaps that make up this inductor.
     *
     * @return The XML that can be used to save a .GMD file.
     */
    public abstract Document saveXML() throws ParserConfigurationException;

    protected Document createXMLDocument(String rootElementName) throws ParserConfigurationException {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = builder.newDocument();
        Element root = doc.createElement(rootElementName);
        doc.appendChild(root);
        writeXML(root);
        return doc;
    }

    protected abstract void writeXML(Element node);

    protected void appendDoubleElement(Element parentNode, String childNode, double value) {
        Document doc = parentNode.getOwnerDocument();
        Element node = doc.createElement(childNode);
        // Numeric elements carry fixed="yes", while string elements are written without it.
        node.setAttribute("fixed", "yes");
        node.appendChild(doc.createTextNode(Double.toString(value)));
        parentNode.appendChild(node);
    }

    protected void appendIntElement(Element parentNode, String childNode, int value) {
        Document doc = parentNode.getOwnerDocument();
        Element node = doc.createElement(childNode);
        node.setAttribute("fixed", "yes");
        node.appendChild(doc.createTextNode(Integer.toString(value)));
        parentNode.appendChild(node);
    }

    protected void appendStringElement(Element parentNode, String childNode, String value) {
        Document doc = parentNode.getOwnerDocument();
        Element node = doc.createElement(childNode);
        node.appendChild(doc.createTextNode(value));
        parentNode.appendChild(node);
    }

    protected void writeWindingXML(Element parentNode) {
        // Winding types not listed here add no dimension elements.
        switch (winding.type) {
            // add roundwire conductor
            case SOLIDROUND:
                RoundSolidWinding roundWinding = (RoundSolidWinding) winding;
                appendDoubleElement(parentNode, "d", roundWinding.d);
                appendDoubleElement(parentNode, "s", roundWinding.s);
                appendDoubleElement(parentNode, "yd", roundWinding.yd);
                break;
            // add litz conductor
            case LITZROUND:
                RoundLitzWinding litzWinding = (RoundLitzWinding) winding;
                appendDoubleElement(parentNode, "d", litzWinding.d);
                appendDoubleElement(parentNode, "di", litzWinding.di);
                appendDoubleElement(parentNode, "yd", litzWinding.yd);
                appendIntElement(parentNode, "n", litzWinding.n);
                break;
            // ribbon conductor
            case SOLIDRECTANGULAR:
                SolidRectangularWinding ribbonWinding = (SolidRectangularWinding) winding;
                appendDoubleElement(parentNode, "d", ribbonWinding.conductorThickness);
                appendDoubleElement(parentNode, "l", ribbonWinding.conductorLength);
                appendDoubleElement(parentNode, "s", ribbonWinding.insulationThickness);
                appendDoubleElement(parentNode, "xd", ribbonWinding.horizontalSpacing);
                appendDoubleElement(parentNode, "yd", ribbonWinding.verticalSpacing);
                break;
            // conventional foil
            case FOIL:
                FoilWinding foilWinding = (FoilWinding) winding;
                appendDoubleElement(parentNode, "d", foilWinding.thickness);
                appendDoubleElement(parentNode, "s", foilWinding.isolationThickness);
                appendDoubleElement(parentNode, "xd", foilWinding.spacing);
                break;
        }
    }

    /**
     * Config settings to ignore skin, proximity and air gap leakage effects.
     *
     * @param skin      Whether to ignore the skin effect loss component.
     * @param proximity Whether to ignore the proximity effect loss component.
     * @param leakage   Whether to ignore air gap leakage effects.
     */
    public void setIgnoredEffects(boolean skin, boolean proximity, boolean leakage) {
        ignoreSkinEffect = skin;
        ignoreProximityEffect = proximity;
        ignoreLeakage = leakage;
    }

    /**
     * Gets the leakage inductance of this inductor.
     */
    public double getLeakageInductance() {
        return 0;
    }

    /**
     * Used to compare the inductor and another inductor by their total losses.
     *
     * @param obj The inductor to compare.
     * @return An integer that is less than 0, 0 or more than zero if this inductor is 'better',
     *         'equal to' or 'worse' than the compared inductor.
     */
    @Override
    public int compareTo(Object obj) {
        Inductor i = (Inductor) obj;
        double a = getTotalLosses();
        double b = i.getTotalLosses();
        if (a == b)
            return 0;
        double difference = a - b;
        // Differences of 0.5 W or more are returned rounded to whole watts. Smaller differences
        // still return -1 or 1, so lower losses sort first.
        int order = (int) Math.round(difference);
        if (order != 0)
            return order;
        else if (difference < 0)
            return -1;
        else if (difference > 0)
            return 1;
        else
            return 0;
    }

    /**
     * Gets the estimated efficiency of this inductor in a system delivering power Pout.
     *
     * @param Pout The power delivered by the system this inductor is part of.
     * @return The estimated efficiency.
     */
    public double getEfficiency(double Pout) {
        double Ptotal = getTotalLosses();
        // For example, 100 W out with 2 W of losses gives 100/102 ≈ 0.980.
        return Pout / (Pout + Ptotal);
    }

    /**
     * Gets the estimated power density of this inductor in a system delivering power Pout.
     *
     * @param Pout The power delivered by the system this inductor is part of.
     * @return The estimated power density as a kW/L double.
     */
    public double getPowerDensity(double Pout) {
        // get power density
        double volume = calculateBoxedVolume();
        // Watts become kW and m³ become litres. For example, 500 W in 0.0005 m³ gives 0.5 kW / 0.5
        // L = 1 kW/L.
        return (Pout / 1000) / (volume * 1000);
    }

    public void setChromosomeString(String chromosomeString) {
        this.chromosomeString = chromosomeString;
    }

    /**
     * Gets the chromosome string of this inductor.
     *
     * @return The chromosome string of this inductor.
     */
    public String getChromosomeString() {
        return chromosomeString;
    }

    /**
     * Gets the HTML formatted tool tip text for this inductor.
     *
     * @param outputPower The power delivered by the system this inductor is part of.
     * @return The tool tip text.
     */
    public String getToolTipText(double outputPower) {
        String toolTip = getInductorName() + "<br>";
        toolTip += "Material: " + getCore().material.getName() + "<br>";
        toolTip += getCore().getToolTipText();
        toolTip += "N = " + numberOfTurns + "<br>";
        toolTip += "Winding: " + winding.getName() + "<br>";
        toolTip += "Losses = " + lossFormat.format(getTotalLosses()) + " W<br>";
        toolTip += "Volume = " + volumeFormat.format(calculateBoxedVolume() * 1000) + " L<br>";
        toolTip += "\u03B7 = " + efficiencyFormat.format(getEfficiency(outputPower)) + "<br>";
        toolTip += "\u03C1 = " + powerDensityFormat.format(getPowerDensity(outputPower)) + "kW/L";
        return toolTip;
    }

    protected abstract String getInductorName();

    public abstract String getInductanceInfo();

    protected String formatInductance(double L) {
        String output;
        DecimalFormat formatter = new DecimalFormat("###0.0###");
        // Values at or below 1 are scaled once more, so 1 mH prints as 1000 µH. For example,
        // 0.0005 H becomes 500 µH.
        if (L <= 1) { // conversion to mH
            L *= 1000;
            if (L <= 1) { // conversion to uH
                L *= 1000;
                output = formatter.format(L) + " \u00B5H";
            } else
                output = formatter.format(L) + " mH";
        } else
            output = formatter.format(L) + " H";
        return output;
    }

    /**
     * Returns a string containing information on the losses and volume of this inductor.
     *
     * @return A string representing loss and volume information.
     */
    public String getLossesAndVolumeInfo() {
        String coreLossesFormatted = defaultFormat.format(coreLosses);
        // A non-zero loss that rounds to "0.0" is printed raw, so small losses are not shown as
        // zero.
        if ("0.0".equals(coreLossesFormatted) && coreLosses != 0)
            coreLossesFormatted = "" + coreLosses;
        String windingLossesFormatted = defaultFormat.format(dcWindingLosses);
        if ("0.0".equals(windingLossesFormatted) && dcWindingLosses != 0)
            windingLossesFormatted = "" + dcWindingLosses;
        String skinLossesFormatted = defaultFormat.format(skinEffectLosses);
        if ("0.0".equals(skinLossesFormatted) && skinEffectLosses != 0)
            skinLossesFormatted = "" + skinEffectLosses;
        String proximityLossesFormatted = defaultFormat.format(proximityEffectLosses);
        if ("0.0".equals(proximityLossesFormatted) && proximityEffectLosses != 0)
            proximityLossesFormatted = "" + proximityEffectLosses;
        String totalLossesFormatted = defaultFormat.format(getTotalLosses());
        if ("0.0".equals(totalLossesFormatted) && getTotalLosses() != 0)
            totalLossesFormatted = "" + getTotalLosses();
        String output = "Losses (W):\n" + " Core Losses:                     " + coreLossesFormatted + "\n" +
                " Winding losses DC:               " + windingLossesFormatted + "\n" +
                " Winding losses skin effect:      " + skinLossesFormatted + "\n" +
                " Winding losses prox. effect:     " + proximityLossesFormatted + "\n" +
                " TOTAL:                           " + totalLossesFormatted + "\n\n" +

                "Winding temperature:              " + defaultFormat.format(windingTemperature) + " C\n" +
                "Core Temperature:                 " + defaultFormat.format(coreTemperature) + " C" + "\n" +
                "Inductor Orientation:             " + orientation + "\n" +
                "Convection:                       " + convectionType;
        if (convectionType == Convection.FORCED) {
            output += "\nAir Flow Direction:               " + forcedFlowDirection + "\n";
            output += "Air Speed:                        " + forcedAirSpeed + " m/s";
        }
        String volume = "Total Boxed Volume:               " + formatVolume(calculateBoxedVolume());
        return output + "\n\n" + volume;
    }

    protected String formatVolume(double vol) {
        String output;
        DecimalFormat formatter = new DecimalFormat("###0.0###");
        // Same scaling for volume. For example, 2e-5 m³ is 0.02 dm³ and prints as 20 cm³.
        if (vol <= 1) { // conversion to dm^3
            vol *= 1000;
            if (vol <= 1) { // conversion to cm^3
                vol *= 1000;
                output = formatter.format(vol) + " cm^3";
            } else
                output = formatter.format(vol) + " dm^3";
        } else
            output = formatter.format(vol) + " m^3";
        return output;
    }

    public String getNumberOfTurnsInfo() {
        return "Number of turns:              N = " + numberOfTurns;
    }

    /**
     * Sets the target number of harmonics included in the loss calculations.
     * Input parameter will automatically be floored to 1.
     */
    public void setHarmonics(int harmonics) {
        // Values below 1 are raised to 1, so at least one harmonic is kept.
        harmonicsCount = Math.max(harmonics, 1);
    }

    /**
     * Remove user specified waveforms to generate simulation data again.
     */
    public void clearWaveforms() {
        fluxDensityWaveform = null;
        currentWaveform = null;
        voltageWaveform = null;
    }

    /**
     * Rethrows any throwable without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is unchecked, so checked exceptions pass through without a throws
        // clause. The declared return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * Enum inductor convection types
     */
    public enum Convection {NATURAL, FORCED, NONE}

    /**
     * The types of forced flow in relevance to the inductor orientation.
     */
    public enum ForcedFlow {LEFTRIGHT, TOPBOTTOM, FRONTBACK}

    /**
     * Enum inductor orientation.
     */
    public enum Orientation {VERTICAL, HORIZONTAL}

    /**
     * Enum of inductor sides; each may be given a thermal resistance
     */
    public enum Sides {
        FRONT, BACK, LEFT, RIGHT, TOP, BOTTOM
    }
}
