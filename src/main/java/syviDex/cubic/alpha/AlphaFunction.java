package syviDex.cubic.alpha;

import syviDex.model.CubicEOS;
import syviDex.model.FluidModel;

/**
 *
 * Classe AlphaFunction<br>
 * AlphaFunction représentant les alphas des équations d'état cubiques.<br>
 * Variables :<br>
 *     fm : Modèle thermodynamique (FluidModel) *<br>
 *     nAlpha : Numéro identifiant la fonction alpha considérée *<br>
 *     type : Type de la fonction alpha
 * 
 * <br><br>*<br><br>
 * 
 * Variables Globales<br>
 *  -> Alphas fonctionalpha
 * 
 */

public abstract class AlphaFunction {
    /**
     * One Alphas object per instance; every call overwrites and returns this same object, so a
     * caller keeping the result sees later calls change it.
     */
    public Alphas fonctionalpha=new Alphas(); // Globale : Alpha associé à chaque alpha rencensé 
    public String type; //Type d'alpha
    public int nAlpha; // Numéro identifiant la fonction alpha considérée
    /**
     * Subclasses read tbs.mixTc from here to compute dalpha, so it must be set before
     * alphaUtilise is called.
     */
    CubicEOS fm; // Définition de la variable du fluide associé à l'alpha concerné

    
// METHODES
    
    /**
     * Constructeur
     * @param fm : Modèle fluide recensant les équations d'état cubiques
     */
    
    public AlphaFunction(
        FluidModel fm
        )
    {this.fm=(CubicEOS)fm;}

    /**
     * Renvoie la valeur associé à l'alpha. Cette fonction sera redéfinit dans les classes filles.
     * @return l'objet Alphas global fonctionalpha
     * 
     */
    
    public Alphas alphaUtilise(
            double omega, // <- Facteur acentrique du corps pur *
            double Tr, // <- Température réduite
            double c1, // <- Premier paramètre des alphas spécifiques *
            double c2, // <- Second paramètre des alphas spécifiques *
            double c3 // <- Troisième paramètres des alphas spécifiques *
            )
    {return (fonctionalpha);}

    /**
     * d/dTr of a Twu curve alpha = Tr^(N(M-1)).exp(L(1-Tr^(NM))): alpha.(N(M-1)/Tr - L.N.M.Tr^(NM-1)).
     */
    static double dTwu(double alpha, double L, double M, double N, double Tr)
    {return alpha*(N*(M-1)/Tr-L*N*M*Math.pow(Tr,N*M-1));}
}
