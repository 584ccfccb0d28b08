/*
 * Handles a two-component feed, since only indices 0 and 1 are used. One-unknown MINPACK solves
 * through fcn find the liquid mole fraction whose bubble-point temperature at P equals T, then the
 * vapor mole fraction whose dew-point temperature equals T. The lever rule then gives L, and
 * densities follow for each phase; no fugacity coefficients are computed.
 */
package syviDex.cubic.cpa;

import syviDex.model.CPA;

public class FlashMethodCPA_BubbleDew extends FlashMethodCPA_base {
	
	public FlashMethodCPA_BubbleDew(CPA cpa,String type,double Temperature,double P_Pa,double[]zz){
		super(cpa,type,Temperature,P_Pa,zz);
	
		//Initial cond for liq phase
		callFunction = "xBubble";
		double[] init = new double[2];
		// The liquid guess is halfway between 0 and z0, and the vapor guess halfway between z0 and
		// 1; for example z0 = 0.4 gives 0.2 and 0.7.
		xBubble[0] = zz[0]/2.0;
		init[1] = xBubble[0];
		xBubble[1] = 1.0-xBubble[0];
		
		double[] res = this.solveWithMinPack(1,callFunction,init,epsiMinpack);

		// x now refers to the xBubble array, which holds the composition fcn evaluated last.
		x = xBubble;
		
		
		//initial cond for vapor phase
		callFunction = "yDew";
		init =  new double[2];
		yDew[0] = (zz[0]+1)/2.0;
		init[1] = yDew[0];
		yDew[1] = 1.0-yDew[0];
		
		res = this.solveWithMinPack(1,callFunction,init,epsiMinpack);
		
		y = yDew;
		
		//Calculate the liquid splitting fraction
		L = (zz[0]-y[0])/(x[0]-y[0]);
		
		if (cpa.debug) {
			 System.out.println("sorti FlashMethodCPA_BubbleDew y[0]\t"+y[0]+" L\t"+L);
		}
		
		
				rhoV = cpa.calcRho(Temperature,P_Pa,1.0,y);
				
				rhoL = cpa.calcRho(Temperature,P_Pa,0.0,x);
		
		  if (cpa.debug) {
		       	  System.out.println("Sorti FlashMethod x1="+x[0]+" y1="+y[0]+" P="+P_Pa+" isoT="+Temperature);
		  }
		
	}
	
		  		
		  public void fcn( int mm, int n, double[] xx, double[] fvec, int[] iflag)   {

		    if (iflag[1]==1)
		        nfev++;
		    if (iflag[1]==2)
		        njev++;
		    
		   	if (callFunction.equals("xBubble")) {
	            // Keeps the trial mole fraction strictly inside (0, 1), within [1e-5, 0.99999].
	            if (xx[1] <= 0){
	           	xx[1] = 1.0e-5;
	           	}
	           	if(xx[1] >= 1){
	           	xx[1] = 0.99999;
	           	}
	           	xBubble[0] = xx[1];
	           	xBubble[1] = 1.0-xBubble[0];
	            double Tbulle = cpa.getBubblePointTemperature(type,P_Pa,xBubble);
	            // The residual is the relative temperature mismatch halved; it is zero when the
	            // bubble point equals T.
	            fvec[1] = (Temperature-Tbulle)/2.0/Temperature;
	            if (cpa.debug){System.out.println("fvec[1]: "+fvec[1]+"  xx[1]: "+xx[1]+"  Tbulle: "+Tbulle);}
			   }	

		   	if (callFunction.equals("yDew")) {
	            if (xx[1] <= 0){
	           	xx[1] = 1.0e-5;
	           	}
	           	if(xx[1] >= 1){
	           	xx[1] = 0.99999;
	           	}
	           	yDew[0] = xx[1];
	           	yDew[1] = 1.0-yDew[0];
	            double Trosee = cpa.getDewPointTemperature(type,P_Pa,yDew);
	            fvec[1] = (Temperature-Trosee)/2.0/Temperature;
	            if (cpa.debug){System.out.println("fvec[1]: "+fvec[1]+"  xx[1]: "+xx[1]+"  Trosee: "+Trosee);}
			   }	
		   	
		return;
		  }

}
