package syviDex.cubic;

/**
 *
 * Classe SolutionR recensant les racines de l'équation du second degré. Variables r1 et r2.
 * 
 */

public class SolutionR {
    /**
     * Both roots default to 0, so an unassigned root reads as 0.
     */
    public double r1=0.; // Racine 1
    public double r2=0.; // Racine 2
}
