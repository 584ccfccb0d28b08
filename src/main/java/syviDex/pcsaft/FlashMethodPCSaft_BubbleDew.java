/*
 * Finds a two-component phase split from the bubble and dew curves. Minpack finds the liquid mole
 * fraction whose bubble temperature at P equals T, then the vapour fraction whose dew temperature
 * equals T, and the lever rule gives L. Only indexes 0 and 1 are used, so the mixture must be
 * binary.
 */
package syviDex.pcsaft;

import syviDex.model.PCSaft;

public class FlashMethodPCSaft_BubbleDew extends FlashMethodPCSaft_base {
  public FlashMethodPCSaft_BubbleDew(PCSaft cpa, String type, double Temperature, double P_Pa,
                                    double[] zz) {
    super(cpa, type, Temperature, P_Pa, zz);

    // Determination de xBubble
    callFunction = "xBubble";
    double[] init = new double[1+1]; 
    // The liquid guess starts halfway between 0 and z0.
    xBubble[0] = zz[0]/2.0;
    init[1] = xBubble[0]; 
    xBubble[1] = 1.0 - xBubble[0];
    double[] res   = solveWithMinPack(1, callFunction, init, epsiMinpack);
    // the solver's point, not the last one fcn was given
    xBubble[0] = res[1];
    xBubble[1] = 1.0 - xBubble[0];
    // x shares the xBubble array instead of holding a copy.
    x = xBubble;

     // Determination de yDew    
    callFunction = "yDew";
    init = new double[1+1]; 
    // The vapour guess starts halfway between z0 and 1.
    yDew[0] = (zz[0]+1.0)/2.0;
    init[1] = yDew[0]; 
    yDew[1] = 1.0 - yDew[0];
    res   = solveWithMinPack(1, callFunction, init, epsiMinpack);
    yDew[0] = res[1];
    yDew[1] = 1.0 - yDew[0];
    y = yDew;
   
    // Lever rule, e.g. z0=0.5, x0=0.6, y0=0.4 gives L=(0.5−0.4)/(0.6−0.4)=0.5.
    L = (zz[0]-y[0])/(x[0]-y[0]);
    System.out.println("sorti FlashMethodPCSaft_BubbleDew y[0]\t"+y[0]+" L\t"+L); 

    rhoV = cpa.calcRho(Temperature, P_Pa, 1, y);
    rhoL = cpa.calcRho(Temperature, P_Pa, 0, x);
    System.out.println("Sorti FlashMethod x1="+ x[0]+" y1="+ y[0]+" P="+P_Pa+" isoT="+Temperature); 
  }
 
  public void fcn(int mm, int n, double xx[], double fvec[], int iflag[]) {
    if (iflag[1] == 1) nfev++;
    if (iflag[1] == 2) njev++;
    if (callFunction.equals("xBubble")) {
      // Keeps the trial fraction strictly inside (0,1). The residual is the temperature gap
      // divided by 2T, so it is dimensionless.
      if  (xx[1] <= 0.0) xx[1] = 1.0e-5;
      if  (xx[1] >= 1.0) xx[1] = 0.99999;
      xBubble[0] = xx[1];
      xBubble[1] = 1.0 - xBubble[0];
      double Tbulle = pcSaft.getBubblePointTemperature(type, P_Pa, xBubble);
      fvec[1] = (Temperature - Tbulle)/2.0/Temperature;
      if (pcSaft.debug)System.out.println("fvec[1]: " + fvec[1] + "  xx[1]: " + xx[1]+"  Tbulle: "+ Tbulle); 
    }
    if (callFunction.equals("yDew")) {
      if  (xx[1] <= 0.0) xx[1] = 1.0e-5;
      if  (xx[1] >= 1.0) xx[1] = 0.99999;
      yDew[0] = xx[1];
      yDew[1] = 1.0 - yDew[0];
      double Trosee = pcSaft.getDewPointTemperature(type, P_Pa, yDew);
      fvec[1] = (Temperature - Trosee)/2.0/Temperature;
      if (pcSaft.debug)System.out.println("fvec[1]: " + fvec[1] + "  xx[1]: " + xx[1]+"  Trosee: "+ Trosee); 
    }
 }
 }
