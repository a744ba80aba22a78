package gecko.geckomagnetics;

import org.junit.jupiter.api.Test;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LitzCandidatesTest {

    /** Fill factor whose per-turn diameter 2 sqrt(area fill / N / pi) is the wire diameter d. */
    static double fillFor(double d, double area, int turns) {
        return turns * Math.PI * d * d / 4 / area;
    }

    /** The (d, di, n) of each candidate's litz winding, in millimetres and strands. */
    static List<String> wires(List<?> inductors) {
        List<String> out = new ArrayList<>();
        for (Object o : inductors) {
            RoundLitzWinding w = (RoundLitzWinding) ((Inductor) o).getWinding();
            out.add(String.format("%.2f/%.2f/%d", w.d * 1e3, w.di * 1e3, w.n));
        }
        Collections.sort(out);
        return out;
    }

    static List<EInductor> eCandidates() throws Exception {
        // one-gap E core: window 2 hw x ww = 28 mm x 10 mm
        ECore core = Designs.eCore(Designs.material("POWDER-C"), false);
        return EInductor.litzRoundFillFactorFactory(core, fillFor(1e-3, 28e-3 * 10e-3, 20), 26e-3, 1e-3, 20,
                Designs.COPPER, Designs.DB);
    }

    @Test
    void factoriesPickTheDatabaseWiresOfTheTargetDiameter() throws Exception {
        assertEquals(List.of("1.00/1.10/60", "1.00/1.12/120"), wires(eCandidates()));
        ToroidCore tc = Designs.toroidCore(Designs.material("FERRITE-A"));
        double bore = Math.PI * 12e-3 * 12e-3;
        List<?> toroids = ToroidInductor.litzRoundFillFactorFactory(tc, fillFor(2e-3, bore, 20), 16e-3, 1e-3, 20,
                Designs.COPPER, Designs.DB);
        assertEquals(List.of("2.00/2.20/400"), wires(toroids));
        // a 5 mm bobbin leaves the winding a bore of radius 7 mm
        double free = Math.PI * 7e-3 * 7e-3;
        assertEquals(List.of("1.00/1.10/60", "1.00/1.12/120"), wires(ToroidInductor.litzRoundFillFactorFactory(tc,
                fillFor(1e-3, free, 20), 16e-3, 5e-3, 20, Designs.COPPER, Designs.DB)));
    }

    @Test
    void cmChokeFactoryTakesTheFillFactorSecond() throws Exception {
        // the choke's share of the bore is the phase angle's: 90 degrees of pi (12 mm)^2
        ToroidCore tc = Designs.toroidCore(Designs.material("FERRITE-A"));
        double share = Math.PI * 12e-3 * 12e-3 * 90 / 360;
        List<?> chokes = ToroidInductor3phCM.litzRoundFillFactorFactory(tc, fillFor(1e-3, share, 10), 16e-3, 0.5e-3,
                10, 90, Designs.COPPER, Designs.DB);
        assertEquals(List.of("1.00/1.10/60", "1.00/1.12/120"), wires(chokes));
    }

    @Test
    void candidatesRankByLossesAndReportEfficiencyAndPowerDensity() throws Exception {
        List<EInductor> list = eCandidates();
        for (EInductor c : list) {
            Designs.load(c, Designs.triangle(4, 4, 30));
            c.calculateLosses(25);
        }
        Collections.reverse(list);
        Collections.sort(list);
        for (int i = 1; i < list.size(); i++)
            assertTrue(list.get(i - 1).getTotalLosses() <= list.get(i).getTotalLosses());
        double pout = 500;
        for (EInductor c : list) {
            double eta = pout / (pout + c.getTotalLosses());
            double rho = pout / 1000 / (c.calculateBoxedVolume() * 1000);
            assertEquals(eta, c.getEfficiency(pout), 1e-12);
            assertEquals(rho, c.getPowerDensity(pout), 1e-9 * rho);
            String tip = c.getToolTipText(pout);
            assertTrue(tip.contains("\u03B7 = " + new DecimalFormat("0.000##").format(eta)), tip);
            assertTrue(tip.contains("\u03C1 = " + new DecimalFormat("##0.0##").format(rho) + "kW/L"), tip);
        }
    }
}
