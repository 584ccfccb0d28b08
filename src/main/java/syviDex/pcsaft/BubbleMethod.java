package syviDex.pcsaft;

//BubbleMethod is for black box operation. It gets the isothermash (temperature or pressure), pressure or temperature 
// and returns the saturated pressure or temperature and the composition of the vapour phase in equilibrium with the 
// given composition of the liquid phase.
public class BubbleMethod {
	
		protected double Y1; 
		protected double EquP;
		protected double EquT;
		protected String AnNum = "An";

		/**
		 * Only prints. EquT stays at its default of 0.
		 */
		public BubbleMethod() {
			System.out.println("I can calculate bullble pressure or bubble temperature");
			EquP =0.;
			Y1 = 0.;
			System.out.println("Equilibrium Pressure="+EquP+" y1="+Y1);
		}

		/**
		 * IsoPT "T" solves for pressure at fixed temperature, and "P" solves for temperature at
		 * fixed pressure. Any other value only prints a message and leaves the results at 0, and a
		 * null IsoPT throws NullPointerException. x and the property arrays need at least ncomp
		 * entries.
		 */
		public BubbleMethod(String IsoPT, double[] TCritic, double[] PCritic, double[] w,
				double[] m, double[] sigmaPure, double[] epsI, double[][] kij, int ncomp,
				double indptProp, double [] x) {

			if (IsoPT.equals("T")){			// I am looking for the bubble point pressure using the Wilson Equation as a first estimate for the K-values
			
				double Temperature = indptProp;
				double [] Psat = new double[ncomp];
				for (int i=0; i<ncomp; i++) {
					Psat[i] = ThermoLib.PsatEstimated(TCritic[i], PCritic[i], w[i], Temperature);}
			
				double rhoV=0;
				double rhoL=0;
				double eps=1e-6;
				double[] y=new double[ncomp];
				double[] phiV =new double[ncomp]; 		
				double[] phiL =new double[ncomp]; 
				double P=0; 		
				double PInt = 10000 ;	

				// The start pressure is P = Σ x_i·Psat_i.
				for (int i=0; i<ncomp; i++) {
					// First estimation of the bubble point pressure is made
					P+=x[i]*Psat[i];	
				}
				
				// These y do not sum to 1 until the first pass through the loop normalizes them.
				for (int i=0; i<ncomp; i++) {
					//First estimation of the composition of the vapour phase using the Wilson EQ. for K.
					y[i]=x[i]*ThermoLib.KeqWil(TCritic[i],PCritic[i], w[i],P,Temperature);
				}
				//Now, I loop using Eq1. and Eq3., till they converge to make a concordance
				do {
				// There is no iteration limit. The loop ends only when the fugacity mismatch and
				// the relative pressure step are both ≤ 1e-6.
				rhoV = ThermoLib.RhoVapPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,P,Temperature,y);
				phiV = ThermoLib.PhiPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,Temperature,rhoV,y);
				rhoL = ThermoLib.RhoLiqPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,P,Temperature,x);
				phiL = ThermoLib.PhiPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,Temperature,rhoL,x);
				
				
				PInt=P; 					
				// At equilibrium Σ x·phiL/phiV is 1, so once converged this scaling stops changing
				// P.
				P*=sumY(phiL,phiV,x,ncomp); //Eq. 2		
				
				for (int i=0; i<ncomp; i++) {		// Eq. 3
					// Dividing by sumY makes y sum to 1. phi does not change inside this loop, so
					// every call returns the same sum.
					y[i] = x[i]*phiL[i]/phiV[i]/sumY(phiL,phiV,x,ncomp);
				}
				//check out if the two equations Eq.1 and Eq.3 are in equilibrium

				} while (equalF(phiL,phiV,x,y,ncomp)>eps || Math.abs(PInt-P)/P >eps);
				
				// Only the first component's vapour fraction is kept.
				Y1 =y[0];
				EquP=P;

				double Z = ThermoLib.CompFacPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,Temperature,rhoL,x);
				rhoL=P/Z/ThermoLib.constantR/Temperature;	//this is in MOL/m-3
				Z = ThermoLib.CompFacPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,Temperature,rhoV,y);
				rhoV=P/Z/ThermoLib.constantR/Temperature;	//this is in MOL/m-3
			} else if (IsoPT.equals("P")) { // I am looking for the bubble point temperature
			
			double Pressure = indptProp;	
				
				double[] Tboiling =new double[ncomp];
				// First estimation of the saturation temperature of each compound
				for (int i=0; i<ncomp; i++) {
					Tboiling[i] = ThermoLib.TsatEstimated(TCritic[i], PCritic[i], w[i], Pressure);}
				
				double rhoV=0;
				double rhoL=0;
				double eps=1e-6;
				double[] y=new double[ncomp];
				double[] phiV =new double[ncomp]; 		
				double[] phiL =new double[ncomp]; 
				double T=0; // first estimation of saturation temperature
				double TInt =0; // This is for the constain TInt = T (Eq.2)
				
				// The start temperature is the x-weighted mean of the per-component TsatEstimated
				// values.
				for (int i=0; i<ncomp; i++) {
					// First estimation of the bubble point temperature is made
					T+=x[i]*Tboiling[i];	
				}
				
				for (int i=0; i<ncomp; i++) {
					//First estimation of the composition of the vapour phase using the Wilson EQ. for K.
					y[i]=x[i]*ThermoLib.KeqWil(TCritic[i],PCritic[i], w[i],Pressure,T);
				}
				//Now, I loop using Eq1. and Eq3., till they converge to make a concordance
				do {
					rhoV = ThermoLib.RhoVapPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,Pressure,T,y);
					phiV = ThermoLib.PhiPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,T,rhoV,y);
					rhoL = ThermoLib.RhoLiqPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,Pressure,T,x);
					phiL = ThermoLib.PhiPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,T,rhoL,x);
					
					TInt=T; 					
					// The -0.0625 power damps the step. sumY = 1.1 gives a factor of ≈ 0.994,
					// lowering T by about 0.6 %, and sumY < 1 raises T.
					T*=Math.pow(sumY(phiL,phiV,x,ncomp), -0.0625); //Eq. 2	
					
					for (int i=0; i<ncomp; i++) {		// Eq. 3
						y[i] = x[i]*phiL[i]/phiV[i]/sumY(phiL,phiV,x,ncomp);
					}
					//check out if the two equations Eq.1 and Eq.3 are in equilibrium

					} while (equalF(phiL,phiV,x,y,ncomp)>eps || Math.abs(TInt-T)/T >eps);
				
				Y1 =y[0];
				EquT=T;
			} else {
				System.out.println ("Please chose the independent property: T or P");
			} // "isothermal pressure or temperature" input loop closed
		}	

		//equalF: sum of the deviations |x_i*phiL_i - y_i*phiV_i| between liquid and vapour phase (Eq.1)
		protected static double equalF(double[] phiL, double[] phiV,double[] x, double[] y, int ncomp){
			double sum = 0;
			for (int i=0; i<ncomp; i++) {
				sum += Math.abs(x[i]*phiL[i]-y[i]*phiV[i]);
					}
				return sum;
				}
		//sumY: sum of x_i*phiL_i/phiV_i, i.e. the unnormalized vapour mole fractions
		protected static double sumY(double[] phiL, double[] phiV,double[] x, int ncomp){
			double sum = 0;
			for (int i=0; i<ncomp; i++) {
				sum += x[i]*phiL[i]/phiV[i];
					}
				return sum;
				}
	   public double getY1(){
	      return Y1;
	   }
	   public double getEquP(){
	      return EquP;
	   }
	   public double getEquT(){
	      return EquT;
	   }

	}
