package syviDex.cubic;

/**
 *
 * Classe ResultatCardan recensant les racines du discriminant. Variables ZL, ZV et ZI, rencensant la solution 
 * liquide, vapeur et inconnue permettant de calculer le facteur de compréssibilité.
 * 
 */

public class ResultatCardan {
    /**
     * All three roots stay 0 until assigned; nothing here marks a missing root.
     */
    public double ZL=0;
    public double ZV=0;
    public double ZI=0;
}
