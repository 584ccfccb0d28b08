/*
 * Tests three fit programs. FitCp must recover exact coefficients from synthetic rows, and litData
 * must read its table. The r1234ze system must sit on its table's reference once the fixed offsets
 * are added. The Mathias-Copeman fit must recover known parameters from rows the model made, and
 * its residuals must react to the first and last rows.
 */
package syviDex.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import optimization.Minpack_f77;

import org.junit.Test;

import syviDex.MixCTPbibSubstance;

public class FitCubicTest {

	@Test
	public void fitCpReproducesKnownCoefficients() {
		// There are seven coefficients, one for each row term 1, t, t², t³, t⁴, 1/t², 1/t.
		double[] known = {-80., 680., -920., 720., -230., 1.2, 0.5};
		double[][] x = new double[17][7];
		double[] y = new double[17];
		for (int k = 0; k < 17; k++) {
			// t is T/1000, with T running from 200 to 1000 K in steps of 50; for k = 16 it gives t
			// = 1.0.
			double t = (200. + 50. * k) / 1000.;
			double[] row = {1., t, t * t, t * t * t, t * t * t * t, 1. / (t * t), 1. / t};
			x[k] = row;
			for (int j = 0; j < 7; j++)
				y[k] += known[j] * row[j];
		}
		FitCp fit = new FitCp(x, y);
		for (int j = 0; j < 7; j++)
			assertEquals(known[j], fit.beta(j), 1e-6 * Math.abs(known[j]));
		// The data come exactly from the model, so R2 must be 1.
		assertEquals(1., fit.R2(), 1e-12);
		FitCp.litData();
		assertEquals(17, FitCp.nbval);
		assertEquals(44.097, FitCp.molarMass, 0.);
	}

	/** The system file's h0 and s0 put the model, with the program's own offsets, on the table's reference. */
	@Test
	public void r1234zeSystemIsOnTheReferenceOfItsTable() throws Exception {
		MixCTPbibSubstance mel = new MixCTPbibSubstance("r1234ze", "r1234ze.xml");
		mel.updateComp(new String[] {"r1234ze"}, new double[] {1.});
		// The state is 0.001 K below saturation at the bubble pressure, on the liquid side.
		double[] r = mel.calcSubstance(270. - 0.001, mel.getSatPressure(270., 0.), 0.);
		// The offsets of 231.0 on h and 0.07 on s are the ones madeWith adds to every row.
		assertEquals(195.8505, r[0] + 231.0, 2.);
		assertEquals(0.98479, r[5] + 0.07, 0.01);
	}

	/** Saturation rows made by the model with known c1..c3, in the program's own layout and offsets. */
	static void madeWith(double[] mc, double[] Ts) throws Exception {
		FitCubicMathiasCopeman.mel = new MixCTPbibSubstance("r1234ze", "r1234ze.xml");
		FitCubicMathiasCopeman.mel.updateComp(new String[] {"r1234ze"}, new double[] {1.});
		Vector v = new Vector();
		v.addElement(mc.clone());
		FitCubicMathiasCopeman.mel.setParameters(v);
		// With seven temperatures, n = 13: seven liquid rows, then six vapour rows for Ts[0] to
		// Ts[5].
		int n = 2 * Ts.length - 1, nl = Ts.length;
		FitCubicMathiasCopeman.nbval = n;
		FitCubicMathiasCopeman.Tval = new double[n];
		FitCubicMathiasCopeman.p = new double[n];
		FitCubicMathiasCopeman.v = new double[n];
		FitCubicMathiasCopeman.h = new double[n];
		FitCubicMathiasCopeman.s = new double[n];
		for (int k = 0; k < n; k++) {
			boolean liquid = k < nl;
			double T = Ts[liquid ? k : k - nl];
			double P = FitCubicMathiasCopeman.mel.getSatPressure(T, liquid ? 0. : 1.);
			// The state sits 0.001 K off saturation, below it for liquid and above it for vapour,
			// so calcSubstance lands on the intended side.
			double[] r = FitCubicMathiasCopeman.mel.calcSubstance(liquid ? T - 0.001 : T + 0.001, P, liquid ? 0. : 1.);
			FitCubicMathiasCopeman.Tval[k] = T;
			FitCubicMathiasCopeman.p[k] = P / 1e5;
			FitCubicMathiasCopeman.v[k] = r[1];
			FitCubicMathiasCopeman.h[k] = r[0] + 231.0;
			FitCubicMathiasCopeman.s[k] = r[5] + 0.07;
		}
	}

	@Test
	public void mathiasCopemanRecoversKnownParametersAndEveryRowCounts() throws Exception {
		double[] known = {0.85, -0.6, 2.2};
		madeWith(known, new double[] {250., 270., 290., 310., 330., 350., 370.});
		// There are two residuals per row, so m = 26 for 13 rows.
		int m = 2 * FitCubicMathiasCopeman.nbval, n = 3;
		// x is 1-based as lmdif expects, and x[0] is unused.
		double[] x = {0., 0.8, -0.4, 1.8}, fvec = new double[m + 1];
		int[] info = new int[2];
		FitCubicMathiasCopeman fit = new FitCubicMathiasCopeman();
		Minpack_f77.lmdif2_f77(fit, m, n, x, fvec, 1e-10, 1e-6, info);
		for (int i = 0; i < 3; i++)
			assertEquals(known[i], x[i + 1], 1e-2);
		double[] at = {0., known[0], known[1], known[2]};
		int[] iflag = {0, 0};
		fit.fcn(m, n, at, fvec, iflag);
		// At the known parameters the model reproduces its own rows, so the norm must be zero.
		assertEquals(0., Minpack_f77.enorm_f77(m, fvec), 1e-6);
		FitCubicMathiasCopeman.h[0] += 100.;
		fit.fcn(m, n, at, fvec, iflag);
		// A shift of 100 in h[0] has to show up as 30 in fvec[1].
		assertEquals(30., fvec[1], 1e-6);
		FitCubicMathiasCopeman.h[0] -= 100.;
		// m/2 - 1 = 12 is the last row, and doubling its v must move the last residual fvec[m].
		FitCubicMathiasCopeman.v[m / 2 - 1] *= 2;
		fit.fcn(m, n, at, fvec, iflag);
		assertTrue(fvec[m] > 1e-3);
	}
}
