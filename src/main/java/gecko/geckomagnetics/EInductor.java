package gecko.geckomagnetics;

import gecko.geckodb.GeckoDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class can be used to calculate the parameters of an inductor which uses
 * an EE shaped core and round windings placed on a bobbin. The number of
 * turns placed on the bobbin needs to be specified as well as the necessary
 * dimensions of the bobbin (height and width). The layout of the windings
 * (number of windings per layer and number of layers) is calculated
 * automatically.
 * 
 * @see gecko.geckomagnetics.ECore
 * 
 * @see gecko.geckomagnetics.RoundLitzWinding
 * @see gecko.geckomagnetics.ConductorMaterial
 */
public class EInductor extends Inductor {

	private final ECore core; //The core used by the inductor

	//The dimensions of the bobbin
	protected double bobbinHeight;
	protected double bobbinWidth;

	//The window offsets
	private double baseOffset;
	//The offsets of the inner windows and the inner bobbins, next to middle leg
	private double innerStartX;
	private double innerLowerY;
	private double innerUpperY;

	//Offsets of the outer window and -bobbin
	private double outerStartX;
	private double outerLowerY;
	private double outerUpperY;

	//The windings placed on the inner and outer sides of the bobbin
	private ArrayList innerWindings;
	/**
	 * Besides one entry per turn, these lists can hold air gap elements appended after the turns.
	 */
	private ArrayList outerWindings;

	//Currently unused
	private ArrayList reserveWindingsA;
	private ArrayList reserveWindingsB;
	
	//The width and length of the 3D coil model
	private double coilLength;
	private double coilWidth;

	//Mirrored windings used for the proximity loss calculation
	private Winding[] mirroredInnerWindings;
	/**
	 * These arrays stay null until createMirroredWindings runs, and destroyMirroredWindings resets
	 * them.
	 */
	private Winding[] mirroredOuterWindings;
	
	/**
	 * Creates an E-inductor from a winding which has been calculated previously.
	 * The given winding is copied for every turn.
	 * 
	 * @param core
	 *            The core which will be used
	 * @param winding
	 *            An instance of a winding class, which will be copied, that
	 *            will be used to create the other windings
	 * @param aBobbinHeight
	 *            The height of the bobbin [m]
	 * @param aBobbinWidth
	 *            The width of the bobbin [m]
	 * @param aNumberOfTurns
	 *            The number of turns
	 * @throws InvalidInductorException Exception in case it was not possible to create this inductor
	 */
	public EInductor(ECore core, Winding winding, double aBobbinHeight, double aBobbinWidth,
			int aNumberOfTurns) throws InvalidInductorException {
		this.bobbinHeight = aBobbinHeight;
		this.bobbinWidth = aBobbinWidth;
		this.core = core;
		this.winding = winding;
		this.numberOfTurns = aNumberOfTurns;
		//Ensures that the parameters are ok
		validateParameters();
		//Positions of the bobbin areas inside the core window
		baseOffset = 0;
		// The inner bobbin starts at core.ww minus bobbinWidth and the outer one at bobbinWidth.
		// Layers grow from these two x positions towards each other.
		innerStartX = this.core.ww - this.bobbinWidth;
		// The bobbin is centred vertically in a height of 2*hw+gap. With hw=10, gap=1 and
		// bobbinHeight=18, the lower edge is at 1.5 and the upper edge at 19.5. Inner and outer
		// sides use the same y range.
		innerLowerY = 0.5 * (2 * this.core.hw + this.core.gap - this.bobbinHeight);
		innerUpperY = 0.5 * (2 * this.core.hw + this.core.gap + this.bobbinHeight);
		outerStartX = this.bobbinWidth;
		outerLowerY = 0.5 * (2 * this.core.hw + this.core.gap - this.bobbinHeight);
		outerUpperY = 0.5 * (2 * this.core.hw + this.core.gap + this.bobbinHeight);
		// Reluctances are computed before layout because layoutWindings reads the air gap
		// reluctors into the air gap elements.
		this.core.calculateReluctance();
		innerWindings = new ArrayList();
		outerWindings = new ArrayList();
		// Layout must come after the offsets above are set, since every turn position is derived
		// from innerStartX, outerStartX and the two upper y values.
		layoutWindings();
		calculateInductance();
	}
	
	/**
	 * Creates a new E-inductor with a solid round winding whose diameter is derived from a fill factor.
	 * Round litz windings have to be created with <code>litzRoundFillFactorFactory</code>.
	 * 
	 * @param aCore The core which will be used for this inductor
	 * @param aWindingType The type of winding that is used (something else than <code>WindingType.SOLIDROUND</code> leads to an exception!)
	 * @param aWindingIsolation The isolation thickness of the wire [m]
	 * @param aFillFactor The fill factor that shall be reached
	 * @param aBobbinHeight The height of the bobbin [m]
	 * @param aBobbinWidth The width of the bobbin (bobbin is mounted around the center leg) [m]
	 * @param aNumberOfTurns The number of turns the inductor shall have
	 * @param aWindingMaterial The material of the windings (copper, aluminium etc.)
	 * @throws InvalidInductorException Exception in case it was not possible to create this inductor
	 */
	public EInductor(ECore aCore, WindingType aWindingType, double aWindingIsolation, double aFillFactor, 
			double aBobbinHeight, double aBobbinWidth, int aNumberOfTurns, ConductorMaterial aWindingMaterial) throws InvalidInductorException {
		this.bobbinHeight = aBobbinHeight;
		this.bobbinWidth = aBobbinWidth;
		// bobbinHeight and bobbinWidth must be set before this call because the wire size is
		// derived from them. The core is passed in explicitly because the final core field is only
		// assigned on the next line.
		this.winding = createSolidWindingByFillFactor(aCore, aWindingIsolation, aFillFactor, aWindingType, aNumberOfTurns, aWindingMaterial);
		this.core = aCore;
		this.numberOfTurns = aNumberOfTurns;
		//Ensures that the parameters are ok
		validateParameters();
		//Positions of the bobbin areas inside the core window
		baseOffset = 0;
		innerStartX = this.core.ww - this.bobbinWidth;
		innerLowerY = 0.5 * (2 * this.core.hw + this.core.gap - this.bobbinHeight);
		innerUpperY = 0.5 * (2 * this.core.hw + this.core.gap + this.bobbinHeight);
		outerStartX = this.bobbinWidth;
		outerLowerY = 0.5 * (2 * this.core.hw + this.core.gap - this.bobbinHeight);
		outerUpperY = 0.5 * (2 * this.core.hw + this.core.gap + this.bobbinHeight);
		this.core.calculateReluctance();
		innerWindings = new ArrayList();
		outerWindings = new ArrayList();
		layoutWindings();
		calculateInductance();
	}
	
	/**
	 * Creates a new E-inductor with a round winding (solid or litz) derived from a fill factor.
	 * 
	 * @param aCore The core which will be used for this inductor
	 * @param aWindingType The type of winding that is used (something else than <code>WindingType.SOLIDROUND</code> or <code>WindingType.LITZROUND</code> leads to an exception!)
	 * @param aMinimalWindingIsolation The minimal isolation thickness of the wire [m]
	 * @param aWindingIsolationRatio The ratio relation between strand diameter and isolation thickness of a round Litz winding (e.g. 0.1 makes the diameter of the litz wire 1.1 times the strand diameter)
	 * @param aFillFactor The fill factor that shall be reached
	 * @param aBobbinHeight The height of the bobbin [m]
	 * @param aBobbinWidth The width of the bobbin (bobbin is mounted around the center leg) [m]
	 * @param aNumberOfTurns The number of turns the inductor shall have
	 * @param aWindingMaterial The material of the windings (copper, aluminium etc.)
	 * @throws InvalidInductorException Exception in case it was not possible to create this inductor
	 */
	public EInductor(ECore aCore, WindingType aWindingType,
			double aMinimalWindingIsolation, double aWindingIsolationRatio,
			double aFillFactor, double aBobbinHeight, double aBobbinWidth, int aNumberOfTurns,
			ConductorMaterial aWindingMaterial) throws InvalidInductorException {

		this.bobbinHeight = aBobbinHeight;
		this.bobbinWidth = aBobbinWidth;
		// bobbinHeight and bobbinWidth must be set before this call because the wire size is
		// derived from them. The core is passed in explicitly because the final core field is only
		// assigned on the next line.
		this.winding = createWindingByFillFactor(aCore, aMinimalWindingIsolation, aWindingIsolationRatio, aFillFactor, aWindingType, aNumberOfTurns, aWindingMaterial);
		this.core = aCore;
		this.numberOfTurns = aNumberOfTurns;
		//Ensures that the parameters are ok
		validateParameters();
		//Positions of the bobbin areas inside the core window
		baseOffset = 0;
		innerStartX = this.core.ww - this.bobbinWidth;
		innerLowerY = 0.5 * (2 * this.core.hw + this.core.gap - this.bobbinHeight);
		innerUpperY = 0.5 * (2 * this.core.hw + this.core.gap + this.bobbinHeight);
		outerStartX = this.bobbinWidth;
		outerLowerY = 0.5 * (2 * this.core.hw + this.core.gap - this.bobbinHeight);
		outerUpperY = 0.5 * (2 * this.core.hw + this.core.gap + this.bobbinHeight);
		this.core.calculateReluctance();
		innerWindings = new ArrayList();
		outerWindings = new ArrayList();
		layoutWindings();
		calculateInductance();
	}

	 /**
     * This factory method can be used to generate a List of E-Inductors whose litz windings from the database fill
     * the window with a specific fill factor. Inductors which cannot be created with the given core and bobbin are skipped.
     * 
     * @param aCore The core to be used
     * @param aFillFactor The fill factor of the winding window
     * @param aBobbinHeight Bobbin height [m]
     * @param aBobbinWidth Bobbin width [m]
     * @param aNumberOfTurns Number of turns
     * @param aStrippedWireMaterial Material of the metallic conductors
     * @param aGeckoDB instance of the gecko database
     * @return A List of E-inductors which have different fill factors
     * @throws InvalidInductorException In case no inductor could be created.
     */
    public static List litzRoundFillFactorFactory(ECore aCore,
			double aFillFactor, double aBobbinHeight,
			double aBobbinWidth, int aNumberOfTurns,
			ConductorMaterial aStrippedWireMaterial, GeckoDB aGeckoDB) throws InvalidInductorException {

		//Boxed window area the winding can occupy
		double windowArea;
		// EE_1GAP excludes the gap from the window height. Every other core type adds it.
		if (aCore.type == CoreType.EE_1GAP) 
			windowArea = (2 * aCore.hw) * aCore.ww;
		else
			windowArea = ((2 * aCore.hw) + aCore.gap) * aCore.ww;

		// Each candidate winding becomes its own inductor, so the returned list can be shorter
		// than this list.
		List windings = createRoundLitzWindings(windowArea, aFillFactor, aNumberOfTurns, aStrippedWireMaterial, aGeckoDB, aCore.temperature);
		List inductors = new ArrayList();
		String errormsg = "Errors creating inductors:";
		for (Iterator it = windings.iterator(); it.hasNext(); ) {
			// A candidate that does not fit only adds its message, and the loop continues. An
			// element that is not a RoundLitzWinding would raise a ClassCastException, which is
			// not caught here.
			try {
				inductors.add(new EInductor(aCore, (RoundLitzWinding) it.next(), 
						aBobbinHeight, aBobbinWidth, aNumberOfTurns)
					);
			} catch (InvalidInductorException ex) {				
				errormsg += ("\n" + ex.getMessage());
			}
		}
		// The exception is thrown only when every candidate failed. It carries all collected
		// messages.
		if (inductors.size() < 1)
			throw new InvalidInductorException("No valid inductors have been created. Check the bobbin dimensions to see if they can accomodate the required fill factors." + "\n" + errormsg);

		return inductors;
	}

    /**
	 * Creates a solid round winding based on a specific fill factor. Do not use this method for litz wire (it will throw an exception if the method is used for litz wire)!
	 * 
	 * @param aCore core to use (for window dimensions etc.)
	 * @param aWindingIsolation isolation of the winding
	 * @param aFillFactor the wished fill factor
	 * @param aWindingType winding type
	 * @param aNumberOfTurns number of turns
	 * @param aMaterial material of the conductor
	 * @throws InvalidInductorException An inductor cannot be created
	 */
	private Winding createSolidWindingByFillFactor(ECore aCore,
			double aWindingIsolation, double aFillFactor, 
			WindingType aWindingType, int aNumberOfTurns, ConductorMaterial aMaterial) throws InvalidInductorException {

		//Conductor area available for one turn
		double areaPerTurn = aFillFactor * (this.bobbinHeight * (aCore.ww - this.bobbinWidth)) / aNumberOfTurns;		
		
		Winding winding = null;
		switch (aWindingType) {
		case SOLIDROUND:
			// The per-turn area is treated as a circle, and its radius less the isolation gives
			// the conductor radius. For 1 mm² and 0.05 mm isolation: 2*(0.564 - 0.05) = 1.028 mm.
			double windingDiameter = 2*(Math.sqrt(areaPerTurn / Math.PI) - aWindingIsolation);
			if (windingDiameter <= 0) throw new InvalidInductorException("Winding diameter negative, isolation to thick!");
			winding = new RoundSolidWinding(aMaterial, windingDiameter, aWindingIsolation, aCore.temperature);			
			winding.setWindingInfo("Custom SR (fill factor)");
			return winding;
		case LITZROUND:
			// Litz wire needs a strand diameter and a database lookup, which only
			// litzRoundFillFactorFactory provides.
			throw new InvalidInductorException("For round litz windings, use factory method instead!");
		default:
			throw new InvalidInductorException("This type of winding is not supported yet!");
		}		
	}
	
	/**
	 * Creates a round winding based on a specific fill factor. Use with litz and solid wire!
	 * 
	 * @param aCore core to use (for window dimensions etc.)
	 * @param aMinimalWindingIsolation minimal isolation of the winding
	 * @param aWindingIsolationRatio the ratio between strand diameter and isolation thickness for a round Litz winding
	 * @param aFillFactor the wished fill factor (the real fill factor can differ because of the minimal isolation)
	 * @param aWindingType winding type
	 * @param aNumberOfTurns number of turns
	 * @param aMaterial material of the conductor
	 * @throws InvalidInductorException An inductor cannot be created
	 */
	private Winding createWindingByFillFactor(ECore aCore,
			double aMinimalWindingIsolation,
			double aWindingIsolationRatio, double aFillFactor,
			WindingType aWindingType, int aNumberOfTurns,
			ConductorMaterial aMaterial) throws InvalidInductorException {

		Winding winding = null;
		// This is the diameter of a circle whose area equals the share of the boxed window area
		// per turn. With a fill factor of 0.5, bobbinHeight 10 mm, core.ww minus bobbinWidth of 4
		// mm and 20 turns: 0.5*40/20 = 1 mm², so the diameter is 2*sqrt(1/pi) = 1.128 mm.
		double totalWindingDiameter = 2 * Math
				.sqrt((aFillFactor * (this.bobbinHeight * (aCore.ww - this.bobbinWidth)))
						/ (1.0 * aNumberOfTurns)
						/ Math.PI);
		
		switch (aWindingType) {
		case SOLIDROUND:
			
			// The isolation is split as a fraction of the conductor diameter on both sides. A
			// total of 1.2 mm with ratio 0.1 gives a conductor of 1.0 mm and an isolation of 0.1
			// mm, and 1.0 + 2*0.1 restores the total.
			double windingDiameter = totalWindingDiameter / (1.0 + (2*aWindingIsolationRatio));
			double isolationThickness = aWindingIsolationRatio * windingDiameter;
			//Enforce the minimal isolation thickness
			if (isolationThickness < aMinimalWindingIsolation) {
				isolationThickness = aMinimalWindingIsolation;
				// When the minimal isolation wins, the outer diameter stays at
				// totalWindingDiameter and only the conductor shrinks. The conductor fill
				// therefore drops below the requested value.
				windingDiameter = totalWindingDiameter - 2 * isolationThickness;
			}

			if (windingDiameter <= 0) throw new InvalidInductorException("Winding diameter negative, isolation to thick!");
			winding = new RoundSolidWinding(aMaterial, windingDiameter, isolationThickness, aCore.temperature);
			winding.setWindingInfo("Custom SR (fill factor)");
			break;
		case LITZROUND:
						
			// The strand count is (totalWindingDiameter / (ratio * minimal isolation))^2, rounded.
			// For example, a total of 1 mm with ratio 0.5 and isolation 0.1 mm gives (1/0.05)^2 =
			// 400 strands. A quotient below about 0.7 rounds to 0 and is rejected below.
			int noOfStrands = (int) Math.round(Math.pow(totalWindingDiameter / (aWindingIsolationRatio * aMinimalWindingIsolation), 2));
			if (noOfStrands < 1) throw new InvalidInductorException("Number of strands zero, strand diameter is too large for total diameter!");
			winding = new RoundLitzWinding(aMaterial, aWindingIsolationRatio, totalWindingDiameter, noOfStrands, aCore.temperature);
			winding.setWindingInfo("Custom Litz (fill factor)");
			break;
		default:
			throw new InvalidInductorException("Unsupported winding type");
		}

		return winding;
	}

	@Override
	public double getWindingsWidth() { 
		double windingThickness = this.winding.getWindingThickness();
		if (this.winding.type == WindingType.FOIL) {
			return windingThickness * this.numberOfTurns;
		} else { 
            // Turns per layer are floor(bobbinHeight / thickness), and the width is the layer
            // count times the thickness. A height of 10 mm with 1.2 mm wire gives 8 per layer; 20
            // turns need 3 layers, so the width is 3.6 mm.
            int turnsPerLayer = (int) Math.floor(this.bobbinHeight / windingThickness);
			int layers = (int) Math.ceil(1.0 * this.numberOfTurns / (1.0 * turnsPerLayer));
			return layers * windingThickness;
		}

	}
	
	/**
	 * This method calculates the layout of the winding. This calculation has to be done whenever the core or the winding/bobbin is changed.
	 * 
	 * @throws InvalidInductorException This is thrown when the inductor cannot be created
	 */
	private void layoutWindings() throws InvalidInductorException {

		//Only round windings are laid out
		if (this.winding.type == WindingType.SOLIDROUND || this.winding.type == WindingType.LITZROUND) {
			double conductorRadius;
			
			if (this.winding.type == WindingType.SOLIDROUND) {
				// For solid wire the radius used for packing is half of d plus s. For litz only
				// half of d is used.
				conductorRadius = ((RoundSolidWinding) this.winding).d * 0.5 + ((RoundSolidWinding) this.winding).s;
			} else {
				conductorRadius = ((RoundLitzWinding) this.winding).d * 0.5;
			}

			// With bobbinHeight 10 mm and a packing diameter of 1.2 mm, there are 8 turns per
			// layer, and 20 turns need ceil(2.5) = 3 layers. A conductor taller than the bobbin
			// gives 0 per layer. The division then yields infinity, the layer count becomes
			// Integer.MAX_VALUE, and the fit check below throws.
			this.turnsInFirstLayer = (int) Math.floor(this.bobbinHeight / (2 * conductorRadius));
			this.numberOfLayers = (int) Math.ceil(1.0 * this.numberOfTurns / (1.0 * this.turnsInFirstLayer));
			
			//Check whether the windings can fit inside the bobbin
			if (this.numberOfLayers * 2.0 * conductorRadius > this.core.ww - this.bobbinWidth) {
				String errorMessage = "The selected number of windings cannot fit inside the core:" + "\n";
				errorMessage += "Winding diameter: " + 2 * conductorRadius + "\n";
				errorMessage += "Windings that can fit per layer: " + this.turnsInFirstLayer + "\n";
				errorMessage += "Required layers: " + this.numberOfLayers  + "\n";
				errorMessage += "Max. possible layers: " + 
				(int) Math.floor((this.core.ww - this.bobbinWidth) / (2 * conductorRadius));
				throw new InvalidInductorException(errorMessage);
			}
			
			int currentCount = 0;
			//Fill layer after layer, each layer from the top of the bobbin downwards
			for (int i = 1; i <= this.numberOfLayers; i++) {
				// Layer i sits (2i-1) radii away from its start x, moving inward on the inner side
				// and outward on the outer side. Turn j sits (2j-1) radii below the upper edge, so
				// filling runs top down. Both lists receive one copy per turn, and the last layer
				// may be partly filled.
				for (int j = 1; j <= this.turnsInFirstLayer && currentCount < this.numberOfTurns; currentCount++, j++) {
					//Place a winding next to the middle leg
                    innerWindings.add(winding.copy(innerStartX - ((i*2) - 1) * conductorRadius, innerUpperY - ((j*2) - 1) * conductorRadius));
                                        
                    //Place the matching winding on the outer side
                    outerWindings.add(winding.copy(outerStartX + ((i*2) - 1) * conductorRadius, outerUpperY - ((j*2) - 1) * conductorRadius));
				}
			}
			
			//Consistency check
			assert (currentCount == this.numberOfTurns);

			// Air gap elements are added only for a positive gap. They are appended to the same
			// lists as the turns, so each list ends up longer than numberOfTurns, and every
			// consumer must skip them via isAirGap.
			if (this.core.gap > 0) {
				//y position of the air gap
				double airGapHeight;
				if (this.core.type == CoreType.EE_3GAPS) { 
					airGapHeight = 2 * this.core.hw + this.core.gap;
				} else {
					airGapHeight = 2 * this.core.hw;
				}

				//Air gap elements carrying the gap reluctances
				Winding tempWind = winding.copy(baseOffset - 0.5*this.core.gap, airGapHeight / 2);

				// The element on the outer list is placed at minus half the gap from baseOffset,
				// and its partner on the inner list at core.ww plus half the gap. Both are at half
				// the gap height.
				Reluctor gap = core.getMidAirGapReluctor();				
				double bobbinGapArea = this.core.wm * this.core.l;
				tempWind.setAirGap(true, gap.reluctance, bobbinGapArea);
				
				//The outer half of the bobbin
				this.outerWindings.add(tempWind);
				
				//The inner half of the bobbin
				tempWind = winding.copy(-baseOffset + this.core.ww + 0.5*this.core.gap, airGapHeight / 2);				
				tempWind.setAirGap(true, gap.reluctance, bobbinGapArea);
				this.innerWindings.add(tempWind);
				
				//Same for the side air gap (if present)
				gap = core.getSideAirGapReluctor();

				// The side gap element goes only into the inner list and reuses the x position of
				// the outer middle gap element.
				if (gap != null) {					
					tempWind = winding.copy(baseOffset - 0.5*this.core.gap, airGapHeight / 2);
					// factor*core.wl*core.l reduces to 0.5*core.wm*core.l, so the side gap element
					// always gets half the area of the middle gap element.
					double factor = ((this.core.wm * this.core.l) / (2 * this.core.wl * this.core.l));
					double bobbinGapAreaSided = this.core.wl * this.core.l * factor;
					tempWind.setAirGap(true, gap.reluctance, bobbinGapAreaSided);
					this.innerWindings.add(tempWind);
				}
				
			}
			
			// The coil outline runs through the middle of the winding build: the bobbin plus
			// half the layer build on both sides. With core.l = 20 mm, bobbinWidth 1 mm and
			// 3 layers of 1.2 mm: 20 + 2 + 3.6 = 25.6 mm.
			this.coilLength = this.core.l + 2 * this.bobbinWidth + 2*this.numberOfLayers * conductorRadius;
			this.coilWidth = this.core.wm + 2 * this.bobbinWidth + 2*this.numberOfLayers * conductorRadius;
		}
	}
	
	/**
	 * This method calculates the flux density waveform through the core based on the cross section of the center leg.
	 */
	@Override
	public void calculateFluxDensityWaveform() {
		calculateFluxDensityFromVoltage(this.core.wm * this.core.l);
	}
	
	/**
	 * Flux is divided by both the area core.wm*core.l and the turns count. For example, 1e-4
	 * divided by (1e-4 m² * 20) gives 0.05 T.
	 */
	@Override
	public double calculatePeakToPeakFluxDensity(double aCoreFlux) {
		return aCoreFlux / (this.core.wm * this.core.l * this.numberOfTurns);
	}

	@Override
	public double calculateDCBiasFluxDensity(double aDC) {
		// Reluctance and inductance are refreshed first, so the bias reflects the current core
		// state. With L = 100 µH, 10 A, 1e-4 m² and 20 turns, B = 1e-3 / 2e-3 = 0.5 T.
		this.core.calculateReluctance();
		calculateInductance();		
		return (this.inductance * aDC) / (this.core.wm * this.core.l * this.numberOfTurns);
	}

	@Override
	public double getCrossSectionalArea() {
		return this.core.wm * this.core.l;
	}

	@Override
	public void calculateWindingLosses() {

		double outerWindingLosses = 0;
		double innerWindingLosses = 0;
		//Mean turn length around the center leg
		double meanTurnLength = (2 * this.coilLength + 2 * this.coilWidth);		

		// The proximity calculation receives the flux density harmonics scaled by 2. The unscaled
		// array is left unchanged.
		double[] doubledFluxDensityHarmonics = new double[fluxDensityHarmonics.length];
		for (int i=0; i < fluxDensityHarmonics.length; i++) {
			doubledFluxDensityHarmonics[i] = 2 * this.fluxDensityHarmonics[i];
		}
		
		double windingCoefficient;
		windingCoefficient = this.winding.getLossParameters(this.frequency)[0];
		if (this.winding.type == WindingType.LITZROUND)
			windingCoefficient /= ((RoundLitzWinding) this.winding).n;
		
		// harmonicAmplitudes[0] is used as the DC current. The loss is the total wire length times
		// the coefficient times I0².
		dcWindingLosses = meanTurnLength * this.numberOfTurns * 
		windingCoefficient * (this.harmonicAmplitudes[0] * this.harmonicAmplitudes[0]);
		
		//Skin effect losses per unit length
		double skinLosses = this.winding.calculateSkinLosses(this.harmonicAmplitudes, this.frequency);

		skinEffectLosses = this.numberOfTurns * skinLosses * meanTurnLength;
		
		// With the proximity effect ignored, both sums stay 0, proximityEffectLosses becomes 0,
		// and the display losses of the windings are not updated. Otherwise the mirrored arrays
		// must first be built by createMirroredWindings after layout.
		if (!ignoreProximityEffect) {
			for (Iterator it = innerWindings.iterator(); it.hasNext();) {
				Winding winding = (Winding) it.next();
				//The air gap cannot calculate the proximity loss
				if (!winding.isAirGap()) {
					assert (this.harmonicAmplitudes.length == doubledFluxDensityHarmonics.length);
								
					double proximityLosses = winding.calculateProximityLosses(
							this.mirroredInnerWindings, this.harmonicAmplitudes, doubledFluxDensityHarmonics, this.frequency
							);
					innerWindingLosses += proximityLosses;

					// All three terms are per unit length of one turn. The DC total is divided
					// back by meanTurnLength*numberOfTurns for that reason.
					winding.setDisplayLosses(proximityLosses + skinLosses + dcWindingLosses / (meanTurnLength * this.numberOfTurns));
				}
			}		
		
			for (Iterator it = outerWindings.iterator(); it.hasNext();) {
				Winding winding = (Winding) it.next();				
				//The air gap cannot calculate the proximity loss
				if (!winding.isAirGap()) {
					double proximityLosses = winding.calculateProximityLosses(this.mirroredOuterWindings, this.harmonicAmplitudes, doubledFluxDensityHarmonics, this.frequency);
					outerWindingLosses += proximityLosses;
					
					winding.setDisplayLosses(proximityLosses + skinLosses + dcWindingLosses / (meanTurnLength * this.numberOfTurns));
				}
			}
		}
		//Multiply with two since there are windings on both sides
		proximityEffectLosses = 2 * (outerWindingLosses * coilWidth + innerWindingLosses * coilLength);

	}

	@Override
	public double getTotalLosses() {		
		return coreLosses + dcWindingLosses + proximityEffectLosses + skinEffectLosses;
	}

	@Override
	public String toString() {
		String s = "";
		s += "E-Inductor: L = " + this.inductance + " H";
		s += "\n\n";
		s += this.core.toString();
		s += "\n\n";    
		s += "Winding: " + winding.toString() + "\n";
		s += "Number of turns N: " + this.numberOfTurns;

		s += "\n\n";
		s += "Losses (W):" + "\n";   
		s += "Core Losses: " + this.coreLosses + "\n";
		s += "Winding losses DC: " + dcWindingLosses + "\n";
		s += "Winding losses skin effect: " + skinEffectLosses + "\n";
		s += "Winding losses prox. effect: " + proximityEffectLosses + "\n";
		s += "TOTAL: " + this.getTotalLosses() + "\n";
		s += "\n" + "Winding temperature: " + this.windingTemperature + " C\n";
		s += "Core Temperature: " + this.coreTemperature + " C" + "\n";

		s += "Inductor Orientation: " + this.orientation + "\n";
		s += "Convection: " + this.convectionType;
		if (this.convectionType == Convection.FORCED) {
			s += "\n" + "Air Flow Direction: " + this.forcedFlowDirection + "\n";
			s += "Air Speed: " + this.forcedAirSpeed + " m/s";			
		}
		s += "\n\n" + "Total Boxed Volume: " + this.calculateBoxedVolume() + " m^3";
		
		return s;
	}
	
	@Override
	public double[] calculateTemperature(double ambientTemperature) {
		double coreTemp = this.core.temperature;
		double windingTemp = this.winding.temperature;
		double windingsWidth = getWindingsWidth();

		double thermalResCore;
		double thermalResWind;

		boolean isRound; 
		if (this.winding.type == WindingType.SOLIDROUND || this.winding.type == WindingType.LITZROUND) {
			isRound = true;
		} else {
			isRound = false;
		}

		if (this.convectionType == Convection.NATURAL) {
			//Front side: yoke and outer legs in parallel
			double coreThermalResFront;
			if (this.frontExposed) {
				double yokeRes;
				double legRes;
				if (this.orientation == Orientation.HORIZONTAL) {
					yokeRes = 0.5 * ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_TOP, 
							this.core.t, this.core.w, coreTemp, ambientTemperature, false, true, this.core.emissivity);
					if (this.core.type == CoreType.EE_1GAP) {
						legRes = 0.5 * ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_TOP, 
								2 * this.core.hw, this.core.wl, coreTemp, ambientTemperature, false, true, this.core.emissivity);
					} else {
						legRes = 0.25 * ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_TOP, 
								this.core.hw, this.core.wl, coreTemp, ambientTemperature, false, true, this.core.emissivity);
					}
				} else {
					yokeRes = 0.5 * ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.core.t, this.core.w, coreTemp, ambientTemperature, false, true, this.core.emissivity);
					if (this.core.type == CoreType.EE_1GAP) {
						legRes = 0.5 * ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
								2 * this.core.hw, this.core.wl, coreTemp, ambientTemperature, false, true, this.core.emissivity);
					} else {
						legRes = 0.25 * ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
								this.core.hw, this.core.wl, coreTemp, ambientTemperature, false, true, this.core.emissivity);
					}
				}
				// The yoke and leg surfaces of one face conduct in parallel. A factor of 0.5
				// stands for two equal surfaces. A factor of 0.25 with height core.hw stands for
				// four surfaces instead of two of height 2*hw.
				coreThermalResFront = 1 / ((1/yokeRes) + (1/legRes));
			} else {
				// Positive infinity removes a closed surface from the parallel sums, since
				// 1/Infinity is 0. If every surface is closed, the sum is 0 and the total
				// resistance is infinite.
				coreThermalResFront = Double.POSITIVE_INFINITY;
			}

			//Back side: yoke and outer legs in parallel
			double coreThermalResBack;
			if (this.backExposed) {
				double yokeRes;
				double legRes;
				if (this.orientation == Orientation.HORIZONTAL) {
					yokeRes = 0.5 * ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_BOTTOM, 
							this.core.t, this.core.w, coreTemp, ambientTemperature, false, true, this.core.emissivity);
					if (this.core.type == CoreType.EE_1GAP) {
						legRes = 0.5 * ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_BOTTOM, 
								2 * this.core.hw, this.core.wl, coreTemp, ambientTemperature, false, true, this.core.emissivity);
					} else {
						legRes = 0.25 * ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_BOTTOM, 
								this.core.hw, this.core.wl, coreTemp, ambientTemperature, false, true, this.core.emissivity);
					}
				} else {
					yokeRes = 0.5 * ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.core.t, this.core.w, coreTemp, ambientTemperature, false, true, this.core.emissivity);
					if (this.core.type == CoreType.EE_1GAP) {
						legRes = 0.5 * ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
								2 * this.core.hw, this.core.wl, coreTemp, ambientTemperature, false, true, this.core.emissivity);
					} else {
						legRes = 0.25 * ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
								this.core.hw, this.core.wl, coreTemp, ambientTemperature, false, true, this.core.emissivity);
					}
				}
				coreThermalResBack = 1 / ((1/yokeRes) + (1/legRes));
			} else {
				coreThermalResBack = Double.POSITIVE_INFINITY;
			}

			double coreThermalResTop;
			if (this.topExposed) {
				if (this.orientation == Orientation.HORIZONTAL) {
					coreThermalResTop = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.core.l, this.core.w, coreTemp, ambientTemperature, false, true, this.core.emissivity);
				} else {                                
					coreThermalResTop = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_TOP, 
							this.core.l, this.core.w, coreTemp, ambientTemperature, false, true, this.core.emissivity);
				}
			} else {
				coreThermalResTop = Double.POSITIVE_INFINITY;
			}

			double coreThermalResBottom;
			if (this.bottomExposed) {
				if (this.orientation == Orientation.HORIZONTAL) {
					coreThermalResBottom = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.core.l, this.core.w, coreTemp, ambientTemperature, false, true, this.core.emissivity);
				} else {                                
					coreThermalResBottom = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_BOTTOM, 
							this.core.l, this.core.w, coreTemp, ambientTemperature, false, true, this.core.emissivity);
				}
			} else {
				coreThermalResBottom = Double.POSITIVE_INFINITY;
			}

			double coreThermalResLeft;
			if (this.leftExposed) {
				if (this.orientation == Orientation.HORIZONTAL) {
					coreThermalResLeft = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.core.l, 2 * this.core.h, coreTemp, ambientTemperature, false, true, this.core.emissivity);
				} else if (this.core.type == CoreType.EE_1GAP) {                                
					coreThermalResLeft = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							2 * this.core.h, this.core.l, coreTemp, ambientTemperature, false, true, this.core.emissivity);
				} else {
					coreThermalResLeft = 0.5 * ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.core.h, this.core.l, coreTemp, ambientTemperature, false, true, this.core.emissivity);
				}                    
			} else {
				coreThermalResLeft = Double.POSITIVE_INFINITY;
			}

			double coreThermalResRight;
			if (this.rightExposed) {
				if (this.orientation == Orientation.HORIZONTAL) {
					coreThermalResRight = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.core.l, 2 * this.core.h, coreTemp, ambientTemperature, false, true, this.core.emissivity);
				} else if (this.core.type == CoreType.EE_1GAP) {                                
					coreThermalResRight = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							2 * this.core.h, this.core.l, coreTemp, ambientTemperature, false, true, this.core.emissivity);
				} else {
					coreThermalResRight = 0.5 * ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.core.h, this.core.l, coreTemp, ambientTemperature, false, true, this.core.emissivity);
				}                    
			} else {
				coreThermalResRight = Double.POSITIVE_INFINITY;
			}

			//The window surface only counts if the coil fills less than half the window width
			double coreThermalResWindow;
			// The window faces only count when the windings fill less than half of core.ww. The
			// result is halved afterwards because there are two windows.
			if (windingsWidth < 0.5 * this.core.ww) { 
				double windowRes;
				if (this.orientation == Orientation.HORIZONTAL) {
					windowRes = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.core.l, 2 * this.core.hw, coreTemp, ambientTemperature, false, false, this.core.emissivity);                                  
				} else if (this.core.type == CoreType.EE_1GAP) {                               
					windowRes = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							2 * this.core.hw, this.core.l, coreTemp, ambientTemperature, false, false, this.core.emissivity);
				} else {
					windowRes = 0.5 * ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.core.hw, this.core.l, coreTemp, ambientTemperature, false, false, this.core.emissivity);
				}
				coreThermalResWindow = 0.5 * windowRes;
			} else {
				coreThermalResWindow = Double.POSITIVE_INFINITY;
			}

			//All surfaces in parallel
			thermalResCore = 1 / ((1/coreThermalResTop) + (1/coreThermalResBottom) + 
								  (1/coreThermalResLeft) + (1/coreThermalResRight) +
								  (1/coreThermalResFront) + (1/coreThermalResBack) + (1/coreThermalResWindow));

			//Winding convection areas
			double windThermalResFront;
			if (this.frontExposed) {
				if (this.orientation == Orientation.HORIZONTAL) {
					windThermalResFront = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_TOP, 
							this.bobbinHeight, 2 * this.bobbinWidth + this.core.wm + 2 * windingsWidth, windingTemp, 
							ambientTemperature, isRound, true, winding.emissivity);
				} else {
					windThermalResFront = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.bobbinHeight, 2 * this.bobbinWidth + this.core.wm + 2 * windingsWidth, windingTemp, 
							ambientTemperature, isRound, true, winding.emissivity);
				}
			} else {
				windThermalResFront = Double.POSITIVE_INFINITY;
			}

			double windThermalResBack;
			if (this.backExposed) {
				if (this.orientation == Orientation.HORIZONTAL) {			
					windThermalResBack = ThermalFormulas.windingThermalResistance(WindingOrientation.HORIZONTAL_BOTTOM, 
							this.bobbinHeight, 2 * this.bobbinWidth + this.core.wm + 2 * windingsWidth, windingTemp, 
							ambientTemperature, isRound, true, winding.emissivity);
				} else {
					windThermalResBack = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.bobbinHeight, 2 * this.bobbinWidth + this.core.wm + 2 * windingsWidth, windingTemp, 
							ambientTemperature, isRound, true, winding.emissivity);
				}
			} else {
				windThermalResBack = Double.POSITIVE_INFINITY;
			}

			//Side of the coil inside the window, only if the coil fills less than half the window width
			double windThermalResSide;
			// The same half-window rule applies to the coil side. The factor 0.5 again accounts
			// for the two windows in parallel.
			if (windingsWidth < 0.5 * this.core.ww) { 
				double sideRes;
				if (this.orientation == Orientation.HORIZONTAL) {    
					sideRes = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.core.l + 2 * this.bobbinWidth + 2 * windingsWidth, this.bobbinHeight, windingTemp, 
							ambientTemperature, isRound, false, winding.emissivity);
				} else {
					sideRes = ThermalFormulas.windingThermalResistance(WindingOrientation.VERTICAL, 
							this.bobbinHeight, this.core.l + 2 * this.bobbinWidth + 2 * windingsWidth, windingTemp, 
							ambientTemperature, isRound, false, winding.emissivity);
				}
				windThermalResSide = 0.5 * sideRes;
			} else {
				windThermalResSide = Double.POSITIVE_INFINITY;
			}

			thermalResWind = 1 / ((1/windThermalResFront) + (1/windThermalResBack) + (1/windThermalResSide));
			            
		} else {
			//Perimeters seen by the forced air flow
			double coilPerimeterFB;
			double coilPerimeterTB;
			double coilPerimeterLR;
			// In each flow direction, the perimeter along the flow is the larger of the other two.
			// An unknown direction leaves all perimeters at 0.
			switch (this.forcedFlowDirection) {
			case LEFTRIGHT:
				// The straight corner sections are replaced by the diagonal sqrt(a² +
				// windingsWidth²) across the gap between the coil and the outer leg.
				coilPerimeterFB = this.core.l + this.core.w - 2 * (this.core.wl + this.core.ww - windingsWidth) + 2
						* Math.sqrt(Math.pow(this.core.wl + this.core.ww - windingsWidth, 2) + Math.pow(windingsWidth, 2));
				coilPerimeterTB = 2 * this.core.h + this.core.w;
				if (this.core.type == CoreType.EE_3GAPS) {
					coilPerimeterTB += this.core.gap;
				}
				coilPerimeterLR = Math.max(coilPerimeterFB, coilPerimeterTB);
				break;
			case TOPBOTTOM:
				{
					coilPerimeterLR = 2 * this.core.h + this.core.w;
					if (this.core.type == CoreType.EE_3GAPS) {
						coilPerimeterLR += this.core.gap;
					}
					double windowCoverageGap = this.core.t + this.core.hw - 0.5 * this.bobbinHeight;
					double outlineLength = this.core.l + 2 * this.core.h;
					if (this.core.type == CoreType.EE_3GAPS) {
						outlineLength += this.core.gap;
						windowCoverageGap += 0.5 * this.core.gap;
					}
					coilPerimeterFB = outlineLength + (-2 * windowCoverageGap
							+ 2 * Math.sqrt(windingsWidth * windingsWidth + windowCoverageGap * windowCoverageGap));
					coilPerimeterTB = Math.max(coilPerimeterFB, coilPerimeterLR);
					break;
				}
			case FRONTBACK:
				{
					double outlineLength = this.core.l + this.core.h * 2;
					double windowCoverageGap = this.core.t + this.core.hw - 0.5 * this.bobbinHeight;
					if (this.core.type == CoreType.EE_3GAPS) {
						outlineLength += this.core.gap;
						windowCoverageGap += 0.5 * this.core.gap;
					}
					coilPerimeterTB = outlineLength + (-2 * windingsWidth
							+ 2 * Math.sqrt(windowCoverageGap * windowCoverageGap + windingsWidth * windingsWidth));
					coilPerimeterLR = this.core.l + this.core.w - 2 * windingsWidth + 2 * Math.sqrt(Math.pow(this.core.wl
							+ this.core.ww - windingsWidth, 2) + windingsWidth * windingsWidth);
					coilPerimeterFB = Math.max(coilPerimeterTB, coilPerimeterLR);
					break;
				}
			default:
				coilPerimeterFB = 0;
				coilPerimeterTB = 0;
				coilPerimeterLR = 0;
				break;
			}

			//Core convection areas
			double crossSectionalAreaFrontBack = 2 * (this.core.t * this.core.w) 
					+ 4 * (this.core.hw * this.core.wl);

			double coreThermalResFront;
			if (this.frontExposed) {
				// Each face passes the exposure flag of the opposite face into the forced
				// convection formula.
				coreThermalResFront = ThermalFormulas.coilThermalResistance(this.forcedAirSpeed, coilPerimeterFB, 
						crossSectionalAreaFrontBack, this.backExposed, coreTemp, ambientTemperature, false, true, this.core.emissivity);
			} else {
				coreThermalResFront = Double.POSITIVE_INFINITY;
			}

			double coreThermalResBack;
			if (this.backExposed) {
				coreThermalResBack = ThermalFormulas.coilThermalResistance(this.forcedAirSpeed, coilPerimeterFB, 
						crossSectionalAreaFrontBack, this.frontExposed, coreTemp, ambientTemperature, false, true, this.core.emissivity);
			} else {
				coreThermalResBack = Double.POSITIVE_INFINITY;
			}

			double coreThermalResTop;
			if (this.topExposed) {
				coreThermalResTop = ThermalFormulas.coilThermalResistance(this.forcedAirSpeed, coilPerimeterTB, 
						this.core.l * this.core.w, this.bottomExposed, coreTemp, ambientTemperature, false, true, this.core.emissivity);
			} else {
				coreThermalResTop = Double.POSITIVE_INFINITY;
			}

			double coreThermalResBottom;
			if (this.bottomExposed) {
				coreThermalResBottom = ThermalFormulas.coilThermalResistance(this.forcedAirSpeed, coilPerimeterTB, 
						this.core.l * this.core.w, this.topExposed, coreTemp, ambientTemperature, false, true, this.core.emissivity);
			} else {
				coreThermalResBottom = Double.POSITIVE_INFINITY;
			}

			double crossSectionalAreaLeftRight;
			if (this.core.type == CoreType.EE_1GAP) {
				crossSectionalAreaLeftRight = 2 * this.core.h * this.core.l;
			} else {
				// Every type other than EE_1GAP adds the gap once to the height 2 * core.h.
				crossSectionalAreaLeftRight = (2 * this.core.h + this.core.gap) * this.core.l;
			}

			double coreThermalResLeft;
			if (this.leftExposed) {
				coreThermalResLeft = ThermalFormulas.coilThermalResistance(this.forcedAirSpeed, coilPerimeterLR, 
						crossSectionalAreaLeftRight, this.rightExposed, coreTemp, ambientTemperature, false, true, this.core.emissivity);
			} else {
				coreThermalResLeft = Double.POSITIVE_INFINITY;
			}

			double coreThermalResRight;
			if (this.rightExposed) {
				coreThermalResRight = ThermalFormulas.coilThermalResistance(this.forcedAirSpeed, coilPerimeterLR, 
						crossSectionalAreaLeftRight, this.leftExposed, coreTemp, ambientTemperature, false, true, this.core.emissivity);
			} else {
				coreThermalResRight = Double.POSITIVE_INFINITY;
			}

			//All surfaces in parallel
			thermalResCore = 1 / ((1/coreThermalResLeft) + (1/coreThermalResRight) + 
								  (1/coreThermalResTop) + (1/coreThermalResBottom) +
								  (1/coreThermalResFront) + (1/coreThermalResBack));

			//Winding convection areas
			double crossSectionalWindingArea = (2.0 * this.bobbinWidth + this.core.wm + 
												2.0 * windingsWidth) * this.bobbinHeight;

			double windThermalResFront;
			if (this.frontExposed) {
				windThermalResFront = ThermalFormulas.coilThermalResistance(this.forcedAirSpeed, coilPerimeterFB, crossSectionalWindingArea, this.backExposed, windingTemp, ambientTemperature, isRound, true, winding.emissivity);
			} else {
				windThermalResFront = Double.POSITIVE_INFINITY;
			}

			double windThermalResBack;
			if (this.backExposed) {
				windThermalResBack = ThermalFormulas.coilThermalResistance(this.forcedAirSpeed, coilPerimeterFB, crossSectionalWindingArea, this.frontExposed, windingTemp, ambientTemperature, isRound, true, winding.emissivity);
			} else {
				windThermalResBack = Double.POSITIVE_INFINITY;
			}

			thermalResWind = 1 / ((1/windThermalResFront) + (1/windThermalResBack));
		} 

		//Thermal resistances between the coil and the center leg through the bobbin
		double bobbinResUp;
		if (this.orientation == Orientation.HORIZONTAL) {
			bobbinResUp = ThermalFormulas.coreThermalResistance(PlateOrientation.HORIZONTAL, this.bobbinWidth, this.core.wm, this.bobbinHeight * this.core.wm, coreTemp, ambientTemperature, FlowDirection.UP);
		} else {
			bobbinResUp = ThermalFormulas.coreThermalResistance(PlateOrientation.VERTICAL, this.bobbinWidth, this.bobbinHeight, this.bobbinHeight * this.core.wm, coreTemp, ambientTemperature, null);
		}

		double bobbinResDown;
		if (this.orientation == Orientation.HORIZONTAL) {
			bobbinResDown = ThermalFormulas.coreThermalResistance(PlateOrientation.HORIZONTAL, this.bobbinWidth, this.core.wm, this.bobbinHeight * this.core.wm, coreTemp, ambientTemperature, FlowDirection.DOWN);
		} else {
			// When vertical, the bobbin has no distinct upward and downward faces, so both
			// directions reuse one value.
			bobbinResDown = bobbinResUp;
		}

		double bobbinResSide;
		if (this.orientation == Orientation.HORIZONTAL) {
			bobbinResSide = 0.5 * ThermalFormulas.coreThermalResistance(PlateOrientation.VERTICAL, this.bobbinWidth, this.core.l, this.bobbinHeight * this.core.l, coreTemp, ambientTemperature, null);
		} else {
			bobbinResSide = 0.5 * ThermalFormulas.coreThermalResistance(PlateOrientation.VERTICAL, this.bobbinWidth, this.bobbinHeight, this.bobbinHeight * this.core.l, coreTemp, ambientTemperature, null);
		}

		// The coil conduction term is thickness / (lambda * area), where the area is the four
		// inner faces of the coil around the centre leg: 2*bobbinHeight*core.l +
		// 2*bobbinHeight*core.wm. The three bobbin paths are combined in parallel.
		return calculateTemperatureSplit(thermalResCore, thermalResWind, 
						windingsWidth / ((2 * this.bobbinHeight * this.core.l + 2 * this.bobbinHeight * this.core.wm) * this.winding.material.lambda),
						1 / ((1/bobbinResSide) + (1/bobbinResUp) + (1/bobbinResDown)), ambientTemperature);		

	}
	
    @Override
    public double calculateBoxedVolume() {     
        //Calculates the volume of the box enclosing the E inductor [m^3]
        
        //Maximum dimensions (y * x * z)
        double y;
        // Only EE_3GAPS adds the gap to the height. The x extent grows by the winding width on
        // both sides.
        if (this.core.type == CoreType.EE_3GAPS) {
                y = 2 * this.core.h + this.core.gap;
        } else {
                y = 2 * this.core.h;
        }
        
        double x,z;
        x = this.core.l + 2 * this.getWindingsWidth();
        z = this.core.w;
        
        return y * x * z;  
    }

	
	@Override
	public ECore getCore() {
		return this.core;
	}

	/**
	 * This method can be used to validate that the bobbin fits into the core.
	 * 
	 * @throws InvalidInductorException Exception is thrown when parameters are not ok!
	 */
    @Override
    protected void validateParameters() throws InvalidInductorException {
    	//Make sure that the bobbin can fit into the core
    	double bobbinTargetHeight;
    	
    	if (this.core.type == CoreType.EE_3GAPS) { 
			bobbinTargetHeight = 2 * this.core.hw + this.core.gap;
		} else {
			bobbinTargetHeight = 2 * this.core.hw;
		}
    	
    	// Equality is rejected as well, so the bobbin must be strictly smaller than the window in
    	// both directions.
    	if (this.bobbinHeight >= bobbinTargetHeight) {
    		throw new InvalidInductorException("Bobbin height (" + this.bobbinHeight + ") cannot be larger than the total core window height ("
    				+ bobbinTargetHeight + ")");
    	}
    	
    	
    	if (this.bobbinWidth >= this.core.ww) {
    		throw new InvalidInductorException("Bobbin width (" + this.bobbinWidth + ") cannot be larger than the core window width ("
    				+ this.core.ww + ")");
    	}
	}

	/**
	 * Returns the windings that have been placed next to the center leg.
	 * 
	 * @return A list containing the inner windings
	 */
	@Override
	public List getInnerWindings() {
		return this.innerWindings;
	}

	/**
	 * Returns the windings that have been placed on the outer side of the bobbin.
	 * 
	 * @return A list containing the outer windings
	 */
	@Override
	public List getOuterWindings() {
		return this.outerWindings;
	}
    
    /**
     * The new inductor shares this core and winding objects rather than copying them. Its
     * constructor also recalculates the reluctance on the shared core.
     */
    protected EInductor createSharedCopy() throws InvalidInductorException {
    	return new EInductor(this.core, this.winding, this.bobbinHeight,
				this.bobbinWidth, this.numberOfTurns);
    }

	
	/**
	 * This method creates a copy of this E-inductor which is independent of this E-inductor. This also includes
	 * the deep copy of the winding and the core.
	 * 
	 * @return A deep copy of this E-inductor
	 * @throws InvalidInductorException It is possible that the created deep copy is not of sufficient physical quality and an Exception will be thrown
	 */
	protected EInductor createEInductorDeepCopy() 
			throws InvalidInductorException {
		ECore newCore = (ECore) this.core.deepCopy();
		// Both core and winding are copied before construction, so the copy's layout and
		// reluctance calculation cannot alter this inductor. Construction can still throw if the
		// copy does not fit.
		Winding newWinding = this.winding.deepCopy();
		
	    return new EInductor(newCore, newWinding, this.bobbinHeight,
					this.bobbinWidth, this.numberOfTurns);
	}

	/**
	 * Create mirrored images of the windings which are used for the proximity loss calculation.
	 */
	@Override
	public void createMirroredWindings() {
		ArrayList<Winding> tempIW = new ArrayList<>();
		ArrayList<Winding> tempOW = new ArrayList<>();
		
		// This must run after layoutWindings. The lists passed in also contain the air gap
		// elements.
		mirrorWindings(this.getWindowHeight(), this.core.ww, this.innerWindings, this.outerWindings, tempIW, tempOW);
		
		this.mirroredInnerWindings = tempIW.toArray(new Winding[tempIW.size()]);
		this.mirroredOuterWindings = tempOW.toArray(new Winding[tempOW.size()]);
	}
	
	@Override
	public void destroyMirroredWindings() {
		// The proximity loss calculation needs createMirroredWindings to run again before it is
		// used after this.
		this.mirroredInnerWindings = null;
		this.mirroredOuterWindings = null;
	}
	
	private double getWindowHeight() {
		if (this.core.type == CoreType.EE_3GAPS) {
			return 2 * this.core.hw + this.core.gap;
		} else {
			return 2 * this.core.hw;
		}
	}
	
    // *************************************************************************
	// Methods for saving the inductor to XML
	// *************************************************************************
    
    /**
     * @return <code>Document</code> representing the inductor saved to the GeckoDB format
     * @throws ParserConfigurationException In case that the XML document could not be instantiated
     */
    @Override
    public Document saveXML() throws ParserConfigurationException {
    	return createXMLDocument("inductor");
    }
    
	@Override
	protected void writeXML(Element inductor) {

		Document doc = inductor.getOwnerDocument();

		// Add the core to the XML description
		Element core = doc.createElement("core");
		// A name is written only for cores with a database id. Custom cores are described by their
		// dimensions alone.
		if (this.core.getDBID() != -1)
			core.setAttribute("name", this.core.getName());
		inductor.appendChild(core);

		// Add the core type to the core element!
		String typeName = "EE";
		if (this.core.type == CoreType.EE_1GAP) {
			typeName = "EE 1 air gap";
		} else if (this.core.type == CoreType.EE_3GAPS) {
			typeName = "EE 3 air gaps";
		}

		Element e = doc.createElement("coreType");
		e.setAttribute("name", typeName);
		core.appendChild(e);

		// Add the dimensions of the core to the core type element!
		Element dimensions = doc.createElement("dimensions");
		e.appendChild(dimensions);

		double length;
		// The length of a single core is saved, and the stack count is written next to it. A
		// core.l of 60 mm with 3 stacked cores is saved as 20 mm.
		if (this.core.getNoStacked() > 1) {
			length = this.core.l / (1.0 * this.core.getNoStacked());
		} else {
			length = this.core.l;
		}

		appendDoubleElement(dimensions, "h", this.core.h);
		appendDoubleElement(dimensions, "w", this.core.w);
		appendDoubleElement(dimensions, "wi", this.core.wi);
		appendDoubleElement(dimensions, "wm", this.core.wm);
		appendDoubleElement(dimensions, "l", length);
		appendDoubleElement(dimensions, "gap", this.core.gap);
		appendDoubleElement(dimensions, "hw", this.core.hw);

		// Now add the other parameters for the core (number of stacked cores,
		// material)
		appendIntElement(core, "stackedCores", this.core.getNoStacked());
		appendStringElement(core, "coreMaterial", this.core.material.getName());
		
		// Add the winding
		Element windElem = doc.createElement("winding");
		// For DB and custom windings use different representations
		if (!this.winding.getName().contains("Custom")) {
			windElem.setAttribute("name", this.winding.getName());
		}
		inductor.appendChild(windElem);

		appendIntElement(windElem, "turns", this.numberOfTurns);
		
		// Save the bobbin dimensions
		Element bobbinElem = doc.createElement("bobbin");
		windElem.appendChild(bobbinElem);
		appendDoubleElement(bobbinElem, "hb", this.bobbinHeight);
		appendDoubleElement(bobbinElem, "wb", this.bobbinWidth);
		
		// Save the windings type
		Element windType = doc.createElement("windingType");
		windType.setAttribute("name", this.winding.type.getGMDName());
		windType.setAttribute("split", "no");
		windElem.appendChild(windType);

		Element windDimensions = doc.createElement("dimensions");
		windType.appendChild(windDimensions);
		writeWindingXML(windDimensions);

		// Save the windings pattern
		Element valuePattern = doc.createElement("pattern");
		// Any alignment other than ALIGNED is saved as hexagonal.
		if (this.windingAlignment == PackingPattern.ALIGNED) {
			valuePattern.setAttribute("align", "square");
		} else {
			valuePattern.setAttribute("align", "hexagonal");
		}

		// Any arrangement other than CONTINUOUS or DISTRIBUTED is saved as concentrated.
		if (this.windingArrangement == WindingDistribution.CONTINUOUS) {
			valuePattern.setAttribute("distribute", "continuous");
		} else if (this.windingArrangement == WindingDistribution.DISTRIBUTED) {
			valuePattern.setAttribute("distribute", "distributed");
		} else {
			valuePattern.setAttribute("distribute", "concentrated");
		}

		valuePattern.setAttribute("start", "top"); // Because windings are
													// placed starting from the
													// top of the bobbin

		windElem.appendChild(valuePattern);

		// Save the windings material
		appendStringElement(windElem, "windingMaterial", this.winding.material.getName());

	}

    // *************************************************************************
    // Methods implemented from the Inductor super class
    // *************************************************************************
    
	/**
	 * Returns information about the inductance.
	 * 
	 * @return A new String containing the inductance of this E-inductor.
	 */
	@Override
	public String getInductanceInfo() {		
		return "E-Inductor:                   L = " + formatInductance(this.inductance);
	}
	
	@Override
	protected String getInductorName() {
		return "E-Inductor: L = " + formatInductance(this.inductance);
	}

	@Override
	protected Inductor createDeepCopy() 
		throws InvalidInductorException {
		return this.createEInductorDeepCopy();
	}

	@Override
	protected Inductor createShallowCopy() throws InvalidInductorException {
		// A shallow copy is rebuilt around the same core and winding objects, unlike
		// createDeepCopy.
		return this.createSharedCopy();
	}
}
