package syviDex.model;

import syviDex.CTPbibSubstance;

import extThopt.Util;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import optimization.Lmdif_fcn2;
import optimization.Minpack2_f77;

import org.jdom.Element;

/**
 * NH3-H2O mixture model of Ziegler & Trepp, molar fractions.
 */
public class ZieglerTreppNH3H2O extends FluidModel implements Lmdif_fcn2 {

	// Parametres du mélange :

	double[] E = new double[17];

	double F1;

	double F2;

	double F3;

	public NH3 nh3;

	public H2O h2o;

	public double NH3 = 0.99999999;

	public double H2O = 1.0E-8;

	public double TEST = 1.0E-10;

	public double testy = 1.0E-5;

	public double test_temp = 0.01;

	public double TMIN = 210.0;

	public double TMAX = 1000.0;

	public double PMIN = 0.02;

	public double PMAX = 70.0;

	public double TB = 100.0;

	public double PB = 10.0;

	public double N = 7.0;

	public double Mnh3 = 17.0;

	public double Mh2o = 18.0;

	public double TK = 273.15;

	public double R = 8.314;

	// Propriétés du mélange :
	// -----------------------
	/**
	 * hlm enthalpie du melange massique
	 */
	double hlm;

	/**
	 * hvm enthalpie du melange massique
	 */
	double hvm;

	/**
	 * slm entropie du melange massique
	 */
	double slm;

	/**
	 * svm entropie du melange massique
	 */
	double svm;

	/**
	 * vlm volume du melange massique
	 */
	double vlm;

	/**
	 * vvm volume du melange massique
	 */
	double vvm;

	/**
	 * pr pression relative
	 */
	double pr;

	/**
	 * tr temperatures relatives
	 */
	double tr;

	/**
	 * glc enthalpie de Gibbs massique
	 */
	public double glc;

	/**
	 * hlc enthalpie massique
	 */
	public double hlc;

	/**
	 * slc entropie massique
	 */
	public double slc;

	/**
	 * vlc volume massique
	 */
	public double vlc;

	/**
	 * gvc enthalpie de Gibbs massique
	 */
	public double gvc;

	/**
	 * hvc enthalpie massique
	 */
	public double hvc;

	/**
	 * svc entropie massique
	 */
	public double svc;

	/**
	 * vvc volume massique
	 */
	public double vvc;

	/**
	 * PR pression relative
	 */
	double PR;

	/**
	 * TR temperature relative
	 */
	double TR;

	double zmel;

	/**
	 * fraction molaire de la vapeur en equilibre
	 */
	double ymel;

	/**
	 * fraction molaire du liquide en equilibre
	 */
	double xmel;

	/**
	 * enthalpie de Gibbs massique du melange
	 */
	double GLM;

	/**
	 * enthalpie massique du melange
	 */
	double HLM;

	/**
	 * entropie massique du melange
	 */
	double SLM;

	/**
	 * volume massique du melange
	 */
	double VLM;

	/**
	 * enthalpie de Gibbs massique du melange
	 */
	double GVM;

	/**
	 * enthalpie massique du melange
	 */
	double HVM;

	/**
	 * entropie massique du melange
	 */
	double SVM;

	/**
	 * volume massique du melange
	 */
	double VVM;

	double UEL;

	double UAL;

	double alfa;

	/**
	 * xm fraction massique pour l'etat donne
	 */
	double xm;

	/**
	 * ym fraction massique pour l'etat donne
	 */
	double ym;

	/**
	 * hm enthalpie massique pour l'etat donne
	 */
	double hm;

	/**
	 * sm entropie massique pour l'etat donne
	 */
	double sm;

	/**
	 * vm volume massique pour l'etat donne
	 */
	double vm;

	double tsatl;

	/**
	 * xlsat fraction molaire du liquide saturant du point de saturation
	 */
	double xlsat;

	/**
	 * hlsat enthalpie du liquide saturant
	 */
	double hlsat;

	/**
	 * slsat entropie du liquide saturant
	 */
	double slsat;

	/**
	 * vlsat volume du liquide saturant
	 */
	double vlsat;

	/**
	 * hvsat enthalpie de la vapeur saturante
	 */
	double hvsat;

	/**
	 * yvsat fraction molaire de la vapeur saturante
	 */
	double yvsat;

	/**
	 * svsat entropie de la vapeur saturante
	 */
	double svsat;

	/**
	 * vvsat volume de la vapeur saturante
	 */
	double vvsat;

	double tsatnh3;

	double tsath2o;

	double psatnh3;

	double psath2o;

	/**
	 * temperature de bulle
	 */
	public double Tbulle = 0.0;

	/**
	 * pression de bulle
	 */
	public double Pbulle = 0.0;

	/**
	 * temperature de rosee
	 */
	public double Trosee = 0.0;

	/**
	 * pression de rosee
	 */
	public double Prosee = 0.0;

	/**
	 * temperature d'entree
	 */
	double Tentree;

	/**
	 * pression d'entree
	 */
	double Pentree;

	/**
	 * titre en entree du syteme thermochimique
	 */
	double TitreEntree;

	double Tinit;

	double deltaTr1;

	double deltaTr2;

	double deltaPr1;

	double deltaPr2;

	double yXliquid;

	double y2Xliquid;

	double xmelBulle;

	double xmelRosee;

	/**
	 * The bubble tables have 16 entries (indices 0 to 15), and the dew tables below have 19
	 * (indices 0 to 18).
	 */
	public double[] qi = { 1.11, 0.53, 0.8, 1.08, 0.55, 0.35, 0.6, 0.1, 0.1,
			0.85, 0.9, 1.0, 0.76, 1.1, 1.5, 0.0 };

	public double[] ri = { 0.0, 0.66, 1.02, 1.4, 1.1, 2.0, 1.0, 1.0, 1.0, 2.0,
			4.0, 5.0, 5.0, 6.0, 13.0, 1.12 };

	public double[] si = { 0.0, 0., 1.0, 2.0, 3.0, 4.0, 0.0, 1.0, 2.0, 3.0,
			0.0, 0., 1.0, 0.0, 1.0, 0. }; // puissance du ln

	public double[] ai = { 0.0, 0.6862, -0.1223, 0.03215, -0.001288,
			-0.00003355, -1.181, -0.005287, 0.001947, 0.0008481, -2.888,
			13.89, -0.07483, -12.01, -0.1027, 0. };

	public double[] qdi = { 4.3, 6.0, 3.03, 3.05, 37.0, 2.7, 5.0, 4.0, 3.1,
			3.01, 3.0, 3.0, 3.0, 3.0, 3.0, 3.0, 3.1, 3.0, 0. };

	public double[] rdi = { 0.0, 1.1, 2.2, 2.2, 2.7, 1.0, 1.0, 1.0, 2.0, 2.0,
			3.0, 3.0, 4.0, 4.0, 5.0, 5.0, 6.0, 7.0, 1.05 };

	public double[] sdi = { 0.0, 0., 1.0, 2.0, 3.0, 0.0, 1.0, 2.0, 0.0, 1.0,
			0.0, 1.0, 0., 2.0, 0.0, 2.0, 0., 2.0, 0. }; // puissance du ln

	public double[] adi = { 0.0, 2.822, -17.05, -1.592, 0.04388, -6.151,
			0.2648, 0.2028, -7.961, 14.27, 46.96, 2.699, -91.9, 5.545, 81.52,
			-5.084, -24.18, 0.9451, 0. };

	int nfev2 = 0;

	int njev2 = 0;

	String callFunction2 = "";

	boolean calculPrecis = true;

	/**
	 * ZieglerTreppNH3H2O constructor comment.
	 */
	public ZieglerTreppNH3H2O() {
		super();

		name = "ZieglerTreppNH3H2O";

		init();

	}

	/**
	 * ZieglerTreppNH3H2O constructor comment.
	 * 
	 * @param tbs syviDex.CTPbibSubstance
	 */
	public ZieglerTreppNH3H2O(CTPbibSubstance tbs) {
		super(tbs);

		name = "ZieglerTreppNH3H2O";

		init();

	}

	@Override
	public String getType() {

		return "ZieglerTreppNH3H2O";
	}

	/**
	 * init method comment.
	 */
	public void init() {

		// Both constructors call this; calling it again replaces nh3 and h2o.
		debug = false;

		// Indexing is 1-based, so E[0] is never used.
		E[1] = -46.26129;
		E[2] = 0.02060225;
		E[3] = 7.292369;
		E[4] = -0.01032613;
		E[5] = 80.74824;
		E[6] = -84.61214;
		E[7] = 24.52882;
		E[8] = 0.009598767;
		E[9] = -1.475383;
		E[10] = -0.005038107;
		E[11] = -96.40398;
		E[12] = 122.6973;
		E[13] = -7.582637;
		E[14] = 0.0006012445;
		E[15] = 54.87018;
		E[16] = -76.67596;

		nh3 = new NH3();
		h2o = new H2O();

	}

	@Override
	public String getClassDescription() {
		return "Système NH3-H2O modèle Ziegler & Trepp, 1984, fractions molaires";
	}

	/**
	 * getMolarWeights method comment.
	 * 
	 * @return double[]
	 */
	public double[] getMolarWeights() {
		final double[] molarMasses = new double[6];

		// Mixture molar mass, component masses and limits are packed into one array, and callers
		// depend on this index order.
		molarMasses[0] = molarMass(getZmel());
		molarMasses[1] = Mnh3;
		molarMasses[2] = Mh2o;
		molarMasses[3] = TMIN;
		molarMasses[4] = TMAX;
		molarMasses[5] = PMAX;

		return molarMasses;
	}

	@Override
	public boolean isMolarFraction() {

		return true;
	}

	/**
	 * 
	 * @param T fluid temperature in K
	 * @param x fluid quality (0 or 1)
	 * 
	 * @return fluid pressure in Pa
	 */
	@Override
	public double getSatPressure(double T, double x) {

		double Psat = 0.;

		// Quality is compared exactly; any other value shows a dialog and returns 0. Pbulle and
		// Prosee work in bar, and the result is converted to Pa.
		if (x == 0.) {

			Psat = Pbulle(T, getZmel()) * PaToBar;

		} else if (x == 1.) {

			Psat = Prosee(T, getZmel()) * PaToBar;

		} else {

			final String message = "Watch out! the quality must be 0 or 1";

			JOptionPane.showMessageDialog(new JFrame(), message);

		}

		return Psat;

	}

	/**
	 * 
	 * @param P fluid pressure in Pa
	 * @param quality fluid quality (0 or 1)
	 * 
	 * @return fluid temperature in K
	 */
	@Override
	public double getSatTemperature(double P, double quality) {

		double Tsat = 0.;

		if (quality == 0.) {

			// Pa are converted to bar; any quality other than exactly 0 or 1 returns 0 after the
			// dialog.
			Tsat = Tbulle(P / PaToBar, getZmel());

		} else if (quality == 1.) {

			Tsat = Trosee(P / PaToBar, getZmel());

		} else {

			final String message = "Watch out! the quality must be 0 or 1";

			JOptionPane.showMessageDialog(new JFrame(), message);

		}

		return Tsat;

	}

	@Override
	public void updateComp(String[] comp, double[] fract_mol) {

		// Only fract_mol[0] is read, as the NH3 molar fraction; comp is ignored.
		setZmel(fract_mol[0]);

		calcMixProps();

	}

	public void calcMixProps() {

		double mixM;

		mixM = molarMass(getZmel());

		tbs.initProp[0] = mixM;
		tbs.initProp[1 + tbs.nbComponents] = TMIN;
		tbs.initProp[1 + 2 * tbs.nbComponents] = TMAX;
		// PMAX is stored in bar, so it is converted to Pa here.
		tbs.initProp[1 + 3 * tbs.nbComponents] = PMAX * PaToBar;
		tbs.initProp[2 + tbs.nbComponents] = TMIN;
		tbs.initProp[2 + 2 * tbs.nbComponents] = TMAX;
		tbs.initProp[2 + 3 * tbs.nbComponents] = PMAX * PaToBar;

		// update mass fraction
		tbs.fract_mass[0] = (Mnh3 * getZmel()) / mixM;
		// For z = 0.5, mixM is 17.5 and the fractions are 8.5/17.5 (about 0.486) and 9/17.5 (about
		// 0.514), which sum to 1.
		tbs.fract_mass[1] = (Mh2o * (1.0 - getZmel())) / mixM;

		// the critical sums CTPbibSubstance.calcMixProps forms, from which the host's
		// getTPx_from_hs starts
		linkCTPbib();
		tbs.mixTc = tbs.compProp[0].Tc + tbs.compProp[1].Tc;
		tbs.mixPc = tbs.compProp[0].Pc + tbs.compProp[1].Pc;

		return;

	}

	private void linkCTPbib() {

		// This is skipped when compProp is null. zz receives molar fractions that sum to 1.
		if (tbs.compProp != null) {

			// NH3 propriétés critiques
			tbs.compProp[0].Tc = 405.4;// Kelvin
			tbs.compProp[0].Pc = 11333600.;// Pascal(113 bar)
			tbs.compProp[0].Vc = Mnh3 / 1000. / 225;// m3/mol
			tbs.compProp[0].M = Mnh3;

			// H2O propriétés critiques
			tbs.compProp[1].Tc = 647.14;// Kelvin
			tbs.compProp[1].Pc = 22064000.;// Pascal (220.6 bar)
			tbs.compProp[1].Vc = Mh2o / 1000. / 322;// m3/mol
			tbs.compProp[1].M = Mh2o;

			tbs.compProp[0].Zc = tbs.compProp[0].Pc * tbs.compProp[0].Vc / (R * tbs.compProp[0].Tc);
			tbs.compProp[1].Zc = tbs.compProp[1].Pc * tbs.compProp[1].Vc / (R * tbs.compProp[1].Tc);
			tbs.zz[0] = getZmel();
			tbs.zz[1] = (1. - getZmel());

		}

	}

	/**
	 * ZieglerTrepp detailed equilibrium model (No dissociation): P_Pa in Pascal
	 * and H(kJ/kg), S(kJ/kg/K) and 1/RHO (m3/kg).
	 * 
	 * @param T fluid temperature in K
	 * @param P_Pa fluid pressure in Pa
	 * @param quality fluid quality
	 * 
	 * @return thermodynamic properties
	 */
	@Override
	public double[] calcSubstance(double T, double P_Pa, double quality) {

		double x;
		double p;

		final double[] res = new double[10];

		// temperature de bulle
		double Tbulle = 0.;

		// temperature de rosee
		double Trosee;

		// enthalpie a l'etat final
		double h = 0.;

		// entropie a l'etat final
		double s = 0.;

		// volume a l'etat final
		double v = 0.;

		x = getZmel();
		p = P_Pa / PaToBar;

		Pentree = p;
		Tentree = T;

		relativePT(Pentree, Tentree);

		linkCTPbib();

		Tbulle = getSatTemperature(P_Pa, 0.);
		Trosee = getSatTemperature(P_Pa, 1.);

		double mixM = molarMass(x);

		if (T < Tbulle || T > Trosee) {

			// mode mono phasique
			// ------------------

			relativePT(Pentree, Tentree);

			corpsPurs(PR, TR);

			calcMelange(PR, TR, x, x);

			if (T < Tbulle) {

				// sous saturation, liquide sous refroidi
				v = vlc;
				h = hlc;
				s = slc;

				quality = 0.;

			}

			else {

				if (T > Trosee) {

					// surchauffe
					v = vvc;
					h = hvc;
					s = svc;

					quality = 1.;

				}

			}

		}

		else {

			// mode diphasique
			// ---------------

			// LIQUID SATURATION
			// -----------------

			xlsat = getXl(Pentree, x);

			// computes the mass fraction value
			double Tl = Tbulle(Pentree, xlsat);
			double xsatMass = massFraction(xlsat);

			System.out.println("xlsat: " + xlsat + "  xsatMass: " + xsatMass
					+ "  Tl: " + Tl);

			relativePT(Pentree, Tl);

			corpsPurs(PR, TR);

			calcMelange(PR, TR, xlsat, x);

			double liqM = molarMass(xlsat);

			// Reduced values are converted to mass units. R*TB = 831.4 J/mol, and dividing by
			// g/mol gives kJ/kg. Entropy takes R alone.
			hlsat = ((R * TB * HLM) / liqM);
			slsat = ((R * SLM) / liqM);
			vlsat = ((R * TB * VLM) / liqM);

			System.out.println("hlsat: " + hlsat + "  slsat: " + slsat
					+ "  vlsat: " + vlsat);

			// SATURATED GAS
			// -------------

			yvsat = getYv(Pentree, x);

			// computes the mass fraction value
			double Tv = Trosee(Pentree, yvsat);
			double ysatMass = massFraction(yvsat);

			System.out.println("yvsat: " + yvsat + "  ysatMass: " + ysatMass
					+ "  Tv: " + Tv);

			relativePT(Pentree, Tv);

			corpsPurs(PR, TR);

			calcMelange(PR, TR, x, yvsat);

			double vapM = molarMass(yvsat);

			hvsat = ((R * TB * HVM) / vapM);
			svsat = ((R * SVM) / vapM);
			vvsat = ((R * TB * VVM) / vapM);

			System.out.println("hvsat: " + hvsat + "  svsat: " + svsat
					+ "  vvsat: " + vvsat);

			// titre

			relativePT(Pentree, Tentree);
			mixM = molarMass(getZmel());

			// This is the lever rule on NH3 mass fractions w = x*Mnh3/M(x) of the liquid, the feed
			// and the vapour: quality = (wl - wz)/(wl - wv). For example, wl 0.3, wz 0.5 and wv
			// 0.9 give -0.2/-0.6 = 1/3.
			quality = (xlsat * Mnh3 / liqM - getZmel() * Mnh3 / mixM)
					/ (xlsat * Mnh3 / liqM - yvsat * Mnh3 / vapM);

			System.out.println("titre 2: " + quality + "  Tentree: "
					+ Tentree);

			// Values within 1e-5 of the ends are snapped to exactly 0 or 1.
			if (quality < 1e-5) {
				quality = 0;
			}

			if (quality > 0.99999) {
				quality = 1;
			}

			v = vvsat * quality + (1 - quality) * vlsat;
			h = hvsat * quality + (1 - quality) * hlsat;
			s = svsat * quality + (1 - quality) * slsat;

			// fraction molaire
			// ----------------
			if (isMolarFraction()) {

				res[6] = xlsat;
				res[8] = yvsat;

				res[7] = 1.0 - xlsat;
				res[9] = 1.0 - yvsat;

			}

			else {

				res[6] = xsatMass;
				res[8] = ysatMass;

				res[7] = 1.0 - xsatMass;
				res[9] = 1.0 - ysatMass;

			}

		}

		// specific enthalpy (kJ/kg)
		res[0] = h;

		// volume
		res[1] = v / 1000.;

		// Not calculated for this model
		res[2] = 0.;

		// titre
		res[3] = quality;

		// internal energy
		res[4] = res[0] - (p * res[1]) * 100.;
		// entropy (kJ/kg/K)
		res[5] = s;

		return res;
	}

	/**
	 * Calculate the fitted dew temperature.
	 * 
	 * @param P pressure in bar
	 * @param x molar fraction
	 * @return the estimated dew temperature.
	 */
	protected double getTdewFitted(double P, double x) {

		double TroseeEst = 0.;
		double a0;
		double a18;
		double T0 = 100.;
		double P0 = 20.;

		// from 1 to 17
		for (int i = 1; i < 18; i++) {

			// The exponents are q/4 and r/4. log(P0/P) needs P > 0. At P = 20 bar the log is 0 and
			// Math.pow(0, 0) = 1, so only terms with sdi 0 contribute. An x outside [0, 1] gives
			// NaN, since the power of a negative base with a fractional exponent is NaN.
			TroseeEst += T0 * (adi[i] * Math.pow(x, qdi[i] / 4)
					* Math.pow((1 - x), rdi[i] / 4) * Math.pow(
					Math.log(P0 / P), sdi[i]));

		}

		// The end terms 0 and 18 use these pressure-dependent coefficients instead of adi[0] and
		// adi[18].
		a0 = (177.9 * Math.pow(P / 10., 0.09397) + 40.28
				* Math.pow(P / 10., 0.3898) + 79.83) / 100.;

		a18 = (269.8 * Math.pow(P / 10., 0.08939) + 52.79
				* Math.pow(P / 10., 0.3663) + 130.4) / 100.;

		TroseeEst += T0 * (a0 * Math.pow(x, qdi[0] / 4)
				* Math.pow((1 - x), rdi[0] / 4) * Math.pow(Math.log(P0 / P),
				sdi[0]));

		TroseeEst += T0 * (a18 * Math.pow(x, qdi[18] / 4)
				* Math.pow((1 - x), rdi[18] / 4) * Math.pow(Math.log(P0 / P),
				sdi[18]));

		return TroseeEst;
	}

	/**
	 * Calculate the fitted bubble temperature.
	 * 
	 * @param P pressure in bar
	 * @param x molar fraction
	 * @return the estimated bubble temperature.
	 */
	protected double getTbubbleFitted(double P, double x) {

		double TbulleEst = 0.;
		double a0;
		double a15;
		// valeur de reference

		double T0 = 100.;
		double P0 = 20.;

		// from 1 to 14
		for (int i = 1; i < 15; i++) {

			// The exponents are used unscaled here. Terms 1 to 14 come from the tables, and terms
			// 0 and 15 use the pressure-dependent a0 and a15.
			TbulleEst += T0 * (ai[i] * Math.pow(x, qi[i]) * Math.pow(
					(1 - x), ri[i]) * Math.pow(Math.log(P0 / P), si[i]));

		}

		a0 = (177.9 * Math.pow(P / 10., 0.09397) + 40.28
				* Math.pow(P / 10., 0.3898) + 79.83) / 100.;

		a15 = (269.8 * Math.pow(P / 10., 0.08939) + 52.79
				* Math.pow(P / 10., 0.3663) + 130.4) / 100.;

		TbulleEst += T0 * (a0 * Math.pow(x, qi[0]) * Math.pow((1 - x), ri[0])
				* Math.pow(Math.log(P0 / P), si[0]));

		TbulleEst += T0 * (a15 * Math.pow(x, qi[15])
				* Math.pow((1 - x), ri[15]) * Math.pow(Math.log(P0 / P),
				si[15]));

		return TbulleEst;
	}

	/**
	 * Solves the fitted dew temperature for the pressure at temperature T.
	 */
	protected double getPdew(double T, double x) {

		// This overwrites Tentree and TitreEntree, which calcSubstance and the residuals also
		// read. The solve starts at 10 bar.
		Tentree = T;

		double init[] = new double[3];
		double result[];

		init[1] = 10.;

		TitreEntree = x;

		callFunction = "getPdew";

		result = solveWithMinPack(1, callFunction, init, epsiMinpack);

		Prosee = result[1];

		return result[1];

	}

	/**
	 * Solves the fitted bubble temperature for the pressure at temperature T.
	 */
	protected double getPbubble(double T, double x) {

		// Like getPdew, this overwrites Tentree and TitreEntree. The solve starts at 10 bar.
		Tentree = T;
		Tinit = T;

		double init[] = new double[3];
		double result[];

		init[1] = 10.;

		TitreEntree = x;

		callFunction = "getPbubble";

		result = solveWithMinPack(1, callFunction, init, epsiMinpack);

		Pbulle = result[1];

		return result[1];

	}

	protected double resPBulle(double[] x) {

		double p = x[1];
		double T = getTbubbleFitted(p, TitreEntree);

		System.out.println("getTbubbleFitted " + T + "  Tentree " + Tentree);

		double res = T - Tentree;

		return res;

	}

	protected double resProsee(double[] x) {

		double p = x[1];
		double T = getTdewFitted(p, TitreEntree);

		double res = T - Tentree;

		return res;

	}

	protected void fiFunctions(double TR, double PR) {

		// This uses the same formulas as calculF.
		F1 = E[1] + E[2] * PR + (E[3] + E[4] * PR) * TR + E[5] / TR + E[6] / TR
				/ TR;

		F2 = E[7] + E[8] * PR + (E[9] + E[10] * PR) * TR + E[11] / TR + E[12]
				/ TR / TR;

		F3 = E[13] + E[14] * PR + E[15] / TR + E[16] / TR / TR;

	}

	protected double molFraction(double ZM) {

		// This converts a mass fraction to a molar fraction; a mass fraction of 0.5 gives
		// (0.5/17)/(0.5/17 + 0.5/18) = 18/35, about 0.514.
		return (ZM / Mnh3) / (ZM / Mnh3 + (1 - ZM) / Mh2o);
	}

	protected double molarMass(double ZM) {

		// For example, ZM = 0.5 gives 17.5.
		return ZM * Mnh3 + (1 - ZM) * Mh2o;
	}

	/**
	 * Cette méthode calcule la fraction massique en ammoniac en fonction de la
	 * fraction molaire
	 * 
	 * @param ZM
	 */
	protected double massFraction(double ZM) {

		return ZM * Mnh3 / (Mh2o - ZM);
	}

	/**
	 * POTENTIEL THERMODYNAMIQUES
	 */

	protected void potentielChimique(double pr, double tr, double X) {

		double DF1DX;
		double DF2DX;

		calculF(pr, tr);

		DF1DX = (X * X * (F1 + F2 * (2 * X - 1) + F3 * (2 * X - 1)
				* (2 * X - 1)));

		DF1DX = DF1DX - X * X * (1 - X) * (2 * F2 + 4 * F3 * (2 * X - 1));

		// log(1 - X) is undefined for X >= 1. The value -1E200 makes exp((UEL - gv)/TR) underflow
		// to 0, so resBulle gets y2 = 1.
		if (X >= 1) {

			UEL = -1E200;

		}

		else {

			UEL = h2o.gl + tr * Math.log(1 - X) + DF1DX;

		}

		DF2DX = ((1 - X) * (1 - X) * (F1 + F2 * (2 * X - 1) + F3 * (2 * X - 1)
				* (2 * X - 1)));

		DF2DX = DF2DX + (1 - X) * (1 - X) * X * (2 * F2 + 4 * F3 * (2 * X - 1));

		// log(X) is undefined for X <= 0. The value -1E200 makes exp((UAL - gv)/TR) underflow to
		// 0, which gives y1 = 0.
		if (X <= 0) {

			UAL = -1E200;

		}

		else {

			UAL = nh3.gl + tr * Math.log(X) + DF2DX;

		}

	}

	protected void conversions(double x, double y, double p, double t,
			double gl, double hl, double sl, double vl, double gv, double hv,
			double sv, double vv) {
		/*
		 * Fonction de conversion
		 */

		xm = massFraction(x);
		ym = massFraction(y);

		// At the pure-component bounds, ym is forced to 1 or 0.
		if (x >= NH3) {

			ym = 1;

		}

		if (x <= H2O) {

			ym = 0;

		}

		// redimensionnement
		// -----------------

		p = pr * PB;

		// °C
		t = tr * TB - TK;

		// This is the same scaling; with M = 17, one reduced unit of g, h or v is 831.4/17, about
		// 48.9 kJ/kg.
		glc = R * TB * gl / molarMass(x);
		hlc = R * TB * hl / molarMass(x);
		slc = R * sl / molarMass(x);
		vlc = R * TB * vl / molarMass(x);
		gvc = R * TB * gv / molarMass(y);
		hvc = R * TB * hv / molarMass(y);
		svc = R * sv / molarMass(y);
		vvc = R * TB * vv / molarMass(y);

		return;
	}

	/**
	 * CalculF method comment.
	 */
	protected void calculF(double PR, double TR) {

		F1 = E[1] + E[2] * PR + (E[3] + E[4] * PR) * TR + E[5] / TR + E[6] / TR
				/ TR;

		F2 = E[7] + E[8] * PR + (E[9] + E[10] * PR) * TR + E[11] / TR + E[12]
				/ TR / TR;

		F3 = E[13] + E[14] * PR + E[15] / TR + E[16] / TR / TR;
	}

	/**
	 * LiquidMelange method comment.
	 */
	protected void liquidMelange(double TR, double PR, double X) {

		double F;
		double DF1DTR;
		double DF2DTR;
		double DF3DTR;
		double HEXE;
		double DF1DP;
		double DF2DP;
		double DF3DP;
		double Z1;
		double Z2;
		double Z3;
		double SEXE;

		F = X * (1 - X) * (F1 + F2 * (2 * X - 1) + F3 * (2 * X - 1)
				* (2 * X - 1));

		// These temperature derivatives give the excess enthalpy through Z = F - TR*dF/dTR and the
		// excess entropy through SEXE.
		DF1DTR = E[3] + E[4] * PR - E[5] / TR / TR - 2 * E[6] / TR / TR / TR;

		DF2DTR = E[9] + E[10] * PR - E[11] / TR / TR - 2 * E[12] / TR / TR
				/ TR;

		DF3DTR = -E[15] / TR / TR - 2 * E[16] / TR / TR / TR;

		Z1 = (F1 - TR * DF1DTR);
		Z2 = (F2 - TR * DF2DTR);
		Z3 = (F3 - TR * DF3DTR);

		DF1DP = (E[2] + E[4] * TR);
		DF2DP = (E[8] + E[10] * TR) * (2 * X - 1);
		DF3DP = (E[14] * (2 * X - 1) * (2 * X - 1));

		// X is not clamped here. For X of exactly 0 or 1, 0 * log(0) is 0 * -Infinity, which is
		// NaN in GLM and SLM. resXliquid, resRosee and resPrRosee keep X within [0.001, 0.999].
		GLM = (1 - X) * h2o.gl + X * nh3.gl + TR * ((1 - X) * Math.log(1 - X)
				+ X * Math.log(X)) + F;

		HEXE = X * (1 - X) * (Z1 + (2 * X - 1) * Z2 + (2 * X - 1) * (2 * X - 1)
				* Z3);
		HLM = (1 - X) * h2o.hl + X * nh3.hl + HEXE;

		SEXE = X * (1 - X) * (DF1DTR + DF2DTR * (2 * X - 1) + DF3DTR
				* (2 * X - 1) * (2 * X - 1));

		SLM = (1 - X) * h2o.sl + X * nh3.sl - (1 - X) * Math.log(1 - X) - X
				* Math.log(X) - SEXE;

		VLM = (1 - X) * h2o.vl + X * nh3.vl + X * (1 - X) * (DF1DP + DF2DP
				+ DF3DP);

		return;
	}

	/**
	 * vapeurMelange method comment.
	 * 
	 * @param TR double
	 * @param y double
	 */
	protected void vapeurMelange(double TR, double y) {

		// y is kept within [1e-8, 0.99999999] so the logarithms stay finite. Only the local copy
		// changes, and conversions still receives the unclamped Y.
		if (y <= 0) {

			y = H2O;

		}

		if (y >= 1) {

			y = NH3;

		}

		GVM = (1 - y) * h2o.gv + y * nh3.gv + TR * ((1 - y) * Math.log(1 - y)
				+ y * Math.log(y));
		HVM = (1 - y) * h2o.hv + y * nh3.hv;

		SVM = (1 - y) * h2o.sv + y * nh3.sv - (1 - y) * Math.log(1 - y)
				- y * Math.log(y);

		VVM = (1 - y) * h2o.vv + y * nh3.vv;

		return;
	}

	/**
	 * CalcMelange method comment.
	 */
	protected void calcMelange(double pr, double tr, double X, double Y) {

		calculF(pr, tr);
		liquidMelange(tr, pr, X);
		vapeurMelange(tr, Y);
		conversions(X, Y, pr, tr, GLM, HLM, SLM, VLM, GVM, HVM, SVM, VVM);

		return;
	}

	/**
	 * RelativePT method comment.
	 * 
	 * @param p double
	 * @param t double
	 */
	protected void relativePT(double p, double t) {

		// PB is 10 bar and TB is 100 K, so 5 bar and 350 K give PR 0.5 and TR 3.5.
		PR = p / PB;
		TR = t / TB;
		return;

	}

	/**
	 * Function to evaluate.
	 */
	public void fcn2(int m, int n, double[] x, double[] fvec, final int[] iflag) {

		// Evaluations are counted by iflag[1], using the 1-based layout.
		if (iflag[1] == 1) {
			nfev2++;
		}
		if (iflag[1] == 2) {
			njev2++;
		}
		// A second dispatcher keyed on callFunction2 is needed because the residuals of getXl and
		// getYv call Tbulle and Trosee. Those run the other solver through fcn and callFunction,
		// so one shared key would let the inner solve overwrite the outer one.
		if (callFunction2.equals("resXliquid")) {

			fvec[1] = resXliquid(PR * PB, x);

			if (debug) {

				System.out.println("resXliquid 2 fvec[1]: " + fvec[1]
						+ "  x[1]: " + x[1]);

			}

		}

		if (callFunction2.equals("resYvapor")) {

			fvec[1] = resYvapor(PR * PB, x);

			if (debug) {

				System.out.println("resYvapor 2 fvec[1]: " + fvec[1]
						+ "  x[1]: " + x[1]);

			}

		}

		return;

	}

	/**
	 * Cette fonction cherche la solution yv de sorte que Trosee(P,yv)=Tentree
	 */
	protected double getYv(double P, double z) {

		double yv = 0.;

		double init[] = new double[3];
		double result[];

		init[1] = z;

		callFunction2 = "resYvapor";

		result = solveWithMinPack2(1, callFunction2, init, epsiMinpack);

		yv = result[1];

		return yv;

	}

	/**
	 * Fonction résiduelle  
	 *
	 */

	protected double resYvapor(double P, double[] x) {

		// The fraction is clamped in place, as resXliquid does, so Trosee never receives a
		// fraction outside (0, 1).
		if (x[1] < 0.) {
			x[1] = 0.001;
		}
		if (x[1] > 1.) {
			x[1] = 0.999;
		}

		double xl = x[1];

		// The P argument is ignored; the pressure comes from Pentree.
		double T = Trosee(Pentree, xl);

		double res = T - Tentree;
		return res;

	}

	/**
	 * Cette fonction cherche la solution xl de sorte que Tbulle(P,xl)=Tentree
	 */
	protected double getXl(double P, double z) {

		double xl = 0.;

		relativePT(P, Tentree);
		PR = P / PB;
		TR = Tentree / TB;

		double init[] = new double[4];
		double result[];

		// With pbSize 1 only init[0] and init[1] are copied, so the 0.95 is never read.
		init[1] = 0.5;
		init[2] = 0.95;

		callFunction2 = "resXliquid";

		result = solveWithMinPack2(1, callFunction2, init, epsiMinpack);

		xl = result[1];

		return xl;
	}

	protected double resXliquid(double P, double[] x) {

		// The fraction is clamped in place, so the solver continues from the clamped value and
		// Tbulle never receives a fraction outside (0, 1).
		if (x[1] < 0.) {
			x[1] = 0.001;
		}
		if (x[1] > 1.) {
			x[1] = 0.999;
		}

		double xl = x[1];

		double T = Tbulle(Pentree, xl);

		double res = T - Tentree;

		return res;

	}

	protected double Tbulle(double P, double z) {

		if (!calculPrecis) {
			return getTbubbleFitted(P, z);
		}

		// The 300 K is only a placeholder; resBulle replaces TR at every evaluation, and only PR
		// is kept.
		relativePT(P, 300.);

		double init[] = new double[3];
		double result[];

		// The starting guess is the fitted bubble temperature of z itself.
		init[1] = getTbubbleFitted(P, z);

		ymel = getZmel();

		xmelBulle = z;

		callFunction = "resBulle";

		result = solveWithMinPack(1, callFunction, init, epsiMinpack);

		Tbulle = result[1];

		return result[1];

	}

	protected double Pbulle(double T, double z) {

		if (!calculPrecis) {
			return getPbubble(T, z);
		}

		// The 100000 is only a placeholder; resPrBulle replaces PR at every evaluation, and only
		// TR is kept.
		relativePT(100000., T);

		double init[] = new double[3];
		double result[];

		init[1] = getPbubble(T, TitreEntree);

		ymel = getZmel();

		callFunction = "resPrBulle";

		result = solveWithMinPack(1, callFunction, init, epsiMinpack);

		Pbulle = result[1];

		return result[1];

	}

	protected double Trosee(double P, double z) {

		if (!calculPrecis) {
			return getTdewFitted(P, z);
		}

		relativePT(P, 300.);

		double init[] = new double[4];
		double result[];

		xmelRosee = z;

		// There are two unknowns: x[1] is the temperature and x[2] the equilibrium liquid NH3
		// fraction, which starts at 0.5.
		init[1] = getTdewFitted(P, xmelRosee);
		init[2] = 0.5;

		callFunction = "resRosee";

		result = solveWithMinPack(2, callFunction, init, epsiMinpack);

		Trosee = result[1];

		return result[1];

	}

	protected double Prosee(double T, double z) {

		if (!calculPrecis) {
			return getPdew(T, z);
		}

		relativePT(100000., T);

		double init[] = new double[4];
		double result[];

		init[1] = getPdew(T, getZmel());
		init[2] = 0.5;

		callFunction = "resPrRosee";

		result = solveWithMinPack(2, callFunction, init, epsiMinpack);

		Prosee = result[1];

		return result[1];

	}

	protected void corpsPurs(double PR, double TR) {

		nh3.liqProp(PR, TR);
		h2o.liqProp(PR, TR);
		nh3.vapProp(PR, TR);
		h2o.vapProp(PR, TR);

		return;

	}

	/**
	 * Function to evaluate.
	 */
	@Override
	public void fcn(int mm, int n, double[] x, double[] fvec, final int[] iflag) {

		if (iflag[1] == 1) {
			nfev++;
		}
		if (iflag[1] == 2) {
			njev++;
		}
		if (callFunction.equals("resBulle")) {

			fvec[1] = resBulle(PR, x);

			if (debug) {

				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);

			}

		}

		if (callFunction.equals("resPrBulle")) {

			fvec[1] = resPrBulle(TR, x);

			if (debug) {

				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);

			}

		}

		if (callFunction.equals("resRosee")) {

			fvec[1] = resRosee(PR, x);
			// resRosee2 only returns the deltaTr2 that resRosee cached, so resRosee must run first
			// for the same x. If these two lines are swapped, fvec[2] belongs to the previous
			// iterate.
			fvec[2] = resRosee2(PR, x);

			if (debug) {

				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]
						+ "  x[2]: " + x[2] + "  fvec[2]: " + fvec[2]);

			}

		}

		if (callFunction.equals("resPrRosee")) {

			fvec[1] = resPrRosee(TR, x);
			// resPrRosee2 returns the deltaPr2 cached by resPrRosee, so this order must stay as it
			// is.
			fvec[2] = resPrRosee2(TR, x);

			if (debug) {

				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]
						+ "  x[2]: " + x[2] + "  fvec[2]: " + fvec[2]);

			}

		}

		if (callFunction.equals("getPbubble")) {

			fvec[1] = resPBulle(x);

			if (debug) {

				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);

			}

		}

		if (callFunction.equals("getPdew")) {

			fvec[1] = resProsee(x);

			if (debug) {

				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);

			}

		}

		return;

	}

	/**
	 * Fonction residu 
	 * 
	 * @param P
	 * @param x
	 * @return
	 */

	protected double resBulle(double P, double[] x) {

		double y1;
		double y2;
		double dy;

		// The iterate is a temperature in K. PR stays at the value fixed in Tbulle.
		TR = x[1] / TB;

		// tempeatures relatives
		corpsPurs(PR, TR);

		calcMelange(PR, TR, xmelBulle, ymel);

		// potentiels

		potentielChimique(PR, TR, xmelBulle);

		// y1 is the vapour NH3 fraction implied by the NH3 equilibrium and y2 the one implied by
		// the H2O equilibrium. Each is clamped to [0, 1], and the residual is zero when they
		// agree.
		y1 = Math.exp((UAL - nh3.gv) / TR);
		y2 = 1 - Math.exp((UEL - h2o.gv) / TR);

		if (y1 < 0.) {

			y1 = 0.;

		}
		if (y2 < 0.) {

			y2 = 0.;

		}
		if (y1 > 1.) {

			y1 = 1.;

		}
		if (y2 > 1.) {

			y2 = 1.;

		}

		dy = (y2 - y1);
		// ymel keeps y1, so the next calcMelange evaluates the vapour at the latest estimate.
		ymel = y1;

		return dy;

	}

	/**
	 * Fonction residu 
	 * 
	 * @param T
	 * @param x
	 * @return
	 */

	protected double resPrBulle(double T, double[] x) {

		double y1;
		double y2;
		double dy;

		// The iterate is a pressure in bar. TR stays at the value fixed in Pbulle.
		PR = x[1] / PB;

		// pressions relatives
		corpsPurs(PR, TR);

		calcMelange(PR, TR, getZmel(), ymel);

		// potentiels

		potentielChimique(PR, TR, getZmel());

		y1 = Math.exp((UAL - nh3.gv) / TR);
		y2 = 1 - Math.exp((UEL - h2o.gv) / TR);

		if (y1 < 0.) {

			y1 = 0.;

		}
		if (y2 < 0.) {

			y2 = 0.;

		}
		if (y1 > 1.) {

			y1 = 1.;

		}
		if (y2 > 1.) {

			y2 = 1.;

		}

		dy = (y2 - y1);
		ymel = y1;

		return dy;

	}

	/**
	 * Dew point residual at fixed relative pressure.
	 */
	protected double resRosee(double P, double[] x) {

		TR = x[1] / TB;

		if (x[2] < 0.) {
			x[2] = 0.001;
		}
		if (x[2] > 1.) {
			x[2] = 0.999;
		}

		// tempeatures relatives
		corpsPurs(PR, TR);

		calcMelange(PR, TR, x[2], xmelRosee);

		// potentiels

		potentielChimique(PR, TR, x[2]);

		xmel = x[2];

		// At the dew point, the vapour fraction xmelRosee must equal the fraction implied by each
		// component's equilibrium, which gives two residuals.
		deltaTr1 = xmelRosee - Math.exp((UAL - nh3.gv) / TR);
		deltaTr2 = xmelRosee - 1 + Math.exp((UEL - h2o.gv) / TR);

		return deltaTr1;

	}

	protected double resRosee2(double P, double[] x) {

		return deltaTr2;

	}

	/**
	 * Fonction residu 
	 * 
	 * @param T
	 * @param x
	 * @return
	 */

	protected double resPrRosee(double T, double[] x) {

		PR = x[1] / PB;

		if (x[2] < 0.) {
			x[2] = 0.001;
		}
		if (x[2] > 1.) {
			x[2] = 0.999;
		}

		// pressions relatives
		corpsPurs(PR, TR);

		calcMelange(PR, TR, x[2], getZmel());

		// potentiels

		potentielChimique(PR, TR, x[2]);

		xmel = x[2];

		// These are the same two equilibrium conditions, with the feed fraction as the vapour
		// fraction and pressure as the unknown.
		deltaPr1 = getZmel() - Math.exp((UAL - nh3.gv) / TR);
		deltaPr2 = getZmel() - 1 + Math.exp((UEL - h2o.gv) / TR);

		return deltaPr1;

	}

	protected double resPrRosee2(double T, double[] x) {

		return deltaPr2;

	}

	/**
	 * solveWithMinPack method comment.
	 */
	protected double[] solveWithMinPack2(int pbSize, String callFunction,
			double init[], double epsi) {

		// solveurs de systemes d'equations

		int mm = pbSize;
		int n = pbSize;

		// initial residual norm
		double residu0;

		// final residual norm
		double residu1;

		double fvec2[];

		double x[];
		// determines the step size
		double epsfcn;

		int[] info = new int[2];

		int[] iflag = new int[2];

		fvec2 = new double[mm + 1];
		x = new double[n + 1];

		// This must be set before the first fcn2 call below, because fcn2 dispatches on it.
		callFunction2 = callFunction;

		// The values are copied into a fresh array using the 1-based MINPACK layout with x[0]
		// unused. init needs at least pbSize + 1 entries.
		for (int i = 0; i < pbSize + 1; i++) {

			x[i] = init[i];

		}

		// Evaluate the function at the starting point
		// and calculate its norm.
		iflag[1] = 0;
		fcn2(mm, n, x, fvec2, iflag);
		residu0 = Minpack2_f77.enorm_f77(mm, fvec2);

		epsfcn = 1.0E-6;
		// The counters are reset after the starting evaluation, so that evaluation is never
		// counted.
		nfev2 = 0;
		njev2 = 0;

		Minpack2_f77.lmdif2_f77(this, mm, n, x, fvec2, epsi, epsfcn, info);

		residu1 = Minpack2_f77.enorm_f77(mm, fvec2);

		if (debug) {
			System.out.println();
		}
		if (debug) {
			System.out.println(" Initial L2 norm of the residuals: "
					+ residu0);
		}
		if (debug) {
			System.out.println("Final L2 norm of the residuals: "
					+ residu1);
		}
		if (debug) {
			System.out.println("Number of function evaluations: "
					+ nfev2);
		}
		if (debug) {
			System.out.println("Number of Jacobian evaluations: "
					+ njev2);
		}
		if (debug) {
			System.out.println("Info value: " + info[1]);
		}
		if (debug) {
			System.out.println("Final approximate solution: "
					+ callFunction2 + "   " + x[1]);
		}
		if (debug) {
			System.out.println();
		}

		return x;

	}

	/**
	 * Reads substance properties from XML part.
	 */
	@Override
	public void readXml() {

		// reads Xml file part
		super.readXml();

		Element xmlFragment = fluid_Model;

		// precise or fitted saturation computation
		String value = xmlFragment.getAttributeValue("calculPrecis");
		// The attribute is optional; without it, calculPrecis keeps its default of true.
		if (value != null) {
			calculPrecis = Util.lit_b(value);
		}

		return;

	}

	public void setZmel(double zmel) {
		this.zmel = zmel;
	}

	public double getZmel() {
		return zmel;
	}

}
