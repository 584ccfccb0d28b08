package syviDex.cubic.model;

/**
 * ensemble des proprietes d'un composant pur, stockees dans un petit tableau
 */
public class CubicCompProperties {
	/** parametre a de l'eos en J m3/mol2 */
	public double a=0.0;
	/** parametre a Ã  Tref en J m3/mol2 */
	public double aref=0.0;
	/** derivee du parametre a par rapport a T */
	public double dadt=0.0;
	/** critical a parameter (J m3/mol2)*/
	public double ac=0.0;
	/** co-volume b de l'eos en m3/mol*/
	public double b=0.0;
	/** fonction alpha en rapport avec la fonction de Soave */
	public double alpha=0.0;
	/** valeur de la fonction alpha en Tref */
	public double alpharef=0.0;
	/** constante c1 de l'eos quadratique */
	public double c1=0.0;
	/** constante c2 de l'eos quadratique */
	public double c2=0.0;
	/** constante c3 de l'eos quadratique */
	public double c3=0.0;

}
