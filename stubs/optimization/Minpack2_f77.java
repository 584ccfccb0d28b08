/*
 * Stand-in for the MINPACK translation's entry points that take an Lmdif_fcn2; the work is done
 * by Minpack_f77.
 */
package optimization;

public class Minpack2_f77 {

	public static double enorm_f77(int m, double[] x) {
		return Minpack_f77.enorm_f77(m, x);
	}

	public static void lmdif2_f77(Lmdif_fcn2 nlls, int m, int n, double[] x, double[] fvec,
			double tol, double epsfcn, int[] info) {
		Minpack_f77.lmdif2_f77(nlls::fcn2, m, n, x, fvec, tol, epsfcn, info);
	}
}
