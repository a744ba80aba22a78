/*
 * Holds a reluctance and an air-gap flag between two nodes. MagneticNode.hasAirGapBranch reads the
 * flag, and toString gives e.g. "R1(2.5,air gap)" or "R1(2.5)".
 */
package gecko.geckomagnetics;

public class Reluctor extends MagneticElement {
    double reluctance;
    boolean airGap;

    /**
     * Leaves both nodes null, so the element is in no node's branch list until setStartNode or
     * setEndNode is called.
     */
    public Reluctor(String name, double reluctance, boolean isAirGap) {
        super(name, null, null);
        this.reluctance = reluctance;
        this.airGap = isAirGap;
    }

    public Reluctor(String name, double reluctance, boolean isAirGap, MagneticNode startNode, MagneticNode endNode) {
        super(name, startNode, endNode);
        this.reluctance = reluctance;
        this.airGap = isAirGap;
    }

    public boolean isAirGap() {
        return airGap;
    }

    @Override
    public String toString() {
        String str = name + "(" + reluctance;
        if (airGap) str += ",air gap)";
        else str += ")";

        return str;
    }

}
