package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;

/**
 * Shared test inputs: the database stand-in, copper, the design the main window starts with, and
 * one period of triangular current with its rectangular voltage.
 */
public final class Designs {
    public static final GeckoDB DB = GeckoDB.loadDefault();
    public static final ConductorMaterial COPPER = new ConductorMaterial("Copper", 5.8e7, 0.00393, 390);

    private Designs() {
    }

    public static CoreMaterial material(String name) {
        return new CoreMaterial(DB.getCoreMaterialRecord(name), DB);
    }

    public static ECore eCore(CoreMaterial m, boolean threeGaps) throws InvalidCoreException {
        return threeGaps
                ? new ECoreThreeGaps(20e-3, 40e-3, 10e-3, 30e-3, 10e-3, 1e-3, 14e-3, m, 25)
                : new ECoreOneGap(20e-3, 40e-3, 10e-3, 30e-3, 10e-3, 1e-3, 14e-3, m, 25);
    }

    public static ToroidCore toroidCore(CoreMaterial m) throws InvalidCoreException {
        return new ToroidCore(40e-3, 24e-3, 15e-3, m, 25);
    }

    public static EInductor eInductor(CoreMaterial m) throws Exception {
        return new EInductor(eCore(m, false), WindingType.SOLIDROUND, 0.05e-3, 0.5, 26e-3, 1e-3, 20, COPPER);
    }

    /** One 20 µs period: current rises from i0 to i0 + di and falls back, voltage +v then -v. */
    public static Waveform[] triangle(double i0, double di, double v) {
        int n = 201;
        double period = 20e-6;
        double[] t = new double[n];
        double[] i = new double[n];
        double[] u = new double[n];
        for (int k = 0; k < n; k++) {
            t[k] = period * k / (n - 1);
            double x = (double) k / (n - 1);
            i[k] = x <= 0.5 ? i0 + 2 * di * x : i0 + 2 * di * (1 - x);
            u[k] = x < 0.5 ? v : -v;
        }
        Waveform wi = new Waveform("I", t, i);
        Waveform wu = new Waveform("V", t, u);
        wi.hasSinusoidalBase(false, false, true);
        wu.hasSinusoidalBase(false, false, true);
        return new Waveform[]{wi, wu};
    }

    /** Sets the waveforms as the main window's "Load waveforms" does. */
    public static <T extends Inductor> T load(T ind, Waveform[] w) {
        ind.setHarmonics(50);
        ind.setCurrentWaveform(w[0]);
        ind.setVoltageWaveform(w[1]);
        ind.doFourierCurrent();
        ind.calculateFluxDensityWaveform();
        return ind;
    }
}
