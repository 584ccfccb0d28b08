/*
 * Evaluates a cubic-plus-association equation of state for a mixture. It adds a cubic term (SRK or
 * PR) to a term for bonding between association sites, and gives pressure, fugacity coefficients,
 * residual enthalpy and entropy, and bubble and dew points. readXml loads each component's
 * parameters and builds the site-extended arrays that every association method indexes by site.
 * calcSubstance compares T with the bubble and dew temperatures to choose a single-phase or
 * two-phase path. Densities come from calcRho, which drives solveWithMinPack through fcn,
 * rhoResidual and CPAP. Calls share the mutable fields xRho, bMixBis, u1, u2, rhoV, rhoL and
 * tbs.Pparam/Tparam, so calcRho must set them before its solve.
 */
package syviDex.model;

import syviDex.CTPbibSubstance;
import syviDex.cubic.cpa.FlashMethodCPA_1Boucle;
import syviDex.cubic.cpa.FlashMethodCPA_base;

import extThopt.Util;

import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdom.Element;

/**
 * Members such as tbs, component, callFunction, solveWithMinPack, epsiMinpack, R, nfev, njev, hl,
 * sl, hv, sv, bubbleDewTemperatures and getMixMolarmass are not declared here, so they come from
 * CubicEOS.
 */
public class CPA 
	extends CubicEOS{
	
	
	/**
	 * One entry per component, in component order, filled by readXml. a0 and c1 give the
	 * temperature-dependent energy parameter, bCPA the co-volume, epsPure and betaPure the
	 * association energy and volume, and wCPA the acentric factor used by the saturation
	 * estimates.
	 */
	public double[] epsPure, betaPure, a0, c1, bCPA, wCPA;
	public double kij = -0.45;
	/**
	 * Default 2x2 interaction matrix. readXml replaces it with tbs.k, which aij reads as ncomp x
	 * ncomp and uses as (1 - kij).
	 */
	public double[][] kijCPA = {{0,kij},{kij,0}};
	/**
	 * siteType[i][0] is the number of sites of component i. siteType[i][1] splits them: sites with
	 * a local index below it are one kind and the rest the other, and only pairs of opposite kinds
	 * get association energy and volume.
	 */
	public int[][] siteType;
	public double[] TCritic, PCritic, w;
	
	
	
	/**
	 * Ideal-gas mixture enthalpy and entropy per unit mass, rewritten by calcHsIdeal on each
	 * calcSubstance call.
	 */
	public double hid = 0.0, sid = 0.0;
	
	protected final double constantNav	= 6.02214179e+23;
	protected int n = 0;
	public int ncomp;
	/**
	 * Model formulas use constantR, but the ideal-gas seed in calcRho uses the inherited R.
	 */
	protected final double constantR = 8.314472; // Constante des gaz parfaits
	protected double[] XSite;
	/**
	 * Tolerance for the fugacity and relative-change tests that end the four saturation loops.
	 */
	protected double eps = 1.e-6;
	protected double Pressure;
	protected double dPressureZeta;
	/**
	 * u1 and u2 are overwritten from ParameterU by every cubic method call, so they hold the
	 * values for the last type used.
	 */
	protected double u1;
	protected double u2;
	/**
	 * Shared mixture co-volume. bMix callers overwrite it, and fcn recomputes it from xRho before
	 * clamping the density.
	 */
	public double bMixBis;
	/**
	 * Total site count over all components, which is the length of every site-extended array. Set
	 * from nSite() in readXml.
	 */
	int nsite;
	/**
	 * bCPAExt repeats each component's co-volume once per site. xRho is the composition that fcn
	 * and rhoResidual evaluate, set by calcRho.
	 */
	double[] bCPAExt, xRho, phiV, phiL;
	
	/**
	 * nsite x nsite association energy and volume between sites, built once from epsPure and
	 * betaPure.
	 */
	double[][] epsSite, betaSite;
	
	/**
	 * Densities of the last vapour and liquid evaluations in the saturation loops, left as state
	 * after they return.
	 */
	public double rhoV=0.0, rhoL=0.0;
	
	/**
	 * Passed as the AnNum argument. The derivative methods accept only the literals "An"
	 * (analytic) and "Num" (central difference).
	 */
	protected String AnNum = "An";
	
	/**
	 * Leaves every parameter array null until readXml or setParameters runs.
	 */
	public CPA(){
		super();
	}
	
	public CPA(CTPbibSubstance tbs){
		super(tbs);
		name = "CPA";
		debug = false;
	}
	
	public String getType(){
		return "CPA";
	}
	
	/**
	 * Each component element must hold a MODEL child whose first CPA child carries the attributes
	 * read below. A missing child makes get(0) throw.
	 */
	public void readXml() {
		
		super.readXml();
		
		TCritic = new double[component.length];
		PCritic = new double[component.length];
		w = new double[component.length];
		siteType = new int[component.length][2];
		epsPure = new double[component.length];
		betaPure = new double[component.length];
		a0 = new double[component.length];
		c1 = new double[component.length];
		bCPA = new double[component.length];
		wCPA = new double[component.length];
		// ncomp must be set before the loop, because nSite and ConstrExt loop over ncomp.
		ncomp = component.length;
		
		for(int i=0;i<component.length;i++){
			
			Element xmlFragment = component[i];
			
			// Only the first MODEL element and its first CPA element are read, and any further
			// ones are ignored.
			List listChildren =  xmlFragment.getChildren("MODEL");
			Element el =  (Element) listChildren.get(0);
			listChildren =  el.getChildren("CPA");
			Element courant =  (Element) listChildren.get(0);
			
			
			String value = courant.getAttributeValue("epsPure");
			epsPure[i] = Util.lit_d(value);
			System.out.println("epsPure: "+value);
			
			value = courant.getAttributeValue("betaPure");
			System.out.println("betaPure: "+value);
			betaPure[i] = Util.lit_d(value);
			
			value = courant.getAttributeValue("a0");
			System.out.println("a0: "+value);
			a0[i] = Util.lit_d(value);
			
			value = courant.getAttributeValue("c1");
			System.out.println("c1: "+value);
			c1[i] = Util.lit_d(value);
			
			value = courant.getAttributeValue("bCPA");
			System.out.println("bCPA: "+value);
			bCPA[i] = Util.lit_d(value);
			
			value = courant.getAttributeValue("wCPA");
			System.out.println("wCPA: "+value);
			wCPA[i] = Util.lit_d(value);
			
			value = courant.getAttributeValue("siteType0");
			System.out.println("siteType0: "+value);
			siteType[i][0] = Util.lit_i(value);
			
			value = courant.getAttributeValue("siteType1");
			System.out.println("siteType1: "+value);
			siteType[i][1] = Util.lit_i(value);
			
			// Critical temperature and pressure come from the substance's component properties,
			// not from the XML fragment.
			TCritic[i] = tbs.compProp[i].Tc;
			PCritic[i] = tbs.compProp[i].Pc;
			w[i] = wCPA[i];
			
			
			// This assignment shares tbs.k, so later changes to tbs.k show through in aij.
			kijCPA = tbs.k;
			
			
			
			// zz and fract_mol now refer to the same array.
			tbs.zz = tbs.fract_mol;
			
			
			
			// nsite must be set before the three builders, which size their arrays by it. They run
			// again on each pass, and the last pass, with every siteType row read, sets the final
			// arrays.
			nsite = nSite();
			bCPAExt = ConstrExt(bCPA);
			epsSite = ConstrEpsSite();
			betaSite = ConstrBetaSite();
			
			// Standard SRK parameters from critical data. They are only printed and feed nothing
			// else.
			double aSRK = 0.42747*constantR*constantR*TCritic[i]*TCritic[i]/PCritic[i];
			double bSRK = 0.08664*constantR*TCritic[i]/PCritic[i];
			double cSRK = 0.37464+1.54226*wCPA[i]-0.26992*wCPA[i]*wCPA[i];
			System.out.println("Paramètres cubique : aSRK "+aSRK+" bSRK "+bSRK+" cSRK "+cSRK);
			
			
		}
	
	}
	
	/**
	 * Vector order is a0, c1, bCPA, epsPure, betaPure. bCPAExt, epsSite and betaSite are rebuilt
	 * from them, as readXml builds them.
	 */
	public void setParameters(Vector v) {
		// nsite is not recomputed here, so siteType must keep the site counts that readXml set.
		a0 = getPropArray(0, v);
		c1 = getPropArray(1, v);
		bCPA = getPropArray(2, v);
		epsPure = getPropArray(3, v);
		betaPure = getPropArray(4, v);
		bCPAExt = ConstrExt(bCPA);
		epsSite = ConstrEpsSite();
		betaSite = ConstrBetaSite();
	}
	
	/**
	 * x 0 treats the feed as liquid and returns its bubble pressure, and x 1 returns the dew
	 * pressure, both with SRK. Any other value shows a dialog and returns 0.
	 */
	public double getSatPressure(double T, double x) {
		double Psat = 0;
		if(x==0){
			Psat = getBubblePointPressure("SRK", T, tbs.fract_mol);
		}else if(x==1){
			Psat = getDewPointPressure("SRK", T, tbs.fract_mol);
		}else{
			String message = "Watch out! the quality must be 0 or 1";
			JOptionPane.showMessageDialog(new JFrame(), message);
		}
		
		return Psat;
	}
	
	/**
	 * Quality 0 gives the bubble temperature and 1 the dew temperature at P, with SRK. Other
	 * values show a dialog and return 0.
	 */
	public double getSatTemperature(double P, double quality) {
		double Tsat = 0;
		if(quality==0){
			Tsat = getBubblePointTemperature("SRK", P, tbs.fract_mol);
		}else if(quality==1){
			Tsat = getDewPointTemperature("SRK", P, tbs.fract_mol);
		}else{
			String message = "Watch out! the quality must be 0 or 1";
			JOptionPane.showMessageDialog(new JFrame(), message);
		}
		
		return Tsat;
	}
	
	/**
	 * Result layout: [0] h, [1] v/mixM*1000, [2] 0, [3] quality, [4] h minus (p*res[1] - mixu0)/1000,
	 * [5] s. Slots [6, 6+nc) hold the liquid composition and [6+nc, 6+2nc) the vapour
	 * composition. These composition slots are filled only on the multi-component two-phase path
	 * and stay 0 elsewhere.
	 */
	public double[] calcSubstance(double T, double P_Pa, double quality) {
		double p = P_Pa; // initial values
		double h = 0, s = 0, titre = quality;
		tbs.zz = tbs.fract_mol;
		
		// Must run before h and s are assembled, since both add the hid and sid fields it sets.
		calcHsIdeal(T, P_Pa); // calculate hid, sid
		double rho = 0;
		double hResL = 0, sResL = 0, hResV = 0, sResV = 0;
		
		
		bMixBis = bMix(tbs.fract_mol);
		
		
		
		double[] res = new double[6+2*tbs.nbComponents];
		
		// test if T under T bubble or T > T dew
		double[] TbTr = bubbleDewTemperatures(T, P_Pa);
		double Tbulle = TbTr[0];
		double Trosee = TbTr[1];
		if(debug) System.out.println("Tbulle "+Tbulle+" Trosee "+Trosee);
		if ((T < Tbulle) || (T > Trosee)) { // single-phase
			if(T < Tbulle) { // liquid
				quality = 0.;
				// Residual molar H and S plus the mixture reference values, divided by the molar
				// mass to give per-mass values, on top of the ideal-gas part.
				rho = calcRho(T, P_Pa, quality, tbs.fract_mol);
				double rhoL = 0;
				double[] HS_devL = getHSdeviations("SRK", T, rho, tbs.fract_mol);
				h = (HS_devL[0]+tbs.mixh0)/tbs.mixM + hid;
				s = (HS_devL[1]+tbs.mixs0)/tbs.mixM + sid;
				if(debug) System.out.println("hResL "+hResL+" sResL "+sResL+" rhoL "+rho+" rhoLdew "+rhoL+" h "+h+" s "+s);
			} else {  // gas
				quality = 1.;
				rho = calcRho(T, P_Pa, quality, tbs.fract_mol);
				double rhoV = 0;
				double[] HS_devV = getHSdeviations("SRK", T, rho, tbs.fract_mol);
				h = (HS_devV[0]+tbs.mixh0)/tbs.mixM + hid;
				s = (HS_devV[1]+tbs.mixs0)/tbs.mixM + sid;
				if(debug) System.out.println("hResV "+hResV+" sResV "+sResV+" rhoV "+rho+" rhoVbubble "+rhoV+" h "+h+" s "+s);
			}
			// Molar volume for the single phase.
			tbs.v = 1/rho;
		} else { // two-phase
			double[] HS_devL, HS_devV;
			double vl, vv;
			double liqM = tbs.mixM, vapM = tbs.mixM;
			
			
			if (component.length>1) {
				// The flash supplies the phase compositions x and y and the phase densities rhoL
				// and rhoV.
				FlashMethodCPA_base fm = new FlashMethodCPA_1Boucle(this, "SRK", T, P_Pa, tbs.fract_mol);
				// Molar lever rule on component 0. With x0=0.8, z0=0.5 and y0=0.2 it gives 0.3/0.6
				// = 0.5. It is only printed, and the mass-based rule below replaces it.
				titre = (fm.x[0]-tbs.fract_mol[0])/(fm.x[0]-fm.y[0]);
				double qual = fm.L/tbs.mixM;
				if(debug) System.out.println("titre: "+titre+"  qual: "+qual);
				for (int i=0; i<tbs.nbComponents; i++){
					res[6+i] = fm.x[i];
					res[6+tbs.nbComponents+i] = fm.y[i];
				}
				liqM = getMixMolarmass(fm.x);
				vapM = getMixMolarmass(fm.y);
				// Same lever rule on mass fractions of component 0, each phase using its own molar
				// mass, so titre becomes a mass quality.
				titre = (fm.x[0]*tbs.compProp[0].M/liqM-tbs.fract_mol[0]*tbs.compProp[0].M/tbs.mixM)/ 
				(fm.x[0]*tbs.compProp[0].M/liqM-fm.y[0]*tbs.compProp[0].M/vapM);
				if(debug) System.out.println("titre 2: "+titre);
				
				HS_devL = getHSdeviations("SRK", T, fm.rhoL, fm.x); // enthalpie + entropie
				HS_devV = getHSdeviations("SRK", T, fm.rhoV, fm.y);
				vl = 1./fm.rhoL;
				vv = 1./fm.rhoV;
				
				if(debug) System.out.println("après loi mélange phases liqM "+liqM+" vapM "+vapM);
			} else {
				// A pure substance keeps the caller's quality. Liquid and vapour densities at the
				// same T and P come from the two calcRho seeds.
				titre = quality;
				rho = calcRho(T, P_Pa, 0, tbs.fract_mol)  ;
				vl = 1./rho;
				HS_devL = getHSdeviations("SRK", T, rho, tbs.fract_mol);
				rho = calcRho(T, P_Pa, 1, tbs.fract_mol) ; 
				vv = 1.0/rho;
				HS_devV = getHSdeviations("SRK", T, rho, tbs.fract_mol);
			}
			
			// Each phase's molar residual values and volume over its own molar mass, weighted with
			// the mass quality.
			hl = HS_devL[0] / liqM + tbs.mixh0 / tbs.mixM + hid;
			sl = HS_devL[1] / liqM + tbs.mixs0 / tbs.mixM + sid;
			hv = HS_devV[0] / vapM + tbs.mixh0 / tbs.mixM + hid;
			sv = HS_devV[1] / vapM + tbs.mixs0 / tbs.mixM + sid;
			h = hv*titre+(1-titre)*hl;
			s = sv*titre+(1-titre)*sl;
			
			// Blends each phase's per-mass volume by mass quality, then multiplies by mixM to
			// return to a molar volume.
			tbs.v = (vv/vapM*titre+(1-titre)*vl/liqM)*tbs.mixM;
			quality = titre;
		}
		res[0] = h;
		res[1] = tbs.v / tbs.mixM * 1000;
		res[2] = 0;
		res[3] = quality;
		// h minus (p·v - mixu0)/1000, using the scaled volume res[1].
		res[4] = res[0] - (p * res[1] - tbs.mixu0)/1000;
		res[5] = s;
		
		return res;
		
	}
	
	/**
	 * quality 0 seeds the MINPACK solve near the packing limit, 0.95/bMixBis, so it lands on the
	 * liquid root. Any other value seeds the ideal-gas density. Example: P=1e5 Pa and T=300 K give
	 * about 40.1. bMixBis is first computed from x.
	 */
	public double calcRho(double T, double P_Pa, double quality, double[] x) {
		// SRK for CPA
		double[] init=new double[2];
		
		// fcn reads xRho and tbs.Pparam/Tparam during the solve, so these must be set before
		// solveWithMinPack.
		this.xRho=x;
		tbs.Pparam=P_Pa;
		tbs.Tparam=T;
		callFunction="calcRho";
		bMixBis = bMix(x);
		if (quality==0){
			init[1]=0.95/bMixBis;
		}else {
			init[1]=P_Pa/T/R;
		}
		// The MinPack arrays are used from index 1, so init[0] and result[0] are not used.
		double[] result = solveWithMinPack(1, callFunction, init, this.epsiMinpack);
		
		
		return result[1];
	}
	
	/**
	 * Resets hid and sid before summing, so repeated calls do not accumulate. Each term is a
	 * mole-fraction weighted molar ideal-gas value divided by the mixture molar mass.
	 */
	void calcHsIdeal(double T, double P_Pa) {
		hid = 0;
		sid = 0;
		double p = P_Pa;
		for (int i=0; i<tbs.nbComponents; i++){
			hid = hid + tbs.fract_mol[i]*tbs.compProp[i].h_gaz_mol(T)/tbs.mixM;
			sid = sid + tbs.fract_mol[i]*tbs.compProp[i].s_gaz_mol(T,p)/tbs.mixM;
		}
	}
	
	// Z
	public double CompFacHelmCPA(String type, String AnNum, double Temperature, double rho, double[] x) {
		
		if(AnNum!="An" && AnNum!="Num"){
			System.out.println("CompFacHelmCPA error!");
			return 0.0;
		}
		
		double arCub = aR_rhoCub(type, AnNum, Temperature, rho, x);
		double arAss = aR_rhoAss(AnNum, Temperature, rho, x);
		return 1.+rho*(arCub+arAss);
	}
	
	// Phi
	public double[] PhiHelmCPA(String type, String AnNum, double Temperature, double rho, double[] x) {
		double[] Phi = new double[ncomp];
		
		if((type!="PR" & type!="SRK")||(AnNum!="An" && AnNum!="Num")){
			for (int i=0;i<ncomp;i++){
			System.out.println("PhiHelm error!");
			Phi[i]=0;
			}
			return Phi;
		}
		double Z = CompFacHelmCPA(type, AnNum, Temperature, rho, x);
		double aRCubBis = aRCub(type, Temperature, rho, x);
		double[] naR_niCubBis = naR_niCub(type, AnNum, Temperature, rho, x);
		double[] AR_niAssBis = AR_niAss(AnNum, Temperature, rho, x);
		
		for (int i=0;i<ncomp;i++){
			Phi[i] = Math.exp(-Math.log(Z)+(aRCubBis+naR_niCubBis[i]+AR_niAssBis[i]));
		}
		
		return Phi;
	}
	
	/**
	 * Wilson-type K estimate, exp(ln(Pc/P) + 5.373(1+w)(1 - Tc/T)). At T = Tc it reduces to Pc/P.
	 */
	public double KeqWil(double TCritic, double PCritic, double w, double P, double Temperature) {
		return Math.exp(Math.log(PCritic/P)+5.373*(1+w)*(1-TCritic/Temperature));
		
	}
	
	/**
	 * Correlation in Tr = T/Tc. At Tr = 1 the first bracket is 0.000007 and the w bracket 0.00007,
	 * so the estimate is very close to Pc.
	 */
	public double PsatEstimated(double TCritic, double PCritic, double w, double Temperature) {
		double Tr = Temperature/TCritic;
		double Psat = PCritic*Math.exp(5.92714-6.09648/Tr-1.28862*Math.log(Tr)+0.169347*Math.pow(Tr, 6)
		+ w*(15.2518-15.6875/Tr-13.4721*Math.log(Tr)+0.43577*Math.pow(Tr, 6)));
		return Psat;
	}
	
	/**
	 * Bisection on [0.01 Tc, 0.99 Tc] for PsatEstimated(T) = Pressure. Same sign at Tmid and Tmax
	 * moves Tmax down, otherwise Tmin moves up. For Tc = 500 the 490 K interval halves 13 times to
	 * below 0.1 K.
	 */
	public double TsatEstimated(double TCritic, double PCritic, double w, double Pressure) {
		
		double Tmax = 0.99*TCritic;
		double Tmin = 0.01*TCritic;
		double Tmid = (Tmax+Tmin)/2;
		
		while(Tmax-Tmin>0.1){
			Tmid = (Tmax+Tmin)/2;
			if((PsatEstimated(TCritic, PCritic, w, Tmid) - Pressure)*
			(PsatEstimated(TCritic, PCritic, w, Tmax) - Pressure) > 0){
				Tmax = Tmid;
			}else{
				Tmin = Tmid;
			}
		}
		Tmid = (Tmax+Tmin)/2;
		return Tmid;
	}
	
	
	/**
	 * Constants of the denominator (v + u1 b)(v + u2 b): PR uses 1 ± sqrt(2), SRK uses 1 and 0.
	 * Other types print an error and give 0, 0.
	 */
	public double[] ParameterU(String type){
		double[] U=new double[2];
		
		if(type.equals("PR")){
			U[0] = 1+Math.sqrt(2);
			U[1] = 1-Math.sqrt(2);
		}else if(type.equals("SRK")){
			U[0] = 1;
			U[1] = 0;
		}else{
			U[0] = 0;
			U[1] = 0;
			System.out.println("error ParameterU");
		}
		
		return U;
	}
	
	/**
	 * a0·(1 + c1(1 - sqrt(T/Tc)))^2, which equals a0 at T = Tc.
	 */
	public double[] aCPA(double Temperature){
		double[] a = new double[ncomp];
		
		for (int i=0; i<ncomp; i++){
			a[i] = a0[i]*Math.pow(1+c1[i]*(1-Math.sqrt(Temperature/TCritic[i])),2);
		}
		
		return a;
	}
	
	/**
	 * Geometric mean of the pure a values, reduced by (1 - kij). Symmetric whenever kijCPA is
	 * symmetric.
	 */
	public double[][] aij(double Temperature){
		double[][] aijBis = new double[ncomp][ncomp];
		double[] aCPABis = aCPA(Temperature);
		
		
		for(int i=0;i<ncomp;i++){
			for(int j=0;j<ncomp;j++){
				aijBis[i][j] = Math.sqrt(aCPABis[i]*aCPABis[j])*(1-kijCPA[i][j]);
			}
		}
		
		return aijBis;
	}
	
	/**
	 * Quadratic mixing rule, the sum of x_i x_j a_ij over all pairs.
	 */
	public double aMix(double Temperature, double[] x){
		double a = 0;
		double[][] aijBis = aij(Temperature);
		for(int i=0;i<ncomp;i++){
			for(int j=0;j<ncomp;j++){
				a = a+x[i]*x[j]*aijBis[i][j];
			}
		}
		return a;
	}
	
	/**
	 * Linear mixing rule for the co-volume.
	 */
	public double bMix(double[] x){
		double b = 0;
		for(int i=0;i<ncomp;i++){
			b+=x[i]*bCPA[i];
		}
		return b;
	}
	
	/**
	 * eta = b·rho/4 and g = 1/(1 - 1.9 eta). With b·rho = 1, eta = 0.25 and g = 1/0.525 ≈ 1.905.
	 * Also overwrites bMixBis.
	 */
	public double Rdf(double rho, double[] x){
		double eta;
		bMixBis = bMix(x);
		eta = bMixBis*rho/4;
		return 1/(1-1.9*eta);
	}
	
	/**
	 * Total of the first siteType column over all components.
	 */
	public int nSite(){
		int sum =0;
		
		for (int i=0;i<ncomp;i++){
			sum+=siteType[i][0];
		}
		
		return sum;
	}
	
	
	/**
	 * Repeats each component's value once per site, in component order. Site counts {2, 1} with A
	 * = {a, b} give {a, a, b}.
	 */
	public double[] ConstrExt(double[] A){
		int i=0;
		double[] AExt = new double[nsite];
		for (int j=0;j<ncomp;j++){
			for (int k=0;k<siteType[j][0];k++){
				AExt[i]=A[j];
				i++;
			}
		}
		return AExt;
	}
	
	/**
	 * Self-association blocks come first, then cross blocks between components. The XOR admits a
	 * pair only when one site is of the first kind and the other is not. For siteType {2, 1},
	 * entries [0][1] and [1][0] get epsPure and the diagonal stays 0.
	 */
	public double[][] ConstrEpsSite(){
		// epsSite(nSite,nSite)
		int ij=0,ik=0;
		
		double[][] epsSite = new double[nsite][nsite];
		for (int j=0;j<nsite;j++){
			for (int k=0;k<nsite;k++){
				epsSite[j][k]=0;
			}
		}
		
		// ik is the offset of component j's first site, advanced by its site count after each
		// component.
		for (int j=0;j<ncomp;j++){
			for (int k=0;k<siteType[j][0];k++){
				for (int l=0;l<siteType[j][0];l++){
					if((k>siteType[j][1]-1)^(l>siteType[j][1]-1)){
						epsSite[ik+k][ik+l]=epsPure[j];
					}
				}
			}
			ik=ik+siteType[j][0];
		}
		
		
		// For each pair j < k, ij and ik are recomputed as prefix sums of site counts. The cross
		// energy is the arithmetic mean of the two pure values, written into both symmetric cells.
		for (int j=0;j<ncomp-1;j++){
			ij=0;
			for(int x=0; x<j; x++) ij=ij+siteType[x][0];
			
			for (int k=j+1;k<ncomp;k++){
				ik=0;
				for(int y=0; y<k; y++)ik=ik+siteType[y][0];
				for (int l=0;l<siteType[j][0];l++){
					for (int m=0;m<siteType[k][0];m++){
						if((l>siteType[j][1]-1)^(m>siteType[k][1]-1)){
							epsSite[ij+l][ik+m]=(epsPure[j]+epsPure[k])/2;
							epsSite[ik+m][ij+l]=epsSite[ij+l][ik+m];
						}
					}
				}
			}
		}
		return epsSite;
	}
	
	/**
	 * Same layout and XOR rule as ConstrEpsSite, but the cross value between components is the
	 * geometric mean sqrt(beta_j·beta_k).
	 */
	public double[][] ConstrBetaSite(){
		// betaSite(nSite,nSite)
		int ij=0,ik=0;
		
		double[][] betaSite = new double[nsite][nsite];
		for (int j=0;j<nsite;j++){
			for (int k=0;k<nsite;k++){
				betaSite[j][k]=0;
			}
		}
		
		for (int j=0;j<ncomp;j++){
			for (int k=0;k<siteType[j][0];k++){
				for (int l=0;l<siteType[j][0];l++){
					if((k>siteType[j][1]-1)^(l>siteType[j][1]-1)){
						betaSite[ik+k][ik+l]=betaPure[j];
					}
				}
			}
			ik=ik+siteType[j][0];
		}
		
		
		for (int j=0;j<ncomp-1;j++){
			ij=0;
			for(int x=0; x<j; x++) ij=ij+siteType[x][0];
			
			for (int k=j+1;k<ncomp;k++){
				ik=0;
				for(int y=0; y<k; y++)ik=ik+siteType[y][0];
				for (int l=0;l<siteType[j][0];l++){
					for (int m=0;m<siteType[k][0];m++){
						if((l>siteType[j][1]-1)^(m>siteType[k][1]-1)){
							betaSite[ij+l][ik+m]=Math.sqrt(betaPure[j]*betaPure[k]);
							betaSite[ik+m][ij+l]=betaSite[ij+l][ik+m];
						}
					}
				}
			}
		}
		return betaSite;
	}
	
	/**
	 * Delta_ij = g·(exp(eps_ij/(R T)) - 1)·(b_i + b_j)/2·beta_ij. It is zero wherever eps or beta
	 * is zero, so those site pairs never bond.
	 */
	public double[][] deltaSite(double Temperature, double rho, double[] x){
		// deltaSite(nSite,nSite)
		double[][] deltaSiteBis = new double[nsite][nsite];
		double g;
		g = Rdf(rho, x);
		for (int i=0;i<nsite;i++){
			for (int j=0;j<nsite;j++){
				deltaSiteBis[i][j]=g*(Math.exp(epsSite[i][j]/constantR/Temperature)-1)*((bCPAExt[i]+bCPAExt[j])/2)*betaSite[i][j];
			}
		}
		
		return deltaSiteBis;
	}
	
	/**
	 * Fraction of each site left unbonded, found by successive substitution. X_i = x_i/(x_i +
	 * sum_j K_ij X_j) equals 1/(1 + rho·sum_j x_j Delta_ij X_j).
	 */
	public double[] XSite(double Temperature, double rho, double[] x){
		
		double sum=0;
		
		double[] xExt = ConstrExt(x);
		
		double[] XSiteNew = new double[nsite];
		
		double[] XSiteOld = new double[nsite];
		
		double[][] deltaSiteBis = deltaSite(Temperature, rho, x);
		
		double[][] Kmn = new double[nsite][nsite];
		for (int i=0;i<nsite;i++){
			for (int j=0;j<nsite;j++){
				Kmn[i][j]=xExt[i]*xExt[j]*deltaSiteBis[i][j]*rho;
			}
		}
		
		// Different starting vectors make the first L1 difference 0.1·nsite, so the loop always
		// runs at least once when nsite > 0.
		for (int i=0;i<nsite;i++){
			XSiteOld[i]=0.5;
			XSiteNew[i]=0.6;
		}
		
		while(testVect(XSiteNew, XSiteOld)>1.E-8){
			
			for(int i=0;i<nsite;i++){
				XSiteOld[i]=XSiteNew[i];
			}
			for(int i=0;i<nsite;i++){
				sum=0;
				for (int j=0;j<nsite;j++){
					sum=sum+Kmn[i][j]*XSiteOld[j];
				}
				// A site with no bonding partner stays fully free, which also avoids 0/0 when its
				// mole fraction is 0.
				if(sum==0) {
					XSiteNew[i]=1.0;
				}else{
					XSiteNew[i]=xExt[i]/(xExt[i]+sum);
				}
			}
		}
		return XSiteNew;
	}
	
	/**
	 * P = RT/(v - b) - a/((v + u1 b)(v + u2 b)) - (RT rho/2)(1 + rho·dln g/d rho)·sum x_i(1 -
	 * X_i). Sets the u1, u2 and bMixBis fields as a side effect.
	 */
	public double CPAP(String type, double Temperature, double rho, double[] x){
		// CPA P (Pcalc) for density method
		double aMixBis, Prepulsion, Patraction, P, sum, eta, lnRdf;
		
		u1 = ParameterU(type)[0]; // paramètres équation Cubique
		u2 = ParameterU(type)[1];
		
		sum = 0;
		
		aMixBis = aMix(Temperature, x);
		bMixBis = bMix(x);
		
		double[] XSiteBis = XSite(Temperature, rho, x);
		double[] xExt = ConstrExt(x);
		
		
		eta = bMixBis*rho/4;
		
		// rho·d(ln g)/d rho for g = 1/(1 - 1.9 eta), which simplifies to 1.9 eta/(1 - 1.9 eta).
		lnRdf = 1.9*eta/(1-1.9*eta);
		
		for (int i=0;i<nsite;i++){
			sum = sum+xExt[i]*(1-XSiteBis[i]);
		}
		
		// Stays finite only while 1/rho > b, the bound fcn keeps during the solve.
		Prepulsion = constantR*Temperature/(1/rho-bMixBis);
		Patraction = -aMixBis/((1/rho+u1*bMixBis)*(1/rho+u2*bMixBis));
		
		P = Prepulsion + Patraction - constantR*Temperature*rho/2*(1+lnRdf)*sum;
		
		return P;
	}
	
	
	/**
	 * Reduced residual Helmholtz energy of the cubic part, ln(v/(v - b)) + a/(R T b (u1 -
	 * u2))·ln((v + u2 b)/(v + u1 b)). For SRK, u1 - u2 = 1.
	 */
	public double aRCub(String type, double Temperature, double rho, double[] x){
		// résiduous Helmholtz free energy
		double aRCub;
		
		if(type!="PR" & type!="SRK"){
			System.out.println("aRCub error!");
			return 0.0;
		}
		
		u1 = ParameterU(type)[0]; // paramètres équation Cubique
		u2 = ParameterU(type)[1];
		
		double aMixBis = aMix(Temperature, x);
		double bMixBis = bMix(x);
		aRCub = Math.log(1/rho/(1/rho-bMixBis))+aMixBis/constantR/Temperature/bMixBis/(u1-u2)*
		Math.log((1/rho+u2*bMixBis)/(1/rho+u1*bMixBis));
		
		return aRCub;
	}
	
	/**
	 * Analytic density derivative of aRCub, or a central difference with step 1e-5·rho for "Num".
	 */
	protected double aR_rhoCub(String type, String AnNum, double Temperature, double rho, double[] x){
		
		double aR_rho;
		
		if(type!="PR" & type!="SRK"){
			System.out.println("aR_rhoCub error!");
			return 0.0;
		}
		
		u1 = ParameterU(type)[0]; // paramètres équation Cubique
		u2 = ParameterU(type)[1];
		
		if(AnNum=="An"){
			double aMixBis = aMix(Temperature, x);
			double bMixBis = bMix(x);
			aR_rho = bMixBis/(1-bMixBis*rho)+aMixBis/(constantR*Temperature*bMixBis*(u1-u2))*
			(u2*bMixBis/(1+u2*bMixBis*rho)-u1*bMixBis/(1+u1*bMixBis*rho));
			
		}else if(AnNum=="Num"){
			double h = rho*1.e-5;
			double rhoUp = rho+h;
			double rhoDown = rho-h;
			aR_rho = (aRCub(type, Temperature, rhoUp, x)
			-aRCub(type, Temperature, rhoDown, x))/2/h;
			
		}else{
			System.out.println("aR_rhoCub error!");
			return 0.0;
		}
		
		return aR_rho;
	}
	
	/**
	 * Composition derivative of the cubic part for each component. The "Num" branch treats the
	 * change as h mol of component i added to 1 mol at fixed volume: the other fractions scale by
	 * 1/(1 ± h) and the density by (1 ± h).
	 */
	protected double[] naR_niCub(String type, String AnNum, double Temperature, double rho, double[] x){
		double[] naR_niBis = new double[ncomp];
		
		if(type!="PR" & type!="SRK"){
			for(int i=0 ; i<ncomp ; i++){
				System.out.println("aR_niCub error!");
				naR_niBis[i] = 0.0;
			}
			return naR_niBis;
		}
		
		u1 = ParameterU(type)[0]; // paramètres équation Cubique
		u2 = ParameterU(type)[1];
		
		double[][] aijBis = aij(Temperature);
		
		double sum=0;
		double aMixBis = aMix(Temperature, x);
		bMixBis = bMix(x);
		
		for(int i=0;i<ncomp;i++){
			if(AnNum=="An"){
				
				sum=0;
				for(int j=0;j<ncomp;j++){
					sum=sum+x[j]*aijBis[i][j];
				}
				naR_niBis[i]=bCPA[i]*rho/(1-bMixBis*rho)+aMixBis/(constantR*Temperature*bMixBis*(u1-u2))*
				((2*sum-aMixBis)/aMixBis-bCPA[i]/bMixBis)*Math.log((1+u2*bMixBis*rho)/(1+u1*bMixBis*rho))
				+aMixBis*rho/(constantR*Temperature*bMixBis*(u1-u2))*
				(u2*bCPA[i]/(1+u2*bMixBis*rho)-u1*bCPA[i]/(1+u1*bMixBis*rho));
				
			}else if(AnNum=="Num"){
				double h = x[i]*1.e-4;
				double rhoUp = (1+h)*rho;
				double rhoDown = (1-h)*rho;
				double[] xUp = new double[ncomp];
				double[] xDown = new double[ncomp];
				for(int j=0;j<ncomp;j++){
					if(j==i){
						xUp[j] = (x[j]+h)/(1+h);
						xDown[j] = (x[j]-h)/(1-h);
					}else{
						xUp[j] = x[j]/(1+h);
						xDown[j] = x[j]/(1-h);
					}
				}
				naR_niBis[i] = (aRCub(type, Temperature, rhoUp, xUp)-aRCub(type, Temperature, rhoDown, xDown))/2/h;
			}else{
				System.out.println("aR_niCub error!");
				naR_niBis[i] = 0.0;
				
			}
		}
		return naR_niBis;
	}
	
	/**
	 * Sum over sites of x(ln X - X/2 + 1/2). It is 0 when every X is 1, meaning no bonding.
	 */
	public double aRAss(double Temperature, double rho, double[] x){
		// résiduous Helmholtz free energy
		double aRAss, sum=0.0;
		
		double[] XSiteBis = XSite(Temperature, rho, x);
		double[] xExt = ConstrExt(x);
		
		for (int i=0;i<nsite;i++){
			sum+=(xExt[i]*(Math.log(XSiteBis[i])-XSiteBis[i]/2+0.5));
			
		}
		
		aRAss = sum;
		return aRAss;
	}
	
	/**
	 * Analytic form -(1 + rho·dln g/d rho)·sum x(1 - X)/(2 rho). Multiplied by R T rho^2 it gives
	 * exactly the association pressure term in CPAP.
	 */
	public double aR_rhoAss(String AnNum, double Temperature, double rho, double[] x){
		// association part of aR_rho
		double aR_rho;
		
		if(AnNum=="An"){
			double sum=0, eta, rholnRdf;
			double bMixBis = bMix(x);
			eta = bMixBis*rho/4;
			rholnRdf = 1.9*eta/(1-1.9*eta);
			
			double[] XSiteBis = XSite(Temperature, rho, x);
			double[] xExt = ConstrExt(x);
			
			for (int i=0;i<nsite;i++){
				sum+=(xExt[i]*(1-XSiteBis[i]));
			}
			
			aR_rho = -(1+rholnRdf)*sum/2/rho;
			
		}else if(AnNum=="Num"){
			double h = rho*1.e-5;
			double rhoUp = rho+h;
			double rhoDown = rho-h;
			aR_rho = (aRAss(Temperature, rhoUp, x)-aRAss(Temperature, rhoDown, x))/2/h;
			
		}else{
			System.out.println("aR_rhoAss error!");
			return 0.0;
		}
		return aR_rho;
	}
	
	/**
	 * For each component, the sum of ln X over its own sites minus (dln g/dn_i)·sum x(1 - X)/2.
	 * Here dln g/dn_i = 0.475·rho·b_i/(1 - 1.9 eta), and 0.475 = 1.9/4.
	 */
	protected double[] AR_niAss(String AnNum, double Temperature, double rho, double[] x)
	{
		int n=0;
		double[] AR_niBis = new double[ncomp];
		
		double sum1 =0, sum2=0;
		
		double bMixBis = bMix(x);
		double eta = bMixBis*rho/4;
		
		double[] XSiteBis = XSite(Temperature, rho, x);
		double[] xExt = ConstrExt(x);
		
		double[] lnRdf_ni = new double[ncomp];
		for (int i=0;i<ncomp;i++){
			lnRdf_ni[i]=0.475*rho*bCPA[i]/(1-1.9*eta);
		}
		
		for(int i=0;i<ncomp;i++){
			if(AnNum=="An"){
				sum1 =0;
				for (int j=0;j<siteType[i][0];j++){
					sum1=sum1+Math.log(XSiteBis[n+j]);
				}
				// n walks the site offset in component order, so the analytic branch depends on
				// visiting components from 0 upward.
				n=n+siteType[i][0];
				
				sum2=0;
				for(int j=0; j<nsite; j++){
					sum2=sum2+xExt[j]*(1-XSiteBis[j]);
				}
				AR_niBis[i] = sum1-lnRdf_ni[i]*sum2/2;
				
				
			}else if(AnNum=="Num"){
				
				// Same composition and density perturbation as the numeric branch of naR_niCub,
				// applied to aRAss.
				double h = x[i]*1.e-4;
				double rhoUp = (1+h)*rho;
				double rhoDown = (1-h)*rho;
				double[] xUp = new double[ncomp];
				double[] xDown = new double[ncomp];
				for(int j=0;j<ncomp;j++){
					if(j==i){
						xUp[j] = (x[j]+h)/(1+h);
						xDown[j] = (x[j]-h)/(1-h);
					}else{
						xUp[j] = x[j]/(1+h);
						xDown[j] = x[j]/(1-h);
					}
				}
				AR_niBis[i] = (aRAss(Temperature, rhoUp, xUp)-aRAss(Temperature, rhoDown, xDown))/2/h;
			}else{
				System.out.println("aR_niAss error!");
				AR_niBis[i]=0;
			}
		}
		return AR_niBis;
	}
	
	/**
	 * L1 distance between two vectors over A's length, used as the XSite stopping measure.
	 */
	protected double testVect(double[] A, double[] B){
		double sum=0;
		for (int i=0;i<A.length;i++){
			sum+=Math.abs(A[i]-B[i]);
		}
		return sum;
	}
	
	public double getPressure() {
		return Pressure;
	}
	
	public double getdPressureZeta() {
		return dPressureZeta;
	}
	
	// dev
	public double getEntropyDeviation(String type, double Temperature, double rho, double[] x) {
		double S_Dev = 0;
		
		double aR_TCub = aR_TCub(type, Temperature, rho, x);
		double aR_TAss = aR_TAss(Temperature, rho, x);
		
		S_Dev = -aR_TAss-aR_TCub;
		return S_Dev;
	}
	
	// dev
	public double getEnthalpyDeviation(String type, double Temperature, double rho, double[] x) {
		double H_Dev = 0;
		
		double aRCub = constantR*Temperature*aRCub(type, Temperature, rho, x);
		double aRAss = constantR*Temperature*aRAss(Temperature, rho, x);
		double Hdev1 = aRCub+aRAss;
		double Hdev2 = Temperature*getEntropyDeviation(type, Temperature, rho, x);
		
		H_Dev = Hdev1+Hdev2;
		
		double Z = CPAP(type, Temperature, rho, x);
		Z = Z/rho/constantR/Temperature;
		
		double Hdev3 = constantR*Temperature*(Z-1);
		
		H_Dev += Hdev3;
		
		
		return H_Dev;
	}
	
	
	// dev
	public double[] getHSdeviations(String type, double Temperature, double rho, double[] x) {
		double[] res = new double[2];
		
		double S_Dev = 0;
		
		double aR_TCub = aR_TCub(type, Temperature, rho, x);
		double aR_TAss = aR_TAss(Temperature, rho, x);
		
		double Z = CPAP(type, Temperature, rho, x);
		Z = Z/rho/constantR/Temperature;
		S_Dev = -aR_TAss - aR_TCub + constantR*Math.log(Z);
		
		double H_Dev = 0;
		
		double aRCub = constantR*Temperature*aRCub(type, Temperature, rho, x);
		double aRAss = constantR*Temperature*aRAss(Temperature, rho, x);
		double Hdev1 = aRCub+aRAss;
		double Hdev2 = Temperature*(S_Dev-constantR*Math.log(Z));
		
		H_Dev = Hdev1+Hdev2;
		
		
		
		double Hdev3 = constantR*Temperature*(Z-1);
		
		H_Dev += Hdev3;
		
		res[0] = H_Dev;
		res[1] = S_Dev;
		return res;
	}
	
	/**
	 * Central difference of R T·aRAss in temperature with step 1e-5·T. Each evaluation re-solves
	 * XSite at the shifted temperature.
	 */
	public double aR_TAss(double Temperature, double rho, double[] x) {
		double aR_T, h;
		h = Temperature*1.e-5;
		double temperatureUp = Temperature+h;
		double temperatureDown = Temperature-h;
		aR_T = (constantR*temperatureUp*aRAss(temperatureUp, rho, x)
		-constantR*temperatureDown*aRAss(temperatureDown, rho, x))/2/h;
		return aR_T;
	}
	
	/**
	 * Same central difference as aR_TAss, applied to the cubic part. Unsupported types return 0.
	 */
	protected double aR_TCub(String type, double Temperature, double rho, double[] x){
		
		if(type!="PR" & type!="SRK"){
			System.out.println("aR_TCub error!");
			return 0.0;
		}
		
		double aR_T, h;
		h = Temperature*1.e-5;
		double temperatureUp = Temperature+h;
		double temperatureDown = Temperature-h;
		aR_T = (constantR*temperatureUp*aRCub(type, temperatureUp, rho, x)
		-constantR*temperatureDown*aRCub(type, temperatureDown, rho, x))/2/h;
		return aR_T;
	}
	
	/**
	 * Temperature derivative of the quadratic mixing rule. d sqrt(a_i a_j)/dT = (a_j a_i' + a_i
	 * a_j')/(2 sqrt(a_i a_j)). The component count comes from x.length.
	 */
	protected double a_TMix(double[] x, double[] a_CPA, double[] a_TCPA, double[][] k)
	{
		double am;
		int nbComponents = x.length;
		
		am = 0.;
		for (int i=0; i<nbComponents; i++)
		for (int j=0; j<nbComponents; j++)
		am += x[i]*x[j]/2/Math.pow(a_CPA[i]*a_CPA[j],0.5)*
		(a_CPA[j]*a_TCPA[i]+a_CPA[i]*a_TCPA[j])*(1-k[i][j]);
		return am;
	}
	
	/**
	 * Differentiating a0(1 + c1(1 - sqrt(Tr)))^2 gives a0·(c1^2 - c1(1 + c1)/sqrt(Tr))/Tc, which
	 * is this expression.
	 */
	public double[] a_TCPA(double[] a0, double[] c1, int ncomp, double Temperature)
	{
		double a_T[] = new double[ncomp];
		for (int i=0; i<ncomp; i++)
		{
			double mu  = (c1[i]*c1[i]-c1[i]*(1+c1[i])/Math.pow(Temperature/TCritic[i],0.5))/TCritic[i];
			a_T[i] = a0[i]*(mu);
		}
		return a_T;
	}
	
	/**
	 * MinPack callback. iflag[1] selects the evaluation or Jacobian counter. Only callFunction
	 * "calcRho" writes fvec[1].
	 */
	public void fcn(int mm, int n, double x[], double fvec[], int iflag[]){
		double TT=300, rho, lim, epsi;
		
		if(iflag[1]==1) nfev++;
		if(iflag[1]==2) njev++;
		if (callFunction.equals("calcRho")) {
			
			TT=tbs.Tparam;
			
			// A negative trial density is mirrored to positive, and one above (1 - 1e-7)/b is
			// clamped, keeping 1/rho - b positive for CPAP. Writing back into x lets the solver
			// continue from the corrected value.
			if(x[1]<0) x[1]=-x[1];
			epsi=1.e-7;
			bMixBis = bMix(xRho);
			lim=(1-epsi)/bMixBis;
			if(x[1]>lim)x[1]=lim;
			rho=x[1];
			
			fvec[1] = rhoResidual(TT,rho);
			
			if(debug) System.out.println("fvec[1]: "+fvec[1]+"  x[1]: "+x[1]);
		}
	}
	/**
	 * Pressure residual at xRho and tbs.Pparam, always evaluated with SRK.
	 */
	double rhoResidual(double T, double rho){
		double Pcalc=CPAP("SRK",T,rho, xRho);
		if(debug) System.out.println("Pcalc: "+Pcalc+"  tbs.Pparam: "+tbs.Pparam);
		
		return tbs.Pparam-Pcalc;
	}
	
	/**
	 * Starts from the mole-weighted estimated boiling temperatures, with y = x. Each pass computes
	 * both phases' fugacity coefficients, scales T by sumX^(-1/16), and sets y = K·x/sumX. With
	 * sumX = 1.1, T is multiplied by about 0.99406.
	 */
	public double getBubblePointTemperature(String type,double Pressure, double[] x) {
		double[] y = new double[ncomp];
		double[] phiV = new double[ncomp];
		double[] phiL = new double[ncomp];
		double[] Tboiling = new double[ncomp];
		
		for(int i=0; i<ncomp; i++) Tboiling[i] = TsatEstimated(TCritic[i],PCritic[i],wCPA[i],Pressure);
		double T = 0.0;
		double sumX, sumY;
		for(int i=0; i<ncomp; i++) T += x[i]*Tboiling[i];
		
		for(int i=0; i<ncomp; i++) y[i] = x[i];
		
		do{
			rhoV=calcRho(T,Pressure,1,y);
			phiV=PhiHelmCPA(type,AnNum,T,rhoV,y);
			rhoL=calcRho(T,Pressure,0,x);
			phiL=PhiHelmCPA(type,AnNum,T,rhoL,x);
			
			sumX = sumX(phiL,phiV,x,ncomp);
			sumY = sumY(phiL,phiV,y,ncomp);
			
			T = T*Math.pow(sumX, -1./16);
			
			for(int i=0;i<ncomp;i++) y[i] = x[i]*phiL[i]/phiV[i]/sumX;
		}while(equalF(phiL,phiV,x,y,ncomp) > eps);
		
		return T;
	}
	
	/**
	 * Starts from P = sum x·Psat estimates and multiplies P by sumX each pass. Stops only when the
	 * fugacity mismatch and the relative pressure change are both within eps. With sumX = 1.05 at
	 * 1e5 Pa the next P is 1.05e5.
	 */
	public double getBubblePointPressure(String type,double Temperature, double[] x) {
		double[] y = new double[ncomp];
		double[] phiV = new double[ncomp];
		double[] phiL = new double[ncomp];
		double[] Psat = new double[ncomp];
		double P, PInt, sumX, sumY;
		int[] siteI = new int[2];
		
		for(int i=0; i<ncomp; i++) {
			siteI[0] = siteType[i][0];
			siteI[1] = siteType[i][1];
			Psat[i] = PsatEstimated(TCritic[i],PCritic[i],wCPA[i],Temperature);
		}
		P = 0.0;
		PInt = 10000.0;
		for(int i=0; i<ncomp; i++) P += x[i]*Psat[i];
		
		for(int i=0; i<ncomp; i++) y[i] = x[i];
		
		do{
			rhoV=calcRho(Temperature,P,1,y);
			phiV=PhiHelmCPA(type,AnNum,Temperature,rhoV,y);
			
			rhoL=calcRho(Temperature,P,0,x);
			phiL=PhiHelmCPA(type,AnNum,Temperature,rhoL,x);
			PInt = P;
			
			sumX = sumX(phiL,phiV,x,ncomp);
			sumY = sumY(phiL,phiV,y,ncomp);
			
			P = P*sumX;
			
			for(int i=0;i<ncomp;i++) y[i] = x[i]*phiL[i]/phiV[i]/sumX;
		}while(equalF(phiL,phiV,x,y,ncomp) > eps || Math.abs(PInt-P)/P>eps);
		
		return P;
	}
	
	/**
	 * Mirror of the bubble temperature loop: x starts as y and is reset to y·phiV/phiL/sumY each
	 * pass, while T still scales by sumX^(-1/16). Also requires the relative change of T to fall
	 * within eps.
	 */
	public double getDewPointTemperature(String type,double Pressure, double[] y) {
		double[] x = new double[ncomp];
		double[] phiV = new double[ncomp];
		double[] phiL = new double[ncomp];
		double[] Tboiling = new double[ncomp];
		for(int i=0; i<ncomp; i++) Tboiling[i] = TsatEstimated(TCritic[i],PCritic[i],wCPA[i],Pressure);
		double T = 0.0,TInt = 0.0;
		double sumX, sumY;
		for(int i=0; i<ncomp; i++) T += y[i]*Tboiling[i];
		
		for(int i=0; i<ncomp; i++) x[i] = y[i];
		
		do{
			rhoV=calcRho(T,Pressure,1,y);
			phiV=PhiHelmCPA(type,AnNum,T,rhoV,y);
			
			rhoL=calcRho(T,Pressure,0,x);
			phiL=PhiHelmCPA(type,AnNum,T,rhoL,x);
			TInt = T;
			
			sumX = sumX(phiL,phiV,x,ncomp);
			sumY = sumY(phiL,phiV,y,ncomp);
			
			T = T*Math.pow(sumX, -1./16);
			
			for(int i=0;i<ncomp;i++) x[i] = y[i]*phiV[i]/phiL[i]/sumY;
		}while(equalF(phiL,phiV,x,y,ncomp) > eps || Math.abs(TInt-T)/T > eps);
		
		return T;
	}
	
	
	/**
	 * Starts from the y-weighted Psat estimates. Scales P by sumX and rebuilds x from y with sumY,
	 * under the same two stopping tests as the bubble pressure loop.
	 */
	public double getDewPointPressure(String type,double Temperature, double[] y) {
		double[] x = new double[ncomp];
		double[] phiV = new double[ncomp];
		double[] phiL = new double[ncomp];
		double[] Psat = new double[ncomp];
		double P, PInt, sumX, sumY;
		int[] siteI = new int[2];
		
		for(int i=0; i<ncomp; i++) {
			siteI[0] = siteType[i][0];
			siteI[1] = siteType[i][1];
			Psat[i] = PsatEstimated(TCritic[i],PCritic[i],wCPA[i],Temperature);
		}
		P = 0.0;
		PInt = 10000.0;
		for(int i=0; i<ncomp; i++) P = P + y[i]*Psat[i];
		
		for(int i=0; i<ncomp; i++) x[i] = y[i];
		
		do{
			rhoV=calcRho(Temperature,P,1,y);
			phiV=PhiHelmCPA(type,AnNum,Temperature,rhoV,y);
			
			rhoL=calcRho(Temperature,P,0,x);
			phiL=PhiHelmCPA(type,AnNum,Temperature,rhoL,x);
			PInt = P;
			
			sumX = sumX(phiL,phiV,x,ncomp);
			sumY = sumY(phiL,phiV,y,ncomp);
			
			P = P*sumX;
			
			for(int i=0;i<ncomp;i++) x[i] = y[i]*phiV[i]/phiL[i]/sumY;
		}while(equalF(phiL,phiV,x,y,ncomp)>eps || Math.abs(PInt-P)/P>eps);
		
		return P;
	}
	/**
	 * Sum of |x phiL - y phiV|. It is zero when each component's fugacity is equal in both phases
	 * at a common pressure.
	 */
	protected double equalF(double[] phiL, double[] phiV, double[] x, double[] y, int ncomp){
		double sum = 0.0;
		for(int i=0; i<ncomp; i++) sum += Math.abs(x[i]*phiL[i]-y[i]*phiV[i]);
		return sum;
	}
	
	/**
	 * Sum of y/K with K = phiL/phiV, the normalizer for the liquid composition in the dew point
	 * loops.
	 */
	protected double sumY(double[] phiL, double[] phiV, double[] y, int ncomp){
		double sum = 0.0;
		for (int i=0; i<ncomp; i++) sum+=y[i]*phiV[i]/phiL[i];
		return sum;
	}
	
	/**
	 * Sum of K·x with K = phiL/phiV. It equals 1 at a converged bubble point, and the loops use it
	 * as the pressure and temperature correction factor.
	 */
	protected double sumX(double[] phiL, double[] phiV, double[] x, int ncomp){
		double sum = 0.0;
		for (int i=0; i<ncomp; i++) sum+=x[i]*phiL[i]/phiV[i];
		return sum;
	}
	
}
