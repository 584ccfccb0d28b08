/*
 * Exercises the PCSaft model on pure propane and on R410A, R32 and R125 at the molar fractions in
 * R410A_Z. The tests go through saturation, flash, the phase split and the inverse calls. The
 * R410A test ends by running main of syviDex.pcsaft.MainTest, so any exception there fails it.
 */
package syviDex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import syviDex.CTPbibSubstance;
import syviDex.pcsaft.MainTest;

public class PCSaftTest {

	static final String[] R410A = {"R32", "R125"};
	static final double[] R410A_Z = {0.6993, 0.3007};

	@Test
	public void propaneSaturationQualityAndInverseCalls() throws Exception {
		CTPbibSubstance tbs = CPATest.load(true, "propane_PCSaft.xml", new String[] {"propane"}, new double[] {1.});
		double Psat = tbs.getSatPressure(300., 0.);
		assertEquals(9.97e5, Psat, 0.02 * 9.97e5);
		// The three points are the liquid, the midpoint and the vapour at Psat. Entry 3 must
		// return the asked quality exactly (tolerance 0).
		double[] l = tbs.calcSubstance(300., Psat, 0.), mid = tbs.calcSubstance(300., Psat, 0.5), v = tbs.calcSubstance(300., Psat, 1.);
		assertEquals(490., 1. / l[1], 0.03 * 490.);
		assertEquals(0., l[3], 0.);
		assertEquals(0.5, mid[3], 0.);
		assertEquals(1., v[3], 0.);
		assertTrue(v[1] > 10 * l[1]);
		// The vapour's h minus entry 4 must equal P·v/1000, as for the other models.
		assertEquals(Psat * v[1] / 1000., v[0] - v[4], 1e-9);
		CubicEOSTest.assertRecovers(tbs, 300., Psat / 2, 1., false);
		CubicEOSTest.assertRecovers(tbs, 300., Psat, 0.5, false);
		CubicEOSTest.assertRecovers(tbs, 300., 2 * Psat, 0., true);
	}

	@Test
	public void r410aBubbleFlashAndInverseCalls() throws Exception {
		CTPbibSubstance tbs = CPATest.load(false, "R410A_PCSaft.xml", R410A, R410A_Z);
		double Pb = tbs.getSatPressure(300., 0.), Pd = tbs.getSatPressure(300., 1.);
		assertEquals(17.2e5, Pb, 0.05 * 17.2e5);
		// A pressure halfway between the bubble and dew pressures at 300 K places the flash inside
		// the two-phase region.
		double T = 300., P = (Pb + Pd) / 2;
		double[] f = tbs.calcSubstance(T, P, 0.5);
		assertTrue(f[3] > 0 && f[3] < 1);
		// the flash's specific volume is the mass-quality mean of its phases' own specific volumes
		double vL = CPATest.load(false, "R410A_PCSaft.xml", R410A, new double[] {f[6], f[7]}).calcSubstance(T, P, 0.)[1];
		double vV = CPATest.load(false, "R410A_PCSaft.xml", R410A, new double[] {f[8], f[9]}).calcSubstance(T, P, 1.)[1];
		assertEquals(f[3] * vV + (1 - f[3]) * vL, f[1], 0.02 * f[1]);
		double[] vap = tbs.calcSubstance(T, Pd / 2, 1.);
		assertEquals(T, tbs.getT_from_hP(vap[0], Pd / 2)[0], 0.01);
		// getP_from_sT and getP_from_hT answer in bar, hence Pd/2e5 and P/1e5, whereas entry 0 of
		// getTPx_from_hs is in Pa.
		assertEquals(Pd / 2e5, tbs.getP_from_sT(vap[5], T)[0], 1e-3 * Pd / 2e5);
		double[] hs = tbs.getTPx_from_hs(vap[0], vap[5]);
		assertEquals(Pd / 2, hs[0], 1e-3 * Pd / 2);
		assertEquals(T, hs[1], 0.01);
		assertEquals(T, tbs.getT_from_hP(f[0], P)[0], 0.01);
		assertEquals(P / 1e5, tbs.getP_from_hT(f[0], T)[0], 1e-3 * P / 1e5);
		MainTest.main(new String[0]);
	}
}
