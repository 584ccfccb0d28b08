/*
 * Holds the state shared by CPA flash calculations and the MINPACK plumbing behind them. The
 * constructor copies the component count and critical data from the CPA object and allocates x, y,
 * xBubble and yDew. As an Lmdif_fcn, this object is passed to lmdif2_f77, which calls fcn back.
 * Subclasses override fcn to fill fvec[1] according to callFunction, which solveWithMinPack sets
 * before solving.
 */
package syviDex.cubic.cpa;

import syviDex.model.CPA;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import optimization.Lmdif_fcn;
import optimization.Minpack_f77;

public class FlashMethodCPA_base implements Lmdif_fcn  
{
	protected String AnNum="An";
	public double rhoV=0.0;
	public double rhoL=0.0;
	public double L=0.0;
	int ncomp;
	public double[] zz;
	public double[] x;
	public double[] y;
	CPA cpa; 
	int nfev=0;
	int njev=0;
	String callFunction="";
	double epsiMinpack = 1e-06;
	int count=0;
	double TCritic[];
	double PCritic[];
	double Temperature;
	double P_Pa;
	String type;
	double[] xBubble;
	double[] yDew;
	double[] Ki;
	double[] phiV;
	double[] phiL;
	double[] w;



		public FlashMethodCPA_base(CPA cpa,String type,double Temperature,double P_Pa,double[]zz){	  
		  // TCritic, PCritic and w refer to the CPA object's own arrays, and zz to the caller's
		  // array. Only x, y, xBubble and yDew are fresh arrays of length ncomp.
		  this.cpa = cpa;
		  ncomp = cpa.ncomp;
		  TCritic=cpa.TCritic;
		  PCritic=cpa.PCritic;
		  w=cpa.w;
		  this.zz=zz;
          this.Temperature=Temperature;
   	      this.P_Pa=P_Pa;
		  this.type = type;
		   
		  this.x = new double[ncomp];
		  this.y = new double[ncomp];
		  this.xBubble = new double[ncomp];
		  this.yDew = new double[ncomp];
		  
		}

		  /**
		   * The default callback only counts evaluations and leaves fvec untouched; subclasses
		   * supply the residual.
		   */
		  public void fcn( int mm, int n, double[] xx, double[] fvec, int[] iflag)   {

		    if (iflag[1]==1)
		        nfev++;
		    if (iflag[1]==2)
		        njev++;
		  }

		  
		  protected double[] solveWithMinPack(int pbSize, String callFunction, double[] init,double epsi) {
			  int i;
			  
			  int mm = pbSize;
			  int n = pbSize;
			  

			  // The arrays are 1-based and index 0 is unused, so they have size pbSize+1, and init
			  // must hold at least pbSize+1 entries.
			  double[] fvec = new double[mm+1];
			  double[] xx = new double [n+1]; 
			  int[] info = new int [2]; 
			  int[] iflag = new int [2]; 
			  
				this.callFunction =callFunction;
			  
			  for ( i = 0; i < pbSize+1 ; i++ ) {
			      xx[i] = init[i];
			  }
			  
			  // An iflag of 0 matches neither counter, so this call only fills fvec for the
			  // initial residual norm.
			  iflag[1]=0;
			  this.fcn(mm, n, xx, fvec, iflag);
			  
			  double residu0 = Minpack_f77.enorm_f77(mm, fvec);
			  
			  nfev = 0;
			  njev = 0;
			  
			  double epsfcn = 1.0e-06;
			  Minpack_f77.lmdif2_f77(this, mm, n, xx, fvec, epsi, epsfcn, info);
			      
			  // calculate the norm of residuals
			  double residu1 = Minpack_f77.enorm_f77(mm, fvec);
			  // A final residual norm above 0.01 only raises a warning dialog; xx is returned
			  // either way.
			  if (residu1 > 0.01) {
				  String message = "Watch out! The Flash algorithm did not converge\nThe residu value is: "+residu1;
					JOptionPane.showMessageDialog(new JFrame(), message) ;
			  }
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
