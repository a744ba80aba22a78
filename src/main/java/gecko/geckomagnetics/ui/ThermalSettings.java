package gecko.geckomagnetics.ui;

import gecko.geckomagnetics.Inductor;

/**
 * Cooling conditions edited by ThermalConditionsDialog and applied to inductors with
 * setConvection, setForcedFlowDirection and setOrientation. The start values are those of
 * Inductor().
 */
public class ThermalSettings {

    /** Convection type, NATURAL by default. */
    public Inductor.Convection convection = Inductor.Convection.NATURAL;
    /** Direction of the forced air flow, FRONTBACK by default. */
    public Inductor.ForcedFlow forcedFlow = Inductor.ForcedFlow.FRONTBACK;
    /** Orientation of the inductor, VERTICAL by default. */
    public Inductor.Orientation orientation = Inductor.Orientation.VERTICAL;
    /** Speed of the forced air flow in m/s, 0 by default. */
    public double airSpeed = 0;
}
