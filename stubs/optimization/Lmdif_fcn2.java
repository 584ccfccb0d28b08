/*
 * Stand-in for the second callback interface of the MINPACK translation, for a class that needs
 * a solve of its own beside the one it runs through Lmdif_fcn. Same layout as Lmdif_fcn.
 */
package optimization;

public interface Lmdif_fcn2 {
	void fcn2(int m, int n, double[] x, double[] fvec, int[] iflag);
}
