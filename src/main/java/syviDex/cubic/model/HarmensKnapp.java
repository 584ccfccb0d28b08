package syviDex.cubic.model;

import syviDex.model.FluidModel;

/** une classe contenant le modele d'Harmens et Knapp */
public class HarmensKnapp extends CubicModel {
	
	public HarmensKnapp(FluidModel fm) {
		super(fm);
		type="HarmensKnapp";
		nModel = 4;
	}
	
	/** selection du Modele HarmensKnapp pour calculer (u, w, omegaa, et omegab) */
	public  GeneralizedCubicEOSparameters modeleUtilise( double Tc,  double Pc,  double Zc){
		a1 = 1;
		b1 = (1 - 3 * Zc + 1 );
		c1 = 3 * Zc * Zc;
		d1 = - Math.pow( Zc, 3 );
		// Solves omegab^3 + (2 - 3Zc) omegab^2 + 3Zc^2 omegab - Zc^3 = 0 and keeps the ZV root.
		omegaB = fm.cubique(a1,b1,c1,d1);
		mod.omegab = omegaB.ZV;
		mod.omegaa = 1 - 3 * Zc * (1 - Zc) + 3 * (1 - 2 * Zc) * mod.omegab + Math.pow(mod.omegab , 2);
		mod.omegac = (1 - 3 * Zc + mod.omegab ) / mod.omegab;
		b2 = mod.omegab * FluidModel.R * Tc / Pc;
		c2 = mod.omegac * FluidModel.R * Tc / Pc;
		// omegac is already the dimensionless c of v^2 + c.b.v - (c-1).b^2: u = c, w = 1 - u.
		mod.u = mod.omegac;
		mod.w = -mod.omegac + 1;
		return mod;
	}

}
