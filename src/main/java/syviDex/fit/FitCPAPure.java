/*
 * Fits the five CPA parameters of one pure substance (a0, c1, b, epsPure, betaPure) to tabulated
 * saturation data by Levenberg-Marquardt least squares through Minpack. main redirects console
 * output to files, loads the data with litData, builds the substance model, seeds a 1-based x
 * array and runs lmdif2_f77, which calls fcn back repeatedly. fcn copies each trial x into the
 * shared static parameter arrays, pushes them into mel and fills fvec with one pressure and one
 * density residual per data point. litData and the creation of mel must both happen before the
 * first fcn call, because fcn reads nbval, the data arrays and mel.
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

public class FitCPAPure implements Lmdif_fcn {
	
	final static double epsmch = 2.22044604926e-06;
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
	String[] component = new  String[1];
	int ncomp = 1;
	static int[][] siteType = new int[][]{new int[2]};
	static double[] TCritic=new double[]{407.81};
	static double[] Pcritic=new double[]{3629000.0};
	static double[] wCPA=new double[]{0.184};
	/**
	 * Starting guesses copied into x by main; fcn overwrites element 0 on every evaluation, so
	 * after the fit these hold the last trial point.
	 */
	static double[] a0=new double[]{1.323136};
	static double[] c1=new double[]{0.718519};
	static double[] bCPA=new double[]{0.0000744575};
	static double[] epsPure=new double[]{0.0};
	static double[] betaPure=new double[]{0.0};
	
	/**
	 * Shared model that every fcn call re-parameterises with setParameters and then queries.
	 */
	static MixCTPbibSubstance mel;

	public static void main(String[] args) {
		// suppression des anciens fichiers de sortie
		try {
			File fich = new File("output.txt");
			fich.delete();
			fich = new File("error.txt");
			fich.delete();
		} catch (SecurityException sexception) {
			sexception.printStackTrace();
			String msg = "Error deleting output or error file. Check your security privileges";
			msg +="\nor install the Thermoptim security access pack.";
			JOptionPane.showMessageDialog(new JFrame(), msg);
		}

		try {
			// Streams open in append mode, which is why the old files are deleted first: each run
			// starts from empty files.
			System.setOut(new PrintStream(new FileOutputStream("output.txt", true)));
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		try {
			System.setErr(new PrintStream(new FileOutputStream("error.txt", true)));
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}

		litData();
		try {
			mel = new MixCTPbibSubstance("isobutane","isobutaneCPA.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		double[] fract_mol= new double[]{1.0};
		String[] comp= new String[]{"isobutane"};
		mel.readXml("isobutaneCPA.xml");
		mel.updateComp(comp,fract_mol);
		FitCPAPure lmFitTest = new FitCPAPure();

		int i;
		int  info[] = new int[2];
		// Each data point gives a pressure residual and a density residual, so 20 points give m =
		// 40; fvec and x are 1-based and index 0 is unused.
		int m = 2 * nbval;// number of equations 
		int n =5;// number of paramaters fitted a0, c1, b, epsPure, betaPure
		int  iflag[] = new int[2];
		double  fvec[] = new double[m + 1];
		double  residu0;
		double  residu1;
		double  x[] = new double[n + 1];
		double  epsfcn;

		System.out.print("\n\n\n\n\n problem dimensions:  " + n
				+ "  " + m+"\n");

		x[1] = a0[0];
		x[2] = c1[0];
		x[3] = bCPA[0];
		x[4] = epsPure[0];
		x[5] = betaPure[0];
		// With flag 0 the initial call increments neither nfev nor njev.
		iflag[1] = 0;
		// initial residuals
		lmFitTest.fcn(m, n, x, fvec, iflag);
		// Euclidean norm of fvec[1..m], printed later for comparison with the final norm.
		residu0 = Minpack_f77.enorm_f77(m, fvec);
		// reset number of evaluations if you want to count them by yourself
		lmFitTest.nfev = 0;
		lmFitTest.njev = 0;

		epsfcn = 1.0e-6;

		Minpack_f77.lmdif2_f77(lmFitTest, m, n, x, fvec, epsmch , epsfcn, info);

		residu1 = Minpack_f77.enorm_f77(m, fvec);
		System.out.println("\n Initial L2 norm of the residuals: " + residu0
				+"\n Final L2 norm of the residuals: " + residu1
				+"\n Number of function evaluations: " + lmFitTest.nfev
				+"\n Number of Jacobian evaluations: " + lmFitTest.njev
				+"\n Info value: " + info[1]);
		System.out.println();
		System.out.println("precision: "+"\t" + residu1);
		for (i = 1; i <= n; ++i) {
			System.out.print("\t" + "x["+  i+ "]" + "=" + x[i]+";");
		}

	}
	
	public FitCPAPure()
	{
		super();
	}
	
	public void fcn(int m, int n, double x[], double fvec[], int[] iflag)
	{
		// force positive parameters
		for (int i = 1; i <= n; i++) {
			if(x[i]<0)
				x[i]=-x[i];
		}
		
		a0[0] = x[1];
		c1[0] = x[2];
		bCPA[0] = x[3];
		epsPure[0] = x[4];
		betaPure[0] = x[5];

		// Added in the same order as x[1..5].
		Vector vProp = new Vector();
		vProp.addElement(a0);
		vProp.addElement(c1);
		vProp.addElement(bCPA);
		vProp.addElement(epsPure);
		vProp.addElement(betaPure);

		mel.setParameters(vProp);

		if (iflag[1] == 1) {
			++nfev;
		}
		if (iflag[1] == 2) {
			++njev;
		}
		double test = 0.0;
		double alpha_h = 1.0;
		double alpha_s = 1.0;
		double alpha_p = 1.0/1000.;
		double alpha_v = 1.0/10.;
		for (int k = 0; k < nbval; k++) {
			// If getSatPressure throws MonoPhaseException, the point is still evaluated at this
			// 100 Pa default.
			double Psat = 100;
			try {
				// The first half of the rows (integer division) are taken as liquid-side points
				// and the rest as vapour-side points; with nbval = 21, rows 0–9 are liquid and
				// rows 10–20 are vapour. The data file must therefore list liquid points before
				// vapour points.
				if(k<nbval/2)
					// pression de saturation cote liquide
					Psat = mel.getSatPressure(Tval[k],0.0);
				else
					// pression de saturation cote vapeur
					Psat = mel.getSatPressure(Tval[k],1.0);
			} catch (MonoPhaseException e) {
				e.printStackTrace();
			}
			double [] res;
			// Evaluates the state at Psat with T shifted 0.01 below for liquid or 0.01 above for
			// vapour.
			if(k<nbval/2)
				res = mel.calcSubstance( Tval[k]-0.01, Psat,0.0);
			else
				res = mel.calcSubstance( Tval[k]+0.01, Psat,1.0);
			// The result slots read here are 0 for h, 5 for s and 1 for v.
			double hCPA = res[0] ;
			double sCPA = res[5];
			double vCPA = res[1];
			System.out.println("T"+"\t"+Tval[k]+"\tPsat\t"+Psat/100000+"\t p[k] \t"+p[k]+"\t h[k] \t"+h[k]+"\t hCPA \t"+hCPA+"\t s[k] \t"+s[k]+"\t sCPA \t"+sCPA+"\t v[k] \t"+v[k]+"\t vCPA \t"+vCPA);
			// p from the CPA model
			double delta = alpha_h*Math.abs(h[k]-hCPA)/300+alpha_s*Math.abs(s[k]-sCPA)
			+alpha_p*Math.abs(p[k]*100000-Psat);
			// Only this pressure term reaches fvec, because the combined value above is replaced.
			// p is in bar, so it is scaled to Pa; for example p = 2 bar and Psat = 199000 Pa give
			// 1000/1000 = 1.0.
			delta = alpha_p*Math.abs(p[k]*100000-Psat);
			test+=delta;
			fvec[k + 1] = delta;
			// v from the CPA model
			delta = alpha_h*Math.abs(h[k]-hCPA)/300+alpha_s*Math.abs(s[k]-sCPA)
			+alpha_v*Math.abs(1/v[k]-1/vCPA);
			// Compares densities as 1/v; for example v = 0.1 and vCPA = 0.125 give |10 − 8| × 0.1
			// = 0.2.
			delta = alpha_v*Math.abs(1/v[k]-1/vCPA);
			// Pressure residuals fill fvec[1..nbval] and density residuals fill
			// fvec[nbval+1..2·nbval].
			fvec[k + 1 + nbval] = delta;
			test+=delta;
		}
		System.out.println("FitCPA "+nfev+" test "+test);
		for (int l = 1; l <= n; l++) {
			System.out.print("\t"+"x["+l+"] \t" + x[l]);
		}
		System.out.println();
	}
	
	/** cette methode effectue la lecture des donnees
	 * a partir d'un fichier prop subst	 */
	public static void litData(){
		vData = new Vector();

		try {
			File fich = new File("propSubstIsoButane.txt");
			FileReader flux_fich = new FileReader(fich);
			BufferedReader flux_tamp = new BufferedReader(flux_fich);
			// The first line is skipped, the second supplies five tab-separated column titles, and
			// every later line is stored as raw data.
			String ligne_data = flux_tamp.readLine();
			ligne_data = flux_tamp.readLine();
			titreData = new String[5];
			StringTokenizer st = new StringTokenizer(ligne_data,"\t");
			titreData[0]=st.nextToken(); 
			titreData[1]=st.nextToken(); 
			titreData[2]=st.nextToken(); 
			titreData[3]=st.nextToken(); 
			titreData[4]=st.nextToken();
			ligne_data = flux_tamp.readLine();
			while (ligne_data != null) {
				vData.addElement(ligne_data);
				ligne_data = flux_tamp.readLine();
			}
			flux_tamp.close();
			flux_fich.close();
		} catch (IOException e) {
			String message ="fich_data_mal_conf";
			JOptionPane.showMessageDialog(new JFrame(), message);
			e.printStackTrace();
		}
		// The last stored line is excluded, so the file's final line never becomes a data point;
		// the loop below uses the same bound.
		nbval = vData.size() - 1;
		data = new double[5][nbval];
		h = new double[nbval];
		p = new double[nbval];
		s= new double[nbval];
		Tval= new double[nbval];
		v= new double[nbval];

		String ligne_data;
		for (int i = 0; i < vData.size() - 1; i++) {
			ligne_data = (String) vData.elementAt(i);
			StringTokenizer st = new StringTokenizer(ligne_data,"\t");
			data[0][i]=lit_d(st.nextToken()); // temperature
			Tval[i]=data[0][i]; // temperature
			data[1][i]=lit_d(st.nextToken()); // pression en bar
			p[i]=data[1][i]; // pression en bar
			data[2][i]=lit_d(st.nextToken()); // v molaire
			v[i]=data[2][i]; // v molaire
			// Enthalpy and entropy are not read and stay zero; fcn's residuals use only p and v.
			h[i]=0.0;
			s[i]=0.0;
			data[3][i]=0.0; // hLiquide, non lu
			h[i]=data[3][i]; // hLiquide
			data[4][i]=0.0; // entropie Liquide, non lue
			s[i]=data[4][i]; // entropie Liquide
		}
	}
	
	/** fonction de lecture d'un double sous forme String */
	public static double lit_d(String s) {
		// On a parse failure a dialog is shown and 0 is returned in place of the value.
		double rv = 0;
		try {
			Double DD = Double.valueOf(s);
			return DD.doubleValue();
		} // fin try
		catch (NumberFormatException nfe) {
			String message ="Watch out! the number format is inadequate.";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return rv;
		} // fin catch
	}

}
