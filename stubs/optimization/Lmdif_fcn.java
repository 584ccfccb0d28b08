/*
 * Stand-in for the callback interface of the Java translation of MINPACK that this project was
 * written against. Arrays are 1-based: x[1..n], fvec[1..m], iflag[1].
 */
package optimization;

public interface Lmdif_fcn {
	/** Fills fvec[1..m] at x[1..n]; iflag[1] is 1 for an evaluation, 2 for one made for the Jacobian. */
	void fcn(int m, int n, double[] x, double[] fvec, int[] iflag);
}
