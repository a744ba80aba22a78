package gecko.geckomagnetics;

/**
 * Core section; fluxDensityRatio scales flux harmonics and multiplicity counts its repeats in loss sums.
 */
public class CoreSection {
    final double crossSection, length, fluxDensityRatio, fluxFraction;
    final int multiplicity;  //how often does this section occur?
    final String sectionType;
    private double reluctance;

    public CoreSection(String sectionType, double crossSection, double length, double fluxDensityRatio, double fluxFraction, double reluctance, int multiplicity) {
        this.sectionType = sectionType;
        this.crossSection = crossSection;
        this.length = length;
        this.fluxDensityRatio = fluxDensityRatio;
        this.fluxFraction = fluxFraction;
        this.multiplicity = multiplicity;
        this.reluctance = reluctance;
    }

    public double getReluctance() {
        return reluctance;
    }

    public void setReluctance(double reluctance) {
        this.reluctance = reluctance;
    }

    public double calculateReluctance(double mu) {
        // Overwrites the stored reluctance; a mu of 0 gives infinity.
        reluctance = length / (mu * crossSection);
        return reluctance;
    }

    // DC bias flux density in T = fluxFraction * mmf / (coreReluctance * crossSection)
    public double calculateFluxDensity(double coreReluctance, double mmf) {
        return fluxFraction * mmf / (coreReluctance * crossSection);
    }
}
