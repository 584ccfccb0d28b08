/*
 * Checks how the INIT reference values h0, s0 and Pref enter the results of every model that reads
 * them. The gas entropy of propane at 300 K and 1 bar must agree across the PR, CPA and both
 * PC-SAFT files. Raising h0 and s0 must shift h and s by one amount per kg of mixture. The R410A
 * files must sit on the fit table's reference, and the ideal-gas pressure term of a mixture must
 * be per kg.
 */
package syviDex.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import syviDex.CTPbibSubstance;
import syviDex.MixCTPbibSubstance;

/** h0, s0 and Pref of INIT taken once, and the ideal-gas part per kg of mixture, in every model that reads them. */
public class ReferenceStateTest {

	static final String[] PROPANE = {"propane"}, R410A = {"R32", "R125"}, PROPANE_BUTANE = {"propane", "n-butane"};
	static final double[] ONE = {1.}, R410A_Z = {0.6993, 0.3007}, HALF = {0.5, 0.5};

	@Test
	public void propaneGasNearItsReferenceHasTheSameEntropyInEveryModel() {
		// The reference value comes from the binary PR file with the butane fraction set to 0.
		// Each pure propane file must match it within 0.03.
		double s = CPATest.load(false, "propane_butane_PR.xml", PROPANE_BUTANE, new double[] {1., 0.}).calcSubstance(300., 1e5, 1.)[5];
		assertEquals(0.0059, s, 0.001);
		for (String file : new String[] {"propane_PR.xml", "propane_CPA.xml", "propane_PCSaft.xml", "propane_PCSaftDortmund.xml"})
			assertEquals(file, s, CPATest.load(true, file, PROPANE, ONE).calcSubstance(300., 1e5, 1.)[5], 0.03);
	}

	@Test
	public void h0AndS0RaiseHAndSOncePerKg() {
		Object[][] systems = {{"propane_PR.xml", PROPANE, ONE}, {"propane_CPA.xml", PROPANE, ONE},
				{"propane_PCSaft.xml", PROPANE, ONE}, {"propane_PCSaftDortmund.xml", PROPANE, ONE},
				{"propane_butane_PR.xml", PROPANE_BUTANE, HALF}, {"R410A_CPA.xml", R410A, R410A_Z}, {"R410A_PCSaft.xml", R410A, R410A_Z}};
		for (Object[] sys : systems) {
			String file = (String) sys[0];
			String[] comp = (String[]) sys[1];
			double[] z = (double[]) sys[2];
			// The first argument is true exactly for single-component systems.
			CTPbibSubstance tbs = CPATest.load(comp.length == 1, file, comp, z);
			double[] gas = tbs.calcSubstance(300., 1e5, 1.), liquid = tbs.calcSubstance(230., 20e5, 0.);
			for (int i = 0; i < comp.length; i++) {
				// Each component's h0 rises by 1000 and its s0 by 10. updateComp is called
				// afterwards so the second round of states uses the new values.
				tbs.compProp[i].h0 += 1000.;
				tbs.compProp[i].s0 += 10.;
			}
			tbs.updateComp(comp, z);
			double[] gas0 = tbs.calcSubstance(300., 1e5, 1.), liquid0 = tbs.calcSubstance(230., 20e5, 0.);
			// Gas and liquid must both move by exactly 1000/mixM in h and 10/mixM in s, the shift
			// counted once per kg of mixture. With a mixM of 44.1 the h shift is 22.7.
			assertEquals(file, 1000. / tbs.mixM, gas0[0] - gas[0], 1e-6);
			assertEquals(file, 10. / tbs.mixM, gas0[5] - gas[5], 1e-8);
			assertEquals(file, 1000. / tbs.mixM, liquid0[0] - liquid[0], 1e-6);
			assertEquals(file, 10. / tbs.mixM, liquid0[5] - liquid[5], 1e-8);
		}
	}

	/** R410A_CPA.xml and R410A_PCSaft.xml are on the IIR reference of propSubstMel.txt: 200 kJ/kg, 1 kJ/kg/K for the liquid at 0 °C. */
	@Test
	public void r410aSystemsAreOnTheReferenceOfTheFitTable() throws Exception {
		for (String file : new String[] {"R410A_CPA.xml", "R410A_PCSaft.xml"}) {
			CTPbibSubstance tbs = CPATest.load(false, file, R410A, R410A_Z);
			// 0.1 % above the bubble pressure at 0 °C gives a liquid just off saturation.
			double[] l = tbs.calcSubstance(273.15, 1.001 * tbs.getSatPressure(273.15, 0.), 0.);
			assertEquals(file, 200., l[0], 0.1);
			assertEquals(file, 1., l[5], 0.001);
		}
	}

	@Test
	public void mixtureIdealGasPressureTermIsPerKgOfMixture() {
		for (String file : new String[] {"R410A_CPA.xml", "R410A_PCSaft.xml"}) {
			// Unlike the other tests, this one builds the substance directly as a
			// MixCTPbibSubstance.
			CTPbibSubstance tbs = new MixCTPbibSubstance("r410a", file);
			tbs.updateComp(R410A, R410A_Z);
			double ds = tbs.calcSubstance(300., 1e5, 1.)[5] - tbs.calcSubstance(300., 2e5, 1.)[5];
			// The entropy drop from 1 to 2 bar must be R·ln 2 per mixM plus 0.0025, within 0.002.
			assertEquals(file, CTPbibSubstance.R * Math.log(2.) / tbs.mixM + 0.0025, ds, 0.002);
		}
	}
}
