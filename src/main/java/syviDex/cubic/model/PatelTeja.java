package syviDex.cubic.model;

import syviDex.model.FluidModel;

/** une classe contenant le modele de PatelTeja */
public class PatelTeja extends CubicModel {
	public PatelTeja(FluidModel fm) {
		super(fm);
		type="PatelTeja";
		nModel = 3;
	}
	
	/** selection du Modele PatelTeja pour calculer (u, w, omegaa, et omegab) */
	public  GeneralizedCubicEOSparameters modeleUtilise( double Tc,  double Pc,  double Zc){
		a1 = 1;
		b1 = (1 - 3 * Zc + 1 );
		c1 = 3 * Zc * Zc;
		d1 = - Math.pow( Zc, 3 );
		// Same cubic in omegab as Harmens-Knapp, keeping the ZV root.
		omegaB = fm.cubique(a1,b1,c1,d1);
		mod.omegab = omegaB.ZV;
		mod.omegaa = 1 - 3 * Zc * (1 - Zc) + 3 * (1 - 2 * Zc) * mod.omegab + Math.pow(mod.omegab , 2);
		mod.omegac = 1 - 3 * Zc ;
		b2 = mod.omegab * FluidModel.R * Tc / Pc;
		c2 = mod.omegac * FluidModel.R * Tc / Pc;
		// c2/b2 = omegac/omegab because R Tc/Pc cancels, and u + w = 1 always.
		mod.u = 1 + c2 / b2 ;
		mod.w = - c2 / b2 ;
		return mod;
	}

}
