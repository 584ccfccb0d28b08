package syviDex.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import optimization.Minpack_f77;

import org.junit.Test;

import syviDex.MixCTPbibSubstance;

/** The PC-SAFT fit programs' own residuals, fed rows made by the model with known parameters. */
public class FitPCSaftTest {

	@Test
	public void fitPCSaftPure2RecoversKnownParameters() throws Exception {
		MixCTPbibSubstance mel = new MixCTPbibSubstance("n-pentane", "pentane_PCSaft.xml");
		mel.updateComp(new String[] {"n-pentane"}, new double[] {1.});
		double[] Ts = {300., 330., 360., 390., 420.};
		int n = 2 * Ts.length - 1; // the program takes the first n/2+1 rows as liquid
		double[] T = new double[n], p = new double[n], v = new double[n], h = new double[n], s = new double[n];
		for (int k = 0; k < n; k++) {
			boolean liquid = k < Ts.length;
			T[k] = Ts[liquid ? k : k - Ts.length];
			double P = mel.getSatPressure(T[k], liquid ? 0. : 1.);
			double[] r = mel.calcSubstance(liquid ? T[k] - 0.1 : T[k] + 0.1, P, liquid ? 0. : 1.);
			p[k] = P / 1e5;
			v[k] = r[1];
		}
		FitCPATest.rows(FitPCSaftPure2.class, mel, T, p, v, h, s);
		double[] x = FitCPATest.fit(new FitPCSaftPure2(), 2 * n, 2.6, 3.7, 225.);
		assertEquals(2.6896, x[1], 0.01);
		assertEquals(3.7729, x[2], 0.01);
		assertEquals(231.2, x[3], 0.5);
	}

	@Test
	public void fitPCSaftArrayReproducesModelMadeRows() throws Exception {
		MixCTPbibSubstance mel = new MixCTPbibSubstance("R410A", "R410A_PCSaft.xml");
		mel.updateComp(new String[] {"R32", "R125"}, new double[] {0.6993, 0.3007});
		int n = 12;
		double[] T = new double[n], p = new double[n], v = new double[n], h = new double[n], s = new double[n];
		for (int k = 0; k < n; k++) {
			boolean liquid = k < n / 2;
			T[k] = liquid ? 240. + 12. * k : 270. + 12. * (k - n / 2);
			p[k] = liquid ? 30. : 2. + 1.5 * (k - n / 2);
			double[] r = mel.calcSubstance(T[k], p[k] * 1e5, 0.);
			v[k] = r[1];
			h[k] = r[0];
			s[k] = r[5];
		}
		FitCPATest.rows(FitPCSaft_Array.class, mel, T, p, v, h, s);
		FitPCSaft_Array fcn = new FitPCSaft_Array();
		double[] start = {0., 2.70, 2.80, 3.15, 3.10, 170., 160.}, fvec = new double[n + 1];
		fcn.fcn(n, 6, start.clone(), fvec, new int[2]);
		double before = Minpack_f77.enorm_f77(n, fvec);
		double[] x = FitCPATest.fit(fcn, n, 2.70, 2.80, 3.15, 3.10, 170., 160.);
		fcn.fcn(n, 6, x, fvec, new int[2]);
		// one composition fixes mixture averages, not each component: the rows must be reproduced,
		// and each parameter stays near the one that made them
		assertTrue(Minpack_f77.enorm_f77(n, fvec) < 0.01 * before);
		double[] made = {0., 2.7640, 2.7540, 3.1030, 3.1270, 173.158, 156.891};
		for (int i = 1; i <= 6; i++)
			assertEquals(made[i], x[i], 0.05 * made[i]);
		FitCPATest.assertEveryRowCounts(fcn, n, x, p, v);
	}

	/** R407c as one pseudo-pure component: its own parameters stay positive and reproduce the rows it made. */
	@Test
	public void fitPCSaftPureCubicKeepsItsParametersAndEveryRowCounts() throws Exception {
		MixCTPbibSubstance mel = new MixCTPbibSubstance("R407c", "R407c.xml");
		mel.updateComp(new String[] {"R407c"}, new double[] {1.});
		double[] Ts = {250., 270., 290., 310., 330.};
		double[][] pv = FitCPATest.pureRows(FitPCSaftPureCubic.class, mel, Ts, 4); // the program takes nbval/2+1 liquid rows
		int m = 2 * (Ts.length + 4);
		double[] x = {0., 2.6896, 3.7729, 231.2}, fvec = new double[m + 1];
		new FitPCSaftPureCubic().fcn(m, 3, x, fvec, new int[2]);
		assertEquals(2.6896, x[1], 0.);
		assertEquals(0., Minpack_f77.enorm_f77(m, fvec), 0.01);
		FitCPATest.assertEveryRowCounts(new FitPCSaftPureCubic(), m, x, pv[0], pv[1]);
	}

	@Test(timeout = 300000)
	public void fitPCSaftArrayFitsTheShippedTable() throws Exception {
		// the program's starting values (those of R410A_PCSaft.xml); the other tests' fcn calls change them
		double[] start = {0., 2.7640, 2.7540, 3.1030, 3.1270, 173.158, 156.891};
		FitPCSaft_Array.m = new double[] {start[1], start[3]};
		FitPCSaft_Array.sigmaPure = new double[] {start[2], start[4]};
		FitPCSaft_Array.epsI = new double[] {start[5], start[6]};
		FitCPATest.runMain(FitPCSaft_Array.class);
		double[] x = {0., FitPCSaft_Array.m[0], FitPCSaft_Array.sigmaPure[0], FitPCSaft_Array.m[1], FitPCSaft_Array.sigmaPure[1], FitPCSaft_Array.epsI[0], FitPCSaft_Array.epsI[1]};
		FitCPATest.assertFitsTheTable(new FitPCSaft_Array(), FitPCSaft_Array.nbval, FitPCSaft_Array.v, start, x);
	}
}
