package gecko.geckomagnetics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WaveformTest {

    @Test
    void loadedWaveformsGiveHarmonicsAndFluxDensity() throws Exception {
        EInductor ind = Designs.load(Designs.eInductor(Designs.material("FERRITE-A")), Designs.triangle(4, 4, 30));
        double[][] fourier = ind.getCurrentWaveform().doFourier(50);
        assertEquals(50e3, fourier[0][1], 1e-6);
        assertEquals(6, fourier[2][0], 1e-3);
        // a triangle of 4 A peak to peak: fundamental 8 * 2 / pi^2
        assertEquals(16 / (Math.PI * Math.PI), fourier[2][1], 0.01);
        assertEquals(0, fourier[2][2], 1e-3);
        // flux swing = V * T/2 / (N * Ae) with the mid-leg area 10 mm x 10 mm
        Waveform b = ind.getFluxDensityWaveform();
        assertEquals(30 * 10e-6 / (20 * 1e-4), b.getMax() - b.getMin(), 1e-3);
        // it starts at L * I / (N * Ae)
        assertEquals(ind.getInductance() * 4 / (20 * 1e-4), b.getDataSeriesCopy()[0], 1e-4);
    }

    @Test
    void intervalBoundsMustBeSampleTimes() throws Exception {
        Waveform w = Designs.triangle(4, 4, 30)[0];
        assertEquals(6, w.getAverage(0, 20e-6), 0.05);
        assertThrows(WaveformException.class, () -> w.getAverage(0, 7.77e-6));
        assertThrows(WaveformException.class, () -> w.getRMS(-1, 20e-6));
    }
}
