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

/**
 * Fits one set of m, sigma and epsilon (arrays of length 1) for the R407c mixture against data
 * from propSubstR407c.txt by Levenberg-Marquardt. Data and the substance object are static and
 * shared between main and fcn.
 */
public class FitPCSaftPureCubic implements Lmdif_fcn {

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
	String[] component = new String[1];
	// Tcrit, Pcrit,m, sigma, epsI, w
	static double[] TCritic = {460.35};
	static double[] Pcritic = {3.378E6};
	/**
	 * fcn overwrites the single entries of m, sigmaPure and epsI on every call with the current x.
	 */
	static double[] m = {2.6896};
	static double[] sigmaPure = {3.7729};
	static double[] epsI = {231.2};
	static double[] w = {0.2274};
	
	int   ncomp = 1;
	
	/**
	 * Must be built in main before the first call to fcn.
	 */
	static MixCTPbibSubstance mel;
	
	public static void main(String[] args) {

		/**
		 * The variable fich define the file output.
		 */
		File fich;
		
		//output and error files
		try{
			fich = new File("output.txt");
			// The files are deleted first and reopened below in append mode, so each run starts
			// with empty logs.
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
		
		// Must run before mm is computed, since nbval sizes mm and fvec.
		litData();
		/**gettin the parameters of the substance*/
		try{
			mel = new MixCTPbibSubstance("R407c", "R407c.xml");
		}	
		catch(Exception e){
			e.printStackTrace();
		}
		// R407c as one pseudo-pure component, as the one-element parameter arrays have it.
		double[] fract_mol = {1.};
		String[] comp = {"R407c"};
		mel.readXml("R407c.xml");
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
		FitPCSaftPureCubic lmFitTest = new FitPCSaftPureCubic();
		int[] info  = new int[2];
		// Two residuals per data point, pressure and density: 10 points give mm = 20.
		int mm = 2*nbval;
		int n = 3;
		int[] iflag = new int[2]; /* used during fit to convey when to call the function */
		double[] fvec=new double[mm+1];/* 1 dimensionnal array for function residuals */
				// Minpack_f77 reads x from index 1, so x[0] is ignored.
				double[] x = new double[n+1] ;// array for initial parameter value & placeholder
		/*
		 * We pick x's initial values.
		 * */
		System.out.print("\n\n\n\n\n problem dimensions:  "+n+"  "+mm+"\n");
		// Starting values are the parameter arrays above, positive as fcn keeps them.
		x[1]= m[0];x[2]=sigmaPure[0];x[3]=epsI[0];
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
		double epsfcn=1.0e-6;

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
			System.out.print("\tx["+i+"]="+x[i]+";");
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
		// parameters are kept positive
		for(int i=1;i<=n;i++){
			// The sign is flipped in place, so the solver's own x changes too; zero stays zero.
			if(x[i]<0)
				x[i]=-x[i];
		}
		m[0] = x[1];sigmaPure[0] = x[2];epsI[0] = x[3];
		Vector vProp = new Vector();
		vProp.addElement(m);vProp.addElement(sigmaPure);vProp.addElement(epsI);
		// Parameter arrays are passed in the order m, sigma, epsilon.
		mel.setParameters(vProp);
		
		if(iflag[1] == 1){this.nfev += 1;}
		if(iflag[1] == 2){this.njev += 1;}

		/****************************************
		 * 		ROUTINE D'EVALUATION : 
		 * ==================================*/
		double hCPA, sCPA, vCPA;
		double Psat;
		double test = 0;
		double delta=0;
		// alpha_h and alpha_s are 0, matching the zero h and s from litData, so only pressure and
		// density count. Pressure error is in Pa: 1000 Pa off adds 1.
		double alpha_p = 1e-3;		//pour les propriétés de saturation
		double alpha_h = 0;
		double alpha_s = 0;
		double alpha_v = 1;
		double[] res;
		// With nbval = 10, nbval/2+1 = 6, so points 0 to 5 use side 0 and points 6 to 9 use side
		// 1.
		for(int k=0; k<nbval;k++){
			try {
				Psat = 100;
				// first half of the data: liquid side, rest: vapour side
				if(k<nbval/2+1)
					Psat = mel.getSatPressure(Tval[k],0);
				else
					Psat = mel.getSatPressure(Tval[k],1);
			} catch (MonoPhaseException e) {
				e.printStackTrace();
				// When no saturation pressure is found, 100 Pa is used so both residuals for this
				// point are still filled.
				Psat = 100;
			}
			
			//sous forme molaire
			if(k<nbval/2+1)
				res = mel.calcSubstance(Tval[k]-0.01, Psat, 0);
			else
				res = mel.calcSubstance(Tval[k]+0.01, Psat, 1);
			// T was shifted 0.01 below (side 0) or above (side 1) the measured value at Psat,
			// placing the state just off the saturation curve on that side. res[0], res[1] and
			// res[5] are taken as h, v and s.
			hCPA = res[0];
			sCPA = res[5];
			vCPA = res[1];
			
			System.out.println("T\t"+Tval[k]+"\tPsat\t"+Psat/100000+"\t p[k] \t"+p[k]+"\t h[k] \t"+h[k]+"\t hCPA \t"+hCPA+"\t s[k] \t"+s[k]+"\t sCPA \t"+sCPA+"\t v[k] \t"+v[k]+"\t vCPA \t"+vCPA);
			// The pressure residual fills the first half of fvec. Data pressures are in bar, hence
			// the factor 100000.
			delta = (alpha_h*Math.abs(h[k]-hCPA)/300 + alpha_s*Math.abs(s[k]-sCPA) + alpha_p*Math.abs(p[k]*100000-Psat));
			test = test + delta;
			fvec[k + 1]= delta;
			// The density residual (1/v) fills the second half, at k+1+nbval.
			delta = (alpha_h*Math.abs(h[k]-hCPA)/300 + alpha_s*Math.abs(s[k]-sCPA) + alpha_v*Math.abs(1/v[k]-1/vCPA));
			test = test + delta;
			fvec[k + 1 + nbval]= delta;
			
		}
		
		// test is the plain sum of all residuals and is printed only for tracking.
		System.out.println("FitPCSaft "+this.nfev+" test "+test);
		for (int i=1;i<=n;i++) {
			System.out.print("\tx["+i+"] \t"+x[i]);
		}
		System.out.println();
	}
	
	/**
	 * Line 1 is skipped and line 2 must hold at least five tab-separated titles. Each later line
	 * gives T, p and v; further columns are ignored.
	 */
	public static void litData() {
			
		
		String ligne_data;
		vData = new Vector();
		
		try{
			File fich = new File("propSubstR407c.txt");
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
			
			// enthalpy and entropy are not read from this file
			data[3][i] = 0;
			h[i] = data[3][i];
			data[4][i] = 0;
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

}
