/*
 * Holds a sampled signal as parallel arrays of double times and float values, and derives
 * measurements from it: value lookup, interval averages and RMS, extrema, period and a Fourier
 * transform. Edge detection splits a rectangular signal into segments.
 * getFluxDensityLinearSegments reads this waveform at those segment boundaries and averages a
 * second waveform over each one. Interval methods need both bounds to equal stored time values
 * exactly, otherwise they throw WaveformException. Three flags record a sinusoidal base,
 * rectification and HF ripple.
 */
package gecko.geckomagnetics;

import gecko.geckomagnetics.numerics.FourierTransform;

import java.util.ArrayList;
import java.util.Collections;

public class Waveform {
    public final String name;
    private double[] timeSeries;
    private float[] dataSeries;


    /**
     * Defaults mark a plain sinusoid; hasSinusoidalBase is the only setter of these flags.
     */
    private boolean sinusoidal = true;
    private boolean rectified = false;
    private boolean hfRipple = false;

    //information used for segment edge-detection purposes.
    private static final double edgeSlopeThreshold = 100.0;
    /**
     * Together with edgeSlopeThreshold this gates edge detection: a jump must be at least 100
     * times the previous step and at least 1% of the new value.
     */
    private static final double edgeRelativeThreshold = 1 / 100.0;

    public Waveform(String name, int size) {
        this.name = name;
        this.timeSeries = new double[size];
        this.dataSeries = new float[size];
    }

    /**
     * Unlike the other constructors, this one keeps the caller's time array itself, so later
     * changes to that array show up here; values start at zero.
     */
    public Waveform(String name, double[] times) {
        this.name = name;
        this.timeSeries = times;
        this.dataSeries = new float[times.length];
    }

    public Waveform(String name, double[] times, float[] values) {

        this.name = name;
        this.timeSeries = new double[times.length];
        this.dataSeries = new float[values.length];

        System.arraycopy(times, 0, timeSeries, 0, timeSeries.length);
        System.arraycopy(values, 0, dataSeries, 0, dataSeries.length);
    }

    /**
     * Values are narrowed from double to float on storage, so precision beyond float is lost.
     */
    public Waveform(String name, double[] times, double[] values) {

        this.name = name;
        this.timeSeries = new double[times.length];
        this.dataSeries = new float[values.length];

        System.arraycopy(times, 0, timeSeries, 0, timeSeries.length);

        for (int i = 0; i < values.length; i++) {
            dataSeries[i] = (float) values[i];
        }
    }

    /**
     * rectified and hfRipple can only be true when sin is true; e.g. (false, true, true) leaves
     * all three flags false.
     */
    public void hasSinusoidalBase(boolean sin, boolean rect, boolean hf) {
        this.sinusoidal = sin;
        this.rectified = rect && sin;
        this.hfRipple = sin && hf;
    }

    public boolean isSinusoidal() {
        return sinusoidal;
    }

    public boolean isRectified() {
        return rectified;
    }

    public boolean hasHFRipple() {
        return hfRipple;
    }

    public void setValuesAtIndex(int index, float value) {
        this.dataSeries[index] = value;
    }

    public double getValue(double t) throws WaveformException {
        return getValue(t, 0.f);
    }

    /**
     * timeTolerancePercent is a fraction (0.01 means 1%, as the message shows by multiplying by
     * 100). An exact time match wins; otherwise every sample time within that fraction of t
     * qualifies, and the earliest qualifying time is returned rather than the nearest. E.g. for t
     * = 1.0e-3 and 0.01, times 0.995e-3 and 1.004e-3 both qualify and 0.995e-3 is used. The
     * tolerance is relative to t, so for t = 0 only an exact match can succeed.
     */
    public double getValue(double t, double timeTolerancePercent) throws WaveformException {
        int index = -1;
        for (int i = 0; i < timeSeries.length; i++) {
            if (timeSeries[i] == t) {
                index = i;
                break;
            }
        }
        if (index > -1) return dataSeries[index];
        else {
            if (timeTolerancePercent > 0.f) {
                ArrayList<Double> list = new ArrayList<Double>();
                for (double d : timeSeries) {
                    if (Math.abs(t - d) / t <= timeTolerancePercent) {
                        list.add(d);
                    }
                }
                Collections.sort(list); //small to high
                if (list.isEmpty()) {
                    throw new WaveformException(this, "There is no data point within " + timeTolerancePercent * 100 + "% of time " + t + " in waveform " + name);
                }
                else {
                    for (int j = 0; j < timeSeries.length; j++) {
                        if (timeSeries[j] == list.get(0).doubleValue()) return dataSeries[j];
                    }
                }
            }
            throw new WaveformException(this, "There is no data point for the time " + t + " in waveform " + name);
        }
    }

    public double[] getTimeSeriesCopy() {
        double[] returnValue = new double[timeSeries.length];
        System.arraycopy(timeSeries, 0, returnValue, 0, timeSeries.length);
        return returnValue;
    }

    /**
     * Returns the stored array itself, so writes through it change this waveform;
     * getTimeSeriesCopy returns an independent array.
     */
    public double[] getTimeSeriesOriginal() {
        return timeSeries;
    }

    /**
     * Widens each float value to double in a new array.
     */
    public double[] getDataSeriesCopy() {
        double[] returnValue = new double[dataSeries.length];
        for (int i = 0; i < dataSeries.length; i++) {
            returnValue[i] = dataSeries[i];
        }
        return returnValue;
    }

    public float[] getDataSeriesOriginal() {
        return dataSeries;
    }

    /**
     * Detects edges in a rectangular waveform
     * The edge is fixed at the data point where the steep slope starts, returns a set of square non-overlapping segments
     */

    public Segment[] findEdgesInRectangularWaveform() {
        // Work runs on copies, so the stored series are never modified. Checks start at i = 3
        // because the slope ratio needs two previous steps. After a flat step, a nonzero jump
        // yields an infinite ratio and passes the first test, while two flat steps give NaN and
        // never pass. Example y = 0, 0.01, 0.02, 5: at i = 3 the ratio is 4.98 / 0.01 = 498 and
        // the relative jump is 4.98 / 5 ≈ 1, so the segment from t[0] closes at t[2] and a new one
        // starts at t[3].
        double[] t = getTimeSeriesCopy();
        double[] y = getDataSeriesCopy();

        double lastval = y[0];
        double lasttime = t[0];
        ArrayList<Segment> segments = new ArrayList<Segment>();
        Segment s;
        double slope, slope_rel;
        for (int i = 1; i < t.length; i++) {
            if (i > 2) {
                slope = Math.abs((y[i] - y[i - 1]) / (y[i - 1] - y[i - 2])); //ratio between 2 consecutive slopes
                slope_rel = Math.abs((y[i] - y[i - 1]) / y[i]);
                if (slope >= edgeSlopeThreshold && slope_rel >= edgeRelativeThreshold) {
                    s = new Segment(lastval, y[i - 1], lasttime, t[i - 1]); //end segment.
                    if (lasttime == t[i - 1]) {
                        //do not add, t1-t2 = 0 -> lost edge with nan slope
                    }
                    else if (lasttime - t[i - 1] == 0) {
                        //do not add, t1-t2 ~ 0 (FP limit) -> lost edge with nan slope
                    }
                    else {
                        segments.add(s);
                    }
                    //start new segment
                    lastval = y[i];
                    lasttime = t[i];
                }
            }
        }
        //complete segments for the last segment
        if ((segments.size() > 0)) {
            // The closing segment from the last edge to the final sample is added only when at
            // least one edge was found, so a waveform without edges returns an empty array.
            if (segments.get(segments.size() - 1).endTime != t[t.length - 1]) { //close last rectangular segment
                s = new Segment(lastval, y[y.length - 1], lasttime, t[t.length - 1]);
                if (s.getDuration() > 0) {
                    segments.add(s);
                }
            }
        }

        return segments.toArray(new Segment[0]);
    }

    /**
     * Each sample is weighted by the step to its predecessor, with the step to the next sample at
     * index 0, so the sum spans one step more than tEnd - tStart; the divisor adds the last step
     * to match. E.g. times 0, 1, 2 with values 1, 1, 1 sum to 3, divided by 2 + 1, giving 1. If a
     * time occurs twice, the last index with it is used.
     */
    public double getAverage(double tStart, double tEnd) throws WaveformException {
        //get index
        int startIndex = -1;
        int endIndex = -1;
        for (int i = 0; i < timeSeries.length; i++) {
            if (timeSeries[i] == tStart) startIndex = i;
            if (timeSeries[i] == tEnd) endIndex = i;
        }
        if (startIndex < 0 || endIndex < 0) {
            throw new WaveformException(this, "Interval " + tStart + " .. " + tEnd + " does not start and end at data points of waveform " + name);
        }

        double avg = 0.0;
        double dt = 0.0;
        for (int i = startIndex; i <= endIndex; i++) {
            if (i > 0) dt = timeSeries[i] - timeSeries[i - 1];
            else dt = timeSeries[i + 1] - timeSeries[i];
            avg += dataSeries[i] * dt; //integrate
        }
        return avg / (tEnd - tStart + dt); //divide by integration interval
    }

    /**
     * will call getAverage(double,double) for first and last index in interval
     */
    public double getAverage() {
        // Any WaveformException is printed and 0 is returned; the full-span bounds are themselves
        // stored times.
        try {
            return getAverage(timeSeries[0], timeSeries[timeSeries.length - 1]);
        } catch (WaveformException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same integration and divisor as getAverage, applied to squared values before the square
     * root; e.g. times 0, 1, 2 with values 2, 2, 2 give sqrt(12 / 3) = 2.
     */
    public double getRMS(double tStart, double tEnd) throws WaveformException {
        //get index
        int startIndex = -1;
        int endIndex = -1;
        for (int i = 0; i < timeSeries.length; i++) {
            if (timeSeries[i] == tStart) startIndex = i;
            if (timeSeries[i] == tEnd) endIndex = i;
        }
        if (startIndex < 0 || endIndex < 0) {
            throw new WaveformException(this, "Interval " + tStart + " .. " + tEnd + " does not start and end at data points of waveform " + name);
        }
        double avg = 0.0;
        double dt = 0.0;
        for (int i = startIndex; i <= endIndex; i++) {
            if (i > 0) dt = timeSeries[i] - timeSeries[i - 1];
            else dt = timeSeries[i + 1] - timeSeries[i];
            avg += dataSeries[i] * dataSeries[i] * dt; //integrate
        }
        return Math.sqrt(avg / (tEnd - tStart + dt)); //divide by integration interval
    }

    /**
     * will call getRMS(double,double) for first and last index in interval
     */
    public double getRMS() {
        try {
            return getRMS(timeSeries[0], timeSeries[timeSeries.length - 1]); //rms thru entire wave
        } catch (WaveformException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Every segment start and end time must be an exact sample time both here and in rectifiedB. A
     * single failure discards all segments and returns null. Each result holds this waveform's
     * values at the boundaries, with rectifiedB's average over the interval stored as sample 0.
     */
    public Segment[] getFluxDensityLinearSegments(Segment[] segments, Waveform rectifiedB) {
        //get B values at the specified timestamps
        Segment[] B = new Segment[segments.length];
        try {
            for (int i = 0; i < segments.length; i++) {
                double start = getValue(segments[i].startTime);
                double end = getValue(segments[i].endTime);
                B[i] = new Segment(start, end, segments[i].startTime, segments[i].endTime);
                B[i].allocateSamples(1);
                double avg = rectifiedB.getAverage(segments[i].startTime, segments[i].endTime);
                B[i].setSample(0, avg);
            }
        } catch (WaveformException e) {
            System.out.println("Cannot parse waveform!");
            e.printStackTrace();
            return null;
        }
        return B;
    }

    /**
     * The transform covers the full stored span and returns null if it throws; callers index into
     * the result directly.
     */
    public double[][] doFourier(int harmonics) {
        FourierTransform ft = new FourierTransform(timeSeries, dataSeries, timeSeries[0], timeSeries[timeSeries.length - 1], harmonics);
        try {
            return ft.transform();
        } catch (Exception e) {
            System.out.println("Cannot perform fourier transform of Waveform " + name);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Treats the span from first to last sample as one period; the fundamental frequency is its
     * inverse.
     */
    public double getPeriod() {
        return timeSeries[timeSeries.length - 1] - timeSeries[0];
    }

    public double getMax() {
        float max = dataSeries[0];
        for (float f : dataSeries) if (f > max) max = f;
        return max;
    }

    public double getMin() {
        float min = dataSeries[0];
        for (float f : dataSeries) if (f < min) min = f;
        return min;
    }

    /**
     * end is inclusive; start and end are array indices, not times.
     */
    public double getMax(int start, int end) {
        float max = dataSeries[start];
        for (int i = start + 1; i <= end; i++) if (dataSeries[i] > max) max = dataSeries[i];
        return max;
    }

    public double getMin(int start, int end) {
        float min = dataSeries[start];
        for (int i = start + 1; i <= end; i++) if (dataSeries[i] < min) min = dataSeries[i];
        return min;
    }

    /**
     * Goes through the copying constructor, so the new waveform owns fresh arrays, but its three
     * flags are back at their defaults.
     */
    public Waveform copy() {
        return new Waveform(name, timeSeries, dataSeries);
    }

}
