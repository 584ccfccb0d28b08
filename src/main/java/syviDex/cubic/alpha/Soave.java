package syviDex.cubic.alpha;

import syviDex.model.FluidModel;

/**
 *
 * Classe Soave permettant de calculer les valeurs de Alpha, M et dAlpha définies par Soave.
 * 
 */

public class Soave extends AlphaFunction {

    /**
     * Constructeur<br>
     *     <br>
     *     Initialisation du numéro de la fonction alpha (0)<br>
     *     Incorporation du type : Soave
     * @param fm : Modèle fluide recensé
     */
    
    public Soave (FluidModel fm){
        super(fm);
        this.type="Soave";
        this.nAlpha=0;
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
        // Example: omega=0.2 gives m = 0.48+0.3148-0.007 = 0.7878; omega=0 gives m = 0.48.
        fonctionalpha.m=0.48+1.574*omega-0.175*Math.pow(omega,2); //Calcul de m
        // alpha equals 1 at Tr=1 and rises above 1 for Tr<1 when m>0.
        fonctionalpha.alpha=Math.pow(1 + fonctionalpha.m*(1 - Math.sqrt(Tr)),2); // Calcul de l'alpha
        // d(alpha)/dT with T = Tr*mixTc, using the m above and fm.tbs.mixTc; Tr=0 makes it infinite.
        fonctionalpha.dalpha=(1+fonctionalpha.m*(1-Math.pow(Tr,0.5)))*(-fonctionalpha.m/Math.pow(fm.tbs.mixTc,0.5)/Math.pow(Tr*fm.tbs.mixTc,0.5));//Calcul de la dérivée de l'alpha
        return (fonctionalpha);       
    }

}
