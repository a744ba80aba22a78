/*
 * Models an E-core whose center leg and both outer legs carry the same air gap, turning the
 * dimensions held by ECore into a magnetic reluctance network. calculateReluctance derives
 * per-section reluctances from the given permeability and records CoreSection entries that the
 * inductor loss code reads. It then wires a full 17-node loop and builds a reduced network whose
 * nodes reuse the full names, lists them in boundaryNodes, and stores the combined reluctance in
 * totalReluctance. The gap lookups search boundaryNodes by branch name, so they depend on
 * calculateReluctance having run first. deepCopy rebuilds the core through the constructor and
 * then carries over the remaining state.
 */
package gecko.geckomagnetics;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An E-Core with equal air gaps in all three legs.
 */
 public class ECoreThreeGaps extends ECore{

    /** 
     * Constructs an ECore object.
     * @param height Core height.
     * @param width Core width.
     * @param length Core length.
     * @param innerWidth Inner width.
     * @param midLegWidth Center leg width.
     * @param gap Gap in each leg.
     * @param windowHeight Window height.
     * @param material Core material.
     * @param temp Temperature.
     * @throws InvalidCoreException 
     */
    public ECoreThreeGaps(double height, double width, double length, double innerWidth, 
                double midLegWidth, double gap, double windowHeight, 
                CoreMaterial material, double temp) throws InvalidCoreException{

        // The ECore constructor validates the dimensions, including gap at most half of hw, before
        // it derives t, ww and wl and computes the volume.
        super(CoreType.EE_3GAPS, height, width, length, innerWidth, midLegWidth, 
                gap, windowHeight, material, temp);
    }
    
        /******CALCULATION / VALIDATION METHODS*****/
    
     /**
     * Calculate the reluctance of the core.
     * @param permeability Core permeability.
     */
    @Override
    public void calculateReluctance(double permeability){
                 
        /**
         * Calculated the coreSections (these represent areas of the core
         * with possibly different flux densities)
         */
        coreSections = new ArrayList<CoreSection>();
        
        //relative permeability times the vacuum permeability
        double peq = permeability * CoreMaterial.MAGNETIC_CONSTANT;
        
        //RELUCTANCES
        double Rcorner, Rmiddle, Router, Rgap, RsideGap, Rmidleg;
        
        //AREAS
        double cornerArea = this.l * (this.wl + this.t) / 2;
        double middleArea = this.t * this.l;
        double outerArea = this.wl * this.l;
        double midlegArea = this.wm * this.l;

        //PATH LENGTHS TO CALCULATE RELUCTANCES
        double cornerLength = 0.25 * Math.PI * 0.5 * (this.wl + this.t);
        double middleLength = 0.5 * this.wi;
        // The full leg height plus half the yoke is used here, with no part of the gap subtracted
        // from the mid-leg path.
        double midlegLength = this.hw + t / 2;
        double outerLength = (this.hw);
        
        Rcorner = cornerLength / (peq * cornerArea);
        Rmiddle = middleLength / (peq * middleArea);
        Router = outerLength / (peq * outerArea);
        Rmidleg = midlegLength / (peq * midlegArea);
        // The first fringing factor is taken across the stack length l against window height hw,
        // and the second across mid-leg width wm against core height h.
        Rgap = CoreMaterial.MAGNETIC_CONSTANT * fringingFactor(FringingType.TYPE1UNIFORM, 
                gap, l, this.hw, 0) 
                * fringingFactor(FringingType.TYPE1UNIFORM, gap, wm, this.h, 0)
                / gap;
        
        // A zero gap would make the division by gap infinite or NaN, so the reluctance is forced
        // to 0 and the gap branch then adds nothing to the series sums.
        if (gap == 0){
            Rgap = 0;
        }
        
        //Air gaps in the side legs
        RsideGap = CoreMaterial.MAGNETIC_CONSTANT * fringingFactor(FringingType.TYPE1UNIFORM, 
                gap, l, this.h, 0) 
                * fringingFactor(FringingType.TYPE1NONUNIFORM, gap, wl, this.h, this.hw)
                / gap;
        
        // The side gap is guarded the same way; its second factor uses the nonuniform fringing
        // type across outer-leg width wl, with hw passed as the extra argument.
        if (gap == 0){
            RsideGap = 0;
        }
         
        /******RELUCTANCE NETWORK OF THE CORE*****/

        Reluctor r0, r1, r2, r3, r4, r5, r6, r7, r8, r9, r10, r11, r12, r13, r14, r15,
                r16; 
        MagneticSource m0;

        MagneticNode n0, n1, n2, n3, n4, n5, n6, n7, n8, n9, n10, n11, n12, n13, 
                n14, n15, n16;

        r0 = new Reluctor("R0", Rcorner, false);
        r1 = new Reluctor("R1", Rmiddle, false);
        r2 = new Reluctor("R2", Rmidleg, false);
        r3 = new Reluctor("R3", Rmiddle, false);
        r4 = new Reluctor("R4", Rcorner, false);
        r5 = new Reluctor("R5", Router, false);
        // R6 and R15 are the two side-leg gaps and share RsideGap; the true flag marks gap
        // elements, as for R11 in the center leg.
        r6 = new Reluctor("R6", RsideGap, true ); //GAP!!!
        r7 = new Reluctor("R7", Router, false);
        r8 = new Reluctor("R8", Rcorner, false);
        r9 = new Reluctor("R9", Rmiddle, false);
        r10 = new Reluctor("R10", Rmidleg, false);
        r11 = new Reluctor("R11", Rgap, true ); //GAP!!!
        r12 = new Reluctor("R12", Rmiddle, false);
        r13 = new Reluctor("R13", Rcorner, false);                                   
        r14 = new Reluctor("R14", Router, false);
        r15 = new Reluctor("R15", RsideGap, true); //GAP!!!
        r16 = new Reluctor("R16", Router, false);
        
        // The flux density ratio assumes half of the mid-leg flux runs through each outer path,
        // scaled by the area ratio. For example, with wm = 10 mm, l = 20 mm and wl = t = 5 mm,
        // midlegArea = 200 mm² and cornerArea = 20·10/2 = 100 mm², giving 0.5·200/100 = 1.0. The
        // multiplicity of 4 counts the corner pieces, and EInductorDM multiplies each section's
        // loss by it.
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
        n15 = new MagneticNode("N" + 15);
        n16 = new MagneticNode("N" + 16);
       
        // N2 and N9 are the junctions. R2 runs up the center from N2 to N12, and R3 to R9 form one
        // outer path from N2 to N9 through side gap R6. M0, R10 and gap R11 close the center leg
        // from N9 to N12, while R12 to R16 and R0 to R1 form the other outer path from N9 back to
        // N2 through gap R15.
        r0.setStartNode(n0); r0.setEndNode(n1);
        r1.setStartNode(n1); r1.setEndNode(n2);
        r2.setStartNode(n2); r2.setEndNode(n12);
        r3.setStartNode(n2); r3.setEndNode(n3);
        r4.setStartNode(n3); r4.setEndNode(n4);
        r5.setStartNode(n4); r5.setEndNode(n5);
        r6.setStartNode(n5); r6.setEndNode(n6);
        r7.setStartNode(n6); r7.setEndNode(n7);
        r8.setStartNode(n7); r8.setEndNode(n8);
        r9.setStartNode(n8); r9.setEndNode(n9);
        m0.setStartNode(n9); m0.setEndNode(n10);
        r10.setStartNode(n10); r10.setEndNode(n11);
        r11.setStartNode(n11); r11.setEndNode(n12);
        r12.setStartNode(n9); r12.setEndNode(n13);
        r13.setStartNode(n13); r13.setEndNode(n14);
        r14.setStartNode(n14); r14.setEndNode(n15);
        r15.setStartNode(n15); r15.setEndNode(n16);
        r16.setStartNode(n16); r16.setEndNode(n0);

        // allNodes keeps the full network, while boundaryNodes below keeps only the reduced one.
        this.allNodes = new ArrayList<>(Arrays.asList(n0, n1, n2, n3, n4, n5, n6, n7, 
                n8, n9, n10, n11, n12, n13, n14, n15, n16));
        
        //Go back to equivalent node circuit
        MagneticNode n2eq, n5eq, n6eq, n9eq, n10eq, n11eq, n12eq, n15eq, n16eq;
        
        // Each reduced node reuses the name of the full-network node it stands for, so results can
        // be matched by name.
        n2eq =  new MagneticNode("N2");
        n5eq = new MagneticNode("N5");
        n6eq = new MagneticNode("N6");
        n9eq = new MagneticNode("N9");
        n10eq =  new MagneticNode("N10");
        n11eq = new MagneticNode("N11");
        n12eq = new MagneticNode("N12");
        n15eq = new MagneticNode("N15");
        n16eq = new MagneticNode("N16");
        
        //Upper right branch
         Reluctor r0eq = new Reluctor(r16.name + "+" + r0.name + "+" + r1.name,  
                    r16.reluctance + r0.reluctance + r1.reluctance, false, 
                    n16eq, n2eq);
         
         //BOTTOM LEFT BRANCH
         Reluctor r12eq = new Reluctor(r12.name + "+" + r13.name + "+" + r14.name,
                 r12.reluctance + r13.reluctance +
                 r14.reluctance, false, n9eq, n15eq);
         
         //CENTER BRANCH
         Reluctor r15eq = new Reluctor(r15.name, r15.reluctance, true,
                 n15eq, n16eq);
         
        Reluctor r2eq = new Reluctor(r2.name, r2.reluctance, false,
                n2eq, n12eq);
        
          //GAP BRANCH
         Reluctor r11eq = new Reluctor(r11.name, r11.reluctance, true, n11eq, n12eq);
        
        Reluctor r10eq = new Reluctor(r10.name, r10.reluctance, false, 
                 n10eq, n11eq);
        
        // The source is created only to attach it between N9 and N10; no reference to it is kept.
        new MagneticSource(m0.name, m0.mmf, n9eq, n10eq);
        
        //LEFT CENTER BRANCH
         Reluctor r3eq = new Reluctor(r3.name + "+" + r4.name
                 + "+" + r5.name, r3.reluctance + r4.reluctance +
                 r5.reluctance, false, n2eq, n5eq);
        
        //LEFT BOTTOM BRANCH 
         Reluctor r7eq = new Reluctor(r7.name + "+" + r8.name
                 + "+" + r9.name, r7.reluctance + r8.reluctance +
                 r9.reluctance, false, n6eq, n9eq);
         
         // Both side gaps stay as separate branches so getSideAirGapReluctor can still find them
         // by their own names.
         Reluctor r6eq = new Reluctor(r6.name, r6.reluctance, true, n5eq, n6eq);
         
         
         //LOOP NODES AND REFERENCE NODES ONLY
         this.boundaryNodes = new ArrayList<>();
         boundaryNodes.add(n2eq);
         boundaryNodes.add(n5eq);
         boundaryNodes.add(n6eq);
         boundaryNodes.add(n9eq);
         boundaryNodes.add(n10eq);
         boundaryNodes.add(n11eq);
         boundaryNodes.add(n12eq);
         boundaryNodes.add(n15eq);
         boundaryNodes.add(n16eq);
                 
        //Both outer loops in parallel, in series with the middle leg
        double reluctance = 1 / (1 / (r0eq.reluctance + r15eq.reluctance + r12eq.reluctance)
        + 1 / (r3eq.reluctance + r6eq.reluctance + r7eq.reluctance))
        + (r2eq.reluctance + r11eq.reluctance + r10eq.reluctance);
        // Each outer path is its two lumped segments plus one side gap; the two paths are combined
        // in parallel and then added in series with the center leg (R2 + R11 + R10). For example,
        // outer paths of 2 and 2 with a center leg of 1 give 1/(1/2 + 1/2) + 1 = 2.
        this.totalReluctance = reluctance;
    }
    
    /**
     * Get the reluctance component representing the side air gap.
     * @return Side air gap reluctance component.
     */
    @Override
    public Reluctor getSideAirGapReluctor(){
        
        Reluctor resultReluctor = null;
        
        // Nodes are searched in boundaryNodes order, and the first node that yields a match ends
        // the search; if none matches, null is returned.
        for (MagneticNode node : this.boundaryNodes){
            
            if (node.branchCount() == 0){
                continue;
            }
            
            //R6 or R15 is the air gap reluctor
            MagneticElement target = node.findBranch("R6");
            
            // R15 is tried only when R6 is not found on that node; both were built from RsideGap,
            // so they hold the same value.
            if (target == null){
             target = node.findBranch("R15");
            }
            
            if (target != null){
               
                resultReluctor = (Reluctor) target;
                break;
            }
        }
        
        return resultReluctor;       
    }
       
    /**
     * Get the reluctance component representing the mid air gap.
     * @return Mid air gap reluctance component.
     */
    @Override
    public Reluctor getMidAirGapReluctor(){
        
        Reluctor resultReluctor = null;
        
        for (MagneticNode node : this.boundaryNodes){
            
            if (node.branchCount() == 0){
                continue;
            }
            
            //R11 is the center gap reluctor
            MagneticElement target = node.findBranch("R11");
            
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
        
        String str = "E-Core with equal air gaps\n";
        str = str + super.toString();
        
        return str; 
    }
    
    @Override
    public double getTotalWindowHeight() {
       // The gap adds once to the two window halves. For example, hw = 5 mm and gap = 0.5 mm give
       // 10.5 mm.
       return 2 * this.hw + this.gap;
    }

       /**
    * Obtain a deep copy of the object.
    * @return Copy of the object.
    */
    @Override
    public ECoreThreeGaps deepCopy() {
        
        // Building the copy through the constructor runs validation again; an InvalidCoreException
        // is caught and turned into a null return.
        try {
            CoreMaterial materialCopy = this.material.deepCopy();
            
            ECoreThreeGaps copy = new ECoreThreeGaps(h, w, l, wi, wm, gap, hw, materialCopy, this.temperature);
            
            //Copy additional attributes
            copy.coreName = this.coreName;
            copy.permeability = this.permeability;
            copy.stackCount = this.stackCount;
            copy.label = this.label;
            copy.totalReluctance = this.totalReluctance;
            // Both node lists are assigned by reference, so the copy and the original share the
            // same network objects until one of them runs calculateReluctance, which replaces only
            // its own lists.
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
