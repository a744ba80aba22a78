package gecko.geckomagnetics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ToroidInductorTest {

    /** Toroid 40/24/15 mm of FERRITE-A, 20 turns of solid round wire at fill factor 0.5. */
    static ToroidInductor toroid(CoreMaterial m) throws Exception {
        return new ToroidInductor(Designs.toroidCore(m), WindingType.SOLIDROUND, 0.05e-3, 0.5, 16e-3, 1e-3, 20,
                Designs.COPPER);
    }

    @Test
    void inductanceIsTurnsSquaredOverRingReluctance() throws Exception {
        ToroidInductor ind = toroid(Designs.material("FERRITE-A"));
        // ring of the data file's FERRITE-A (INITIAL_MU 2300): le = pi (do + di) / 2, Ae = t (do - di) / 2
        double le = Math.PI * (40e-3 + 24e-3) / 2;
        double ae = 15e-3 * (40e-3 - 24e-3) / 2;
        double r = le / (4e-7 * Math.PI * 2300 * ae);
        assertEquals(400 / r, ind.getInductance(), 1e-9 * 400 / r);
        assertTrue(ind.getInductanceInfo().contains("mH"), ind.getInductanceInfo());
    }

    @Test
    void windingMustFitTheBoreLessTheBobbin() throws Exception {
        // 20000 turns of 0.1 mm wire run out of layers in a bore of radius 12 - 5 = 7 mm
        ToroidCore core = Designs.toroidCore(Designs.material("FERRITE-A"));
        RoundSolidWinding thin = new RoundSolidWinding(Designs.COPPER, 0.1e-3, 0.005e-3, 25);
        assertThrows(InvalidInductorException.class, () -> new ToroidInductor(core, thin, 16e-3, 5e-3, 20000));
    }

    @Test
    void lossesWithTheThermalModelWarmTheToroid() throws Exception {
        ToroidInductor ind = Designs.load(toroid(Designs.material("FERRITE-A")), Designs.triangle(0.1, 0.2, 30));
        ind.setCoreLossCalculationType(CoreLossType.LOSS_MAP);
        double total = ind.calculateLosses(25);
        assertTrue(ind.getCoreLosses() > 0, "core " + ind.getCoreLosses());
        assertTrue(ind.getTotalWindingLosses() > 0, "winding " + ind.getTotalWindingLosses());
        assertEquals(ind.getCoreLosses() + ind.getTotalWindingLosses(), ind.getTotalLosses(), 1e-9);
        assertEquals(total, ind.getTotalLosses(), 1e-9);
        for (double t : ind.getTemperatures())
            assertTrue(t > 25 && t < 1000, "temperature " + t);
    }
}
