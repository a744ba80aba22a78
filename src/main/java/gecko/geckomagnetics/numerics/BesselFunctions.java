package gecko.geckomagnetics.numerics;

/**
 * Kelvin functions ber_n and bei_n of integer order n >= 0, defined by
 * ber_n(x) + i bei_n(x) = J_n(x e^(3 pi i / 4)).
 * Small arguments use the power series, large ones the Hankel asymptotic expansion; the values
 * grow like e^(x / sqrt 2) and overflow to infinity above x of about 1000.
 */
public final class BesselFunctions {

    /**
     * Arguments at or above this use the asymptotic expansion; both agree to about 1e-13 there.
     */
    static final double ASYMPTOTIC_LIMIT = 25.0;

    private static final double SQRT_HALF = Math.sqrt(0.5);
    private static final double COS_3PI_4 = -SQRT_HALF;
    private static final double SIN_3PI_4 = SQRT_HALF;

    private BesselFunctions() {
    }

    public static double ber(int n, double x) {
        return kelvin(n, x)[0];
    }

    public static double bei(int n, double x) {
        return kelvin(n, x)[1];
    }

    /**
     * Returns {ber_n(x), bei_n(x)}.
     */
    public static double[] kelvin(int n, double x) {
        if (n < 0) throw new IllegalArgumentException("Order of ber/bei must not be negative: " + n);
        if (Double.isNaN(x)) return new double[]{Double.NaN, Double.NaN};
        double[] result;
        // The series uses powers of x directly, so it needs no sign correction for negative x.
        if (Math.abs(x) < ASYMPTOTIC_LIMIT) {
            result = series(n, x);
        } else {
            result = asymptotic(n, Math.abs(x));
            // J_n(-z) = (-1)^n J_n(z)
            if (x < 0 && n % 2 == 1) {
                result[0] = -result[0];
                result[1] = -result[1];
            }
        }
        return result;
    }

    /**
     * Power series J_n(z) = sum (-z^2/4)^k (z/2)^n / (k! (k+n)!) with z = x e^(3 pi i / 4), so that
     * -z^2/4 = i x^2 / 4.
     */
    static double[] series(int n, double x) {
        // first term (z/2)^n / n!
        double re = 1.0;
        double im = 0.0;
        double zr = 0.5 * x * COS_3PI_4;
        double zi = 0.5 * x * SIN_3PI_4;
        // This builds (z/2)^n / n! one factor at a time, which avoids n! and the power overflowing
        // on their own.
        for (int j = 1; j <= n; j++) {
            double r = (re * zr - im * zi) / j;
            im = (re * zi + im * zr) / j;
            re = r;
        }
        double sumRe = re;
        double sumIm = im;
        double q = 0.25 * x * x;
        // The loop is capped at 500 terms. Below ASYMPTOTIC_LIMIT it converges long before the
        // cap.
        for (int k = 1; k < 500; k++) {
            // multiply by i q / (k (k + n))
            double factor = q / ((double) k * (k + n));
            double r = -im * factor;
            im = re * factor;
            re = r;
            sumRe += re;
            sumIm += im;
            // The term-size test alone could stop while the terms are still growing. Requiring k(k
            // + n) > q ensures the ratio of successive terms is below 1.
            if (Math.abs(re) + Math.abs(im) <= 1e-17 * (Math.abs(sumRe) + Math.abs(sumIm))
                    && (double) k * (k + n) > q) {
                break;
            }
        }
        return new double[]{sumRe, sumIm};
    }

    /**
     * Hankel expansion J_n = (H1_n + H2_n) / 2 at arg z = 3 pi / 4 for x > 0; H2 grows with
     * e^(x / sqrt 2) and H1 decays with e^(-x / sqrt 2).
     */
    static double[] asymptotic(int n, double x) {
        double xs = x * SQRT_HALF;
        double mu = 4.0 * n * n;

        // H2 part: e^(x/sqrt2) / sqrt(2 pi x) * e^(i theta2) * sum (-i)^k a_k / z^k
        double[] s2 = hankelSum(mu, x, -1);
        double theta2 = xs + n * Math.PI / 2 - Math.PI / 8;
        // Folding 1/sqrt(2 pi x) into the exponent means overflow starts only when the whole
        // product exceeds the double range, at x of about 1000.
        double amp2 = Math.exp(xs - 0.5 * Math.log(2 * Math.PI * x));
        double c2 = Math.cos(theta2);
        double d2 = Math.sin(theta2);
        double re = amp2 * (c2 * s2[0] - d2 * s2[1]);
        double im = amp2 * (c2 * s2[1] + d2 * s2[0]);

        // H1 part: e^(-x/sqrt2) / sqrt(2 pi x) * e^(i theta1) * sum i^k a_k / z^k
        double[] s1 = hankelSum(mu, x, 1);
        double theta1 = -xs - n * Math.PI / 2 - 5 * Math.PI / 8;
        // At x = 25 this part is about e^(-35) ≈ 6e-16 relative to the H2 part, which is at
        // rounding level.
        double amp1 = Math.exp(-xs - 0.5 * Math.log(2 * Math.PI * x));
        double c1 = Math.cos(theta1);
        double d1 = Math.sin(theta1);
        re += amp1 * (c1 * s1[0] - d1 * s1[1]);
        im += amp1 * (c1 * s1[1] + d1 * s1[0]);

        return new double[]{re, im};
    }

    /**
     * Sum over k of (sign i)^k a_k(n) / z^k, a_k = prod_{j=1..k} (mu - (2j-1)^2) / (k! 8^k), cut at
     * the smallest term.
     */
    private static double[] hankelSum(double mu, double x, int sign) {
        // (sign i) / z = sign (sin(3 pi / 4) + i cos(3 pi / 4)) / x
        double wr = sign * SIN_3PI_4;
        double wi = sign * COS_3PI_4;
        double sumRe = 1.0;
        double sumIm = 0.0;
        double tRe = 1.0;
        double tIm = 0.0;
        double last = 1.0;
        // The cap only bounds the loop. The series is normally cut earlier by the size checks
        // below.
        for (int k = 1; k < 200; k++) {
            double odd = 2.0 * k - 1.0;
            double factor = (mu - odd * odd) / (8.0 * k * x);
            double r = (tRe * wr - tIm * wi) * factor;
            tIm = (tRe * wi + tIm * wr) * factor;
            tRe = r;
            double size = Math.abs(tRe) + Math.abs(tIm);
            // The asymptotic series diverges, so summing stops at the first term that grows. That
            // gives the smallest truncation error.
            if (size == 0.0 || size > last) break;
            sumRe += tRe;
            sumIm += tIm;
            last = size;
            if (size < 1e-17) break;
        }
        return new double[]{sumRe, sumIm};
    }
}
