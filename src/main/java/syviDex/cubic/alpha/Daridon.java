package syviDex.cubic.alpha;

import syviDex.model.FluidModel;

/**
 *
 * Classe Daridon<br>
 * Daridon peremettant de calculer les valeurs de Alpha, M et dAlpha, avec une corrélation de m dépendant
 * du facteur acentrique (omega inférieur ou supérieur à 0.4).
 * 
 */

public class Daridon extends AlphaFunction {

    /**
     * Constructeur<br>
     *     <br>
     *     Initialisation du numéro de la fonction alpha (3)<br>
     *     Incorporation du type : Daridon
     * @param fm : Modèle fluide
     */
    
    public Daridon(FluidModel fm){
        super(fm);
        this.type="Daridon";
        this.nAlpha=3;
    }
    
    /**
     * Permet de calculer la valeur de m, de l'alpha, et de la dérivée de l'alpha pour l'équation d'état recensée.
     * On renvoie la valeur comme variable globale.
     * 
     */
    
    @Override
    public Alphas alphaUtilise(
            double omega, // <- Facteur acentrique du corps pur
            double Tr, // <- Température réduite
            double c1, // <- Non utilisé
            double c2, // <- Non utilisé
            double c3 // <- Non utilisé
            )
    {
        // omega exactly 0.4 takes the second correlation; at 0.4 the two give m of about 0.9572
        // and 0.9590, nearly continuous.
        if (omega<0.4){
            fonctionalpha.m=0.418+1.58*omega-0.58*Math.pow(omega,2); //Calcul de m
            fonctionalpha.alpha= Math.pow(1+fonctionalpha.m*(1-Math.sqrt(Tr)),2); // Calcul de l'alpha
            // dalpha is d(alpha)/dT for T = Tr*mixTc: the 2 from the square cancels the 1/2 from
            // sqrt. It uses the m just computed. Tr must be positive, and Tr=0 gives
            // an infinite value.
            fonctionalpha.dalpha=(1+fonctionalpha.m*(1-Math.pow(Tr,0.5)))*(-fonctionalpha.m/Math.pow(fm.tbs.mixTc,0.5)/Math.pow(Tr*fm.tbs.mixTc,0.5));//Calcul de la dérivée de l'alpha

                 }
        else {
            // Example: omega=0.5 gives m = 0.212+1.1-0.20775 = 1.10425.
            fonctionalpha.m=0.212+2.2*omega-0.831*Math.pow(omega,2); //Calcul de m
            fonctionalpha.alpha= Math.pow(1+fonctionalpha.m*(1-Math.sqrt(Tr)),2); // Calcul de l'alpha
            fonctionalpha.dalpha=(1+fonctionalpha.m*(1-Math.pow(Tr,0.5)))*(-fonctionalpha.m/Math.pow(fm.tbs.mixTc,0.5)/Math.pow(Tr*fm.tbs.mixTc,0.5));//Calcul de la dérivée de l'alpha
            }
    return(fonctionalpha);
    }
}
