package gecko.geckomagnetics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LossesTest {

    @Test
    void lossesAndTemperaturesRiseWithCurrent() throws Exception {
        CoreMaterial m = Designs.material("FERRITE-A");
        EInductor once = Designs.load(Designs.eInductor(m), Designs.triangle(4, 4, 30));
        once.setCoreLossCalculationType(CoreLossType.LOSS_MAP);
        once.calculateLosses(25);
        EInductor twice = Designs.load(Designs.eInductor(m), Designs.triangle(8, 8, 60));
        twice.setCoreLossCalculationType(CoreLossType.LOSS_MAP);
        twice.calculateLosses(25);

        assertTrue(once.getCoreLosses() > 0 && once.getTotalWindingLosses() > 0);
        assertEquals(once.getCoreLosses() + once.getTotalWindingLosses(), once.getTotalLosses(), 1e-9);
        for (double t : once.getTemperatures())
            assertTrue(t > 25);
        assertTrue(twice.getCoreLosses() > once.getCoreLosses());
        assertTrue(twice.getTotalWindingLosses() > once.getTotalWindingLosses());
        assertTrue(twice.getMaxTemperature() > once.getMaxTemperature());
        assertTrue(once.getLossesAndVolumeInfo().contains("TOTAL"));
    }

    @Test
    void forcedConvectionCoolsMoreThanNatural() throws Exception {
        CoreMaterial m = Designs.material("POWDER-C");
        EInductor natural = Designs.load(Designs.eInductor(m), Designs.triangle(4, 4, 30));
        natural.calculateLosses(25);
        EInductor forced = Designs.load(Designs.eInductor(m), Designs.triangle(4, 4, 30));
        forced.setConvection(Inductor.Convection.FORCED, 3);
        forced.calculateLosses(25);
        assertTrue(forced.getMaxTemperature() < natural.getMaxTemperature());
        assertTrue(forced.getTemperatures()[0] < natural.getTemperatures()[0]);
    }

    @Test
    void dcLossAtFixedTemperatureIsResistanceTimesCurrentSquared() throws Exception {
        EInductor ind = Designs.load(Designs.eInductor(Designs.material("POWDER-C")), Designs.triangle(4, 4, 30));
        ind.calculateLossesNoThermalModel(100);
        RoundSolidWinding w = (RoundSolidWinding) ind.getWinding();
        double radius = w.d / 2 + w.s;
        double coilLength = 10e-3 + 2 * 1e-3 + 2 * ind.numberOfLayers * radius;
        double coilWidth = 10e-3 + 2 * 1e-3 + 2 * ind.numberOfLayers * radius;
        double wireLength = 20 * 2 * (coilLength + coilWidth);
        double resistance = wireLength / (Designs.COPPER.getConductivity(100) * Math.PI * w.d * w.d / 4);
        double idc = 6;
        assertEquals(resistance * idc * idc, ind.getWindingLosses()[0], 1e-6 * resistance * idc * idc);
        // the proximity effect is counted at a fixed temperature too
        assertTrue(ind.getWindingLosses()[2] > 0);

        // a litz wire of 60 strands has the DC resistance of a solid wire of the same copper area
        double[] dc = new double[2];
        Winding[] wires = {new RoundSolidWinding(Designs.COPPER, 1e-3, 0, 25), new RoundLitzWinding(Designs.COPPER, 1.1e-3, 1e-3, 60, 25)};
        for (int k = 0; k < 2; k++) {
            EInductor twin = new EInductor(Designs.eCore(Designs.material("POWDER-C"), false), wires[k], 26e-3, 1e-3, 20);
            Designs.load(twin, Designs.triangle(4, 4, 30)).calculateLossesNoThermalModel(100);
            dc[k] = twin.getWindingLosses()[0];
        }
        assertEquals(dc[0], dc[1], 1e-9 * dc[0]);
    }

    @Test
    void lossMapIsUsedOnlyWhereTheMaterialHasOne() throws Exception {
        // FERRITE-A has a loss map and no Steinmetz record: only the loss map gives core losses
        EInductor mapped = Designs.load(Designs.eInductor(Designs.material("FERRITE-A")), Designs.triangle(4, 4, 30));
        mapped.setCoreLossCalculationType(CoreLossType.LOSS_MAP);
        mapped.calculateLossesNoThermalModel(25);
        assertTrue(mapped.getCoreLosses() > 0);
        // POWDER-C has Steinmetz parameters only: the loss-map choice gives nothing, improved Steinmetz does
        EInductor steinmetz = Designs.load(Designs.eInductor(Designs.material("POWDER-C")), Designs.triangle(4, 4, 30));
        steinmetz.setCoreLossCalculationType(CoreLossType.LOSS_MAP);
        steinmetz.calculateLossesNoThermalModel(25);
        assertEquals(0, steinmetz.getCoreLosses());
        steinmetz.setCoreLossCalculationType(CoreLossType.IMPROVED_STEINMETZ);
        steinmetz.calculateLossesNoThermalModel(25);
        assertTrue(steinmetz.getCoreLosses() > 0);
    }

    @Test
    void perHarmonicSteinmetzCostsEachHarmonicAtItsFrequency() throws Exception {
        CoreMaterial m = Designs.material("POWDER-C");
        EInductor ind = Designs.load(Designs.eInductor(m), Designs.triangle(4, 4, 30));
        ind.setCoreLossCalculationType(CoreLossType.STEINMETZ);
        ind.calculateLossesNoThermalModel(25);
        double[][] fourier = ind.getFluxDensityWaveform().doFourier(50);
        double expected = 0;
        for (int i = 1; i < fourier[0].length; i++)
            for (CoreSection s : ind.getCore().getCoreSections())
                expected += m.k * Math.pow(i * 50e3, m.alpha) * Math.pow(fourier[2][i] * s.fluxDensityRatio, m.beta)
                        * s.crossSection * s.length * s.multiplicity;
        assertTrue(expected > 0.1);
        assertEquals(expected, ind.getCoreLosses(), 1e-6 * expected);
    }

    @Test
    void threeGapSideFacesCountTheGapOnce() throws Exception {
        // a one-gap core as high as the three-gap core's 2h + gap, with its window chosen so that the
        // front and back faces 2tw + 4hw*wl are equal too: with equal losses and forced air from the
        // side both reach the same temperatures
        CoreMaterial m = Designs.material("POWDER-C");
        ECore three = new ECoreThreeGaps(20e-3, 40e-3, 10e-3, 30e-3, 10e-3, 2e-3, 14e-3, m, 25);
        ECore one = new ECoreOneGap(21e-3, 40e-3, 10e-3, 30e-3, 10e-3, 2e-3, 14e-3 + 2e-3 * 40 / 60, m, 25);
        double[][] temperatures = new double[2][];
        int k = 0;
        for (ECore core : new ECore[]{three, one}) {
            EInductor ind = new EInductor(core, new RoundSolidWinding(Designs.COPPER, 1e-3, 0.05e-3, 25), 26e-3, 1e-3, 20);
            ind.setConvection(Inductor.Convection.FORCED, 3);
            ind.setForcedFlowDirection(Inductor.ForcedFlow.LEFTRIGHT);
            ind.coreLosses = 2;
            ind.dcWindingLosses = 3;
            core.temperature = 60;
            ind.getWinding().temperature = 70;
            temperatures[k++] = ind.calculateTemperature(25);
        }
        assertArrayEquals(temperatures[1], temperatures[0], 1e-9);
    }

    @Test
    void rectifiedFluxIsBiasedAtItsValleyInTheLossMap() throws Exception {
        // flux B0 + Bp |sin|: the loss map must be read at the valley B0 = 0.02 T (its zero-bias
        // layer), not at the mean B0 + 2 Bp / pi = 0.058 T, which is nearer the 0.1 T layer
        CoreMaterial m = Designs.material("FERRITE-A");
        // two turns: amperes large against the tesla of the swing
        ToroidInductor ind = new ToroidInductor(Designs.toroidCore(m), new RoundSolidWinding(Designs.COPPER, 2e-3, 0.05e-3, 25), 1e-3, 1e-3, 2);
        ToroidCore core = ind.getCore();
        double scale = ind.getInductance() / (2 * core.Ae), period = 100e-6, b0 = 0.02, bp = 0.06;
        int n = 2001;
        double[] t = new double[n], i = new double[n], v = new double[n];
        for (int j = 0; j < n; j++) {
            t[j] = period * j / (n - 1);
            double x = 2 * Math.PI * t[j] / period;
            i[j] = (b0 + bp * Math.abs(Math.sin(x))) / scale;
            v[j] = ind.getInductance() * bp / scale * 2 * Math.PI / period * Math.cos(x) * Math.signum(Math.sin(x));
        }
        Waveform wi = new Waveform("I", t, i), wv = new Waveform("V", t, v);
        wi.hasSinusoidalBase(true, true, false);
        wv.hasSinusoidalBase(true, true, false);
        Designs.load(ind, new Waveform[]{wi, wv});
        ind.setCoreLossCalculationType(CoreLossType.LOSS_MAP);
        ind.calculateLossesNoThermalModel(25);

        double peak = ind.getFluxDensityWaveform().doFourier(3)[2][2] / 0.42442;
        assertEquals(bp, peak, 1e-3);
        double[] c = m.getSteinmetzCoefficientsFromLossMap(false, 2 * peak, 1 / period, 0.0, 25);
        double expected = c[0] * Math.pow(1 / period, c[1]) * Math.pow(peak, c[2]) * core.Ae * core.le;
        assertEquals(expected, ind.getCoreLosses(), 1e-6 * expected);
    }
}
