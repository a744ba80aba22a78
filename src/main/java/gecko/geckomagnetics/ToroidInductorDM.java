/*
 * Computes core losses of a toroid inductor by applying the Steinmetz equation harmonic by
 * harmonic to each core section. The flux density waveform is transformed once into per-harmonic
 * values cached in fluxDensityHarmonics. calculateCoreLossesByType scales those values by each
 * section's fluxDensityRatio. When the core material has a usable loss map, the coefficients come
 * from a lookup that also takes frequency, flux swing, DC bias and temperature; otherwise the
 * material's fixed k, alpha and beta apply. Copies are rebuilt from the core's and winding's
 * deepCopy results.
 */
package gecko.geckomagnetics;

import java.util.Iterator;
import java.util.List;

public class ToroidInductorDM extends ToroidInductor {


    public ToroidInductorDM(ToroidCore core, Winding w, double bobbinHeight, double bobbinWidth, int numberOfTurns) throws InvalidInductorException {
        super(core, w, bobbinHeight, bobbinWidth, numberOfTurns);
    }

    public ToroidInductorDM(ToroidCore core, WindingType type, double isolationThickness, double fillFactor, double bobbinHeight, double bobbinWidth, int numberOfTurns, ConductorMaterial conductorMaterial) throws InvalidInductorException {
        super(core, type, isolationThickness, fillFactor, bobbinHeight, bobbinWidth, numberOfTurns, conductorMaterial);
    }

    public ToroidInductorDM(ToroidCore core, WindingType type, double minIsolationThickness, double isolationRatio, double fillFactor, double bobbinHeight, double bobbinWidth, int numberOfTurns, ConductorMaterial conductorMaterial) throws InvalidInductorException {
        super(core, type, minIsolationThickness, isolationRatio, fillFactor, bobbinHeight, bobbinWidth, numberOfTurns, conductorMaterial);
    }

    @Override
    protected void computeFluxHarmonics() {
        // Runs only while fluxDensityHarmonics is null, so later calls reuse the cached harmonics;
        // doFourierCurrent runs first if harmonicAmplitudes has not been filled yet.
        if (fluxDensityHarmonics == null) {
            if (harmonicAmplitudes == null) doFourierCurrent();
            // Row 2 of the transform result is copied element by element, one entry per harmonic
            // index; entry 0 is never summed by the loss loop below, which starts at index 1.
            double[][] fourier = fluxDensityWaveform.doFourier(harmonicsCount);
            fluxDensityHarmonics = new double[fourier[2].length];
            for (int i = 0; i < fluxDensityHarmonics.length; i++) {
                fluxDensityHarmonics[i] = fourier[2][i];
            }
        }
    }

    @Override
    protected void calculateCoreLossesByType() {
        double f, loss, temperature, k, alpha, beta, b;
        // Both totals are reset so that a repeated call recomputes instead of accumulating; the
        // waveform and its harmonics are produced on demand before any use.
        coreLosses = 0.0;
        bpeakMax = 0.0;
        if (fluxDensityWaveform == null) calculateFluxDensityWaveform();
        if (fluxDensityHarmonics == null) computeFluxHarmonics();

        // The fundamental is the inverse of the waveform's time span, e.g. a 20 µs span gives 50
        // kHz, so harmonic i = 3 is evaluated at 150 kHz.
        double freq0 = 1 / fluxDensityWaveform.getPeriod();
        double IDC = currentWaveform.getAverage();

        List sections = getCore().getCoreSections();

        boolean hasLossMap = getCore().material.isLossMapUsable();
        double reluctance = getCore().getReluctance();

        for (Iterator iterator = sections.iterator(); iterator.hasNext(); ) {
            CoreSection section = (CoreSection) iterator.next();

            double deltaB = 0.0;
            b = 0.0;

            for (int i = 1; i < fluxDensityHarmonics.length; i++) {
                b = fluxDensityHarmonics[i] * section.fluxDensityRatio;

                if (hasLossMap) {
                    f = freq0 * i;
                    // The swing is twice the harmonic amplitude, e.g. an amplitude of 0.1 T with
                    // fluxDensityRatio 1.2 gives b = 0.12 T and deltaB = 0.24 T; 1000 Hz and above
                    // selects the high-frequency lookup.
                    deltaB = 2 * b;
                    boolean highFreq = f >= 1000;
                    temperature = getCore().temperature;
                    // The DC bias flux density of the section comes from turns times average current;
                    // abs makes the sign of the DC current irrelevant.
                    double bDC = Math.abs(section.calculateFluxDensity(reluctance, numberOfTurns * IDC));

                    // The lookup returns k, alpha and beta at indices 0, 1 and 2, so the order of
                    // those reads must match.
                    double[] params = getCore().material.getSteinmetzCoefficientsFromLossMap(highFreq, deltaB, f, bDC,
                            temperature);
                    k = params[0];//This one could be the DC k or HF k!
                    //So apply HF formula to k if HFvalue
                    if (highFreq)
                        k = getCore().material.getK(params[0], params[1], params[2]);

                    alpha = params[1];
                    beta = params[2];
                    // Loss scales with the section's volume crossSection * length and is then
                    // counted multiplicity times.
                    loss = k * Math.pow(f, alpha) * Math.pow(b, beta) * (section.crossSection * section.length);
                }
                else {
                    // Without a usable loss map the same fixed coefficients apply to every section
                    // and harmonic, evaluated at freq0 * i.
                    k = getCore().material.k;
                    alpha = getCore().material.alpha;
                    beta = getCore().material.beta;
                    loss = k * Math.pow(freq0 * i, alpha) * Math.pow(b, beta) * (section.crossSection * section.length);
                }
                coreLosses += loss * section.multiplicity;
                // Every harmonic of a section is compared; corner sections never set bpeakMax.
                if (b > bpeakMax && !"corner".equals(section.sectionType)) bpeakMax = b;
            }
        }
    }

    /**
     * Builds the copy from the core's and winding's deepCopy results through the constructor that
     * takes a ready Winding; both deep-copy overrides below delegate here.
     */
    protected ToroidInductorDM createCopy() throws InvalidInductorException {
        ToroidCore c = getCore().deepCopy();
        Winding w = winding.deepCopy();

        return new ToroidInductorDM(c, w, bobbinHeight, bobbinWidth, numberOfTurns);
    }

    @Override
    protected ToroidInductor createToroidDeepCopy() throws InvalidInductorException {
        return createCopy();
    }

    @Override
    protected Inductor createDeepCopy() throws InvalidInductorException {
        return createCopy();
    }

}
