/*
 * Models a toroidal inductor with one winding, and derives its winding build, losses,
 * temperatures, boxed volume and XML description. Every constructor sets the bobbin dimensions,
 * winding and turn count, then calls validateParameters, core.calculateReluctance,
 * calculateInductance and checkWindingFits in that order. The winding is either passed in or sized
 * from a fill factor of the free bore area π·((d_i − 2·wb)/2)². getWindingsWidth counts concentric
 * layers of turns inside that bore. Its result feeds the turn lengths for losses, the thermal
 * resistances, the boxed volume and the fit check. As a side effect it also sets the inherited
 * numberOfLayers and turnsInFirstLayer fields.
 */
package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents a toroidal inductor that consists of a core and a single type of winding only.
 *
 */
public class ToroidInductor extends Inductor {

    /**
     * Copies made by createSharedCopy hold the same core object, so a reluctance refresh done by
     * either inductor acts on this one core.
     */
    private final ToroidCore core;

    //bobbin dimensions, its sides are modeled with equal thickness
    protected double bobbinHeight;
    protected double bobbinWidth;
    //length of the inner part of a turn
    private double innerWindingLength;
    //length of the outer part of a turn
    private double outerWindingLength;
    /**
     * Raw lists returned as they are by getInnerWindings and getOuterWindings, so a caller that
     * changes the returned list changes this inductor's list.
     */
    private ArrayList innerWindings = new ArrayList();
    private ArrayList outerWindings = new ArrayList();

    /**
     * Constructs a new toroidal inductor from the given core and winding.
     * @throws gecko.geckomagnetics.InvalidInductorException
     */
    public ToroidInductor(ToroidCore core, Winding winding, double bobbinHeight, double bobbinWidth, int NumberOfTurns) throws InvalidInductorException {
        super();
        this.bobbinHeight = bobbinHeight;
        this.bobbinWidth = bobbinWidth;
        this.core = core;
        this.winding = winding;
        this.numberOfTurns = NumberOfTurns;
        // The fit check runs last, so InvalidInductorException reaches the caller only after
        // inductance has already been calculated for the rejected geometry.
        validateParameters();
        this.core.calculateReluctance();
        calculateInductance();
        checkWindingFits();
    }


    /**
     * Creates a new toroid inductor with solid round windings. The fill factor is used to calculate
     * the size of a single turn including its isolation.
     * @throws gecko.geckomagnetics.InvalidInductorException
     */
    public ToroidInductor(ToroidCore core, WindingType windingType, double isolationThickness, double fillFactor, double bobbinHeight, double bobbinWidth, int NumberOfTurns, ConductorMaterial conductorMaterial) throws InvalidInductorException{
        super();
        // The bobbin fields must be set before the winding is created, because
        // createSolidRoundWindingByFillFactor reads the bobbinWidth field and not a parameter.
        this.bobbinHeight = bobbinHeight;
        this.bobbinWidth = bobbinWidth;
        this.winding = createSolidRoundWindingByFillFactor(core, isolationThickness, fillFactor, windingType, NumberOfTurns, conductorMaterial);
        this.core = core;
        this.numberOfTurns = NumberOfTurns;
        validateParameters();
        this.core.calculateReluctance();
        calculateInductance();
        checkWindingFits();
    }


    /**
     * Creates a new toroid inductor with a user defined winding and conductor material. The user can define a winding type and a minimumIsolationThickness.
     * The ratio of isolation thickness and diameter of the active conductor defines the geometry.
     * The fill factor defines the size of a turn if the inner area of the core is filled with filaments only.
     * @throws gecko.geckomagnetics.InvalidInductorException
     */
    public ToroidInductor(ToroidCore core, WindingType windingType, double minIsolationThickness, double isolationRatio, double fillFactor, double bobbinHeight, double bobbinWidth, int NumberOfTurns, ConductorMaterial conductorMaterial) throws InvalidInductorException{
        super();
        // As in the other fill-factor constructor, bobbinWidth is assigned first, because
        // createWindingByFillFactor reads it to size the bore area.
        this.bobbinHeight = bobbinHeight;
        this.bobbinWidth = bobbinWidth;
        this.winding = createWindingByFillFactor(core, minIsolationThickness, isolationRatio, fillFactor, windingType, NumberOfTurns, conductorMaterial);
        this.core = core;
        this.numberOfTurns = NumberOfTurns;
        validateParameters();
        this.core.calculateReluctance();
        calculateInductance();
        checkWindingFits();
    }


    /**
     * Creates toroid inductors for the round litz windings matching the given fill factor.
     * @throws gecko.geckomagnetics.InvalidInductorException if no inductor could be created
     */
    public static List litzRoundFillFactorFactory(ToroidCore core, double fillFactor, double bobbinHeight, double bobbinWidth, int NumberOfTurns, ConductorMaterial conductorMaterial, GeckoDB db) throws InvalidInductorException{
        // The area passed here is the inner core window less the bobbin, π·((d_i - 2 wb)/2)².
        List possibleWindings = createRoundLitzWindings(((core.d_i - 2 * bobbinWidth) / 2) * ((core.d_i - 2 * bobbinWidth) / 2) * Math.PI, fillFactor, NumberOfTurns, conductorMaterial, db, core.temperature);
        // Holds one ToroidInductor per candidate winding that passed construction; the candidates
        // are returned as a raw List in the order the winding list gives them.
        List inductorSet = new ArrayList();
        String errorMessage = "Errors creating inductors:";
        for (Iterator it = possibleWindings.iterator(); it.hasNext();) {
            RoundLitzWinding winding = (RoundLitzWinding) it.next();
            try{
                // A candidate whose build does not fit the bore, or that fails construction for
                // any other reason, is skipped and its message appended. One bad candidate
                // therefore never aborts the rest.
                inductorSet.add(new ToroidInductor(core, winding, bobbinHeight, bobbinWidth, NumberOfTurns));
            }catch (InvalidInductorException ex){
                errorMessage += "\n" + ex.getMessage();
                continue;
            }
        }
        // The method throws only when every candidate failed; the exception then carries the
        // collected messages, one per line.
        if (inductorSet.size() < 1){
            throw new InvalidInductorException("No valid inductors have been created. Check the bobbin dimensions to see if they can accomodate the required fill factors.\n" + errorMessage);
        }
        return inductorSet;
    }

    /**
     * Splits the fill-factored bore area evenly over the turns, and treats each share as a circle
     * whose radius includes the isolation. Example: d_i = 0.02 m and wb = 0.001 m give a bore
     * radius of 0.009 m and an area of 2.545e-4 m². With fill factor 0.5 and 50 turns, each turn
     * gets 2.545e-6 m², a radius of 9e-4 m. An isolation of 1e-4 m leaves a conductor diameter of
     * 2·(9e-4 − 1e-4) = 1.6e-3 m.
     */
    private Winding createSolidRoundWindingByFillFactor(ToroidCore core, double isolationThickness, double fillFactor, WindingType windingType, int NumberOfTurns, ConductorMaterial conductorMaterial) throws InvalidInductorException{
        //cross section area for a single turn including isolation
        double areaCrossSingleTurn = ((fillFactor) * (((core.d_i - 2 * bobbinWidth) / 2) * ((core.d_i - 2 * bobbinWidth) / 2) * Math.PI)) / (1.00 * NumberOfTurns);
        Winding winding = null;
        switch (windingType){
            case SOLIDROUND:
                // The isolation is subtracted from the radius before doubling, so the isolation
                // appears on both sides of the conductor.
                double diameter = 2 * (Math.sqrt(areaCrossSingleTurn / Math.PI) - isolationThickness);
                // A diameter of exactly zero is rejected as well, which happens when the isolation
                // alone uses up the radius.
                if (diameter <= 0) {
                    throw new InvalidInductorException("Winding diameter negative, isolation to thick!");
                }
                winding = new RoundSolidWinding(conductorMaterial, diameter, isolationThickness, core.temperature);
                winding.setWindingInfo("Custom SR (fill factor)");
                break;
            // Only SOLIDROUND is built here. Litz goes through litzRoundFillFactorFactory or the
            // constructor that takes an isolation ratio, and rectangular or foil windings always
            // throw.
            case LITZROUND:
                throw new InvalidInductorException("For round litz windings, use factory method instead!");
            case SOLIDRECTANGULAR:
                throw new InvalidInductorException("Solid rectangular as well as foil windings are not supported together with toroidal cores.");
        case FOIL:
                throw new InvalidInductorException("Solid rectangular as well as foil windings are not supported together with toroidal cores.");
            default:
                throw new InvalidInductorException("This type of winding is not supported yet!");
        }
        return winding;
    }


    /**
     * Computes the largest outer diameter one turn may have, 2·sqrt(fillFactor·A/N/π), with A the
     * free bore area. The conductor is then fitted inside that diameter according to the winding
     * type.
     */
    private Winding createWindingByFillFactor(ToroidCore core, double minIsolationThickness, double isolationRatio, double fillFactor, WindingType windingType, int NumberOfTurns, ConductorMaterial conductorMaterial) throws InvalidInductorException{
        double maxDiameterSingleConductor = 2 * Math.sqrt   //convert area to diameter
                ((fillFactor
                * (((core.d_i - 2 * bobbinWidth) / 2) * ((core.d_i - 2 * bobbinWidth) / 2) * Math.PI))/ (1.00 * NumberOfTurns) / Math.PI);
        Winding winding;
        switch (windingType){
            case SOLIDROUND:
                // The diameter is split so that conductor plus two isolation layers of
                // ratio·conductor fill it exactly. Example: a maximum of 1 mm with ratio 0.1 gives
                // a conductor of 0.833 mm and isolation of 0.0833 mm.
                double conductorDiameter = maxDiameterSingleConductor / (1 + 2 * isolationRatio);
                double isolationThickness = isolationRatio * conductorDiameter;
                // When the ratio gives too thin a layer, the minimum isolation wins and the
                // conductor shrinks instead. In the example above, a minimum of 0.1 mm gives
                // isolation 0.1 mm and conductor 0.8 mm.
                if (isolationThickness < minIsolationThickness){
                    isolationThickness = minIsolationThickness;
                    conductorDiameter = maxDiameterSingleConductor - 2 * isolationThickness;
                }
                if (conductorDiameter <= 0){throw (new InvalidInductorException("Winding diameter negative, isolation to thick!"));}
                winding = new RoundSolidWinding(conductorMaterial, conductorDiameter, isolationThickness, core.temperature);
                winding.setWindingInfo("Custom SR (fill factor)");
                break;
            case LITZROUND:
                // The strand count is the squared ratio of the turn diameter to
                // isolationRatio·minIsolationThickness, rounded to the nearest integer. Example: 1
                // mm over 0.1 mm gives 100 strands. A ratio below about 0.707 rounds to zero
                // strands and is rejected below.
                int strandNumber = (int) Math.round(Math.pow(maxDiameterSingleConductor / (isolationRatio * minIsolationThickness), 2));
                if (strandNumber < 1){
                    throw new InvalidInductorException("Number of strands zero, strand diameter is too large for total diameter!");
                }
                winding = new RoundLitzWinding(conductorMaterial, isolationRatio, maxDiameterSingleConductor, strandNumber, core.temperature);
                winding.setWindingInfo("Custom Litz (fill factor)");
                break;
            default:
                throw(new InvalidInductorException("Unsupported winding type"));
        }
        return winding;
    }

    @Override
    public double getWindingsWidth(){
        // Counts layers from the bore wall inward, placing each layer's wire centres on a circle
        // one wire thickness smaller than the last. The result is layers × wire thickness, the
        // radial build of the winding.
        double wireHeight = winding.getWindingThickness();
        int turnsLeft = numberOfTurns;
        // The first layer's centre radius is half the free bore diameter less half a wire, so the
        // wire touches the bobbin wall.
        double layerRadius = (core.d_i - 2 * bobbinWidth - wireHeight) / 2;
        double halfWireHeight = wireHeight / 2;
        for (int layer = 1; layer < 99; layer++){
            // A layer radius at or below zero means the bore is used up, and the winding is then
            // reported as 99 layers thick.
            if (layerRadius <= 0){
                //count layers as if they get extremly thin and many
                numberOfLayers = 99;
                break;
            }
            // Each turn subtends 2·asin(r_wire / r_layer) of the circle, so a layer holds floor(π
            // / asin(...)) turns. Example: bore 0.02 m, wb 0.001 m and wire 0.001 m give a first
            // radius of 0.0085 m and 53 turns. With 60 turns, the second layer at 0.0075 m holds
            // 47, so two layers and a width of 0.002 m result. If the half wire exceeds the
            // radius, asin yields NaN and the int cast gives 0 turns for that layer.
            int numberTurnsLayer = (int) Math.floor(Math.PI / Math.asin(halfWireHeight / layerRadius));
            if (layer == 1){turnsInFirstLayer = numberTurnsLayer;}
            turnsLeft -= numberTurnsLayer;
            if (turnsLeft <= 0){numberOfLayers = layer;break;}
            layerRadius -= wireHeight;
        }
        return numberOfLayers * wireHeight;
    }

    @Override
    public double getCrossSectionalArea() {
        // Uses the core's effective area Ae, the same value the flux density methods divide by.
        return core.Ae;
    }
    
    @Override
    public void calculateWindingLosses(){
        // A turn's inner part runs along the taller of core and bobbin plus one winding build. The
        // outer part also crosses both end faces, each spanning the radial width of core plus
        // bobbin plus one build. getWindingsWidth is called three times here, and each call
        // recomputes the layers.
        innerWindingLength = Math.max(core.t, bobbinHeight) + getWindingsWidth();
        outerWindingLength = Math.max(core.t, bobbinHeight) + getWindingsWidth() +
                2 * ((core.d_o + 2 * bobbinWidth - (core.d_i - 2 * bobbinWidth)) / 2 + getWindingsWidth());
        double totalLength = innerWindingLength + outerWindingLength;

        // Element 0 of the winding's loss parameters is used as a DC loss per metre per ampere
        // squared. For litz it is divided by the strand count n, as for n strands in parallel.
        double dcLossesFactor = winding.getLossParameters(frequency)[0];
        if (winding.type == WindingType.LITZROUND){
            dcLossesFactor /= ((RoundLitzWinding) winding).n;
        }
        // DC loss = mean turn length × N × factor × I0², where harmonicAmplitudes[0] is taken as
        // the DC component of the current.
        this.dcWindingLosses = totalLength * this.numberOfTurns * dcLossesFactor * (harmonicAmplitudes[0] * harmonicAmplitudes[0]);
        double skinEffectFactor = winding.calculateSkinLosses(harmonicAmplitudes, frequency);
        this.skinEffectLosses = this.numberOfTurns * skinEffectFactor * totalLength;
        if (ignoreProximityEffect){
            this.proximityEffectLosses = 0;
        }else{
            // Unlike the DC and skin terms, the turn count is not multiplied in here; it is passed
            // to calculateProximityLossesInToroid, which also receives the core.
            this.proximityEffectLosses = totalLength * winding.calculateProximityLossesInToroid(harmonicAmplitudes, frequency, core, numberOfTurns);
        }
    }

    @Override
    public double getTotalLosses() {
        // Sums the stored loss fields only, so it reflects the last calculateWindingLosses call
        // and whatever core loss value was last stored.
        return coreLosses + dcWindingLosses + proximityEffectLosses + skinEffectLosses;
    }

    @Override
    public void createMirroredWindings() {
        //do nothing
    }

    @Override
    public void destroyMirroredWindings() {
        //do nothing
    }

    
    
    @Override
    public String toString() {
        // Lists the stored results without recalculating anything except the total and the boxed
        // volume; the airflow lines appear only for forced convection.
        return "Toroid Inductor: L = " + this.inductance + " H" +
                "\n\n" + core.toString() + 
                "\n\n" + "Winding: " + winding.toString() +
                "\n" + "Number of turns N: " + this.numberOfTurns +
                "\n\nLosses (W):\n" +
                "Core Losses: " + coreLosses + "\n" +
                "Winding losses DC: " + dcWindingLosses + "\n" +
                "Winding losses skin effect: " + skinEffectLosses + "\n" +
                "Winding losses prox. effect: " + proximityEffectLosses + "\n" +
                "TOTAL: " + getTotalLosses() + "\n" +
                "\n" +
                "Winding temperature: " + windingTemperature + " C\n" +
                "Core Temperature: " + coreTemperature + " C" + "\n" +
                "Inductor Orientation: " + orientation + "\n" +
                "Convection: " + convectionType +
                ((convectionType == Inductor.Convection.FORCED) ? 
                ("\nAir Flow Direction: " + this.forcedFlowDirection +
                "\nAir Speed: " + this.forcedAirSpeed + " m/s") : "") +
                "\n\nTotal Boxed Volume: " + calculateBoxedVolume() + " m^3";
                
    }

    @Override
    public double[] calculateTemperature(double ambientTemperature) {
        // These locals shadow the inherited temperature fields. The resistances are evaluated at
        // the core's and winding's own stored temperatures, not at the inductor-level values that
        // toString prints.
        double coreTemperature = core.temperature;//start value of the core temperature
        double windingTemperature = winding.temperature;//this is just a start value with good probability
                                                        //should not be much lower or higher, it includes the losses anyways
        double windingsWidth = getWindingsWidth();
        
        //******Calculate Waerme widerstand to the surroundings
        //Find out which type of winding it is
        boolean isRound = false;// default rectagular, e.g. foil
        // Only the two round types count as round; every other type goes to the thermal formulas
        // with isRound false.
        if (winding.type == WindingType.SOLIDROUND || winding.type == WindingType.LITZROUND) {
            isRound = true;
        }
        double Rtc;
        double R;
        double Rf, Rb, Rt, Rbot, Rl, Rr;
        // Forced air slower than 0.5 m/s is handled with the natural convection formulas. Each
        // side that is not exposed uses its preset resistance field instead of a formula.
        if ((convectionType == Inductor.Convection.NATURAL) || (forcedAirSpeed < 0.5)){
            Rtc = 9999;
            if (frontExposed){
                if (orientation == Orientation.HORIZONTAL)
                    Rf = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_TOP, Math.PI * (core.d_o + core.d_i) / 2
                                            , core.d_o - core.d_i + 2 * windingsWidth, windingTemperature, ambientTemperature, isRound, true, winding.emissivity);
                else Rf = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, Math.PI * (core.d_o + core.d_i) / 2
                                            , core.d_o - core.d_i + 2 * windingsWidth, windingTemperature, ambientTemperature, isRound, true, winding.emissivity);
            }
            else Rf = frontRth;
            if (backExposed){
                if (orientation == Orientation.HORIZONTAL)
                    Rb = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_BOTTOM, Math.PI * (core.d_o + core.d_i) / 2
                                            , core.d_o - core.d_i + 2 * windingsWidth, windingTemperature, ambientTemperature, isRound, true, winding.emissivity);
                else Rb = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, Math.PI * (core.d_o + core.d_i) / 2
                                            , core.d_o - core.d_i + 2 * windingsWidth, windingTemperature, ambientTemperature, isRound, true, winding.emissivity);
            }
            else Rb = backRth;
            if (topExposed){
                // The top, bottom, left and right sides are the core's rim plus winding build, and
                // they use core emissivity. The front and back faces are winding-covered annuli
                // and use winding emissivity with the isRound flag.
                if (orientation == Orientation.HORIZONTAL)
                    Rt = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, core.t + 2 * windingsWidth, (Math.PI * (core.d_o + 2 * windingsWidth)) / 2
                                            , windingTemperature, ambientTemperature, false, true, core.emissivity);
                else Rt = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_TOP, core.t + 2 * windingsWidth, (Math.PI * (core.d_o + 2 * windingsWidth)) / 2
                                            , windingTemperature, ambientTemperature, false, true, core.emissivity);
            }
            else Rt = topRth;
            if (bottomExposed){
                if (orientation == Orientation.HORIZONTAL)
                    Rbot = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, core.t + 2 * windingsWidth, (Math.PI * (core.d_o + 2 * windingsWidth)) / 2
                                            , windingTemperature, ambientTemperature, false, true, core.emissivity);
                else Rbot = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_BOTTOM, core.t + 2 * windingsWidth, (Math.PI * (core.d_o + 2 * windingsWidth)) / 2
                                            , windingTemperature, ambientTemperature, false, true, core.emissivity);
            }
            else Rbot = bottomRth;
            if (leftExposed){
                if (orientation == Orientation.HORIZONTAL)
                    Rl = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, core.t + 2 * windingsWidth, (Math.PI * (core.d_o + 2 * windingsWidth)) / 2
                                            , windingTemperature, ambientTemperature, false, true, core.emissivity);
                else Rl = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, (Math.PI * (core.d_o + 2 * windingsWidth)) / 2, core.t + 2 * windingsWidth
                                            , windingTemperature, ambientTemperature, false, true, core.emissivity);
            }
            else Rl = leftRth;
            if (rightExposed){
                if (orientation == Orientation.HORIZONTAL)
                    Rr = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, core.t + 2 * windingsWidth, (Math.PI * (core.d_o + 2 * windingsWidth)) / 2
                                            , windingTemperature, ambientTemperature, false, true, core.emissivity);
                else Rr = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, (Math.PI * (core.d_o + 2 * windingsWidth)) / 2, core.t + 2 * windingsWidth
                                            , windingTemperature, ambientTemperature, false, true, core.emissivity);
            }
            else Rr = rightRth;

            //*******Calculate Waerme resistance from inside
            double Ral;
            // The bore surface joins the network only while the build is under a quarter of d_i.
            // Otherwise it gets infinite resistance, so 1/Ral adds zero to the parallel sum.
            if (windingsWidth < 0.5 * core.d_i / 2){//inner halfes only in case the winding does not fill the core window
                if (orientation == Orientation.HORIZONTAL)
                    Ral = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, core.t + 2 * windingsWidth, (Math.PI * (core.d_i - 2 * windingsWidth))
                                            , windingTemperature, ambientTemperature, isRound, false, winding.emissivity);
                else{
                    double RalTop, RalBottom;
                    RalTop = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_TOP , Math.PI * (core.d_i - 2 * windingsWidth) / 2
                                            , core.t + 2 * windingsWidth, windingTemperature, ambientTemperature, isRound, false, winding.emissivity);
                    RalBottom = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_BOTTOM, Math.PI * (core.d_i - 2 * windingsWidth) / 2
                                            , core.t + 2 * windingsWidth, windingTemperature, ambientTemperature, isRound, false, winding.emissivity);
                    // In the vertical orientation the bore is split into an upper and a lower
                    // half, whose resistances are combined in parallel.
                    Ral = 1/(1/RalTop + 1/RalBottom);
                }
            }
            else Ral = Double.POSITIVE_INFINITY;
            // All surface paths are treated as parallel heat paths to ambient, so R is the
            // reciprocal of the summed conductances. A zero preset resistance would make the sum
            // infinite and R zero.
            R = 1 / (1/Rf + 1/Rb + 1/Rt + 1/Rbot + 1/Rl + 1/Rr + 1/Ral);
        }
        else{// for forced convection
            double travelledAirLengthFB;//front back
            double travelledAirLengthTB;//top bottom
            double travelledAirLengthRL;//right left
            // The faces parallel to the flow get their own run lengths, and the faces the flow
            // hits get the longer of those two. An unlisted direction leaves all lengths at zero.
            switch(forcedFlowDirection){
                case LEFTRIGHT:
                    travelledAirLengthFB = core.d_o + 2 * windingsWidth + core.t + 2 * windingsWidth;
                    travelledAirLengthTB = (core.d_o + 2 * windingsWidth) * Math.PI / 2;
                    travelledAirLengthRL = Math.max(travelledAirLengthFB, travelledAirLengthTB);
                    break;
                case TOPBOTTOM:
                    travelledAirLengthRL = (core.d_o + 2 * windingsWidth) * Math.PI / 2;
                    travelledAirLengthFB = core.d_o + 2 * windingsWidth + core.t + 2 * windingsWidth;
                    travelledAirLengthTB = Math.max(travelledAirLengthFB, travelledAirLengthRL);
                    break;
                case FRONTBACK:
                    travelledAirLengthTB = core.d_o + 2 * windingsWidth + core.t + 2 * windingsWidth;
                    travelledAirLengthRL = core.d_o + 2 * windingsWidth + core.t + 2 * windingsWidth;
                    travelledAirLengthFB = Math.max(travelledAirLengthTB, travelledAirLengthRL);
                    break;
                default:
                    travelledAirLengthFB = 0;
                    travelledAirLengthTB = 0;
                    travelledAirLengthRL = 0;
                    break;
            }
            
            Rtc = 9999;
            double AfFB = (core.d_o + 2 * windingsWidth) / 2 * (core.d_o + 2 * windingsWidth) / 2 * Math.PI;//front area
            // Each face passes whether its opposite face is exposed. The forced convection
            // formulas use the coreTemperature local rather than the winding temperature.
            if (frontExposed)
                Rf = ThermalFormulas.coilThermalResistance(forcedAirSpeed, travelledAirLengthFB, AfFB
                                            , backExposed, coreTemperature, ambientTemperature, false, true, core.emissivity);
            else Rf = frontRth;
            if (backExposed)
                Rb = ThermalFormulas.coilThermalResistance(forcedAirSpeed, travelledAirLengthFB, AfFB
                                            , frontExposed, coreTemperature, ambientTemperature, false, true, core.emissivity);
            else Rb = backRth;
            // The rim area is half the outer circumference times the height including winding
            // build; the left/right pair reuses it.
            double AfTB = Math.PI * (core.d_o + 2 * windingsWidth) / 2 * (core.t + 2 * windingsWidth);
            if (topExposed)
                Rt = ThermalFormulas.coilThermalResistance(forcedAirSpeed, travelledAirLengthTB, AfTB
                                            , bottomExposed, coreTemperature, ambientTemperature, false, true, core.emissivity);
            else Rt = topRth;
            if (bottomExposed)
                Rbot = ThermalFormulas.coilThermalResistance(forcedAirSpeed, travelledAirLengthTB, AfTB
                                            , topExposed, coreTemperature, ambientTemperature, false, true, core.emissivity);
            else Rbot = bottomRth;
            double AfRL = AfTB;
            if (leftExposed)
                Rl = ThermalFormulas.coilThermalResistance(forcedAirSpeed, travelledAirLengthRL, AfRL
                                            , rightExposed, coreTemperature, ambientTemperature, false, true, core.emissivity);
            else Rl = leftRth;
            if (rightExposed)
                Rr = ThermalFormulas.coilThermalResistance(forcedAirSpeed, travelledAirLengthRL, AfRL
                                            , leftExposed, coreTemperature, ambientTemperature, false, true, core.emissivity);
            else Rr = rightRth;
            R = 1 / (1/Rl + 1/Rr + 1/Rt + 1/Rbot + 1/Rf + 1/Rb);
        }

        //********Calculate core Waerme widerstand
        double Rcl;
        if (orientation == Orientation.HORIZONTAL){
            // The gap passed in is clamped to at least 0.5 mm, so a zero bobbin width still yields
            // a finite core-to-winding resistance. The hotter and colder of the two start
            // temperatures are passed in that order.
            double Rclo = ThermalFormulas.coreThermalResistance(PlateOrientation.VERTICAL, Math.max(bobbinWidth, 0.0005), //in case of zero bobbin width make a small resistance in order to deliver a correct result
                            core.t, core.t*core.d_o*Math.PI + core.t*core.d_i*Math.PI, Math.max(windingTemperature, coreTemperature), Math.min(windingTemperature, coreTemperature), FlowDirection.UP);
            double Rcli = ThermalFormulas.coreThermalResistance(PlateOrientation.HORIZONTAL, Math.max(bobbinWidth, 0.0005), //in case of zero bobbin width make a small resistance in order to deliver a correct result
                            core.t, Math.PI * (core.d_o + core.d_i) / 2 * (core.d_o - core.d_i) / 2, Math.max(windingTemperature, coreTemperature), Math.min(windingTemperature, coreTemperature), FlowDirection.UP);
            // Combines the rim and face paths from core to winding in parallel.
            Rcl = 1 / (1/Rclo + 1/Rcli);//calculated core Thermal Resistance
        }
        else{
            // In the vertical orientation the plate orientations of the rim and face paths are
            // swapped relative to the horizontal case.
            double Rclo = ThermalFormulas.coreThermalResistance(PlateOrientation.HORIZONTAL, Math.max(bobbinWidth, 0.0005), //in case of zero bobbin width make a small resistance in order to deliver a correct result
                            core.t, core.t*core.d_o*Math.PI + core.t*core.d_i*Math.PI, Math.max(windingTemperature, coreTemperature), Math.min(windingTemperature, coreTemperature), FlowDirection.UP);
            double Rcli = ThermalFormulas.coreThermalResistance(PlateOrientation.VERTICAL, Math.max(bobbinWidth, 0.0005), //in case of zero bobbin width make a small resistance in order to deliver a correct result
                            core.t, Math.PI * (core.d_o + core.d_i) / 2 * (core.d_o - core.d_i) / 2, Math.max(windingTemperature, coreTemperature), Math.min(windingTemperature, coreTemperature), FlowDirection.UP);
            Rcl = 1 / (1/Rclo + 1/Rcli);//calculated core Thermal Resistance
        }

        //***************resulting temperatures from these resistances
        double[] newTemps = calculateTemperatureSplit(Rtc, R,
                windingsWidth / ((core.t + windingsWidth) * (core.d_i + core.d_o) / 2 * winding.material.lambda), Rcl, ambientTemperature);

        // The third argument is a conduction resistance through the winding, build / (area ×
        // conductor lambda), with the area taken as (t + build) × mean diameter. The meaning of
        // the returned array's entries is set by calculateTemperatureSplit.
        return newTemps;
    }

    @Override
    public double calculateBoxedVolume() {
        double outerDiameter;
        double height;
        // A bobbin counts only when one of its dimensions is non-zero. With a bobbin, the outer
        // diameter grows by two bobbin widths and the height is the taller of bobbin and core.
        if (bobbinHeight == 0 && bobbinWidth == 0){
            outerDiameter = core.d_o;
            height = this.core.t;
        }else{
            outerDiameter = core.d_o + (2 * bobbinWidth);
            if (bobbinHeight > this.core.t){
                height = bobbinHeight;
            }else{
                height = this.core.t;
            }
        }
        height += 2 * getWindingsWidth();
        outerDiameter += 2 * getWindingsWidth();
        // The box has a square footprint of side outerDiameter. Example: d_o 0.04 m, wb 0.001 m, t
        // 0.015 m, hb 0.01 m and a build of 0.002 m give 0.019 × 0.046² ≈ 4.02e-5 m³.
        return height * outerDiameter * outerDiameter;
    }

    @Override
    public ToroidCore getCore() {
        return core;
    }

    @Override
    protected void validateParameters() {
        
    }

    @Override
    public List getInnerWindings() {
        return innerWindings;
    }

    @Override
    public List getOuterWindings() {
        return outerWindings;
    }

    /**
     * Creates a copy that shares core and winding with this inductor.
     */
    protected ToroidInductor createSharedCopy() throws InvalidInductorException{
        // Both copies end up holding the same core and winding objects, and the constructor
        // refreshes the shared core's reluctance.
        return new ToroidInductor(core, winding, bobbinHeight, bobbinWidth, numberOfTurns);
    }

    protected ToroidInductor createToroidDeepCopy() throws InvalidInductorException {
        // Independent core and winding copies, so later changes to either inductor's parts do not
        // reach the other.
        ToroidCore coreCopy = this.core.deepCopy();
        Winding coilCopy = this.winding.deepCopy();
        return new ToroidInductor(coreCopy, coilCopy, bobbinHeight, bobbinWidth, numberOfTurns);
    }

    /**
     * Both winding type branches apply the same bound, the build from getWindingsWidth against the
     * free bore radius. The call also updates numberOfLayers and turnsInFirstLayer.
     */
    private void checkWindingFits() throws InvalidInductorException{
        if (winding.type == WindingType.SOLIDROUND){
            // The winding build must not exceed the free bore radius (d_i - 2 wb)/2, or construction fails.
            if (getWindingsWidth() > (core.d_i - 2 * bobbinWidth) / 2)
                throw new InvalidInductorException("The number of turns does not fit"
                                                            + " inside the core window.");
        }
        else {
            if (getWindingsWidth() > (core.d_i - 2 * bobbinWidth) / 2)
                throw new InvalidInductorException("The number of turns does not fit"
                                                            + " inside the core window.");
        }
    }

    @Override
    public void calculateFluxDensityWaveform() {
        // Passes the core's effective area to the inherited voltage-based calculation.
        calculateFluxDensityFromVoltage(core.Ae);
    }

    /**
     * Example: 1e-4 V·s on a core with Ae 1e-4 m² and 10 turns gives 0.1 T.
     */
    @Override
    public double calculatePeakToPeakFluxDensity(double voltageTime) {
        // The result is the given volt-seconds divided by core area times turns.
        return voltageTime / (core.Ae * numberOfTurns);
    }

    @Override
    public double calculateDCBiasFluxDensity(double dcBiasCurrent) {
        //calculate core reluctance
        this.core.calculateReluctance();
        this.calculateInductance();
        return (this.inductance * dcBiasCurrent) / (core.Ae * numberOfTurns);
    }

    @Override
    public org.w3c.dom.Document saveXML() throws ParserConfigurationException {
        return createXMLDocument("inductor");
    }

    @Override
    protected void writeXML(Element topLevel) {
        Document doc = topLevel.getOwnerDocument();



        //coreInstance
        Element core = doc.createElement("core");
        // The core is named only when it has a database id other than -1.
        if (this.core.getDBID() != -1){
            core.setAttribute("name", this.core.getName());
        }
        topLevel.appendChild(core);

            //coreType
            Element coreType = doc.createElement("coreType");
            coreType.setAttribute("name", "Toroid");
            core.appendChild(coreType);
            //dimensions
            Element dimensions = doc.createElement("dimensions");
            coreType.appendChild(dimensions);

                //calculate thickness for single core
                double c_thicknessSingleCore = 0;
                // The stored thickness covers the whole stack, so it is divided back to one core's
                // thickness, and stackedCores is written alongside. Example: t = 0.03 m with 2
                // stacked cores writes t = 0.015 m.
                if (this.core.getNoStacked() > 1)
                    c_thicknessSingleCore = this.core.t / (this.core.getNoStacked() * 1.0);
                else
                    c_thicknessSingleCore = this.core.t;

                appendDoubleElement(dimensions, "di", this.core.d_i);
                appendDoubleElement(dimensions, "do", this.core.d_o);
                appendDoubleElement(dimensions, "t", c_thicknessSingleCore);
            appendIntElement(core, "stackedCores", this.core.getNoStacked());
            appendStringElement(core, "coreMaterial", this.core.material.getName());


        //winding
        Element winding = doc.createElement("winding");
        // A winding whose name contains "Custom" gets no name attribute, so it is described only
        // by its dimensions below.
        if (!this.winding.getName().contains("Custom"))//if there are custom characteristics attached do not save reference
            winding.setAttribute("name", this.winding.getName());
        topLevel.appendChild(winding);
        appendIntElement(winding, "turns", numberOfTurns);
        //bobbin
        Element bobbin = doc.createElement("bobbin");
        winding.appendChild(bobbin);
        appendDoubleElement(bobbin, "hb", bobbinHeight);
        appendDoubleElement(bobbin, "wb", bobbinWidth);
            //windingType
            Element windingType = doc.createElement("windingType");
            windingType.setAttribute("name", this.winding.type.getGMDName());
            // split is always written as "no" and start as "top", whatever the inductor's
            // settings.
            windingType.setAttribute("split", "no");
            winding.appendChild(windingType);
                //dimensions
                Element winding_dimensions = doc.createElement("dimensions");
                windingType.appendChild(winding_dimensions);
                this.writeWindingXML(winding_dimensions);
            /*pattern for toroid coil*/
            Element coilPattern = doc.createElement("pattern");
            // Any alignment other than ALIGNED is written as hexagonal, and any distribution other
            // than the two named ones is written as concentrated.
            if (this.windingAlignment == PackingPattern.ALIGNED){
                coilPattern.setAttribute("align", "square");
            }else{
                coilPattern.setAttribute("align", "hexagonal");
            }

            if (this.windingArrangement == WindingDistribution.CONTINUOUS){
                coilPattern.setAttribute("distribute", "continuous");
            }else if (this.windingArrangement == WindingDistribution.DISTRIBUTED){
                coilPattern.setAttribute("distribute", "distributed");
            }else{
                coilPattern.setAttribute("distribute", "concentrated");
            }
            coilPattern.setAttribute("start", "top");
            winding.appendChild(coilPattern);

        appendStringElement(winding, "windingMaterial", this.winding.material.getName());



    }

    /**
     * Method returning a string with the inductance info of the inductor.
     * @return Inductance info to display.
     */
    @Override
    public String getInductanceInfo(){
        // The padding aligns this line with the inductance info of other inductor types where such
        // texts are shown together.
        return "Toroid-Inductor:              L = " + formatInductance(this.inductance);
    }


    @Override
    protected String getInductorName() {
        return "Toroid-Inductor: L = " + formatInductance(this.inductance);
    }

    @Override
    protected Inductor createDeepCopy() throws InvalidInductorException {
        // Delegates to createToroidDeepCopy, so the copy gets its own core and winding.
        return createToroidDeepCopy();
    }

    @Override
    protected Inductor createShallowCopy() throws InvalidInductorException {
        // Delegates to createSharedCopy, so the copy shares this inductor's core and winding
        // objects.
        return createSharedCopy();
    }

}
