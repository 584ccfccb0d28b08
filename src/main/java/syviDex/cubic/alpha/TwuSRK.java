package syviDex.cubic.alpha;

import syviDex.model.FluidModel;

/**
 *
 * Classe TwuSRK<br>
 * TwuSRK peremettant de calculer la valeur de Alpha définie pour l'équation d'état SRK
 * de Twu.
 * 
 */
public class TwuSRK extends AlphaFunction {

    /**
     * Constructeur<br>
     *     <br>
     *     Initialisation du numéro de la fonction alpha (4)<br>
     *     Incorporation du type : TwuSRK
     * @param fm : Modèle fluide recensé
     */
    
    public TwuSRK(FluidModel fm){
        super(fm);
        this.type="TwuSRK";
        this.nAlpha=4;
    }
    
    /**
     * Permet de calculer la valeur de l'alpha pour l'équation d'état recensée.
     * On renvoie la valeur comme variable globale.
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
        // Same as TwuPR with SRK coefficients: both sets give alpha=1 at Tr=1. m keeps its previous
        // value.
        if (Tr<=1){
               L0=0.141599 ;
               M0=0.919422;
               N0 =2.496441;
               L1 =0.500315 ;
               M1 =0.799457;
               N1 =3.29179 ;
         // Tr must be positive; at Tr=0 the negative exponent N1*(M1-1) makes the power infinite.
         alpha1=Math.pow(Tr,(N1*(M1-1.0)))*Math.exp(L1*(1.0-Math.pow(Tr,N1*M1)));
         alpha0=Math.pow(Tr,(N0*(M0-1.0)))*Math.exp(L0*(1.0-Math.pow(Tr,N0*M0)));
         // omega blends the two curves: omega=0 gives alpha0, omega=1 gives alpha1, and values
         // outside 0..1 extrapolate.
         fonctionalpha.alpha=alpha0+omega*(alpha1-alpha0);
        
        }
        
        else{
               L0=0.441411 ;
               M0=6.500018;
               N0=-0.2;
               L1=0.03258 ;
               M1=1.289098;
               N1=-8.0 ;
         // For Tr>1 the fixed negative N values send Tr^(N*M) toward 0 as Tr grows, so each
         // exponential tends to exp(L).
         alpha1=Math.pow(Tr,(N1*(M1-1.0)))*Math.exp(L1*(1.0-Math.pow(Tr,N1*M1)));
         alpha0=Math.pow(Tr,(N0*(M0-1.0)))*Math.exp(L0*(1.0-Math.pow(Tr,N0*M0)));
         fonctionalpha.alpha=alpha0+omega*(alpha1-alpha0);
        
        }
        // d(alpha)/dT with T = Tr*mixTc, from each curve's Tr-derivative.
        double dalpha0=dTwu(alpha0,L0,M0,N0,Tr), dalpha1=dTwu(alpha1,L1,M1,N1,Tr);
        fonctionalpha.dalpha=(dalpha0+omega*(dalpha1-dalpha0))/fm.tbs.mixTc;
        return (fonctionalpha);
    }
    
}
