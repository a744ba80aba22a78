package gecko.geckomagnetics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CMChokeTest {

    /**
     * Toroid cross-section: 15 mm height times a radial width of (40 - 24) / 2 = 8 mm, giving
     * 1.2e-4 m^2.
     */
    static final double AE = 15e-3 * (40e-3 - 24e-3) / 2;

    /** Toroid 40/24/15 mm, 10 turns per phase on 90 degrees, solid round wire at fill factor 0.5. */
    static ToroidInductor3phCM choke(CoreMaterial m) throws Exception {
        return new ToroidInductor3phCM(Designs.toroidCore(m), WindingType.SOLIDROUND, 0.05e-3, 0.5, 16e-3, 0.5e-3,
                10, 90, Designs.COPPER);
    }

    /** The choke's waveforms as the main window applies them; a null CM current is left unset. */
    static ToroidInductor3phCM load(ToroidInductor3phCM c, Waveform iDM, Waveform iCM, Waveform vCM) {
        c.clearWaveforms();
        c.setCurrentWaveform(iDM);
        c.setCurrentWaveformCM(iCM);
        c.setVoltageWaveformCM(vCM);
        // Fifty harmonics are taken for both the DM and the CM Fourier series.
        c.setHarmonics(50);
        c.doFourierCurrent();
        // Skipped for a null CM current, which is what lets the flux be re-centred in the centred
        // case.
        if (iCM != null)
            c.doFourierCurrentCM();
        c.calculateFluxDensityWaveform();
        return c;
    }

    @Test
    void inductanceAndLeakageFollowTheCoupledRingModel() throws Exception {
        ToroidInductor3phCM c = choke(Designs.material("FERRITE-A"));
        double le = Math.PI * (40e-3 + 24e-3) / 2;
        // Core reluctance le / (mu0 * 2300 * Ae), with le = pi * 32 mm, about 0.1005 m.
        double r = le / (4e-7 * Math.PI * 2300 * AE);
        double psi = Math.PI / 2;
        double beta = Math.sqrt(40e-3 * 40e-3 / Math.sqrt(2) * Math.pow(psi / 4 + 1 + Math.sin(psi / 2), 2)
                + 24e-3 * 24e-3 * Math.pow(psi / 4 - 1 + Math.sin(psi / 2), 2));
        // The factor 100 is N^2 for 10 turns per phase.
        double ls = Math.PI * 1e-6 * 100 * (AE / beta) * Math.pow(0.5 * le * Math.sqrt(Math.PI / AE), 1.45);
        assertEquals(ls, c.getLeakageInductance(), 1e-9 * ls);
        // a quarter of the ring under each phase; the uncovered rest (1/12 each) parallel to the leakage path
        double rl = 100 / ls - r / 4, rGap = r / 12;
        double l = 100 / (3 * rl * rGap / (rl + rGap) + 3 * r / 4);
        assertEquals(l, c.getInductance(), 1e-9 * l);
        // the leakage path only shunts the uncovered arcs: N^2/R < L < N^2/(3R/4)
        assertTrue(ls > 0 && l > 100 / r && l < 100 / (0.75 * r));
    }

    @Test
    void lossesFromDmAndCmWaveforms() throws Exception {
        ToroidInductor3phCM c = choke(Designs.material("FERRITE-A"));
        Waveform[] cm = Designs.triangle(0.1, 0.2, 5);
        load(c, Designs.triangle(-2, 4, 0)[0], cm[0], cm[1]);
        c.calculateLosses(25);
        assertTrue(c.getCoreLosses() > 0, "core " + c.getCoreLosses());
        assertTrue(c.getTotalWindingLosses() > 0, "winding " + c.getTotalWindingLosses());
        assertEquals(c.getCoreLosses() + c.getTotalWindingLosses(), c.getTotalLosses(), 1e-9);
        for (double t : c.getTemperatures())
            assertTrue(t > 25 && t < 1000, "temperature " + t);
        // the peak flux is the largest harmonic's, the fundamental of the triangular CM flux
        Waveform b = c.getFluxDensityWaveformCM();
        assertTrue(c.getBpeakMax() > 0.25 * (b.getMax() - b.getMin()), c.getBpeakMax() + " T");
    }

    @Test
    void cmFluxStartsAtTheCmCurrentAndIsCentredOnlyWithoutIt() throws Exception {
        // slips.md A3: the re-centring tested the DM current instead of the CM current
        Waveform[] cm = Designs.triangle(0.1, 0.2, 5);
        Waveform iDM = Designs.triangle(-2, 4, 0)[0];
        ToroidInductor3phCM aligned = load(choke(Designs.material("FERRITE-A")), iDM, cm[0], cm[1]);
        // Start value: L times 3 times the first CM current sample (0.1), divided by N * Ae.
        double start = aligned.getInductance() * 3 * 0.1 / (10 * AE);
        double swing = 3 * 5 * 10e-6 / (10 * AE);
        Waveform b = aligned.getFluxDensityWaveformCM();
        assertEquals(start, b.getDataSeriesCopy()[0], 1e-6 * start);
        // A triangle averages halfway between its extremes, so the mean is start plus half the
        // swing.
        assertEquals(start + swing / 2, b.getAverage(), 0.01 * swing);

        ToroidInductor3phCM centred = load(choke(Designs.material("FERRITE-A")), iDM, null, cm[1]);
        // With no CM current the flux is shifted to zero mean while keeping its full swing.
        assertEquals(0, centred.getFluxDensityWaveformCM().getAverage(), 1e-4 * swing);
        assertEquals(swing, centred.getFluxDensityWaveformCM().getMax() - centred.getFluxDensityWaveformCM().getMin(),
                0.01 * swing);
    }

    @Test
    void cmFluxFallsBackToTheFirstCmCurrentSample() throws Exception {
        // slips.md A2: when the CM current has no sample at the voltage's first time, its first
        // sample sets the start, not the DM current's
        Waveform[] cm = Designs.triangle(0.1, 0.2, 5);
        double[] t = cm[0].getTimeSeriesCopy();
        // Shifting every sample by 1 ns leaves the CM current with no sample at the voltage's
        // first time.
        for (int k = 0; k < t.length; k++)
            t[k] += 1e-9;
        Waveform shifted = new Waveform("I CM", t, cm[0].getDataSeriesCopy());
        ToroidInductor3phCM c = load(choke(Designs.material("FERRITE-A")), Designs.triangle(-2, 4, 0)[0], shifted,
                cm[1]);
        double start = c.getInductance() * 3 * 0.1 / (10 * AE);
        assertEquals(start, c.getFluxDensityWaveformCM().getDataSeriesCopy()[0], 1e-6 * start);
    }
}
