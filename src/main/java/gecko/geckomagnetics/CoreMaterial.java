package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;
import gecko.geckodb.GeneralDBRecord;
import gecko.geckodb.LossMap;
import gecko.geckodb.SparseLossMapException;

import java.util.ArrayList;
import java.util.Scanner;

/**
 * This class represents a single, specific core material (as chosen from the GeckoMagneticsDB database) which
 * may possibly be made of several pieces in several known core shapes or toroids.
 */
public class CoreMaterial
{

    public static final double MAGNETIC_CONSTANT = 1.2566370614359173e-06; /*Magnetic constant, u0 in Wb/A-m*/

    private double initialPermeability;
    private GeckoDB database;
    private LossMap lossMap;
    private GeneralDBRecord dbRecord;
    private double[][] lastUsedBHCurve = null;
    private double bhCurveTemperature;

    private double[][] lastUsedMurHCurve = null;
    private double murHCurveTemperature;

    private String name;

    public double alpha, beta, k;

    private double bMax;

    public CoreMaterial()
    {
        initialPermeability = 3250.0;
    }

    /**
     * Creates a representation of a core material in the system.
     *
     * @param name    The string name of the material.
     * @param initial The initial relative permeability at zero flux density.
     * @param bMax    The maximum flux density before saturation.
     */
    public CoreMaterial(String name, double initial, double bMax, double alpha, double beta, double k)
    {
        this.initialPermeability = initial;
        this.bMax = bMax;
        this.alpha = alpha;
        this.beta = beta;
        this.k = k;
        this.name = name;
    }

    /**
     * Creates a CoreMaterial object from a general DB record.  The DB record is assumed to be of a complete core material entry.  If
     * the loss map is not usable, the Steinmetz parameters are loaded instead where available.
     * This record provides the data required.
     *
     * @param record The record providing the required data to create the CoreMaterial object.
     */
    public CoreMaterial(GeneralDBRecord record, GeckoDB database)
    {
        this.database = database;
        this.lossMap = new LossMap((Integer) record.getFieldData("ID"), (String) record.getFieldData("NAME"), this.database);
        this.initialPermeability = (double) record.getFieldData("INITIAL_MU");
        this.name = (String) record.getFieldData("NAME");
        this.bMax = (double) record.getFieldData("BMAX");
        this.dbRecord = record;
        if (!isLossMapUsable())
        {
            //In this case, the loss map is not usable; use Steinmetz parameters instead.
            //See if a Steinmetz record is available.
            int coreID = (int) record.getFieldData("ID");
            GeneralDBRecord sm = this.database.getSteinmetzParameters(coreID);
            if (sm != null)
            {
                this.k = (double) sm.getFieldData("K");
                this.alpha = (double) sm.getFieldData("ALPHA");
                this.beta = (double) sm.getFieldData("BETA");
            }
        }
    }

    private CoreMaterial(GeckoDB database, GeneralDBRecord dbRecord)
    {
        this.database = database;
        this.initialPermeability = (double) dbRecord.getFieldData("INITIAL_MU");
        this.name = (String) dbRecord.getFieldData("NAME");
        this.bMax = (double) dbRecord.getFieldData("BMAX");
        this.dbRecord = dbRecord;
    }

    /**
     * Replaces the shared loss map with a private deep copy, so a clone made by deepCopy does not
     * alter the original's map. Does nothing when there is no loss map.
     */
    public void setLossMapDeepCopy()
    {
        if (lossMap != null)
        {
            this.lossMap = lossMap.deepCopy();
        }
    }

    /**
     * Gets the initial permeability of this core
     *
     * @return initial permeability in H/m
     */
    public double getPermeability()
    {
        // Converts relative permeability to absolute, e.g. 3250 * 1.2566e-6 gives about 4.084e-3
        // H/m.
        return initialPermeability * MAGNETIC_CONSTANT;
    }

    /**
     * Gets the initial relative permeability of this core (u/u0)
     *
     * @return initial relative permeability
     */
    public double getRelativePermeability()
    {
        return initialPermeability;
    }

    /**
     * Returns true if any of the loss map parts are usable;
     *
     * @return true if the loss map has usable parts.
     */
    public final boolean isLossMapUsable()
    {
        if (this.lossMap == null)
            return false;

        // Either frequency range having data is enough, so a map with only a low-frequency part
        // still counts as usable and Steinmetz parameters are not loaded.
        return (lossMap.getHFLossMapState() != LossMap.Completeness.EMPTY ||
                lossMap.getLFLossMapState() != LossMap.Completeness.EMPTY);
    }

    /**
     * Used to check if the HF loss map part is usable.
     *
     * @return true if the loss map has usable parts.
     */
    public boolean isLossMapUsableForHF()
    {
        return lossMap != null && lossMap.getHFLossMapState() != LossMap.Completeness.EMPTY;
    }

    private double integrandKernel(double x, double alpha, double beta)
    {
        // The factor 2^(beta - alpha) is constant in x, so it scales the integral and never
        // changes its shape.
        return Math.pow(Math.abs(Math.cos(x)), alpha) * Math.pow(2, beta - alpha);
    }

    // Ki is used to convert primary Steinmetz parameters K, alpha and beta to an approximate iGSE k-coefficient.
    public double getKi(double k, double alpha, double beta)
    {
        // The integral runs over one full period, 0 to 2*pi, split into 100 steps of about 0.0628.
        double upperBound = 2 * Math.PI;
        int divisions = 100;
        double dx = upperBound / divisions;

        // Trapezoid rule: both end points get half weight here, and the loop adds the inner samples.
        double sum = 0.5 * (integrandKernel(0, alpha, beta) + integrandKernel(upperBound, alpha, beta));
        for (int count = 1; count < divisions; count++)
        {
            sum += integrandKernel(count * dx, alpha, beta);
        }
        double integral = sum * dx;

        // Divides by the integral, so ki = k / ((2*pi)^(alpha - 1) * integral). getK multiplies by
        // the same factor, so getK(getKi(k, a, b), a, b) returns k.
        return k / (Math.pow(2 * Math.PI, alpha - 1) * integral);
    }

    // Another integral expression used to confirm ki conversions.  Used in confirming the value of k from ki using the ki expression.
    public double getK(double ki, double alpha, double beta)
    {
        double upperBound = 2 * Math.PI;
        int divisions = 100;
        double dx = upperBound / divisions;

        // This is the same quadrature as getKi, so the two conversions stay exact inverses of each
        // other.
        double sum = 0.5 * (integrandKernel(0, alpha, beta) + integrandKernel(upperBound, alpha, beta));
        for (int count = 1; count < divisions; count++)
        {
            sum += integrandKernel(count * dx, alpha, beta);
        }

        double integral = sum * dx;

        return ki * (Math.pow((2 * Math.PI), alpha - 1) * integral);
    }

    /**
     * Returns the Steinmetz coefficients K, \alpha and \beta which correspond as closely as possible to the requested
     * flux density.
     *
     * @param deltaB    The peak-to-peak flux density swing in T.
     * @param frequency The frequency at which to sample the K, alpha and beta values in Hz.
     * @param bDC       The DC bias flux density in T.
     * @return A set of coefficients K, \alpha and \beta in that order (alpha and beta are dimensionless);
     * null if the loss map cannot provide these parameters.
     */
    public double[] getSteinmetzCoefficientsFromLossMap(boolean isHF, double deltaB, double frequency, double bDC, double temperature)
    {
        if (lossMap != null)
        {
            try
            {
                // The requested range is tried first. If it gives null, the other range's
                // coefficients are used and their first element is converted to the requested kind
                // of k.
                double[] sm = lossMap.extractSteinmetzParameters(isHF, deltaB, frequency, bDC, temperature);

                if (sm != null)
                    return sm;
                else
                {
                    // If the other range also gives null, the result is null.
                    double[] ko = lossMap.extractSteinmetzParameters(!isHF, deltaB, frequency, bDC, temperature);
                    if (ko == null)
                        return null;

                    //The conversion logic chooses the type of requested k-parameter correctly.
                    if (isHF) ko[0] = getKi(ko[0], ko[1], ko[2]);
                    else ko[0] = getK(ko[0], ko[1], ko[2]);
                    return ko;
                }
            }
            catch (SparseLossMapException slme)
            {
                try
                {
                    // The requested range was too sparse, so this falls back to the other range.
                    // If that range is also sparse, the method returns null.
                    double[] ko = lossMap.extractSteinmetzParameters(!isHF, deltaB, frequency, bDC, temperature);
                    if (ko == null)
                        return null;

                    //Use the required K-parameter to calculate the best fall-back k from the loss map.
                    if (isHF) ko[0] = getKi(ko[0], ko[1], ko[2]);
                    else ko[0] = getK(ko[0], ko[1], ko[2]);
                    return ko;
                }
                catch (SparseLossMapException ex)
                {
                    return null;
                }
            }
        }
        else return null;
    }

    public double[] getRelaxationParameters()
    {
        // Materials built from explicit parameters have no database, and so no relaxation data.
        if (database == null)
            return null;
        GeneralDBRecord rec = database.getRelaxationParameters((int) dbRecord.getFieldData("ID"));
        if (rec == null)
            return null;
        else
            return new double[]{(double) rec.getFieldData("K_R"), (double) rec.getFieldData("ALPHA_R"),
                    (double) rec.getFieldData("BETA_R"), (double) rec.getFieldData("TAU"), (double) rec.getFieldData("Q_R")};
    }

    /**
     * Gets the approximate maximum flux density from the core, be it explicitly or as limited by the core model.
     *
     * @return The maximum flux density of the core before saturation in T.
     */
    public double getBMax()
    {
        return bMax;
    }


    /**
     * Gets the B-H curve for this core at a requested maximum temperature.  If the requested maximum temperature is not found
     * in the database within 5degC, a data set at the next highest temperature is returned.
     *
     * @param maxTemperature The maximum temperature in degC.
     * @return A 2-dimensional array of doubles containing the B-H curve data in (T, A/m) - H-field in A/m.
     */
    public double[][] getBHCurve(double maxTemperature)
    {
        if (database == null) //If there is no database to pull from, null will be returned.
            return null;

        // The cached curve is reused when the request is within 5 degC of the curve's stored
        // temperature. For example, a curve stored at 100 degC serves any request from 95 to 105
        // degC.
        if (lastUsedBHCurve == null || !(Math.abs(maxTemperature - bhCurveTemperature) <= 5.0))
        {
            ArrayList<double[]> coordinates = new ArrayList<>();
            GeneralDBRecord rec = database.getInitialBHCurve((int) dbRecord.getFieldData("ID"), maxTemperature);
            if (rec != null) //If there is an initial curve entry for this material sample at the specified temperature...
            {
                // The cache is keyed on the temperature stored in the record, not on the requested
                // one.
                bhCurveTemperature = (double) rec.getFieldData("TEMP");
                byte[] bytes = (byte[]) rec.getFieldData("BHCURVE");
                String points = new String(bytes);

                Scanner scanner = new Scanner(points);
                while (scanner.hasNextLine())
                {
                    // Each line must read "B,H". A line with a missing field or a non-numeric
                    // field throws, and the cache is then left unchanged.
                    String[] xy = scanner.nextLine().split(",");
                    double[] point = new double[2];
                    point[0] = Double.parseDouble(xy[0]);
                    point[1] = Double.parseDouble(xy[1]);
                    coordinates.add(point);
                }
                scanner.close();

                lastUsedBHCurve = listToArray(coordinates);
                return lastUsedBHCurve;
            }
            else
            {
                // This is used only when no initial curve exists. An extracted curve may be a full
                // loop, so it is split into branches and averaged below.
                rec = database.getClosestExtractedBHCurve((int) dbRecord.getFieldData("ID"), maxTemperature);
                if (rec == null) //If there is no curve available...
                    return null;

                bhCurveTemperature = (double) rec.getFieldData("TEMP");
                byte[] bytes = (byte[]) rec.getFieldData("BHCURVE");
                String points = new String(bytes);

                Scanner scanner = new Scanner(points);
                while (scanner.hasNextLine())
                {
                    String[] xy = scanner.nextLine().split(",");
                    double[] point = new double[2];
                    point[0] = Double.parseDouble(xy[0]);
                    point[1] = Double.parseDouble(xy[1]);
                    coordinates.add(point);
                }
                scanner.close();

                // Element 1 of the result is null when the data already has a single branch.
                ArrayList<double[][]> partitions = splitBranches(coordinates);
                double[][] part1 = partitions.get(0);
                double[][] part2 = partitions.get(1);

                if (part2 == null) //If the data is already properly ordered...
                {
                    lastUsedBHCurve = part1;
                    return part1;
                }
                else //If this is irregular data...
                {
                    double[][] procData = new double[part1.length][2];
                    for (int count = 0; count < part1.length; count++) //For each point in the first partition...
                    {
                        procData[count][0] = part1[count][0]; //Get the B-value
                        //Get the H' value (for -H)
                        double hMinus = findHPointInBHCurve(part1[count][0], part2);
                        // For each B value on the first branch, this averages its H with the H of
                        // the second branch at the same B. This collapses the loop into one curve.
                        procData[count][1] = 0.5 * (part1[count][1] + hMinus); //Compute the average
                    }

                    double hc = findCoercivity(procData); //Get the coercive field strength.
                    if (hc != 0) //If the coercive field isn't zero...
                    {
                        for (int count = 0; count < procData.length; count++) //For each point in the procData array...
                        {
                            // findCoercivity returns the negated coercive H, so adding it shifts
                            // the curve along H, column 1.
                            procData[count][1] = procData[count][1] + hc; //Adjust H-field values.
                        }
                    }

                    lastUsedBHCurve = procData;
                    return procData;
                }
            }
        }
        else return lastUsedBHCurve;
    }

    public double[][] getLastUsedBHCurve()
    {
        return lastUsedBHCurve;
    }


    /**
     * Gets the mur vs H curve for this core at a requested maximum temperature.  If the requested maximum temperature is not found
     * in the database within 5degC, a data set at the next highest temperature is returned.
     *
     * @param maxTemperature The maximum temperature in degC.
     * @return A 2-dimensional array of doubles containing the mur vs H-field curve data in (1, A/m) - mu_r, then H-field in A/m.
     */
    public double[][] getMurHCurve(double maxTemperature)
    {
        if (database == null) //If there is no database to pull from, null will be returned.
            return null;

        if (lastUsedMurHCurve == null || !(Math.abs(maxTemperature - murHCurveTemperature) <= 5.0))
        {
            ArrayList<double[]> coordinates = new ArrayList<>();
            // This needs dbRecord, just as getBHCurve does.
            GeneralDBRecord rec = database.getMurHCurve((int) getDbRecord().getFieldData("ID"), maxTemperature);
            if (rec == null) //If there is no curve available...
                return null;

            // The murh values are sampled at different temperatures...
            murHCurveTemperature = (double) rec.getFieldData("TEMP");
            byte[] bytes = (byte[]) rec.getFieldData("MURHCURVE");
            String points = new String(bytes);

            Scanner scanner = new Scanner(points);
            while (scanner.hasNextLine())
            {
                String[] xy = scanner.nextLine().split(",");
                double[] point = new double[2];
                point[0] = Double.parseDouble(xy[0]);
                point[1] = Double.parseDouble(xy[1]);
                coordinates.add(point);
            }
            scanner.close();
            lastUsedMurHCurve = listToArray(coordinates);
            return lastUsedMurHCurve;
        }
        else return lastUsedMurHCurve;
    }

    public double[][] getLastUsedMurHCurve()
    {
        return lastUsedMurHCurve;
    }

    /**
     * This method finds the H-field where the data set in the B-H curve provided crosses the requested B value.  This may be a
     * point which is directly on the curve or a point at which the curve crosses with a straight line interpolation between
     * the points on the B-H curve.
     *
     * @param b       The requested B-value.
     * @param bhCurve A 2-dimensional array of doubles containing B-H curve data.
     * @return The H-field value in A/m of the B-H-data point.
     */
    public double findHPointInBHCurve(double b, double[][] bhCurve)
    {
        double result = 0;
        int minIndex = 0;
        int maxIndex = bhCurve.length - 1;
        boolean assigned = false;
        int count;

        // These scans only pick the start and stop indices. The curve is then walked in a cycle,
        // wrapping from the last index back to 0.
        for (count = 1; count < bhCurve.length; count++) //Find the element with the lowest B-value in bhCurve.
        {
            if (bhCurve[count][0] < bhCurve[minIndex][0])
                minIndex = count;
        }

        for (count = 0; count < bhCurve.length - 1; count++) //Find the element with the highest B-value in bhCurve.
        {
            if (bhCurve[count][0] > bhCurve[maxIndex][0])
                maxIndex = count;
        }

        count = minIndex; //Start at the lowest B-value element in bhCurve.

        while (!assigned)
        {
            int nextCount;

            // Wrapping back to index 0 treats the data as a closed loop, so the last segment joins
            // the last point to the first.
            if (count == bhCurve.length - 1) //Check for the edge case of maxIndex.
                nextCount = 0;
            else
                nextCount = count + 1;

            if (bhCurve[count][0] == b) //If the element's B-value is the requested B-value...
            {
                assigned = true;
                result = bhCurve[count][1];
            }
            else if (count == minIndex && bhCurve[count][0] > b) //The requested B-value is lower than any B-value in bhCurve.
            {
                assigned = true;
                result = bhCurve[count][1];
            }
            else if (count == maxIndex && bhCurve[count][0] < b) //The requested B-value is higher than any B-value in bhCurve.
            {
                assigned = true;
                result = bhCurve[count][1];
            }
            else if ((bhCurve[count][0] < bhCurve[nextCount][0] && b >= bhCurve[count][0] && b <= bhCurve[nextCount][0]) || //If the requested B-value falls between the two B-values of the elements either rising...
                    (bhCurve[count][0] > bhCurve[nextCount][0] && b <= bhCurve[count][0] && b >= bhCurve[nextCount][0])) //or falling...
            {
                // On curves with more than two points, the segment from the maximum back to the
                // minimum is skipped, so the wrap-around segment is never used for interpolation.
                if (bhCurve.length == 2 || (bhCurve.length > 2 && (count != maxIndex && nextCount != minIndex)))
                {
                    // m is the slope dB/dH. Solving B = m*H + c for H gives the crossing point. A
                    // vertical segment, where the two H values are equal, makes m infinite.
                    double m = (bhCurve[nextCount][0] - bhCurve[count][0]) / (bhCurve[nextCount][1] - bhCurve[count][1]);
                    result = (b - (bhCurve[count][0] - m * bhCurve[count][1])) / m; //Straight line interpolation for the point between the two elements at the B-value, b.
                    // A NaN result falls back to the H of the current point.
                    if (Double.isNaN(result)) result = bhCurve[count][1];
                    assigned = true;
                }
            }

            count = nextCount;
        }

        return result;
    }

    /**
     * This method finds the maximum B-value in a set of B-H curve data.
     *
     * @param dataSet A 2-dimensional array of doubles containing B-H curve data.
     * @return The maximum B-value in dataSet.
     */
    public double findMaxBInBHCurve(double[][] dataSet)
    {
        int maxIndex = 0;
        for (int count = 0; count < dataSet.length; count++) //For each element in dataSet...
        {
            if (dataSet[count][0] > dataSet[maxIndex][0]) //Find the point with the maximum B-value in bhCurve.
                maxIndex = count;
        }

        // Throws on an empty array.
        return dataSet[maxIndex][0];
    }

    public double findHighestTemperatureBMax()
    {
        // Extracted curves are preferred, then initial curves. The record's BMAX is returned only
        // when neither exists.
        GeneralDBRecord rec = database.getHighestTemperatureExtractedBHCurve((Integer) dbRecord.getFieldData("ID"));
        byte[] bytes;
        if (rec != null)
        {
            bytes = (byte[]) rec.getFieldData("BHCURVE");
        }
        else
        {
            rec = database.getHighestTemperatureInitialBHCurve((Integer) dbRecord.getFieldData("ID"));
            if (rec == null)
                return (double) dbRecord.getFieldData("BMAX");
            else
                bytes = (byte[]) rec.getFieldData("BHCURVE");
        }

        String points = new String(bytes);

        Scanner scanner = new Scanner(points);
        double maxB = 0;
        // Seeding with the first point lets negative B values be handled correctly. An empty curve
        // returns 0.
        boolean isFirst = true; //The first value must be taken before any comparison.
        while (scanner.hasNextLine())
        {
            String x = scanner.nextLine().split(",")[0];
            double b = Double.parseDouble(x);

            if (isFirst)
            {
                maxB = b;
                isFirst = false;
            }
            else
            {
                if (b > maxB)
                {
                    maxB = b;
                }
            }
        }
        scanner.close();
        return maxB;
    }

    private double[][] listToArray(ArrayList<double[]> coordinates)
    {
        double[][] result = new double[coordinates.size()][2];
        for (int count = 0; count < result.length; count++) //For each set of points returned from the B-H curve data...
        {
            result[count][0] = coordinates.get(count)[0];
            result[count][1] = coordinates.get(count)[1];
        }

        return result;
    }

    /**
     * This method partitions coordinates in 2 if need be.  This is necessary if the ordering of coordinates is not
     * such that there is only one B-value for each H-value and in which the coordinates loop back.  This method may
     * partition the coordinates in 2 if the H-field increases from a certain point and then decreases to an H-field value
     * before returning to the original point.  In cases in which the H-field values do not decrease and then increase
     * in the B-H data, only one partition is returned.
     *
     * @param coordinates An ArrayList representing B-H pairs.
     * @return An ArrayList containing partitioned coordinates.
     */
    private ArrayList<double[][]> splitBranches(ArrayList<double[]> coordinates)
    {
        ArrayList<double[]> list1 = new ArrayList<>();
        ArrayList<double[]> list2 = new ArrayList<>();
        ArrayList<double[][]> result = new ArrayList<>();

        int startIndex = 0;
        int length = coordinates.size();
        // This finds the index with the smallest value in column 0, which is used as the point
        // where the loop closes. On a tie, the first occurrence wins.
        double minB = coordinates.get(startIndex)[0];

        for (int count = 1; count < length; count++)
        {
            if (coordinates.get(count)[0] < minB)
            {
                minB = coordinates.get(count)[0];
                startIndex = count;
            }
        }

        int count;
        if (startIndex == length - 1)
            count = 0;
        else
            count = startIndex + 1;

        boolean assigned = false;
        int branchPoint = count;

        int countNum = 0; //Used to keep count of the points encountered.

        // Visits at most length + 1 points. The first falling step that does not lead back into
        // startIndex marks where the second branch begins.
        while (!assigned && countNum <= length) //When the data doesn't loop back, the while loop exits once all points have been visited.
        {
            int nextCount; //The next element

            if (count == length - 1) //If the next element is at the end of the array...
                nextCount = 0;
            else
                nextCount = count + 1;

            if (coordinates.get(count)[0] > coordinates.get(nextCount)[0]) //If B at count is falling with respect to nextCount...
            {
                if (nextCount != startIndex) //If nextCount is not the point at which the curves connect.
                {
                    branchPoint = count;
                    assigned = true;
                }
            }

            countNum++;
            if (count == length - 1) //If count is at the end of the array...
                count = 0;
            else
                count++;
        }

        if (!assigned) //If the curve is regular.
        {
            result.add(listToArray(coordinates));
            // A null second element tells getBHCurve that no averaging is needed.
            result.add(null);
        }
        else
        {
            //Copy the remainder of the list by more than 1 if possible.
            if (branchPoint > startIndex)
            {
                for (int count1 = startIndex; count1 <= branchPoint; count1++)
                    list1.add(coordinates.get(count1));

                int count1 = 0;
                if (branchPoint == length - 1)
                    count1 = 0;
                else
                    count1 = branchPoint + 1;

                while (count1 != startIndex)
                {
                    list2.add(coordinates.get(count1));
                    if (count1 == length - 1)
                        count1 = 0;
                    else
                        count1++;
                } //end while
            }
            else
            {
/*For startIndex >= branchPoint, two cases are possible; equality or superiority.  In either case, the curve is copied by the same method.*/
                int count1 = 0;
                if (startIndex == length - 1)
                    count1 = 0;
                else
                    count1 = startIndex + 1;

                while (count1 != branchPoint)
                {
                    list1.add(coordinates.get(count1));
                    if (count1 == length - 1)
                        count1 = 0;
                    else
                        count1++;
                } //end while

                for (count1 = branchPoint; count1 <= startIndex; count1++)
                    list2.add(coordinates.get(count1));
            } //end else
            result.add(listToArray(list1));  //The partitions are sent back separately.
            result.add(listToArray(list2));
        }

        return result;
    }

    /**
     * This method finds the coercive field strength or B=0 point in the B-H curve.  This may correspond to a coercivity point at
     * which two consecutive data points on the induction axis have opposing signs or at which a single point is at zero
     * B-field intensity.
     *
     * @param bhCurve A 2-dimensional array of doubles containing B-H curve data.
     * @return The coercive field strength in A/m.
     */
    private double findCoercivity(double[][] bhCurve)
    {
        double hc = 0;
        double result = 0;
        boolean assigned = false;
        int count;
        int minIndex = 0;
        int maxIndex = bhCurve.length - 1;

        // Like findHPointInBHCurve, this reads B from column 0 and H from column 1.
        for (count = 1; count < bhCurve.length; count++) //Find the element with the lowest B-value in bhCurve.
        {
            if (bhCurve[count][0] < bhCurve[minIndex][0])
                minIndex = count;
        }

        for (count = 0; count < bhCurve.length - 1; count++) //Find the element with the highest B-value in bhCurve.
        {
            if (bhCurve[count][0] > bhCurve[maxIndex][0])
                maxIndex = count;
        }

        count = minIndex; //Start at the lowest B-value element in bhCurve.

        while (!assigned)
        {
            int nextCount;

            if (count == bhCurve.length - 1) //Check for the edge case of maxIndex.
                nextCount = 0;
            else
                nextCount = count + 1;

            if (bhCurve[count][0] == 0) //If the element's B-value is the requested B-value...
            {
                assigned = true;
                hc = bhCurve[count][1];
            }
            else if (count == minIndex && bhCurve[count][0] > 0) //The requested B-value is lower than any B-value in bhCurve.
            {
                // The minimum B is still positive, so the crossing is extrapolated to B = 0 along
                // the next segment.
                double m = (bhCurve[nextCount][1] - bhCurve[count][1]) / (bhCurve[nextCount][0] - bhCurve[count][0]);
                hc = (m * 0) + (bhCurve[count][1] - m * bhCurve[count][0]);
                assigned = true;
            }
            else if (count == maxIndex && bhCurve[count][0] < 0) //The requested B-value is higher than any B-value in bhCurve.
            {
                int lowerCount = 0;
                if (maxIndex == 0)
                    lowerCount = bhCurve.length - 1;
                else
                    lowerCount = maxIndex - 1;

                double m = (bhCurve[count][1] - bhCurve[lowerCount][1]) / (bhCurve[count][0] - bhCurve[lowerCount][0]);
                hc = (m * 0) + (bhCurve[count][1] - m * bhCurve[count][0]);
                assigned = true;
            }
            else if ((bhCurve[count][0] < bhCurve[nextCount][0] && 0 >= bhCurve[count][0] && 0 <= bhCurve[nextCount][0]) || //If the requested B-value falls between the two B-values of the elements either rising...
                    (bhCurve[count][0] > bhCurve[nextCount][0] && 0 <= bhCurve[count][0] && 0 >= bhCurve[nextCount][0])) //or falling...
            {
                if (bhCurve.length == 2 || (bhCurve.length > 2 && (count != maxIndex && nextCount != minIndex)))
                {
                    double m = (bhCurve[nextCount][1] - bhCurve[count][1]) / (bhCurve[nextCount][0] - bhCurve[count][0]);
                    hc = (m * 0) + (bhCurve[count][1] - m * bhCurve[count][0]); //Straight line interpolation for the point between the two elements at the B-value, b.
                    assigned = true;
                }
            }

            count = nextCount;
            // Once a crossing is found, result takes the interpolated hc; only a NaN hc falls back
            // to the next point.
            if (assigned)
            {
                if (!Double.isNaN(hc)) result = hc;
                else result = bhCurve[count][1];
            }
        } //end while

        // The value is negated so the caller can add it directly to the H values.
        return -1 * result;  //Reverse the sign of the coercivity because this represents a left shift on the H-field values.
    }

    /**
     * This method finds the relative permeability where the data set in the mu_r vs H curve provided crosses the requested H-field.  This may be a
     * point which is directly on the curve or a point at which the curve crosses with a straight line interpolation between
     * the points on the B-H curve.
     *
     * @param hValue The H-field in A/m at which mu_r is read.
     * @param mur_hCurve A 2-dimensional array of doubles containing mur H curve data.
     * @return The relative permeability mu_r at hValue.
     */
    public double findMurPointInMurHCurve(double hValue, double[][] mur_hCurve)
    {
        double result = 0;
        int minIndex = 0;
        int maxIndex = mur_hCurve.length - 1;
        boolean assigned = false;
        int count;

        for (count = 1; count < mur_hCurve.length; count++) //Find the element with the lowest H value in mur_hCurve.
        {
            if (mur_hCurve[count][1] < mur_hCurve[minIndex][1])
                minIndex = count;
        }

        for (count = 0; count < mur_hCurve.length - 1; count++) //Find the element with the highest H value in mur_hCurve.
        {
            if (mur_hCurve[count][1] > mur_hCurve[maxIndex][1])
                maxIndex = count;
        }

        count = minIndex; //Start at the lowest H value element in mur_hCurve.

        while (!assigned)
        {
            int nextCount;

            if (count == mur_hCurve.length - 1) //Check for the edge case of maxIndex.
                nextCount = 0;
            else
                nextCount = count + 1;

            if (mur_hCurve[count][1] == hValue) //If the element's H value is the requested H value...
            {
                assigned = true;
                result = mur_hCurve[count][0];
            }
            else if (count == minIndex && mur_hCurve[count][1] > hValue) //The requested H value is lower than any H value in mur_hCurve.
            {
                assigned = true;
                result = mur_hCurve[count][0];
            }
            else if (count == maxIndex && mur_hCurve[count][1] < hValue) //The requested H value is higher than any H value in mur_hCurve.
            {
                assigned = true;
                result = mur_hCurve[count][0];
            }
            else if ((mur_hCurve[count][1] < mur_hCurve[nextCount][1] && hValue >= mur_hCurve[count][1] && hValue <= mur_hCurve[nextCount][1]) || //If the requested H value falls between the two H values of the elements either rising...
                    (mur_hCurve[count][1] > mur_hCurve[nextCount][1] && hValue <= mur_hCurve[count][1] && hValue >= mur_hCurve[nextCount][1])) //or falling...
            {
                // Applies the same rule as the B-H search: on curves with more than two points,
                // the wrap-around segment from the maximum back to the minimum is skipped.
                if (mur_hCurve.length == 2 || (mur_hCurve.length > 2 && (count != maxIndex && nextCount != minIndex)))
                {
                    double m = (mur_hCurve[nextCount][0] - mur_hCurve[count][0]) / (mur_hCurve[nextCount][1] - mur_hCurve[count][1]);
                    result = (m * hValue) + (mur_hCurve[count][0] - m * mur_hCurve[count][1]); //Straight line interpolation for the point between the two elements at hValue.
                    assigned = true;
                }
            }

            count = nextCount;
            if (assigned)
            {
                // A NaN result, or a requested H of 0, falls back to the next point's mu_r rather
                // than the current one's.
                if (Double.isNaN(result)) result = mur_hCurve[count][0];
                else if (hValue == 0) result = mur_hCurve[count][0];
            }
        } //end while

        return result;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public GeneralDBRecord getDbRecord()
    {
        return dbRecord;
    }

    public GeckoDB getDatabase()
    {
        return database;
    }

    public CoreMaterial deepCopy()
    {
        CoreMaterial copy;
        // Materials without a database record have no loss map, so only the explicit parameters
        // are copied.
        if (dbRecord == null) copy = new CoreMaterial(this.name, this.initialPermeability, this.bMax, this.alpha, this.beta, this.k);
        else
        {
            // When the map is loaded, this skips the loading constructor and copies the loaded map
            // directly. The copy therefore does not look up Steinmetz parameters again; they are
            // copied from this material.
            if (lossMap != null && lossMap.isLoadedIntoMemory())
            {
                //Build a new CoreMaterial object from the current database object.
                copy = new CoreMaterial(this.database, this.dbRecord);
                copy.lossMap = this.lossMap.deepCopy(); //Because the original was loaded, the new one will be too.
                copy.alpha = this.alpha;
                copy.beta = this.beta;
                copy.k = this.k;
            }
            else
            {
                // This constructor also reloads the Steinmetz parameters when the loss map is not
                // usable.
                copy = new CoreMaterial(this.dbRecord, this.database); //The new record will not be loaded (same as provided to the copy method in loss map)
                copy.setLossMapDeepCopy();
            }
        }

        // Copy the cached B-H curve data of the original, if any.
        // A null means that no curve has been calculated and so none will be copied.
        if (this.lastUsedBHCurve != null)
        {
            copy.lastUsedBHCurve = new double[this.lastUsedBHCurve.length][2];
            // arraycopy copies only the row references, so the rows are shared with the original
            // and the new rows allocated just above are replaced.
            System.arraycopy(this.lastUsedBHCurve, 0, copy.lastUsedBHCurve, 0, this.lastUsedBHCurve.length);
            copy.bhCurveTemperature = this.bhCurveTemperature;
        }

        //Now, do the same for the mur-H curve wherever it has been calculated.
        if (this.lastUsedMurHCurve != null)
        {
            copy.lastUsedMurHCurve = new double[this.lastUsedMurHCurve.length][2];
            System.arraycopy(this.lastUsedMurHCurve, 0, copy.lastUsedMurHCurve, 0, this.lastUsedMurHCurve.length);
            copy.murHCurveTemperature = this.murHCurveTemperature;
        }

        return copy;
    }

    public void loadLossMapIntoMemory()
    {
        if (lossMap != null && !lossMap.isLoadedIntoMemory())
        {
            lossMap.loadLossMapIntoMemory();
        }
    }

    /**
     * Unlike loadLossMapIntoMemory, this reloads even when the map is already in memory.
     */
    public void forceLoadLossMapIntoMemory()
    {
        if (lossMap != null)
        {
            lossMap.loadLossMapIntoMemory();
        }
    }

    public void destroyMemoryLossMap()
    {
        if (lossMap != null && lossMap.isLoadedIntoMemory())
            lossMap.destroyMemoryLossMap();
    }
}
