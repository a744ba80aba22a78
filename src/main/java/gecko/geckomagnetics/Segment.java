package gecko.geckomagnetics;

/*!
\class Segment

\brief A class to abstract points along a waveform

This class is meant to abstract a line segment along a waveform. It simply
contains two end points (<TT>start</TT> and <TT>end</TT>) and exposes a few
convenience methods for calculating metrics such as delta value, line slope,
and the segment duration.
 */
public class Segment {

    /// A field to hold the value of the start point of this is segment.
    public final double startPoint;
    /// A field to hold the value of segment end point.
    public final double endPoint;

    /// The point in time that this segment starts at.
    public final double startTime;
    /// The point in time at which this segment ends.
    public final double endTime;

    // Samples, allocated by allocateSamples()
    private double samples[];



    /*!
    \method Segment()

    \brief Create a waveform segment

    This constructor simply instantiates an instance of a waveform segment
    object. It takes four arguments that specify the segment values and times.

    \param[in] _startValue The value of the start point
    \param[in] _endValue The value of the end point
    \param[in] _startTime The start point time, in seconds
    \param[in] _endTime The end point time, in seconds
     */
    public Segment(double _startValue, double _endValue,
            double _startTime, double _endTime) {
        // Values and times are stored as given, so the end time may precede the start time; the
        // duration, delta and slope getters use absolute values to cope with that.
        startPoint = _startValue;
        endPoint = _endValue;
        startTime = _startTime;
        endTime = _endTime;
    }



    /*!
    \method getDeltaValue()

    \brief Get the change in the value of the segment.

    This method calculates the segment resolution in the y-axis. It does a
    simple subtraction of the values of the end and start points.

    \return The delta of the two values
     */
    public double getDeltaValue() { return(Math.abs(this.endPoint - this.startPoint)); }



    /*!
    \method getDuration()

    \brief Get the duration of the segment.

    This method calculates the time duration of the segment. It does a simple
    subtraction of the end and start times.

    \return The segment duration
     */
    public double getDuration() { return(Math.abs(this.endTime - this.startTime)); }



    /*!
    \method getSlope()

    \brief Get the slope of the segment.

    This method calculates, you guessed it, the slope of the segment.

    \return the slope of the segment, in, or per, seconds.
     */
    public double getSlope() {
        // Always non-negative, so a falling edge gives the same slope as a rising one. If start
        // and end times are equal, the result is Infinity, or NaN when the values are also equal.
        // Example: start 2, end -4 over 0 s to 3 s gives 2.
        return(Math.abs((this.endPoint - this.startPoint)/(this.endTime - this.startTime)));
    }



    /*!
    \method allocateSamples()

    \brief Allocate the samples array.

    When the calling object wants to gain control of the sampled data array, it calls
    this method to tell the object to allocate the array itself. The size of the array
    must be specified.

    \param _size The number of samples in the segment
     */
    public void allocateSamples(int _size) {
        // Each call replaces the previous array, so earlier samples are lost and every entry
        // starts at 0.0.
        samples = new double[_size];
    }



    /*!
    \method getSample()

    \brief Get a sample from a specified offset

    Use this method to get a sample from the segment. The offset at which to get the
    sample from is passed in. If the index is outside the bounds of the array,
    Double.NaN is returned.

    \param index The index from which to get a sample

    \return the value of the sample at the index
     */
    public double getSample(int index) {
        // allocateSamples() must have been called first, or reading samples.length throws a
        // NullPointerException. Indices out of range yield NaN instead of an exception.
        if((index < samples.length) && (index >= 0))
            return(samples[index]);
        else
            return(Double.NaN);
    }



    /*!
    \method setSample()

    \brief Set a sample.

    Use this method to associate a value to a sample.

    \param index The offset at which to set the sample, range is 0 <= index        < number of elements allocated
    \param value The value to set the sample with
     */
    public void setSample(int index, double value) {
        // Writes to an index outside 0..length-1 are dropped without any error.
        if((index < samples.length) && (index >= 0))
            samples[index] = value;
    }





    /*!
    \method toString()

    \brief To String method

    This method returns a string with a lot of helpful information fromt he
    object.

    \return some info about the segment.
     */
    @Override
    public String toString() {
        // Duration and delta come from the getters, so they are absolute values even when the end
        // is below the start.
        return("Start time: "       + startTime     + " s" + "\n" +
                "End time: "        + endTime       + " s" + "\n" +
                "Start point: "     + startPoint            + "\n" +
                "End point: "       + endPoint              + "\n" +
                "Segment length: "  + this.getDuration()    + " s" + "\n" +
                "Segment delta: "   + this.getDeltaValue());
    }
}
