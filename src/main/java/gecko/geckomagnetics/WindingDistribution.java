package gecko.geckomagnetics;

/*!
\enum WindingDistribution

This enumeration enumerates the various possible winding distribution types.
.
*/
public enum WindingDistribution {

    /// This enumeration value indicates that all the turns in a winding are in one layer.
    CONTINUOUS,
    /// This enumeration value indicates that the turns in a winding are distributed.
    DISTRIBUTED,
    /// This enumeration value indicates that the winding is concentrated on a column.
    CONCENTRATED,
}
