/*
 * Computes a two-phase flash with the CPA model at fixed temperature, pressure and feed
 * composition zz. Starting K-values come from estimated saturation pressures divided by P. Each
 * pass first solves liqSplit(L) = 0 for the liquid fraction L with MINPACK's lmdif, which calls
 * back through fcn. It then recomputes vapor and liquid densities and fugacity coefficients, sets
 * K = phiL/phiV and rebuilds normalized x and y. The loop stops when equalF falls below 1e-6 or
 * after 50 passes; Ki, count and callFunction are fields that liqSplit and fcn read during each
 * solve.
 */
package syviDex.cubic.cpa;

import syviDex.model.CPA;

import javax.swing.JOptionPane;

import optimization.Minpack_f77;

public class FlashMethodCPA_1Boucle extends FlashMethodCPA_base {
	
	public FlashMethodCPA_1Boucle(CPA cpa,String type,double Temperature,double P_Pa,double[]zz){
		super(cpa,type,Temperature,P_Pa,zz);
	  double eps = 1e-6;
	  phiV = new double[ncomp];
	  phiL = new double[ncomp];
	  double[] PS =new double[ncomp];
	 		
	  for (int i = 0; i<ncomp;i++){
		  System.out.println("i "+TCritic[i]);
		  System.out.println("i "+PCritic[i]);
		  System.out.println("i "+TCritic[i]+" PCritic[i "+PCritic[i]+" w[i "+w[i]);
	  	  PS[i]=cpa.PsatEstimated(TCritic[i],PCritic[i],w[i],Temperature);
	  	  }
				
	   L =0.5;
	   Ki = new double[ncomp];
	  for (int i = 0; i<ncomp;i++){		  
		  // Raoult-type starting K-values, K_i = Psat_i / P.
		  Ki[i]=PS[i]/P_Pa;
		  // The mass balance z = L x + (1-L) y together with y = K x gives x_i = z_i / (L + K_i
		  // (1-L)); these sums are not yet 1, so x and y are normalized below.
		  x[i]=zz[i]/(L+Ki[i]*(1-L));
		  y[i]=Ki[i]*x[i];
	  }

	 double sx = 0;
	 double sy = 0;
	 for (int i = 0; i<ncomp;i++){		  
		  sx=sx+x[i];
		  sy=sy+y[i];
	 }
	 for (int i = 0; i<ncomp;i++){		  
		 x[i]=x[i]/sx;
		 y[i]=y[i]/sy;
	 }

				
			count = 0;
	   // Starting at twice the tolerance makes the loop body run at least once.
	   double sumEqualF = 2*eps;
	  
	while ((sumEqualF>eps)&&(count<50)){
		  count = count+1;
			callFunction = "liqsplit";
			double[] init = new double[2];
					    
			  	// Keeps the solver's starting guess inside [0, 1]; after ten passes, an L at or
			  	// above 1 restarts from 0.5 instead of staying at the pure-liquid bound.
			  	if (L<=0){
					  L = 0.0;
				}
			  	if (L>=1){
			  		if (count>10){
						  L=0.5;
			  		}
			  		else{
			    	L = 1.0;
			  		}
				}
			    init[1] = L;   //choix de L la fraction liquide
			    // Solves liqSplit(L) = 0 using Ki from the previous pass; every evaluation also
			    // overwrites the x and y fields.
			    double[] res = this.solveWithMinPack(1,callFunction,init,epsiMinpack);
			  	L = res[1] ;
		
				
				// Passes 1.0 with y for rhoV and 0.0 with x for rhoL.
				rhoV = cpa.calcRho(Temperature,P_Pa,1.0,y);
				phiV = cpa.PhiHelmCPA(type,AnNum,Temperature,rhoV,y);
				rhoL = cpa.calcRho(Temperature,P_Pa,0.0,x);
							phiL = cpa.PhiHelmCPA(type,AnNum,Temperature,rhoL,x);
				for (int i = 0; i<ncomp;i++){
					// Equal fugacities x_i phiL_i = y_i phiV_i give K_i = y_i / x_i = phiL_i /
					// phiV_i.
					Ki[i]=phiL[i]/phiV[i];
				}
				
				for (int i = 0; i<ncomp;i++){		  
					  x[i]=zz[i]/(L+Ki[i]*(1-L));
					  y[i]=Ki[i]*x[i];
				  }

				  sx = 0;
				  sy = 0;
				 for (int i = 0; i<ncomp;i++){		  
					  sx=sx+x[i];
					  sy=sy+y[i];
				 }
				 for (int i = 0; i<ncomp;i++){		  
					 x[i]=x[i]/sx;
					 y[i]=y[i]/sy;
				 }
			
				 sumEqualF = equalF(phiL, phiV, x, y,ncomp);
	  }
	  // Still off after 50 passes, only a dialog is shown; the last x, y and L remain in the fields.
	  if (sumEqualF>eps){
			System.out.println("FlashMethod 1 : sumEqualF "+sumEqualF);
			System.out.println("FlashMethod 1 : rhoV "+rhoV+" phiV[0] "+phiV[0]+"  rhoL "+rhoL+"  phiL[0] "+phiL[0]+" phiV[1] "+phiV[1] +"  phiL[1] "+phiL[1]);
			
			String message = "Watch out! The Flash algorithm did not converge";
			JOptionPane.showMessageDialog(null, message);
	  }
	
		  if (cpa.debug) {
		       	  System.out.println("Sorti FlashMethod x1="+x[0]+" y1="+y[0]+" P="+P_Pa+" isoT="+Temperature);
		  }
		
	}
	
	
	//Sum of the absolute differences of the fugacities of the compounds in both phases:  
	protected double equalF(double[] phiL, double[] phiV, double[] x, double[] y,int ncomp){
		double sum = 0.0;
		for (int i = 0; i<ncomp; i++){
		      // Pressure is the same in both phases and cancels out, so only x times phi is
		      // compared.
		      sum = sum + Math.abs(x[i]*phiL[i]-y[i]*phiV[i]);
		}
		return sum;
	}


		
	// equation from which the liquid splitting fraction is calculated for a multicomponent system
	private double liqSplit(double L) {
			if (cpa.debug) {
				System.out.println("Temperature : "+Temperature+" L "+L);}
				if (L<=0){
					  L = 0.0;
				}
			  	if (L>=1){
			  		// Same clamping as the outer loop, except an L at or above 1 resets to 0.5
			  		// once count exceeds five.
			  		if (count>5){
						  L=0.5;
			  		}
			  		else{
			    	L = 1.0;
			  		}
				}
				for (int i = 0; i<ncomp;i++){		  
					  x[i]=zz[i]/(L+Ki[i]*(1-L));
					  y[i]=Ki[i]*x[i];
				  }
				  double sx = 0;
				  double sy = 0;
				 for (int i = 0; i<ncomp;i++){		  
					  sx=sx+x[i];
					  sy=sy+y[i];
				 }
				 for (int i = 0; i<ncomp;i++){		  
					 x[i]=x[i]/sx;
					 y[i]=y[i]/sy;
				 }
			
					// The sum equals sum x_i minus sum y_i before normalization, since (1-K_i) x_i
					// = x_i - y_i. For example, z = (0.5, 0.5) and K = (2, 0.5) give -0.5/(2-L) +
					// 0.25/(0.5+0.5L), which is zero at L = 0.5.
					double somme = 0.0;
				  for (int i = 0; i<ncomp;i++){
				     somme = somme+ (1-Ki[i])*zz[i]/(L+Ki[i]*(1-L));
				  }
				  return somme;
					
			}

		  /**
		   * Callback for lmdif with 1-based arrays, so only xx[1] and fvec[1] are used. A negative
		   * L is replaced by its absolute value and values above 1 are capped; because xx is the
		   * solver's own array, lmdif keeps the corrected value.
		   */
		  public void fcn( int mm, int n, double[] xx, double[] fvec, int[] iflag)   {

			
		    if (iflag[1]==1)
		        nfev++;
		    if (iflag[1]==2)
		        njev++;

		   	if (callFunction.equals("liqsplit")) {
	            if (xx[1] < 0){
	               xx[1] = -xx[1];
	           	}
	            if (xx[1] > 1){
	            	xx[1] = 1;
	            }
	            fvec[1] = liqSplit(xx[1]);
	            if (cpa.debug){System.out.println("fvec[1]: "+fvec[1]+"  xx[1]: "+xx[1]+"  Ki[0]: "+Ki[0]);}
			   }	
		   	
		return;
		  }

		  

		/**
		 * Same 1-based setup as the base version, but a large final residual shows no dialog here;
		 * convergence is judged only by the outer loop's equalF check.
		 */
		protected double[] solveWithMinPack(int pbSize, String callFunction, double[] init,double epsi) {
		  int i;
		  
		  int mm = pbSize;
		  int n = pbSize;
		  

		  double[] fvec = new double[mm+1];
		  double[] xx = new double [n+1]; 
		  int[] info = new int [2]; 
		  int[] iflag = new int [2]; 
		  
			this.callFunction =callFunction;
		  
		  for ( i = 0; i < pbSize+1 ; i++ ) {
		      xx[i] = init[i];
		  }
		  
		  iflag[1]=0;
		  this.fcn(mm, n, xx, fvec, iflag);
		  
		  double residu0 = Minpack_f77.enorm_f77(mm, fvec);
		  
		  nfev = 0;
		  njev = 0;
		  
		  double epsfcn = 1.0e-06;
		  Minpack_f77.lmdif2_f77(this, mm, n, xx, fvec, epsi, epsfcn, info);
		      

		  double residu1 = Minpack_f77.enorm_f77(mm, fvec);
		  if (cpa.debug){
			  System.out.println();
			  System.out.println(" Initial L2 norm of the residuals: "+residu0);
			  System.out.println("Final L2 norm of the residuals: "+residu1);
			  System.out.println("Number of function evaluations: "+nfev);
			  System.out.println("Number of Jacobian evaluations: "+njev);
			  System.out.println("Info value: "+info[1]);
			  System.out.println("Final approximate solution: "+callFunction+"   "+xx[1]);
			  System.out.println();
		  }
		  return xx;
		}
}
