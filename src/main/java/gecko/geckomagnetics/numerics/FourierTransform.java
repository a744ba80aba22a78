package gecko.geckomagnetics.numerics;

/**
 * Fourier series of a sampled waveform over one period tStart..tEnd. The samples may be
 * non-uniform; they are joined by straight lines (trapezoids) and each line piece is integrated
 * exactly against the harmonic, so harmonics above the sample rate are not aliased.
 */
public class FourierTransform {
    private final double[] times;
    private final float[] values;
    private final double tStart;
    private final double tEnd;
    private final int harmonics;

    /**
     * Times must be ascending; nothing is checked until transform().
     */
    public FourierTransform(double[] times, float[] values, double tStart, double tEnd, int harmonics) {
        this.times = times;
        this.values = values;
        this.tStart = tStart;
        this.tEnd = tEnd;
        this.harmonics = harmonics;
    }

    /**
     * Returns double[3][harmonics + 1]: row 0 frequency k / (tEnd - tStart), row 1 order k, row 2
     * amplitude (the mean for k = 0, the peak amplitude sqrt(a_k^2 + b_k^2) above).
     */
    public double[][] transform() {
        double period = tEnd - tStart;
        // Written as !(period > 0) so that a NaN bound is also rejected.
        if (!(period > 0) || Double.isInfinite(period)) throw new IllegalArgumentException("Empty or invalid interval " + tStart + " .. " + tEnd);
        if (harmonics < 0) throw new IllegalArgumentException("Negative number of harmonics: " + harmonics);
        // Extra values beyond times.length are ignored.
        if (times == null || values == null || times.length < 2 || values.length < times.length) throw new IllegalArgumentException("At least two samples with values are needed");

        int h = harmonics;
        double[] re = new double[h + 1];
        double[] im = new double[h + 1];
        double w1 = 2 * Math.PI / period;
        boolean covered = false;

        for (int j = 0; j + 1 < times.length; j++) {
            double t0 = times[j];
            double t1 = times[j + 1];
            if (t1 < t0) throw new IllegalArgumentException("Sample times are not ascending at index " + j);
            // Pieces are clipped to tStart..tEnd. Parts of the interval without samples contribute
            // zero.
            double a = Math.max(t0, tStart);
            double b = Math.min(t1, tEnd);
            // This skips pieces outside the interval and pieces with equal times, so t1 - t0 below
            // is never zero.
            if (!(b > a)) continue;
            covered = true;
            // The difference is taken in double so the float values are not subtracted in float
            // precision.
            double slope = (values[j + 1] - (double) values[j]) / (t1 - t0);
            double fa = values[j] + slope * (a - t0);
            double fb = values[j] + slope * (b - t0);
            double len = b - a;

            // Trapezoid area of the clipped piece, which gives the DC term.
            re[0] += 0.5 * (fa + fb) * len;

            // p = e^(-i w1 (a - tStart)), q = e^(-i w1 len), raised to the power k below
            double p1r = Math.cos(w1 * (a - tStart));
            double p1i = -Math.sin(w1 * (a - tStart));
            double q1r = Math.cos(w1 * len);
            double q1i = -Math.sin(w1 * len);
            double pr = 1, pi = 0, qr = 1, qi = 0;
            // The powers p^k and q^k come from repeated complex multiplication, which avoids one
            // cos and sin call per harmonic.
            for (int k = 1; k <= h; k++) {
                double r = pr * p1r - pi * p1i;
                pi = pr * p1i + pi * p1r;
                pr = r;
                r = qr * q1r - qi * q1i;
                qi = qr * q1i + qi * q1r;
                qr = r;
                double theta = k * w1 * len;
                // integral over the piece = p len (fa A + fb B), A = int (1-u) e^(-i theta u), B = int u e^(-i theta u)
                double ar, ai, br, bi;
                // For small theta, (1 - q)/theta loses digits to cancellation, so a series is used
                // instead.
                if (theta < 0.1) {
                    // series: sum (-i theta)^m / (m+1)! and sum (-i theta)^m / (m! (m+2))
                    double e0r = 0, e0i = 0;
                    br = 0;
                    bi = 0;
                    double tr = 1, ti = 0;   // (-i theta)^m / m!
                    // Nine terms are enough: the first omitted term at theta = 0.1 is about
                    // 0.1^9/9! ≈ 3e-15.
                    for (int m = 0; m <= 8; m++) {
                        e0r += tr / (m + 1);
                        e0i += ti / (m + 1);
                        br += tr / (m + 2);
                        bi += ti / (m + 2);
                        double nr = ti * theta / (m + 1);
                        ti = -tr * theta / (m + 1);
                        tr = nr;
                    }
                    ar = e0r - br;
                    ai = e0i - bi;
                } else {
                    // E0 = (1 - q) / (i theta), B = (E0 - q) / (i theta); 1 / (i theta) = -i / theta
                    double e0r = -qi / theta;
                    double e0i = -(1 - qr) / theta;
                    br = (e0i - qi) / theta;
                    bi = -(e0r - qr) / theta;
                    ar = e0r - br;
                    ai = e0i - bi;
                }
                double sr = fa * ar + fb * br;
                double si = fa * ai + fb * bi;
                re[k] += len * (pr * sr - pi * si);
                im[k] += len * (pr * si + pi * sr);
            }
        }
        // This is raised when no sample piece overlaps the interval.
        if (!covered) throw new IllegalArgumentException("No samples inside " + tStart + " .. " + tEnd);

        double[][] result = new double[3][h + 1];
        for (int k = 0; k <= h; k++) {
            result[0][k] = k / period;
            result[1][k] = k;
            // The mean value over the period.
            if (k == 0) result[2][k] = re[0] / period;
            else result[2][k] = 2 / period * Math.sqrt(re[k] * re[k] + im[k] * im[k]);
        }
        return result;
    }
}
