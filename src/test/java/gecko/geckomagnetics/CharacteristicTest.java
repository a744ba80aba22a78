/*
 * Tests the inductance-versus-current sweep of the shared E-core inductor. On FERRITE-A the listed
 * inductance falls to under half its first value, and the linear inductance comes back afterwards.
 * Zero current gives the first point, and a zero range throws. On POWDER-C every point equals the
 * linear inductance.
 */
package gecko.geckomagnetics;

import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CharacteristicTest {

    @Test
    void inductanceFallsWithCurrentOnABHCurve() throws Exception {
        EInductor ind = Designs.eInductor(Designs.material("FERRITE-A"));
        double linear = ind.getInductance();
        String text = ind.calculateInductanceCurrentCharacteristic(40);
        List<double[]> points = ind.getLvsICharacteristic();
        // The returned text must have exactly one line per stored point.
        assertEquals(points.size(), text.trim().split("\n").length);
        double first = points.get(0)[1];
        double last = points.get(points.size() - 1)[1];
        assertTrue(last < 0.5 * first, first + " -> " + last);
        // The 1.001 factor lets neighbouring points rise by up to 0.1 % without failing.
        for (int i = 1; i < points.size(); i++)
            assertTrue(points.get(i)[1] <= points.get(i - 1)[1] * 1.001);
        // the linear inductance is restored afterwards
        assertEquals(linear, ind.getInductance(), 1e-12);
    }

    @Test
    void zeroCurrentTakesTheFirstPointAndAZeroRangeIsRefused() throws Exception {
        EInductor ind = Designs.eInductor(Designs.material("FERRITE-A"));
        ind.calculateInductanceCurrentCharacteristic(10);
        List<double[]> points = ind.getLvsICharacteristic();
        // The block is aborted after 20 s, so a lookup that never returns fails the test.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            assertEquals(points.get(0)[1], ind.findInductanceDependingOnCurrent(0));
            // The lookup must leave the stored characteristic in place as the very same list
            // object.
            assertSame(points, ind.getLvsICharacteristic());
            assertThrows(IllegalArgumentException.class, () -> ind.calculateInductanceCurrentCharacteristic(0));
        });
    }

    @Test
    void linearMaterialGivesAFlatCharacteristic() throws Exception {
        EInductor ind = Designs.eInductor(Designs.material("POWDER-C"));
        String text = ind.calculateInductanceCurrentCharacteristic(10);
        // The second space-separated field of each line is the inductance.
        for (String line : text.trim().split("\n"))
            assertEquals(ind.getInductance(), Double.parseDouble(line.split(" ")[1]), 1e-15);
    }
}
