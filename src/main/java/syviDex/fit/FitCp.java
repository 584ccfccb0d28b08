package syviDex.fit;

import Jama.Matrix;
import Jama.QRDecomposition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/*
Computes the least squares fit and the coefficient of determination
for a multiple linear regression model y = X b + error, where  b = (X^T X)^-1 X^T y.
*/

public class FitCp {
	
	private final int N;        // number of observations
    private final int p;        // number of predictor variables (including intercept)
    private final Matrix beta;  // regression coefficients
    private double SSE;         // sum of squared residuals
    private double SST;         // sum of squared deviations from the mean of y

	static Vector vData;
	static double[] Cpval;
	static double[] Tval;
	static String[] titreData;
	static int nbval;
	static double molarMass;

	/**
	 * Needs one row of x per y value, every row as long as x[0], and at least as many rows as
	 * columns with full column rank. Otherwise the Jama QR solve throws.
	 */
	public FitCp(double[][] x, double[] y) {
		 if (x.length != y.length)
			throw new RuntimeException("dimensions don't agree");

        N = y.length;
        p = x[0].length;
        Matrix X = new Matrix(x);
        Matrix Y = new Matrix(y, N);

        // find least squares solution to min ||Y - Xb||_2
        QRDecomposition qr = new QRDecomposition(X);
        beta = qr.solve(Y);

        // mean of y[] values
        double sum = 0.0;
        for (int i = 0; i < N; i++)
            sum += y[i];
        double mean = sum / N;

        // total variation to be accounted for
        for (int i = 0; i < N; i++) {
            double dev = y[i] - mean;
            SST += dev*dev;
        }

        // variance not accounted for
        Matrix residuals = X.times(beta).minus(Y);
        // The squared 2-norm of the residual vector is the sum of squared residuals.
        SSE = residuals.norm2()*residuals.norm2();

	}

	public double beta(int j) {
        return beta.get(j, 0); 
    }

    public double R2() {
        // If all y are equal, SST is 0 and the result is NaN or -Infinity.
        return 1.0 - SSE/SST;
    }

    public static void main(String[] args) {

		litData();
		// The columns are 1, t, t², t³, t⁴, 1/t², 1/t with t = T/1000. T = 500 gives 1, 0.5, 0.25,
		// 0.125, 0.0625, 4, 2, and T = 0 gives infinite entries.
		double[][] x  = new double[nbval][7];
        for (int k = 0; k < nbval; k++) {
            x[k][0] = 1.0;
            x[k][1] = Tval[k]/1000.0;
            x[k][2] = x[k][1]*x[k][1];
            x[k][3] = x[k][2]*x[k][1];
            x[k][4] = x[k][2]*x[k][2];
            // Column 6 is set before column 5 because 1/t² is built from it.
            x[k][6] = 1.0/x[k][1];
            x[k][5] = x[k][6]*x[k][6];
        }
        FitCp regression = new FitCp(x, Cpval);
        for (int k = 0; k < 7; k++) {
            System.out.println("beta[" + k + "]\t" + regression.beta(k));
        }
        System.out.println("R^2 = " + regression.R2() +
                           " molarMass = " + molarMass);
        // The coefficients are scaled by molarMass and refer to t = T/1000, so anyone using them
        // must apply the same scaling of T.
        System.out.println("<CP Model=\"1\" " +
                           "Cpa=\"" + regression.beta(0)*molarMass + "\" " +
                           "Cpb=\"" + regression.beta(1)*molarMass + "\" " +
                           "Cpc=\"" + regression.beta(2)*molarMass + "\" " +
                           "Cpd=\"" + regression.beta(3)*molarMass + "\" " +
                           "Cpe=\"" + regression.beta(4)*molarMass + "\" " +
                           "Cpg=\"" + regression.beta(5)*molarMass + "\" " +
                           "Cpk=\"" + regression.beta(6)*molarMass + "\" />");
    }

	public static void litData(){
	// Reads the Cp values into a Vector
	// Requires the file "CpValues.txt"
	vData = new Vector();
	String ligne_data;
	try{ File fich;
	fich = new File("CpValues.txt");
	FileReader flux_fich;
	flux_fich = new FileReader(fich);
	BufferedReader flux_tamp;
	flux_tamp = new BufferedReader(flux_fich);
	// Line 1 is skipped, the second field of line 2 is the molar mass, line 3 holds two titles,
	// and then T and Cp rows follow.
	ligne_data = flux_tamp.readLine();
	ligne_data = flux_tamp.readLine();
	StringTokenizer st = new StringTokenizer(ligne_data, "\t");
	st.nextToken();
	molarMass = lit_d(st.nextToken());
	ligne_data = flux_tamp.readLine();
	titreData = new String[2];
	st = new StringTokenizer(ligne_data, "\t");
	titreData[0] = st.nextToken();
	titreData[1] = st.nextToken();
	ligne_data = flux_tamp.readLine();
	while (ligne_data != null){
	vData.addElement(ligne_data);
	ligne_data = flux_tamp.readLine();}
	flux_tamp.close();
	flux_fich.close();
	} catch (java.io.IOException e) {
	String message = "fich_data_mal_conf";
	JOptionPane.showMessageDialog(new JFrame(), message);
	e.printStackTrace();}
	// The last line read is excluded. With no data lines nbval is -1, and array creation throws
	// NegativeArraySizeException.
	nbval = vData.size() - 1;
	Tval = new double[nbval];
	Cpval = new double[nbval];
	for (int i = 0; i < (vData.size() - 1); i++){
	ligne_data = (String) vData.elementAt(i);
	StringTokenizer st = new StringTokenizer(ligne_data, "\t");
	Tval[i] = lit_d(st.nextToken());
	Cpval[i] = lit_d(st.nextToken());
	}
	}

	public static double lit_d(String s){
	/*
	* Reads a double
	* Requires a String which can be transformed into a double, otherwise
	returns 0.
	*/
	Double DD;
	try{
	DD = new Double(s);
	return DD.doubleValue();
	} catch (NumberFormatException nfe){
	String message = "Watch out! the number format is inadequate.";
	JOptionPane.showMessageDialog(new JFrame(), message);
	return 0.;
	}
	}
	
}
