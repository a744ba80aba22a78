package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class CoreMaterialTest {

    private static double[] range(double[][] curve, int column) {
        // -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double.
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
        // 60 degC has no curve within five degrees, so the next higher curve is used; its largest
        // B is 0.39 T.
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

    /** A material with ID 9 and the given records. */
    private static CoreMaterial material(String records) {
        // ID 9 is the key that the added records reference through MATERIAL_ID.
        String xml = "<GECKODB><CORE_MATERIAL ID=\"9\" NAME=\"M\" INITIAL_MU=\"1000\" BMAX=\"0.4\"/>" + records
                + "</GECKODB>";
        GeckoDB db = new GeckoDB(new ByteArrayInputStream(xml.getBytes(StandardCharsets.US_ASCII)));
        return new CoreMaterial(db.getCoreMaterialRecord("M"), db);
    }

    private static CoreMaterial extractedLoop(String points) {
        return material("<STEINMETZ MATERIAL_ID=\"9\" K=\"1\" ALPHA=\"1\" BETA=\"2\"/>"
                + "<BH_CURVE MATERIAL_ID=\"9\" KIND=\"EXTRACTED\" TEMP=\"25\">\n" + points + "</BH_CURVE>");
    }

    @Test
    void lossMapGivesNullWhenNeitherRangeYieldsCoefficients() {
        // an HF map with one frequency is too sparse, and there is no LF map to fall back to
        CoreMaterial m = material("<LOSS_MAP MATERIAL_ID=\"9\" PART=\"HF\">\n25,0,1e5,0.05,4131\n25,0,1e5,0.2,132200\n"
                + "</LOSS_MAP>");
        // Null, rather than an exception or a default, when no coefficients can be found.
        assertNull(m.getSteinmetzCoefficientsFromLossMap(true, 0.1, 1e5, 0, 25));
    }

    @Test
    void averagedLoopIsShiftedAlongHUntilBIsZeroAtHZero() {
        // B,H lines: an asymmetric loop whose averaged curve crosses B = 0 between two samples at
        // H > 0; the shift moves H and keeps the B samples of the rising branch
        CoreMaterial m = extractedLoop("-0.3,-250\n-0.1,-50\n0.1,150\n0.3,350\n0.1,50\n-0.1,-10\n");
        double[][] curve = m.getBHCurve(25);
        double[] b = new double[curve.length];
        for (int i = 0; i < b.length; i++)
            b[i] = curve[i][0];
        // Only the four rising-branch B values remain; the falling branch is dropped by the
        // averaging.
        assertArrayEquals(new double[]{-0.3, -0.1, 0.1, 0.3}, b, 1e-12);
        // After the shift, B = 0 lies exactly at H = 0.
        assertEquals(0, m.findHPointInBHCurve(0, curve), 1e-9);

        // a loop whose B stays negative: the line through the two top points of the averaged
        // curve is extrapolated to B = 0, and the shift brings it through H = 0 there
        curve = extractedLoop("-0.95,-400\n-0.75,-200\n-0.55,0\n-0.35,200\n-0.15,400\n-0.25,200\n-0.45,0\n-0.65,-200\n")
                .getBHCurve(25);
        double[] top = curve[curve.length - 1], below = curve[curve.length - 2];
        assertEquals(-0.15, top[0], 1e-12);
        double slope = (top[1] - below[1]) / (top[0] - below[0]);
        // H at B = 0 on the line through the two top points must be 0 after the shift.
        assertEquals(0, top[1] - slope * top[0], 1e-9);
    }

    @Test
    void kiDividesByTheTrapezoidIntegralOfTheKernel() {
        CoreMaterial m = Designs.material("POWDER-C");
        double alpha = 1.4, beta = 2.5;
        int steps = 20000;
        // The midpoint rule with 20000 steps is the reference; the 2e-3 tolerance absorbs its
        // difference from getKi's trapezoid integral.
        double dx = 2 * Math.PI / steps, integral = 0;
        for (int i = 0; i < steps; i++) {
            double x = (i + 0.5) * dx;
            integral += Math.pow(Math.abs(Math.cos(x)), alpha) * Math.pow(2, beta - alpha) * dx;
        }
        double expected = 3.2 / (Math.pow(2 * Math.PI, alpha - 1) * integral);
        assertEquals(expected, m.getKi(3.2, alpha, beta), 2e-3 * expected);
        // getK must invert getKi exactly, within 1e-9 on k = 3.2.
        assertEquals(3.2, m.getK(m.getKi(3.2, alpha, beta), alpha, beta), 1e-9);
    }
}
