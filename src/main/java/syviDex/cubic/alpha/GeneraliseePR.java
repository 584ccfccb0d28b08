package syviDex.cubic.alpha;

import syviDex.model.FluidModel;

/**
 *
 * Classe GeneraliseePR<br>
 * GeneraliseePR peremettant de calculer les valeurs de Alpha, M et dAlpha définies pour l'équation d'état 
 * de Peng-Robinson généralisée.
 * 
 */

public class GeneraliseePR extends AlphaFunction {

    /**
     * Constructeur<br>
     *     <br>
     *     Initialisation du numéro de la fonction alpha (2)<br>
     *     Incorporation du type : GeneraliseePR
     * @param fm : Modèle fluide
     */
    
    public GeneraliseePR(FluidModel fm){
        super(fm);
        this.type="GeneraliseePR";
        this.nAlpha=2;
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
            // Example: omega=0.2 gives m = 0.37464+0.308452-0.0107968, about 0.6723.
            fonctionalpha.m=0.37464+1.54226*omega-0.26992*Math.pow(omega,2); //Calcul de m
            // At Tr=1 the bracket is 1, so alpha is 1 whatever m is.
            fonctionalpha.alpha= Math.pow(1+fonctionalpha.m*(1-Math.sqrt(Tr)),2); // Calcul de l'alpha
            // Derivative with respect to absolute temperature T = Tr*mixTc, built from the m above
            // and fm.tbs.mixTc.
            fonctionalpha.dalpha=(1+fonctionalpha.m*(1-Math.pow(Tr,0.5)))*(-fonctionalpha.m/Math.pow(fm.tbs.mixTc,0.5)/Math.pow(Tr*fm.tbs.mixTc,0.5));//Calcul de la dérivée de l'alpha
    return(fonctionalpha);
    }
}
