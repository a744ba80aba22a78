/*
 * Small stand-in for the material and wire database (gecko.geckodb), which is outside code not
 * available here. It holds only what this project calls.
 */
package gecko.geckodb;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * The measured core loss map of one material, in two parts: LF (sinusoidal excitation) and HF
 * (symmetric triangular flux). Each row is {TEMP [degC], BDC [T], FREQ [Hz], DELTAB peak-to-peak [T],
 * P [W/m^3]}. Steinmetz parameters are fitted locally from the rows around a request.
 */
public class LossMap
{
    /** How much data a loss map part holds. */
    public enum Completeness
    {
        /** No rows. */
        EMPTY,
        /** Some rows, but at least one (TEMP, BDC) layer lacks a full grid of 2 or more f by 2 or more deltaB. */
        PARTIAL,
        /** Every (TEMP, BDC) layer holds a full grid of 2 or more f by 2 or more deltaB. */
        COMPLETE
    }

    private static final int TEMP = 0, BDC = 1, FREQ = 2, DELTAB = 3, P = 4;

    private final int id;
    private final String name;
    private final GeckoDB database;
    private final Completeness lfState;
    private final Completeness hfState;
    private boolean loaded;
    private double[][] lfRows;
    private double[][] hfRows;

    /**
     * @param id       the material ID.
     * @param name     the material name.
     * @param database the database holding the loss rows; the states are known right away.
     */
    public LossMap(int id, String name, GeckoDB database)
    {
        this.id = id;
        this.name = name;
        this.database = database;
        this.lfState = stateOf(database.getLossMapRows(id, false));
        this.hfState = stateOf(database.getLossMapRows(id, true));
    }

    private LossMap(LossMap other)
    {
        this.id = other.id;
        this.name = other.name;
        this.database = other.database;
        this.lfState = other.lfState;
        this.hfState = other.hfState;
        this.loaded = other.loaded;
        this.lfRows = copyRows(other.lfRows);
        this.hfRows = copyRows(other.hfRows);
    }

    public Completeness getHFLossMapState()
    {
        return hfState;
    }

    public Completeness getLFLossMapState()
    {
        return lfState;
    }

    /**
     * Fits Steinmetz parameters to the loss map near a working point. The request only chooses the
     * grid cell, so any value (0, negative, far outside the grid) is accepted.
     *
     * @param hf          true for the HF part, giving {ki, alpha, beta} with P = ki*(2f)^alpha*deltaB^beta;
     *                    false for the LF part, giving {k, alpha, beta} with P = k*f^alpha*(deltaB/2)^beta.
     * @param deltaB      peak-to-peak flux density swing [T].
     * @param f           frequency [Hz].
     * @param bdc         DC bias flux density [T].
     * @param temperature core temperature [degC].
     * @return a new array {k, alpha, beta}, or null when this part holds no data.
     * @throws SparseLossMapException when the part has data but not enough around the request.
     */
    public double[] extractSteinmetzParameters(boolean hf, double deltaB, double f, double bdc, double temperature)
            throws SparseLossMapException
    {
        double[][] rows = loaded ? (hf ? hfRows : lfRows) : database.getLossMapRows(id, hf);
        if (rows == null || rows.length == 0)
            return null;

        // The temperature layer nearest the request, then the bias layer nearest the request.
        double t = nearest(rows, TEMP, temperature);
        double b = nearest(layer(rows, TEMP, t), BDC, bdc);
        double[][] grid = layer(layer(rows, TEMP, t), BDC, b);

        double[] fs = distinct(grid, FREQ);
        double[] dbs = distinct(grid, DELTAB);
        String where = (hf ? "HF" : "LF") + " loss map of " + name + " at " + t + " degC, Bdc " + b + " T";
        if (fs.length < 2 || dbs.length < 2)
            throw new SparseLossMapException(where + " has fewer than 2 frequencies or flux swings");

        int i = cell(fs, f);
        int j = cell(dbs, deltaB);
        // lnP[a][b] at (fs[i + a], dbs[j + b])
        double[][] lnP = new double[2][2];
        for (int a = 0; a < 2; a++)
        {
            for (int c = 0; c < 2; c++)
            {
                double p = lookup(grid, fs[i + a], dbs[j + c]);
                if (!(p > 0))
                    throw new SparseLossMapException(where + " has no usable point at f " + fs[i + a] + " Hz, deltaB " + dbs[j + c] + " T");
                lnP[a][c] = Math.log(p);
            }
        }

        double[] lnX = new double[2];
        double[] lnY = new double[2];
        for (int a = 0; a < 2; a++)
        {
            lnX[a] = Math.log(hf ? 2 * fs[i + a] : fs[i + a]);
            lnY[a] = Math.log(hf ? dbs[j + a] : dbs[j + a] / 2);
        }

        double alpha = 0.5 * ((lnP[1][0] - lnP[0][0]) + (lnP[1][1] - lnP[0][1])) / (lnX[1] - lnX[0]);
        double beta = 0.5 * ((lnP[0][1] - lnP[0][0]) + (lnP[1][1] - lnP[1][0])) / (lnY[1] - lnY[0]);
        double lnK = 0;
        for (int a = 0; a < 2; a++)
            for (int c = 0; c < 2; c++)
                lnK += 0.25 * (lnP[a][c] - alpha * lnX[a] - beta * lnY[c]);

        return new double[]{Math.exp(lnK), alpha, beta};
    }

    public boolean isLoadedIntoMemory()
    {
        return loaded;
    }

    /** Caches both parts in memory. Does nothing when both parts are empty. */
    public void loadLossMapIntoMemory()
    {
        if (lfState == Completeness.EMPTY && hfState == Completeness.EMPTY)
            return;
        lfRows = database.getLossMapRows(id, false);
        hfRows = database.getLossMapRows(id, true);
        loaded = true;
    }

    /** Drops the cached rows; later extractions read from the database again. */
    public void destroyMemoryLossMap()
    {
        lfRows = null;
        hfRows = null;
        loaded = false;
    }

    /** @return a copy sharing the database, with its own copy of any cached rows. */
    public LossMap deepCopy()
    {
        return new LossMap(this);
    }

    private static Completeness stateOf(double[][] rows)
    {
        if (rows.length == 0)
            return Completeness.EMPTY;
        for (double t : distinct(rows, TEMP))
        {
            double[][] tLayer = layer(rows, TEMP, t);
            for (double b : distinct(tLayer, BDC))
            {
                double[][] grid = layer(tLayer, BDC, b);
                double[] fs = distinct(grid, FREQ);
                double[] dbs = distinct(grid, DELTAB);
                if (fs.length < 2 || dbs.length < 2 || grid.length < fs.length * dbs.length)
                    return Completeness.PARTIAL;
                for (double f : fs)
                    for (double d : dbs)
                        if (Double.isNaN(lookup(grid, f, d)))
                            return Completeness.PARTIAL;
            }
        }
        return Completeness.COMPLETE;
    }

    /** The value in the given column nearest the target (the first such on a tie or a NaN target). */
    private static double nearest(double[][] rows, int column, double target)
    {
        double best = rows[0][column];
        for (double[] row : rows)
        {
            if (Math.abs(row[column] - target) < Math.abs(best - target))
                best = row[column];
        }
        return best;
    }

    private static double[][] layer(double[][] rows, int column, double value)
    {
        return Arrays.stream(rows).filter(r -> r[column] == value).toArray(double[][]::new);
    }

    private static double[] distinct(double[][] rows, int column)
    {
        TreeSet<Double> values = new TreeSet<>();
        for (double[] row : rows)
            values.add(row[column]);
        return values.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /** Index i of the cell [axis[i], axis[i + 1]] holding x, clamped to the grid edges. */
    private static int cell(double[] axis, double x)
    {
        int i = 0;
        while (i < axis.length - 2 && x >= axis[i + 1])
            i++;
        return i;
    }

    /** P at (f, deltaB) in a layer, or NaN when there is no such row. */
    private static double lookup(double[][] grid, double f, double deltaB)
    {
        for (double[] row : grid)
        {
            if (row[FREQ] == f && row[DELTAB] == deltaB)
                return row[P];
        }
        return Double.NaN;
    }

    private static double[][] copyRows(double[][] rows)
    {
        if (rows == null)
            return null;
        double[][] copy = new double[rows.length][];
        for (int i = 0; i < rows.length; i++)
            copy[i] = rows[i].clone();
        return copy;
    }
}
