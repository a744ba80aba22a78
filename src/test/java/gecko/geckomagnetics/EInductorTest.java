package gecko.geckomagnetics;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EInductorTest {

    @Test
    void inductanceIsTurnsSquaredOverCoreReluctance() throws Exception {
        CoreMaterial m = Designs.material("FERRITE-A");
        for (boolean threeGaps : new boolean[]{false, true}) {
            ECore core = Designs.eCore(m, threeGaps);
            EInductor ind = new EInductor(core, WindingType.SOLIDROUND, 0.05e-3, 0.5, 26e-3, 1e-3, 20, Designs.COPPER);
            double r = core.getReluctance();
            assertTrue(r > 0 && Double.isFinite(r));
            assertEquals(400 / r, ind.getInductance(), 1e-12);
            assertTrue(ind.getInductanceInfo().contains("µH"));
        }
    }

    @Test
    void reluctanceFallsWithPermeabilityAndRisesWithGap() throws Exception {
        CoreMaterial m = Designs.material("FERRITE-A");
        ECore core = Designs.eCore(m, false);
        core.calculateReluctance(500);
        double low = core.getReluctance();
        core.calculateReluctance(10000);
        assertTrue(core.getReluctance() < low);
        core.calculateReluctance();
        ECore wide = new ECoreOneGap(20e-3, 40e-3, 10e-3, 30e-3, 10e-3, 2e-3, 14e-3, m, 25);
        wide.calculateReluctance();
        assertTrue(wide.getReluctance() > core.getReluctance());
        assertEquals("R10", core.getMidAirGapReluctor().name);
        ECore three = Designs.eCore(m, true);
        three.calculateReluctance();
        assertEquals("R11", three.getMidAirGapReluctor().name);
        assertEquals("R6", three.getSideAirGapReluctor().name);
    }

    @Test
    void circuitNodesKeepAnElementWhileEitherEndAttaches() {
        MagneticNode a = new MagneticNode("A"), b = new MagneticNode("B");
        Reluctor r = new Reluctor("R", 1, false, a, a);
        r.setEndNode(b);
        assertSame(r, a.findBranch("R"));
        assertSame(r, b.findBranch("R"));
        r.setStartNode(b);
        assertNull(a.findBranch("R"));
        assertEquals(1, b.branchCount());
    }

    @Test
    void invalidCoreAndWindingAreRefused() throws Exception {
        CoreMaterial m = Designs.material("FERRITE-A");
        // window taller than the core
        assertThrows(InvalidCoreException.class,
                () -> new ECoreOneGap(20e-3, 40e-3, 10e-3, 30e-3, 10e-3, 1e-3, 25e-3, m, 25));
        assertThrows(InvalidCoreException.class, () -> new ToroidCore(20e-3, 24e-3, 15e-3, m, 25));
        // a gap over half the window height is refused and the old gap stays
        ECore core = Designs.eCore(m, false);
        assertThrows(InvalidCoreException.class, () -> core.setAirGap(8e-3));
        assertEquals(1e-3, core.gap);
        // 200 turns of this wire do not fit into the window
        assertThrows(InvalidInductorException.class, () -> new EInductor(Designs.eCore(m, false),
                new RoundSolidWinding(Designs.COPPER, 1e-3, 0.05e-3, 25), 26e-3, 1e-3, 200));
        // a bobbin as high as the window
        assertThrows(InvalidInductorException.class, () -> new EInductor(Designs.eCore(m, false),
                WindingType.SOLIDROUND, 0.05e-3, 0.5, 28e-3, 1e-3, 20, Designs.COPPER));
    }
}
