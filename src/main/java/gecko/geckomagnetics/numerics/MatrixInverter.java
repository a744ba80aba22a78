package gecko.geckomagnetics.numerics;

/**
 * Inverse of a square matrix by Gauss-Jordan elimination with partial pivoting.
 */
public final class MatrixInverter {

    /**
     * A pivot below this fraction of the largest entry counts as zero.
     */
    private static final double SINGULAR_TOLERANCE = 1e-14;

    private MatrixInverter() {
    }

    /**
     * Writes the inverse of a into result and leaves a unchanged. For a singular (or non-finite)
     * matrix, result is filled with zeros and false is returned.
     */
    public static boolean invert(double[][] a, double[][] result) {
        int n = a.length;
        if (result.length != n) throw new IllegalArgumentException("Result must be " + n + " x " + n);
        // Augmented matrix [a | I]. After elimination the left half is the identity and columns n
        // to 2n-1 hold the inverse.
        double[][] m = new double[n][2 * n];
        double scale = 0;
        for (int i = 0; i < n; i++) {
            if (a[i].length != n || result[i].length != n) throw new IllegalArgumentException("Matrix must be " + n + " x " + n);
            for (int j = 0; j < n; j++) {
                m[i][j] = a[i][j];
                scale = Math.max(scale, Math.abs(a[i][j]));
            }
            m[i][n + i] = 1.0;
        }
        // The negated test also catches NaN, which Math.max carries through. An all-zero or an
        // empty (n = 0) matrix returns false here.
        if (!(scale > 0) || Double.isInfinite(scale)) {
            clear(result);
            return false;
        }

        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(m[row][col]) > Math.abs(m[pivot][col])) pivot = row;
            }
            // The tolerance is relative to the largest input entry, so scaling a leaves the
            // verdict unchanged. A NaN pivot also counts as singular.
            if (!(Math.abs(m[pivot][col]) > SINGULAR_TOLERANCE * scale)) {
                clear(result);
                return false;
            }
            double[] swap = m[col];
            m[col] = m[pivot];
            m[pivot] = swap;

            // Read after the swap, so this is the chosen pivot.
            double p = m[col][col];
            for (int j = 0; j < 2 * n; j++) m[col][j] /= p;
            for (int row = 0; row < n; row++) {
                if (row == col) continue;
                double f = m[row][col];
                if (f == 0) continue;
                for (int j = 0; j < 2 * n; j++) m[row][j] -= f * m[col][j];
            }
        }

        // Entries can still overflow during elimination. A non-finite one fails the whole
        // inversion.
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                if (!Double.isFinite(m[i][n + j])) {
                    clear(result);
                    return false;
                }
            }
        }
        for (int i = 0; i < n; i++) {
            System.arraycopy(m[i], n, result[i], 0, n);
        }
        return true;
    }

    private static void clear(double[][] result) {
        for (double[] row : result) java.util.Arrays.fill(row, 0.0);
    }
}
