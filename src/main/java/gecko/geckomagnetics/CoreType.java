/*
 * Lists the magnetic core shapes, each paired with its number of air gaps, and overrides toString
 * so that user-facing text shows a readable label while name() still returns the declared
 * constant, such as EE_3GAPS.
 */
package gecko.geckomagnetics;

/**
 * This enum defines the various types and shapes of magnetic cores.
 */
public enum CoreType
{
    EE_3GAPS,
    EE_1GAP,
    UU_2GAPS,
    TOROIDAL,
    UI,
    UU_6GAPS,
    EI_3GAPS,
    EP_1GAP,
    EP_3GAPS,
    ETD_1GAP,
    ETD_3GAPS,
    P_1GAP,
    P_3GAPS,
    PM_1GAP,
    PM_3GAPS,
    RM_1GAP,
    RM_3GAPS;

    /**
     * Each case assigns its label and then breaks, so the cases may appear in a different order
     * from the constants without any effect; UI shows as having 2 air gaps even though its name
     * gives no count.
     */
    @Override
    public String toString()
    {
        String s = "";
        switch (this)
        {
            case EE_3GAPS:
                s = "EE with 3 air gaps";
                break;
            case EE_1GAP:
                s = "EE with 1 air gap";
                break;
            case UU_2GAPS:
                s = "UU with 2 air gaps";
                break;
            case TOROIDAL:
                s = "R (toroidal)";
                break;
            case UI:
                s = "UI with 2 air gaps";
                break;
            case UU_6GAPS:
                s = "UU with 6 air gaps";
                break;
            case EI_3GAPS:
                s = "EI with 3 air gaps";
                break;
            case EP_3GAPS:
                s = "EP with 3 air gaps";
                break;
            case EP_1GAP:
                s = "EP with 1 air gap";
                break;
            case ETD_3GAPS:
                s = "ETD with 3 air gaps";
                break;
            case ETD_1GAP:
                s = "ETD with 1 air gap";
                break;
            case P_3GAPS:
                s = "P (pot) with 3 air gaps";
                break;
            case P_1GAP:
                s = "P (pot) with 1 air gap";
                break;
            case PM_3GAPS:
                s = "PM with 3 air gaps";
                break;
            case PM_1GAP:
                s = "PM with 1 air gap";
                break;
            case RM_3GAPS:
                s = "RM with 3 air gaps";
                break;
            case RM_1GAP:
                s = "RM with 1 air gap";
                break;
            // All 17 declared constants have their own case, so this branch runs only for a
            // constant added later without a label, which then shows its declared name.
            default:
                s = name();
        }
        return s;
    }
}
