package gecko.geckomagnetics;

import java.util.List;

/**
 * A Differential mode E-Inductor core. 
 */
public class EInductorDM extends EInductor{
    
    /**
     * Constructs an Inductor object.
     * @param inductorCore E-Core for the inductor.
     * @param inductorWinding Winding for the inductor.
     * @param bobbinHeight Bobbin height in m.
     * @param bobbinWidth Bobbin width in m.
     * @param turns Number of turns of each coil winding.
     * @throws InvalidInductorException 
     */
    public EInductorDM(ECore inductorCore, Winding inductorWinding, double bobbinHeight,
            double bobbinWidth, int turns) throws InvalidInductorException{

        super(inductorCore, inductorWinding, bobbinHeight, bobbinWidth, turns);
    }
    
     /**
     * Constructs an Inductor object. Typically for use with heuristics.
     * @param core Core to be used.
     * @param wType Winding type.
     * @param isolation Winding isolation thickness in m.
     * @param fillFactor Fill factor of the winding window.
     * @param bobbinHeight Bobbin height in m.
     * @param bobbinWidth Bobbin width in m.
     * @param turns Number of turns.
     * @param conductorMaterial Wire material.
     * @throws InvalidInductorException 
     */
    public EInductorDM(ECore core, WindingType wType, double isolation, double fillFactor,
                double bobbinHeight, double bobbinWidth, int turns, 
                ConductorMaterial conductorMaterial) throws InvalidInductorException {
        
         super(core, wType, isolation, fillFactor, bobbinHeight, bobbinWidth, 
                 turns, conductorMaterial);
    }
    
     /**
     * Constructs an Inductor object. Typically for use with heuristics.
     * @param core Core to be used.
     * @param wType Winding type.
     * @param minIsolation Minimal winding isolation thickness in m.
     * @param isolationRatio Winding isolation ratio.
     * @param fillFactor Fill factor of the winding window.
     * @param bobbinHeight Bobbin height in m.
     * @param bobbinWidth Bobbin width in m.
     * @param turns Number of turns.
     * @param conductorMaterial Wire material.
     * @throws InvalidInductorException 
     */
    public EInductorDM(ECore core, WindingType wType, double minIsolation, double isolationRatio,
                double fillFactor, double bobbinHeight, double bobbinWidth, int turns, 
                ConductorMaterial conductorMaterial) throws InvalidInductorException {
        
        super(core, wType, minIsolation, isolationRatio, fillFactor, bobbinHeight, 
                bobbinWidth, turns, conductorMaterial);
    }
    
    /**
     * Calculate the harmonics of the flux density waveform.
     */
    @Override
    protected void computeFluxHarmonics() {
        
        double[][] fourierArrays;
        
        // The harmonics are cached. Once set, they are not recomputed on later calls.
        if (fluxDensityHarmonics == null){
            
            //requires computation of currents
            if (this.harmonicAmplitudes == null){
                this.doFourierCurrent();
            }
                    
            fourierArrays = fluxDensityWaveform.doFourier(this.harmonicsCount);
            
            // Only row 2 of the doFourier result is kept as the flux-density harmonics.
            this.fluxDensityHarmonics = new double[fourierArrays[2].length];

            for (int i = 0; i < fluxDensityHarmonics.length; ++i){

                fluxDensityHarmonics[i] = fourierArrays[2][i];
            }
        }
    }

    /**
     * Calculate the core losses and the maximum flux density outside the corners.
     */
    @Override
    protected void calculateCoreLossesByType() {
        
        double harmonicLoss;
        double totalHarmonicsLoss;
        double flux;
        
        //Avoid null calculations
        this.coreLosses = 0;
        // Both values are reset first, so repeated calls never accumulate on old totals.
        this.bpeakMax = 0;
        
        if (fluxDensityWaveform == null){
            calculateFluxDensityWaveform();
        }
        
        if (fluxDensityHarmonics == null){
            computeFluxHarmonics();
        }
        
        // The fundamental frequency is taken from the waveform period. Harmonic ih is at ih times
        // this value.
        double fundamentalFrequency = 1 / (fluxDensityWaveform.getPeriod());
        
        //In this method, dcCurrent is only used for the B(H) curve
        double dcCurrent = this.currentWaveform.getAverage();
        //List of the core sections 'B' to calculate the B(H) curve
        List<CoreSection> coreElements = this.getCore().getCoreSections();
        
        //Boolean used because LossMap does not allow parameters to be calculated when on the edge of its data
        boolean isHighFrequency;
        double a, b, k;
        boolean isLossMapUsable = this.getCore().material.isLossMapUsable();
        double reluctance = this.getCore().getReluctance();
        
        //Perform losses calculation for this specific application
        for (CoreSection element : coreElements){
            
            //For more accurate harmonic calculation, parameters k, a and b have to be calculated for each harmonic
            
            totalHarmonicsLoss = 0;
            flux = 0;
            
            // Index 0 is skipped, so no loss is computed for the DC term.
            for (int ih = 1; ih < this.fluxDensityHarmonics.length; ++ih){
                
                // The mid-leg harmonic is scaled to this section. Outer sections use half the
                // mid-leg flux times the area ratio.
                flux = this.fluxDensityHarmonics[ih] * element.fluxDensityRatio;
                
                if (isLossMapUsable){    
                
                    // The loss map is queried with the deviated flux, twice the amplitude.
                    double deviatedFlux = 2 * flux;
                    
                    // At 1000 Hz and above, k is derived from the map's coefficients rather than
                    // taken directly.
                    if (fundamentalFrequency * ih >= 1000){
                        isHighFrequency = true;
                    }
                    else{
                        isHighFrequency = false;
                    }
                    
                    double bDC = Math.abs(element.calculateFluxDensity(reluctance,
                            this.numberOfTurns * dcCurrent));

                    //Get coefficients with deviated flux; at 1 kHz and above K needs to be calculated
                    double[] steinmetzCoefficients = this.getCore().material.getSteinmetzCoefficientsFromLossMap(
                            isHighFrequency, deviatedFlux, 
                            fundamentalFrequency * ih, bDC, this.getCore().temperature);

                    if (isHighFrequency){
                        //Interpolate K with deviated Bpeak
                        k = this.getCore().material.getK(steinmetzCoefficients[0], 
                                steinmetzCoefficients[1], steinmetzCoefficients[2]); 
                    }
                    else{
                        k = steinmetzCoefficients[0];
                    }

                    a = steinmetzCoefficients[1];
                    b = steinmetzCoefficients[2];

                    harmonicLoss = k * Math.pow(fundamentalFrequency * ih, a) * Math.pow(flux, b)
                            * (element.crossSection * element.length);

                }
                else{
                    //Steinmetz needed
                    a = this.getCore().material.alpha;
                    b = this.getCore().material.beta;

                    harmonicLoss = this.getCore().material.k 
                            * Math.pow(fundamentalFrequency * ih, a) * Math.pow(flux, b) 
                            * (element.crossSection * element.length);
                }   
                totalHarmonicsLoss += harmonicLoss;      
            
                //Calculate maximum flux density
                if ((flux > bpeakMax) && !"corner".equals(element.sectionType)){

                    //if the maximum flux density if bigger and not on a corner
                    bpeakMax = flux;     
                }
            }
            // Loss per section piece times the number of identical pieces, for example 4 corners.
            coreLosses += totalHarmonicsLoss * element.multiplicity; 
        }
    }
    
    /**
     * Duplicate the object.
     * @return Copy of the Inductor.
     * @throws InvalidInductorException 
     */
    protected EInductorDM createCopy() throws InvalidInductorException{

        //A copy of the ECore is needed!!
        ECore copy = (ECore) this.getCore().deepCopy();

        // The winding is copied together with the core so the new inductor shares no mutable state
        // with this one.
        Winding winding = this.winding.deepCopy();
        
        return new EInductorDM(copy, winding, this.bobbinHeight,
                this.bobbinWidth, this.numberOfTurns);
    }

    /**
     * Make a deep copy.
     * @return The copy.
     * @throws gecko.geckomagnetics.InvalidInductorException
     */
    @Override
    protected EInductor createEInductorDeepCopy() throws InvalidInductorException{
        
        return createCopy();
    }

    /**
     * Make a deep copy.
     * @return The copy.
     * @throws gecko.geckomagnetics.InvalidInductorException
     */
    @Override
    protected Inductor createDeepCopy() throws InvalidInductorException{
        
        return createCopy();
    }
}
