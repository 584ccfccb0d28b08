package syviDex.cubic.model;

import syviDex.model.FluidModel;

/** modele Soave avec omegaa et omegab calcules pour un Zc fixe a 1/3 */
public class SRKControle extends CubicModel {
	
	public SRKControle(FluidModel fm) {
		super(fm);
		type="SRKControle";
		nModel = 5;
	}
		
		/** selection du Modele SRKControle pour calculer (u, w, omegaa, et omegab) */
		public  GeneralizedCubicEOSparameters modeleUtilise( double Tc, double Pc, double Zc){
 		 	
	         	// The Zc argument is ignored; with 1/3 the cubic becomes omegab^3 + omegab^2 +
	         	// omegab/3 - 1/27 = 0.
	         	Zcc = 1.0/3.0;
	         	a1 = 1;
	         	b1 = (1 - 3 * Zcc + 1);
	         	c1 = 3 * Zcc * Zcc;
	         	d1 = -Math.pow(Zcc, 3);
	         	omegaB =  fm.cubique(a1,b1,c1,d1);
	         	mod.omegab = omegaB.ZV;
	         	// With Zcc = 1/3 this reduces to omegaa = 1/3 + omegab + omegab^2.
	         	mod.omegaa = 1 - 3 * Zcc*(1 - Zcc) + 3 * (1 - 2 * Zcc) * mod.omegab + Math.pow(mod.omegab, 2);
	         	mod.u = 1;
	         	mod.w = 0;
	         	return mod;
		}


}
