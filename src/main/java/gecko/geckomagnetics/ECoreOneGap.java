package gecko.geckomagnetics;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An E-Core with only a middle air gap.
 */
public class ECoreOneGap extends ECore{

    /** 
     * Constructs an ECore object.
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
    public ECoreOneGap(double height, double width, double length, double innerWidth, 
                double midLegWidth, double gap, double windowHeight, CoreMaterial material, 
                double temp) throws InvalidCoreException{

        // Validation and volume run in the ECore constructor. The reluctance network is built only
        // when calculateReluctance is called.
        super(CoreType.EE_1GAP, height, width, length, innerWidth, midLegWidth, gap,
                windowHeight, material, temp);
    }
    
        /******CALCULATION / VALIDATION METHODS*****/
    
    /**
     * Calculate the reluctance of the core.
     * @param permeability Core permeability.
     */
    @Override
    public void calculateReluctance(double permeability){
                 
        //Find the coreSections (these represent areas of the core with possibly different flux densities)
        coreSections = new ArrayList<>();
        
        //relative permeability times the vacuum permeability
        double peq = permeability * CoreMaterial.MAGNETIC_CONSTANT;
        
        // Each leg is split into corner, yoke-middle, outer-leg and mid-leg segments. Each
        // segment's reluctance is length/(mu0*mur*area), using the stacked length l.
        double Rcorner, Rmiddle, Router, Rgap, Rmidleg;
        
        //AREAS
        double cornerArea = this.l * (this.wl + this.t) / 2;
        // Corner area is the mean of the adjoining leg and yoke cross sections. Its path is a
        // quarter arc of radius (wl+t)/2.
        double middleArea = this.t * this.l;
        double outerArea = this.wl * this.l;
        double midlegArea = this.wm * this.l;
        
        //PATH LENGTHS 
        double cornerLength = 0.25 * Math.PI * 0.5 * (this.wl + this.t);
        double middleLength = 0.5 * this.wi;
        // Each of the two mid-leg halves is shortened by half the gap, so the iron and air lengths
        // add up to the leg length.
        double midlegLength = this.hw + t / 2 - gap / 2;
        double outerLength = this.hw;
        
        //RELUCTANCES
        Rcorner = cornerLength / (peq * cornerArea);
        Rmiddle = middleLength / (peq * middleArea);
        Router = outerLength / (peq * outerArea);
        Rmidleg = midlegLength / (peq * midlegArea);
        // This is a gap reluctance with fringing factors applied along both the length and width
        // of the gap. It divides by gap, so a zero gap yields infinity or NaN, which the following
        // check replaces.
        Rgap = CoreMaterial.MAGNETIC_CONSTANT * fringingFactor(FringingType.TYPE1UNIFORM, 
                gap, l, this.hw -  0.5 * gap, 0) 
                * fringingFactor(FringingType.TYPE1UNIFORM, gap, wm, this.h, 0)
                / gap;
        
        // Zero gap means no air-gap reluctance at all.
        if (gap == 0){
           Rgap = 0; 
        }
        
                /******RELUCTANCE NETWORK OF THE CORE*****/

        Reluctor r0, r1, r2, r3, r4, r5, r6, r7, r8, r9, r10, r11, r12, r13, r14;
        MagneticSource m0;

        MagneticNode n0, n1, n2, n3, n4, n5, n6, n7, n8, n9, n10, n11, n12, n13, n14;

        // The loop runs n0..n14 with both outer paths meeting the mid leg at n2 and n8. The names
        // "R0".."R14" are looked up later by name, so renaming breaks getMidAirGapReluctor.
        r0 = new Reluctor("R0", Rcorner, false);
        r1 = new Reluctor("R1", Rmiddle, false);
        r2 = new Reluctor("R2", Rmidleg, false);
        r3 = new Reluctor("R3", Rmiddle, false);
        r4 = new Reluctor("R4", Rcorner, false);
        r5 = new Reluctor("R5", Router, false);
        r6 = new Reluctor("R6", Router, false);
        r7 = new Reluctor("R7", Rcorner, false);
        r8 = new Reluctor("R8", Rmiddle, false);
        r9 = new Reluctor("R9", Rmidleg, false);
        // R10 is the only gap element in this network. getMidAirGapReluctor searches for it by
        // this name.
        r10 = new Reluctor("R10", Rgap, true); //GAP!!!
        r11 = new Reluctor("R11", Rmiddle, false);
        r12 = new Reluctor("R12", Rcorner, false);                                   
        r13 = new Reluctor("R13", Router, false);
        r14 = new Reluctor("R14", Router, false);  
        
        // Each outer section carries half of the mid-leg flux, hence the 0.5*midlegArea/area
        // flux-density ratio. Counts are per full core: 4 corners, 4 yoke pieces, 4 outer legs and
        // 2 mid-leg halves.
        CoreSection cornerCore = new CoreSection("corner", cornerArea, 
                cornerLength, 0.5 * midlegArea / cornerArea, 0.5, Rcorner, 4); //4 corners
        CoreSection middleCore = new CoreSection("middle", middleArea, 
                middleLength, 0.5 * midlegArea / middleArea, 0.5, Rmiddle, 4);
        CoreSection outerCore =  new CoreSection("side leg", outerArea,
                outerLength, 0.5 * midlegArea / outerArea, 0.5, Router, 4);        
        CoreSection midCore = new CoreSection("middle leg", midlegArea,
                midlegLength, 1, 1, Rmidleg, 2);
        
        coreSections.add(cornerCore);
        coreSections.add(middleCore);
        coreSections.add(outerCore);
        coreSections.add(midCore);
        
        //Source with zero MMF
        m0 = new MagneticSource("M0", 0.0);

        n0 = new MagneticNode("N" + 0);
        n1 = new MagneticNode("N" + 1);
        n2 = new MagneticNode("N" + 2);
        n3 = new MagneticNode("N" + 3);
        n4 = new MagneticNode("N" + 4);
        n5 = new MagneticNode("N" + 5);
        n6 = new MagneticNode("N" + 6);
        n7 = new MagneticNode("N" + 7);
        n8 = new MagneticNode("N" + 8);
        n9 = new MagneticNode("N" + 9);
        n10 = new MagneticNode("N" + 10);
        n11 = new MagneticNode("N" + 11);
        n12 = new MagneticNode("N" + 12);
        n13 = new MagneticNode("N" + 13);
        n14 = new MagneticNode("N" + 14);
       
        // The mid leg (R2) and the source, gap and R9 path both end at n11. R2 and R9 both carry
        // Rmidleg, so the mid-leg iron appears twice, once for each half.
        r0.setStartNode(n0); r0.setEndNode(n1);
        r1.setStartNode(n1); r1.setEndNode(n2);
        r2.setStartNode(n2); r2.setEndNode(n11);
        r3.setStartNode(n2); r3.setEndNode(n3);
        r4.setStartNode(n3); r4.setEndNode(n4);
        r5.setStartNode(n4); r5.setEndNode(n5);
        r6.setStartNode(n5); r6.setEndNode(n6);
        r7.setStartNode(n6); r7.setEndNode(n7);
        r8.setStartNode(n7); r8.setEndNode(n8);
        m0.setStartNode(n8); m0.setEndNode(n9);
        r9.setStartNode(n9); r9.setEndNode(n10);
        r10.setStartNode(n10); r10.setEndNode(n11);
        r11.setStartNode(n8); r11.setEndNode(n12);
        r12.setStartNode(n12); r12.setEndNode(n13);
        r13.setStartNode(n13); r13.setEndNode(n14);
        r14.setStartNode(n14); r14.setEndNode(n0);

        // allNodes holds the full network. boundaryNodes below holds the reduced one.
        this.allNodes = new ArrayList<>(Arrays.asList(n0, n1, n2, n3, n4, n5, n6, n7, 
        n8, n9, n10, n11, n12, n13, n14));
        
        //Go back to an equivalent circuit
        MagneticNode n2eq, n8eq, n9eq, n10eq, n11eq;
        
        // The reduced nodes reuse the full-network names so results can be matched by name. The
        // constructors given nodes attach the elements to them, so findBranch can locate them.
        n2eq = new MagneticNode("N2");
        n8eq = new MagneticNode("N8");
        n9eq = new MagneticNode("N9");
        n10eq = new MagneticNode("N10");
        n11eq = new MagneticNode("N11");
        
        //Upper left branch
        Reluctor r11eq = new Reluctor(r11.name +
                "+" + r12.name + "+" + r13.name + "+" + r14.name + "+" + r0.name 
                + "+" + r1.name, r11.reluctance +
                r12.reluctance + r13.reluctance + r14.reluctance + r0.reluctance + 
                r1.reluctance, false, n8eq, n2eq);
        //Middle branch
        Reluctor r2eq = new Reluctor(r2.name, r2.reluctance, false,
                n2eq, n11eq);
        //Gap branch
        Reluctor r10eq = new Reluctor(r10.name, r10.reluctance, true, n10eq, n11eq);
        
        Reluctor r9eq = new Reluctor(r9.name, r9.reluctance, false, 
                n9eq, n10eq);
        
        // The instance is not stored. It is reachable only through nodes n8eq and n9eq.
        new MagneticSource(m0.name, m0.mmf, n8eq, n9eq);
        
        //right branch
         Reluctor r3eq = new Reluctor(r3.name + "+" + r4.name 
                 + "+" + r5.name + "+" + r6.name + "+" + r7.name + "+" + r8.name, 
                 r3.reluctance + r4.reluctance +
                 r5.reluctance + r6.reluctance + r7.reluctance + 
                 r8.reluctance, false, n2eq, n8eq);
         
         
         //LOOP NODES AND REFERENCE NODES ONLY
         
         this.boundaryNodes = new ArrayList<>();
         // Only nodes where branches meet or the source or gap sits are kept.
         boundaryNodes.add(n2eq);
         boundaryNodes.add(n8eq);
         boundaryNodes.add(n9eq);
         boundaryNodes.add(n10eq);
         boundaryNodes.add(n11eq);
                 
        //Both outer branches in parallel, in series with the middle leg
        double reluctance = 1 / (1 / r11eq.reluctance + 1 / r3eq.reluctance)
        + (r2eq.reluctance + r10eq.reluctance + r9eq.reluctance);
        this.totalReluctance = reluctance;
    }
    
    /**
     * Get the reluctance component representing the side air gap.
     * @return Side air gap reluctance component.
     */
    @Override
    public Reluctor getSideAirGapReluctor(){
        
        // This variant has no side gap, so callers must handle null.
        return null;
    }
    
    /**
     * Get the reluctance component representing the mid air gap.
     * @return Mid air gap reluctance component.
     */
    @Override
    public Reluctor getMidAirGapReluctor(){
        
        Reluctor resultReluctor = null;
        
        // Returns the first R10 found, or null if calculateReluctance has not built the network.
        for (MagneticNode node : this.boundaryNodes){
            
            if (node.branchCount() == 0){
                continue;
            }
            
            //R10 is the central gap reluctor
            MagneticElement target = node.findBranch("R10");
            
            if (target != null){
                
                resultReluctor = (Reluctor) target;
                break;
            }
        }
        
        return resultReluctor;
    }
    
     /**
     * Obtain a string with information about this E-Core.
     * @return Information string.
     */
    @Override
    public String toString(){
        
        String str = "E-Core with only middle air gap\n";
        str = str + super.toString();
        
        return str; 
    }

    /**
     * Get the unfilled core window height, which is the height of the space between the core legs.
     * It takes into account the air gap(s) in the middle legs, i.e., includes the whole central leg.
     * @return Total window height.
     */
    @Override
    public double getTotalWindowHeight() {
        
        return 2 * hw;
    }

    /**
     * Obtain a deep copy of the object.
     * @return Copy of the object.
     */
    @Override
    public ECoreOneGap deepCopy() {
        
        try {
            CoreMaterial materialCopy = this.material.deepCopy();
            
            ECoreOneGap copy = new ECoreOneGap(h, w, l, wi, wm, gap, hw, materialCopy, this.temperature);
            
            //Copy additional attributes
            copy.coreName = this.coreName;
            copy.permeability = this.permeability;
            copy.stackCount = this.stackCount;
            copy.label = this.label;
            copy.totalReluctance = this.totalReluctance;
            // The node lists are shared, not copied, so the copy and the original refer to the
            // same network objects until one recalculates.
            copy.allNodes = this.allNodes;
            copy.boundaryNodes = this.boundaryNodes;

            return copy;
        }
        catch (InvalidCoreException e){

            //Should not occur

            return null;
        }
    }

}
