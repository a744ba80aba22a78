package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class CoreMaterialTest {

    private static double[] range(double[][] curve, int column) {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double[] p : curve) {
            min = Math.min(min, p[column]);
            max = Math.max(max, p[column]);
        }
        return new double[]{min, max};
    }

    @Test
    void initialCurveIsTheNearestWithinFiveDegreesElseTheNextHigher() {
        CoreMaterial m = Designs.material("FERRITE-A");
        assertEquals(0.39, range(m.getBHCurve(60), 0)[1], 1e-9);
        // 98 degC is served by the cached 100 degC curve, 27 degC takes the 25 degC curve again
        assertEquals(0.39, range(m.getBHCurve(98), 0)[1], 1e-9);
        assertEquals(0.48, range(m.getBHCurve(27), 0)[1], 1e-9);
    }

    @Test
    void extractedLoopKeepsItsFluxRangeAfterTheCoercivityShift() {
        // the averaged loop of FERRITE-B crosses H = 0 between two samples
        double[] b = range(Designs.material("FERRITE-B").getBHCurve(25), 0);
        assertEquals(-0.40, b[0], 0.02);
        assertEquals(0.40, b[1], 0.02);
    }

    @Test
    void coercivityIsExtrapolatedAlongTheTopSegmentWhenHNeverReachesZero() {
        // a loop whose averaged H stays negative: the shift must bring the straight line through
        // the two top points of the averaged curve through B = 0 at H = 0
        String xml = "<GECKODB><CORE_MATERIAL ID=\"9\" NAME=\"LOOP\" INITIAL_MU=\"1000\" BMAX=\"0.4\"/>"
                + "<STEINMETZ MATERIAL_ID=\"9\" K=\"1\" ALPHA=\"1\" BETA=\"2\"/>"
                + "<BH_CURVE MATERIAL_ID=\"9\" KIND=\"EXTRACTED\" TEMP=\"25\">\n"
                + "-0.4,-950\n-0.2,-750\n0,-550\n0.2,-350\n0.4,-150\n0.2,-250\n0,-450\n-0.2,-650\n"
                + "</BH_CURVE></GECKODB>";
        GeckoDB db = new GeckoDB(new ByteArrayInputStream(xml.getBytes(StandardCharsets.US_ASCII)));
        CoreMaterial m = new CoreMaterial(db.getCoreMaterialRecord("LOOP"), db);
        double[][] curve = m.getBHCurve(25);
        double[] top = curve[curve.length - 1], below = curve[curve.length - 2];
        assertTrue(top[1] < 0);
        double slope = (top[0] - below[0]) / (top[1] - below[1]);
        assertEquals(0, top[0] - slope * top[1], 1e-9);
    }

    @Test
    void kiDividesByTheTrapezoidIntegralOfTheKernel() {
        CoreMaterial m = Designs.material("POWDER-C");
        double alpha = 1.4, beta = 2.5;
        int steps = 20000;
        double dx = 2 * Math.PI / steps, integral = 0;
        for (int i = 0; i < steps; i++) {
            double x = (i + 0.5) * dx;
            integral += Math.pow(Math.abs(Math.cos(x)), alpha) * Math.pow(2, beta - alpha) * dx;
        }
        double expected = 3.2 / (Math.pow(2 * Math.PI, alpha - 1) * integral);
        assertEquals(expected, m.getKi(3.2, alpha, beta), 2e-3 * expected);
        assertEquals(3.2, m.getK(m.getKi(3.2, alpha, beta), alpha, beta), 1e-9);
    }
}
