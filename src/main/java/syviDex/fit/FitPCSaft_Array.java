package syviDex.fit;

import syviDex.MixCTPbibSubstance;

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

/**
 * Fits m, sigma and epsilon of both components of R410A (R32, R125) against data from
 * propSubstMel.txt. The binary parameter kij stays fixed.
 */
public class FitPCSaft_Array implements Lmdif_fcn {

	/** Tolerance passed to the fit routine. */
	final static double epsmch = 2.22044604926E-6;
	int nfev = 0;
	int njev = 0;
	static Vector vData;
	//data[0] : TEMPERATURES
	//data[1] : PRESSURES
	//data[2] : V mol-1
	//data[3] : H
	//data[4] : S
	
	static double[][] data;
	static double[] h,p,s,Tval,v;
	static String[] titreData;
	static int nbval;
	/*	- permet de définir les paramètres pour évaluer les prop de
	 * la substance
	 */
	String[] component = new String[2];
	// Tcrit, Pcrit,m, sigma, epsI, w
	static double[] TCritic = {405.65, 647.13};
	static double[] Pcritic = {11.2800E6,22.05500745E6};
	/**
	 * x[1..6] start from these arrays, and fcn writes the fitted values back into them on every
	 * call.
	 */
	static double[] m = {2.7640, 3.1030};
	static double[] sigmaPure = {2.7540, 3.1270};
	static double[] epsI = {173.158, 156.891};
	static double[] w = {0.2769, 0.3052};
	
	int   ncomp = 2;
	
	static double kij = -0.0005469;
	/**
	 * Symmetric with a zero diagonal.
	 */
	static double[][] kijCPA = {{0,kij},{kij,0}};
	static double[][] Tbubble;
	static double[][] Tdew;
	static int nbTemp = 20;
	static int nbPress = 20;
	
	static MixCTPbibSubstance mel;
	
	public static void main(String[] args) {

		/**
		 * The variable fich define the file output.
		 */
		File fich;
		
		//output and error files
		try{
			fich = new File("output.txt");
			fich.delete();
			fich = new File("error.txt");
			fich.delete();
		}
		catch(SecurityException sexception){
			sexception.printStackTrace();
			String msg = ("Error deleting output or error file. Check your security privileges");
			msg += "\nor install the Thermoptim security access pack.";
			JOptionPane.showMessageDialog(new JFrame() , msg);
		}
		try
		{System.setOut(new PrintStream(new FileOutputStream("output.txt", true)));}
		catch (IOException ioexception)
		{ioexception.printStackTrace();}
		try
		{System.setErr(new PrintStream(new FileOutputStream("error.txt", true)));}
		catch (IOException ioexception1)
		{ioexception1.printStackTrace();}
		
		// Must run before mm is computed, since nbval sets mm.
		litData();
		/**gettin the parameters of the substance*/
		try{
			mel = new MixCTPbibSubstance("R410ASaft", "R410A_PCSaft.xml");
		}	
		catch(Exception e){
			e.printStackTrace();
		}
		// Mole fractions follow the order of comp: 0.6993 + 0.3007 = 1.0.
		double[] fract_mol = {0.6993, 0.3007};
		String[] comp = {"R32", "R125"};
		mel.readXml("R410A_PCSaft.xml");
		mel.updateComp(comp, fract_mol);

		/**
		 * Here we construct the problem to be solved: mm is the number
		 * of residuals, n the number of fitted parameters.
		 * The initial parameters values, x, must be provided by the user.
		 * 
		 * lmFitTest is a wrapper to our function that follows the calling
		 * specification of the original Levenberg-Marquardt FORTRAN file.
		 *
		 * info is a result structure which contains some information about the
		 * fitting after calling Minpack_f77.lmdif2_f77.
		 */
		FitPCSaft_Array lmFitTest = new FitPCSaft_Array();
		int[] info  = new int[2];
		// One residual per data point, so mm = nbval.
		int mm = nbval;
		int n = 6;
		int[] iflag = new int[2]; /* used during fit to convey when to call the function */
		double[] fvec=new double[mm+1];/* 1 dimensionnal array for function residuals */
				// Minpack_f77 reads x from index 1, so x[0] is ignored.
				double[] x = new double[n+1] ;// array for initial parameter value & placeholder
		/*
		 * We pick x's initial values.
		 * */
		System.out.print("\n\n\n\n\n problem dimensions:  "+n+"  "+mm+"\n");
		// Layout: x[1], x[2] are m and sigma of component 0; x[3], x[4] the same for component 1;
		// x[5], x[6] are epsilon of 0 and 1. fcn unpacks the same layout.
		x[1]= m[0];x[2]=sigmaPure[0];
		x[3] = m[1];x[4] = sigmaPure[1];
		x[5] = epsI[0];x[6] = epsI[1];
		iflag[1] = 0;

		/**
		 * The function Minpack_f77.enorm_f77 returns a double precision value free from 
		 * destructive underflow and overflow.
		 */
		lmFitTest.fcn(mm,n,x,fvec,iflag);
		double residu0 = Minpack_f77.enorm_f77(mm, fvec);

		// The evaluation above used iflag[1] = 0 and counted nothing; the counters restart for the
		// solver's calls.
		lmFitTest.nfev=0;
		lmFitTest.njev=0;
		// step used for the forward-difference Jacobian
		double epsfcn=0.0001;

		/**
		 * Here we call the Levenberg Marquardt routine, Minpack_f77.lmdif2_f77.
		 * 
		 * The access to the library is made through the lmFitTest object 
		 * which implements the optimization.Lmdif_fcn interface.
		 * 
		 * The method fcn needs to be implemented for lmFitTest to work;
		 */
		Minpack_f77.lmdif2_f77(lmFitTest, mm, n, x, fvec, epsmch, epsfcn, info);

		/**Check to see if the fit is good: */
		double residu1 = Minpack_f77.enorm_f77(mm, fvec);
		System.out.println("\n Initial L2 norm of the residuals: "+residu0+
				"\n Final L2 norm of the residuals: "+residu1+
				"\n Number of function evaluations: "+lmFitTest.nfev+
				"\n Number of Jacobian evaluations: "+lmFitTest.njev+ 
				"\n Info value: "+info[1]);
		System.out.println();
		System.out.println("precision: \t"+residu1);
		for (int i=1;i<=n;i++) {
			System.out.print("\tx["+i+"] \t"+x[i]);
		}
	}

	public void fcn(int mm, int n, double x[], double fvec[], int iflag[]) {

		/**
		 * Required by the Lmdif_fcn interface.
		 * It calculates "functions" (function residuals)
		 * and return them in fvec[].
		 * iflag[1] = 1 counts a function evaluation, iflag[1] = 2 a Jacobian
		 * evaluation (the jacobian is calculated numerically).
		 */
		for(int l=1;l<=n;l++){
		}
		// Must mirror the packing of x in main.
		m[0] = x[1];sigmaPure[0] = x[2];
		m[1] = x[3];sigmaPure[1] = x[4];
		epsI[0] = x[5]; epsI[1] = x[6];
		
		if(iflag[1] == 1){this.nfev += 1;}
		if(iflag[1] == 2){this.njev += 1;}

		/****************************************
		 * 		ROUTINE D'EVALUATION : 
		 * ==================================*/
		double hCPA, sCPA, vCPA;
		double test = 0;
		double delta=0;
		double alpha_p = 1e-5;
		// The h error is divided by 300, so an error of 300 counts as 1. The errors in s and in
		// density (1/v) enter with weight 1.
		double alpha_h = 1;
		double alpha_s = 1;
		double alpha_v = 1;
		Vector vProp = new Vector();
		// Order is m, sigma, epsilon; kij stays the one of the system file. The vector is rebuilt
		// on every call because x changes.
		vProp.addElement(m);vProp.addElement(sigmaPure);vProp.addElement(epsI);
		mel.setParameters(vProp);
		
		int k = 1;
		double T;
		for(int i=0; i<nbval;i++){
			T = Tval[i];
			k = i;
			T = Tval[k];
				// Evaluated at the measured T and p, with p converted from bar to Pa and flag 0
				// for every point. res[0], res[1] and res[5] are taken as h, v and s.
				double[] res = mel.calcSubstance(Tval[k], p[k]*100000,0);
				hCPA = res[0];
				sCPA = res[5];
				vCPA = res[1];
			
			delta = (alpha_h*Math.abs(h[k]-hCPA)/300 + alpha_s*Math.abs(s[k]-sCPA) + alpha_v*Math.abs(1/v[k]-1/vCPA));
			fvec[i + 1] = delta;
			test = test + delta;
			
		}
		
		// test is the plain sum of all residuals and is printed only for tracking.
		System.out.println("FitPCSaft "+this.nfev+" test "+test);
		for (int l=1;l<=n;l++) {
			System.out.print("\tx["+l+"] \t"+x[l]);
		}
		System.out.println();
	}
	
	/**
	 * Line 1 is skipped and line 2 must hold at least five tab-separated titles. Each later line
	 * must give T, p, v, h and s.
	 */
	public static void litData() {
			
		
		String ligne_data;
		vData = new Vector();
		
		try{
			File fich = new File("propSubstMel.txt");
			FileReader flux_fich = new FileReader(fich);
			BufferedReader flux_tamp = new BufferedReader (flux_fich);
			
			// ligne 1/2 - doit contenir les informations sur le mélange
			ligne_data = flux_tamp.readLine();
			
			// ligne 2/2 - doit contenir les titres des grandeurs
			
			ligne_data = flux_tamp.readLine();
			titreData = new String[5];
			StringTokenizer st = new StringTokenizer(ligne_data, "\t");
			titreData[0] = st.nextToken();
			titreData[1] = st.nextToken();
			titreData[2] = st.nextToken();
			titreData[3] = st.nextToken();
			titreData[4] = st.nextToken();
			
			// ligne 3 ou suite. 
			
			ligne_data = flux_tamp.readLine();
			// Every remaining line is stored, but the loop below stops one short, so the last line
			// is never parsed.
			while(ligne_data != null){
				vData.addElement(ligne_data);
				ligne_data = flux_tamp.readLine();
			}
			
			flux_tamp.close();
			flux_fich.close();
		}
		catch(IOException e){
			String message = "fich_data_mal_conf";
			JOptionPane.showMessageDialog(new JFrame(), message);
			
			e.printStackTrace();
		}
		

		// If the file could not be read, vData is empty and nbval is -1, so the allocation below
		// throws NegativeArraySizeException.
		nbval = vData.size()-1;
		data = new double[5][nbval];
		h = new double[nbval];p = new double[nbval];s = new double[nbval];Tval = new double[nbval];v = new double[nbval];
		
		for(int i=0; i<vData.size()-1; i++){
			
			ligne_data = (String)vData.elementAt(i);
			StringTokenizer st = new StringTokenizer(ligne_data, "\t");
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
	
/**
 * Parses a double. On a malformed string it shows a dialog and returns 0.
 */
public static double lit_d(String s){
		
		Double DD;
		
		try { 	
			DD = Double.valueOf(s); 
			return DD.doubleValue();
			
		}
		catch(NumberFormatException nfe) {
			
			String message = "Watch out! the number format is inadequate.";
			JOptionPane.showMessageDialog(new JFrame(), message);
		}
		return 0;
		
	
	}

double getProp(int index, Vector v){

	Double prop = (Double)v.elementAt(index);
	return prop.doubleValue();
}

double[] getPropArray(int index, Vector v) {
	double[] res = (double[])v.elementAt(index);
	return res;
}

}
