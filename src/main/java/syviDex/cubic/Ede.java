package syviDex.cubic;

/**
 *
 * Classe Ede recensant les coefficients de l'équation d'état cubique en Z :
 * A.Z^3 + B.Z^2 + C.Z + D = 0.
 * 
 */

public class Ede {
    public double A=0.;
    public double B=0.;
    public double C=0.;
    public double D=0.;
}
