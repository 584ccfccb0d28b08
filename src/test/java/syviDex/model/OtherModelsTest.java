/*
 * Checks three models that are not cubic, each through the same substance calls: a CO2 reference
 * equation, an ammonia-water model given in a molar and a mass-fraction file, and lithium
 * bromide-water. Each test loads a system with CPATest.load and checks densities, saturation and
 * flash results against fixed values within relative or absolute tolerances. The CO2 and
 * ammonia-water tests then feed their results back into the inverse calls. A separate test
 * compares the CO2 model's analytic delta derivative with a finite difference.
 */
package syviDex.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import syviDex.CTPbibSubstance;

/** Span-Wagner CO2, Ziegler-Trepp NH3/H2O (molar and mass fractions) and LiBr/H2O. */
public class OtherModelsTest {

	@Test
	public void co2DensitySaturationAndInverseCallsAllAround() throws Exception {
		CTPbibSubstance tbs = CPATest.load(true, "CO2_SpanWagner.xml", new String[] {"CO2"}, new double[] {1.});
		// Entry 1 of calcSubstance is the specific volume, so its inverse is a density. The
		// tolerance is 0.1 % here and 0.05 % at 305 K and 75 bar, just above the critical
		// temperature of CO2.
		assertEquals(18.58, 1. / tbs.calcSubstance(300., 10e5, 0.)[1], 0.001 * 18.58);
		assertEquals(389.85, 1. / tbs.calcSubstance(305., 75e5, 0.)[1], 0.0005 * 389.85);
		double Psat = tbs.getSatPressure(280., 0.);
		assertEquals(41.6e5, Psat, 0.001 * 41.6e5);
		// The enthalpy of a half-quality point at Psat, passed back to getT_from_hP at the same
		// pressure, must return quality 0.5 in entry 1.
		double[] mid = tbs.calcSubstance(280., Psat, 0.5);
		assertEquals(0.5, tbs.getT_from_hP(mid[0], Psat)[1], 1e-6);
		// The four checks cover gas at half Psat, the two-phase point, 320 K at 100 bar and liquid
		// at twice Psat; only the last passes true.
		CubicEOSTest.assertRecovers(tbs, 280., Psat / 2, 1., false);
		CubicEOSTest.assertRecovers(tbs, 280., Psat, 0.5, false);
		CubicEOSTest.assertRecovers(tbs, 320., 100e5, 0., false);
		CubicEOSTest.assertRecovers(tbs, 280., 2 * Psat, 0., true);
	}

	/** The residual part's delta derivative, analytic below T = Tc/1.02 and by difference above, is that of Phir. */
	@Test
	public void co2ResidualDeltaDerivativeOnBothSidesOfTau102() throws Exception {
		SpanWagnerCO2 sw = (SpanWagnerCO2) CPATest.load(true, "CO2_SpanWagner.xml", new String[] {"CO2"}, new double[] {1.}).fluidModel;
		// tau 1.05 lies on the analytic side of 1.02 and tau 1.01 on the difference side; each tau
		// is taken at a low and a high delta.
		for (double tau : new double[] {1.05, 1.01})
			for (double delta : new double[] {0.6, 1.5}) {
				// This is a central difference with h = 1e-6 on each side. C_Phir leaves its
				// result in the field Phir, so it is saved in up before the second call overwrites
				// it.
				sw.C_Phir(delta + 1e-6, tau);
				double up = sw.Phir;
				sw.C_Phir(delta - 1e-6, tau);
				double slope = (up - sw.Phir) / 2e-6;
				sw.C_Phird(delta, tau);
				assertEquals(tau + " " + delta, slope, sw.Phird, 1e-4 * Math.abs(slope));
			}
	}

	@Test
	public void nh3h2oBubbleDewFlashAndInverseCallsInBothVariants() throws Exception {
		// Both files are held to the same numbers, so the molar and mass-fraction variants must
		// agree within these tolerances.
		for (String file : new String[] {"NH3H2O_ZieglerTrepp.xml", "NH3H2O_ZieglerTrepp_mass.xml"}) {
			CTPbibSubstance tbs = CPATest.load(false, file, new String[] {"NH3", "H2O"}, new double[] {0.5, 0.5});
			// At 10 bar the bubble point (quality 0) is near 339 K and the dew point (quality 1)
			// near 427 K, each within 4 K.
			assertEquals(file, 339., tbs.getSatTemperature(10e5, 0.), 4.);
			assertEquals(file, 427., tbs.getSatTemperature(10e5, 1.), 4.);
			// At 380 K, between those two points, the flash gives quality in entry 3, the liquid
			// NH3 fraction in entry 6 and the vapour NH3 fraction in entry 8.
			double[] f = tbs.calcSubstance(380., 10e5, 0.5);
			assertEquals(file, 0.345, f[3], 0.02);
			assertEquals(file, 0.28, f[6], 0.02);
			assertEquals(file, 0.90, f[8], 0.02);
			double[] g = tbs.calcSubstance(480., 10e5, 1.);
			// Entry 4 must equal h minus P·v/1000, so enthalpy, volume and internal energy stay
			// consistent in kJ/kg.
			assertEquals(file, 10e5 * g[1] / 1000., g[0] - g[4], 1e-9);
			CubicEOSTest.assertRecovers(tbs, 480., 10e5, 1., false);
			CubicEOSTest.assertRecovers(tbs, 380., 10e5, 0.5, false);
		}
	}

	@Test
	public void libr50PercentSaturationAndDensity() throws Exception {
		CTPbibSubstance tbs = CPATest.load(false, "LiBrH2O_mass.xml", new String[] {"LiBr", "H2O"}, new double[] {0.5, 0.5});
		// This is the saturation pressure of the 50 % solution at 313.15 K, about 2.1 kPa within 5
		// %. Passing it back to getSatTemperature must return 313.15 K within 0.01 K.
		double P = tbs.getSatPressure(313.15, 0.);
		assertEquals(2.1e3, P, 0.05 * 2.1e3);
		assertEquals(313.15, tbs.getSatTemperature(P, 0.), 0.01);
		assertEquals(1530., 1. / tbs.calcSubstance(313.15, P, 0.)[1], 0.02 * 1530.);
	}
}
