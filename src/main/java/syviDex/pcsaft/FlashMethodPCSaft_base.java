/*
 * Common state and Minpack driver for flash calculations. The constructor stores the model,
 * conditions and feed and allocates x, y and the bubble and dew arrays. Subclasses override fcn to
 * evaluate the equation named by callFunction, then call solveWithMinPack, which runs lmdif2_f77
 * against this object as the callback.
 */
package syviDex.pcsaft;

import syviDex.model.PCSaft;

import javax.swing.JOptionPane;

import optimization.Lmdif_fcn;
import optimization.Minpack_f77;

public class FlashMethodPCSaft_base implements Lmdif_fcn {
  protected String AnNum = "An"; // method selector passed to ThermoLib.PhiPCSaft

  public double rhoV = 0;
  public double rhoL = 0;
  public double L = 0;

  double P_Pa;
  /**
   * Stored by reference, so it is the caller's own array.
   */
  public double[] zz; // melange Z en moles
  double Temperature;
  int ncomp;
  String type; 
  double[] TCritic, PCritic, w;
  /**
   * Ki, phiV and phiL are not allocated here; subclasses that use them create them.
   */
  double[] Ki;
  PCSaft pcSaft;
  int nfev = 0, njev = 0;
  /**
   * Names the equation fcn must evaluate; solveWithMinPack sets it before solving.
   */
  String callFunction = "";
  double epsiMinpack = 1.0e-6;
  /**
   * Outer iteration counter that subclasses read in their clamping rules.
   */
  int count = 0;
  double[] phiV, phiL;
  double[] xBubble,yDew; 
  public double[] x,y;

  public FlashMethodPCSaft_base(PCSaft cpa, String type, double Temperature, double P_Pa, double[] zz) {
    pcSaft = cpa;
    this.ncomp = cpa.ncomp;
    this.TCritic = cpa.TCritic;
    this.PCritic = cpa.PCritic;
    this.zz = zz;
    this.Temperature = Temperature;
    this.P_Pa = P_Pa;
    this.type = type;
    x = new double[ncomp];
    y = new double[ncomp];
    xBubble = new double[ncomp];
    yDew = new double[ncomp];
  }
  
  /**
   * Default callback that only counts calls, iflag 1 for function and 2 for Jacobian evaluations,
   * and leaves fvec untouched.
   */
  public void fcn(int mm, int n, double xx[], double fvec[], int iflag[]) {
    if (iflag[1] == 1) nfev++;
    if (iflag[1] == 2) njev++;
  } 

  /**
   * Arrays are 1-based as Minpack expects: index 0 is unused and the unknowns occupy 1..pbSize, so
   * init needs pbSize+1 entries.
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
    // iflag 0 marks the initial evaluation, so neither counter counts it.
    iflag[1] = 0;
    fcn(mm, n, xx, fvec, iflag);

    residu0 = Minpack_f77.enorm_f77(mm, fvec);
    nfev = 0;
    njev = 0;
    double epsfcn = 1.0e-6;
    Minpack_f77.lmdif2_f77(this, mm, n, xx, fvec, epsi, epsfcn, info);
    residu1 = Minpack_f77.enorm_f77(mm, fvec);
    // Warns when the final Euclidean norm of the residuals exceeds 0.01; the solution is still
    // returned.
    if (residu1 > 0.01) {
       String message = "Watch out! The Flash algorithm did not converge"+"\n"+
                        "The residu value is: "+residu1;
      JOptionPane.showMessageDialog(null, message);
    }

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
