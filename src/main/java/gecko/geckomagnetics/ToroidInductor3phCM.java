package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents a 3-phase common-mode Inductor with a toroid
 * core.
 *
 * The windings form a symmetrical magnetic system between the three
 * phases, which means that one phase can be modeled as a coupled
 * inductor, i.e. a portion of the inductance lies in the core path
 * and a part is in the leakage.
 */
public class ToroidInductor3phCM extends Inductor {

    private final ToroidCore core;

    /**
     * Height of the bobbin.
     */
    private double bobbinHeight;

    /**
     * bobbinGap is a gap left between the core and the lower layer of the winding.
     */
    private double bobbinGap;

    /**
     * Lengths of the parts of one turn used for the average winding
     * length.
     */
    private double innerWindingsSpan;
    private double outerWindingsSpan;

    /**
     * Angle occupied by one phase winding.
     */
    private double phaseAngle;

    /**
     * Leakage inductance, either calculated or given from measurements.
     */
    private double leakageInductance;

    /**
     * List of single windings contained in the inner winding.
     */
    private ArrayList innerWindings = new ArrayList();

    /**
     * List of single windings contained in the outer winding.
     */
    private ArrayList outerWindings = new ArrayList();

    /**
     * Stores values for fourier analysis of the common mode current
     */
    protected Waveform currentWaveformCM;
    protected double[] currentHarmonicsCM;
    protected double fundamentalFrequencyCM;

    /**
     * Waveforms imported from the external specifications (Task).
     */
    protected Waveform voltageWaveformCM; //Contains the common mode component

    /**
     * Data arrays for the flux density
     */
    protected Waveform fluxDensityWaveformCM;
    protected double[] fluxDensityHarmonicsCM;

    /**
     * Stores the added flux waveforms for both modes.
     */
    protected Waveform fluxDensityWaveformCMDM;
    protected double[] fluxDensityHarmonicsCMDM;

    /**
     * True if the leakage inductance per turn is given from
     * measurements instead of being calculated.
     */
    private final boolean leakageGiven;

    /**
     * Store leakage inductance per turn if given. To be used for
     * copying objects.
     */
    private double givenLeakageInductance;

    /**
     * Creates a 3-phase Common Mode inductor from user defined parameters.
     *
     * @param core Core kernel
     * @param winding Winding
     * @param bobbinHeight  Enclosure height
     * @param bobbinGap     Enclosure to winding gap
     * @param numberOfTurns Number of turns.
     * @param phaseAngle angle occupied by one phase winding
     * @throws gecko.geckomagnetics.InvalidInductorException
     */
    public ToroidInductor3phCM(ToroidCore core, Winding winding, double bobbinHeight,
            double bobbinGap, int numberOfTurns, double phaseAngle) throws InvalidInductorException {
        this.bobbinHeight = bobbinHeight;
        this.bobbinGap = bobbinGap;
        this.phaseAngle = phaseAngle;
        // In every constructor, validateParameters() reads core, bobbinGap and bobbinHeight, so
        // all three must be assigned before it is called. calculateInductance() needs the core
        // reluctance, so calculateReluctance() must run before it. validateWindingFit() uses the
        // winding thickness, so it comes last.
        this.core = core; // reference to the common core
        this.winding = winding;
        this.numberOfTurns = numberOfTurns;
        validateParameters();
        this.core.calculateReluctance();
        this.leakageGiven = false;
        calculateInductance();
        validateWindingFit();
    }

    /**
     * Creates a 3ph-CM inductor from a winding object that was
     * calculated using a fill factor.
     *
     * @param core Core.
     * @param windingType Type of Winding.
     * @param windingIsolation Wire isolation.
     * @param fillConductor Fill fraction of Conductor.
     * @param bobbinHeight  Enclosure height.
     * @param bobbinGap     Enclosure to winding gap
     * @param numberOfTurns Number of turns.
     * @param phaseAngle Phase angle.
     * @throws gecko.geckomagnetics.InvalidInductorException
     */
    public ToroidInductor3phCM(ToroidCore core, WindingType windingType, double windingIsolation,
            double fillConductor, double bobbinHeight,
            double bobbinGap,
            int numberOfTurns, double phaseAngle,
            ConductorMaterial material) throws InvalidInductorException {
        this.bobbinHeight = bobbinHeight;
        this.bobbinGap = bobbinGap;
        this.phaseAngle = phaseAngle;
        // createFillFactorWinding reads this.bobbinGap and this.phaseAngle, so those fields have
        // to be assigned above this line. It is passed the core parameter because this.core is not
        // set yet.
        this.winding = createFillFactorWinding(core, windingIsolation, fillConductor, windingType, numberOfTurns, material);
        this.core = core; // reference to the common core
        this.numberOfTurns = numberOfTurns;
        validateParameters();
        this.core.calculateReluctance();
        this.leakageGiven = false;
        calculateInductance();
        validateWindingFit();
    }

    /**
     * Creates a 3-phase Common Mode inductor from user defined parameters, and using
     * leakage inductance from measurements.
     *
     * @param core Core kernel
     * @param winding Winding
     * @param bobbinHeight  Enclosure height
     * @param bobbinGap     Enclosure to winding gap
     * @param numberOfTurns Number of turns.
     * @param phaseAngle angle occupied by one phase winding
     * @param givenLeakageInductance Leakage inductance from measurements, scaled for turns number.
     * @throws gecko.geckomagnetics.InvalidInductorException
     */
    public ToroidInductor3phCM(ToroidCore core, Winding winding, double bobbinHeight,
            double bobbinGap, int numberOfTurns, double phaseAngle, double givenLeakageInductance) throws InvalidInductorException {
        this.bobbinHeight = bobbinHeight;
        this.bobbinGap = bobbinGap;
        this.phaseAngle = phaseAngle;
        this.core = core; // reference to the common core
        this.winding = winding;
        this.numberOfTurns = numberOfTurns;
        validateParameters();
        this.core.calculateReluctance();
        // The final leakageGiven flag has to be set before calculateInductance() is called. The
        // given per-turn value is stored as well, so that copies can rebuild the same inductor.
        this.leakageGiven = true;
        this.givenLeakageInductance = givenLeakageInductance;
        calculateInductance();
        validateWindingFit();
    }

    /**
     * Creates a 3-phase CM inductor from a winding object that was
     * calculated using a fill factor, using leakage inductance from
     * measurements.
     *
     * @param core Core.
     * @param windingType Type of Winding.
     * @param windingIsolation Wire isolation.
     * @param fillConductor Fill fraction of Conductor.
     * @param bobbinHeight  Enclosure height.
     * @param bobbinGap     Enclosure to winding gap
     * @param numberOfTurns Number of turns.
     * @param phaseAngle Phase angle.
     * @param givenLeakageInductance Leakage inductance from measurements, scaled for turns number.
     * @throws gecko.geckomagnetics.InvalidInductorException
     */
    public ToroidInductor3phCM(ToroidCore core, WindingType windingType, double windingIsolation,
            double fillConductor, double bobbinHeight,
            double bobbinGap,
            int numberOfTurns, double phaseAngle,
            double givenLeakageInductance,
            ConductorMaterial material) throws InvalidInductorException {
        this.bobbinHeight = bobbinHeight;
        this.bobbinGap = bobbinGap;
        this.phaseAngle = phaseAngle;
        this.winding = createFillFactorWinding(core, windingIsolation, fillConductor, windingType, numberOfTurns, material);
        this.core = core; // reference to the common core
        this.numberOfTurns = numberOfTurns;
        validateParameters();
        this.core.calculateReluctance();
        this.leakageGiven = true;
        this.givenLeakageInductance = givenLeakageInductance;
        calculateInductance();
        validateWindingFit();
    }

    /**
     * Creates a 3-Ph CM inductor from a winding object calculated
     * using a isolation ratio (ratio between wire isolation and
     * conductor diameter).
     *
     * @param core Core
     * @param windingType Type of Winding
     * @param windingIsolation Minimum wire isolation.
     * @param rho Isolation ratio.
     * @param fillConductor fill factor.
     * @param bobbinHeight  Enclosure height
     * @param bobbinGap     Enclosure to winding gap.
     * @param numberOfTurns Number of turns.
     * @param phaseAngle in degrees.
     */
    public ToroidInductor3phCM(ToroidCore core, WindingType windingType, double windingIsolation, double rho,
            double fillConductor, double bobbinHeight,
            double bobbinGap,
            int numberOfTurns, double phaseAngle,
            ConductorMaterial material) throws InvalidInductorException {

        this.bobbinHeight = bobbinHeight;
        this.bobbinGap = bobbinGap;
        this.phaseAngle = phaseAngle;
        // createFillFactorWindingWithInsulation reads this.bobbinGap and this.phaseAngle, so they
        // must be set first. The core is passed as an argument because the final field this.core
        // is assigned afterwards.
        this.winding = createFillFactorWindingWithInsulation(core, windingIsolation, rho, fillConductor, windingType, numberOfTurns, material);
        this.core = core; // reference to the common core
        this.numberOfTurns = numberOfTurns;
        validateParameters();
        this.core.calculateReluctance();
        this.leakageGiven = false;
        calculateInductance();
        validateWindingFit();
    }

    /**
     * Creates a 3-Ph CM inductor from a winding object calculated
     * using a isolation ratio (ratio between wire isolation and
     * conductor diameter), using leakage inductance from measurements.
     *
     * @param core Core
     * @param windingType Type of Winding
     * @param windingIsolation Minimum wire isolation.
     * @param rho Isolation ratio.
     * @param fillConductor fill factor.
     * @param bobbinHeight  Enclosure height
     * @param bobbinGap     Enclosure to winding gap.
     * @param numberOfTurns Number of turns.
     * @param phaseAngle in degrees.
     * @param givenLeakageInductance Leakage inductance from measurements, scaled for turns number.
     */
    public ToroidInductor3phCM(ToroidCore core, WindingType windingType, double windingIsolation, double rho,
            double fillConductor, double bobbinHeight,
            double bobbinGap,
            int numberOfTurns, double phaseAngle,
            double givenLeakageInductance,
            ConductorMaterial material) throws InvalidInductorException {

        this.bobbinHeight = bobbinHeight;
        this.bobbinGap = bobbinGap;
        this.phaseAngle = phaseAngle;
        this.winding = createFillFactorWindingWithInsulation(core, windingIsolation, rho, fillConductor, windingType, numberOfTurns, material);
        this.core = core; // reference to the common core
        this.numberOfTurns = numberOfTurns;
        validateParameters();
        this.core.calculateReluctance();
        this.leakageGiven = true;
        this.givenLeakageInductance = givenLeakageInductance;
        calculateInductance();
        validateWindingFit();
    }

    /**
     * Calculates the magnetising Inductance with the reluctances in
     * the axis of symmetry of the cores and the gaps and makes notice
     * of coupling and leakage effects.
     *
     * @return calculated inductance.
     */
    @Override
    public double calculateInductance() {

        // Converts the phase angle from degrees to radians. For example, 120 degrees gives 2π/3,
        // about 2.094 rad, so three phases of 120 degrees together span the whole ring.
        double psi = 2 * Math.PI * (phaseAngle / 360);

        // A given leakage is stored per turn², so it is multiplied by N² here. Both branches leave
        // leakageInductance in henries for the full number of turns.
        if (leakageGiven) {
            this.leakageInductance = numberOfTurns * numberOfTurns * givenLeakageInductance;
        } else {
            //Calculate specific leakage inductance per turn.
            double leakagePathLength = Math.sqrt(core.d_o * core.d_o / Math.sqrt(2)
                    * Math.pow((psi / 4 + 1 + Math.sin(psi / 2)), 2) + core.d_i * core.d_i * Math.pow((psi / 4 - 1 + Math.sin(psi / 2)), 2));
            // The calculated leakage already carries N², so it scales with the square of the turns
            // in the same way as the given value. For example, with N = 10 and a measured 2e-6 H
            // per turn², the leakage is 100 * 2e-6 = 2e-4 H.
            this.leakageInductance = Math.PI * 1E-6 * numberOfTurns * numberOfTurns * (core.Ae / leakagePathLength)
                    * Math.pow((0.5 * core.le * Math.sqrt(Math.PI / core.Ae)), 1.45);

        }

        double Rcgap;
        // This is the core reluctance of the arc under one phase winding, taken as the phase's
        // share of the full ring reluctance. For example, 120 degrees gives 1/3 of
        // getReluctance().
        double Rccore = psi / (2 * Math.PI) * getCore().getReluctance();

        //Core reluctance of the part not covered by the three windings
        Rcgap = Math.max(0, (2 * Math.PI - 3 * psi) / 3 / (2 * Math.PI) * getCore().getReluctance());

        double RL;

        //Leakage reluctance of one phase
        RL = ((numberOfTurns * numberOfTurns) / leakageInductance) - Rccore;

        //Leakage and gap reluctance in parallel, in series with the core reluctance, for three phases
        this.inductance = (numberOfTurns * numberOfTurns) / ((3 * RL * Rcgap / (RL + Rcgap)) + 3 * Rccore);

        return inductance;
    }

    /**
     * Creates a set of Litz wire windings for a given
     * core, for the different possible custom number of Litz
     * strands. This is done by factory-method, because only when the
     * windings are generated, the depended geometric parameters of
     * the inductor can be calculated. For mannually designed windings
     * use the direct constructor and pass the winding.
     *
     * @param core Core.
     * @param fillFactor Fill factor of the phase's share of the winding window.
     * @param bobbinHeight Bobbin height.
     * @param bobbinGap Bobbin Gap.
     * @param numberOfTurns Number of turns.
     * @param phaseAngle angle occupied by one phase winding
     * @param material Conductor material for the winding.
     * @param db database object
     * @return List of corresponding inductors.
     */
    public static List litzRoundFillFactorFactory(ToroidCore core,
            double fillFactor,
            double bobbinHeight,
            double bobbinGap,
            int numberOfTurns,
            double phaseAngle,
            ConductorMaterial material, GeckoDB db) throws InvalidInductorException {
        //Freiraum für Wickler ermitteln
        double phaseWindowArea = (core.d_i / 2) * (core.d_i / 2) * Math.PI * phaseAngle / 360;
        List windings = createRoundLitzWindings(phaseWindowArea, fillFactor, numberOfTurns, material, db, core.temperature);
        List inductors = new ArrayList();
        String errors = "Errors creating inductors:";
        // Each candidate winding that fails validation is skipped, and its message is collected.
        // The factory fails only when no candidate succeeds.
        for (RoundLitzWinding winding : (List<RoundLitzWinding>) windings) {
            try {
                inductors.add(new ToroidInductor3phCM(core, winding, bobbinHeight, bobbinGap, numberOfTurns, phaseAngle));
            } catch (InvalidInductorException ex) {
                errors += "\n" + ex.getMessage();
            }

        }
        if (inductors.size() < 1) {
            throw new InvalidInductorException("No valid inductors have been created. Check the bobbin dimensions to see if they can accomodate the required fill factors.\n"
                    + errors);
        }
        return inductors;
    }

    private Winding createFillFactorWinding(ToroidCore core, double windingIsolation,
            double fillConductor,
            WindingType type, int numberOfTurns,
            ConductorMaterial material) throws InvalidInductorException {
        // areaPerTurn is the area available per turn. It is the fill fraction of one phase's share
        // of the inner window, with the window radius reduced by the bobbin gap. For example, with
        // d_i = 0.02, gap = 0, phase = 120°, fill = 0.5 and N = 10, the result is
        // 0.5*(0.01²*π/3)/10, about 5.2e-6 m².
        double areaPerTurn = fillConductor * (((core.d_i - 2 * bobbinGap) / 2) * ((core.d_i - 2 * bobbinGap) / 2) * Math.PI * phaseAngle / 360) / (1 * numberOfTurns);
        Winding winding;
        double windingDiameter;
        switch (type) {
            case SOLIDROUND:
                // The wire diameter comes from the circle of area areaPerTurn, reduced by the
                // isolation on both sides. A zero or negative result means the isolation alone already fills
                // the per-turn area.
                windingDiameter = 2 * (Math.sqrt(areaPerTurn / Math.PI) - windingIsolation);
                if (windingDiameter <= 0) {
                    throw new InvalidInductorException("Winding diameter negative, isolation to thick!");
                }
                winding = new RoundSolidWinding(material,
                        windingDiameter,
                        windingIsolation, core.temperature);
                winding.setWindingInfo("Custom SR (fill factor)");
                break;
            case LITZROUND:
                throw new InvalidInductorException("For round litz windings, use factory method instead!");
            case SOLIDRECTANGULAR:
                throw new InvalidInductorException("Solid rectangular as well as foil windings are not supported together with toroidal cores.");
            case FOIL:
                throw new InvalidInductorException("Solid rectangular as well as foil windings are not supported together with toroidal cores.");
            default:
                throw new InvalidInductorException("This type of winding is not supported yet!");
        }
        return winding;
    }

    /**
     * Creates a Winding object from a isolation ratio (diameter of
     * isolation/diameter of conductor) and the fill factor. In this case
     * the total diameter of the wire is calculated as well, not the
     * copper area alone. The winding isolation is computed
     * automatically from the diameter and the ratio.
     *
     * @param core Core.
     * @param minimumWindingIsolation Minimum wire isolation.
     * @param rho Isolation ratio.
     * @param fillConductor Fill fraction of Conductor.
     * @param type Type of Winding.
     * @return Winding object.
     * @throws gecko.geckomagnetics.InvalidInductorException
     */
    private Winding createFillFactorWindingWithInsulation(ToroidCore core,
            double minimumWindingIsolation, double rho, double fillConductor,
            WindingType type, int numberOfTurns, ConductorMaterial material) throws InvalidInductorException {
        // This is the diameter of a circle whose area equals the per-turn share of the window. It
        // includes the isolation, unlike the copper-only diameter used in createFillFactorWinding.
        double totalDiameter = 2 * Math.sqrt(fillConductor * (((core.d_i - 2 * bobbinGap) / 2) * ((core.d_i - 2 * bobbinGap) / 2) * Math.PI * phaseAngle / 360) / (1 * numberOfTurns) / Math.PI);
        Winding winding;
        switch (type) {
            case SOLIDROUND:
                // Here totalDiameter = d + 2*rho*d, so solving for d gives this line. For example,
                // totalDiameter = 1.2 mm and rho = 0.1 give d = 1.0 mm and an isolation of 0.1 mm.
                double d = totalDiameter / (1 + 2 * rho);
                double wireIsolation = rho * d;
                // When the ratio-derived isolation is below the minimum, the minimum is used
                // instead, and the conductor shrinks so that the total diameter stays the same.
                if ((wireIsolation) < minimumWindingIsolation) {
                    wireIsolation = minimumWindingIsolation;
                    d = totalDiameter - 2 * wireIsolation;
                }
                if (d <= 0) {
                    throw new InvalidInductorException("Winding diameter negative, isolation to thick!");
                }
                winding = new RoundSolidWinding(material,
                        d,
                        wireIsolation, core.temperature);
                winding.setWindingInfo("Custom SR (fill factor)");
                break;
            case LITZROUND:
                // The strand count is the square of the diameter ratio, rounded to the nearest
                // integer. A count that rounds to zero is rejected below.
                int strands = (int) Math.round(Math.pow((totalDiameter / (rho * minimumWindingIsolation)), 2));
                if (strands < 1) {
                    throw new InvalidInductorException("Number of strands zero, strand diameter too large for total diameter!");
                }
                winding = new RoundLitzWinding(material,
                        rho, totalDiameter, strands, core.temperature);
                winding.setWindingInfo("Custom Litz (fill factor)");
                break;

            default:
                throw new InvalidInductorException("Unsupported winding type");
        }
        return winding;
    }

    /**
     * Calculates the winding dimension windingsWidth i.e. the height
     * of the winding inside the winding window, layer by layer.
     * Non overlapping windings considered here.
     *
     * Also stores the number of turns in the first layer and the
     * number of layers.
     *
     * @return Winding thickness.
     */
    @Override
    public double getWindingsWidth() {
        double windingThickness = this.winding.getWindingThickness();
        int n_remaining = this.numberOfTurns;
        // rw0 is the radius at the centre of the current layer, measured from the core axis
        // inwards. The first layer sits just inside the bobbin gap.
        double rw0 = (core.d_i - 2 * bobbinGap - windingThickness) / 2;
        double dw2 = 1 * windingThickness / 2;
        double psi = phaseAngle / 360 * 2 * Math.PI;

        //Calculate number of layers by stepping from the core window's edge inwards
        for (int i = 1; i < 99; i++) { //Limited to 99 layers
            // Once the layers reach the centre of the window, 99 layers are reported, so the
            // winding-fit check will fail.
            if (rw0 <= 0) {
                numberOfLayers = 99;
                break;
            }

            //solve gamma=2*asin(dw2/rw-i)*mi*n/2*pi by n
            int n_mi = (int) Math.floor((0.5 * psi) / Math.asin(dw2 / rw0));

            if (i == 1) {
                turnsInFirstLayer = n_mi;
            }

            n_remaining = n_remaining - n_mi;
            if (n_remaining <= 0) {
                numberOfLayers = i;
                break;
            }
            //decrease rw for the next layer
            rw0 = rw0 - windingThickness;
        }

        return (numberOfLayers * windingThickness);
    }

    /**
     * Calculates common mode flux density using the common mode
     * voltage waveform and computed inductance. Also calculates the
     * combined flux density waveform (CM+DM), either for ideal
     * transformers (ignoring leakage inductance), or taking into
     * account transformer inductance.
     */
    public void calculateFluxDensityWaveformCM() {
        double[] timeAxis = voltageWaveformCM.getTimeSeriesOriginal();
        double[] voltages = voltageWaveformCM.getDataSeriesCopy();
        fluxDensityWaveformCM = new Waveform("Flux Density CM (B)", timeAxis);
        double integral = 0;
        if (getCurrentWaveformCM() != null) { //Align flux density waveform with current waveform if possible
            try {
                // The flux starts at L*i/(N*Ae), with a factor 3 for the three phases, so that the
                // integrated flux lines up with the CM current at the first sample. If no CM
                // current is set, the integration starts at zero.
                integral = inductance * 3 * getCurrentWaveformCM().getValue(timeAxis[0]) / (numberOfTurns * core.Ae);
            } catch (WaveformException ex) {
                try {
                    integral = inductance * 3 * getCurrentWaveformCM().getValue(timeAxis[0], 0.05) / (numberOfTurns * core.Ae);
                } catch (WaveformException ex1) {
                    // This last fallback reads the first sample of the CM current waveform.
                    double[] currents = getCurrentWaveformCM().getDataSeriesCopy();
                    integral = inductance * 3 * currents[0] / (numberOfTurns * core.Ae);
                }
            }
        }

        // The CM voltage is scaled by 3 for the three phases, which matches the factor 3 used in
        // the initial value above.
        double prevVoltage = 3 * voltages[0];

        fluxDensityWaveformCM.setValuesAtIndex(0, (float) integral);

        for (int i = 1; i < voltages.length; i++) {
            //Trapezoidal integration
            double dt = timeAxis[i] - timeAxis[i - 1];
            double nextVoltage = 3 * voltages[i];
            // This is the trapezoid area, prev*dt + (next-prev)*dt/2, divided by N*Ae to turn
            // volt-seconds into tesla.
            double nextIntegral = integral + (prevVoltage * dt + (nextVoltage - prevVoltage) * dt / 2) / (numberOfTurns * core.Ae);
            fluxDensityWaveformCM.setValuesAtIndex(i, (float) nextIntegral);
            integral = nextIntegral;
            prevVoltage = nextVoltage;
        }

        // Without a CM current to align with, the average is subtracted so that the integration
        // constant does not leave a DC offset in the flux.
        if (getCurrentWaveformCM() == null) { //Remove the constant offset (because we have no current waveform to align with)
            float[] flux = fluxDensityWaveformCM.getDataSeriesOriginal();
            double avgFlux = fluxDensityWaveformCM.getAverage();
            for (int i = 0; i < flux.length; i++) {
                fluxDensityWaveformCM.setValuesAtIndex(i, (float) (flux[i] - avgFlux));
            }
        }

        //Take over the base form of the CM voltage waveform
        fluxDensityWaveformCM.hasSinusoidalBase(voltageWaveformCM.isSinusoidal(), voltageWaveformCM.isRectified(), voltageWaveformCM.hasHFRipple());

        // The harmonics are computed before the combination step, because when leakage is ignored
        // the combined arrays are simply the CM arrays themselves.
        calculateFluxMagnitudesCM();
        calculateCombinedFluxDensity();
    }

    private void calculateCombinedFluxDensity() {
        if (ignoreLeakage) {
            // The CM objects are shared by reference, not copied, so changing one changes the
            // other.
            fluxDensityWaveformCMDM = fluxDensityWaveformCM;
            fluxDensityHarmonicsCMDM = fluxDensityHarmonicsCM;
        } else {
            // Generate flux density waveform with both contributions
            double[] timeAxisCM = fluxDensityWaveformCM.getTimeSeriesOriginal();
            double[] timeAxisDM = fluxDensityWaveform.getTimeSeriesOriginal();
            double[] fluxDensityCM = fluxDensityWaveformCM.getDataSeriesCopy();
            double[] fluxDensityDM = fluxDensityWaveform.getDataSeriesCopy();
            // Samples are added index by index, which assumes that the CM and DM flux waveforms
            // share the same time grid.
            assert (timeAxisCM.length == timeAxisDM.length);
            fluxDensityWaveformCMDM = new Waveform("Flux Density CM+DM (B)", timeAxisCM);

            for (int i = 0; i < timeAxisCM.length; i++) {
                double totalFlux = fluxDensityCM[i] + fluxDensityDM[i];
                fluxDensityWaveformCMDM.setValuesAtIndex(i, (float) totalFlux);
            }

            // Get harmonics and store them in fluxDensityHarmonicsCMDM
            double[][] fourierData = fluxDensityWaveformCMDM.doFourier(harmonicsCount);
            fluxDensityHarmonicsCMDM = new double[fourierData[2].length];
            for (int i = 0; i < fluxDensityHarmonicsCMDM.length; i++) {
                fluxDensityHarmonicsCMDM[i] = fourierData[2][i];
            }
        }

    }

    /**
     * Returns true if the leakage inductance is ignored.
     *
     * @return Ignoring leakage?
     */
    public boolean isLeakageIgnored() {
        return ignoreLeakage;
    }

    /**
     * Returns the CM flux density waveform if the leakage inductance
     * is ignored, otherwise returns the combined common mode and
     * differential mode fluxes that lead to core losses.
     *
     * @return Waveform of B field.
     */
    @Override
    public Waveform getFluxDensityWaveform() {
        return fluxDensityWaveformCMDM;
    }

    /**
     * Used only to quickly display DM waveform in results tab.
     *
     * @return FluxDensityWaveformDM.
     */
    public Waveform getFluxDensityWaveformDM() {
        return fluxDensityWaveform;
    }

    /**
     * Returns the effective magnetic cross-sectional area of the core.
     *
     * @return Area.
     */
    @Override
    public double getCrossSectionalArea() {
        return core.Ae;
    }

    /**
     * Calculates the loss components.
     */
    @Override
    public void calculateWindingLosses() {
        //Average winding length is needed
        innerWindingsSpan = Math.max(core.t, bobbinHeight) + getWindingsWidth();
        // The outer span adds twice the radial build of the core plus the bobbin gaps and the
        // winding width to the inner span. Their sum approximates the length of one turn.
        outerWindingsSpan = Math.max(core.t, bobbinHeight) + getWindingsWidth()
                + (2) * ((core.d_o + 2 * bobbinGap - (core.d_i - 2 * bobbinGap)) / 2 + getWindingsWidth());
        double windingLength = innerWindingsSpan + outerWindingsSpan;

        double dcLossCoefficientDM;
        if (ignoreLeakage) {
            // When leakage is ignored, no DM current term is counted, so the DM DC loss
            // coefficient is zero.
            dcLossCoefficientDM = 0;
        } else {
            dcLossCoefficientDM = winding.getLossParameters(frequency)[0];
        }
        double dcLossCoefficientCM = winding.getLossParameters(fundamentalFrequencyCM)[0];
        if (winding.type == WindingType.LITZROUND) {
            // For litz wire, the per-length coefficient is divided by the strand count n.
            dcLossCoefficientDM = dcLossCoefficientDM / ((RoundLitzWinding) winding).n;
            dcLossCoefficientCM = dcLossCoefficientCM / ((RoundLitzWinding) winding).n;
        }

        //x3 for three phases
        dcWindingLosses = 3 * windingLength * numberOfTurns * dcLossCoefficientDM * (harmonicAmplitudes[0] * harmonicAmplitudes[0]);
        dcWindingLosses += 3 * windingLength * numberOfTurns * dcLossCoefficientCM * (currentHarmonicsCM[0] * currentHarmonicsCM[0]);

        double skinLossesDM = winding.calculateSkinLosses(harmonicAmplitudes, frequency);
        double skinLossesCM = winding.calculateSkinLosses(currentHarmonicsCM, fundamentalFrequencyCM);

        skinEffectLosses = 3 * numberOfTurns * skinLossesDM * windingLength
                + 3 * numberOfTurns * skinLossesCM * windingLength; //Scaling with average winding length

        //Proximity losses
        if (!ignoreProximityEffect) {
            this.proximityEffectLosses = 3 * windingLength * winding.calculateProximityLossesInToroid3phCM(
                    harmonicAmplitudes, frequency, core, phaseAngle, numberOfTurns);

            this.proximityEffectLosses += 3 * windingLength * winding.calculateProximityLossesInToroid3phCM(
                    currentHarmonicsCM, fundamentalFrequencyCM, core, phaseAngle, numberOfTurns);
        } else {
            this.proximityEffectLosses = 0;
        }
    }

    /**
     * Returns the sum of the losses computed for the winding and the
     * core.
     *
     * @return Sum.
     */
    @Override
    public double getTotalLosses() {
        return coreLosses + dcWindingLosses + proximityEffectLosses + skinEffectLosses;
    }

    @Override
    public void createMirroredWindings() {
    }

    @Override
    public void destroyMirroredWindings() {
    }

    /**
     * Returns a nicely formatted string comprising the core,winding
     * and the performance data.
     *
     * @return Info.
     */
    @Override
    public String toString() {
        String x = "Toroid 3ph Common-mode Inductor: Lcm = " + inductance + " H\n"
                + "Leakage Inductance Ls = " + leakageInductance + " H";
        String y = core.toString();
        String z = "Winding: " + winding.toString();
        String nt = "Number of turns N: " + numberOfTurns;
        String r
                = "Losses (W):\n"
                + "Core Losses: " + coreLosses + "\n"
                + "Winding losses DC: " + dcWindingLosses + "\n"
                + "Winding losses skin effect: " + skinEffectLosses + "\n"
                + "Winding losses prox. effect: " + proximityEffectLosses + "\n"
                + "TOTAL: " + getTotalLosses() + "\n"
                + "\nWinding temperature: " + windingTemperature + " C\n"
                + "Core Temperature: " + coreTemperature + " C"
                + "\n"
                + "Inductor Orientation: " + orientation + "\n"
                + "Convection: " + convectionType;

        if (convectionType == Convection.FORCED) {
            r = r + "\nAir Flow Direction: " + forcedFlowDirection + "\nAir Speed: " + forcedAirSpeed + " m/s";
        }

        String bv = "Total Boxed Volume: " + calculateBoxedVolume() + " m^3";

        return x + "\n\n" + y + "\n\n" + z + "\n" + nt + "\n\n" + r + "\n\n" + bv;

    }

    /**
     * Calculates core temperature from losses of core and windings.
     *
     * @param ambientTemperature Ambient temperature.
     * @return Temperatures.
     */
    @Override
    public double[] calculateTemperature(double ambientTemperature) {
        double valRwi;
        double valRyw;
        double valRci;

        double coreTemp = core.temperature;
        double windingTemp = winding.temperature;
        double windingWidth = getWindingsWidth();

        // Only round wire types are passed to the convection model as round.
        boolean round = true;
        if (winding.type != WindingType.SOLIDROUND && winding.type != WindingType.LITZROUND) {
            round = false;
        }
        if (convectionType == Convection.NATURAL || forcedAirSpeed < 0.5) {
            //Natural convection on all surfaces
            //(the winding isolations etc. are neglected)
            valRwi = 9999.0;
            double dry;
            double dw;
            double fT1;
            double fT2;
            double fT3;
            double fT4;
            double fT5;
            double fT6;
            double fT7;

            if (frontExposed) {
                if (orientation == Orientation.HORIZONTAL) {
                    dry = Math.PI * (core.d_o + core.d_i) / 2;
                    dw = core.d_o - core.d_i + 2 * windingWidth;
                    fT1 = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_TOP, dry, dw, windingTemp, ambientTemperature, round, true, winding.emissivity);
                } else {
                    dry = Math.PI * (core.d_o + core.d_i) / 2;
                    dw = core.d_o - core.d_i + 2 * windingWidth;
                    fT1 = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, dry, dw, windingTemp, ambientTemperature, round, true, winding.emissivity);
                }
            } else {
                fT1 = frontRth;
            }

            if (backExposed) {
                if (orientation == Orientation.HORIZONTAL) {
                    dry = Math.PI * (core.d_o + core.d_i) / 2;
                    dw = core.d_o - core.d_i + 2 * windingWidth;
                    fT2 = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_BOTTOM, dry, dw, windingTemp, ambientTemperature, round, true, winding.emissivity);
                } else {
                    dry = Math.PI * (core.d_o + core.d_i) / 2;
                    dw = core.d_o - core.d_i + 2 * windingWidth;
                    fT2 = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, dry, dw, windingTemp, ambientTemperature, round, true, winding.emissivity);
                }
            } else {
                fT2 = backRth;
            }

            if (topExposed) {
                if (orientation == Orientation.HORIZONTAL) {
                    dry = core.t + 2 * windingWidth;
                    dw = Math.PI * (core.d_o + 2 * windingWidth) / 2;
                    fT3 = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, dry, dw, windingTemp, ambientTemperature, false, true, core.emissivity);
                } else {
                    dry = core.t + 2 * windingWidth;
                    dw = Math.PI * (core.d_o + 2 * windingWidth) / 2;
                    fT3 = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_TOP, dry, dw, windingTemp, ambientTemperature, false, true, core.emissivity);
                }
            } else {
                fT3 = topRth;
            }
            if (bottomExposed) {
                if (orientation == Orientation.HORIZONTAL) {
                    dry = core.t + 2 * windingWidth;
                    dw = Math.PI * (core.d_o + 2 * windingWidth) / 2;
                    fT4 = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, dry, dw, windingTemp, ambientTemperature, false, true, core.emissivity);
                } else {
                    dry = core.t + 2 * windingWidth;
                    dw = Math.PI * (core.d_o + 2 * windingWidth) / 2;
                    fT4 = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_BOTTOM, dry, dw, windingTemp, ambientTemperature, false, true, core.emissivity);
                }
            } else {
                fT4 = bottomRth;
            }
            if (leftExposed) {
                if (orientation == Orientation.HORIZONTAL) {
                    dry = core.t + 2 * windingWidth;
                    dw = Math.PI * (core.d_o + 2 * windingWidth) / 2;
                    fT5 = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, dry, dw, windingTemp, ambientTemperature, false, true, core.emissivity);
                } else {
                    dry = Math.PI * (core.d_o + 2 * windingWidth) / 2;
                    dw = core.t + 2 * windingWidth;
                    fT5 = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, dry, dw, windingTemp, ambientTemperature, false, true, core.emissivity);
                }
            } else {
                fT5 = leftRth;
            }
            if (rightExposed) {
                if (orientation == Orientation.HORIZONTAL) {
                    dry = core.t + 2 * windingWidth;
                    dw = Math.PI * (core.d_o + 2 * windingWidth) / 2;
                    fT6 = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, dry, dw, windingTemp, ambientTemperature, false, true, core.emissivity);
                } else {
                    dry = Math.PI * (core.d_o + 2 * windingWidth) / 2;
                    dw = core.t + 2 * windingWidth;
                    fT6 = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, dry, dw, windingTemp, ambientTemperature, false, true, core.emissivity);
                }
            } else {
                fT6 = rightRth;
            }

            // inner surface of the winding, only if the core window is not closed
            if (windingWidth < 0.5 * (core.d_i / 2)) {
                if (orientation == Orientation.HORIZONTAL) {
                    dry = core.t + 2 * windingWidth;
                    dw = Math.PI * (core.d_i - 2 * windingWidth);
                    fT7 = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, dry, dw, windingTemp, ambientTemperature, round, false, winding.emissivity);
                } else {
                    double fTTop = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_TOP, Math.PI * (core.d_i - 2 * windingWidth) / 2, core.t + 2 * windingWidth, windingTemp, ambientTemperature, round, false, winding.emissivity);
                    double fTBottom = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_BOTTOM, Math.PI * (core.d_i - 2 * windingWidth) / 2, core.t + 2 * windingWidth, windingTemp, ambientTemperature, round, false, winding.emissivity);
                    // The top and bottom halves of the inner surface act in parallel.
                    fT7 = 1 / (1 / fTTop + 1 / fTBottom);
                }
            } else {
                fT7 = Double.POSITIVE_INFINITY;
            }
            // All exposed surfaces conduct heat in parallel. A surface that is not exposed uses
            // its configured resistance instead.
            valRyw = 1 / (1 / fT1 + 1 / fT2 + 1 / fT3 + 1 / fT4 + 1 / fT5 + 1 / fT6 + 1 / fT7);
        } else {
            //Forced convection on all surfaces
            //(the winding isolations etc. are neglected)
            valRwi = 9999.0;
            double fT1;
            double fT2;
            double fT3;
            double fT4;
            double fT5;
            double fT6;

            //Lengths of the surfaces in flow direction
            double dxFrontBack;
            double dxTopBottom;
            double dxLeftRight;
            switch (forcedFlowDirection) {
                case LEFTRIGHT:
                    // The flow length on each face is taken along the flow direction. The face
                    // parallel to the flow takes the longest length.
                    dxFrontBack = core.d_o + 2 * windingWidth + core.t + 2 * windingWidth;
                    dxTopBottom = (core.d_o + 2 * windingWidth) * Math.PI / 2;
                    dxLeftRight = Math.max(dxFrontBack, dxTopBottom);
                    break;
                case TOPBOTTOM:
                    dxLeftRight = (core.d_o + 2 * windingWidth) * Math.PI / 2;
                    dxFrontBack = core.d_o + 2 * windingWidth + core.t + 2 * windingWidth;
                    dxTopBottom = Math.max(dxFrontBack, dxLeftRight);
                    break;
                case FRONTBACK:
                    dxTopBottom = core.d_o + 2 * windingWidth + core.t + 2 * windingWidth;
                    dxLeftRight = core.d_o + 2 * windingWidth + core.t + 2 * windingWidth;
                    dxFrontBack = Math.max(dxTopBottom, dxLeftRight);
                    break;
                default:
                    dxFrontBack = 0;
                    dxTopBottom = 0;
                    dxLeftRight = 0;
                    break;
            }

            //Convection on front surface
            double dry = (core.d_o + 2 * windingWidth) / 2 * (core.d_o + 2 * windingWidth) / 2 * Math.PI;

            if (frontExposed) {
                fT1 = ThermalFormulas.coilThermalResistance(forcedAirSpeed, dxFrontBack, dry, backExposed, coreTemp, ambientTemperature, false, true, core.emissivity);
            } else {
                fT1 = frontRth;
            }

            //Convection on back surface
            if (backExposed) {
                fT2 = ThermalFormulas.coilThermalResistance(forcedAirSpeed, dxFrontBack, dry, frontExposed, coreTemp, ambientTemperature, false, true, core.emissivity);
            } else {
                fT2 = backRth;
            }

            //Convection on top
            dry = Math.PI * (core.d_o + 2 * windingWidth) / 2 * (core.t + 2 * windingWidth);
            if (topExposed) {
                fT3 = ThermalFormulas.coilThermalResistance(forcedAirSpeed, dxTopBottom, dry, bottomExposed, coreTemp, ambientTemperature, false, true, core.emissivity);
            } else {
                fT3 = topRth;
            }
            //Convection on bottom
            if (bottomExposed) {
                fT4 = ThermalFormulas.coilThermalResistance(forcedAirSpeed, dxTopBottom, dry, topExposed, coreTemp, ambientTemperature, false, true, core.emissivity);
            } else {
                fT4 = bottomRth;
            }
            //Convection on left
            if (leftExposed) {
                fT5 = ThermalFormulas.coilThermalResistance(forcedAirSpeed, dxLeftRight, dry, rightExposed, coreTemp, ambientTemperature, false, true, core.emissivity);
            } else {
                fT5 = leftRth;
            }
            //Convection on right
            if (rightExposed) {
                fT6 = ThermalFormulas.coilThermalResistance(forcedAirSpeed, dxLeftRight, dry, leftExposed, coreTemp, ambientTemperature, false, true, core.emissivity);
            } else {
                fT6 = rightRth;
            }

            valRyw = 1 / (1 / fT5 + 1 / fT6 + 1 / fT3 + 1 / fT4 + 1 / fT1 + 1 / fT2);
        }


        //Heat path resistance from the winding inside
        valRci = windingWidth / ((core.t + windingWidth) * (core.d_i + core.d_o) / 2 * this.winding.material.lambda);

        double valRwc;
        //Calculate resistance between core-winding here.
        //Note: Without knowledge about the air gap inside the core-winding window,
        //it is not possible to calculate this value properly.
        if (orientation == Orientation.HORIZONTAL) {
            // The gap used for core-winding conduction is at least 0.5 mm, so a zero bobbin gap
            // does not produce a zero resistance.
            valRwc = 1 / (1 / ThermalFormulas.coreThermalResistance(PlateOrientation.VERTICAL, Math.max(bobbinGap, 0.0005), core.t, core.t * core.d_o * Math.PI + core.t * core.d_i * Math.PI, Math.max(windingTemp, coreTemp), Math.min(windingTemp, coreTemp), FlowDirection.UP) + 1 / ThermalFormulas.coreThermalResistance(PlateOrientation.HORIZONTAL, Math.max(bobbinGap, 0.0005), core.t, Math.PI * (core.d_o + core.d_i) / 2 * (core.d_o - core.d_i) / 2, Math.max(windingTemp, coreTemp), Math.min(windingTemp, coreTemp), FlowDirection.UP));
        } else {
            valRwc = 1 / (1 / ThermalFormulas.coreThermalResistance(PlateOrientation.HORIZONTAL, Math.max(bobbinGap, 0.0005), core.t, core.t * core.d_o * Math.PI + core.t * core.d_i * Math.PI, Math.max(windingTemp, coreTemp), Math.min(windingTemp, coreTemp), FlowDirection.UP) + 1 / ThermalFormulas.coreThermalResistance(PlateOrientation.VERTICAL, Math.max(bobbinGap, 0.0005), core.t, Math.PI * (core.d_o + core.d_i) / 2 * (core.d_o - core.d_i) / 2, Math.max(windingTemp, coreTemp), Math.min(windingTemp, coreTemp), FlowDirection.UP));
        }

        return calculateTemperatureSplit(valRwi, valRyw, valRci, valRwc, ambientTemperature);
    }

    /**
     * Returns some approximation for the outer dimensions of
     * a "boxed" core, as a box around the core and the winding.
     *
     * @return Volume.
     */
    @Override
    public double calculateBoxedVolume() {
        double windingWidth = getWindingsWidth();
        double height = core.t + 2 * windingWidth;
        double length = core.d_o + 2 * windingWidth;
        double width = core.d_o + 2 * windingWidth;
        return height * length * width;
    }

    /**
     * Returns the ToroidCore object.
     *
     * @return Core.
     */
    @Override
    public ToroidCore getCore() {
        return core;
    }

    /**
     * Validates the parameters entered by the user to make sure they are plausible
     */
    @Override
    protected void validateParameters() throws InvalidInductorException
    {
        // The bobbin height must be less than the inner circumference, and the gap must be less
        // than the inner radius. Otherwise the window radius used in the layer count would become
        // zero or negative.
        if (bobbinHeight >= core.d_i * Math.PI) {
            throw new InvalidInductorException("Bobbin height (" + bobbinHeight + ") cannot be larger than the total core inner circumference.");
        }
        if (bobbinGap >= core.d_i / 2) {
            throw new InvalidInductorException("Bobbin gap (" + bobbinGap + ") cannot be larger than half then inner core diameter");
        }
    }

    /**
     * @return the innerWindings
     */
    @Override
    public List getInnerWindings() {
        return innerWindings;
    }

    /**
     * @return the outerWindings
     */
    @Override
    public List getOuterWindings() {
        return outerWindings;
    }

    /**
     * Return a copy of this inductor that shares the core and winding
     * with the original and copies the CM waveforms and harmonics.
     *
     * @return copy
     */
    protected ToroidInductor3phCM copyWithShallowCore() throws InvalidInductorException {
        ToroidInductor3phCM copy;
        // The copy is rebuilt through a constructor, which recalculates the inductance and repeats
        // the validation. After that the waveforms and harmonics are shared by reference.
        if (this.leakageGiven) {
            copy = new ToroidInductor3phCM(this.core, this.winding, this.bobbinHeight, this.bobbinGap, this.numberOfTurns, this.phaseAngle, this.givenLeakageInductance);
        } else {
            copy = new ToroidInductor3phCM(this.core, this.winding, this.bobbinHeight, this.bobbinGap, this.numberOfTurns, this.phaseAngle);
        }
        copy.currentWaveformCM = currentWaveformCM;
        copy.currentHarmonicsCM = currentHarmonicsCM;
        copy.fundamentalFrequencyCM = fundamentalFrequencyCM;
        copy.voltageWaveformCM = voltageWaveformCM;
        copy.fluxDensityWaveformCM = fluxDensityWaveformCM;
        copy.fluxDensityHarmonicsCM = fluxDensityHarmonicsCM;
        copy.fluxDensityWaveformCMDM = fluxDensityWaveformCMDM;
        copy.fluxDensityHarmonicsCMDM = fluxDensityHarmonicsCMDM;
        return copy;
    }

    /**
     * Return a copy of this inductor with a deep copy of the core and the winding so that they can be modified without affecting the original
     *
     * @return copy
     */
    protected ToroidInductor3phCM copyWithDeepCore() throws InvalidInductorException {
        // The deep copy does not carry any waveforms, so the new object needs new waveforms before
        // losses can be computed.
        ToroidCore copiedCore = this.core.deepCopy();
        Winding copiedWinding = this.winding.deepCopy();
        ToroidInductor3phCM copy;
        if (this.leakageGiven) {
            copy = new ToroidInductor3phCM(copiedCore, copiedWinding, this.bobbinHeight, this.bobbinGap, this.numberOfTurns, this.phaseAngle, this.givenLeakageInductance);
        } else {
            copy = new ToroidInductor3phCM(copiedCore, copiedWinding, this.bobbinHeight, this.bobbinGap, this.numberOfTurns, this.phaseAngle);
        }
        return copy;
    }

    /**
     * Checks whether the winding will fit inside the core window.
     */
    private void validateWindingFit() throws InvalidInductorException {
        if (this.winding.type == WindingType.SOLIDROUND) {
            if (this.getWindingsWidth() > (core.d_i / 2)) {
                throw new InvalidInductorException("The number of turns does not fit inside the core window.");
            }
        } else {
            if (this.getWindingsWidth() > (core.d_i / 2)) {
                throw new InvalidInductorException("The number of turns does not fit inside the core window.");
            }
        }
    }

    @Override
    public void calculateFluxDensityWaveform() {
        // The DM flux must exist before calculateFluxDensityWaveformCM runs, because that method
        // combines it into the CM+DM waveform.
        if (!ignoreLeakage) {
            calculateFluxDensityWaveformDM();
        }
        calculateFluxDensityWaveformCM();
    }

    /**
     * Calculates flux density waveform based on the DM
     * current waveform and the leakage inductance.
     */
    protected void calculateFluxDensityWaveformDM() {
        double[] timeAxis = currentWaveform.getTimeSeriesOriginal();

        double[] currents = currentWaveform.getDataSeriesCopy();

        fluxDensityWaveform = new Waveform("Flux Density DM (B)", timeAxis);

        for (int i = 0; i < currents.length; i++) {
            // The DM flux comes from the leakage inductance alone: B = Ls*i/(N*Ae).
            double flux = leakageInductance * currents[i] / (numberOfTurns * core.Ae);
            fluxDensityWaveform.setValuesAtIndex(i, (float) flux);
        }

        fluxDensityWaveform.hasSinusoidalBase(currentWaveform.isSinusoidal(), currentWaveform.isRectified(), currentWaveform.hasHFRipple());
    }

    /**
     * Calculate the peak to peak flux density caused by the given
     * time-voltage product (area in volt time diagram).
     *
     * @param voltageTime Voltage multiplied by time.
     * @return Peak to peak flux density.
     */
    @Override
    public double calculatePeakToPeakFluxDensity(double voltageTime) {
        return voltageTime / (core.Ae * numberOfTurns);

    }

    /**
     * Calculates the dc flux based on inductance that is calculated using reluctance model.
     * @param idc DC current.
     * @return Flux density for given DC current.
     */
    @Override
    public double calculateDCBiasFluxDensity(double idc) {
        // The reluctance and the inductance are recomputed first, so the result follows the
        // current core state.
        core.calculateReluctance();
        calculateInductance();
        return this.inductance * idc / (core.Ae * numberOfTurns);
    }

    /**
     * @param voltageWaveformCM the voltageWaveformCM to set
     */
    public void setVoltageWaveformCM(Waveform voltageWaveformCM) {
        this.voltageWaveformCM = voltageWaveformCM;
    }

    /**
     * Sets the common mode current waveform.
     */
    public void setCurrentWaveformCM(Waveform currentWaveformCM) {
        this.currentWaveformCM = currentWaveformCM;
    }

    @Override
    public void setFluxDensityWaveform(Waveform flux) {
        this.fluxDensityWaveformCM = flux;
    }

    /**
     * @return the voltageWaveformCM
     */
    public Waveform getVoltageWaveformCM() {
        return voltageWaveformCM;
    }

    /**
     * @return the currentWaveformCM
     */
    public Waveform getCurrentWaveformCM() {
        return currentWaveformCM;
    }

    /**
     * @return the fluxDensityWaveformCM
     */
    public Waveform getFluxDensityWaveformCM() {
        return fluxDensityWaveformCM;
    }

    /**
     * Calls the Fourier transform of the common mode current waveform.
     */
    public void doFourierCurrentCM() {
        double[][] res;
        if (getCurrentWaveformCM().isSinusoidal() && getCurrentWaveformCM().hasHFRipple()) {
            res = getCurrentWaveformCM().doFourier(highFrequencyHarmonicsCount);
        } else {
            res = getCurrentWaveformCM().doFourier(harmonicsCount);
        }
        // The fundamental is the reciprocal of the waveform period, so for example a 20 ms period
        // gives 50 Hz.
        setFourierDataCM(1 / getCurrentWaveformCM().getPeriod(), res);
    }

    /**
     * Converts fourier data imported from a Waveform into the local
     * arrays.
     *
     * @param baseFrequency Fundamental frequency.
     * @param res Return value from doFourier().
     */
    public void setFourierDataCM(double baseFrequency, double[][] res) {
        fundamentalFrequencyCM = baseFrequency;
        // The array length is taken from res[0], but the values are copied from res[2], so both
        // rows must have the same length.
        currentHarmonicsCM = new double[res[0].length];
        for (int i = 0; i < currentHarmonicsCM.length; i++) {
            currentHarmonicsCM[i] = res[2][i];
        }
    }

    /**
     * Does Fourier on flux density CM waveform and stores result in fluxDensityHarmonicsCM.
     */
    public void calculateFluxMagnitudesCM() {
        double[][] res;
        if (currentHarmonicsCM == null) {
            // Do Fourier on flux without knowing the number of current harmonics (not fast!)
            if (fluxDensityWaveformCM.isSinusoidal() && fluxDensityWaveformCM.hasHFRipple()) {
                res = fluxDensityWaveformCM.doFourier(highFrequencyHarmonicsCount);
            } else {
                res = fluxDensityWaveformCM.doFourier(harmonicsCount);
            }
        } else {
            // Results in faster Fourier analysis!
            //-1 for the fundamental, only magnitudes of subsequent harmonics are used anyway
            res = fluxDensityWaveformCM.doFourier(currentHarmonicsCM.length - 1);
        }
        fluxDensityHarmonicsCM = new double[res[2].length];
        for (int i = 0; i < fluxDensityHarmonicsCM.length; i++) {
            fluxDensityHarmonicsCM[i] = res[2][i]; // absolute
        }
    }

    /**
     * Compute harmonics of flux density waveform using current
     * harmonics.
     */
    @Override
    protected void computeFluxHarmonics() {
        if (!ignoreLeakage) {
            if (harmonicAmplitudes == null) {
                doFourierCurrent();
            }
            if (fluxDensityWaveform == null) {
                this.fluxDensityHarmonics = new double[harmonicAmplitudes.length];
                for (int i = 0; i < fluxDensityHarmonics.length; i++) {
                    // Without a DM flux waveform, the harmonics are scaled directly from the
                    // current harmonics using Ls/(N*Ae).
                    this.fluxDensityHarmonics[i] = harmonicAmplitudes[i] * this.leakageInductance / (numberOfTurns * core.Ae);
                }
            } else if (fluxDensityHarmonics == null) {
                double[][] res;
                if (harmonicAmplitudes.length > 2) {
                    res = fluxDensityWaveform.doFourier(harmonicsCount);
                } else {
                    res = fluxDensityWaveform.doFourier(1);
                }
                fluxDensityHarmonics = new double[res[2].length];
                for (int i = 0; i < fluxDensityHarmonics.length; i++) {
                    fluxDensityHarmonics[i] = res[2][i]; // absolute
                }
            }
        }
    }

    /**
     * Calculate the core losses of three-phase common mode inductors,
     * if both the CM current and the CM voltage waveforms are set and
     * the waveform is not user specified.
     */
    @Override
    public void calculateCoreLosses() {
        switch (calculationApproach) {
            default:
                if (currentWaveformCM != null && voltageWaveformCM != null) {
                    calculateCoreLossesByType();
                }
                break;
            case USER_SPECIFIED_WAVEFORM:
                break;
        }
    }

    /**
     * Calculates core losses for multiple windings by adding up core
     * losses of all fluxDensityHarmonics, including DC bias
     * estimation of resulting total flux in each core section. Also
     * estimates bpeakMax.
     */
    @Override
    protected void calculateCoreLossesByType() {
        coreLosses = 0;
        bpeakMax = 0;
        if (fluxDensityWaveformCM == null || fluxDensityWaveformCMDM == null || (fluxDensityWaveform == null && !ignoreLeakage)) {
            calculateFluxDensityWaveform();
        }
        if (fluxDensityHarmonics == null && !ignoreLeakage) {
            computeFluxHarmonics();
        }

        // The CM frequency is used as the base frequency. The DM waveform is expected to have the
        // same period, which the assert below checks.
        double f = 1 / fluxDensityWaveformCM.getPeriod(); // common mode frequency, serving as base frequency for this function
        double fDM;
        double currentAvgDM;
        if (ignoreLeakage) {
            fDM = f;
            currentAvgDM = 0;
        } else {
            fDM = 1 / currentWaveform.getPeriod();
            assert (f == fDM);
            // This is the average of the DM current, not of the flux. Below it is multiplied by N
            // to give a DC MMF.
            currentAvgDM = currentWaveform.getAverage();
        }

        double currentAvgCM = currentWaveformCM.getAverage(); // not zero, because using current instead of BHat-derived flux

        double harmonicFrequency;
        double bHat;
        List<CoreSection> sections = getCore().getCoreSections();
        boolean useLossMap = core.material.isLossMapUsable();
        double rm = core.getReluctance();
        double fluxSum;
        double[] abg;
        for (CoreSection sec : sections) {
            double coreLossesSection = 0;
            bHat = 0;
            // Index 0 is the DC component and is skipped. DC bias enters only through fluxSum.
            for (int i = 1; i < fluxDensityHarmonicsCMDM.length; i++) {
                bHat = fluxDensityHarmonicsCMDM[i] * sec.fluxDensityRatio;
                if (useLossMap) {
                    // The loss map is looked up with 2*bHat, since its axis is peak-to-peak, while
                    // the Steinmetz term below uses the amplitude bHat.
                    double bPeakToPeak = 2 * bHat; // Loss map has double flux density axis!
                    harmonicFrequency = fDM * i;

                    fluxSum = Math.abs(sec.calculateFluxDensity(rm, numberOfTurns * currentAvgDM)
                            + sec.calculateFluxDensity(rm, numberOfTurns * currentAvgCM));

                    abg = core.material.getSteinmetzCoefficientsFromLossMap(false, bPeakToPeak, harmonicFrequency, fluxSum, core.temperature);
                    coreLossesSection += abg[0] * Math.pow(harmonicFrequency, abg[1]) * Math.pow(bHat, abg[2])
                            * (sec.crossSection * sec.length);
                } else {
                    coreLossesSection += core.material.k * Math.pow((fDM * i), core.material.alpha) * Math.pow(bHat, core.material.beta)
                            * (sec.crossSection * sec.length);
                }
                // Every harmonic's bHat of each section is compared here, and corner sections
                // never set bpeakMax.
                if (bHat > this.bpeakMax) {
                    if (!"corner".equals(sec.sectionType)) {
                        this.bpeakMax = bHat;
                    }
                }
            }
            coreLosses += coreLossesSection * sec.multiplicity;
        }
    }

    /**
     * Saves the inductor to an XML document.
     *
     * @return XML document
     */
    @Override
    public org.w3c.dom.Document saveXML() throws ParserConfigurationException {
        return createXMLDocument("cm_choke");
    }

    /**
     * Called by superclass to save the current state of the Inductor
     * to an XMLDocument for Import-Export.
     *
     * @param root The root element of the document, to which the core
     * and winding elements are added.
     */
    @Override
    protected void writeXML(Element root) {
        Document doc = root.getOwnerDocument();
        // Add core element
        Element core = doc.createElement("core");
        // A name is written only for cores that come from the database, which have an ID other
        // than -1.
        if (this.core.getDBID() != -1) {
            core.setAttribute("name", this.core.getName());
        }
        root.appendChild(core);

        // Add core type element with dimensions
        Element coreType = doc.createElement("coreType");
        coreType.setAttribute("name", "Toroid");
        core.appendChild(coreType);
        Element dimensions = doc.createElement("dimensions");
        coreType.appendChild(dimensions);
        double singleCoreHeight;
        if (this.core.getNoStacked() > 1) {
            // t is the height of the whole stack, so it is divided by the number of stacked cores
            // to write the height of one core.
            singleCoreHeight = this.core.t / this.core.getNoStacked();
        } else {
            singleCoreHeight = this.core.t;
        }
        appendDoubleElement(dimensions, "di", this.core.d_i);
        appendDoubleElement(dimensions, "do", this.core.d_o);
        appendDoubleElement(dimensions, "t", singleCoreHeight);

        // stacked cores
        appendIntElement(core, "stackedCores", this.core.getNoStacked());

        // Add core material
        appendStringElement(core, "coreMaterial", this.core.material.getName());

        // Add winding
        Element windingElement = doc.createElement("winding");
        // Custom windings get no name attribute, so the writer falls back to the dimensions below.
        if (!this.winding.getName().contains("Custom")) {
            windingElement.setAttribute("name", this.winding.getName());
        }
        root.appendChild(windingElement);
        // Add number of turns
        appendIntElement(windingElement, "turns", this.numberOfTurns);

        // Add bobbin
        Element bobbin = doc.createElement("bobbin");
        windingElement.appendChild(bobbin);
        appendDoubleElement(bobbin, "hb", this.bobbinHeight);
        appendDoubleElement(bobbin, "wb", this.bobbinGap);

        // Add number of phases
        appendIntElement(windingElement, "phases", 3);

        // Add phase angle
        appendDoubleElement(windingElement, "theta", phaseAngle / 360 * 2 * Math.PI);

        // Add winding type and dimensions
        Element windingtype = doc.createElement("windingType");
        windingtype.setAttribute("name", winding.type.getGMDName());
        windingtype.setAttribute("split", "no");
        windingElement.appendChild(windingtype);
        Element windingDimensions = doc.createElement("dimensions");
        windingtype.appendChild(windingDimensions);
        writeWindingXML(windingDimensions);

        // Add packing pattern
        Element patternElement = doc.createElement("pattern");
        if (windingAlignment == PackingPattern.ALIGNED) {
            patternElement.setAttribute("align", "square");
        } else {
            patternElement.setAttribute("align", "hexagonal");
        }

        if (windingArrangement == WindingDistribution.CONTINUOUS) {
            patternElement.setAttribute("distribute", "continuous");
        } else if (windingArrangement == WindingDistribution.DISTRIBUTED) {
            patternElement.setAttribute("distribute", "distributed");
        } else {
            patternElement.setAttribute("distribute", "concentrated");
        }

        patternElement.setAttribute("start", "top");
        windingElement.appendChild(patternElement);

        // Add winding material
        appendStringElement(windingElement, "windingMaterial", this.winding.material.getName());
    }

    /**
     * Returns the leakage inductance.
     *
     * @return Leakage inductance.
     */
    @Override
    public double getLeakageInductance() {
        return this.leakageInductance;
    }

    /**
     * Returns a HTML formatted string describing the inductor, used
     * in tooltip.
     *
     * @param power Power.
     * @return tooltip.
     */
    @Override
    public String getToolTipText(double power) {
        String s = getInductorName() + "<br>";
        s += "Material: " + getCore().material.getName() + "<br>";
        s += getCore().getToolTipText();
        s += "3 x N = " + numberOfTurns + "<br>";
        s += "Winding: " + winding.getName() + "<br>";
        s += "Losses = " + lossFormat.format(getTotalLosses()) + " W<br>";
        s += "Volume = " + volumeFormat.format(calculateBoxedVolume() * 1000) + " L<br>";  //Liter
        s += "\u03b7 = " + efficiencyFormat.format(getEfficiency(power)) + "<br>";
        s += "\u03c1 = " + powerDensityFormat.format(getPowerDensity(power)) + "kW/L";
        return s;
    }

    /**
     * Both - leakage and magnetising inductance even if not given.
     *
     * @return Inductance as String.
     */
    @Override
    public String getInductanceInfo() {
        return "Toroid CM 3ph-Inductor:       L = "
                + formatInductance(inductance) + "\n"
                + "                             Ls = "
                + formatInductance(leakageInductance);
    }

    /**
     * Default header name for the visual display.
     *
     * @return Name.
     */
    @Override
    protected String getInductorName() {
        return "Toroid CM 3ph-Inductor: L = " + formatInductance(inductance) + "<br>"
                + "L\u03c3 = " + formatInductance(leakageInductance);
    }

    @Override
    public String getNumberOfTurnsInfo() {
        return "Number of turns:         3 x  N = " + numberOfTurns;
    }

    /**
     * Clears the DM and CM waveforms.
     */
    @Override
    public void clearWaveforms() {
        // Only the derived and assigned references are cleared here. Any arrays of harmonics stay
        // as they are.
        fluxDensityWaveform = null; //Remember to delete only copied and never imported waveforms!!!
        currentWaveform = null;
        voltageWaveform = null;
        fluxDensityWaveformCM = null;
        fluxDensityWaveformCMDM = null;
        voltageWaveformCM = null;
        currentWaveformCM = null;
    }

    /**
     * Return a copy of this inductor with a deep copy of the core and the winding so that they can be modified without affecting the original
     *
     * @return copy
     */
    @Override
    protected Inductor createDeepCopy() throws InvalidInductorException {
        return copyWithDeepCore();
    }

    /**
     * Return a copy of this inductor that shares the core and winding
     * with the original.
     *
     * @return copy
     */
    @Override
    protected Inductor createShallowCopy() throws InvalidInductorException {
        return copyWithShallowCore();
    }
}
