package syviDex.cubic.alpha;

import syviDex.model.FluidModel;

/**
 *
 * Classe GeneraliseeSRK<br>
 * GeneraliseeSRK peremettant de calculer les valeurs de Alpha, M et dAlpha définies pour l'équation 
 * d'état SRK généralisée.
 * 
 */

public class GeneraliseeSRK extends AlphaFunction {

    /**
     * Constructeur<br>
     *     <br>
     *     Initialisation du numéro de la fonction alpha (1)<br>
     *     Incorporation du type : GeneraliseeSRK
     * @param fm : Modèle fluide
     */
        
    public GeneraliseeSRK(FluidModel fm){
        super(fm);
        this.type="GeneraliseeSRK";
        this.nAlpha=1;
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
            // Cubic in omega. Example: omega=0.2 gives m = 0.4783+0.32674-0.01268+0.00608, about
            // 0.7984.
            fonctionalpha.m=0.4783+1.6337*omega-0.317*Math.pow(omega,2)+0.76*Math.pow(omega,3); //Calcul de m
            // At Tr=1 alpha is 1 for any m; Tr must be positive, or sqrt returns NaN.
            fonctionalpha.alpha= Math.pow(1+fonctionalpha.m*(1-Math.sqrt(Tr)),2); // Calcul de l'alpha
            // d(alpha)/dT with T = Tr*mixTc, using the m above.
            fonctionalpha.dalpha=(1+fonctionalpha.m*(1-Math.pow(Tr,0.5)))*(-fonctionalpha.m/Math.pow(fm.tbs.mixTc,0.5)/Math.pow(Tr*fm.tbs.mixTc,0.5));//Calcul de la dérivée de l'alpha
    return(fonctionalpha);
    }

}
