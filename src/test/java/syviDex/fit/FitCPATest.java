package syviDex.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Vector;

import optimization.Lmdif_fcn;
import optimization.Minpack_f77;

import org.junit.Test;

import syviDex.MixCTPbibSubstance;

/** The CPA fit programs' own residuals, fed rows made by the model with known parameters. */
public class FitCPATest {

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Vector params(double[]... arrays) {
		Vector v = new Vector();
		for (double[] a : arrays)
			v.addElement(a.clone());
		return v;
	}

	/** Saturated rows of a pure fluid, liquid at every Ts first, then vapour at the first nv; {p, v}. */
	static double[][] pureRows(Class<?> c, MixCTPbibSubstance mel, double[] Ts, int nv) throws Exception {
		int n = Ts.length + nv, nl = Ts.length;
		double[] T = new double[n], p = new double[n], v = new double[n], h = new double[n], s = new double[n];
		for (int k = 0; k < n; k++) {
			boolean liquid = k < nl;
			T[k] = liquid ? Ts[k] : Ts[k - nl];
			double P = mel.getSatPressure(T[k], liquid ? 0. : 1.);
			double[] r = mel.calcSubstance(liquid ? T[k] - 0.01 : T[k] + 0.01, P, liquid ? 0. : 1.);
			p[k] = P / 1e5;
			v[k] = r[1];
			h[k] = r[0];
			s[k] = r[5];
		}
		rows(c, mel, T, p, v, h, s);
		return new double[][] {p, v};
	}

	/** Row 0's pressure and the last row's density each reach the solver's 1-based fvec, at fvec[1] and fvec[m]. */
	static void assertEveryRowCounts(Lmdif_fcn fcn, int m, double[] x, double[] p, double[] v) {
		double[] f0 = new double[m + 1], f = new double[m + 1];
		fcn.fcn(m, x.length - 1, x.clone(), f0, new int[2]);
		double p0 = p[0], vLast = v[v.length - 1];
		p[0] = 1.1 * p0;
		fcn.fcn(m, x.length - 1, x.clone(), f, new int[2]);
		p[0] = p0;
		assertTrue("fvec[1]", Math.abs(f[1] - f0[1]) > 1e-6);
		v[v.length - 1] = 2 * vLast;
		fcn.fcn(m, x.length - 1, x.clone(), f, new int[2]);
		v[v.length - 1] = vLast;
		assertTrue("fvec[m]", Math.abs(f[m] - f0[m]) > 1e-6);
	}

	/** The data rows and the substance of a fit program, as its main leaves them. */
	static void rows(Class<?> c, MixCTPbibSubstance mel, double[] T, double[] p, double[] v, double[] h, double[] s) throws Exception {
		set(c, "nbval", T.length);
		set(c, "Tval", T);
		set(c, "p", p);
		set(c, "v", v);
		set(c, "h", h);
		set(c, "s", s);
		set(c, "mel", mel);
	}

	static double[] fit(Lmdif_fcn fcn, int m, double... start) {
		double[] x = new double[start.length + 1], fvec = new double[m + 1];
		System.arraycopy(start, 0, x, 1, start.length);
		Minpack_f77.lmdif2_f77(fcn, m, start.length, x, fvec, 1e-10, 1e-6, new int[2]);
		return x;
	}

	/** A fit program's main on the shipped propSubstMel.txt; its output goes to output.txt. */
	static void runMain(Class<?> c) throws Exception {
		PrintStream out = System.out, err = System.err;
		try {
			c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}

	/** Mean of the fcn's row residuals at x (1-based, as the program packs it). */
	static double meanRow(Lmdif_fcn fcn, int m, double[] x) {
		double[] fvec = new double[m + 1];
		fcn.fcn(m, x.length - 1, x.clone(), fvec, new int[2]);
		double sum = 0.;
		for (int i = 1; i <= m; i++)
			sum += fvec[i];
		return sum / m;
	}

	/** The fit ends below its start, with rows off by under 5 % of their mean density and no parameter off by a factor 2. */
	static void assertFitsTheTable(Lmdif_fcn fcn, int m, double[] v, double[] start, double[] x) {
		double rho = 0.;
		for (double vi : v)
			rho += 1. / vi / m;
		double before = meanRow(fcn, m, start), after = meanRow(fcn, m, x);
		assertTrue(before + " -> " + after, after < before && after < 0.05 * rho);
		for (int i = 1; i < x.length; i++)
			assertTrue("x[" + i + "] " + x[i], x[i] > start[i] / 2 && x[i] < 2 * start[i]);
	}

	@Test(timeout = 300000)
	public void fitCPAArrayFitsTheShippedTable() throws Exception {
		// the program's starting values (those of R410A_CPA.xml); the other tests' fcn calls change them
		double[] start = {0., 0.831, 4.376e-5, 0.833, 6.74e-5, 0.62992, 0.93833};
		FitCPA_Array.c1 = new double[] {start[1], start[3]};
		FitCPA_Array.bCPA = new double[] {start[2], start[4]};
		FitCPA_Array.a0 = new double[] {start[5], start[6]};
		runMain(FitCPA_Array.class);
		double[] x = {0., FitCPA_Array.c1[0], FitCPA_Array.bCPA[0], FitCPA_Array.c1[1], FitCPA_Array.bCPA[1], FitCPA_Array.a0[0], FitCPA_Array.a0[1]};
		assertFitsTheTable(new FitCPA_Array(), FitCPA_Array.nbval, FitCPA_Array.v, start, x);
	}

	@Test
	public void fitCPAPureProgramsRecoverKnownParametersAndEveryRowCounts() throws Exception {
		double[] Ts = {260., 280., 300., 320., 340., 360.};
		MixCTPbibSubstance mel = new MixCTPbibSubstance("isobutane", "isobutaneCPA.xml");
		mel.updateComp(new String[] {"isobutane"}, new double[] {1.});
		mel.setParameters(params(new double[] {1.30}, new double[] {0.72}, new double[] {7.5e-5}, new double[] {0.}, new double[] {0.}));
		double[][] pv = pureRows(FitCPAPure.class, mel, Ts, Ts.length);
		double[] x = fit(new FitCPAPure(), 24, 1.25, 0.70, 7.3e-5, 0., 0.);
		assertEquals(1.30, x[1], 0.003);
		assertEquals(0.72, x[2], 0.003);
		assertEquals(7.5e-5, x[3], 2e-7);
		assertEveryRowCounts(new FitCPAPure(), 24, x, pv[0], pv[1]);
		pv = pureRows(FitCPAPure2.class, mel, Ts, Ts.length);
		assertEveryRowCounts(new FitCPAPure2(), 24, x, pv[0], pv[1]);

		MixCTPbibSubstance pentane = new MixCTPbibSubstance("n-pentane", "pentane_CPA.xml");
		pentane.updateComp(new String[] {"n-pentane"}, new double[] {1.});
		pv = pureRows(FitCPAPure3.class, pentane, new double[] {300., 330., 360., 390., 420.}, 5);
		x = fit(new FitCPAPure3(), 20, 1.75, 0.76, 8.8e-5);
		assertEquals(1.82048, x[1], 0.005);
		assertEquals(0.7986, x[2], 0.003);
		assertEquals(9.10e-5, x[3], 2e-7);
		assertEveryRowCounts(new FitCPAPure3(), 20, x, pv[0], pv[1]);
	}

	@Test
	public void fitCPAArrayRecoversKnownParameters() throws Exception {
		MixCTPbibSubstance mel = new MixCTPbibSubstance("R410ACPA", "R410A_CPA.xml");
		mel.updateComp(new String[] {"R32", "R125"}, new double[] {0.6993, 0.3007});
		int n = 16;
		double[][] states = new double[n][];
		for (int k = 0; k < 8; k++) {
			states[k] = new double[] {240. + 12. * k, 40e5}; // liquid
			states[8 + k] = new double[] {270. + 15. * k, 2e5 + 1.5e5 * k}; // vapour
		}
		double[] T = new double[n], p = new double[n], v = new double[n], h = new double[n], s = new double[n];
		for (int k = 0; k < n; k++) {
			double[] r = mel.calcSubstance(states[k][0], states[k][1], 0.);
			T[k] = states[k][0];
			p[k] = states[k][1] / 1e5;
			v[k] = r[1];
			h[k] = r[0];
			s[k] = r[5];
		}
		rows(FitCPA_Array.class, mel, T, p, v, h, s);
		// One composition fixes the mixture's a(T) and b, not each component's: the fit must
		// reproduce the rows (residuals near zero) and the mixture b.
		FitCPA_Array fcn = new FitCPA_Array();
		double[] x = fit(fcn, n, 0.80, 4.5e-5, 0.86, 6.6e-5, 0.65, 0.92), fvec = new double[n + 1];
		double[] start = {0., 0.80, 4.5e-5, 0.86, 6.6e-5, 0.65, 0.92};
		fcn.fcn(n, 6, start, fvec, new int[2]);
		double before = Minpack_f77.enorm_f77(n, fvec);
		fcn.fcn(n, 6, x, fvec, new int[2]);
		assertTrue(Minpack_f77.enorm_f77(n, fvec) < 0.01 * before);
		double zb = 0.6993 * 4.376e-5 + 0.3007 * 6.74e-5;
		assertEquals(zb, 0.6993 * x[2] + 0.3007 * x[4], 0.005 * zb);
	}
}
