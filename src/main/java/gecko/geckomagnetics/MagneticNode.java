package gecko.geckomagnetics;

import java.util.ArrayList;

//represents a node in a magnetic circuit
//branches are the only connection between nodes
public class MagneticNode {
    /**
     * The attached elements; addBranch keeps each element in it at most once.
     */
    private ArrayList<MagneticElement> branches;
    String name;

    public MagneticNode(String name) {
        this.name = name;
        //create empty list
        branches = new ArrayList<>();
    }

    //add branch to list
    void addBranch(MagneticElement newBranch) {
        //ensure branch is not already in list
        if(!branches.contains(newBranch))
            branches.add(newBranch);
    }

    //remove branch
    void removeBranch(MagneticElement branch) {
        //find branch index
        int index = branches.indexOf(branch);

        // Remove branch if existing
        if(index != -1) {
            // This calls remove by index, so exactly one entry goes, and a missing branch is
            // ignored.
            branches.remove(index);
        }
    }

    /**
     * An element whose start and end are the same node counts once here, because addBranch skips
     * duplicates.
     */
    public int branchCount() {
        return branches.size();
    }

    public boolean hasAirGapBranch() {
        // The result is true if any attached Reluctor is flagged as an air gap.
        for (MagneticElement branch : branches) {
            if (branch instanceof Reluctor && ((Reluctor) branch).isAirGap()) return true;
        }
        return false;
    }

    //find branch by name
    public MagneticElement findBranch(String ident) {
        for (MagneticElement elem : branches) {
            // The first branch whose name matches is returned; null is returned when none does.
            if (elem.name.equals(ident)) return elem;
        }
        return null;
    }

    @Override
    public String toString() {
        String str = name;
        for (MagneticElement branch : branches) {
            str += " " + branch.toString();
        }
        return str;
    }

}
