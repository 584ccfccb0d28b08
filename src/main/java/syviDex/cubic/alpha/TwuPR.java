package syviDex.cubic.alpha;

import syviDex.model.FluidModel;

/**
 *
 * Classe TwuPR<br>
 * TwuPR peremettant de calculer la valeur de Alpha définie pour l'équation d'état PR 
 * de Twu.
 * 
 */

public class TwuPR extends AlphaFunction {

    /**
     * Constructeur<br>
     *     <br>
     *     Initialisation du numéro de la fonction alpha (5)<br>
     *     Incorporation du type : TwuPR
     * @param fm : Modèle Fluide recencé
     */
    
    public TwuPR(FluidModel fm){
        super(fm);
        this.type="TwuPR";
        this.nAlpha=5;
    }
    
    /**
     * Permet de calculer la valeur de l'alpha pour l'équation d'état recensée.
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
        
        double L1;
        double M1;
        double N1;
        double L0;
        double M0;
        double N0;
        double alpha1;
        double alpha0;
        // The coefficient set changes at Tr=1; both sets give alpha0 = alpha1 = 1 there, since
        // Tr^x = 1 and exp(0) = 1. m is never set and keeps its earlier value.
        if (Tr<=1){ //Calcul du Alpha si Tr<=1
               L0=0.125283 ;
               M0=0.911807;
               N0 =1.948153;
               L1 =0.511614 ;
               M1 =0.784054;
               N1 =2.812522 ;
         
         // Tr must be positive: below 1 the exponent N1*(M1-1) is negative, so Tr=0 makes the
         // power infinite.
         alpha1=Math.pow(Tr,(N1*(M1-1)))*Math.exp(L1*(1-Math.pow(Tr,N1*M1)));
         alpha0=Math.pow(Tr,(N0*(M0-1)))*Math.exp(L0*(1-Math.pow(Tr,N0*M0)));
         // Linear in omega: omega=0 gives alpha0, and omega=1 gives alpha1.
         fonctionalpha.alpha=alpha0+omega*(alpha1-alpha0); //Calcul de l'alpha

        }
        
        else{ // Calcul du Alpha si Tr>1
               L0=0.401219 ;
               M0=4.963075;
               N0=-0.2;
               L1=0.024955 ;
               M1=1.248088;
               N1=-8.0 ;
         // Negative N makes Tr^(N*M) fall toward 0 as Tr grows, so the exponential tends to
         // exp(L).
         alpha1=Math.pow(Tr,(N1*(M1-1)))*Math.exp(L1*(1-Math.pow(Tr,N1*M1)));
         alpha0=Math.pow(Tr,(N0*(M0-1)))*Math.exp(L0*(1-Math.pow(Tr,N0*M0)));
         fonctionalpha.alpha=alpha0+omega*(alpha1-alpha0); //Calcul de l'alpha
        
        }
        // d(alpha)/dT with T = Tr*mixTc, from each curve's Tr-derivative.
        double dalpha0=dTwu(alpha0,L0,M0,N0,Tr), dalpha1=dTwu(alpha1,L1,M1,N1,Tr);
        fonctionalpha.dalpha=(dalpha0+omega*(dalpha1-dalpha0))/fm.tbs.mixTc;
        return (fonctionalpha);
    }
    
}
