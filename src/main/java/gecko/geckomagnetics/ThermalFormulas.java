package gecko.geckomagnetics;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.pow;

//formulas for natural and forced air convection and radiation
public class ThermalFormulas {
    /**
     * Prandtl number of air; the Grashof number times it is the Rayleigh number.
     */
    public static final double prandtlNumber = 0.7;
    //dynamic viscosity for other temperatures can be calculated by airViscosity()
    public static final double referenceViscosity = 0.00001626;
    private static final double gravity = 9.81;
    //  = 2*pi^5*k^4/( 15 * c^2 * h^3)
    private static final double stefanBoltzmann = 2 * pow(PI, 5) * pow(1.38E-23, 4) /
            (15 * pow(3E8, 2) * pow(6.62E-34, 3));
    public static final double referenceConductivity = 0.026; //heat conductivity of air at 30 deg


    public static double airThermalConductivity(double Temp){
        // Celsius is converted to Kelvin by adding 273. At 30 degrees (T = 303) this gives about
        // 0.0264, close to referenceConductivity.
        double T = Temp + 273.0;
        return 1.5207e-11 * (T * T * T) - 4.8574e-08 * (T * T) + 1.0184e-04 * T - 0.00039333;
    }

    //calculate air viscosity parameters for given temperature v[Kg/m/s]
    public static double airViscosity(double temp) {
        double v;
        // Within 1.8 degrees of 30 the fixed reference value is used, and the polynomial is used
        // only outside that band.
        if (abs(temp - 30) <= 1.8) {
            //tolerance 1.8 deg is acceptable
            v = referenceViscosity;
        } else {
            //interpolate value
            double T = temp + 273.0;
            v = -3.4007469023437027e-06 + 3.452138737076688e-08 * T + 1.0088177790668354e-10 * T * T - 1.3635276379481259e-14 * T * T * T;
        }
        return v;
    }

    //calculates Grashof Number
    public static double grashofNumber(double lengthOnHostSurface, double partTemperature, double ambientTemperature) {
        // If the part is cooler than ambient, deltaTemp and the result go negative, and the
        // fractional powers in the Nusselt formulas then return NaN.
        double deltaTemp = partTemperature - ambientTemperature;
        // The expansion coefficient is taken as 1 over the ambient temperature in Kelvin.
        double betaT = 1.0 / (ambientTemperature + 273.0);
        double airV = airViscosity(ambientTemperature);
        return gravity * (lengthOnHostSurface * lengthOnHostSurface * lengthOnHostSurface) / (airV * airV) * betaT * deltaTemp;
    }

    public static double applyPrandtlNumber(double value) {
        return prandtlNumber * value;
    }

    //Rayleigh number: the Grashof number times the Prandtl number
    public static double rayleighNumber(double lengthOnHostSurface, double partTemperature, double ambientTemperature) {
        return prandtlNumber * grashofNumber(lengthOnHostSurface, partTemperature, ambientTemperature);
    }

    //helper function
    private static double prandtlFactorLow(double Pr) {
        return pow(1.0 + pow(0.492 / Pr, 0.5625), -16.0 / 9.0);
    }

    //helper function
    private static double prandtlFactorHigh(double Pr) {
        return pow(1.0 + pow(0.322 / Pr, 0.55), -20.0 / 11.0);
    }

    //calculates Nusselt number for vertical surfaces
    public static double nusseltFromRayleigh(double critRa) {
        //Prandtl number is just a constant for air
        final double Pr = prandtlNumber;

        // Pr is fixed at 0.7 for air, so the Prandtl factor is the same on every call.
        double aux = critRa * prandtlFactorLow(Pr);
        return pow(0.825 + 0.387 * pow(aux, 1 / 6.0), 2.0);
    }

    //calculates Nusselt number for top
    public static double nusseltHorizontalTop(double critRa) {
        //Prandtl number is just a constant for air
        final double Pr = prandtlNumber;

        //two formulas for different Rayleigh
        double aux = critRa * prandtlFactorHigh(Pr);

        // Below 7E4 the 0.2 power is used; at 7E4 it gives about 7.1.
        if (aux <= 7E4) {
            double result;
            result = 0.766 * pow(aux, 0.2);
            return result;
        } else {
            double result;
            result = 0.15 * pow(aux, 0.3333333333333333);
            return result;
        }
    }

    //calculates Nusselt number for bottom
    public static double nusseltHorizontalBottom(double critRa) {
        //Prandtl number is just a constant for air
        final double Pr = prandtlNumber;

        return 0.6 * pow(critRa * prandtlFactorLow(Pr), 0.2);
    }

    /**
     * DOWN always gives 1. Otherwise, below 1708 the factor is 1, and the thresholds 1708 and
     * 22000 switch between the power-law forms.
     */
    public static double orientationFactor(double criticalRaleigh, FlowDirection coilFlow) {
        //freely down from horizontal hot things
        if (coilFlow == FlowDirection.DOWN) return 1.0;

        double result;
        //factor can be different for different Raleigh number
        if (criticalRaleigh < 1708.0) result = 1.0;
        else if (criticalRaleigh >= 22000.0) result = 0.092 * pow(criticalRaleigh, 0.33);
        else result = 0.208 * pow(criticalRaleigh, 0.25);

        return result;
    }

    public static double nusseltForcedFlow(double Re, double l, double L) {
        //Prandtl number is just a constant for air
        final double Pr = prandtlNumber;

        double result;
        // Re below 1e7 uses the laminar form, which also depends on the l/L ratio.
        if (Re < 1e7) {
            //laminar flow
            result = 0.42 * pow(Pr, 0.012) * pow(Re, 0.25) * pow(l / L, -0.25);
        } else {
            //turbulent flow
            result = 0.049 * pow(Re, 0.33);
        }
        return result;
    }

    //convection coefficient
    public static double convectionCoefficient(double lengthScale, double coilVelocity) {
        // At zero velocity and a 1 m length scale this gives 3.33.
        return (3.33 + 4.8 * pow(coilVelocity, 0.8)) * pow(lengthScale, -0.288);
    }

    //calculate radiation resistance
    public static double radiativeResistance(double surfaceTemperature, double ambientTemperature, double epsilon, double area) {
        //temperature in Kelvin = +273.0
        double Ts = surfaceTemperature + 273.0, Ta = ambientTemperature + 273.0;
        // Equal surface and ambient temperatures make this 0/0, giving NaN. The Stefan-Boltzmann
        // value is built from physical constants and is about 5.67e-8.
        double Rradiation = (Ts - Ta) / (epsilon * area * stefanBoltzmann * (pow(Ts, 4) - pow(Ta, 4)));
        return Rradiation;
    }

    public static double windingThermalResistance(WindingOrientation windingOrientation, double coilLength, double coilWidth,
                                                  double partTemperature, double ambientTemperature,
                                                  boolean airFocused, boolean useRadiation, double epsilon) {
        double characteristicLength;
        // Vertical coils use their length. Horizontal coils use area over perimeter; for example,
        // 20 x 10 mm gives 200 / 60, about 3.33 mm.
        if (windingOrientation == WindingOrientation.VERTICAL)
            characteristicLength = coilLength;
        else
            //area over perimeter
            characteristicLength = (coilLength * coilWidth) / (2 * (coilLength + coilWidth));

        double exposedArea = coilLength * coilWidth;
        // Air focusing enlarges only the convection area, by pi/2; radiation still uses
        // exposedArea.
        double convectionArea = exposedArea;
        //here some virtual air focusing can be applied
        if (airFocused) convectionArea = exposedArea * PI / 2;

        double critRa = rayleighNumber(characteristicLength, partTemperature, ambientTemperature);

        double nusselt;
        if (windingOrientation == WindingOrientation.HORIZONTAL_TOP)
            nusselt = nusseltHorizontalTop(critRa);
        else if (windingOrientation == WindingOrientation.HORIZONTAL_BOTTOM)
            nusselt = nusseltHorizontalBottom(critRa);
        else nusselt = nusseltFromRayleigh(critRa);

        // The resistance is length / (Nu * k * area), with k taken at ambient temperature.
        double convectiveResistance = 1 / (nusselt * airThermalConductivity(ambientTemperature) / characteristicLength * convectionArea);
        // Convection and radiation act in parallel, so their conductances add.
        if(useRadiation)
            return 1 / (1 / convectiveResistance + 1 / radiativeResistance(partTemperature, ambientTemperature, epsilon, exposedArea));

        return convectiveResistance;
    }

    public static double coreThermalResistance(PlateOrientation partOrientation, double coreLength, double coreWidth, double area,
                                double partTemperature, double ambientTemperature, FlowDirection coilFlow) {
        double critRa = rayleighNumber(coreLength, partTemperature, ambientTemperature);
        double Nu;
        if (partOrientation == PlateOrientation.HORIZONTAL){
            Nu = orientationFactor(critRa, coilFlow);
        }else{
            Nu = nusseltForcedFlow(critRa, coreWidth, coreLength);
        }

        // The same length / (Nu * k * area) form is used, with coreLength as the length scale.
        return 1.0/(Nu*airThermalConductivity(ambientTemperature)/coreLength*area);
    }

    public static double coilThermalResistance(double CoilVel, double Cylinder_Size, double CylinderLength,
                                boolean air_Flux_Option, double partTemperature, double ambientTemperature,
                                boolean airFocused, boolean useRadiation, double epsilon) {
        double Exposed_S;

        // The same pi/2 air-focusing factor is used as in windingThermalResistance.
        if (airFocused){
            Exposed_S = CylinderLength * PI/2.0;
        }
        else {
            Exposed_S = CylinderLength;
        }
        double h_c = convectionCoefficient(Cylinder_Size, CoilVel);
        // Without air_Flux_Option the convection coefficient is halved.
        if(!air_Flux_Option) h_c=0.5*h_c;

        double Rcoil = 1.0/(h_c*Exposed_S);

        // Radiation is evaluated at the mean of part and ambient temperatures, with CylinderLength
        // used as the area.
        if(useRadiation){
            //radiation resistance
            double Rradiation = radiativeResistance((partTemperature + ambientTemperature)/2, ambientTemperature, epsilon, CylinderLength);

            //joint resistance of Rradiation and Rcoil
            return 1.0/(1/Rcoil + 1/Rradiation);
        }
        else return Rcoil;
    }
}
