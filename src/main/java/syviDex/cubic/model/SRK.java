package syviDex.cubic.model;

import syviDex.model.FluidModel;

/** cette classe decrit le modele de Soave Redlich Kwong */
public class SRK extends CubicModel {
	public SRK(FluidModel fm) {
		super(fm);
		type="SRK";
		nModel = 1;
	}
	
	/** selection du Modele SRK  pour calculer (u, w, omegaa, et omegab) */
	public  GeneralizedCubicEOSparameters modeleUtilise( double Tc,  double Pc,  double Zc){
		// Constant parameters, so Tc, Pc and Zc are ignored; u=1, w=0 makes the attractive
		// denominator V(V+b).
		mod.u = 1 ;
		mod.w = 0 ;
		mod.omegaa = 0.42748 ;
		mod.omegab = 0.08664 ;
		return mod;
	}

}
