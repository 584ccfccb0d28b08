/*
 * Fits the three Mathias-Copeman coefficients held in mc for the pure fluid r1234ze. main reads
 * the reference table with litData, builds mel, seeds mc and runs lmdif2_f77, which calls fcn for
 * each trial vector. fcn copies the trial values into the static mc array, passes it to mel, then
 * for every row computes a saturation pressure and a saturated state and fills two residuals: one
 * from h, s and pressure, one from density. litData must run before fcn, which reads nbval and the
 * row arrays.
 */
package syviDex.fit;

import syviDex.MixCTPbibSubstance;
import syviDex.MonoPhaseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import optimization.Lmdif_fcn;
import optimization.Minpack_f77;

/**
 * Fits the three Mathias-Copeman parameters of a cubic equation of state
 * to tabulated saturation properties, using the Levenberg-Marquardt routine lmdif.
 */

public class FitCubicMathiasCopeman implements Lmdif_fcn{
  /**
   * Passed to lmdif2_f77 just before epsfcn.
   */
  final static double epsmch = 2.22044604926e-6;
  /**
   * Incremented in fcn for iflag[1] of 1 and 2; main zeroes both after its first evaluation.
   */
  int nfev = 0;
  int njev = 0;

	static Vector vData;
	static double[][] data;
	static double[] h;
	static double[] p;
	static double[] s;
	static double[] Tval;
	static double[] v;
	static String[] titreData;
	static int nbval;
	
	String[] component = new String[1];

	/**
	 * One entry each, for the single component.
	 */
	static double[] TCritic = {382.55};
	static double[] Pcritic = {3336000.0};

	int ncomp = 1;

	/**
	 * Overwritten in main before the fit and rewritten by fcn on every call, so after the run it
	 * holds the last trial point.
	 */
	static double[] mc = {0.7986, -0.4477, 1.7261};

	/**
	 * Shared by main and fcn; it must have its composition set before fcn runs.
	 */
	static MixCTPbibSubstance mel;

	public static void main(String[] args) {
	/*
	* get output and error into files
	*/
	mc[0] = 0.0;
	mc[1] = 0.0;
	mc[2] = 0.0;
	String fich_out_name = "output.txt";
	String fich_err_name = "error.txt";
	boolean append = true;
	try{
	File fich;
	fich = new File(fich_out_name);
	// Deleting first lets the append-mode streams below begin with empty files on each run.
	fich.delete();
	fich = new File(fich_err_name);
	fich.delete();
	} catch (SecurityException sexception) {sexception.printStackTrace();
	String msg = "Error deleting output or error file. Check your security privileges";
	msg = msg.concat("\nor install the Thermoptim security access pack.");
	JOptionPane.showMessageDialog(new JFrame(), msg);}
	try{
	System.setOut(new PrintStream(
	new FileOutputStream(fich_out_name, append)));
	} catch (java.io.IOException ioexception) {ioexception.printStackTrace();}

	try{
	System.setErr(new PrintStream(
	new FileOutputStream(fich_err_name, append)));
	} catch (java.io.IOException ioexception) {ioexception.printStackTrace();}
	litData();
	try {
		mel = new MixCTPbibSubstance("r1234ze", "r1234ze.xml");
	} catch (Exception e) {
		e.printStackTrace();
	}
	// Pure fluid: one component with mole fraction 1.
	double[] fract_mol = {1};
	String[] comp = {"r1234ze"};
	mel.readXml("r1234ze.xml");
	mel.updateComp(comp, fract_mol);
	


	FitCubicMathiasCopeman lmFitTest = new FitCubicMathiasCopeman(); 
	int[] info = new int[2];
	// Two residuals per row, 1-based: fvec[k + 1] carries the h, s and pressure terms, and fvec[k + 1 + nbval]
	// carries the density term.
	int m = 2 * nbval;
    int n = 3;
	int[] iflag = new int[2];
	// Sizes are m + 1 and n + 1 because these Fortran-style arrays leave index 0 unused.
	double[] fvec = new double[m + 1];
	double[] x = new double[n + 1];

	mc[0] = 0.8723280305961313;
	mc[1] = -0.6766899740026686;
	mc[2] = 2.7952520965575003;
	mc[0] = 0.8723280305961313;
	mc[1] = -0.6766899740026686;
	// Only the last assignments take effect, so the start point is about 0.8723, -0.6767, 2.4871.
	mc[2] = 2.4870564614908077;
	System.out.print("\n\n\n\n\n problem dimensions:  "+n+"  "+m+'\n');


	// start from the initial point;
	x[1] = mc[0];
	x[2] = mc[1];
	x[3] = mc[2];
	// get initial norm of residuals at this point;
	iflag[1] = 0;
	// iflag[1] = 0 leaves both counters at zero; the call also loads the starting mc into mel.
	lmFitTest.fcn(m, n, x, fvec, iflag);
	double residu0 = Minpack_f77.enorm_f77(m, fvec); 
	// Start solving the problem; 
	lmFitTest.nfev = 0;
	lmFitTest.njev = 0;
	// Step size lmdif uses for its forward-difference Jacobian.
	double epsfcn = 0.000001;
	// On return x holds the final coefficients, fvec their residuals and info[1] the stop code.
	Minpack_f77.lmdif2_f77(lmFitTest,m,n,x,fvec,epsmch,epsfcn,info);
	double residu1 = Minpack_f77.enorm_f77(m, fvec); 

	// print final call information; 
	System.out.println("\n Initial L2 norm of the residuals: " + residu0 + 
		   "\n Final L2 norm of the residuals: " + residu1 + 
                        "\n Number of function evaluations: " + lmFitTest.nfev +
			   "\n Number of Jacobian evaluations: " + lmFitTest.njev + 
			   "\n Info value: " + info[1]);
	System.out.println();

	System.out.println("precision: \t"+residu1);
	for (int i=1;i<=n;i++) System.out.print("\tx["+i+"]="+ x[i]+";");


	}//end main


  public void fcn(int m, int n, double x[], double[] fvec, int[] iflag) {
    // The trial vector is copied as is, with no bounds applied.
    mc[0]=x[1];
    mc[1]=x[2];
    mc[2]=x[3];
    System.out.print("\t nbval\t"+ nbval+"\n");
    Vector vProp = new Vector();
    vProp.addElement(mc);
    // The Vector holds the mc array itself, so mel receives the values just written.
    mel.setParameters(vProp);
    if (iflag[1]==1) nfev++;
    if (iflag[1]==2) njev++;
	int k = 1;
	double test = 0.0;
	double alpha_h = 0.3;
	double alpha_s = 1;
	double alpha_p = 0.001;
	double alpha_v = 0.1;
	// first half of the data on the liquid side, second half on the vapour side
	for (k=0; k<nbval;  k++) {
		// If getSatPressure throws MonoPhaseException, this fallback of 100 is used for the row.
		double Psat = 100;
		try {
			// Rows up to nbval/2 (integer division) use quality 0, later rows quality 1; with
			// nbval = 9, nbval/2 is 4, so rows 0 to 4 are liquid and 5 to 8 vapour.
			if (k <= nbval/2)
				Psat = mel.getSatPressure(Tval[k], 0.0);
			else
				Psat = mel.getSatPressure(Tval[k], 1.0);
		} catch (MonoPhaseException e) {
			e.printStackTrace();
		}
		double[] res;
		// T is moved 0.001 below saturation for liquid and above it for vapour, so the state at
		// Psat falls on the chosen side of the curve.
		if (k <= nbval/2)
			res = mel.calcSubstance(Tval[k] - 0.001, Psat ,0.0);
		else
			res = mel.calcSubstance(Tval[k] + 0.001, Psat ,1.0);
		// res[0], res[1] and res[5] are read as h, v and s; constants are added to h and s before
		// comparison, and only the last pair, 231.0 and 0.07, reaches the residuals.
		double hCPA = res[0] + 397.5;
		double sCPA = res[5] + 0.94;
		double vCPA = res[1];
		hCPA = res[0] + 235.0;
		sCPA = res[5] + 0.035;
		vCPA = res[1];
		hCPA = res[0] + 231.0;
		sCPA = res[5] + 0.07;
		vCPA = res[1];
		// Logged per row to output.txt; the model pressure is divided by 100000 to match the
		// table's p column.
		System.out.println("T\t" + Tval[k] + "\tP_MC\t" + Psat/100000.0 + 
				"\t p[k] \t" + p[k] + "\t h[k] \t" + h[k] + "\t hMC \t" + hCPA +
				"\t s[k] \t" + s[k] + "\t sMC \t" + sCPA + "\t v[k] \t" + v[k] + "\t vMC \t" + vCPA);
		double delta = alpha_p * Math.abs(p[k]*100000.0 - Psat);
		// Table pressure is scaled by 100000 before comparison; h off by 10, s by 0.02 and
		// pressure by 5000 gives 3 + 0.02 + 5 = 8.02.
		delta = alpha_h * Math.abs(h[k] - hCPA) 
				+ alpha_s * Math.abs(s[k] - sCPA) 
				+ alpha_p * Math.abs(p[k]*100000.0 - Psat) ;
		test = test + delta;
		fvec[k + 1] = delta;
		delta = alpha_h * Math.abs(h[k] - hCPA)/300.0 
                 + alpha_s * Math.abs(s[k] - sCPA) 
                 + alpha_v * Math.abs(1.0/v[k] - 1.0/vCPA);
		// Only the density term is stored in the second half of fvec: 1/v off by 2 gives 0.2.
		delta =  alpha_v * Math.abs(1.0/v[k] - 1.0/vCPA);
		fvec[k + 1 + nbval] = delta;
		// test sums both residuals of every row and only feeds the progress line below.
		test = test + delta;
	}

	System.out.println("FitCPA " + nfev + " test " + test);
  	for (int l=1;l<=n;l++) System.out.print("\tx["+l+"] \t"+ x[l]);	
  	System.out.println();
  }

/*	
*  Read measures values of properties 
*/	
	public static void litData(){ 	
		vData = new Vector(); 
		String ligne_data; 
		try{ File fich; 
			fich = new File("propr1234zeRefprop.txt");
			FileReader flux_fich; 
			flux_fich = new FileReader(fich); 
			BufferedReader flux_tamp; 
			flux_tamp = new BufferedReader(flux_fich); 
			// The first line is skipped, the second gives five tab-separated titles, and data
			// begins on the third.
			ligne_data = flux_tamp.readLine(); 
			
			ligne_data = flux_tamp.readLine(); 
			titreData = new String[5]; 
			StringTokenizer st = new StringTokenizer(ligne_data, "\t"); 
			titreData[0] = st.nextToken(); 
			titreData[1] = st.nextToken(); 
			titreData[2] = st.nextToken(); 
			titreData[3] = st.nextToken(); 
			titreData[4] = st.nextToken(); 
			
			ligne_data = flux_tamp.readLine(); 
			
			while (ligne_data != null){ 
				vData.addElement(ligne_data); 
				
				ligne_data = flux_tamp.readLine(); } 
			flux_tamp.close();
			flux_fich.close();
		} catch (java.io.IOException e) { 
			String message = "fich_data_mal_conf"; 
			JOptionPane.showMessageDialog(new JFrame(), message); 
			e.printStackTrace(); } 
		// One less than the stored lines, so the final line is not parsed; with none stored nbval
		// is -1 and the allocations throw.
		nbval = vData.size() - 1; 
		data = new double[5][nbval]; 
		h = new double[nbval];
		p = new double[nbval];
		s = new double[nbval];
		Tval = new double[nbval];
		v = new double[nbval]; 
		for (int i = 0; i < (vData.size() - 1); i++){ 
			ligne_data = (String) vData.elementAt(i); 
			StringTokenizer st = new StringTokenizer(ligne_data, "\t"); 
			// Each row is read as T, p, v, h, s; fewer than five tokens throws
			// NoSuchElementException.
			data[0][i] = lit_d(st.nextToken());
			Tval[i] = data[0][i]; 
			data[1][i] = lit_d(st.nextToken()); 
			p[i] = data[1][i]; 
			data[2][i] = lit_d(st.nextToken()); 
			v[i] = data[2][i]; 
			h[i] = 0;
			s[i] = 0; 
			data[3][i] = lit_d(st.nextToken()); 
			h[i] = data[3][i]; 
			data[4][i] = lit_d(st.nextToken()); 
			s[i] = data[4][i]; 

			} 
	} 
		
	/* 
	* Reads a double
	* Requires a String which can be transformed into a double, otherwise returns 0. 
	*/ 

	public static double lit_d(String s){ 
		Double DD; 
		try{ 
			// Unparsable text shows a dialog and gives 0, which then counts as data in the fit.
			DD = new Double(s); 
			return DD.doubleValue();  
			} catch (NumberFormatException nfe){ 
				String message = "Watch out! the number format is inadequate."; 
				JOptionPane.showMessageDialog(new JFrame(), message); 
				return 0; 
				} 
		}

};
