package syviDex.cubic.alpha;

import syviDex.model.FluidModel;

/**
 *
 * Classe MathiasCopeman<br>
 * MathiasCopeman peremettant de calculer les valeurs de Alpha et dAlpha à partir des trois paramètres
 * spécifiques c1, c2 et c3.
 * 
 */

public class MathiasCopeman extends AlphaFunction {

    /**
     * Constructeur<br>
     *     <br>
     *     Initialisation du numéro de la fonction alpha (7)<br>
     *     Incorporation du type : MathiasCopeman
     * @param fm : Modèle Fluide recencé
     */
    
    public MathiasCopeman(FluidModel fm){
        super(fm);
        this.type="MathiasCopeman";
        this.nAlpha=7;
    }
    
    /**
     * Permet de calculer la valeur de l'alpha, et de la dérivée de l'alpha pour l'équation d'état recensée.
     * On renvoie la valeur comme variable globale.
     * 
     */
    
    @Override
    public Alphas alphaUtilise(
            double omega, // <- Non utilisé
            double Tr, // <- Température réduite 
            double c1, // <- Premier paramètre du MathiasCopeman
            double c2, // <- Second paramètre du MathiasCopeman
            double c3 // <- Troisième paramètre de MathiasCopeman
            )
    {
        // Both branches give alpha=1 at Tr=1 because 1-sqrt(Tr) is 0, so the switch is continuous.
        // m is never set here and keeps its previous value.
        if (Tr<=1){ //Calcul du Alpha si Tr<=1
        fonctionalpha.alpha = Math.pow(1+c1*(1-Math.pow(Tr,0.5))+ c2*Math.pow(1-Math.pow(Tr,0.5),2)+ c3*Math.pow(1-Math.pow(Tr,0.5),3),2); //Calcul de l'alpha
        // Chain rule: d(sqrt(Tr))/dT = 0.5/sqrt(mixTc)/sqrt(Tr*mixTc), applied to the c1, c2 and
        // c3 terms. The leading 2 comes from the outer square.
        fonctionalpha.dalpha=2*(1+c1*(1-Math.pow(Tr,0.5))+ c2*Math.pow(1-Math.pow(Tr,0.5),2)+ c3*Math.pow(1-Math.pow(Tr,0.5),3))*(-0.5/Math.pow(fm.tbs.mixTc,0.5)*Math.pow(Tr*fm.tbs.mixTc,-0.5)*c1+2*c2*(1-Math.pow(Tr,0.5))*(-0.5/Math.pow(fm.tbs.mixTc,0.5)*Math.pow(Tr*fm.tbs.mixTc,-0.5))+3*c3*(Math.pow(1-Math.pow(Tr,0.5),2))*(-0.5/Math.pow(fm.tbs.mixTc,0.5)*Math.pow(Tr*fm.tbs.mixTc,-0.5)));//Calcul de la dérivée de l'alpha

        }
        
        else{ //Calcul du Alpha si Tr>1

         // Above Tr=1 only c1 is used; c2 and c3 are ignored.
         fonctionalpha.alpha = Math.pow(1+c1*(1-Math.pow(Tr,0.5)),2); //Calcul de l'alpha
         // Same form as the Soave derivative, with c1 in the place of m.
         fonctionalpha.dalpha=(1+c1*(1-Math.pow(Tr,0.5)))*(-c1/Math.pow(fm.tbs.mixTc,0.5)/Math.pow(Tr*fm.tbs.mixTc,0.5));//Calcul de la dérivée de l'alpha
        
        
        }
        return (fonctionalpha);
    }
}
