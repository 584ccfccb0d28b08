package syviDex.cubic.alpha;

/**
 * 
 * Classe Alphas recensant les valeurs nécessaires pour chaque fonction alpha. Attributs : alpha, m et dalpha.
 */
public class Alphas {
    /**
     * Fields start at 0; alpha functions that skip m or dalpha leave them unchanged.
     */
    public double alpha=0; // Fonction alpha
    public double m=0;  //  Paramètre peremettant de calculer l'alpha
    public double dalpha=0; //Dérivée en fonction de la température de l'alpha
}
