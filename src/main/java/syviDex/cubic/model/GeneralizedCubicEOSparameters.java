package syviDex.cubic.model;

/**
 * Les parametres d'une GeneralizedCubicEOS comprennent 2 constantes u et w, et 2 fonctions 
 * omegaa et omegab fonction du ZC
 */
public class GeneralizedCubicEOSparameters {
	/** parametre u dans  P = RT/(V-b) - (a alpha)/(V+ub)(V+wb) */
	public double u =0.0;
	/** parametre w dans  P = RT/(V-b) - (a alpha)/(V+ub)(V+wb) */
	public double w =0.0;
	/** parametre omegaa dans  a = (omegaa R^2 Tc^2)/Pc*/
	public double omegaa =0.0;
	/** parametre omegab dans  b = (omegab R Tc)/Pc*/
	public double omegab =0.0;
	/** parametre omegac dans  c = (omegac R Tc)/Pc*/
	public double omegac =0.0;

}
