package syviDex.cubic.model;

import syviDex.model.FluidModel;

/** une classe contenant le modele de PengRobinson */
public class PengRobinson extends CubicModel {
	public PengRobinson(FluidModel fm) {
		super(fm);
		type="PengRobinson";
		nModel = 2;
	}
	
	/** selection du Modele PengRobinson pour calculer (u, w, omegaa, et omegab) */
	public  GeneralizedCubicEOSparameters modeleUtilise( double Tc,  double Pc,  double Zc){
		mod.u = 2 ;
		mod.w = -1 ;
		// Fixed real root, about 0.2530, giving omegab near 0.0778 and omegaa near 0.4572,
		// whatever Tc, Pc or Zc are.
		truc = 1.0 /3.0 *(-1 + Math.pow((6 * Math.sqrt( 2 ) + 8), (1.0 /3.0))
				- Math.pow((6 * Math.sqrt( 2 ) - 8), (1.0 /3.0)));
		mod.omegaa = 8 * (5 * truc + 1) / (49 - 37 * truc);
		mod.omegab = truc / (truc + 3);
		return mod;
	}

}
