package syviDex.cubic.model;

import syviDex.model.FluidModel;

/** Van der Waals */
public class VanDerWaals extends CubicModel {
	
	public VanDerWaals(FluidModel fm) {
		super(fm);
		type="VanDerWaals";
		nModel = 0;
	}

	/** selection du Modele VanDerWaals pour calculer (u, w, omegaa, et omegab) */
	public  GeneralizedCubicEOSparameters modeleUtilise( double Tc, double Pc, double Zc){
		// u=w=0 turns the attractive term into a/V^2; 0.421875 = 27/64 and 0.125 = 1/8.
		mod.u = 0 ;
		mod.w= 0 ;
		mod.omegaa = 0.421875 ;
		mod.omegab = 0.125  ;
		return mod;
	}



}
