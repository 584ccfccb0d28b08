package syviDex.pcsaft;

import syviDex.model.PCSaft;

//DewPointMethod is for black box operation. It gets the isothermash (temperature or pressure), pressure or temperature 
// and returns the dew pressure or temperature and the composition of the liquid phase in equilibrium with the 
// given composition of the vapour phase.

public class DewPointMethod{
	
		protected double Y1; 
		protected double EquP;
		protected double EquT;
		protected String AnNum = "An";

		/**
		 * Only prints. EquT stays at its default of 0.
		 */
		public DewPointMethod() {
			System.out.println("I can calculate dew point pressure or dew point temperature");
			EquP =0.;
			Y1 = 0.;
			System.out.println("Equilibrium Pressure="+EquP+" y1="+Y1);
		}

		/**
		 * This mirrors BubbleMethod, with y given and x solved for, and handles IsoPT the same
		 * way. Y1 ends up holding the liquid fraction x[0].
		 */
		public DewPointMethod(String IsoPT, double[] TCritic, double[] PCritic, double[] w, 
				double[] m, double[] sigmaPure, double[] epsI, double[][] kij, int ncomp,
				double indptProp, double [] y) {

		if (IsoPT.equals("T")){			// I am looking for the dew point pressure
			
				double Temperature = indptProp;
				double [] Psat = new double[ncomp];
				for (int i=0; i<ncomp; i++) {
					Psat[i] = ThermoLib.PsatEstimated(TCritic[i], PCritic[i], w[i], Temperature);}
			
				double rhoV=0;
				double rhoL=0;
				double eps=1e-6;
				double[] x=new double[ncomp];
				double[] phiV =new double[ncomp]; 		
				double[] phiL =new double[ncomp]; 
				double P=0; 		
				double PInt = 10000 ;	

				for (int i=0; i<ncomp; i++) {
					// First estimation of the dew point pressure is made
					P+=y[i]*Psat[i];	
				}
				
				// Starting with x = y means the first liquid density is evaluated at the vapour
				// composition.
				for (int i=0; i<ncomp; i++) {
					//First estimation of the composition of the liquid phase: x = y
					x[i]=y[i];
				}
				
				//Now, I loop using Eq1. and Eq2., till they converge to make a concordance
				do {
					// In this branch the exit test checks only the fugacity mismatch (≤ 1e-6), not
					// the pressure step, and there is no iteration limit.
					rhoV = ThermoLib.RhoVapPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,P,Temperature,y);
					phiV = ThermoLib.PhiPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,Temperature,rhoV,y);
					rhoL = ThermoLib.RhoLiqPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,P,Temperature,x);
					phiL = ThermoLib.PhiPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,Temperature,rhoL,x);
					
					// sumX = Σ x·phiL/phiV tends to 1 as x·phiL approaches y·phiV, so P settles as
					// the phases match.
					PInt=P; 					
					// Here the differences between bubble and dew point Method
					P*=sumX(phiL,phiV,x,ncomp); //like in Eq. 2 but for the X		
					
					for (int i=0; i<ncomp; i++) {		
						// Dividing by sumY (Σ y·phiV/phiL) makes x sum to 1.
						x[i] = y[i]*phiV[i]/phiL[i]/sumY(phiL,phiV,y,ncomp);
					}
					//check out if the two equations for ln(K)_i are in equilibrium

				} while (equalF(phiL,phiV,x,y,ncomp)>eps);
				
				// Y1 holds the first component's liquid fraction here.
				Y1 =x[0];
				EquP=P;
				
				double rho=rhoL;
				double Z = ThermoLib.CompFacPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,Temperature,rhoL,x);
				rhoL=P/Z/ThermoLib.constantR/Temperature;	//this is in MOL/m-3
				rhoL=PCSaft.rhoNbToMolar(rho);
				rho=rhoV;
			Z = ThermoLib.CompFacPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,Temperature,rhoV,y);
			rhoV=P/Z/ThermoLib.constantR/Temperature;	//this is in MOL/m-3
			rhoV=PCSaft.rhoNbToMolar(rho);
			
			} else if (IsoPT.equals("P")) { // I am looking for the dew point temperature
			
			double Pressure = indptProp;	
				
				double[] Tboiling =new double[ncomp];
				// First estimation of the saturation temperature of each compound
				for (int i=0; i<ncomp; i++) {
					Tboiling[i] = ThermoLib.TsatEstimated(TCritic[i], PCritic[i], w[i], Pressure);}
				
				double rhoV=0;
				double rhoL=0;
				double eps=1e-6;
				double[] x=new double[ncomp];
				double[] phiV =new double[ncomp]; 		
				double[] phiL =new double[ncomp]; 
				double T=0; // first estimation of saturation temperature
				double TInt =0; // This is for the constain TInt = T (Eq.2)
				
				// The start temperature is the y-weighted mean of the per-component TsatEstimated
				// values.
				for (int i=0; i<ncomp; i++) {
					// First estimation of the dew point temperature is made
					T+=y[i]*Tboiling[i];	
				}
				
				for (int i=0; i<ncomp; i++) {
					//First estimation of the composition of the liquid phase: x = y
					x[i]=y[i];
				}

				//Now, I loop using Eq1. and Eq3., till they converge to make a concordance
				do {
					rhoV = ThermoLib.RhoVapPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,Pressure,T,y);
					phiV = ThermoLib.PhiPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,T,rhoV,y);
					rhoL = ThermoLib.RhoLiqPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,Pressure,T,x);
					phiL = ThermoLib.PhiPCSaft(AnNum,m,sigmaPure,epsI,kij,ncomp,T,rhoL,x);
					
					TInt=T; 					
					// Both sums use this pass's phi, and sumY is computed once for all components.
					double sumX =sumX(phiL,phiV,x,ncomp);
					double sumY =sumY(phiL,phiV,y,ncomp);
					// This uses the same damping as the bubble temperature. sumX = 0.9 gives
					// 0.9^-0.0625 ≈ 1.0066, raising T by about 0.7 %.
					T*=Math.pow(sumX, -0.0625); //Eq. 2	 Here the differences between bubble and dew point Method		
					
					for (int i=0; i<ncomp; i++) {		
						x[i] = y[i]*phiV[i]/phiL[i]/sumY;
					}
					//check out if the two equations Eq.1 and Eq.3 are in equilibrium

				} while (equalF(phiL,phiV,x,y,ncomp)>eps || Math.abs(TInt-T)/T >eps);
				
				Y1 =x[0];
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
		//sumY: sum of y_i*phiV_i/phiL_i, i.e. the unnormalized liquid mole fractions
		protected static double sumY(double[] phiL, double[] phiV,double[] y, int ncomp){
			double sum = 0;
			for (int i=0; i<ncomp; i++) {
				sum += y[i]*phiV[i]/phiL[i];
					}
				return sum;
				}
		//sumX: sum of x_i*phiL_i/phiV_i
		protected static double sumX(double[] phiL, double[] phiV,double[] x, int ncomp){
			// At convergence this sum is 1.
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
