package syviDex;

public class MixCTPbibSubstance extends CTPbibSubstance {
	double PaToBar = 100000.;
	double fact2 = 100000.;
	double epsiMinpack = 0.000001; // Minpack epsilon for convergence

	double paramValue;

	public MixCTPbibSubstance() {
		super();
	}

	public MixCTPbibSubstance(String systName, String systFile) {
		super(systName, systFile);
	}

	public double getSatPressure(double T, double x) throws MonoPhaseException {
		return fluidModel.getSatPressure(T, x);
	}

	public double getSatTemperature(double P, double x) {
		return fluidModel.getSatTemperature(P, x);
	}

	/**
	 * MinPack callback with 1-based arrays: x[1] is the unknown (temperature for the P cases,
	 * pressure in Pa for the T cases) and fvec[1] gets the residual. callFunction picks the
	 * residual and must be set before solving. The L and V suffixes fix the vapor fraction at 0 or
	 * 1, and no suffix uses Rparam.
	 */
	public void fcn(int mm, int n, double x[], double fvec[], int iflag[]) {
		super.fcn(mm, n, x, fvec, iflag);
		// Functions that specify how to calculate the function and Jacobian matrix
		double PP = 1.;
		double TT = 300.;
		double ratioV = 0.;
		// iflag[1] equal to 1 counts a function evaluation and 2 counts a Jacobian evaluation.
		if (iflag[1] == 1) // icflag = 1 : calculating the function
			nfev++;

		if (iflag[1] == 2) // icflag = 2 : calculating the Jacobian
			njev++;

		// determination de T, connaissant (PP, h, x, V/F)

		if (callFunction.equals("invhPL")) {
			TT = x[1];
			PP = PPparam;
			// Determination par minpack
			fvec[1] = getEnthalpyResidual(HHparam, PP, x, 0.);
			callFunction = "invhPL";
			if (debug)
				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
		}
		if (callFunction.equals("invhP")) {
			TT = x[1];
			PP = PPparam;
			ratioV = Rparam;
			// Determination par minpack
			fvec[1] = getEnthalpyResidual(HHparam, PP, x, ratioV);
			callFunction = "invhP";
			if (debug)
				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
		}
		if (callFunction.equals("invhPV")) {
			TT = x[1];
			PP = PPparam;
			// Determination par minpack
			fvec[1] = getEnthalpyResidual(HHparam, PP, x, 1.);
			callFunction = "invhPV";
			if (debug)
				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
		}

		// determination de T, connaissant (PP, s, x, V/F)

		if (callFunction.equals("invsPL")) {
			TT = x[1];
			PP = PPparam;
			// Determination par minpack
			fvec[1] = getEntropyResidual(SSparam, PP, x, 0.);
			callFunction = "invsPL";
			if (debug)
				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
		}
		if (callFunction.equals("invsP")) {
			TT = x[1];
			PP = PPparam;
			ratioV = Rparam;
			// Determination par minpack
			fvec[1] = getEntropyResidual(SSparam, PP, x, ratioV);
			callFunction = "invsP";
			if (debug)
				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
		}
		if (callFunction.equals("invsPV")) {
			TT = x[1];
			PP = PPparam;
			// Determination par minpack
			fvec[1] = getEntropyResidual(SSparam, PP, x, 1.);
			callFunction = "invsPV";
			if (debug)
				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
		}

		// determination de PP, connaissant (TT, h, x, V/F)

		if (callFunction.equals("invhTL")) {
			TT = TTparam;
			PP = x[1];
			// Determination par minpack
			fvec[1] = getEnthalpyResidual2(HHparam, TT, x, 0.);
			callFunction = "invhTL";
			if (debug)
				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
		}
		if (callFunction.equals("invhT")) {
			TT = TTparam;
			PP = x[1];
			ratioV = Rparam;
			// Determination par minpack
			fvec[1] = getEnthalpyResidual2(HHparam, TT, x, ratioV);
			callFunction = "invhT";
			if (debug)
				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
		}
		if (callFunction.equals("invhTV")) {
			TT = TTparam;
			PP = x[1];
			// Determination par minpack
			fvec[1] = getEnthalpyResidual2(HHparam, TT, x, 1.);
			callFunction = "invhTV";
			if (debug)
				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
		}

		// determination de PP, connaissant (TT, s, x, V/F)

		if (callFunction.equals("invsTL")) {
			TT = TTparam;
			PP = x[1];
			// Determination par minpack
			fvec[1] = getEntropyResidual2(SSparam, TT, x, 0.);
			callFunction = "invsTL";
			if (debug)
				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
		}
		if (callFunction.equals("invsT")) {
			TT = TTparam;
			PP = x[1];
			ratioV = Rparam;
			// Determination par minpack
			fvec[1] = getEntropyResidual2(SSparam, TT, x, ratioV);
			callFunction = "invsT";
			if (debug)
				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
		}
		if (callFunction.equals("invsTV")) {
			TT = TTparam;
			PP = x[1];
			// Determination par minpack
			fvec[1] = getEntropyResidual2(SSparam, TT, x, 1.);
			callFunction = "invsTV";
			if (debug)
				System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
		}
	}

	public double[] calcSubstance(double T, double P_Pa, double x) {
		return fluidModel.calcSubstance(T, P_Pa, x);
	}

	// ===========================================================================================
	// Finding temperature and vapor fraction for a given enthalpy and pressure mixture
	public double[] getT_from_hP(double h, double P) {

		// res[0] is the temperature and res[1] the vapor fraction. The other slots stay 0.
		double[] res = new double[2 * nbComponents + 1];
		double[] init = new double[2];

		// initialisation globale
		HHparam = h;
		PPparam = P;
		System.out.println("simplified_ELV_calc: " + simplified_ELV_calc);
		// initialisation par le probleme degenere
		double Tbulle = 300.;
		double Trosee = 300.;
		Tbulle = getSatTemperature(P, 0.);
		Trosee = getSatTemperature(P, 1.);
		if (debug) {
			System.out.println("Tbulle: " + Tbulle + "Trosee: " + Trosee + "  Tc: " + mixTc);
		}
		// cas distincts
		double hl = 0.;
		double hv = 0.;
		// calcul des enthalpies au voisinage (Tbulle, P) et (Trosee, P)
		double[] resLiquid = calcSubstance(Tbulle - 0.1, P, 0.);
		hl = resLiquid[0];
		double[] resVapor = calcSubstance(Trosee + 0.1, P, 1.);
		hv = resVapor[0];

		if (debug) {
			System.out.println("hl: " + hl + "  hv: " + hv);
		}
		// Set before solving because the invhP residual reads Rparam as the fixed vapor fraction.
		// Example: hl=100, hv=300, h=150 gives 0.25.
		Rparam = (h - hl) / (hv - hl);
		if (h >= hl && h <= hv) {
			double xx = (h - hl) / (hv - hl);
			res[1] = xx;
			// Start midway between the bubble and dew temperatures. In simplified mode this
			// midpoint is returned as the temperature.
			init[1] = (Tbulle + Trosee) / 2.;
			if (!simplified_ELV_calc) {
				callFunction = "invhP";
				double[] result = solveWithMinPack(1, callFunction, init, epsiMinpack);
				res[0] = result[1];
			} else {
				res[0] = init[1];
			}
			System.out.println("h: " + h + "  xx: " + xx + " simplified_ELV_calc : " + simplified_ELV_calc);
			return res;
		} else if (h < hl) {
			res[1] = 0.;
			// For liquid, start between Tmini and the bubble point with the vapor fraction held at
			// 0.
			init[1] = (Tmini + Tbulle) / 2.;
			callFunction = "invhPL";
			double[] result = solveWithMinPack(1, callFunction, init, epsiMinpack);
			res[0] = result[1];
			return res;
		} else {
			// For vapor, start between the dew point and Tmaxi with the vapor fraction held at 1.
			init[1] = (Trosee + Tmaxi) / 2.;
			callFunction = "invhPV";
			double[] result = solveWithMinPack(1, callFunction, init, epsiMinpack);
			res[0] = result[1];
			res[1] = 1.;
			return res;
		}

	}

	// Equation for temperature finding for a given enthalpy and pressure mixture
	protected double getEnthalpyResidual(double h, double PP, double x[], double xx) {
		// x[1] is the trial temperature. The result is zero when the model enthalpy res[0] equals
		// the target h.
		double[] res = calcSubstance(x[1], PP, xx);
		double critere = h - res[0];
		return critere;
	}

	// ============================================================================================
	// Finding temperature and vapor fraction for a given entropy and pressure
	// mixture
	public double[] getT_from_sP(double s, double P) {

		// The layout matches getT_from_hP, with entropy taken from res[5] in place of enthalpy.
		double[] res = new double[2 * nbComponents + 1];
		double[] init = new double[2];

		// initialisation globale
		SSparam = s;
		PPparam = P;

		// initialisation par le probleme degenere
		double Tbulle = 300.;
		double Trosee = 300.;
		Tbulle = getSatTemperature(P, 0.);
		Trosee = getSatTemperature(P, 1.);
		if (debug) {
			System.out.println("Tbulle: " + Tbulle + "Trosee: " + Trosee + "  Tc: " + mixTc);
		}
		// cas distincts
		double sl = 0.;
		double sv = 0.;
		// calcul des entropies au voisinage (Tbulle, P) et (Trosee, P)
		double[] resLiquid = calcSubstance(Tbulle - 0.1, P, 0.);
		sl = resLiquid[5];
		double[] resVapor = calcSubstance(Trosee + 0.1, P, 1.);
		sv = resVapor[5];

		if (debug) {
			System.out.println("hl: " + sl + "  hv: " + sv);
		}
		// The invsP residual reads this as the fixed vapor fraction, so it must be set before
		// solving.
		Rparam = (s - sl) / (sv - sl);
		if (s >= sl && s <= sv) {
			double xx = (s - sl) / (sv - sl);
			res[1] = xx;
			init[1] = (Tbulle + Trosee) / 2.;
			callFunction = "invsP";
			double[] result = solveWithMinPack(1, callFunction, init, epsiMinpack);
			res[0] = result[1];
			if (debug) {
				System.out.println("h: " + s + "  xx: " + xx);
			}
			return res;
		} else if (s < sl) {
			res[1] = 0.;
			init[1] = (Tmini + Tbulle) / 2.;
			callFunction = "invsPL";
			double[] result = solveWithMinPack(1, callFunction, init, epsiMinpack);
			res[0] = result[1];
			return res;
		} else {
			init[1] = (Trosee + Tmaxi) / 2.;
			callFunction = "invsPV";
			double[] result = solveWithMinPack(1, callFunction, init, epsiMinpack);
			res[0] = result[1];
			res[1] = 1.;
			return res;
		}

	}

	// Equation for temperature finding for a given entropy and pressure mixture
	protected double getEntropyResidual(double s, double PP, double x[], double xx) {
		// x[1] is the trial temperature. The result is zero when the model entropy res[5] equals
		// s.
		double[] res = calcSubstance(x[1], PP, xx);
		double critere = s - res[5];
		return critere;
	}

	// ===========================================================================================
	// Finding pressure and vapor fraction for a given enthalpy and temperature
	// mixture
	public double[] getP_from_hT(double h, double T) {

		// res[0] is in bar: the solver works in Pa and the result is divided by 100000, so 250000
		// Pa gives 2.5.
		double[] res = new double[2 * nbComponents + 1];
		double[] init = new double[2];

		// initialisation globale
		HHparam = h;
		TTparam = T;

		// initialisation par le probleme degenere
		double Pbulle = 1.;
		double Prosee = 1.;
		// If a saturation call throws, the trace is printed and Pbulle and Prosee stay at 1, which
		// then drive the bracketing below.
		try {
			Pbulle = getSatPressure(T, 0.);
			Prosee = getSatPressure(T, 1.);
		} catch (MonoPhaseException e) {
			e.printStackTrace();
		}

		if (debug) {
			System.out.println("Pbulle: " + Pbulle + "Prosee: " + Prosee);
		}

		// cas distincts
		double hl = 0.;
		double hv = 0.;
		// calcul des enthalpies au voisinage (Pbulle,T) et (Prosee,T)
		double[] resLiquid = calcSubstance(T - 0.1, Pbulle, 0.);
		hl = resLiquid[0];
		double[] resVapor = calcSubstance(T + 0.1, Prosee, 1.);
		hv = resVapor[0];

		if (debug) {
			System.out.println("hl: " + hl + "  hv: " + hv);
		}
		Rparam = (h - hl) / (hv - hl);
		if (h >= hl && h <= hv) {
			double xx = (h - hl) / (hv - hl);
			res[1] = xx;
			init[1] = (Pbulle + Prosee) / 2.;
			callFunction = "invhT";
			double[] result = solveWithMinPack(1, callFunction, init, epsiMinpack);
			res[0] = result[1] / PaToBar;
			if (debug) {
				System.out.println("h: " + h + "  xx: " + xx);
			}
			return res;
		} else if (h < hl) {
			res[1] = 0.;
			// For liquid, start between the bubble pressure and Pmaxi, on the high-pressure side.
			init[1] = (Pmaxi + Pbulle) / 2.;
			callFunction = "invhTL";
			double[] result = solveWithMinPack(1, callFunction, init, epsiMinpack);
			res[0] = result[1] / PaToBar;

			if (debug) {
				System.out.println("h: " + h + "  xx: " + xx);
			}
			return res;
		} else {
			// initialisation a pression reduite cote vapeur
			init[1] = Prosee / 2.;
			callFunction = "invhTV";
			double[] result = solveWithMinPack(1, callFunction, init, epsiMinpack);
			res[0] = result[1] / PaToBar;
			res[1] = 1.;
			return res;
		}

	}

	// Equation for pressure finding for a given enthalpy and temperature mixture
	protected double getEnthalpyResidual2(double h, double TT, double x[], double xx) {
		// x[1] is the trial pressure in Pa, passed straight to calcSubstance.
		double[] res = calcSubstance(TT, x[1], xx);
		double critere = h - res[0];
		return critere;
	}

	// ============================================================================================
	// Finding pressure and vapor fraction for a given entropy and temperature
	// mixture
	public double[] getP_from_sT(double s, double T) {

		// The layout and bar conversion match getP_from_hT, using entropy from res[5].
		double[] res = new double[2 * nbComponents + 1];
		double[] init = new double[2];

		// initialisation globale
		SSparam = s;
		TTparam = T;

		// initialisation par le probleme degenere
		double Pbulle = 10.;
		double Prosee = 10.;
		// On failure the starting pressures stay at 10.
		try {
			Pbulle = getSatPressure(T, 0.);
			Prosee = getSatPressure(T, 1.);
		} catch (MonoPhaseException e) {
			e.printStackTrace();
		}
		if (debug) {
			System.out.println("Pbulle: " + Pbulle + "Prosee: " + Prosee);
		}

		// cas distincts
		double sl = 0.;
		double sv = 0.;
		// calcul des entropies en (Pbulle,T) et (Prosee,T)
		double[] resLiquid = calcSubstance(T, Pbulle, 0.);
		sl = resLiquid[5];
		double[] resVapor = calcSubstance(T, Prosee, 1.);
		sv = resVapor[5];

		if (debug) {
			System.out.println("sl: " + sl + "  sv: " + sv);
		}
		Rparam = (s - sl) / (sv - sl);
		if (s >= sl && s <= sv) {
			double xx = (s - sl) / (sv - sl);
			res[1] = xx;
			init[1] = (Pbulle + Prosee) / 2.;
			callFunction = "invsT";
			double[] result = solveWithMinPack(1, callFunction, init, epsiMinpack);
			res[0] = result[1] / PaToBar;
			if (debug) {
				System.out.println("h: " + s + "  xx: " + xx);
			}
			return res;
		} else if (s < sl) {
			res[1] = 0.;
			init[1] = (Pbulle + Pmaxi) / 2.;
			callFunction = "invsTL";
			double[] result = solveWithMinPack(1, callFunction, init, epsiMinpack);
			res[0] = result[1] / PaToBar;
			if (debug) {
				System.out.println("s: " + s + "  xx: " + xx);
			}
			return res;
		} else {
			// initialisation a pression reduite cote vapeur
			init[1] = Prosee / 2.;
			callFunction = "invsTV";
			double[] result = solveWithMinPack(1, callFunction, init, epsiMinpack);
			res[0] = result[1] / PaToBar;
			res[1] = 1.;
			return res;
		}

	}

	// Equation for pressure finding for a given entropy and temperature mixture
	protected double getEntropyResidual2(double s, double TT, double x[], double xx) {
		// The result is zero when the entropy at trial pressure x[1] equals s.
		double[] res = calcSubstance(TT, x[1], xx);
		double critere = s - res[5];
		return critere;
	}

}
