/*
 * Flash-calculates a mixture at fixed temperature and pressure with a successive-substitution loop
 * around a one-variable solve. Starting K values come from estimated saturation pressures over the
 * system pressure. Each pass solves the material balance for the liquid fraction L with Minpack,
 * evaluates PC-SAFT densities and fugacity coefficients of both phases, and replaces each K with
 * phiL/phiV. The fields x, y, L, Ki, the densities and count are shared state that liqSplit and
 * fcn read and overwrite during the solve.
 */
package syviDex.pcsaft;

import syviDex.model.PCSaft;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import optimization.Minpack_f77;

public class FlashMethodPCSaft_1Boucle extends FlashMethodPCSaft_base {
  public FlashMethodPCSaft_1Boucle(PCSaft cpa, String type, double Temperature, double P_Pa,
                            double[] zz) {
    super(cpa, type, Temperature, P_Pa , zz);
    double eps = 1.0e-6;
    phiV = new double[ncomp];
    phiL = new double[ncomp];
    double PS[] = new double [ncomp]; 

    // Raoult-like start: K = Psat/P for each component.
    for (int i = 0; i < ncomp; i++) 
      PS[i] = cpa.PsatEstimated( cpa.TCritic[i],cpa.PCritic[i], cpa.w[i],Temperature);
    
      L=0.5;
      Ki = new double[ncomp];
      for (int i = 0; i < ncomp; i++) {
        Ki[i] = PS[i] / P_Pa;
        // Example: with Psat twice P, K=2; at L=0.5 and z=0.5, x=0.5/(0.5+2*0.5)=0.333 and
        // y=0.667.
        x[i] = zz[i] / (L + Ki[i] * (1 - L));
        y[i] = Ki[i] * x[i];
    }
    double sx = 0;
    double sy = 0;
    for (int i = 0; i < ncomp; i++) {
      sx+=x[i];
      sy+=y[i];
    }
    // Normalised so each phase sums to one, since the arbitrary start L does not satisfy the
    // material balance.
    for (int i = 0; i < ncomp; i++) {
      x[i]=x[i]/sx;
      y[i]=y[i]/sy;
    }

    double sumEqualF;
    count = 0;
    do {
      count++;
      callFunction="liqsplit"; 
      double[] init = new double[1+1]; 
      // Keeps the solver start inside [0,1]. A value at or above 1 stays 1 for the first ten
      // passes and is reset to 0.5 afterwards, restarting from mid-range.
      if (L <= 0) L = 0;
      if (L >= 1) {
          if (count> 10) L = 0.5;
          else           L = 1;
        }
      init[1] = L; 
      // liqSplit rewrites x and y on every trial L, so they are rebuilt below once K has changed.
      double[] res = solveWithMinPack(1, callFunction, init, epsiMinpack);
      L=res[1]; 

      // Flag 1 is passed for the vapour density with y, and 0 for the liquid density with x.
      rhoV = cpa.calcRho(Temperature, P_Pa, 1, y);
      phiV=ThermoLib.PhiPCSaft(AnNum, cpa.m, cpa.sigmaPure, cpa.epsI, cpa.kij, ncomp, Temperature, rhoV, y);

      rhoL = cpa.calcRho(Temperature, P_Pa, 0, x);
      phiL=ThermoLib.PhiPCSaft(AnNum, cpa.m, cpa.sigmaPure, cpa.epsI, cpa.kij, ncomp, Temperature, rhoL, x);

      // Equal fugacity, x*phiL = y*phiV, gives y/x = phiL/phiV.
      for (int i = 0; i < ncomp; i++) 
        Ki[i] = phiL[i] / phiV[i];

      for (int i = 0; i < ncomp; i++) {
        x[i] = zz[i] / (L + Ki[i] * (1 - L));
        y[i] = Ki[i] * x[i];
      }
      sx = 0;
      sy = 0;
      for (int i = 0; i < ncomp; i++) {
        sx+=x[i];
        sy+=y[i];
      }
      for (int i = 0; i < ncomp; i++) {
        x[i]=x[i]/sx;
        y[i]=y[i]/sy;
      }
      
     // The loop ends when this mismatch drops below 1e-6 or after 50 passes.
     sumEqualF = equalF(phiL,phiV,x,y,ncomp);
    }  while (sumEqualF > eps && count <50) ;
    // Reached only when the 50th pass ran. It prints the last residual and the coefficients of
    // indexes 0 and 1, which needs at least two components, then warns in a dialog.
    if (count >49) {
      System.out.println("FlashMethod 1 : sumEqualF " +sumEqualF); 
      System.out.println("FlashMethod 1 : rhoV "+rhoV+" phiV[0] "+ phiV[0]+"  rhoL "+rhoL+"  phiL[0] "+ phiL[0]+" phiV[1] "+ phiV[1]+"  phiL[1] "+ phiL[1]); 
      String message = "Watch out! The Flash algorithm did not converge";
      JOptionPane.showMessageDialog(new JFrame(), message);
    }
  System.out.println("Sorti FlashMethod x1="+ x[0]+" y1="+ y[0]+" P="+P_Pa+" isoT="+Temperature); 
  }
  
    /**
     * Sums |x_i*phiL_i − y_i*phiV_i| over components. The sum is zero when each component has the
     * same fugacity in both phases.
     */
    protected double equalF(double[] phiL, double[] phiV,double[] x,double[] y,int ncomp) {
      double sum=0;
      for (int i = 0; i < ncomp; i++) 
         sum+=Math.abs(x[i]*phiL[i]-y[i]*phiV[i]);
      return(sum);
    }
  
    /**
     * Material-balance residual for a trial L: sum of (1−K_i)z_i/(L+K_i(1−L)), which is sum(x_i −
     * y_i) before normalisation and is zero at the split. The clamp matches the constructor, but
     * the reset to 0.5 starts after five outer passes. As a side effect it also overwrites x and
     * y.
     */
    private double liqSplit(double L) {
      double somme;
      if (pcSaft.debug) System.out.println("Temperature : "+Temperature+" L " + L);
      if (L <= 0) L = 0;
      if (L >= 1) {
          if (count> 5) L = 0.5;
            else           L = 1;
         }
      for (int i = 0; i < ncomp; i++) {
        x[i] = zz[i] / (L + Ki[i] * (1 - L));
        y[i] = Ki[i] * x[i];
      } 
      double sx = 0;
      double sy = 0;
      for (int i = 0; i < ncomp; i++) {
        sx+=x[i];
        sy+=y[i];
      }
      for (int i = 0; i < ncomp; i++) {
        x[i]=x[i]/sx;
        y[i]=y[i]/sy;
      }
      somme = 0.;
      // Example: z=(0.5,0.5), K=(2,0.5), L=0.5 gives −0.333 + 0.333 = 0, so 0.5 is the root.
      for (int i = 0; i < ncomp; i++) 
        somme+=(1-Ki[i])*zz[i]/(L+Ki[i]*(1-L));
      return(somme);
   }

  /**
   * Minpack callback that handles only "liqsplit". A negative trial L is folded to its absolute
   * value and one above 1 is capped at 1, in place, so the solver continues from the adjusted
   * point.
   */
  public void fcn(int mm, int n, double xx[], double fvec[], int iflag[]) {
    if (iflag[1] == 1) nfev++;
    if (iflag[1] == 2) njev++;
    if (callFunction.equals("liqsplit")) {
      if (xx[1] < 0) xx[1] = -xx[1];
      if (xx[1] > 1) xx[1] = 1.0;
      fvec[1] = liqSplit(xx[1]);
      if (pcSaft.debug)System.out.println("fvec[1]: " + fvec[1] + "  xx[1]: " + xx[1] +  "  Ki[0]: " + Ki[0]);

    }
  }

  /**
   * Same driver as the base class but without the residual dialog. Non-convergence is reported
   * only by the outer loop's check.
   */
  protected double[] solveWithMinPack(int  pbSize, String callFunction, double[] init, double epsi) {
    int mm = pbSize;
    int n = pbSize;
    double[] fvec = new double[mm + 1];
    double[] xx = new double[n + 1];
    int[] info = new int[2];
    int[] iflag = new int[2];
    double residu0, residu1;
    this.callFunction = callFunction;
    for (int i = 0; i < pbSize + 1; i++)  // to begin at xx[1]
      xx[i] = init[i];
    iflag[1] = 0;
    fcn(mm, n, xx, fvec, iflag);

    residu0 = Minpack_f77.enorm_f77(mm, fvec);
    // Reset after the initial evaluation so the counters cover only the solver's own calls.
    nfev = 0;
    njev = 0;
    double epsfcn = 1.0e-6;
    Minpack_f77.lmdif2_f77(this, mm, n, xx, fvec, epsi, epsfcn, info);
    residu1 = Minpack_f77.enorm_f77(mm, fvec);

    if (pcSaft.debug) {
      System.out.println();
      System.out.println(" Initial L2 norm of the residuals: " + residu0);
      System.out.println("Final L2 norm of the residuals: " + residu1);
      System.out.println("Number of function evaluations: " + nfev);
      System.out.println("Number of Jacobian evaluations: " + njev);
      System.out.println("Info value: " + info[1]);
      System.out.println("Final approximate solution: "+callFunction +"   " + xx[1]);
      System.out.println();
    }

    return (xx);
  }

}
