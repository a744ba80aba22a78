package gecko.geckomagnetics;

/**
 * Core section; fraction scales flux harmonics and multiplicity counts its repeats in loss sums.
 */
public class CoreSection {
    final double width, height, fraction, length;
    final int multiplicity;  //how often does this section occur?
    final String type;
    private double fluxDensity;

    public CoreSection(String type, double width, double height, double fraction, double length, double fluxDensity, int multiplicity) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.fraction = fraction;
        this.length = length;
        this.multiplicity = multiplicity;
        this.fluxDensity = fluxDensity;
    }

    public double getFluxDensity() {
        return fluxDensity;
    }

    public void setFluxDensity(double fluxDensity) {
        this.fluxDensity = fluxDensity;
    }

    public double calculateFluxDensity(double fluxRatio) {
        // Overwrites the stored flux density; a fluxRatio of 0 gives infinity.
        fluxDensity = height / (fluxRatio * width);
        return fluxDensity;
    }

    // scaled value = length * fluxDensity / ures * I / height
    public double calculateScaledValue(double ures, double I) {
        return this.length * fluxDensity / ures * I / height;
    };
}
