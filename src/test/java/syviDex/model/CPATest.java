/*
 * load builds a pure or mixture CPA substance under the name "cpa" and sets its composition. The
 * tests check isobutane saturation, quality and inverse calls, then R410A bubble and dew pressures
 * and a flash with its phase compositions. They also check that water's inverse calls recover
 * states on each side of saturation, and that setParameters changes the saturation pressure.
 */
package syviDex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import syviDex.CTPbibSubstance;
import syviDex.MixCTPbibSubstance;
import syviDex.PureCTPbibSubstance;

public class CPATest {

	static CTPbibSubstance load(boolean pure, String file, String[] comp, double[] z) {
		CTPbibSubstance tbs = pure ? new PureCTPbibSubstance("cpa", file) : new MixCTPbibSubstance("cpa", file);
		tbs.updateComp(comp, z);
		return tbs;
	}

	@Test
	public void isobutaneSaturationQualityAndInverseCalls() throws Exception {
		CTPbibSubstance tbs = load(true, "isobutaneCPA.xml", new String[] {"isobutane"}, new double[] {1.});
		double Psat = tbs.getSatPressure(300., 0.);
		// The saturation pressure must be 3.7 bar within 5 %.
		assertEquals(3.7e5, Psat, 0.05 * 3.7e5);
		double[] l = tbs.calcSubstance(300., Psat, 0.), mid = tbs.calcSubstance(300., Psat, 0.5), v = tbs.calcSubstance(300., Psat, 1.);
		// 1/v is the liquid density, about 550 kg/m3.
		assertEquals(550., 1. / l[1], 0.05 * 550.);
		assertEquals(0.5, mid[3], 0.);
		// At fixed T and P, quality 0.5 must give the mean of the liquid and vapour enthalpies.
		assertEquals((l[0] + v[0]) / 2, mid[0], 1e-9);
		// h - u = P.v, with the /1000 turning Pa.m3/kg into kJ/kg; P = 3.7e5 and v = 0.1 give 37
		// kJ/kg.
		assertEquals(Psat * v[1] / 1000., v[0] - v[4], 1e-9);
		double[] hT = tbs.getP_from_hT(mid[0], 300.);
		// getP_from_hT returns the pressure in bar and the quality at index 1.
		assertEquals(Psat / 1e5, hT[0], 1e-9);
		assertEquals(0.5, hT[1], 1e-9);
		// The three states lie below Psat as vapour, at Psat as two-phase, and above it as liquid,
		// which skips the P-from-T checks.
		CubicEOSTest.assertRecovers(tbs, 300., Psat / 2, 1., false);
		CubicEOSTest.assertRecovers(tbs, 300., Psat, 0.5, false);
		CubicEOSTest.assertRecovers(tbs, 300., 2 * Psat, 0., true);
	}

	@Test
	public void r410aBubbleDewAndFlash() throws Exception {
		CTPbibSubstance tbs = load(false, "R410A_CPA.xml", new String[] {"R32", "R125"}, new double[] {0.6993, 0.3007});
		double Pb = tbs.getSatPressure(280., 0.), Pd = tbs.getSatPressure(280., 1.);
		assertEquals(10e5, Pb, 1.5e5);
		// Dew pressure lies below bubble pressure but within 1 % of it.
		assertTrue(Pd < Pb && Pd > 0.99 * Pb);
		double[] f = tbs.calcSubstance(280., (Pb + Pd) / 2, 0.5);
		double[] l = tbs.calcSubstance(280., 1.1 * Pb, 0.), v = tbs.calcSubstance(280., 0.9 * Pd, 1.);
		assertTrue(f[3] > 0 && f[3] < 1);
		assertTrue(f[1] > l[1] && f[1] < v[1] && f[0] > l[0] && f[0] < v[0] && f[5] > l[5] && f[5] < v[5]);
		// f[6] and f[7] are the liquid mole fractions and f[8] and f[9] the vapour ones, so each
		// pair sums to one.
		assertEquals(1., f[6] + f[7], 1e-9);
		assertEquals(1., f[8] + f[9], 1e-9);
		assertEquals((Pb + Pd) / 2 * f[1] / 1000., f[0] - f[4], 1e-9);
		// v per kg: each phase's molar volume over its own molar mass, weighted with the mass quality
		CPA cpa = (CPA) tbs.fluidModel;
		double[] x = {f[6], f[7]}, y = {f[8], f[9]};
		// Each phase's molar mass is its mole-fraction average of the component masses.
		double liqM = x[0] * tbs.compProp[0].M + x[1] * tbs.compProp[1].M, vapM = y[0] * tbs.compProp[0].M + y[1] * tbs.compProp[1].M;
		// 1000/(rho.M) turns a molar density and a g/mol mass into m3/kg, as in the example
		// program.
		double vL = 1000. / (cpa.calcRho(280., (Pb + Pd) / 2, 0., x) * liqM), vV = 1000. / (cpa.calcRho(280., (Pb + Pd) / 2, 1., y) * vapM);
		assertEquals(f[3] * vV + (1 - f[3]) * vL, f[1], 1e-5 * f[1]);
	}

	/** Water, 4C scheme (Kontogeorgis et al.): each T-side solve starts on the side of Tsat where h or s lies. */
	@Test(timeout = 60000)
	public void waterAssociatingInverseCallsRecoverTheState() throws Exception {
		CTPbibSubstance tbs = load(true, "water_CPA.xml", new String[] {"water"}, new double[] {1.});
		// The cases are a liquid at 350 K and 1 bar, a vapour at 450 K and 1 bar, and a compressed
		// liquid at 400 K and 50 bar.
		CubicEOSTest.assertRecovers(tbs, 350., 1e5, 0., true);
		CubicEOSTest.assertRecovers(tbs, 450., 1e5, 1., false);
		CubicEOSTest.assertRecovers(tbs, 400., 50e5, 0., true);
	}

	@Test
	public void setParametersRebuildsTheAssociationTables() throws Exception {
		CTPbibSubstance tbs = load(true, "water_CPA.xml", new String[] {"water"}, new double[] {1.});
		double before = tbs.getSatPressure(373.15, 0.);
		// The default parameters must boil near 1.013 bar at 373.15 K.
		assertEquals(1.013e5, before, 0.1e5);
		Vector v = new Vector();
		v.addElement(new double[] {0.12277});
		v.addElement(new double[] {0.67359});
		v.addElement(new double[] {1.4515e-5});
		// Only this entry is scaled, by 0.9.
		v.addElement(new double[] {0.9 * 16655.});
		v.addElement(new double[] {0.0692});
		tbs.setParameters(v);
		// A rise of more than 30 % shows that the new values reach the saturation calculation.
		assertTrue(tbs.getSatPressure(373.15, 0.) > 1.3 * before);
	}
}
