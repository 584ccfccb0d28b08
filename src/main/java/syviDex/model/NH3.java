/*
 * Computes ammonia properties in reduced units for the pure liquid and the pure vapour at a given
 * reduced pressure and temperature. The constructor loads the reference-state constants and
 * coefficient arrays. liqProp and vapProp then integrate heat-capacity polynomials from the
 * reference point (T0, P0) and add pressure terms, writing Gibbs energy, enthalpy, entropy and
 * volume into the public fields. Each method overwrites only its own phase's four fields.
 */
package syviDex.model;

public class NH3 {

	/**
	 * Index 0 of both arrays is unused. AA[1..4] give the liquid volume and AA[5..7] the liquid cp
	 * polynomial; C[5..7] give the vapour cp polynomial and C[1..4] its pressure corrections.
	 */
	double[] AA = new double[8]; // benutze AA[1]...AA[7]
	double[] C = new double[8];

	double HF0;	//	=	4.878573	//	Formationsenthalpie des flüssigen NH3
	double SF0;	//	=	1.644773	//	Formationsentropie des flüssigen NH3
	double T0;	//	=	3.2252	//	reduzierte Temperatur beim Referenzzustand
	double P0;	//	=	2	//	reduzierter Druck beim Referenzzustand
	double HG0;	//	=	26.468879	//	Formationsenthalpie des gasförmigen NH3
	double SG0;	//	=	8.339026	//	Formationsentropie des gasförmigen NH3

	public double gl;
	public double sl;
	public double hl;
	public double vl;

	public double gv;
	public double hv;
	public double sv;
	public double vv;

	public NH3() {
		init();
	}

	void init() {

		HF0= 4.878573;
		SF0= 1.644773;
		T0= 3.2252;
		P0= 2;
		HG0= 26.468879;
		SG0= 8.339026;
		AA[1]=  0.039714230;
		AA[2]= -0.000017905570;
		AA[3]= -0.013089050;
		AA[4]=  0.003752836;
		AA[5]= 16.345190; // cp koeff.
		AA[6]= -6.508119; // cp koeff.
		AA[7]= 1.448937; // cp koeff.
		C[1]= -0.01049377;
		C[2]= -8.288224;
		C[3]= -664.7257;
		C[4]= -3045.352;
		C[5]= 3.673647;
		C[6]= 0.09989629;
		C[7]= 0.03617622;
	}

	void liqProp(double PR, double TR) {

		double GL1, SCP, SCP1, GL2, GL3;

		GL1= HF0 - TR * SF0;
		// SCP integrates cp = AA5 + AA6*T + AA7*T^2 from T0 to TR, and SCP1 integrates cp/T; both
		// are zero at TR = T0, and TR must be positive for the log.
		SCP= AA[5] * (TR - T0) + AA[6] * (TR * TR - T0 * T0) / 2
				+ AA[7] * (TR * TR * TR - T0 * T0 * T0) / 3;
		SCP1= AA[5] * Math.log(TR / T0) + AA[6] * (TR - T0)
				+ AA[7] * (TR * TR - T0 * T0) / 2;
		GL2= SCP - TR * SCP1;
		// Integral of vl over pressure from P0 to PR; it vanishes at PR = P0, so gl reduces to HF0
		// - T0*SF0 at the reference point.
		GL3= (AA[1] + AA[3] * TR + AA[4] * TR * TR) * (PR - P0) + AA[2]
				* (PR * PR - P0 * P0) / 2;
		gl= GL1 + GL2 + GL3;
		hl= HF0 + SCP + (AA[1] - AA[4] * TR * TR) * (PR - P0) + AA[2]
				* (PR * PR - P0 * P0) / 2;
		sl= SF0 + SCP1 - (AA[3] + AA[4] * TR * 2) * (PR - P0);
		vl= AA[1] + AA[3] * TR + AA[4] * TR * TR + AA[2] * PR;

	} // NH3_LIQ( Pr, tR)

	void vapProp(double PR, double TR) {

		double GV1, SCP, SCP1, GV2, GV3, GV4, GV5, Q1, DQ1, Q2, DQ2, Q3, DQ3;

		// The ideal-gas term TR*ln(PR/P0) needs PR > 0.
		GV1= HG0 - TR * SG0 + TR * Math.log(PR / P0);
		SCP= C[5] * (TR - T0) + C[6] * (TR * TR - T0 * T0) / 2 + C[7] * (TR * TR
				* TR - T0 * T0 * T0) / 3;
		SCP1= C[5] * Math.log(TR / T0) + C[6] * (TR - T0) + C[7] * (TR * TR - T0
				* T0) / 2;
		GV2= SCP - TR * SCP1;
		GV3= C[1] * (PR - P0) + C[2] * (PR / TR / TR / TR - 4 * P0 / T0 / T0
				/ T0 + 3 * P0 * TR / T0 / T0 / T0 / T0);
		GV4= C[3] * (PR / Math.pow(TR, 11) - 12 * P0 / Math.pow(T0, 11) + 11 * P0 * TR
				/ Math.pow(T0, 12));
		GV5= C[4] / 3 * (PR * PR * PR / Math.pow(TR, 11) - 12 * P0 * P0 * P0
				/ Math.pow(T0, 11) + 11 * TR * P0 * P0 * P0 / Math.pow(T0, 12));
		gv= GV1 + GV2 + GV3 + GV4 + GV5;
		// Q1..Q3 repeat the bracketed terms of GV3..GV5, and DQ1..DQ3 are their TR derivatives.
		// They give hv = g - T*dg/dT and sv = -dg/dT.
		Q1= PR / TR / TR / TR - 4 * P0 / T0 / T0 / T0 + 3 * P0 * TR / T0 / T0
				/ T0 / T0;
		DQ1= -3 * PR / TR / TR / TR / TR + 3 * P0 / T0 / T0 / T0 / T0;
		Q2= PR / Math.pow(TR, 11) - 12 * P0 / Math.pow(T0, 11) + 11 * P0 * TR
				/ Math.pow(T0, 12);
		DQ2= -11 * PR / Math.pow(TR, 12) + 11 * P0 / Math.pow(T0, 12);
		Q3= PR * PR * PR / Math.pow(TR, 11) - 12 * P0 * P0 * P0 / Math.pow(T0, 11)
				+ 11 * P0 * P0 * P0 * TR / Math.pow(T0, 12);
		DQ3= -11 * PR * PR * PR / Math.pow(TR, 12) + 11 * P0 * P0 * P0 / Math.pow(T0,
				12);
		hv= HG0 + SCP + C[1] * (PR - P0) + C[2] * (Q1 - TR * DQ1) + C[3] * (Q2 - TR
				* DQ2) + C[4] * (Q3 - TR * DQ3) / 3;
		sv= SG0 + SCP1 - C[2] * DQ1 - C[3] * DQ2 - C[4] * DQ3 / 3 - Math.log(PR / P0);
		// vv is dg/dPR: TR/PR plus C1, C2/TR^3, C3/TR^11 and C4*PR^2/TR^11.
		vv= TR / PR + C[1] + C[2] / TR / TR / TR + C[3] / Math.pow(TR, 11) + C[4] * PR
				* PR / Math.pow(TR, 11);

	} // NH3_VAP( Pr, tR)

}
