package syviDex.pcsaft;

import syviDex.model.PCSaft;

/**
 * This class gathers useful equations of state derivatives from the PCSaft model.
 */


public class ThermoLib{

	protected static final double constantR = 8.314472;
	protected static final double eps = 1.0e-6;
	protected static final double constantNav = 6.02214179e+23;

	/**
	 *Returns the compressibility factor.
	 *
	 *@param AnNum A constant.
	 *@param m An array whose their components are the m-segments numbers on each molecule of the mixture.
	 *@param sigmaPure An array of sigma depending on each molecule of the mixture in m.
	 *@param epsI An array of epsilon/kB depending on each molecule of the mixture in K.
	 *@param kij A matrix whose elements are the Kij interaction parameters.
	 *@param ncomp The number of components in the mixture.
	 *@param Temperature The temperature in Kelvin.
	 *@param rho The molar density in mol/m3.
	 *@param x An array whose components are the molar fractions of each molecule of the mixture.
	 */
	public static double CompFacPCSaft(String AnNum, double[] m, double[] sigmaPure, double[] epsI, double[][] kij, int ncomp, double Temperature, double rho, double[] x){

		if (AnNum != "An" && AnNum != "Num"){
			System.out.println("CompFacPCSaft error!");
			return 0.0;
		}
		else{
			// Z = 1 + rho * d(aR)/d(rho).
			return 1.0+rho*PCSaft.aR_rho(AnNum, m, sigmaPure, epsI, kij,  ncomp, Temperature, rho, x);
		}
	}


	/**
	 *Returns the liquid density.
	 *
	 *@param AnNum A constant.
	 *@param m An array whose their components are the m-segments numbers on each molecule of the mixture.
	 *@param sigmaPure An array of sigma depending on each molecule of the mixture in m.
	 *@param epsI An array of epsilon/kB depending on each molecule of the mixture in K.
	 *@param kij A matrix whose elements are the Kij interaction parameters.
	 *@param ncomp The number of components in the mixture.
	 *@param Pn The pressure in Pa.
	 *@param Temperature The temperature in K.
	 *@param x An array whose components are the molar fractions of each molecule of the mixture.
	 */
	public static  double RhoLiqPCSaft(String AnNum, double[] m, double[] sigmaPure, double[] epsI, double[][] kij, int ncomp, double Pn, double Temperature, double[] x){

		// The liquid root is sought from a dense start (eta 0.5). Eta stays inside [etaMin,
		// etaMax], and 0.7405 is the upper bound of that bracket.
		double etaNew = 0.5;
		double etaOld = 0.499;
		double etaMin = 0.0;
		double etaMax = 0.7405 ;
		double b = 0.0;
		double[] dBis = PCSaft.d( sigmaPure, epsI, ncomp, Temperature);

		// b = sum of pi/6 * x_i * m_i * d_i^3, so eta = b * rho and the density tried at each step
		// is eta/b.
		for (int i=0; i<ncomp; i++){
			b+=Math.PI/6*x[i]*m[i]*Math.pow(dBis[i],3.0);
		}

		// F(eta) is the model pressure Z * molar density * R * T minus the target Pn, in Pa. The
		// root gives the density.
		double FetaNew = CompFacPCSaft(AnNum, m, sigmaPure, epsI, kij, ncomp, Temperature, etaNew/b, x)*PCSaft.rhoNbToMolar( etaNew/b)*constantR*Temperature - Pn;
		double FetaOld = CompFacPCSaft(AnNum, m, sigmaPure, epsI, kij, ncomp, Temperature, etaOld/b, x)*PCSaft.rhoNbToMolar(etaOld/b )*constantR*Temperature - Pn;
		// Secant slope from the two starting points, used for the first Newton step.
		double dFeta = (FetaNew-FetaOld)/(etaNew-etaOld);

		while (Math.abs(FetaNew)> eps){
			// A positive F means the pressure is too high, so eta becomes the new upper bound.
			// This assumes pressure rises with eta inside the bracket.
			if (FetaNew > 0.0){
				etaMax = etaNew;
			}
			else{
				etaMin = etaNew;
			}

			etaOld = etaNew;
			etaNew = etaNew - FetaNew/dFeta;

			// A Newton step that leaves the bracket is replaced by bisection, so eta never reaches
			// 0 or 0.7405.
			if (etaNew >= etaMax || etaNew <= etaMin){
				etaNew = (etaMax+etaMin)/2.0;
			}
			FetaNew = CompFacPCSaft(AnNum, m, sigmaPure, epsI, kij, ncomp, Temperature, etaNew/b, x)*PCSaft.rhoNbToMolar(etaNew/b )*constantR*Temperature - Pn;
		    FetaOld = CompFacPCSaft(AnNum, m, sigmaPure, epsI, kij, ncomp, Temperature, etaOld/b, x)*PCSaft.rhoNbToMolar(etaOld/b )*constantR*Temperature - Pn;
		    // The slope is a secant between the last two iterates, not an analytic derivative.
		    dFeta = (FetaNew-FetaOld)/(etaNew-etaOld);
		}

		return etaNew/b;
	}



	/**
	 *Returns the vapor density.
	 *
	 *@param AnNum A constant.
	 *@param m An array whose their components are the m-segments numbers on each molecule of the mixture.
	 *@param sigmaPure An array of sigma depending on each molecule of the mixture in m.
	 *@param epsI An array of epsilon/kB depending on each molecule of the mixture in K.
	 *@param kij A matrix whose elements are the Kij interaction parameters.
	 *@param ncomp The number of components in the mixture.
	 *@param Pn The pressure in Pa.
	 *@param Temperature The temperature in K.
	 *@param x An array whose components are the molar fractions of each molecule of the mixture.
	 */
	public static  double RhoVapPCSaft(String AnNum, double[] m, double[] sigmaPure, double[] epsI, double[][] kij, int ncomp, double Pn, double Temperature, double[] x){

		// The vapor root is sought from a very dilute start (eta 1e-10). The same solver picks the
		// low-density root this way.
		double etaNew = 0.0000000001;
		double etaOld = 0.000000001;
		double etaMin = 0.0;
		double etaMax = 0.7405 ;
		double b = 0.0;
		double[] dBis = PCSaft.d( sigmaPure, epsI, ncomp, Temperature);

		for (int i=0; i<ncomp; i++){
			b+=Math.PI/6*x[i]*m[i]*Math.pow(dBis[i],3.0);
		}

		double FetaNew = CompFacPCSaft(AnNum, m, sigmaPure, epsI, kij, ncomp, Temperature, etaNew/b, x)* PCSaft.rhoNbToMolar( etaNew/b )* constantR*Temperature - Pn;
		double FetaOld = CompFacPCSaft(AnNum, m, sigmaPure, epsI, kij, ncomp, Temperature, etaOld/b, x)* PCSaft.rhoNbToMolar(etaOld/b )*constantR*Temperature - Pn;
		double dFeta = (FetaNew-FetaOld)/(etaNew-etaOld);

		// The vapor tolerance is 1e-4 Pa, looser than the eps of 1e-6 Pa used for the liquid.
		while (Math.abs(FetaNew)> (1.0e-4)){

		  if (FetaNew > 0.0){
			 etaMax = etaNew;
			}
		  else{
			 etaMin = etaNew;
			}

			etaOld = etaNew;
			etaNew = etaNew - FetaNew/dFeta;

		  if (etaNew >= etaMax || etaNew <= etaMin){
			 etaNew = (etaMax+etaMin)/2.0;
			}

			FetaNew = CompFacPCSaft(AnNum,  m, sigmaPure, epsI, kij, ncomp, Temperature, etaNew/b, x)*PCSaft.rhoNbToMolar(etaNew/b)*constantR*Temperature - Pn;
			FetaOld = CompFacPCSaft(AnNum,  m, sigmaPure, epsI, kij, ncomp, Temperature, etaOld/b, x)*PCSaft.rhoNbToMolar(etaOld/b)*constantR*Temperature - Pn;
			dFeta = (FetaNew-FetaOld)/(etaNew-etaOld);
		}

		return etaNew/b;
	}

	/**
	 *Returns the phi coefficient of the PCSaft model.
	 *
	 *@param AnNum A constant.
	 *@param m An array whose their components are the m-segments numbers on each molecule of the mixture.
	 *@param sigmaPure An array of sigma depending on each molecule of the mixture in m.
	 *@param epsI An array of epsilon/kB depending on each molecule of the mixture in K.
	 *@param kij A matrix whose elements are the Kij interaction parameters.
	 *@param ncomp The number of components in the mixture.
	 *@param Temperature The temperature in K.
	 *@param rho The molar density in mol/m3.
	 *@param x An array whose components are the molar fractions of each molecule of the mixture.
	 */

	public static double [] PhiPCSaft(String AnNum, double[] m, double[] sigmaPure, double[] epsI, double[][] kij, int ncomp, double Temperature, double rho, double[] x){

		double phi []= new double [ncomp];

		if (AnNum != "An" && AnNum != "Num"){
			System.out.println("PhiPCSaft error!");
			// On this path the array of length ncomp is returned all zeros.
			return phi;
		}
		else{
			double aRBis = PCSaft.aR(m, sigmaPure, epsI, kij, ncomp, Temperature, rho, x);
			double Z = CompFacPCSaft(AnNum, m, sigmaPure, epsI, kij, ncomp, Temperature, rho, x);
			double [] aR_xiBis = PCSaft.aR_xi( AnNum, m, sigmaPure, epsI, kij, ncomp, Temperature, rho, x);

			// ln phi_i = aR + (Z - 1) + d(aR)/d(x_i) - sum_j x_j d(aR)/d(x_j) - ln Z. The sum does
			// not depend on i.
			for (int i=0; i<ncomp; i++){
				double sum = 0.0;
				for (int j=0; j<ncomp; j++){
					sum = sum+x[j]*aR_xiBis[j];
				}
				phi[i] = Math.exp(aRBis+(Z-1.0)+aR_xiBis[i]-sum-Math.log(Z));
			}
			return phi;
		}

   }

   /**
	 *Returns the enthalpy of vaporization.
	 *
	 *@param AnNum A constant.
	 *@param TCritic Critical Temperature in K.
	 *@param PCritic Critical Pressure in Pa.
	 *@param w Accentric factor of the molecule.
	 *@param m m-segments number of the molecule.
	 *@param sigmaPure Value of sigma for this molecule in m.
	 *@param epsI epsilon/kB for this molecule in K.
	 *@param Temperature The temperature in K.
	 */

	public static double EnthalpyVaporizationPCSaft(String AnNum, double TCritic, double PCritic, double w, double m, double sigmaPure, double epsI, double Temperature){

		if (AnNum != "An" && AnNum != "Num"){
			System.out.println("EnthalpyVaporizationPCSaft erreur");
			return 0.0;
		}
		else{
			double Ps = PsatEstimated(TCritic, PCritic, w, Temperature);
			double rhoV = 0.0;
			double rhoL = 0.0;
			// phiV and phiL start 0.1 apart only so the loop runs at least once.
			double phiV = 0.9;
			double phiL = 1.0;
			// A pure component is passed as one-element arrays with kij 0 and x = 1.
			int ncomp = 1;
			double[][] k={{0.0}};
			double []mBis = {m};
			double []sigmaPureBis = {sigmaPure};
			double []epsIBis = {epsI};
			double []x={1.0};

			while (Math.abs(phiV-phiL)> eps ){
			   rhoV = RhoVapPCSaft( AnNum, mBis, sigmaPureBis, epsIBis, k, ncomp, Ps, Temperature, x);
			   rhoL = RhoLiqPCSaft( AnNum, mBis, sigmaPureBis, epsIBis, k, ncomp, Ps, Temperature, x);
			   phiV = PhiPCSaft( AnNum, mBis, sigmaPureBis, epsIBis, k, ncomp, Temperature, rhoV, x)[0];
			   phiL = PhiPCSaft( AnNum, mBis, sigmaPureBis, epsIBis, k, ncomp, Temperature, rhoL, x)[0];
			   // Successive substitution: Ps is scaled by phiL/phiV until both phases have equal
			   // fugacity coefficients at the same Ps.
			   Ps = Ps*phiL/phiV;
			}
			// Residual enthalpy over RT is -T d(aR)/dT + rho d(aR)/d(rho). The ideal-gas parts
			// cancel at equal T, so only the residual difference remains.
			double hV = -Temperature*(PCSaft.aR_T( AnNum, mBis, sigmaPureBis, epsIBis, k, ncomp, Temperature, rhoV, x)) + rhoV*(PCSaft.aR_rho( AnNum, mBis, sigmaPureBis, epsIBis, k, ncomp, Temperature, rhoV, x));
		    double hL = -Temperature*(PCSaft.aR_T( AnNum, mBis, sigmaPureBis, epsIBis, k, ncomp, Temperature, rhoL, x)) + rhoL*(PCSaft.aR_rho( AnNum, mBis, sigmaPureBis, epsIBis, k, ncomp, Temperature, rhoL, x));

			// Scaling by R*T gives J/mol.
			return (hV-hL)*constantR*Temperature;
		}
	}

   /**
	 *Returns the saturation pressure.
	 *
	 *@param AnNum A constant.
	 *@param TCritic Critical Temperature in K.
	 *@param PCritic Critical Pressure in Pa.
	 *@param w Accentric factor of the molecule.
	 *@param m m-segments number of the molecule.
	 *@param sigmaPure Value of sigma for this molecule in m.
	 *@param epsI epsilon/kB for this molecule in K.
	 *@param Temperature The temperature in K.
	 */

	 public static double PsatPCSaft(String AnNum, double TCritic, double PCritic, double w, double m, double sigmaPure, double epsI, double Temperature){

		if (AnNum != "An" && AnNum != "Num"){
			System.out.println("PsatPCSaft erreur");
			return 0.0;
		}      
		else{
			double Ps = PsatEstimated(TCritic, PCritic, w, Temperature);
			double rhoV = 0.0;
			double rhoL = 0.0;
			double phiV = 0.9;
			double phiL = 1.0;
			int ncomp = 1;
			double[][] k={{0.0}};
			double []mBis = {m};
			double []sigmaPureBis = {sigmaPure};
			double []epsIBis = {epsI};
			double []x={1.0};

			// Same fugacity-equality iteration as in EnthalpyVaporizationPCSaft, but it returns
			// the converged pressure.
			while (Math.abs(phiV-phiL)> eps ){
			   rhoV = RhoVapPCSaft( AnNum, mBis, sigmaPureBis, epsIBis, k, ncomp, Ps, Temperature, x);
			   rhoL = RhoLiqPCSaft( AnNum, mBis, sigmaPureBis, epsIBis, k, ncomp, Ps, Temperature, x);

			   phiV = PhiPCSaft( AnNum, mBis, sigmaPureBis, epsIBis, k, ncomp, Temperature, rhoV, x)[0];
			   phiL = PhiPCSaft( AnNum, mBis, sigmaPureBis, epsIBis, k, ncomp, Temperature, rhoL, x)[0];
			   Ps = Ps*phiL/phiV;
			}
			return Ps;
		}

	}

	/**
	 *Returns the keq coefficient.
	 *
	 *@param TCritic Critical Temperature in K.
	 *@param PCritic Critical Pressure in Pa.
	 *@param w Accentric factor of the molecule.
	 *@param P Pressure in Pa.
	 *@param Temperature The temperature in K.
	 */

	public static double KeqWil (double TCritic, double PCritic, double w, double P, double Temperature){

		// At Temperature = TCritic the exponent is 0, so K = PCritic/P. Below TCritic, K falls as
		// (1 + w) grows.
		return Math.exp(Math.log(PCritic/P)+5.3727*(1.0+w)*(1.0-TCritic/Temperature));
   }

   /**
	 *Returns the pressure saturation using the Psat Estimated empiric equation.
	 *
	 *@param TCritic Critical Temperature in K.
	 *@param PCritic Critical Pressure in Pa.
	 *@param w Accentric factor of the molecule.
	 *@param Temperature The temperature in K.
	 */

	public static double PsatEstimated(double TCritic, double PCritic, double w, double Temperature){

		  double Tr = Temperature/TCritic;
		  // Worked number: at Tr = 1 the exponent is about 0, so the result is about PCritic for
		  // any w.
		  return PCritic*Math.exp(5.92714-6.09648/Tr-1.28862*Math.log(Tr)+0.169347*Math.pow(Tr,6.0)+w*(15.2518-15.6875/Tr-13.4721*Math.log(Tr)+0.43577*Math.pow(Tr,6.0)));
    }

    /**
	 *Returns the temperature saturation by bisection on the Psat Estimated empiric equation.
	 *
	 *@param TCritic Critical Temperature in K.
	 *@param PCritic Critical Pressure in Pa.
	 *@param w Accentric factor of the molecule.
	 *@param Pressure in Pa.
	 */

	public static double TsatEstimated(double TCritic, double PCritic, double w, double Pressure){

		// The search bracket is [0.01, 0.99] * TCritic. A Pressure whose root lies outside it
		// gives a temperature near one bracket end.
		double Tmax = 0.99*TCritic;
		double Tmin = 0.01*TCritic;
		double Tmid = (Tmax+Tmin)/2.0;

		// Bisection stops at a width of 0.1 K. For TCritic = 500 K the width starts at 490 K, so
		// the loop takes 13 halvings.
		while (Tmax-Tmin> 0.1){
			Tmid = (Tmax+Tmin)/2.0;
			// The same sign as at Tmax means the root lies below Tmid.
			if ((PsatEstimated( TCritic, PCritic,  w, Tmid)-Pressure)*(PsatEstimated(TCritic, PCritic,  w, Tmax)-Pressure)>0.0){
				Tmax = Tmid;
			}
			else{
				Tmin = Tmid;
			}
		}
		return (Tmax+Tmin)/2.0;
	}

}
