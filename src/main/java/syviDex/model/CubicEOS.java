package syviDex.model;

import syviDex.CTPbibSubstance;
import syviDex.MonoPhaseException;
import syviDex.cubic.Ede;
import syviDex.cubic.ResultatCardan;
import syviDex.cubic.SolutionR;
import syviDex.cubic.alpha.AlphaFunction;
import syviDex.cubic.alpha.Alphas;
import syviDex.cubic.alpha.Daridon;
import syviDex.cubic.alpha.GeneraliseePR;
import syviDex.cubic.alpha.GeneraliseeSRK;
import syviDex.cubic.alpha.MathiasCopeman;
import syviDex.cubic.alpha.Soave;
import syviDex.cubic.alpha.StryjeckVera;
import syviDex.cubic.alpha.TwuPR;
import syviDex.cubic.alpha.TwuSRK;
import syviDex.cubic.model.CubicCompProperties;
import syviDex.cubic.model.CubicModel;
import syviDex.cubic.model.GeneralizedCubicEOSparameters;
import syviDex.cubic.model.HarmensKnapp;
import syviDex.cubic.model.PatelTeja;
import syviDex.cubic.model.PengRobinson;
import syviDex.cubic.model.SRK;
import syviDex.cubic.model.SRKControle;
import syviDex.cubic.model.VanDerWaals;
import syviDex.util.CpGeneralisee;
import syviDex.util.ELVComposition;
import syviDex.util.EnthalpieEntropie;

import extThopt.Util;

import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * les modèles d'états cubiques
 */

public class CubicEOS extends FluidModel {

    /** le modèle cubique de la classe CubicModel (VdW, SRK, PR,...) **/
    public CubicModel cubicModel;
    /**  la fonction alpha (Soave, Twu, ...) **/
    public AlphaFunction alphaFunction;

    /**  code du modèle cubique  **/
    public int nbmodele ;

    /**  code de la fonction alpha  **/
    public int nbalpha ;

    /** le résultat de la fonction alpha du mélange **/
    public Alphas fonctionalphas;
    /** le paramètre du mélange à T **/
    public double mixa;
    /** le paramètre du mélange à Tref **/
    public double mixaref;
    /** le paramètre du mélange ddadT **/
    public double mixdadt;
    /** le paramètre ac du mélange **/
    public double mixac;
    /** le paramètre b du mélange **/
    public double mixb;
    /** le paramètre c1 du mélange **/
    public double mixc1;
    /** le paramètre c2 du mélange **/
    public double mixc2;
    /** le paramètre c3 du mélange **/
    public double mixc3;
    /** le paramètre alpha du mélange à T**/
    public double mixalpha;
    /** le paramètre alpha du mélange à Tref**/
    public double mixalpharef;


    /**
     * One entry per component, in the same order as tbs.compProp. readXml fills it, so
     * setParameters, calcMixProps, ai and dai throw a NullPointerException until readXml has run.
     */
    public CubicCompProperties[] cubicCompProp;


    /** l'enthalpie massique du liquide **/
    double hl;
    /** l'enthalpie massique de la vapeur **/
    double hv;
    /** l'entropie massique du liquide **/
    double sl;
    /** l'entropie massique de la vapeur **/
    double sv;
    /** le volume molaire du liquide **/
    double Vl;
    /** le volume molaire du vapeur **/
    double Vv;


    /** le model du composant (A,B) pour  les équations d'état cubiques): PR, SRK... **/
    public GeneralizedCubicEOSparameters mod;

    /** facteur de compressibilité: vapeur, vapeur2 et Liquide**/
    public double[] ZZ;


    /**
     * Mixture a and b from the latest getDeviations call. Each call overwrites them.
     */
    double am1,bm1;

    public CubicEOS() {
    }

    public CubicEOS(CTPbibSubstance tbs) {
	super(tbs);
	name = "CubicEOS";
    }

    public String getType() {
	return "CubicEOS";
    }

    /**
     * Reads the CUBIC codes and builds cubicModel and alphaFunction from them. It then reads the
     * c1..c3 coefficients of every component and, for mixtures only, the binary k table. The codes
     * are kept in the fields nbmodele and nbalpha, which saveXml writes back.
     */
    public void readXml() {
	super.readXml();
	Element xmlFragment;
	nbmodele=-1;
	nbalpha=-1;

	xmlFragment = fluid_Model;
	System.out.println("xmlFragment "+xmlFragment);
	List listChildren = xmlFragment.getChildren("CUBIC");
	// get(0) throws IndexOutOfBoundsException when there is no CUBIC child. The same holds for
	// MODEL and ALPHA below.
	Element courant = (Element) listChildren.get(0);
	String value = courant.getAttributeValue("CubicModel");
	nbmodele = Util.lit_i(value);
	if (debug) System.out.println("code CubicModel: "+nbmodele);
	value = courant.getAttributeValue("Alpha");
	nbalpha = Util.lit_i(value);
	if (debug) System.out.println("code nbalpha: "+nbalpha);

	// A code outside the handled range yields null here, and the failure only shows up at the
	// first use of cubicModel or alphaFunction.
	cubicModel = getCubicModel(nbmodele,this);
	alphaFunction = getAlphaFunction(nbalpha);


	// The array is sized by tbs.nbComponents but filled over component.length, so component.length
	// must not exceed tbs.nbComponents.
	cubicCompProp = new CubicCompProperties[tbs.nbComponents];

	for (int i=0;i<component.length;i++) {
	    xmlFragment = component[i];
	    listChildren = xmlFragment.getChildren("MODEL");
	    Element el = (Element) listChildren.get(0);
	    listChildren = el.getChildren("ALPHA");
	    courant = (Element) listChildren.get(0);
	    cubicCompProp[i]= new CubicCompProperties();
	    value = courant.getAttributeValue("c1");
	    cubicCompProp[i].c1= Util.lit_d(value);
	    if (debug) System.out.println("c1: "+value+"\ti: "+i);
	    value = courant.getAttributeValue("c2");
	    if (debug) System.out.println("c2: "+value);
	    cubicCompProp[i].c2= Util.lit_d(value);
	    value = courant.getAttributeValue("c3");
	    if (debug) System.out.println("c3: "+value);
	    cubicCompProp[i].c3= Util.lit_d(value);
	}
	value="";
	if (tbs.nbComponents>1) {
	    for (int i=0;i<tbs.nbComponents;i++) {
		for (int j=0;j<tbs.nbComponents;j++) {
		    // Attribute names join the two indices, e.g. k01 for i=0, j=1. saveXml writes the same
		    // names, and the full n×n table, diagonal included, is expected.
		    String attName = "k"+Util.aff_i(i)+Util.aff_i(j);
		    value = mixRules.getAttributeValue(attName);
		    tbs.k[i][j]= Util.lit_d(value);
		    if (debug) System.out.println("k[i][j] "+tbs.k[i][j]);
		}
	    }
	}

    }


    /**
     * Only component 0 receives new c1..c3; other components keep the values read from XML.
     * calcMixProps then rebuilds the mole-fraction averages so that mixc1..mixc3 follow the
     * change.
     */
    public void setParameters (Vector v) {
	cubicCompProp[0].c1		= getPropArray(0, v)[0];
	cubicCompProp[0].c2		= getPropArray(0, v)[1];
	cubicCompProp[0].c3		= getPropArray(0, v)[2];
	calcMixProps();
    }


    /**
     * le calcul du Vapeur, du liquide, de deux phases d'une substance à
     *  partir de la pression et de la température
     * @param T température K
     * @param P_Pa pression Pa
     * @param x titre
     * @return h enthalpie
     * 		 * @return  v
     * 		 * @return  Rho
     * 		 * @return  s
     * 		 * @return  u
     * 		 * @return x Titre
     */
    public double[] calcSubstance(double T, double P_Pa, double x) {
	double P = P_Pa;

	// Layout: 0 h, 1 specific volume, 2 always 0, 3 quality, 4 a value derived from h and v by the
	// same formula in both branches, 5 s. For a two-phase mixture flash, 6..6+n-1 hold the liquid
	// and 6+n..6+2n-1 the vapour mole fractions; otherwise they stay 0.
	double[] res = new double[6+2*tbs.nbComponents];
	if (tbs.nbComponents>1) {
	    // Both calls overwrite tbs.xx, tbs.yy, tbs.zz and tbs.Tparam. The bubble call leaves hl
	    // and sl, and the dew call leaves hv and sv, which the two-phase branch below reuses.
	    // Since the dew call runs second, tbs.Tparam ends at the dew temperature.
	    double Tbulle=getSatTemperature(P,0.);
	    double Trosee=getSatTemperature(P,1.);

	    double h=0.;
	    double s=0.;


	    // Below the bubble point the liquid root is used and above the dew point the vapour root.
	    // The caller's quality is replaced by 0 or 1.
	    if ((T<Tbulle) ||(T>Trosee)){
		// getDeviations works in bar and refreshes the field ZZ, so ZZ must be read after this
		// call.
		double[] devP = getDeviations( P/PaToBar, T, tbs.fract_mol, tbs.k);
		if (debug) {
		    System.out.println("Racines de la cubique : ");
		    System.out.println("Zvap "+ZZ[0]);
		    System.out.println("Z2 "+ZZ[1]);
		    System.out.println("Zliq "+ZZ[2]);
		    int n=4;
		    System.out.println("fugacités : ");
		    System.out.println("h : "+devP[0]+" / s : "+devP[1]);
		    System.out.println("fg1 : "+devP[n]+" / fl1 : "+devP[n+2]);
		    System.out.println("fg2 : "+devP[n+1]+" / fl2 : "+devP[n+3]);
		    System.out.println("Tbulle : "+ Tbulle + " / Trosee : "+ Trosee);

		}
		// In this branch tbs.v is Z·R·T/P scaled by 100000. res[1] = tbs.v/100/mixM therefore
		// comes to 1000·Z·R·T/(P·mixM), the same expression the pure branch reaches through
		// 1000/Rho/mixM.
		double vV = ZZ[0] * R * T / P *100000.;
		double vL = ZZ[2] * R * T / P	*100000.;
		if (T<Tbulle) {
		    tbs.v = vL;
		    // For mixtures getDeviations already returns mass-based values that include the
		    // ideal-gas part, so h and s are used as they are.
		    h=devP[2];			
		    s=devP[3];
		    x=0.;									
		} else {
		    tbs.v = vV;
		    h=devP[0];			
		    s=devP[1];
		    x=1.;
		}
	    }else {
		if (!tbs.simplified_ELV_calc){
		    // The flash starts from equilibrium ratios estimated at tbs.Tparam, which here is the
		    // dew temperature left by getSatTemperature(P,1.).
		    ELVComposition elv = flashIsoTherm( P, T);
		    double titre=(elv.x[0]-tbs.fract_mol[0])/(elv.x[0]-elv.y[0]);
		    double liqM=getMixMolarmass(elv.x);
		    double vapM=getMixMolarmass(elv.y);
		    // Mass-based lever rule on component 0: with mass fractions wL, wz and wV of liquid,
		    // feed and vapour, quality = (wL - wz)/(wL - wV). In molar terms, xL=0.6, z=0.5 and
		    // yV=0.3 give 1/3. Equal phase compositions divide by zero.
		    titre=(elv.x[0]*tbs.compProp[0].M/liqM-tbs.fract_mol[0]*tbs.compProp[0].M/tbs.mixM)/(elv.x[0]*tbs.compProp[0].M/liqM-elv.y[0]*tbs.compProp[0].M/vapM);
		    // hl, sl, hv and sv are those left by the bubble and dew calculations, i.e. evaluated
		    // at the bubble and dew temperatures, not at T.
		    h=hv*titre+(1.-titre)*hl;
		    s=sv*titre+(1.-titre)*sl;
		    x=titre;
		    // Each phase's molar volume at T and P, turned into a specific volume with its own molar
		    // mass and weighted with the mass quality.
		    getDeviations( P/PaToBar, T, elv.x, tbs.k);
		    double vLm = ZZ[2] * R * T / P;
		    getDeviations( P/PaToBar, T, elv.y, tbs.k);
		    double vVm = ZZ[0] * R * T / P;
		    tbs.v = (titre*vVm/vapM+(1.-titre)*vLm/liqM)*100000.*tbs.mixM;
		    System.out.println("hl : "+hl+" / hv : "+hv+" / titre : "+ titre);
		    for (int i=0;i<tbs.nbComponents;i++){
			res[6+i]=elv.x[i];
			res[6+tbs.nbComponents+i]=elv.y[i];
		    }
		} else {
		    // Liquid is evaluated 0.1 K below the bubble point and vapour 0.1 K above the dew
		    // point, so that each lands in its single-phase region. The caller's x is then used as
		    // quality without clamping, so an x outside [0,1] extrapolates.
		    double[] devPl = getDeviations( P/PaToBar, Tbulle-0.1, tbs.fract_mol, tbs.k);
		    double vL = ZZ[2] * R * T / P *100000.;
		    hl=devPl[2];
		    sl=devPl[3];
		    System.out.println("h devPl[0]: "+devPl[0]+"  devPl[2]: "+devPl[2]+" simplified_ELV_calc liq: "+tbs.simplified_ELV_calc);
		    double[] devPv = getDeviations( P/PaToBar, Trosee+0.1, tbs.fract_mol, tbs.k);
		    tbs.v = vL + x*(ZZ[0] * R * T / P *100000. - vL);
		    System.out.println("h devPv[0]: "+devPv[0]+"  devPv[2]: "+devPv[2]+" simplified_ELV_calc vap: "+tbs.simplified_ELV_calc);
		    hv=devPv[0];			
		    sv=devPv[1];
		    h=hv*x+(1.-x)*hl;
		    s=sv*x+(1.-x)*sl;
		    System.out.println("h: "+h+"  x: "+x+" simplified_ELV_calc cubicEOS: "+tbs.simplified_ELV_calc);
		}

	    }
	    res[0]=h;
	    res[1]=tbs.v/100./tbs.mixM;
	    res[2]=0.;
	    res[3]=x;
	    res[4]=res[0]-(P*res[1]-tbs.mixu0)/1000.;
	    res[5]=s;	
	    return res;

	} else {

	    P= P_Pa;
	    // Returns {ZL, ZV, 0}. As side effects it sets mixa, mixb, mixdadt, mod and tbs.solR,
	    // which getHsResidual reads below.
	    double [] volumes = getVlVv( P,T);
	    double vV = volumes[1] * R * T / P;
	    double vL = volumes[0] * R * T / P;

	    if (debug) System.out.println("vV : "+ vV +"\tvL : "+ vL);

	    double Psat=1.;
	    // Psat keeps the value 1 above the critical temperature. getHsResidual then never enters
	    // its two-phase branch, because it tests T <= mixTc first.
	    if (T<=tbs.mixTc) {
		Psat=getSatPressure(T,0.);
		// A ±0.1 % band around Psat counts as saturated. For Psat = 100000 Pa, pressures from
		// 99900 to 100100 Pa keep the caller's quality and interpolate the volume between vL and
		// vV.
		if (P > Psat*1.001 ){			
		    tbs.v = vL;
		    x=0.;				
		} else if (P < Psat*.999 ){			
		    tbs.v = vV;
		    x=1.;				
		} else {
		    tbs.v=vL+x*(vV-vL);
		}
	    } else {
		tbs.v=vL;
		x=0.;				
	    }


	    tbs.Rho =1./tbs.v;


	    // Calcul de la contribution des gaz parfaits à l'enthalpie et à l'entropie
	    tbs.hSIdeal = new EnthalpieEntropie();			

	    if (debug) System.out.println("compProp[0].codeCp : "+tbs.compProp[0].codeCp);
	    // Only Cp code 1 is handled here. Otherwise a dialog is shown and hSIdeal keeps the values
	    // of a freshly created EnthalpieEntropie. In a headless JVM the dialog throws
	    // HeadlessException.
	    if (tbs.compProp[0].codeCp == 1) {
		tbs.hSIdeal.h  =  tbs.compProp[0].h_gaz_mol(T);	
		tbs.hSIdeal.s  = tbs.compProp[0].s_gaz_mol(T, P);	
	    } else {
		String message = "Watch out! the Cp code must be 1\n"+"Please change your Cp model for "+tbs.systemName;

		JOptionPane.showMessageDialog(new JFrame(),message);
	    }
	    if (debug) 	System.out.println("hSIdeal : "+tbs.hSIdeal.h+"\tPsat : "+Psat);
	    if (debug) 	System.out.println("mixTc : " +tbs.mixTc+"\t");
	    // Must come after getVlVv and after tbs.v is set, because getHsResidual uses the mix
	    // parameters computed there and, in its single-phase branch, tbs.v.
	    tbs.hSRes=getHsResidual( P,  T,  x,  vL,  vV,  Psat);  
	    if (debug) 	System.out.println("hSRes : " + tbs.hSRes.h+"\t"+
	   	 "hSRes s : "+ tbs.hSRes.s);

	    // Calcul de l'enthalpie réelle , enthalpie d'excès + référence
	    tbs.hS=new EnthalpieEntropie();	
	    // Molar total = ideal-gas part + residual part + reference offset. res[0] and res[5]
	    // divide by mixM to get mass-based values.
	    tbs.hS.h=tbs.hSIdeal.h+tbs.hSRes.h+tbs.mixh0;
	    tbs.hS.s=tbs.hSIdeal.s+tbs.hSRes.s + tbs.mixs0;	

	    if (debug) {
		System.out.print("T : "+ T +"\t");
		System.out.print("P : "+ P +"\t");
		System.out.print("v : "+ tbs.v +"\t");
		System.out.print("Rho : "+ tbs.Rho +"\t");
		System.out.print("x : "+ x +"\t");
		System.out.print("h : "+ tbs.hS.h +"\t");
		System.out.print("s : "+ tbs.hS.s +"\t");
		System.out.println("h0 "+ tbs.mixh0+ " s0 " + tbs.mixs0 );
		System.out.println(" ");
	    }

	    res[0]=tbs.hS.h/tbs.mixM;		
	    res[1]=1000.	/tbs.Rho /tbs.mixM;	
	    res[2]=0.;
	    res[3]=x;
	    res[4]=res[0]-(P*res[1]-tbs.mixu0)/1000.;

	    res[5]=tbs.hS.s/tbs.mixM;	
	    return res;
	}
    }


    /**
     *  Calcul de la  température de saturation en fonction de la pression et du titre
     * @param P pression en Pascal
     * @param x titre -
     * @return tbs.Tparam Température du systeme
     */
    public double getSatTemperature(double P, double x) {
	// For mixtures x must be exactly 0 (bubble) or 1 (dew). Any other value shows a dialog and
	// returns tbs.Tparam as left by an earlier call. A MonoPhaseException is only printed, and the
	// returned value is again whatever tbs.Tparam holds. P arrives in Pa and is passed on in bar.
	if (tbs.nbComponents>1) {
	    try {
		if (x == 0.) {
		    bubblePointT(tbs.fract_mol,P/PaToBar,tbs.k);		
		} else if (x == 1.){
		    dewPointT(tbs.fract_mol,P/PaToBar, tbs.k);		
		} else {
		    String message = "Watch out! the quality must be 0 or 1";

		    JOptionPane.showMessageDialog(new JFrame(),message);

		}
	    } catch (MonoPhaseException e) {
		e.printStackTrace();                         
	    }
	    return tbs.Tparam;
	} else {
	    // For a pure fluid P stays in Pa, because the Tsat residual feeds it to equationdEtat,
	    // which works in Pa.
	    return getFugacityEquality("Tsat",P,0);
	}
    }

    /**
     *  Calcul de la  pression de saturation en fonction de la temperature et du titre
     *
     * @param T Température K
     * @param x titre -
     * @return pression de saturation en Pa
     */
    public double getSatPressure(double T, double x) {
	// Same rules as getSatTemperature. bubblePointP and dewPointP leave tbs.Pparam in bar, hence
	// the conversion back to Pa on return.
	if (tbs.nbComponents>1) {
	    try {
		if (x == 0.) {
		    bubblePointP(tbs.fract_mol,T, tbs.k);		
		}
		else if (x == 1.){
		    dewPointP( tbs.fract_mol,T, tbs.k);		
		}else{
		    String message = "Watch out! the quality must be 0 or 1";

		    JOptionPane.showMessageDialog(new JFrame(),message);

		}
	    } catch (MonoPhaseException e) {
		e.printStackTrace();
	    }
	    return tbs.Pparam * PaToBar;
	} else {
	    double Psat= getFugacityEquality("Psat",T,0);
	    return Psat;
	}
    }

    /**
     * // détermine tous les paramètres du mélange
     *
     */
    public void calcMixProps () {
	// détermine tous les paramètres du mélange
	mixa 			= 0;
	mixaref         = 0;
	mixdadt         = 0;
	mixac           = 0;
	mixb 			= 0;
	mixalpha    	= 0;
	mixalpharef     = 0;	
	// pour les fonctions alpha generalisees
	mixc1 			= 0;
	mixc2 			= 0;
	mixc3 			= 0;
	// Plain mole-fraction averages with no binary k terms, unlike amix. For a = 2 and 4 with x =
	// 0.25 and 0.75, mixa = 3.5. Every cubicCompProp entry must exist.
	for (int i = 0; i<tbs.nbComponents; i++) {
	    mixa 			+= cubicCompProp[i].a * tbs.fract_mol[i];
	    mixaref         += cubicCompProp[i].aref * tbs.fract_mol[i];
	    mixdadt         += cubicCompProp[i].dadt * tbs.fract_mol[i];
	    mixac           += cubicCompProp[i].ac * tbs.fract_mol[i];
	    mixb 			+= cubicCompProp[i].b * tbs.fract_mol[i];
	    mixalpha    	+= cubicCompProp[i].alpha * tbs.fract_mol[i];
	    mixalpharef     += cubicCompProp[i].alpharef * tbs.fract_mol[i];
	    // pour les fonctions alpha generalisees
	    mixc1 			+= cubicCompProp[i].c1 * tbs.fract_mol[i];
	    mixc2 			+= cubicCompProp[i].c2 * tbs.fract_mol[i];
	    mixc3 			+= cubicCompProp[i].c3 * tbs.fract_mol[i];
	}
    }

    /**
     *Calcul des racines de l'équation d'état Z=Zeros
     *
     * @param a
     * @param b
     * @param c
     * @param d
     * @return [ZL,ZV,ZI]
     */
    public ResultatCardan cubique(double a, double b, double c,double d) {
	//Z3			a
	//Z2			b
	//Z			c
	//			d
	//theta=3*q/(2*p*sqrt(-p/3))
	ResultatCardan resultat = new ResultatCardan();
	double x;
	double y;
	double z;
	double u;
	double v;
	double m;
	double n;

	// Substituting Z = t - b/(3a) gives the depressed cubic t³ + p·t + q, and every root below is
	// shifted back by -b/(3a). a must be non-zero.
	double p = c/a-Math.pow(b,2)/(3*Math.pow(a,2));
	double q = 2*Math.pow(b,3)/(27*Math.pow(a,3))-b*c/(3*Math.pow(a,2))+d/a;
	// A positive gDelta means one real root, zero means a repeated root, and negative means three
	// distinct real roots.
	double gDelta =4 *Math.pow(p,3)+27*Math.pow(q,2);

	// For a negative gDelta this square root is NaN. m, n, u and v are read only in the gDelta > 0
	// branch.
	m = -q/2 +0.5*Math.sqrt(gDelta/27.);
	n = -q/2 -0.5*Math.sqrt(gDelta/27.);

	u = Math.pow(Math.abs(m),0.3333333333333333333333);
	v = Math.pow(Math.abs(n),0.3333333333333333333333);

	// With a single real root, ZL and ZV both hold it and ZI is 0.
	if (gDelta > 0.) {
	    // une seule racine réelle
	    if (m<0.)u=-u;
	    if (n<0.)v=-v;
	    x=u+v;
	    x+=-b/(3.*a);

	    resultat.ZL=x;
	    resultat.ZI=0.;
	    resultat.ZV=x;

	    return resultat;


	} else if (gDelta == 0) {
	    // This is exact float equality, so the branch is reached only when the discriminant
	    // cancels exactly. With b, c and d all 0 the triple root is 0.
	    if (b == 0 & c == 0 & d ==0) {
		resultat.ZL=0;
		resultat.ZI=0;
		resultat.ZV=0;
		return resultat;

	    } else {
		// 2 racines réelles
		x=3.*q/p;
		x+=-b/(3.*a);
		y=-3*q/(2*p);
		y+=-b/(3.*a);
		// For a double root the simple root 3q/p goes to ZL and the double root -3q/(2p) goes to
		// ZV, without ordering by size.
		resultat.ZL=x;
		resultat.ZI=0.;
		resultat.ZV=y;
		return resultat;

	    }
	}else {
	    // 3 racines réelles
	    double k = 3*q/(2* p * Math.sqrt(-p/3));		
	    // Rounding near gDelta = 0 can push k just past ±1, where Math.acos returns NaN.
	    double theta = Math.acos( k);
	    x=2*Math.sqrt(-p/3)*Math.cos(theta/3.);
	    y=2*Math.sqrt(-p/3)*Math.cos((theta+2*Math.PI)/3.);
	    z=2*Math.sqrt(-p/3)*Math.cos((theta+ 4*Math.PI)/3.);
	    x+=-b/(3.*a);
	    y+=-b/(3.*a);
	    z+=-b/(3.*a);
	    // theta lies in [0, π]. So cos(theta/3) gives the largest root (vapour), cos((theta+2π)/3)
	    // the smallest (liquid) and cos((theta+4π)/3) the middle one.
	    resultat.ZV=x;
	    resultat.ZI=z;
	    resultat.ZL=y;
	    return resultat;	
	}
    }

    /**
     * // traiter les callFunction et calcul de prévision pour Trosee et Tbulle
     * @param mm maximum de lignes de la matrice du jaccobien
     * @param n maximum de colonnes de la matrice du jaccobien
     * @param x inconnue du solveur dans x[1]
     * @param fvec résidu dans fvec[1]
     * @param iflag indicateur du solveur MinPack
     */
    public  void fcn(int mm, int n, double[] x, double[] fvec, int[] iflag){

	double PP=1;
	double TT=300;

	// Arrays follow the 1-based MinPack convention: the unknown is x[1], the residual fvec[1] and
	// the flag iflag[1]. A flag of 1 counts a function evaluation and 2 a Jacobian evaluation.
	if (iflag[1] == 1) {nfev ++;}
	if (iflag[1] == 2) {njev ++;}



	// callFunction picks the residual. The four sum branches work in bar, while Tsat and Psat work
	// in Pa. The sum branches also write the trial value into tbs.Pparam or tbs.Tparam, so after a
	// solve those fields hold the last trial.
	if (callFunction.equals("sumy")) {      //  determination de la pression à Tparam et Y en entree

	    TT = tbs.Tparam;
	    PP = x[1];
	    fvec[1] = sumy(TT,PP);
	    callFunction = "sumy";
	    if (debug) System.out.println("fvec[1]: "+fvec[1]+"  x[1]: "+x[1]);


	    tbs.Pparam = x[1];

	}
	if (callFunction.equals("sumx")) {      //  determination de la pression à Tparam et X en entree

	    TT = tbs.Tparam;
	    PP = x[1];
	    fvec[1] = sumx(TT,PP);
	    callFunction = "sumx";
	    if (debug) System.out.println("fvec[1]: "+fvec[1]+"  x[1]: "+x[1]);


	    tbs.Pparam = x[1];

	}
	if (callFunction.equals("sumyP")) {     //  determination de la température à Pparam et Y en entree

	    PP = tbs.Pparam;
	    TT = x[1];
	    fvec[1] = sumy(TT,PP);
	    callFunction = "sumyP";
	    if (debug) System.out.println("fvec[1]: "+fvec[1]+"  x[1]: "+x[1]);


	    tbs.Tparam = x[1];
	}
	if (callFunction.equals("sumxP")) {     //  determination de la température à Pparam et X en entree

	    PP = tbs.Pparam;
	    TT = x[1];
	    fvec[1] = sumx(TT,PP);
	    callFunction = "sumxP";
	    if (debug) System.out.println("fvec[1]: "+fvec[1]+"  x[1]: "+x[1]);


	    tbs.Tparam = x[1];
	}
	// Here x[1] is the liquid fraction L, and tbs.KK and tbs.zz must already be set.
	if (callFunction.equals("liqsplit")) {      //  fission liquide
	    fvec[1] = liqSplit(x[1]);
	    callFunction = "liqsplit";
	    if (debug) System.out.println("fvec[1]: "+fvec[1]+"  x[1]: "+x[1]+"  Pparam: "+tbs.Pparam);

	}

	if (callFunction.equals("Tsat")) {      //  determination de la Tsat du composant en sortie
	    TT = x[1];
	    PP = tbs.Pparam;
	    fvec[1] = getFugacityResidual( PP, TT, x);
	    if (debug) System.out.println("fvec[1]: "+fvec[1]+"  x[1]: "+x[1]);

	}

	if (callFunction.equals("Psat")) {      //  determination de la Psat du composant en sortie
	    PP = x[1];
	    TT = tbs.Tparam;
	    fvec[1] = getFugacityResidual( PP, TT, x);
	    if (debug) System.out.println("fvec[1]: "+fvec[1]+"  x[1]: "+x[1]);

	}
    }


    /**
     * 	// CALCULS ESSENTIELS 
     * 
     *
     * @param am paramètre am du mélange générique
     * @param p Pression bar
     * @param T température K
     * @return paramètre adimensionné A
     **/
    protected double reducedA (double am,double p, double T){
	// A = a·p/(R·T)², with p in bar as passed by getDeviations.
	return am * p / (R * R) / (T * T);
    }

    /**
     * @param bm paramètre bm du mélange générique
     * @param p Pression bar
     * @param T température K
     * @return paramètre adimensionné B
     **/
    protected double reducedB (double bm,double p, double T){
	// B = b·p/(R·T), with p in bar.
	return bm  * p / R / T;
    }



    /**
     * //// Calcul Pression de saturation du composant i par égalité des fugacité Équation cubique 
     * en fixant la pression et en calculant la température à partir de l'équation cubique
     * en fixant la température
     * @param callFunction Tsat ou Psat
     * @param param  pression ou temperature
     * @param i composant i
     * @return param Température à calculer
     **/
    protected double getFugacityEquality(String callFunction,double param,int  i) {

	// Only "Psat" and "Tsat" set an initial guess; any other name leaves init[1] at 0. The name is
	// also stored in the field callFunction, which fcn reads.
	double[] init = new double[2];
	this.callFunction = callFunction;
	double PP;
	double INT;
	double TT;
	if (callFunction.equals("Psat")) {
	    tbs.Tparam = param;
	    TT =tbs.Tparam;
	    if (tbs.compProp[i].codePsat == 1) {                            // Calcul  Psat a partir des tabulations de Vapeur
		PP =tbs.compProp[i].psat_T( tbs.Tparam);

		init[1] = PP;
	    }else{                                                          // Calcul  Psat a partir de Pitzer                
		// This only sets the initial guess from the correlation; the solver then refines it
		// against fugacity equality.
		tbs.Tr =tbs.Tparam /tbs.compProp[0].Tc;
		INT = 5.92714-6.09648/tbs.Tr
		    -1.28862*Math.log(tbs.Tr)
		    +0.169347*Math.pow(tbs.Tr,6)
		    +tbs.compProp[i].omega*(15.2518-15.6875/tbs.Tr
			    -13.4721*Math.log(tbs.Tr)
			    +0.43577*Math.pow(tbs.Tr,6));
		PP = Math.exp(INT)*tbs.compProp[i].Pc;
		init[1] = PP;
	    }
	}

	if (callFunction.equals("Tsat")) {
	    tbs.Pparam = param;
	    PP =tbs.Pparam;

	    TT = tbs.compProp[i].Tsat_P( tbs.Pparam);
	    init[1] = TT;
	}

	// result[1] is the solved temperature, or the pressure in Pa.
	double[] result =solveWithMinPack(1, callFunction, init,epsiMinpack);

	return result[1];
    }

    /**
     * Calcul le point de Bulle en Temperature: pression et la composition liquide sont fixées
     * @param z Composition
     * @param P_bar pression bar
     * @param k  paramètre d'interaction du cubique
     * @throws MonoPhaseException Erreur calcul
     **/
    protected void bubblePointT(double[] z, double P_bar,  double[][] k) throws MonoPhaseException{                      // calcule la composition de la vapeur, collee en entrée de sumy


	// P stays in bar throughout. Tsat_P takes Pa, hence the factor PaToBar.
	double P = P_bar;

	// Resets shared state: tbs.nbComponents, tbs.k and fresh tbs.xx, yy and zz arrays. Anything
	// held in them before this call is lost.
	tbs.nbComponents = z.length;
	tbs.k = k;
	tbs.yy = new double[tbs.nbComponents];
	tbs.xx = new double[tbs.nbComponents];
	tbs.zz = new double[tbs.nbComponents];
	double[]K = new double[tbs.nbComponents];                   // coefficient d'équilibre
	double[] fugl = new double[tbs.nbComponents];               // fugacite liquide
	double[] fugv = new double[tbs.nbComponents];               // fugacite vapeur

	double Tbulle = 0;
	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    Tbulle += tbs.compProp[i].Tsat_P( P * PaToBar);
	    // tbs.zz is the fixed liquid composition. tbs.yy starts at the same values and sumy
	    // adjusts it during the solve.
	    tbs.yy[i]= z[i];
	    tbs.zz[i]= z[i];
	}
	// The start temperature is the plain mean of the pure-component saturation temperatures at P,
	// e.g. 300 K and 340 K give 320 K.
	Tbulle = Tbulle / tbs.nbComponents;

	double[] init = new double[2];

	tbs.Pparam = P;
	tbs.Tparam = Tbulle;
	callFunction="sumyP";

	init[1] = tbs.Tparam;
	// sumyP varies temperature at a fixed tbs.Pparam. Each residual call updates tbs.yy by
	// substitution, so the vapour composition carries over between solver steps.
	double[] result =solveWithMinPack(1, callFunction, init,epsiMinpack);

	Tbulle = result[1];
	tbs.Tparam = Tbulle;

	// Only an exact 0 from the solver is treated as failure.
	if (Tbulle == 0.) throw new MonoPhaseException("bubblePoint");

	double[] devP = getDeviations( P, Tbulle, tbs.zz, k);
	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    fugl[i] = devP[i+4+tbs.nbComponents];
	}

	devP = getDeviations( P, Tbulle, tbs.yy, k);

	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    fugv[i] = devP[i+4];
	    K[i]=tbs.yy[i]/tbs.zz[i];
	    tbs.xx[i]=tbs.zz[i];
	}
	// devP and ZZ here come from the call with tbs.yy, so hl, sl and Vl use the liquid root at
	// that composition. They must be read after that call.
	hl=devP[2];		
	sl=devP[3];	

	Vl = ZZ[2] * R * Tbulle / P;

    }

    /**
     *Calcul en Température la composition vapeur PRosee P et z fixé
     * @param z composition
     * @param P_bar pression bar
     * @param k paramètre d'interaction
     * @throws MonoPhaseException Erreur calcul
     * cette fonction calcule en T la composition vapeur Rosee P et z fixé
     **/
    protected void dewPointT(double[] z, double P_bar,  double[][] k) throws MonoPhaseException{                          // calcule la composition du liquide, collee en entrée de sumx

	double P = P_bar;

	tbs.nbComponents = z.length;
	tbs.k = k;
	double[] K = new double[tbs.nbComponents];                
	tbs.xx = new double[tbs.nbComponents];        
	tbs.yy = new double[tbs.nbComponents];                    
	tbs.zz = new double[tbs.nbComponents];
	double[] fugl = new double[tbs.nbComponents];               // fugacite liquide
	double[] fugv = new double[tbs.nbComponents];               // fugacite vapeur


	double Trosee = 0;

	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    Trosee += tbs.compProp[i].Tsat_P( P * PaToBar);
	    tbs.xx[i]= z[i];
	    tbs.zz[i]= z[i];
	}
	// Same start rule as bubblePointT: the mean of pure-component Tsat at P.
	Trosee = Trosee / tbs.nbComponents;


	double[] init = new double[2];


	tbs.Pparam = P;
	tbs.Tparam = Trosee;
	callFunction="sumxP";
	init[1] = tbs.Tparam;


	// sumxP varies temperature with the vapour composition tbs.zz fixed and adjusts tbs.xx by
	// substitution.
	double[] result =solveWithMinPack(1, callFunction, init,epsiMinpack);

	Trosee = result[1];
	tbs.Tparam = Trosee;

	double[] devP = getDeviations( P, Trosee, tbs.zz, k);

	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    fugv[i] = devP[i+4];
	}

	devP = getDeviations( P, Trosee, tbs.xx, k);
	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    fugl[i] = devP[i+4+tbs.nbComponents];
	    K[i]=tbs.zz[i]/tbs.xx[i];
	    tbs.yy[i]=tbs.xx[i]*K[i];
	}

	// hv, sv and Vv come from the last call (composition tbs.xx) and use the vapour root.
	hv=devP[0];
	sv=devP[1];
	Vv = ZZ[0] * R * Trosee / P;

    }

    /**
     * Calcul en Pression du point de Bulle: Temperature et la composition liquide sont fixées
     * @param z composition liquide
     * @param T	température K
     * @param k paramètre d'interaction
     * @throws MonoPhaseException	Erreur calcul
     * cette fonction calcule la composition vapeur et la pression de Bulle Pparam
     **/
    protected void bubblePointP(double[] z, double T,double[][] k) throws MonoPhaseException{                      // calcule la composition de la vapeur, collee en entrée de sumy


	tbs.nbComponents = z.length;	

	tbs.k=k;
	double[] PS = new double[tbs.nbComponents];              // pressions de Vapeur en fonction de la Température
	double[] K = new double[tbs.nbComponents];                   // coefficient d'équilibre

	tbs.yy = new double[tbs.nbComponents];
	tbs.xx = new double[tbs.nbComponents];
	tbs.zz = new double[tbs.nbComponents];

	// Replaces the array just allocated with the caller's z itself, so later writes to tbs.xx also
	// write into z.
	tbs.xx=z;

	double[] fugl = new double[tbs.nbComponents];               // fugacite liquide
	double[] fugv = new double[tbs.nbComponents];               // fugacite vapeur

	double P = 0;
	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    if (tbs.compProp[i].codePsat == 1) {                            // Calcul  Psat a partir des tabulations de Vapeur
		PS[i] = tbs.compProp[i].psat_T( T) / PaToBar;
	    } else {                                                                               // Calcul  Psat a partir de Pitzer
		double   INT=5.92714-6.09648/(T/tbs.compProp[i].Tc)
		    -1.28862*Math.log(T/tbs.compProp[i].Tc)
		    +0.169347*Math.pow(T/tbs.compProp[i].Tc,6)
		    +tbs.compProp[i].omega*(15.2518-15.6875
			    /(T/tbs.compProp[i].Tc)
			    -13.4721*Math.log(T/tbs.compProp[i].Tc)
			    +0.43577*Math.pow(T/tbs.compProp[i].Tc,6));
		PS[i] = Math.exp(INT)* tbs.compProp[i].Pc/PaToBar;
	    }
	    // Each estimate is capped at the critical pressure, so above Tc a component contributes
	    // Pc.
	    if (PS[i] > tbs.compProp[i].Pc/PaToBar) PS[i]= tbs.compProp[i].Pc/PaToBar;		
	    // Raoult's-law start: P = Σ z_i·Psat_i in bar. For z = 0.5/0.5 and Psat = 2 and 6 bar, P =
	    // 4 bar, K = 0.5 and 1.5, and y = 0.25 and 0.75, which already sums to 1.
	    P += z[i] * PS[i];
	    tbs.zz[i]= z[i];                                // c'est un point de bulle donc zz liquide
	}



	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    K[i]= PS[i] / P;
	    tbs.yy[i]=K[i] * tbs.zz[i];                                 // première estimation de la composition vapeur

	}



	double[] init = new double[2];


	tbs.Pparam = P;
	tbs.Tparam = T;
	callFunction="sumy";

	init[1] = tbs.Pparam;

	// sumy varies P at a fixed tbs.Tparam and adjusts tbs.yy by substitution on each call.
	double[] result =solveWithMinPack(1, callFunction, init,epsiMinpack);

	P = result[1];
	tbs.Pparam = P;



	// Only an exact zero is treated as failure.
	if (P == 0.)throw new MonoPhaseException("bubblePoint");

	double[] devP = getDeviations( P, T, tbs.zz, k);

	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    fugl[i] = devP[i+4+tbs.nbComponents];
	}

	devP = getDeviations( P, T, tbs.yy, k);

	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    fugv[i] = devP[i+4];
	    K[i]=tbs.yy[i]/tbs.zz[i];
	    tbs.xx[i]=tbs.zz[i];
	}


	hl=devP[2];		
	sl=devP[3];	
	Vl = ZZ[2] * R * T / P;
    } 

    /**
     *Calcul en Pression de Rosée T et z fixé
     * Cette fonction calcule en P le point de rosée 
     * @param z composition
     * @param T température K
     * @param k Coeffi d'intéractions binaires 
     * @throws MonoPhaseException Erreur calcul
     **/
    protected void dewPointP(double[] z, double T, double[][] k) throws MonoPhaseException{                          // calcule la composition du liquide, collee en entrée de sumx

	tbs.nbComponents = z.length;
	tbs.k=k;
	double[] PS = new double[tbs.nbComponents];              // pressions de Vapeur en fonction de la Température

	double[] K = new double[tbs.nbComponents];                   // coefficient d'équilibre

	tbs.xx = new double[tbs.nbComponents];                     
	tbs.yy = new double[tbs.nbComponents];
	tbs.zz = new double[tbs.nbComponents];

	double[] fugl = new double[tbs.nbComponents];               // fugacite liquide
	double[] fugv = new double[tbs.nbComponents];               // fugacite vapeur

	double P = 0;
	double sp=0.;
	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    if (tbs.compProp[i].codePsat == 1) {                            // Calcul  Psat a partir des tabulations de Vapeur
		PS[i] = tbs.compProp[i].psat_T( T) / PaToBar;
	    } else {                                             // Calcul  Psat a partir de Pitzer
		double   INT=5.92714-6.09648/(T/tbs.compProp[i].Tc)
		    -1.28862*Math.log(T/tbs.compProp[i].Tc)
		    +0.169347*Math.pow(T/tbs.compProp[i].Tc,6)
		    +tbs.compProp[i].omega*(15.2518-15.6875
			    /(T/tbs.compProp[i].Tc)
			    -13.4721*Math.log(T/tbs.compProp[i].Tc)
			    +0.43577*Math.pow(T/tbs.compProp[i].Tc,6));
		PS[i] = Math.exp(INT)* tbs.compProp[i].Pc / PaToBar;
	    }
	    if (PS[i] > tbs.compProp[i].Pc/PaToBar) PS[i]= tbs.compProp[i].Pc/PaToBar;		
	    sp += z[i] /PS[i];
	    tbs.zz[i]=z[i];
	}

	// Raoult's-law dew estimate P = 1/Σ(z_i/Psat_i). For z = 0.5/0.5 and Psat = 2 and 6 bar, P = 3
	// bar, K = 2/3 and 2, and x = 0.75 and 0.25. A zero Psat makes sp infinite and P zero.
	P = 1./sp;



	for (int i= 0;i<tbs.nbComponents ;i++ ){

	    K[i] = PS[i] / P;
	    tbs.xx[i] = z[i] / K[i];
	}

	double[] init = new double[2];

	tbs.Pparam = P;
	tbs.Tparam = T;
	callFunction="sumx";

	init[1] = tbs.Pparam;

	// sumx varies P with tbs.zz as the fixed vapour composition.
	double[] result =solveWithMinPack(1, callFunction, init,epsiMinpack);

	P = result[1];
	tbs.Pparam = P;

	if (P == 0.) throw new MonoPhaseException("dewPoint");

	double[] devP = getDeviations( P, T, tbs.zz, k);

	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    fugv[i] = devP[i+4];
	}
	devP = getDeviations( P, T, tbs.xx, k);

	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    fugl[i] = devP[i+4+tbs.nbComponents];
	    K[i]= tbs.zz[i]/tbs.xx[i];
	    tbs.yy[i]=tbs.xx[i]*K[i];
	}
	hv=devP[0];
	sv=devP[1];
	Vv = ZZ[0] * R * T / P;


    } 

    /**
     *  Calcul d'un flash par substitution à Temperature Tparam et Pression P fixé
     * cette fonction calcule la composition des 2 phases
     * @param P_Pa pression Pa
     * @param T Température K
     * @return elv Composition des 2 phases en contact
     *
     **/
    protected  ELVComposition flashIsoTherm(double  P_Pa,double  T) {


	// Reads the length of tbs.zz left by an earlier call before tbs.zz is pointed at
	// tbs.fract_mol, so the two must have the same length.
	tbs.nbComponents = tbs.zz.length;
	ELVComposition elv = new ELVComposition(tbs.nbComponents);

	// No copy is made: tbs.zz and tbs.fract_mol become the same array.
	tbs.zz=tbs.fract_mol;
	double[] PS = new double[tbs.nbComponents];                   // pressions de Vapeur en fonction de la Température

	double[] y = new double[tbs.nbComponents];
	double[] x = new double[tbs.nbComponents];
	tbs.KK = new double[tbs.nbComponents];                   // coefficient d'équilibre

	double[] DZ = new double[tbs.nbComponents];
	double[] Delta = new double[tbs.nbComponents];


	double P = P_Pa/PaToBar;
	double  INT;


	// These pressure estimates use tbs.Tparam, the temperature left by the last saturation solve,
	// while the fugacity loop below uses T.
	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    INT=5.92714-6.09648/(tbs.Tparam/tbs.compProp[i].Tc)
		-1.28862*Math.log(tbs.Tparam/tbs.compProp[i].Tc)
		+0.169347*Math.pow(tbs.Tparam/tbs.compProp[i].Tc,6)
		+tbs.compProp[i].omega*(15.2518-15.6875
			/(tbs.Tparam/tbs.compProp[i].Tc)
			-13.4721*Math.log(tbs.Tparam/tbs.compProp[i].Tc)
			+0.43577*Math.pow(tbs.Tparam/tbs.compProp[i].Tc,6));
	    PS[i] = Math.exp(INT)* tbs.compProp[i].Pc/PaToBar;
	    if (PS[i] > tbs.compProp[i].Pc/PaToBar) PS[i]= tbs.compProp[i].Pc/PaToBar;
	}


	// première approximation de x et y

	double  L =.5;                                        // quantité de liquide

	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    // K is Psat/P with P in bar.
	    tbs.KK[i] = PS[i] / P;                        // constante d'équilibre L/V
	    x[i] = tbs.zz[i] / (L + tbs.KK[i] * (1 - L));
	    y[i] = tbs.KK[i] * x[i];
	}


	double sx=0.;
	double sy=0.;
	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    sx+=x[i];
	    sy+=y[i];
	}


	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    x[i] = x[i]/sx;
	    y[i] = y[i]/sy;


	    if (debug)System.out.println("flash : x "+x[i] +" y "+y[i] +"  KK "+tbs.KK[i] +"  PS "+PS[i]);
	}

	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    DZ[i]  = tbs.KK[i];
	}


	// At most 10 substitution passes, each scaling K_i by fugLiq_i/fugVap_i; e.g. K = 2 with a
	// ratio of 1.1 becomes 2.2. When the passes run out, the last elv is returned without any
	// signal.
	for (int k= 0;k<10;k++) {



	    elv =  eLVComp( P, T);



	    double  sum = 0;

	    for (int i= 0;i<tbs.nbComponents ;i++ ){
		Delta[i] = elv.fugLiq[i] / elv.fugVap[i];
		DZ[i] = DZ[i] * Delta[i];
		sum += Math.abs(1 - Delta[i]);
	    }


	    if (debug) System.out.println(" somme rapport fugacités "+sum);
	    // Converged when Σ|1 - fugLiq/fugVap| < 1e-6 over all components.
	    if (sum < 1.e-6) return elv;

	    for (int i= 0;i<tbs.nbComponents ;i++ ){
		tbs.KK[i] = DZ[i];
	    }


	    if (debug) {
		System.out.println("\n k "+ k+"\n "+" elv.L "+elv.L);
		for (int i= 0;i<elv.fugLiq.length;i++ ){
		    System.out.println(" i "+ i+" elv.x "+elv.x[i]);
		}
		for (int i= 0;i<elv.fugLiq.length;i++ ){
		    System.out.println(" i "+ i+" elv.y "+elv.y[i]);
		}
		for (int i= 0;i<elv.fugLiq.length;i++ ){
		    System.out.println(" i "+ i+" elv.fugLiq "+elv.fugLiq[i]);
		}
		for (int i= 0;i<elv.fugLiq.length;i++ ){
		    System.out.println(" i "+ i+" elv.fugVap "+elv.fugVap[i]);
		}
		for (int i= 0;i<tbs.nbComponents ;i++ ){
		    System.out.println("KK "+tbs.KK[i]);
		}

	    }
	}


	return elv;

    } 

    /**
     * Calcul d'un flash à Température Tparam et Pression P fixé
     * @param P_bar Pression bar
     * @param T Température K
     * @return elv composition des phases en coexistence
     * **/
    protected  ELVComposition eLVComp(double  P_bar,double  T) {


	ELVComposition elv = new ELVComposition(tbs.nbComponents);


	double[] x = new double[tbs.nbComponents];
	double[] y = new double[tbs.nbComponents];
	tbs.zz=tbs.fract_mol;

	 // Rachford-Rice solve for the liquid fraction L, starting from 0.5 and using the current
	 // tbs.KK. L is not bounded to [0, 1].
	 callFunction="liqsplit";

	double[] init = new double[2];

 	init[1] = .5;

 	double[] result =solveWithMinPack(1, callFunction, init,epsiMinpack);


	double LL0 =  result[1];

	elv.L = LL0;

	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    // x_i = z_i/(L + K_i(1 - L)) and y_i = K_i·x_i. A zero denominator gives an infinite or
	    // NaN fraction.
	    elv.x[i] = tbs.zz[i] / (LL0 + tbs.KK[i] * (1 - LL0));
	    x[i] = elv.x[i];
	    elv.y[i] = x[i] * tbs.KK[i];

	    y[i] = elv.y[i];
	}


	// This local holds getDeviations output, not compressibility factors. It hides the field ZZ,
	// which getDeviations still overwrites.
	double[] ZZ  = getDeviations( P_bar, T, x, tbs.k);
	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    elv.fugLiq[i] = ZZ[i+4+tbs.nbComponents];
	}

	ZZ  = getDeviations( P_bar, T, y, tbs.k);

	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    elv.fugVap[i] = ZZ[i+4];
	}
	return elv;
    }

    /**
     * Création de la class cubicModel à partir
     * @param n Class  du modèle d'état cubique (VdW, SRK, PR...)
     * @param fluidModel Class Fluide : FluideModel (VdW, SRK, PR...)
     * @return cm      Class  du modèle d'état cubique (VdW, SRK, PR...)
     */
    protected CubicModel getCubicModel (int n, FluidModel fluidModel) {


	CubicModel cm = null;
	// Codes 0 to 5 match the CubicModel attribute read by readXml. Any other code returns null.
	switch (n) {
	case 0: 						// VdW
	    cm = new VanDerWaals(fluidModel);
	    break;
	case 1: 						// SRK
	    cm = new SRK(fluidModel);
	    break;
	case 2: 						// PR
	    cm = new PengRobinson(fluidModel);
	    break;
	case 3: 						// Patel-Teja
	    cm = new PatelTeja(fluidModel);
	    break;
	case 4: 						// Harmens-Knapp
	    cm = new HarmensKnapp(fluidModel);
	    break;
	case 5: 						// SRK controlé
	    cm = new SRKControle( fluidModel);
	    break;

	}
	return cm;
    }

    /**
     *  Création objet alpha
     * @param n nombre de l'alpha sélectionné
     * @return af fonction alpha
     *
     */
    protected AlphaFunction getAlphaFunction (int n) {


	AlphaFunction af = null;
	// Codes 0 to 7 match the Alpha attribute read by readXml. Any other code returns null.
	switch (n) {
	case 0: 						// Soave
	    af = new Soave(this);
	    break;
	case 1: 						// Generalise SRK
	    af = new GeneraliseeSRK(this);
	    break;
	case 2: 						// Generalise PR
	    af = new GeneraliseePR(this);
	    break;
	case 3: 						// Daridon
	    af = new Daridon(this);
	    break;
	case 4: 						// TwuSRK
	    af = new TwuSRK(this);
	    break;
	case 5: 						// TwuPR
	    af = new TwuPR(this);
	    break;
	case 6: 						// StryjeckVera
	    af = new StryjeckVera(this);
	    break;
	case 7: 						// MathiasCopeman
	    af = new MathiasCopeman(this);
	    break;

	}
	return af;
    }


    /**
     * 	// CALCUL DE LA FUNCTION  alpha relation pour tous les composants
     *
     * @param T Température  K
     * @return ai paramètre attractif
     **/
    protected double[] ai(double T) {
	int nbComponents = tbs.compProp.length;
	// CALCUL DE LA FUNCTION  alpha relation pour tous les composants
	double[] ai = new double[nbComponents];
	double[] Zc= new double[nbComponents] ;

	for (int i =  0; i < nbComponents ; i++) {
	    double  Tr = T / tbs.compProp[i].Tc;
	    Alphas alphas=null;

	    // The same Zc correlation in omega appears in ai, bi and dai, and all three must stay
	    // identical.
	    Zc[i] = 0.329032 - 0.076799 * tbs.compProp[i].omega + 0.0211947 * tbs.compProp[i].omega * tbs.compProp[i].omega;
	    GeneralizedCubicEOSparameters mod= cubicModel.modeleUtilise(tbs.compProp[i].Tc, tbs.compProp[i].Pc,Zc[i]);
	    alphas = 	alphaFunction.alphaUtilise(tbs.compProp[i].omega,  Tr,cubicCompProp[i].c1,  cubicCompProp[i].c2,cubicCompProp[i].c3);

	    // Must equal a0 in dai, which multiplies the same factors in another order.
	    double a0= mod.omegaa*PaToBar*69.13045247101685*(tbs.compProp[i].Tc*tbs.compProp[i].Tc)/tbs.compProp[i].Pc; 
	    	    	    double fw = 0.37464 + 1.54226 * tbs.compProp[i].omega - 0.26992 * (tbs.compProp[i].omega*tbs.compProp[i].omega);	
	    // lambda = (1 + fw(1 - √Tr))². With omega = 0, fw = 0.37464, so at Tr = 0.81 lambda =
	    // 1.037464² ≈ 1.0763. dai holds its derivative, so change both together.
	    double lambda=(1. + fw*(1. - Math.pow(Tr,0.5)))*(1. + fw*(1. - Math.pow(Tr,0.5)));
	    ai[i]=a0*lambda;
	}
	return ai;
    }


    /**
     * 	// CALCUL DU PARAMETRE  b POUR TOUS LES COMPOSANTS
     *
     * @param T Température  K
     * @return bi paramètre répulsif
     **/
    protected double[] bi(double T) {
	int nbComponents = tbs.compProp.length;

	// CALCUL DU PARAMETRE  b POUR TOUS LES COMPOSANTS
	double[] bi = new double[nbComponents];
	double[] Zc= new double[nbComponents] ;

	for (int i =  0; i < nbComponents ; i++) {
	    Zc[i] = 0.329032 - 0.076799 * tbs.compProp[i].omega + 0.0211947 * tbs.compProp[i].omega * tbs.compProp[i].omega;
	    // Assigns the field mod, not a local as ai and dai do. getDeviations reads mod.u and mod.w
	    // right after calling bi, so those values come from the last component.
	    mod= cubicModel.modeleUtilise(tbs.compProp[i].Tc, tbs.compProp[i].Pc,Zc[i]);
	    // Does not depend on T.
	    bi[i] = (mod.omegab *fact2 *  R * tbs.compProp[i].Tc / tbs.compProp[i].Pc);

	}

	return bi;
    }


    /**
     *	// CALCUL DU PARAMETRE a DE MELANGE DE CORPS PURS
     *
     *
     * @param x fraction molaire
     * @param a paramètre attractif
     * @param k paramètre interaction
     * @return am Parametre attractif du mélange
     **/
    protected double amix(double[] x, double[] a, double[][] k) {

	int nbComponents = x.length;
	double am = 0;
	for (int i =  0; i < nbComponents; i++) {
	    for (int j =  0; j < nbComponents; j++) {
		// a_m = ΣΣ x_i x_j √(a_i a_j)(1 - k_ij), diagonal k_ii included. For a = 1 and 4, x = 0.5
		// each and k = 0: 0.25 + 2·0.25·2 + 1 = 2.25.
		am += x[i] * x[j] * Math.pow(a[i]*a[j],0.5) * (1 - k[i][j]);
	    }
	}
	return am;
    }


    /**
     * 	// CALCUL DU PARAMETRE b DE MELANGE DE CORPS PURS
     *
     *
     * @param x fraction molaire
     * @param b paramètre répulsif
     * @return am Parametre b du mélange
     **/
    protected double bmix(double[] x, double[] b) {

	int nbComponents = x.length;
	double am = 0;
	for (int i =  0; i < nbComponents; i++) {
	    am += x[i] * b[i];
	}
	return am;
    }


    /**
     * 	// CALCUL DE LA somme des ai DE MELANGE some x i ai
     * @param x fraction molaire
     * @param a paramètre attractif
     * @param i Indice du composant considéré
     * @param k paramètre d'interaction
     *
     * @return am somme pondérée pour le composant i
     **/
    protected double saxi(double[] x, double[] a,int  i,double[][] k) {

	int nbComponents = x.length;
	double ai = a[i];
	double am = 0;

	for ( int j =  0; j < nbComponents; j++) {
	    // Σ_j x_j √(a_i a_j)(1 - k_ij) for one component i; twice this over am enters the fugacity
	    // of i. k is read as k[i][j] only.
	    am += x[j] * Math.pow(a[j]*ai,0.5) * (1 - k[i][j]);
	}

	return am;
    }


    /**
     * 	// CALCUL DE LA dérivée DE LA FUNCTION alpha relation pour tous les composants
     * @param T Température K
     * @return dai dérivée paramètre attractif
     *
     **/
    protected double[] dai(double T) {
	int nbComponents = tbs.compProp.length;
	// CALCUL DE LA dérivée DE LA FUNCTION alpha relation pour tous les composants
	double[] dai = new double[nbComponents];
	double[] Zc= new double[nbComponents] ;
	GeneralizedCubicEOSparameters mod;

	for (int i =  0; i < nbComponents ; i++) {
	    double  Tr = T / tbs.compProp[i].Tc;
	    Zc[i] = 0.329032 - 0.076799 * tbs.compProp[i].omega + 0.0211947 * tbs.compProp[i].omega * tbs.compProp[i].omega;
	    mod = cubicModel.modeleUtilise(tbs.compProp[i].Tc, tbs.compProp[i].Pc,Zc[i]);
	    Alphas  alphas=alphaFunction.alphaUtilise(tbs.compProp[i].omega,  Tr,cubicCompProp[i].c1,  cubicCompProp[i].c2,cubicCompProp[i].c3);

	    double a0= mod.omegaa*69.13045247101685*(tbs.compProp[i].Tc*tbs.compProp[i].Tc)/tbs.compProp[i].Pc*PaToBar; 

	    double fw = 0.37464 + 1.54226 * tbs.compProp[i].omega - 0.26992 * (tbs.compProp[i].omega*tbs.compProp[i].omega);

	    // The derivative of (1 + fw(1 - √Tr))² with respect to T simplifies to (fw² - fw(1 +
	    // fw)/√Tr)/Tc, matching lambda in ai.
	    double mu=(fw* fw-fw *( 1+fw )/Math.pow(Tr,0.5))/tbs.compProp[i].Tc;

	    dai[i]=a0*mu;
	}

	return dai;
    }


    /**
     *	// CALCUL DE LA DERIVEE DE PARAMETRE a DE MELANGE DE CORPS PURS
     *
     * @param x fraction molaire
     * @param a paramètre attractif
     * @param da dérivé température du paramètre attractif
     * @param k paramètre d'interaction
     * @return df  dérivée paramètre température du mélange
     **/

    protected double damix(double[] x, double[] a, double[] da, double[][] k) {

	int nbComponents = x.length;

	double am = 0;
	for (int i =  0; i < nbComponents; i++) {
	    for (int j =  0; j < nbComponents; j++) {
		// The derivative of √(a_i a_j) is (a_j·da_i + a_i·da_j)/(2√(a_i a_j)). A zero a_i divides
		// by zero.
		am += x[i] * x[j]/2./ Math.pow(a[i]*a[j],0.5)*(a[j]*da[i]+a[i]*da[j]) * (1 - k[i][j]);
	    }
	}
	return am;
    }



    /**
     * 	// calcul des racines r1r2

     * @param u paramètre b
     * @param w paramètre c
     * @return solR Les racines r1 et r2 de la solution cubique
     *
     **/
    protected SolutionR  r1r2(double u, double  w) {


	SolutionR solR = new SolutionR();

	// Roots of r² + u·r + w = 0, with r1 taking the + sign. u = 2, w = -1 gives r1 = -1 + √2 and
	// r2 = -1 - √2; u = 1, w = 0 gives 0 and -1. If u² < 4w the result is NaN. u = w = 0 gives r1
	// = r2, which lnRatio takes to its limit.
	solR.r1 = (-u+  Math.pow((u*u- 4*w),0.5))/2.;

	solR.r2 = (-u-  Math.pow((u*u- 4*w),0.5))/2.;

	return solR;
    }



    /**
     * // calcul de l'enthalpie et l'entropie du gaz idéal
     *
     * @param ii indice du composant
     * @param nbtrapezes nombre de trapèzes
     * @param x1 TMIN en K
     * @param x2 T en K
     * @param P Pression
     * @return hs Enthalpie et Entropie du gaz parfait
     */
    protected EnthalpieEntropie mThs(int ii, int nbtrapezes ,double x1, double x2,double P) {

	CpGeneralisee f1 = new CpGeneralisee();
	CpGeneralisee f2 = new CpGeneralisee();
	EnthalpieEntropie hs = new EnthalpieEntropie();
	// Trapezoid rule over [x1, x2]. x1 must be above 0 because Cp is evaluated at 1/T. With
	// nbtrapezes = 0 the loop does not run and h is 0.
	double pas = (x2 - x1) / nbtrapezes;
	double aireh = 0;
	double aires = 0;

	for (int i = 0; i < nbtrapezes; i++) {
	    double   borneinf = x1 + i * pas;
	    double  bornesup = borneinf + pas;


	    // Cp = (A + B·(C/T / sinh(C/T))² + D·(E/T / cosh(E/T))²)/1000, evaluated at both ends of
	    // each interval.
	    f1.Cp =    (tbs.compProp[ii].A+ tbs.compProp[ii].B*Math.pow(tbs.compProp[ii].C/borneinf/sinh(tbs.compProp[ii].C/borneinf),2.)
		    +tbs.compProp[ii].D*Math.pow(tbs.compProp[ii].E/borneinf/cosh(tbs.compProp[ii].E/borneinf),2.))/1000;
	    f2.Cp =    (tbs.compProp[ii].A+ tbs.compProp[ii].B*Math.pow(tbs.compProp[ii].C/bornesup/sinh(tbs.compProp[ii].C/bornesup),2.)
		    +tbs.compProp[ii].D*Math.pow(tbs.compProp[ii].E/bornesup/cosh(tbs.compProp[ii].E/bornesup),2.))/1000;
	    f1.CpT =f1.Cp/borneinf;
	    f2.CpT =f2.Cp/bornesup;

	    aireh = aireh + pas * (f1.Cp + f2.Cp) / 2.;
	    // The entropy integrates Cp/T over the same intervals.
	    aires = aires + pas * (f1.CpT + f2.CpT) / 2.;
	}

	hs.h = aireh ;
	// The pressure term uses P as passed, so its value depends on the caller's pressure unit;
	// getDeviations passes Pa.
	hs.s = aires - R * Math.log(P ); // à la pression P
	return hs;
    }

    /**
     * calcul du volume molaire du liquide et vapeur saturé 
     *
     *
     * @param P Pression Pa
     * @param T Température K
     * @return res  {ZL,ZV}
     */
    protected double[] getVlVv(double P, double T) {
	double[] res = new double[3];
	// Solution cubique dans les mixtes

	mod= cubicModel.modeleUtilise( tbs.mixTc,tbs.mixPc,tbs.mixZc);
	tbs.solR=r1r2(mod.u,mod.w);

	mixb 	= mod.omegab*R*tbs.mixTc/tbs.mixPc;


	tbs.Tr=T/tbs.mixTc;
	tbs.Trref =tbs.mixTref  /tbs.mixTc;
	mixac =mod.omegaa*Math.pow(R,2.)*Math.pow(tbs.mixTc,2.)/tbs.mixPc;

	fonctionalphas =  alphaFunction.alphaUtilise(tbs.mixomega,   tbs.Tr,mixc1,  mixc2, mixc3);   		


	mixalpha = fonctionalphas.alpha;

	mixa = mixac*mixalpha ;
	mixdadt = mixac*fonctionalphas.dalpha;

	// P is in Pa. The coefficients are not normalised; cubique divides by A. res[2] stays 0.
	tbs.equationdEtat = equationdEtat(P,  T,  mod.u, mod.w, mixa,  mixb);
	ResultatCardan resultat = cubique( tbs.equationdEtat.A,  tbs.equationdEtat.B,  tbs.equationdEtat.C,   tbs.equationdEtat.D );   
	res[0]=resultat.ZL;
	res[1]=resultat.ZV;
	return res;	
    }

    /** le calcul de l'enthalpie,l'entropie résiduelles et définition de la phase
     *
     * @param P  Pression Pa
     * @param T Température K
     * @param  x Titre 
     * @param  vL volume molaire du liquide m3.mol-1 
     * @param  vV volume molaire de la vapeur m3.mol-1 
     * @param  Psat Pression de saturation Pa
     * @return hS  enthalpie  Jmol-1 et entropie Jmol-1K-1 résiduelles d'un corps pur
     */
    protected EnthalpieEntropie getHsResidual( double P, double T, double x,  double vL, double vV, double Psat) {
	// The locals below hide the fields hv, hl, sv and sl, which this method leaves untouched.
	EnthalpieEntropie hSRes = new EnthalpieEntropie();
	double hv;
	double hl;
	double sv;
	double sl;

	// définition de la phase
	if (T<=tbs.mixTc && Psat*.999< P && P < Psat*1.001) {

	    // Reached only inside the same ±0.1 % band around Psat that calcSubstance uses. There both
	    // phase volumes are evaluated and weighted by x.
	    if (tbs.debug) System.out.println("solR.r1 : " + tbs.solR.r1+"\t");

	    hl	= P * vL  - R*T  + (mixa  - mixdadt * T) / 
		mixb * lnRatio(vL, mixb, tbs.solR.r1, tbs.solR.r2);
	    hv= P * vV  - R*T + (mixa  - mixdadt * T) / 
		mixb * lnRatio(vV, mixb, tbs.solR.r1, tbs.solR.r2);
	    hSRes.h=hl+x*(hv-hl);

	    sl=R*Math.log( (vL  - mixb) *  P /(R*T))-mixdadt/mixb*lnRatio(vL, mixb, tbs.solR.r1, tbs.solR.r2);
	    sv=R*Math.log( (vV  - mixb) * P  /(R*T))-mixdadt/mixb*lnRatio(vV, mixb, tbs.solR.r1, tbs.solR.r2);
	    hSRes.s=sl+x*(sv-sl);					
	}else {				
	    // Outside the band the caller must already have set tbs.v, which alone defines the state.
	    hSRes.h = P * tbs.v - R*T + (mixa  -  mixdadt * T) / 
		mixb * lnRatio(tbs.v, mixb, tbs.solR.r1, tbs.solR.r2);
	    hSRes.s = R*Math.log( (tbs.v - mixb) * P / (R*T)) - mixdadt /
		mixb * lnRatio(tbs.v, mixb, tbs.solR.r1, tbs.solR.r2);

	}
	return hSRes;
    }


    /**
     *Calcul les deviations d'enthalpie et d'entropie
     *
     *
     * @param P_bar Pression bar
     * @param T Température K
     * @param fractmol  Composition en fraction molaire
     * @param k paramètre d'interaction
     * @return dev enthalpie et entropie vapeur puis liquide, puis fugacités vapeur et liquide
     */
    protected double[] getDeviations( double  P_bar, double T, double[] fractmol, double[][] k) {
	double p = P_bar;
	int nbComponents = fractmol.length;
	// bi must run before r1r2 below, since it sets the field mod whose u and w are used there.
	double[] a1 = ai(T);
	double[] b1 = bi(T);
	double[] da1 = dai(T);
	double[] saxi = new double[nbComponents];
	for (int i = 0;i<nbComponents ;i++ )
	{
	    saxi[i] = saxi(fractmol,a1,i,k);
	}
	// Layout for n components: 0,1 hold h and s on the vapour root; 2,3 h and s on the liquid
	// root; 4..3+n the vapour fugacities; 4+n..3+2n the liquid fugacities, all for the single
	// composition fractmol. With n = 2 the array has 8 entries and the liquid fugacities sit at 6
	// and 7.
	double[] dev = new double[2*nbComponents+4];
	double df;

	// détermine l'état du système

	am1 =   amix( fractmol, a1, k);
	bm1 =   bmix( fractmol, b1);
	df =    damix( fractmol, a1,da1, k);

	double A1 =   reducedA( am1, p, T);
	double B1 =   reducedB( bm1, p, T);


	// Sets the field ZZ, which callers read after this method returns. When only one real root
	// exists, all three entries are equal and the vapour and liquid results coincide.
	ZZ = ZPeng( A1, B1);              // détermine les racines de z
	tbs.solR=r1r2(mod.u,mod.w);

	int ii=0;
	for (int jj = 0;jj<2 ;jj++ )                         // jj=0 vapeur, jj=1 liquide
	{
	    ii=jj*2;                                      // indice de la racine vapeur (0) ou liquide (2)
	    // ln(Z - B) is NaN when Z ≤ B.
	    double Ds  =  R * Math.log((ZZ[ii] - B1));
	    double  g      =  lnRatio(ZZ[ii], B1, tbs.solR.r1, tbs.solR.r2);
	    double Ds2 = -df/bm1*g;
	    Ds = Ds + Ds2;

	    double Dh  =  R*T*(ZZ[ii]-1);
	    double Dh2 =0;
	    double Dh3 = -(df*T-am1)/bm1*g;
	    Dh = Dh + Dh2 + Dh3;

	    double hid=0;double sid=0;
	    double Mvap=0.;
	    for (int i = 0;i<nbComponents ;i++ )
	    {
		double Df  =  b1[i]/bm1*(ZZ[ii]-1)-Math.log(ZZ[ii]-B1);
		double Df2 =A1/B1*g*(2.*saxi[i]/am1-b1[i]/bm1);
		Df = Df  + Df2;
		// p·x_i·φ_i is a fugacity in bar, not a coefficient.
		Df = p*fractmol[i]*Math.exp(Df);  // fugacité du composant i
		dev[4+i+nbComponents*jj] = Df;
		// Molar ideal-gas parts, with h0 and s0 + R ln(Pref) as calcMixProps builds mixh0 and mixs0.
		double p_pascal=p*PaToBar;
		if (tbs.compProp[i].codeCp==1){
		    hid += fractmol[i]*(tbs.compProp[i].h_gaz_mol(T)+tbs.compProp[i].h0);
		    sid += fractmol[i]*(tbs.compProp[i].s_gaz_mol(T,p_pascal)+tbs.compProp[i].s0+R*Math.log(tbs.compProp[i].Pref));
		} else {
		    // calcul des contributions des gaz parfaits à l'enthalpie et l'entropie
		    tbs.hSIdeal = new EnthalpieEntropie();

		    tbs.hSIdeal = mThs(i ,200,tbs.compProp[i].Tref, T,  p_pascal); // partie gaz parfaite de l'enthalpie et entropie

		    hid 	+= fractmol[i]*(tbs.hSIdeal.h+tbs.compProp[i].h0);

		    sid += fractmol[i]*(tbs.hSIdeal.s+tbs.compProp[i].s0+R*Math.log(tbs.compProp[i].Pref));
		}                       
		// This is the molar mass of the given composition, whichever root is being evaluated.
		// Dividing by it makes the molar values mass-based.
		Mvap +=  fractmol[i]*tbs.compProp[i].M; 
		
	    }

	    dev[ii]    =  	(Dh+hid)/Mvap;	
	    dev[ii+1]  =    (Ds+sid)/Mvap;

	}
	return dev;
    }

    /**
     * // CALCUL DE LA PARTIE VAPEUR ET LIQUIDE
     * permet de déterminer les racines
     *
     * @param  reducedA A réduit
     * @param  reducedB B réduit
     * @return Z facteurs de compressibilité triés
     */
    protected double[] ZPeng( double reducedA, double reducedB) {

	// The coefficients of Z³ + b0·Z² + c0·Z + d0 are fixed to the u = 2, w = -1 form, whichever
	// cubicModel is selected.
	double b0 = reducedB - 1;
	double c0 = reducedA - 3 *(reducedB * reducedB) - 2 *reducedB;
	double d0 = -(reducedA *reducedB) + reducedB *reducedB + reducedB*reducedB*reducedB;


	// détermination des paramètres de la cubique (Abramowitz, Stegun)
	double mm = (3.* c0 - b0*b0)/9.;
	// mm is p/3 and n is -q/2 of the depressed cubic, so d = mm³ + n² is negative for three
	// distinct real roots.
	double n = -(2./27.*b0*b0*b0 - c0*b0/3. + d0)/2.;
	double m2 = Math.abs (mm);		
	double d = mm*mm*mm + n*n;
	double[] Z = new double[3];
	// les 3 racines réelles
	if ( d < 0. ) {
	    double rr = Math.pow (m2, 0.5);

	    double  cosf =  n / (rr*rr*rr);
	    double sinf=0.;
	    double tanf=0.;
	    double teta;
	    if (cosf != 1.) {sinf =  Math.pow ((1. - cosf*cosf),0.5);     
	    } else sinf=0.;
	    if (cosf == 0) {
		teta = PI/2;}                                       // 90°
	    else{
		tanf = sinf/cosf;	
		teta =  Math.atan2 (sinf, cosf);
	    }


	    Z[0] = 2.*rr*Math.cos(teta/3.) - b0/3.;
	    Z[1] = 2.*rr*Math.cos(teta/3. + 4.*PI/3.) - b0/3.;
	    Z[2] = 2.*rr*Math.cos(teta/3. + 8.*PI/3.) - b0/3.;


	    //  les 3 racines réelles confondues
	}else if ( d == 0. ) {

	    // Exact-zero case. Math.pow of a negative n with exponent 1/3 is NaN, unlike the
	    // sign-preserving cube roots below.
	    double s = Math.pow (n ,1./3.);
	    Z[0] = 2.*s  - b0/3.;
	    Z[1] = -s - b0/3.;
	    Z[2] =  Z[1];
	    // 1 raçine réelle et 1 raçine complexe
	}else {



	    d = Math.pow (d , 0.5);
	    double  dum = n  + d;
	    // DOES THE CUBE ROOT OF A NEGATIVE NUMBER AND PRESERVES SIGN
	    double  s = dum >=  0 ? Math.pow (dum , 1./3.) : -  Math.pow (-dum ,1./3.);
	    dum = n  - d;


	    //	DOES THE CUBE ROOT OF A NEGATIVE NUMBER AND PRESERVES SIGN
	    double  t = dum >= 0 ? Math.pow (dum ,1./3.) : - Math.pow (-dum , 1./3.);
	    // The single real root is copied to all three entries.
	    Z[0] = (s+t) - b0/3.;
	    Z[1] = Z[0];
	    Z[2] = Z[0];
	}

	double[] Zs	= new double[3];


	Vector vZ =new Vector();

	for (int k = 0;k<3 ;k++ )
	{
	    vZ.addElement(Util.aff_d(Z[k]));
	}

	// Callers read index 0 as vapour and index 2 as liquid, so the sort must keep the largest root
	// first. The roots pass through Util.aff_d before sorting.
	Zs=trie_d( vZ,false);

	return Zs;
    }


    /**
     * // Calcul la différence de fugacité pour obtenir une égalité sur la fugacité
     * 
     * calcul la fugacité Z à Pression et Temperature connues
     * determine les racines de l'équation cubique pour la fugacité

     * @param PP  pression
     * @param TT température K
     * @param x inconnue du solveur dans x[1]
     * @return critere différence de fugacité
     */
    protected double getFugacityResidual(double PP, double TT, double[] x) {
	// PP is in Pa and TT in K. Every call recomputes the parameters from the pseudo-critical
	// constants and overwrites mod, mixb, mixac, mixalpha, mixa and tbs.solR.
	mod= cubicModel.modeleUtilise( tbs.mixTc,tbs.mixPc,tbs.mixZc);
	tbs.solR=r1r2(mod.u,mod.w);
	mixb 	= mod.omegab*R*tbs.mixTc/tbs.mixPc;
	tbs.Tr=TT/tbs.mixTc;
	tbs.Trref = tbs.mixTref/tbs.mixTc;


	mixac =mod.omegaa*Math.pow(R,2.)*Math.pow(tbs.mixTc,2.)/tbs.mixPc;

	fonctionalphas =  	alphaFunction.alphaUtilise(tbs.mixomega, tbs.Tr,mixc1,  mixc2, mixc3);   		

	mixalpha = fonctionalphas.alpha;
	tbs.m = fonctionalphas.m;

	mixa    = mixac*mixalpha ;
	Ede modele = equationdEtat( PP,  TT,  mod.u,  mod.w,mixa,  mixb);
	ResultatCardan Z = cubique( modele.A, modele.B, modele.C,  modele.D ); 

	double fugaciteL = calculFugacite(  PP, TT, tbs.solR.r1, tbs.solR.r2, mixa,  mixb,Z.ZL);
	double fugaciteV = calculFugacite(  PP, TT, tbs.solR.r1, tbs.solR.r2, mixa,  mixb,Z.ZV);


	// Zero when φL = φV; e.g. φL = 0.102 and φV = 0.1 give 0.02. With a single real root ZL equals
	// ZV, so the residual is exactly 0 outside the two-phase region as well.
	double critere = fugaciteL/fugaciteV-1;
	if (tbs.debug)System.out.println("temperature "+TT+" pression "+PP+"  critere "+critere);
	// satValue records the trial value passed by the solver.
	tbs.satValue=x[1];

	return critere;
    }

    /**
     * 	// Equation d'état remplace dans l'équation cubique (PV)
     * fournit les coefficients pour la différence de fugacité à P et T
     * @param P  pression Pa
     * @param T_K  température K
     * @param u  paramètre b (cubique)
     * @param w paramètre c (cubique)
     * @param a  paramètre A (cubique)
     * @param b  paramètre B (cubique)
     * @return Ede equation d'état
     *
     **/
    protected Ede equationdEtat(double P, double T_K, double u, double w, double a, double b) {
	Ede equation = new Ede();
	// Cubic in Z obtained by putting v = Z·R·T/P into P = RT/(v - b) - a/(v² + u·b·v + w·b²). The
	// leading coefficient is P(RT/P)³, not 1.
	equation.A = P *  Math.pow ((R*T_K/P), 3.);
	equation.B = (P *b*u - b*P - R*T_K)*Math.pow ((R*T_K / P), 2.);

	equation.C = (b *b*w*P - P*(b*b*u)- R*T_K*b*u + a)* (R*T_K) /P;

	equation.D = - b *b*b*P*w - R*T_K*b*b*w -a*b;
	return equation;
    }


    /**
     * ln((v - b.r1)/(v - b.r2))/(r1 - r2), and its limit -b/(v - b.r1) when r1 = r2 (Van der Waals).
     */
    double lnRatio(double v, double b, double r1, double r2) {
	if (r1 == r2) return -b/(v - b*r1);
	return Math.log((v - b*r1)/(v - b*r2))/(r1 - r2);
    }

    /**
     * // CALCUL DU COEFFICIENT DE FUGACITE
     *
     * P pression Pa
     * T température K
     * r1 Racine l'équation cubique
     * r2 Racine l'équation cubique
     * a paramètre A de la cubique
     * b  paramètre B de la cubique
     * Z=L,V ou I
     *
     * @return phi  coefficient de fugacité à la pression P et à la température T
     */
    protected double calculFugacite(double P, double T, double r1, double r2, double a, double b, double Z) { 


	// v must exceed b; otherwise the log argument is ≤ 0 and the result is NaN. The method returns
	// φ, not a fugacity.
	double v = Z * R * T/ P; 
	// ln φ = Z - 1 - ln(P(v - b)/(RT)) + a/(bRT(r1 - r2))·ln((v - b·r1)/(v - b·r2)).
	double lnphi = Z - 1 - Math.log(P * (v - b) / (R * T)) + 
	    a / (b * R * T) * lnRatio(v, b, r1, r2);

	double phi = Math.exp(lnphi);
	return phi;

    }

    /**
     * Affichage des elements d'un noeud XML
     * @param el - noeud à afficher
     *
     */
    protected void listElements (Element el) {
	Attribute attr; // contient un attribut courant
	Element courant; // contient un élément courant
	List listChildren; // contient la liste des enfants
	List attributes;
	Iterator ita;
	{
	    // Prints the attributes of el and of its direct children only; deeper levels are not
	    // visited.
	    attributes = el.getAttributes();
	    ita = attributes.iterator();
	    System.out.println("début d'analyse de "+el.getName());
	    while (ita.hasNext()) {
		attr = (Attribute) ita.next();
		System.out.println("Dans Savexml() " +attr.getName() + " " + attr.getValue());
	    }
	    listChildren = el.getChildren();
	    // liste des étapes
	    Iterator itEtapes = listChildren.iterator();
	    while (itEtapes.hasNext()) {
		courant = (Element) itEtapes.next();
		List courAttr = courant.getAttributes();
		ita = courAttr.iterator();
		System.out.println();
		System.out.println("Dans Savexml() " +courant.getName());
		while (ita.hasNext()) {
		    attr = (Attribute) ita.next();
		    System.out.println("Dans Savexml() " +attr.getName() + " " + attr.getValue());
		}
		System.out.println();
	    }
	    System.out.println("fin d'analyse de "+el.getName());
	}
    }


    /** 
     * Save the current model in XML format
     * 
     */
    public void saveXml() {         
	// This stylesheet root is replaced below by the MIXTURE element; an exception in the build
	// leaves the file as it was.
	Element racine = new Element("stylesheet","xsl","http://www.w3.org/1999/XSL/Transform");
	racine.setAttribute("version","1.0");
	Element seanceXml;
	Element cp;
	Element psat;
	Element basic;
	Element fluid;
	Element alpha;
	Element tsat;
	Element init;
	Document doc = new Document(racine);		

	// modele de substance
	try {
	    seanceXml = new Element("MIXTURE");
	    seanceXml.setAttribute("Name",tbs.systemName);
	    seanceXml.setAttribute("Description","TEP Library mixture data file");
	    seanceXml.setAttribute("Model",getType());
	    seanceXml.setAttribute("Transport",Util.aff_i(tbs.nbTrapp));
	    seanceXml.setAttribute("TransportModel","Huber");
	    // Replaces the fluid_Model, mixRules and component fields with the new elements, so a
	    // later readXml reads what is built here.
	    fluid_Model = new Element("FLUID_MODEL");	
	    Element cubic = new Element("CUBIC");
	    // Written from the fields nbmodele and nbalpha, which readXml sets.
	    cubic.setAttribute("CubicModel",Util.aff_i(nbmodele));
	    cubic.setAttribute("ModelType",cubicModel.type);
	    cubic.setAttribute("Alpha",Util.aff_i(nbalpha));
	    cubic.setAttribute("AlphaFunction",alphaFunction.type);
	    fluid_Model.addContent(cubic);
			
	    seanceXml.addContent(fluid_Model);
	    mixRules = new Element("MIXRULES");
	    // k attributes are written only for mixtures, matching readXml.
	    if (tbs.nbComponents>1) { 
		for (int i = 0; i < tbs.nbComponents; i++) {
		    for (int j = 0; j < tbs.nbComponents; j++) {
			mixRules.setAttribute("k"+Util.aff_i(i)+Util.aff_i(j),Util.aff_d(tbs.k[i][j]));
		    }
		}
	    }
	    seanceXml.addContent(mixRules);
	    component = new Element[tbs.nbComponents];
			
	    for (int i = 0; i < tbs.nbComponents; i++) {
		component[i] = new Element("COMPONENT");
		component[i].setAttribute("Name",tbs.compProp[i].name);

		basic = new Element("GENERAL");
		basic.setAttribute("Tc",Util.aff_d(tbs.compProp[i].Tc));
		basic.setAttribute("Pc",Util.aff_d(tbs.compProp[i].Pc));
		basic.setAttribute("Vc",Util.aff_d(tbs.compProp[i].Vc));
		basic.setAttribute("M",Util.aff_d(tbs.compProp[i].M));
		basic.setAttribute("omega",Util.aff_d(tbs.compProp[i].omega));
		basic.setAttribute("dipole",Util.aff_d(tbs.compProp[i].dipole));
		basic.setAttribute("Tref",Util.aff_d(tbs.compProp[i].Tref));
		basic.setAttribute("Pref",Util.aff_d(tbs.compProp[i].Pref));
		basic.setAttribute("Tb",Util.aff_d(tbs.compProp[i].Tb));
		basic.setAttribute("Tmini",Util.aff_d(tbs.Tmini));
		basic.setAttribute("Tmaxi",Util.aff_d(tbs.Tmaxi));
		// tbs.Pmaxi is in bar; the file holds Pa, as readXml reads it.
		basic.setAttribute("Pmaxi",Util.aff_d(tbs.Pmaxi*PaToBar));

		component[i].addContent(basic);

		// comportement cubique


		fluid = new Element("MODEL");
		alpha = new Element ("ALPHA");		
				
		alpha.setAttribute("c1",Util.aff_d(cubicCompProp[i].c1));
		alpha.setAttribute("c2",Util.aff_d(cubicCompProp[i].c2));
		alpha.setAttribute("c3",Util.aff_d(cubicCompProp[i].c3));
		fluid.addContent(alpha);
		component[i].addContent(fluid);
				
		cp = new Element("CP");
		cp.setAttribute("Model",Util.aff_i(tbs.compProp[i].codeCp));
		cp.setAttribute("Cpa",Util.aff_d(tbs.compProp[i].A));
		cp.setAttribute("Cpb",Util.aff_d(tbs.compProp[i].B));
		cp.setAttribute("Cpc",Util.aff_d(tbs.compProp[i].C));
		cp.setAttribute("Cpd",Util.aff_d(tbs.compProp[i].D));
		cp.setAttribute("Cpe",Util.aff_d(tbs.compProp[i].E));
		cp.setAttribute("Cpg",Util.aff_d(tbs.compProp[i].G));
		cp.setAttribute("Cpk",Util.aff_d(tbs.compProp[i].K));
		component[i].addContent(cp);
				
		psat = new Element("PSAT");
		psat.setAttribute("Model",Util.aff_i(tbs.compProp[i].codePsat));
		psat.setAttribute("psat_A",Util.aff_d(tbs.compProp[i].psat_A));
		psat.setAttribute("psat_B",Util.aff_d(tbs.compProp[i].psat_B));
		psat.setAttribute("psat_C",Util.aff_d(tbs.compProp[i].psat_C));
		psat.setAttribute("psat_D",Util.aff_d(tbs.compProp[i].psat_D));
		psat.setAttribute("psat_E",Util.aff_d(tbs.compProp[i].psat_E));
		component[i].addContent(psat);
				
		tsat = new Element("TSAT");
		tsat.setAttribute("Model",Util.aff_i(tbs.compProp[i].codeTsat));
		tsat.setAttribute("Tsat_A",Util.aff_d(tbs.compProp[i].Ts_A));
		tsat.setAttribute("Tsat_B",Util.aff_d(tbs.compProp[i].Ts_B));
		tsat.setAttribute("Tsat_C",Util.aff_d(tbs.compProp[i].Ts_C));
		tsat.setAttribute("Tsat_D",Util.aff_d(tbs.compProp[i].Ts_D));
		tsat.setAttribute("Tsat_E",Util.aff_d(tbs.compProp[i].Ts_E));
		component[i].addContent(tsat);
				
		init= new Element("INIT");
		init.setAttribute("h0", Util.aff_d(tbs.compProp[i].h0));
		init.setAttribute("s0",Util.aff_d(tbs.compProp[i].s0));
		init.setAttribute("u0",Util.aff_d(tbs.compProp[i].u0));
		component[i].addContent(init);
				
			seanceXml.addContent(component[i]);
		}

		// The MIXTURE element becomes the document root in place of the stylesheet.
		doc = new Document(seanceXml);
				
	} catch (Exception e) {
	    System.out.println(e);
	    e.printStackTrace();
	    return;
	}

	// export to XML file
	XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

	try (FileOutputStream out = new FileOutputStream(tbs.systemName+".xml")) {
	    // Writes systemName + ".xml" relative to the working directory, replacing any existing
	    // file. Errors are only printed.
	    outputter.output(doc, out);
	}
	catch (Exception ee) {
	    ee.printStackTrace();
	}

    }


    /**
     * Ajuste par substitution la composition liquide xx en égalisant les fugacités
     * @param T Température K
     * @param P_bar Pression bar
     * @return somme des xx moins 1
     **/
    protected double sumx(double T, double P_bar) {
	double P = P_bar;
	// tbs.zz is the fixed vapour composition here, and its vapour-root fugacities are computed
	// once per call.
	double[] ZZ = getDeviations( P, T, tbs.zz, tbs.k);
	double[] fugl = new double[tbs.nbComponents];
	double[] fugv = new double[tbs.nbComponents];
	double sx = 0.;
	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    fugv[i] = ZZ[i+4];
	}
	// cumulé sur toutes les itérations
	double sdx2 = 0.;
	// Up to 15 substitution passes x_i ← x_i·fugVap_i/fugLiq_i, renormalised each time. tbs.xx is
	// kept between calls, so each solver step starts from the previous step's composition.
	for (int kk= 0;kk<15 ;kk++ ){
	    ZZ = getDeviations( P, T, tbs.xx, tbs.k);
	    sx = 0.;
	    for (int i= 0;i<tbs.nbComponents ;i++ ){
		fugl[i] = ZZ[i+4+tbs.nbComponents];
		double xprime = tbs.xx[i]*fugv[i]/fugl[i];
		// sdx2 is not reset per pass, so the stop test compares the sum over all passes so far
		// with 1e-7.
		sdx2 += (tbs.xx[i]-xprime)*(tbs.xx[i]-xprime);
		tbs.xx[i] = xprime;
		sx += tbs.xx[i];
	    }
	    for (int i= 0;i<tbs.nbComponents ;i++ ){
		tbs.xx[i] = tbs.xx[i]/sx;
	    }
	    if (sdx2 < 1.e-7) break;
	}
	// Uses the sum before the last normalisation: unnormalised liquid fractions summing to 1.02
	// give 0.02. Zero means the fugacities already balance at this T and P.
	return sx - 1.;
    }

    /**
     * Ajuste par substitution la composition vapeur yy en égalisant les fugacités
     * @param T Température K
     * @param P_bar Pression bar
     * @return somme des yy moins 1
     **/
    protected double sumy(double T, double P_bar) {
	double P = P_bar;
	// Mirror of sumx: tbs.zz is the fixed liquid composition, and tbs.yy is adjusted and kept
	// between calls.
	double[] ZZ = getDeviations( P, T, tbs.zz, tbs.k);
	double[] fugl = new double[tbs.nbComponents];
	double[] fugv = new double[tbs.nbComponents];
	double sy = 0.;
	for (int i= 0;i<tbs.nbComponents ;i++ ){
	    fugl[i] = ZZ[i+4+tbs.nbComponents];
	}
	// cumulé sur toutes les itérations
	double sdy2 = 0.;
	for (int kk= 0;kk<15 ;kk++ ){
	    ZZ = getDeviations( P, T, tbs.yy, tbs.k);
	    sy = 0.;
	    for (int i= 0;i<tbs.nbComponents ;i++ ){
		fugv[i] = ZZ[i+4];
		double yprime = tbs.yy[i]*fugl[i]/fugv[i];
		sdy2 += (tbs.yy[i]-yprime)*(tbs.yy[i]-yprime);
		tbs.yy[i] = yprime;
		sy += tbs.yy[i];
	    }
	    for (int i= 0;i<tbs.nbComponents ;i++ ){
		tbs.yy[i] = tbs.yy[i]/sy;
	    }
	    if (sdy2 < 1.e-7) break;
	}
	return sy - 1.;
    }

    /**
     * Equation de Rachford-Rice pour la fraction liquide L
     * @param L quantité de liquide
     * @return résidu
     **/
    private double liqSplit(double L) {
	double somme = 0.;
	for (int i = 0; i<tbs.nbComponents; i++) {
	    // The sum Σ(1 - K_i)z_i/(L + K_i(1 - L)) equals Σx_i - Σy_i, so its root makes both phases
	    // sum alike. For z = 0.5/0.5 and K = 0.5 and 2, L = 0.5 gives 0.25/0.75 - 0.5/1.5 = 0.
	    somme += (1. - tbs.KK[i]) * tbs.zz[i] / (L + tbs.KK[i] * (1. - L));
	}
	return somme;
    }

}
