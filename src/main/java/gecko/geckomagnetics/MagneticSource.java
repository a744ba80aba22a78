/*
 * Holds a magnetomotive force between two magnetic nodes. The two-argument constructor leaves it
 * unattached, while the four-argument one registers it with both nodes.
 */
package gecko.geckomagnetics;

public class MagneticSource extends MagneticElement {
    double mmf; //magnetomotive force

    public MagneticSource(String name, double mmf) {
        super(name, null, null);
        this.mmf = mmf;
    }

    public MagneticSource(String name, double mmf, MagneticNode startNode, MagneticNode endNode) {
        super(name, startNode, endNode);
        this.mmf = mmf;
    }

    @Override
    public String toString() {
        return name + "(" + mmf + ")";
    }
}
