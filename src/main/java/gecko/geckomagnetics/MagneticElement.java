package gecko.geckomagnetics;

//this is a superclass for all elements in a magnetic circuit
public abstract class MagneticElement {
    final String name;
    MagneticNode startNode, endNode;

    protected MagneticElement(String ident, MagneticNode start, MagneticNode end) {
        name = ident;

        // Going through the setters keeps each node's branch list in step with startNode and
        // endNode. A null node leaves that end unconnected.
        setStartNode(start);
        setEndNode(end);
    }

    //change start node
    public final void setStartNode(MagneticNode newStart) {
        //if connected, remove self from branches, unless the end still attaches there
        if (startNode != null && startNode != endNode) startNode.removeBranch(this);
        //copy new location
        startNode = newStart;
        //if move, add it
        if (newStart != null) newStart.addBranch(this);
    }

    //change end node
    public final void setEndNode(MagneticNode newEnd) {
        //if connected, remove self from branches, unless the start still attaches there
        if (endNode != null && endNode != startNode) endNode.removeBranch(this);
        //copy new location
        endNode = newEnd;
        //if move, add it
        if (newEnd != null) newEnd.addBranch(this);
    }
}
