package syviDex.cubic.model;

import syviDex.cubic.ResultatCardan;
import syviDex.model.CubicEOS;
import syviDex.model.FluidModel;

/**
 * a CubicModel includes 2 main elements (1) a type (2) a CubicEOS
 */
public abstract class CubicModel {
	
	/** this is the name of the model that is managed */
	public String type="";
	/** this is the number of the model that is managed */
	public int nModel=-1;
	
	/**
	 * Every subclass fills and returns this one instance, so a reference kept by a caller changes
	 * on the next modeleUtilise call.
	 */
	GeneralizedCubicEOSparameters mod = new GeneralizedCubicEOSparameters();
	CubicEOS fm ;
	ResultatCardan omegaB ;
	double a1,b1,c1,d1,b2,c2,Zcc,truc;


	/**
	 * The argument must be a CubicEOS, or the cast throws ClassCastException.
	 */
	public CubicModel(FluidModel fm){
		this.fm = (CubicEOS) fm;
	}
	
	/** selection du Modele pour calculer (u, w, omegaa, et omegab) */
	/* not used for PengRobinson and SRK which have constant parameters */ 
	public  GeneralizedCubicEOSparameters modeleUtilise( double Tc,  double Pc,  double Zc){
		return mod;
	}
	
}
