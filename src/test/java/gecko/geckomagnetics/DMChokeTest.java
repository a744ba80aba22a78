package gecko.geckomagnetics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DMChokeTest {

    static EInductorDM eChoke(CoreMaterial m) throws Exception {
        return new EInductorDM(Designs.eCore(m, false), WindingType.SOLIDROUND, 0.05e-3, 0.5, 26e-3, 1e-3, 20,
                Designs.COPPER);
    }

    static ToroidInductorDM toroidChoke(CoreMaterial m) throws Exception {
        return new ToroidInductorDM(Designs.toroidCore(m), WindingType.SOLIDROUND, 0.05e-3, 0.5, 16e-3, 1e-3, 20,
                Designs.COPPER);
    }

    /** Triangle current of the given period (from i0 up by di and back), square voltage of +-v. */
    static Waveform[] triangle(double period, double i0, double di, double v) {
        // 201 samples put x in steps of 0.005, so x = 0.5 hits the peak i0 + di exactly.
        int n = 201;
        double[] t = new double[n], i = new double[n], u = new double[n];
        for (int k = 0; k < n; k++) {
            double x = (double) k / (n - 1);
            t[k] = period * x;
            i[k] = x <= 0.5 ? i0 + 2 * di * x : i0 + 2 * di * (1 - x);
            // The voltage turns negative from x = 0.5 onward, including the sample at the current
            // peak.
            u[k] = x < 0.5 ? v : -v;
        }
        return new Waveform[]{new Waveform("I", t, i), new Waveform("V", t, u)};
    }

    @Test
    void steinmetzCoreLossIsSummedPerHarmonicAtItsFrequency() throws Exception {
        CoreMaterial m = Designs.material("POWDER-C");
        for (Inductor ind : new Inductor[]{eChoke(m), toroidChoke(m)}) {
            Designs.load(ind, Designs.triangle(4, 4, 30));
            ind.calculateLosses(25);
            double[][] fourier = ind.getFluxDensityWaveform().doFourier(50);
            double expected = 0;
            // Index 0 is the DC term, which is excluded from the loss sum.
            for (int i = 1; i < fourier[0].length; i++)
                for (CoreSection s : ind.getCore().getCoreSections())
                    expected += 40 * Math.pow(i * 50e3, 1.2) * Math.pow(fourier[2][i] * s.fluxDensityRatio, 2.1)
                            * s.crossSection * s.length * s.multiplicity;
            assertTrue(expected > 0.1, "expected " + expected);
            assertEquals(expected, ind.getCoreLosses(), 1e-6 * expected, ind.getClass().getSimpleName());
            assertTrue(ind.getTotalWindingLosses() > 0 && ind.getMaxTemperature() > 25);
        }
    }

    @Test
    void eChokeLossMapCostsEachHarmonicAtItsOwnFrequency() throws Exception {
        // slips.md A1: the loss-map branch used the fundamental frequency for every harmonic
        CoreMaterial m = Designs.material("FERRITE-A");
        EInductorDM ind = Designs.load(eChoke(m), Designs.triangle(4, 4, 30));
        ind.calculateLossesNoThermalModel(25);
        ECore core = ind.getCore();
        double idc = 6, f0 = 50e3;
        double[] b = ind.getFluxDensityWaveform().doFourier(50)[2];
        double atHarmonic = 0, atFundamental = 0;
        for (CoreSection s : core.getCoreSections()) {
            // DC bias B = fluxFraction * N * Idc / (R * Ae), with N = 20 turns; the sign is
            // dropped.
            double bias = Math.abs(s.fluxFraction * 20 * idc / (core.getReluctance() * s.crossSection));
            for (int i = 1; i < b.length; i++) {
                double bi = b[i] * s.fluxDensityRatio;
                // all harmonics are at 50 kHz or above: HF part of the map, turned into a sinusoidal k
                double[] c = m.getSteinmetzCoefficientsFromLossMap(true, 2 * bi, i * f0, bias, 25);
                double k = m.getK(c[0], c[1], c[2]);
                double v = s.crossSection * s.length * s.multiplicity;
                atHarmonic += k * Math.pow(i * f0, c[1]) * Math.pow(bi, c[2]) * v;
                atFundamental += k * Math.pow(f0, c[1]) * Math.pow(bi, c[2]) * v;
            }
        }
        // a triangular flux is mostly fundamental: the two differ by about 2 %
        assertTrue(atHarmonic > 1.01 * atFundamental, atHarmonic + " vs " + atFundamental);
        assertEquals(atHarmonic, ind.getCoreLosses(), 1e-6 * atHarmonic);
    }

    @Test
    void toroidChokeBiasesTheLossMapWithFluxDensityInTesla() throws Exception {
        // The FERRITE-A LF map has bias layers at 0 and 0.1 T, the upper one with 1.5 times the loss.
        // Harmonics of 100 Hz up to the 9th stay below 1 kHz, so only the LF part is asked.
        CoreMaterial m = Designs.material("FERRITE-A");
        double ae = 15e-3 * 8e-3;
        // Ae = 120 mm^2, le = pi * 32 mm, relative permeability 2300.
        double r = Math.PI * 32e-3 / (4e-7 * Math.PI * 2300 * ae);
        // DC current giving a bias B = N * Idc / (R * Ae) of 0.02 T and of 0.1 T
        double small = 0.02 * r * ae / 20, large = 0.1 * r * ae / 20;
        double[] losses = new double[3];
        double[] dc = {0, small, large};
        for (int j = 0; j < 3; j++) {
            // A fresh choke on each pass, so no waveform or loss carries over between bias levels.
            ToroidInductorDM ind = toroidChoke(m);
            // Rising from dc - 0.01 by 0.02 and back gives a mean current of exactly dc; for
            // example, 0 averages to 0.
            Waveform[] w = triangle(10e-3, dc[j] - 0.01, 0.02, 0.01);
            ind.setHarmonics(9);
            ind.setCurrentWaveform(w[0]);
            ind.setVoltageWaveform(w[1]);
            ind.doFourierCurrent();
            ind.calculateFluxDensityWaveform();
            ind.calculateLossesNoThermalModel(25);
            losses[j] = ind.getCoreLosses();
        }
        assertTrue(losses[0] > 0);
        // 0.02 T lies nearer the 0 T layer; passing H (about 7 A/m here) would pick the 0.1 T layer
        assertEquals(losses[0], losses[1], 1e-4 * losses[0]);
        // Allows 1 % of the unbiased loss around the 1.5 ratio.
        assertEquals(1.5 * losses[0], losses[2], 0.01 * losses[0]);
    }
}
