/*
 * Fits only a0, c1 and bCPA of a pure-substance CPA model to tabulated saturation pressure and
 * volume data with a Levenberg–Marquardt solver. main reads the table, prepares the static model
 * mel, and runs Minpack_f77.lmdif2_f77 with this object as the residual function. fcn maps each
 * trial vector onto the static parameter arrays and passes all five parameters to mel, with
 * epsPure and betaPure left at zero. Static fields are shared between the methods, so litData and
 * the model setup must come before the first fcn call.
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

public class FitCPAPure3 implements Lmdif_fcn {

	final static double epsmch = 2.22044604926e-06;
	int nfev = 0, njev = 0;
	/**
	 * Set by litData and read by fcn; nbval is the number of converted data rows.
	 */
	static Vector vData;
	static double data[][];
	static double h[], p[], s[], Tval[], v[];
	static String titreData[];
	static int nbval;

	String[] component=new String[1];
	int ncomp=1;

	/**
	 * Starting guesses. Only a0, c1 and bCPA are changed by fcn, while epsPure and betaPure stay
	 * at zero throughout.
	 */
	static int siteType[][] = {{0,0}};
	static double TCritic[] = {469.7};
	static double Pcritic[] = {3.36e6};
	static double wCPA[] = {0.251};
	static double a0[] = { 1.82 };
	static double c1[]= { 0.79858 };
	static double bCPA[] = { 0.915e-4 };
	static double epsPure[] = {0};
	static double betaPure[] = {0};
	static MixCTPbibSubstance mel;

	public static void main(String args[])
	{	// Delete output and error messages from previous run
		// A SecurityException might be thrown
		try {
			File fich;
			fich = new File("output.txt");
			fich.delete();
			fich = new File("error.txt");
			fich.delete();
		} catch (SecurityException sexception) {
			sexception.printStackTrace();
			String msg = "Error deleting output or error file. Check your security privileges";
			msg+="\nor install the Thermoptim security access pack.";
			JOptionPane.showMessageDialog(new JFrame(), msg);
		}

		// Append mode; the deletion just above means each run starts with fresh files.
		try { System.setOut(new PrintStream(new FileOutputStream("output.txt",true))); } catch (IOException ioexception) {ioexception.printStackTrace();}
		try { System.setErr(new PrintStream(new FileOutputStream("error.txt",true))); } catch (IOException ioexception) {ioexception.printStackTrace();}

		// nbval must be known before m is set.
		litData();

		try {mel= new
			MixCTPbibSubstance("n-pentane", "pentane_CPA.xml");

		}
		catch (Exception e){
			e.printStackTrace();
		}
		double[]  fract_mol = {1.};
		String[]  comp = {"pentane"};
		// The model must be configured before fcn runs; a failed constructor leaves mel null.
		mel.readXml("pentane_CPA.xml");
		mel.updateComp(comp,fract_mol);

		FitCPAPure3 lmFitTest = new FitCPAPure3();

		int info[] = new int[2];
		// Two residuals per row; n = 3 means only three parameters are varied.
		int m = 2 * nbval;
		int n = 3;
		int iflag [] = new int[2];
		double fvec[] = new double [m + 1];
		// 1-based arrays to match the solver; x[0] is unused.
		double x[] = new double[n + 1];

		System.out.print("\n\n\n\n\n problem dimensions:  " + n + "  "+ m + "\n");
		x[ 1] = a0[0];
		x[ 2] = c1[0];
		x[ 3] = bCPA[0];

		iflag[1] = 0;
		// Flag 0 leaves the counters untouched, so residu0 reflects only the starting point.
		lmFitTest.fcn(m, n, x, fvec, iflag);
		double residu0 = Minpack_f77.enorm_f77(m,fvec);

		lmFitTest.nfev = 0;
		lmFitTest.njev = 0;
		final double epsfcn = 0.000001;
		Minpack_f77.lmdif2_f77(lmFitTest, m, n, x, fvec, epsmch, epsfcn, info);
		double residu1 = Minpack_f77.enorm_f77(m,fvec);
		System.out.println("\n Initial L2 norm of the residuals: " + residu0
				+"\n Final L2 norm of the residuals: " + residu1
				+"\n Number of function evaluations: "  + lmFitTest.nfev
				+"\n Number of Jacobian evaluations: "  + lmFitTest.njev
				+"\n Info value: "  + info[1]);
		System.out.println();
		System.out.println("precision: " + "\t" + residu1);
		for (int i = 1; i <= n; i++) {System.out.print("	x["+i+"]="+x[i]+";");}
	}
	//=======================================================================
	public void fcn(int m, int n, double[] x, double[] fvec, int[] iflag)
	{
		// Trial values are made non-negative in place, which also alters the solver's x.
		for (int i=1;i<=n;i++)
			if (x[i]<0) x[i]=-x[i];
		a0[0]=x[1];
		c1[0]=x[2];
		bCPA[0]=x[3];
		Vector vProp=new Vector();
		vProp.addElement(a0);
		vProp.addElement(c1);
		vProp.addElement(bCPA);
		vProp.addElement(epsPure);
		vProp.addElement(betaPure);
		// All five arrays are still passed in the same order, with epsPure and betaPure unchanged.
		mel.setParameters(vProp);
		if (iflag[1] == 1)nfev++;
		if (iflag[1] == 2)njev++;
		double test = 0., delta;
		double alpha_h = 1., alpha_s = 1., alpha_p=0.001, alpha_v = .1;
		double []res;

		for (int k=0; k<nbval;k++)
		{
			// Fallback used when MonoPhaseException is thrown.
			double Psat=100;
			// Rows below nbval/2 use liquid quality 0 and the rest use vapor quality 1; for
			// example, nbval = 9 puts rows 0–3 in the liquid group.
			try {if (k<nbval/2)
					Psat= mel.getSatPressure(Tval[k], 0.);
				else
					Psat= mel.getSatPressure(Tval[k], 1.);
			} catch (MonoPhaseException e) {
				e.printStackTrace();
			}

			// The temperature is shifted 0.01 below for the liquid rows and 0.01 above for the
			// vapor rows.
			if (k<nbval/2)
				res= mel.calcSubstance(Tval[k]-0.01,Psat,0);
			else
				res= mel.calcSubstance(Tval[k]+0.01,Psat,1);

			// Indices 0, 5 and 1 of the result are taken as enthalpy, entropy and volume.
			double hCPA = res[0];
			double sCPA = res[5];
			double vCPA = res[1];
			delta = alpha_h * Math.abs(h[k]-hCPA)/300 + alpha_s * Math.abs(s[k]-sCPA)+alpha_p*Math.abs(p[k]*1E5-Psat);
			// The stored residual is only the scaled pressure mismatch, so the enthalpy and
			// entropy terms do not reach fvec.
			delta = alpha_p*Math.abs(p[k]*1E5-Psat);
			test += delta;
			fvec[k + 1] = delta;
			delta = alpha_h * Math.abs(h[k]-hCPA)/300 + alpha_s * Math.abs(s[k]-sCPA)+alpha_v*Math.abs(1./v[k]-1./vCPA);
			// The second block holds only the density mismatch, 0.1 times the absolute difference
			// of reciprocal volumes, and is written to fvec[nbval+1..2*nbval].
			delta= alpha_v*Math.abs(1./v[k]-1./vCPA);
			fvec[k + 1 + nbval] = delta;
			test += delta;
		}
		System.out.println("FitCPA "  +nfev + " test "+test);
		for (int l = 1; l <=n; l++){System.out.print("	x["+l+"] 	"+x[l]);}
		System.out.println();
		return;
	}
	//=======================================================================
	//=== lecture des donees dans le fichier
	//===========================================
	public static void litData()
	{
		vData=new Vector();
		try {
			File fich = new File("propSubst.txt");
			FileReader flux_fich=new FileReader(fich);
			BufferedReader flux_tamp=new  BufferedReader(flux_fich);

			 // The first line is skipped, and five titles are read from the second line.
			 String  ligne_data =flux_tamp.readLine();
			 ligne_data =flux_tamp.readLine();

			// Lecture et stockage des titres
			titreData=new String[5];
			StringTokenizer st = new StringTokenizer(ligne_data,"\t");
			titreData[0]=st.nextToken();
			titreData[1]=st.nextToken();
			titreData[2]=st.nextToken();
			titreData[3]=st.nextToken();
			titreData[4]=st.nextToken();

		     // creation d'un vecteur, a partir des donnees,
		     while (( ligne_data=flux_tamp.readLine())!=null)
		     {
		        vData.addElement(ligne_data);
		     }

		     //Fermeture du flux sur le fichier

		     flux_tamp.close();
		     flux_fich.close();

		} catch (IOException  e) {
			String  message = "fich_data_mal_conf";
			JOptionPane.showMessageDialog(new JFrame(), message);
			e.printStackTrace();
			};

		// One less than the number of lines read after the titles; an empty read gives -1.
		nbval=vData.size()-1;
		data=new double [5][nbval];
		h=new double [nbval];
		p=new double [nbval];
		s=new double [nbval];
		Tval=new double [nbval];
		v=new double [nbval];

		for (int i=0; i< vData.size()-1; i++) {
			String ligne_data=(String) vData.elementAt(i);
			StringTokenizer st = new StringTokenizer(ligne_data,"\t");
			data[0][i]=lit_d(st.nextToken());
			Tval[i]=data[0][i];
			data[1][i]=lit_d(st.nextToken());
			p[i]=data[1][i];
			data[2][i]=lit_d(st.nextToken());
			v[i]=data[2][i];
			// The enthalpy and entropy columns are not taken from the file.
			h[i]=0;s[i]=0;
			data[3][i]=0.;h[i]=data[3][i];
			data[4][i]=0.;s[i]=data[4][i];
		}
		return;
	}
	//=============================================================================
	public static double lit_d(String s) {
		try {
			// Returns 0 after showing a dialog when the text is not a number.
			Double DD = Double.valueOf(s);
			return DD.doubleValue();
		}
		catch (NumberFormatException nfe) {
			String  message = "Watch out! the number format is inadequate.";
			JOptionPane.showMessageDialog(new JFrame(), message);
			return 0.;
		}
	}
}
