package gecko.geckomagnetics;

/**
 * Winding conductor material; the conductivity falls linearly in resistivity with temperature.
 */
public class ConductorMaterial {
    private final String name;
    /**
     * Conductivity at 20 °C in S/m.
     */
    public final double conductivity20;
    /**
     * Temperature coefficient of the resistivity in 1/K.
     */
    public final double temperatureCoefficient;
    /**
     * Thermal conductivity in W/(m K).
     */
    public final double lambda;

    public ConductorMaterial(String name, double conductivity20, double temperatureCoefficient, double lambda) {
        this.name = name;
        this.conductivity20 = conductivity20;
        this.temperatureCoefficient = temperatureCoefficient;
        this.lambda = lambda;
    }

    /**
     * Conductivity in S/m at the given temperature in °C: sigma20 / (1 + alpha (T - 20)).
     */
    public double getConductivity(double temperature) {
        // At 20 °C this returns conductivity20 unchanged. Example: with alpha 0.004 1/K at 120 °C
        // the divisor is 1.4, so the conductivity falls to about 71 %.
        return conductivity20 / (1 + temperatureCoefficient * (temperature - 20));
    }

    public String getName() {
        return name;
    }

    public ConductorMaterial deepCopy() {
        // Every field is immutable, so the copy has the same values and does not depend on this
        // object.
        return new ConductorMaterial(name, conductivity20, temperatureCoefficient, lambda);
    }

    @Override
    public String toString() {
        return name;
    }
}
