/*
 * Fits six parameters of a two-component CPA mixture model (c1, bCPA and a0 for each component) to
 * tabulated T, p, v, h, s data with the Levenberg-Marquardt routine lmdif. main reads the table
 * through litData, builds the shared mixture object mel, then hands fcn to lmdif2_f77, which calls
 * it repeatedly. fcn writes each trial vector into the static arrays c1, bCPA and a0, pushes them
 * into mel, and turns each data row into one residual. litData must run before fcn, since fcn
 * reads nbval and the row arrays that litData fills.
 */
package syviDex.fit;

import syviDex.MixCTPbibSubstance;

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

public class FitCPA_Array implements Lmdif_fcn{
  /**
   * Passed to lmdif2_f77 just before epsfcn.
   */
  final static double epsmch = 2.22044604926e-6;
  /**
   * Incremented in fcn: nfev when lmdif passes iflag[1] equal to 1, njev when it is 2; main resets
   * both after its own first call.
   */
  int nfev = 0;
  int njev = 0;

	static Vector vData;
	/**
	 * Filled by litData with row 0 temperature, 1 pressure, 2 v, 3 h and 4 s; h, p, s, Tval and v
	 * hold copies of the same rows.
	 */
	static double[][] data;
	static double[] h;
	static double[] p;
	static double[] s;
	static double[] Tval;
	static double[] v;
	static String[] titreData;
	static int nbval;
	
	String[] component = new String[2];

	static double[] TCritic = {405.65, 647.13};
	static double[] Pcritic = {11280000.0, 22055007.45};
	static double[] epsPure = {20000.0, 10000.0};
	static double[] betaPure = {0.07, 0.01};
    static double[] wCPA = {0.252608, 0.3442};

	int ncomp = 2;
    static double kij=-0.0005469;
    /**
     * Symmetric binary interaction matrix with a zero diagonal, built from kij.
     */
    static double[][] kijCPA = {{0.0, kij},
                                {kij, 0.0}};
    static double[][] Tbubble;
    static double[][] Tdew;
	static int[][] siteType = {{2, 1}, {2, 1}};
	/**
	 * The six fitted values live in c1, bCPA and a0; fcn overwrites them on every call, so after
	 * the fit they hold the last trial point.
	 */
	static double[] a0 = {0.62992, 0.93833};
	static double[] c1 = {0.831, 0.833};
	// R32: 0.08664 RTc/Pc (7.144e-5 exceeded its liquid molar volume)
	static double[] bCPA = {0.00004376, 0.0000674};
    static int nbTemp = 20;
    static int nbPress = 20;

	/**
	 * Shared by main and fcn; it must be constructed and given its composition before the first
	 * fcn call.
	 */
	static MixCTPbibSubstance mel;

	public static void main(String[] args) {
	/*
	* get output and error into files
	*/
	String fich_out_name = "output.txt";
	String fich_err_name = "error.txt";
	boolean append = true;
	try{
	File fich;
	fich = new File(fich_out_name);
	// Deleting first lets the append-mode streams opened below start from empty files on each run.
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
		mel = new MixCTPbibSubstance("R410ACPA", "R410A_CPA.xml");
	} catch (Exception e) {
		e.printStackTrace();
	}
	// Mole fractions follow the order of comp; 0.6993 + 0.3007 = 1.0.
	double[] fract_mol = {0.6993, 0.3007};
	String[] comp = {"R32", "R125"};
	mel.readXml("R410A_CPA.xml");
	mel.updateComp(comp, fract_mol);


	FitCPA_Array lmFitTest = new FitCPA_Array(); 
	int[] info = new int[2];
		// One residual per data row, so lmdif, which needs m >= n, requires at least six rows.
		int m = nbval;
    int n = 6;
	int[] iflag = new int[2];
	double[] fvec = new double[m+1];
	// fvec and x are 1-based as in the Fortran-style routines: index 0 stays unused, hence the +1
	// sizes.
	double[] x = new double[n+1];

	
	System.out.print("\n\n\n\n\n problem dimensions:  "+n+"  "+m+'\n');


	// start from the current parameter values;
	x[1] = c1[0];
	// bCPA values are of order 1e-5, inside the [0, 1] range fcn enforces, so they pass through
	// unchanged.
	x[2]=bCPA[0];
	x[3]=c1[1];
	x[4]=bCPA[1];
	x[5] = a0[0];
	x[6] = a0[1];
	// get initial norm of residuals at this point;
	iflag[1] = 0;
	// With iflag[1] at 0 neither counter moves; this call also loads the starting parameters into
	// mel.
	lmFitTest.fcn(m, n, x, fvec, iflag);
	double residu0 = Minpack_f77.enorm_f77(m, fvec); 
	// Start solving the problem; 
	lmFitTest.nfev = 0;
	lmFitTest.njev = 0;
	double epsfcn = 0.0001;
	// lmdif calls fcn for each trial point and for its forward-difference Jacobian, whose step is
	// set by epsfcn; on return x holds the final parameters, fvec their residuals and info[1] the
	// stop code.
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
	for (int i=1;i<=n;i++) System.out.print("\tx["+i+"] \t"+ x[i]);


	}//end main


  public void fcn(int m, int n, double x[], double[] fvec, int[] iflag) {
  // keep the parameters within [0, 1]
    for (int l=1;l<=n;l++){
	// Negative values are mirrored and values above 1 clamped, in place: -0.2 becomes 0.2, 1.3
	// becomes 1.0.
	if (x[l]<0.0) x[l]=-x[l];
	if (x[l]>1.0) x[l]=1.0;}
    // The arrays are shared, so the Vector built below carries these new values.
    c1[0]=x[1];
    bCPA[0]=x[2];
    c1[1]=x[3];
    bCPA[1]=x[4];
    a0[0] = x[5];
    a0[1] = x[6];
    if (iflag[1]==1) nfev++;
    if (iflag[1]==2) njev++;
  // in the order CPA.setParameters reads them
  Vector vProp = new Vector();
  vProp.addElement(a0);
  vProp.addElement(c1);
  vProp.addElement(bCPA);
  vProp.addElement(epsPure);
  vProp.addElement(betaPure);
    mel.setParameters(vProp);
	int k=1;
	double test = 0.0;
	double alpha_h = 1.0;
	double alpha_s = 1.0;
	double alpha_p = 0.00001;
	double alpha_v = 1.0;
	for (int i = 0; i < nbval; i++) {
		double T = Tval[i];
		k = i;
		T = Tval[k];
		// Table pressure is scaled by 100000, e.g. 12.5 becomes 1250000; res[0], res[1] and res[5]
		// are read as h, v and s.
		double[] res = mel.calcSubstance(Tval[k], p[k]*100000.0,0.0);
		double hCPA = res[0];
		double sCPA = res[5];
		double vCPA = res[1];
		// Enthalpy error is divided by 300 and volumes are compared as reciprocals: h off by 30, s
		// by 0.01 and 1/v by 0.5 gives 0.1 + 0.01 + 0.5 = 0.61.
		double delta = alpha_h*Math.abs(h[k] - hCPA)/300.0 + alpha_s*Math.abs(s[k] - sCPA) 
                 + alpha_v*Math.abs(1.0/v[k] - 1.0/vCPA);
		// fvec is filled from index 1, one entry per data row, since m = nbval.
		fvec[i + 1] = delta;
                // test only feeds the progress line printed below; lmdif sees fvec alone.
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
			fich = new File("propSubstMel.txt"); 
			FileReader flux_fich; 
			flux_fich = new FileReader(fich); 
			BufferedReader flux_tamp; 
			flux_tamp = new BufferedReader(flux_fich); 
			// The first line is skipped; the second supplies five tab-separated column titles.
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
		// nbval is one less than the stored lines, so the last stored line is never parsed: 21
		// stored lines give 20 rows. With no stored lines it is -1 and the allocation below
		// throws.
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
			// Each row is read as T, p, v, h, s; a row with fewer than five tokens throws
			// NoSuchElementException.
			data[0][i] = lit_d(st.nextToken());
			Tval[i] = data[0][i]; 
			data[1][i] = lit_d(st.nextToken()); 
			p[i] = data[1][i]; 
			data[2][i] = lit_d(st.nextToken()); 
			v[i] = data[2][i]; 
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
			// Unparsable text shows a dialog and yields 0, which then enters the fit as a real
			// value.
			DD = new Double(s); 
			return DD.doubleValue();  
			} catch (NumberFormatException nfe){ 
				String message = "Watch out! the number format is inadequate."; 
				JOptionPane.showMessageDialog(new JFrame(), message); 
				return 0; 
				} 
		}
	double getProp(int index, Vector v){
		//returns the value of a property of pure component index in a vector of properties 
		Double prop;
  		// Throws ClassCastException unless the element at index is a Double.
  		prop = (Double) v.elementAt(index);
  		return prop.doubleValue();
	}
	
	double[] getPropArray(int index, Vector v) {
		double[] res;
  		// Returns the stored array itself, so changes to it also show through the Vector.
  		res = (double[]) v.elementAt(index);
  		return res;
	}

}
