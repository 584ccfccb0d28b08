package syviDex;

/** 
 * This class manages the thermophysical properties of substances
 */

public class CompProperties
{
	/* Tref, P0 in the reference state
	 * Pref in the specified state
	 * Pc, Tc, Vc : Critic pressure, temperature and volume
	 * omega : Accentric factor */
	
	public double Tref, P0, Pref, Pc, Tc, Zc, Vc, omega;

	public double Tr, Trref, h0, s0, u0;
	/* Molar mass */
	public double M;
	/* Boiling temperature at 1 bar, dipole moment in debeyes  */
	public double Tb, dipole;
	/* Ideal gas heat capacity coefficients */
	public double A, B, C, D, E, F, G, K; 
	public double psat_A, psat_B, psat_C, psat_D, psat_E;
	public double Ts_A, Ts_B, Ts_C, Ts_D, Ts_E;
	public String name;
	/*  Indicator of the ideal gas heat capacity calculation mode
	 * 0 if calculated by polynomial
	 * 1 if calculated by Tee's method */
	public int codeCp=0, codePsat=0, codeTsat=0;
	/* Number of experimental data */ 
	public int nbexp;
	/* Indicates if Matthias & Copeman coefficients can modified from experimental data
	 * 0: if they can't
	 * 1: if they can */
	public int ajustMC;
	
	protected double[] Texp, Pexp, VsatL_exp, Hvap_exp;
	protected double[] xexp, yexp, titrexp;
	
	
	public CompProperties ()
	{	
		Tref = 0.0;
		P0 = 0.0;
		Pref = 0.0;
		Pc = 0.0;
		Tc = 0.0;
		Zc = 0.0;
    	omega = 0.0;
		M = 0.0;
		h0=0.0; 
		s0=0.0; 
		u0=0.0;
		// Texp, Pexp, VsatL_exp and Hvap_exp get 150 slots here; xexp, yexp and titrexp are not
		// allocated and stay null.
		nbexp = 150;
		Texp = new double[nbexp];
		Pexp = new double[nbexp];
		VsatL_exp = new double[nbexp];
		Hvap_exp = new double[nbexp];
		ajustMC = 0;
		dipole = 0.0;

	}

	//_______________________________________________________________________

	public double h_gaz_mol(double T)
	/* This method calculates the ideal gas molar enthalpy.
	 * It is designed to accept law evolution by overloading
	 * @param Temperature in K
	 * @result enthalpy in J/mol */
	{
		/* h(mol) in J/mol and T in K */
		double h, ti=T/1000;
	
		// The constants are powers of 0.298 (0.298² = 0.088804, 1/0.298 ≈ 3.3557), so every
		// bracket vanishes at ti = 0.298 and h is zero at 298 K. The coefficients act on T in kK,
		// and the sum is scaled by 1000 below.
		h= A*(ti-0.298)+B/2*(ti*ti-0.088804)+C/3*(ti*ti*ti-0.026463591999999998);
		h+= D/4*(ti*ti*ti*ti-0.007886150415999998)+E/5*(ti*ti*ti*ti*ti-0.0023500728239679992);
		h+= -G *(1/ti-3.3557046979865772)+K*Math.log(ti/0.298);
		/* enthalpy in J/mol */
		h = h*1000;
			
		return h;
	}

	//-----------------------------------------------------------------------

	public double s_gaz_mol(double T, double p)
	/* This method calculates the ideal gas molar entropy.
	 * It is designed to accept law evolution by overloading
	 * @param Temperature in K, pressure in kPa (or exactly in k.Pref)
	 * @result entropy in j/mol */
	{
		double s;
		// T is reassigned to kK; the caller's value is unaffected since doubles pass by value.
		T = T/1000;

		// Same reference as h_gaz_mol: 11.2608 ≈ 1/0.298², so s is zero at 298 K and p = 1. The
		// R·ln p term uses R = 8.314472471.
		s = A*Math.log(T/0.298)+B*(T-0.298)+C/2*(T*T-0.088804);
		s += D/3*(T*T*T-0.026463591999999998)+E/4*(T*T*T*T-0.007886150415999998);
		s +=- G/2 *(1/(T*T)-11.260754020089186)-K*(1/T-3.3557046979865772);
		return s-CTPbibSubstance.R*Math.log(p);
	}
	//___________________________________________________________________________________

	public double u_gaz_mol(double T)
	/* This method calculates the ideal gas molar internal energy.
	 * It is designed to accept law evolution by overloading
	 * @param Temperature in K
	 * @result internal energy in J/mol */
	{
		double h = h_gaz_mol(T);
		// u = h − R(T − 298), so u equals h at 298 K; at 398 K u is about 831.4 J/mol below h.
		double u = h-CTPbibSubstance.R*(T-298);

		return u;
	}
	//__________________________________________________________________________

	
	public double Tsat_P (double p)
	
	/* This method estimates, from the critical data and the acentric factor, the boiling point
	 * of the substance from pressure p.
	 * @param Pressure in Pa.
	 * @return temperature in K */
	{
		// Uses the instance Tc, Pc and omega, which must be set first; the constructor leaves them
		// at zero.
		return TsatEstimated(Tc, Pc, omega, p);
	}

	//------------------------------------------------------------------

	public double psat_T (double T)
	/* This method estimates, from the critical data and the acentric factor, the saturation pressure
	 * of the substance at temperature T.
	 * @param Temperature in K.
	 * @return Pressure in Pa */
	{
		return PsatEstimated(Tc, Pc, omega, T);
	}
	//--------------------------------------------------------------------------------------

	public double PsatEstimated(double TCritic, double PCritic, double w, double Temperature )
	/* This method calculates, from a criteria matching, pressure coefficients
	 * of the substance at temperature T.
 	 * @param Critic temperature, Critic pressure, accentric factor, Temperature in K.
	 * @return Pressure in Pa */
	{
		double Tr = Temperature/TCritic;

		// Lee–Kesler form ln(P/Pc) = f0(Tr) + w·f1(Tr). At Tr = 1 both parts are nearly zero
		// (5.92714 − 6.09648 + 0.169347 ≈ 0), so P ≈ Pc.
		return(PCritic*Math.exp(5.92714-6.09648/Tr-1.28862*Math.log(Tr)+0.169347*Math.pow(Tr, 6)+
					w*(15.2518 - 15.6875/Tr-13.4721*Math.log(Tr)+0.43577*Math.pow(Tr, 6))));
	}

	//----------------------------------------------------------------------
 	
	public double TsatEstimated(double TCritic, double PCritic, double w, double Pressure)
	/* This method calculates, from a criteria matching, the boiling point
	 * of the substance at pressure P
 	 * @param Critic temperature, Critic pressure, accentric factor, Pressure in Pa.
	 * @return Temperature in K */
	{
		double Tmax, Tmin, Tmid, eps=0.1;
		// The search is bounded to 0.01·Tc to 0.99·Tc and assumes psat rises with T there; a
		// pressure outside that range returns about 0.01·Tc with no error.
		Tmax = 0.99*TCritic;
		Tmin = 0.01*TCritic;
		Tmid = (Tmax+Tmin)/2;
		// Bisection stops when the bracket is at most 0.1 K; for Tc = 500 K the initial 490 K
		// width takes 13 halvings.
		while ((Tmax-Tmin) > eps)
		{
			Tmid = (Tmax+Tmin)/2;

			// If Tmid and Tmax lie on the same side of Pressure, the root is below Tmid, so the
			// upper half is dropped.
			if ( (PsatEstimated(TCritic, PCritic, w, Tmid)-Pressure)*
					(PsatEstimated(TCritic, PCritic, w, Tmax)-Pressure) > 0)
				Tmax = Tmid; 
			else
				Tmin = Tmid;
		}
		
		Tmid = (Tmax+Tmin)/2;

		return Tmid;
	}
	/***************************************************************************/

}
