package gecko.geckomagnetics;

/** 
 * An E-Core inductor core.
 */
public abstract class ECore extends Core {

    /**
     * All dimensions are in meters, as the "* 1000" conversions to mm in getInformation show. The
     * outline is for one half of the E pair, since volume and boxed volume are doubled.
     */
    public final double w; //core width
    public final double wi; //inner width
    public final double h; //core height
    public final double t; //yoke thickness
    public final double hw; //window height
    public final double ww; //window width
    public final double wl; //outer leg width
    public final double wm; //mid-leg width
    public final double l; //core length (whole stack)
    /**
     * Only setAirGap changes it after construction, and it re-runs validation and reluctance and
     * volume calculations so derived values stay in step with the gap.
     */
    public double gap; //variable because it can change during design
   
    //AUXILIARY VARIABLES
    public final static double HBPROP = 0.9;
    public final static double WBPROP = 0.2;
    
    /** 
     * Constructs an ECore object.
     * @param type Core type.
     * @param height Core height.
     * @param width Core width.
     * @param length Core length.
     * @param innerWidth Inner width.
     * @param midLegWidth Center leg width.
     * @param gap Gap in the center leg.
     * @param windowHeight Window height.
     * @param material Core material.
     * @param temp Temperature.
     * @throws InvalidCoreException 
     */
    public ECore(CoreType type, double height, double width, double length,  
            double innerWidth, double midLegWidth, double gap, double windowHeight, 
            CoreMaterial material, double temp) throws InvalidCoreException{

        super(type, material, temp);
        this.h = height;
        this.w = width;
        this.l = length;
        this.wi = innerWidth;
        this.wm = midLegWidth;
        this.gap = gap;
        this.hw = windowHeight;
        
        // This runs before t, ww and wl are derived. validate() reads only the fields assigned
        // above, so those dimensions are rejected before any derived value can come out negative.
        validate();
        
        // Derived dimensions: t = h - hw, ww = (wi - wm)/2, wl = (w - wi)/2. For example h=20,
        // hw=14, w=40, wi=30 and wm=10 give t=6, ww=10 and wl=5. validate() guarantees all three
        // are positive.
        t = this.h - this.hw;
        ww = 0.5 * (this.wi - this.wm);
        wl = 0.5 * (this.w - this.wi);
            
        validated = true;
        // The flag is set only after validation and derivation succeed. The volume is computed
        // once here and recomputed only through setAirGap.
        calculateVolume();
    }
    
        /******CALCULATION / VALIDATION METHODS*****/

    /**
     * Calculate the core volume.
     * @return Core volume in m^3.
     */
    @Override
    public final double calculateVolume(){
        
        double outlineArea;
       
        // Area of one half's outline: the yoke (t*w), two outer legs (2*wl*hw) and the mid leg
        // (wm*hw). The factor 2 covers both halves. The gap is not subtracted.
        outlineArea = 2 * (t * w + hw * wl * 2 + wm * hw);
        
        //Multiplicar pela espessura
        volume = outlineArea * l;
        
        return volume;
    }
    
    /**
     * Calculate the volume of the boxed shape of the core.
     * @return Core volume in m^3.
     */
    @Override
    public final double getBoxedVolume(){

        // Twice the bounding box of one half, h*w*l, for the full pair.
        double volume = 2 * (this.h * this.l * this.w);

        return volume;
    }

    public abstract Reluctor getMidAirGapReluctor();
    public abstract Reluctor getSideAirGapReluctor();
    
    /**
     * Calculate the length of a single turn with standard parameters.
     * @return Calculated MLT.
     */
    @Override
    public double getMLT(){
        
        // Default clearances are 1.8*hw from the yoke and 0.2*ww from the legs. Only the leg
        // clearance affects the result of the two-argument getMLT.
        double MLT = this.getMLT(1.8 * this.hw, 0.2 * this.ww);
        
        return MLT;
    }
    
     /**
     * Calculate the length of a single turn.
     * @param distanceFromYoke Distance between the winding and the yoke.
     * @param distanceFromLegs Distance between the winding and the sides of the core.
     * @return Calculated MLT.
     */
    public double getMLT(double distanceFromYoke, double distanceFromLegs){
        
        double margin;
        double MLT;
        
        // Rectangular turn around the mid leg, wm by l, widened by the leg clearance on each side:
        // 2*(l + 2d) + 2*(wm + 2d). The distanceFromYoke argument is not used.
        margin = 2 * (this.l + (2 * distanceFromLegs));
        MLT = margin + (2 * (this.wm + (2 * distanceFromLegs)));
        
        return MLT;
    }
    
    /**
     * Calculate the winding area.
     * @return Calculated Wa.
     */
    @Override
    public double getWa(){
        
        // Both windows of the full core (hw*ww per half window) times 2.
        double Wa = this.hw * this.ww * 2;
        
        return Wa;
        
    }
    
    /**
     * Calculate the cross sectional area of the mid-leg.
     * @return Calculated Ae.
     */
    @Override
    public double getCrossSectionalArea(){
        
        // The stack length l includes all stacked cores, so Ae scales with stackCount.
        double Ae = this.wm * this.l;
        
        return Ae;
    }
    
     /**
     * Calculate the path length of the magnetic field in the core.
     * @return Path length in meters.
     */  
    @Override
    public double getMPL(){
        
        // This is a quarter-circle arc over the corner, plus legs and yoke. For wl=5, t=6, hw=14
        // and wi=30 it gives about 8.6+28+34+30 = 100.6.
        double l = ((0.25 * Math.PI) * (this.wl + this.t))
            + (this.hw * 2) + (2 * (this.hw + (this.t / 2))) 
            + (this.wi * 1); 
        
        return l;
    }
    /**
     * Configure the window height for valid core dimensions and output parameters.
     * @param gap Desired gap size.
     * @throws InvalidCoreException 
     */
    public void setAirGap(double gap) throws InvalidCoreException {
        
        // The gap is assigned before validation. If validate() throws, the old gap is restored,
        // so it still matches the reluctances and volume.
        double oldGap = this.gap;
        this.gap = gap;
        
        try {
            validate();
        } catch (InvalidCoreException e) {
            this.gap = oldGap;
            throw e;
        }

        //recalc reluctances
        calculateReluctance();
        
        calculateVolume();
    }
    
    public abstract double getTotalWindowHeight();
    
    /**
     * Verify that the core dimensions are valid for calculations.
     * @throws InvalidCoreException 
     */
    @Override
    protected void validate() throws InvalidCoreException{

        // Zero or negative dimensions are rejected. A zero gap is allowed and is handled by the
        // reluctance code as no gap.
        if ((this.h <= 0) ||
            (this.gap < 0) ||
            (this.wm <= 0) ||
            (this.wi <= 0) ||
            (this.w <= 0) ||
            (this.hw <= 0) ||
            (this.l <= 0) ||
            (this.wi <= 0))
            throw new InvalidCoreException("Core dimensions must be non-zero and positive!");
        
        // These equalities are rejected too. They keep t, wl and ww strictly positive.
        if (this.hw >= this.h){
            throw new InvalidCoreException("Window height (" + this.hw + ") cannot be bigger than core height (" + this.h + ")!");
        }

        if (this.wi >= this.w){
            throw new InvalidCoreException("Mid-width (" + this.wi + ") cannot be bigger than core width (" + this.w + ")!");
        }
        if (this.wm >= this.w){
            throw new InvalidCoreException("Mid-leg width (" + this.wm + ") cannot be bigger than core width (" + this.w + ")!");
        }
        
        if (this.wm >= wi){
            throw new InvalidCoreException("Mid-leg width (" + this.wm + ") cannot be bigger than core mid-width (" + this.wi + ")!");
        }
        
        // Gaps up to half the window height are accepted. This bound keeps the mid-leg path length
        // in ECoreOneGap, hw + t/2 - gap/2, positive.
        if (gap > (0.5 * hw)){
            throw new InvalidCoreException("Air gap size (" + this.gap + ") cannot be larger than " 
                    + 50 + "% of the window height ("
                    + this.hw + ")!");
        }
    }
    
    /**
     * Obtain a string with information about this E-Core.
     * @return Information string.
     */
    @Override
    public String toString(){
        
        String str = "Material: " + this.material.toString() + "\n";
        str = str + "h = " + this.h + "\n";
        str = str + "w = " + this.w + "\n";
        str = str + "l = " + this.l + "\n";
        str = str + "wi = " + this.wi + "\n";
        str = str + "hw = " + this.hw + "\n";
        str = str + "gap = " + this.gap + "\n";
        str = str + "wm = " + this.wm + "\n";
        str = str + "t = " + this.t + "\n";
        str = str + "ww = " + this.ww + "\n";
        str = str + "wl = " + this.wl + "\n";
        
        return str;    
    }
    
        /******INFORMATION METHODS*******/
    
    /**
     * Obtain a string with information about this E-Core.
     * @return Information string.
     */
    @Override
    public String getInformation(){
        
        // Dimensions are stored in meters and shown in mm.
        String str = this.getBaseInformation();
        
        str = str + "\nDimensions (mm):\n";
        str = str + " Air gap: "
                + "                        " + this.gapFormat.format(this.gap * 1000) + "\n";
        str = str + " Height: "
          + "                     h = " + this.dimensionFormat.format(this.h * 1000) + "\n";
        str = str + " Width: "
          + "                      w = " + this.dimensionFormat.format(this.w * 1000) + "\n";
        str = str + " Inner width: "
          + "               wi = " + this.dimensionFormat.format(this.wi * 1000) + "\n";
        str = str + " Mid-leg width: "
          + "             wm = " + this.dimensionFormat.format(this.wm * 1000) + "\n";
        str = str + " Window height: "
          + "             hw = " + this.dimensionFormat.format(this.hw * 1000) + "\n";
        
        // Dividing by stackCount recovers a single core's length from the stacked total.
        str = str + " Length (one core): "
          + "          l = " + this.dimensionFormat.format(this.l / this.stackCount * 1000) + "\n";
        
        str = str + " Length (total stack): "
          + "       l = " + this.dimensionFormat.format(this.l * 1000) + "\n";
          
        return str;    
    }
    
     /**
     * Obtain a string with a short description of this core, to be
     * displayed on tooltips in a graphical user interface (GUI).
     * May include HTML code.
     * @return GUI-compatible tooltip text with a description of the core.
     */
    @Override
    public String getToolTipText(){
        
        String str = "Core: " + this.coreName + "<br>";
        str = str + this.stackCount + " stacked<br>";
        str = str + "gap: " + this.gapFormat.format(this.gap * 1000) + " mm<br>";
        
        return str;
    }

    /**
     * @return the window width
     */
    public double getWindowWidth() {
        return ww;
    }
    
    /**
     * Obtain the usable window area assuming no air gap is present.
     * @return Usable Wa.
     */
    @Override
    public double getWaUsable(){
        
        // Same default clearances as getMLT. Here the yoke distance is used directly as the usable
        // height.
        return getWaUsable(1.8 * this.hw, 0.2 * this.ww);
    }
    
    /**
     * Obtain the usable window area.
     * @param distanceFromYoke Distance between the desired winding area and the yoke.
     * @param distanceFromLegs Distance between the desired winding area and the sides of the core.
     * @return Usable Wa.
     */
    public double getWaUsable(double distanceFromYoke, double distanceFromLegs){

        // The result is negative if distanceFromLegs exceeds ww. No check prevents this.
        double Wa = distanceFromYoke * (this.ww - distanceFromLegs);
        
        return Wa;
    }

}
