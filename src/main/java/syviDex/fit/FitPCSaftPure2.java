/*
 * Runs the same saturation-data fit for n-pentane, with its own start values, model file and data
 * file. main configures mel, loads the table into static arrays through litData, and drives
 * Minpack_f77.lmdif2_f77. The solver calls fcn back, and each fcn call pushes the trial parameters
 * into the static arrays and mel before it builds pressure and volume residuals. Unlike the
 * isobutane version, only m, sigma and epsilon are passed to the model.
 */
package syviDex.fit;

import syviDex.MixCTPbibSubstance;
import syviDex.MonoPhaseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import optimization.Lmdif_fcn;
import optimization.Minpack_f77;


public class FitPCSaftPure2 implements Lmdif_fcn {
    static final double epsmch = 2.22044604926e-6;
    /**
     * Incremented in fcn according to iflag[1]; main zeroes them after its own first evaluation.
     */
    int nfev = 0;
    int njev = 0;
    static Vector<Object> vData;
    static double[][] data;
    static double h[];
    static double p[];
    static double s[];
    static double Tval[];
    static double v[];
    static String[] titreData;
    static int nbval;
    String[] component = new String[1];
    static double[] TCritic = {460.35};
    static double[] Pcritic = {3.378e6};
    /**
     * Initial guesses, replaced by each trial vector that fcn receives.
     */
    static double[] m = {2.6896};
    static double[] sigmaPure = {3.7729};
    static double[] epsI = {231.2};
    static double[] w = {0.2274};
    int ncomp = 1;
    static MixCTPbibSubstance mel;

  public static void main (String args[]) {

        // Clears both log files; the streams below append, so stale text would otherwise remain.
        try {
            File fich = new File("output.txt");
            fich.delete();
            fich = new File("error.txt");
            fich.delete();
        }
        catch (SecurityException sexception) {
            sexception.printStackTrace();
            String msg =
                    "Error deleting output or error file. Check your security privileges";
            msg += ("\nor install the Thermoptim security access pack.");
            JOptionPane.showMessageDialog (new JFrame(), msg);
        }
        try {
            System.setOut (new PrintStream (new FileOutputStream (
                    "output.txt", true)));
        }
        catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        try {
            System.setErr (new PrintStream (new FileOutputStream (
                    "error.txt", true)));
        }
        catch (IOException ioexception) {
            ioexception.printStackTrace();
        }

	    // Sets nbval, which the problem size below depends on.
	    litData();
    try {
  		mel = new MixCTPbibSubstance("n-pentane","pentane_PCSaft.xml");
    } catch (Exception e) {
              e.printStackTrace();
        }
   	double[] fract_mol = {1.0};
   	String[] comp = {"n-pentane"};
    mel.readXml("pentane_PCSaft.xml");
    mel.updateComp(comp, fract_mol);

    FitPCSaftPure2 lmFitTest = new FitPCSaftPure2();
    int[] info = new int[2];
    // Residual count: a pressure and a volume term for each point.
    int mm = 2*nbval;
    int n = 3;
    int[] iflag = new int[2];
    // Sized with one spare slot for the 1-based indexing.
    double fvec[] = new double[mm+1];
    double x[] = new double[n+1];

    System.out.print ("\n\n\n\n\n problem dimensions: "+" " + n + "  " + mm + "\n");
    x[1] = m[0];
    x[2] = sigmaPure[0];
    x[3] = epsI[0];

    iflag[1] = 0;
    // Evaluated with flag value 0 only to get the starting residual norm.
    lmFitTest.fcn(mm, n, x, fvec,iflag);
    double residu0 = Minpack_f77.enorm_f77(mm, fvec);
    lmFitTest.nfev = 0;
    lmFitTest.njev = 0;
       double epsfcn = 1.e-6 ;
       // When this returns, fvec holds the residuals that main uses for the final norm, and
       // info[1] holds the solver status.
       Minpack_f77.lmdif2_f77 (
              lmFitTest, mm, n, x, fvec, epsmch, epsfcn,info);
        double residu1 = Minpack_f77.enorm_f77(mm, fvec);
        System.out.println ("\n Initial L2 norm of the residuals: " + residu0
                + "\n Final L2 norm of the residuals: " + residu1
                + "\n Number of function evaluations: " + lmFitTest.nfev
                + "\n Number of Jacobian evaluations: " + lmFitTest.njev
                + "\n Info value: " + info[1]);
		System.out.println ();
		System.out.println ("precision: \t"+residu1);

	                  for (int i = 1; i <= n; i++)
                           System.out.print ("	x[" + i + "]="+x[i]+";");


	}

	public void fcn(int mm, int n,
                           double x[], double fvec[],int iflag[]) {

	                  // Negative trial values are mirrored to positive, and m is limited to 4.
	                  for (int i = 1; i <= n; i++)
                           if (x[i] < 0) x[i] = -x[i];
		              if (x[1] > 4)  x[1] = 4;
 		m[0] = x[1];
 		sigmaPure[0] = x[2];
  		epsI[0] = x[3];
		// Only three entries are passed here, with no w.
		Vector<Object>	vProp = new Vector<Object>() ;
  		vProp.addElement(m);
   		vProp.addElement(sigmaPure);
		vProp.addElement(epsI) ;
		mel.setParameters (vProp);


		if (iflag[1] == 1 ) 		nfev++;
		if (iflag[1] == 2 )		njev++;

    double test = 0 ;
    // With these two weights at zero, enthalpy and entropy never affect the residuals.
    double alpha_h = 0;
    double alpha_s = 0;
    double alpha_p = 0.001;
    double alpha_v = 0.1;


        for (   int k = 0 ;
                k < nbval ;
                k++) {
       double[] res;

       // Kept as the pressure for the point when the saturation solve throws.
       double Psat=100;
 		 try {
     	    // Phase index 0 applies for k < nbval/2+1: with nbval = 7, points 0 to 3 use it and
     	    // points 4 to 6 use index 1.
     	    if ( k < nbval/2+1) { Psat = mel.getSatPressure (Tval[k], 0);
          }
      		else { Psat = mel.getSatPressure (Tval[k],  1);}
     		  }
		  catch (MonoPhaseException e) {
			e.printStackTrace();
		  }
 // Evaluated 0.1 K on the side of saturation that matches the chosen phase index.
 if ( k < nbval/2+1)   { res = mel.calcSubstance (Tval[k]-0.1, Psat, 0); }
      else            { res = mel.calcSubstance (Tval[k]+0.1, Psat, 1); }
	   double hCPA=res[0];
	   double sCPA=res[5];
	   double vCPA=res[1];





 // Absolute pressure mismatch weighted by 0.001, after scaling the tabulated pressure by 100000.
 double delta = alpha_h * Math.abs(h[k]-hCPA)/300  +  alpha_s * Math.abs(s[k]-sCPA) +   alpha_p * Math.abs(p[k]*100000-Psat) ;
  test += delta;
  fvec[k + 1] = delta;

  // Weighted mismatch of reciprocal volumes, stored in the second half of fvec.
  delta = alpha_h * Math.abs(h[k]-hCPA)/300 +  alpha_s * Math.abs(s[k]-sCPA) + alpha_v * Math.abs(1/v[k]-1/vCPA);
  fvec[k + 1 + nbval] = delta;
  test += delta;


}
	// Progress line showing the residual sum and the current trial vector.
	System.out.println ("FitPCSaft "+nfev+" test "+test) ;
 	 for (int l = 1; l <= n; l++) System.out.print (	"	x[" + l + "] \t"+x[l]);
  System.out.println ();
	 }

/**
 * Loads the n-pentane table: first line skipped, second line split into column titles, and the
 * remaining lines kept as rows.
 */
public static void litData() {

  vData = new Vector<Object>();
  try {
    File fich = new File("propSubst-n-pentane.txt");
    FileReader flux_fich = new FileReader(fich);
    BufferedReader flux_tamp = new BufferedReader(flux_fich);
    String ligne_data = flux_tamp.readLine();
    ligne_data = flux_tamp.readLine();
    titreData = new String[5];
    StringTokenizer st = new StringTokenizer(ligne_data, "\t");
    titreData[0] = st.nextToken();
    titreData[1] = st.nextToken();
    titreData[2] = st.nextToken();
    titreData[3] = st.nextToken();
    titreData[4] = st.nextToken();
    ligne_data = flux_tamp.readLine();
    while (ligne_data != null) {
      vData.addElement(ligne_data);
      ligne_data = flux_tamp.readLine();
    }
    flux_tamp.close();
    flux_fich.close();
  }
  catch (IOException e) {
    String message = "fich_data_mal_conf";
    JOptionPane.showMessageDialog(new JFrame(), message);
    e.printStackTrace();
  }
  // Drops the final stored row from the fit.
  nbval = vData.size() - 1;
  data = new double[5][nbval];
  h= new double[nbval];
  p= new double[nbval];
  s= new double[nbval];
  Tval= new double[nbval];
  v= new double[nbval];
  for (int i = 0; i < (vData.size() - 1); i++) {
    String ligne_data = (String) vData.elementAt(i);
    StringTokenizer st = new StringTokenizer(ligne_data, "\t");
    data[0][i] = lit_d(st.nextToken());
    Tval[i]=data[0][i];
    data[1][i] = lit_d(st.nextToken());
    p[i]=data[1][i];
    data[2][i] = lit_d(st.nextToken());
    v[i]=data[2][i];
    // Enthalpy and entropy columns are not read; both stay zero.
    data[3][i] = 0 ;
    h[i]=data[3][i];
    data[4][i] = 0;
    s[i]=data[4][i];
  }
}
	 /**
	  * A parse failure yields 0 after a warning dialog.
	  */
	 public static double lit_d(String s) {
                   double D = 0;
        try {
            D = Double.parseDouble(s);
        }
        catch (NumberFormatException nfe) {
           String message = "Watch out! the number format is inadequate.";
         JOptionPane.showMessageDialog(new JFrame(), message);
        }
          return D;
	}

}
