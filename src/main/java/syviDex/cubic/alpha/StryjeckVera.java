package syviDex.cubic.alpha;

import syviDex.model.FluidModel;

/**
 *
 * Classe StryjeckVera<br>
 * StryjeckVera peremettant de calculer les valeurs de Alpha, M et dAlpha à partir du facteur acentrique
 * et du paramètre spécifique c1.
 * 
 */

public class StryjeckVera extends AlphaFunction {

    /**
     * Constructeur<br>
     *     <br>
     *     Initialisation du numéro de la fonction alpha (6)<br>
     *     Incorporation du type : StryjeckVera
     * @param fm : Modèle fluide recensé
     */
    
    public StryjeckVera (FluidModel fm){
        super(fm);
        this.type="StryjeckVera";
        this.nAlpha=6;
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
            double c1, // <- Paramètre spécifique à l'alpha de StryjeckVera
            double c2, // <- Non utilisé
            double c3 // <- Non utilisé
            )
    {
        double c0;       
        // With omega=0, c0 is 0.378893.
        c0=0.378893+1.4897153*omega-0.17131848*omega*omega+0.0196554*Math.pow(omega,3); // Terme de m dépendant du facteur acentrique
        // m depends on Tr here: at Tr=0.7 the c1 factor is exactly 0, and at Tr=1 it is -0.6, so m
        // = c0-0.6*c1.
        fonctionalpha.m=c0+c1*(1+Math.pow(Tr,0.5))*(0.7-Tr); //Calcul de m
        fonctionalpha.alpha = Math.pow(1 + fonctionalpha.m*(1 - Math.sqrt(Tr)),2);// Calcul de l'alpha
        // dalpha uses the m computed above and its Tr dependence, dm/dTr = c1*(0.5*(0.7-Tr)/sqrt(Tr)-(1+sqrt(Tr))).
        fonctionalpha.dalpha=(1+fonctionalpha.m*(1-Math.pow(Tr,0.5)))*(-fonctionalpha.m/Math.pow(fm.tbs.mixTc,0.5)/Math.pow(Tr*fm.tbs.mixTc,0.5)
            +2*(1-Math.pow(Tr,0.5))*c1*(0.5*(0.7-Tr)/Math.pow(Tr,0.5)-(1+Math.pow(Tr,0.5)))/fm.tbs.mixTc);//Calcul de la dérivée de l'alpha
        return (fonctionalpha);
        
        
    }
}
