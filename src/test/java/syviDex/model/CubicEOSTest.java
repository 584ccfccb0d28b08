/*
 * propane swaps the chosen cubic model and alpha function into the loaded system before setting
 * the composition, and propaneButane loads an equimolar mixture. The tests check every model and
 * alpha pair for thermodynamic consistency, equivalent alpha sets against each other, and repeated
 * calls for identical results. They also check ZPeng's roots, inverse calls for pure and mixture
 * states, bubble, dew and flash, and that a saved system reloads identically while a save that
 * cannot build leaves the file untouched.
 */
package syviDex.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import syviDex.CTPbibSubstance;
import syviDex.MixCTPbibSubstance;
import syviDex.PureCTPbibSubstance;

public class CubicEOSTest {

	static PureCTPbibSubstance propane(int cubicModel, int alpha) {
		PureCTPbibSubstance tbs = new PureCTPbibSubstance("propane_PR", "propane_PR.xml");
		CubicEOS eos = (CubicEOS) tbs.fluidModel;
		// The model and alpha are replaced before updateComp, so the composition is set on the
		// chosen pair.
		eos.cubicModel = eos.getCubicModel(cubicModel, eos);
		eos.alphaFunction = eos.getAlphaFunction(alpha);
		tbs.updateComp(new String[] {"propane"}, new double[] {1.});
		return tbs;
	}

	static MixCTPbibSubstance propaneButane() {
		MixCTPbibSubstance tbs = new MixCTPbibSubstance("propane_butane_PR", "propane_butane_PR.xml");
		tbs.updateComp(new String[] {"propane", "n-butane"}, new double[] {0.5, 0.5});
		return tbs;
	}

	/** Vapour minus liquid h at saturation is the Clapeyron latent heat of the same model, h - u = P.v. */
	@Test
	public void everyModelAndAlphaIsSelfConsistent() throws Exception {
		// Six models times eight alpha functions give 48 combinations.
		for (int model = 0; model <= 5; model++)
			for (int alpha = 0; alpha <= 7; alpha++) {
				String which = "model " + model + " alpha " + alpha;
				PureCTPbibSubstance tbs = propane(model, alpha);
				double T = 300., dT = 0.01;
				double P = tbs.getSatPressure(T, 0.);
				// dP/dT comes from a central difference over ±0.01 K.
				double dPdT = (tbs.getSatPressure(T + dT, 0.) - tbs.getSatPressure(T - dT, 0.)) / (2 * dT);
				double[] l = tbs.calcSubstance(T, P, 0.), v = tbs.calcSubstance(T, P, 1.);
				// Clapeyron: Δh = T.Δv.dP/dT, with /1000 for kJ; T = 300, Δv = 0.04 and dP/dT =
				// 3e4 give 360 kJ/kg.
				double clapeyron = T * (v[1] - l[1]) * dPdT / 1000.;
				// Psat must lie between 3 and 20 bar, with vapour volume at least five times the
				// liquid's.
				assertTrue(which, P > 3e5 && P < 2e6 && v[1] > 5 * l[1]);
				assertEquals(which, clapeyron, v[0] - l[0], 0.01 * clapeyron);
				assertEquals(which, P * v[1] / 1000., v[0] - v[4], 1e-9);
				// These pairs must also match propane's 9.97 bar at 300 K within 5 %.
				if ((model == 1 && (alpha <= 1 || alpha == 4)) || (model == 2 && (alpha == 2 || alpha == 5)))
					assertEquals(which, 9.97e5, P, 0.05 * 9.97e5);
			}
	}

	/** Twu's sets of each equation above Tc; Stryjek-Vera's c1 term, which vanishes at Tr = 0.7. */
	@Test
	public void twuAboveTcAndStryjekVeraAtTr07FollowTheGeneralisedAlphas() throws Exception {
		// Each triple is {model, alpha, other alpha}, and the vapour volume at 500 K and 30 bar
		// must agree within 1 % between the two alphas.
		for (int[] pair : new int[][] {{2, 2, 5}, {1, 1, 4}}) {
			double v = propane(pair[0], pair[1]).calcSubstance(500., 30e5, 1.)[1];
			assertEquals("model " + pair[0], v, propane(pair[0], pair[2]).calcSubstance(500., 30e5, 1.)[1], 0.01 * v);
		}
		// 0.7 × 369.83 K is Tr = 0.7.
		double P = propane(2, 2).getSatPressure(0.7 * 369.83, 0.);
		assertEquals(P, propane(2, 6).getSatPressure(0.7 * 369.83, 0.), 0.01 * P);
	}

	@Test
	public void firstCallUsesTheAlphaOfTheSameCall() {
		PureCTPbibSubstance tbs = propane(2, 2);
		// A second identical call must give the same h, so the first call cannot run on an alpha
		// left from before.
		double first = tbs.calcSubstance(250., 1e6, 0.)[0];
		assertEquals(first, tbs.calcSubstance(250., 1e6, 0.)[0], 1e-9);
	}

	@Test
	public void zPengKeepsTheQuadrantOfTheAngle() {
		CubicEOS eos = (CubicEOS) propane(2, 2).fluidModel;
		// With A = 0.3 and B = 0.03, each root must satisfy the Peng-Robinson cubic Z³ + (B-1)Z² +
		// (A-3B²-2B)Z - (AB-B²-B³) = 0.
		double[] Z = eos.ZPeng(0.3, 0.03);
		for (double z : Z)
			assertEquals(0., z * z * z + (0.03 - 1) * z * z + (0.3 - 3 * 0.03 * 0.03 - 2 * 0.03) * z
					- (0.3 * 0.03 - 0.03 * 0.03 - 0.03 * 0.03 * 0.03), 1e-9);
	}

	static void assertRecovers(CTPbibSubstance tbs, double T, double P, double quality, boolean liquid) {
		double[] r = tbs.calcSubstance(T, P, quality);
		String at = T + " K " + P + " Pa";
		// Index 0 of each T-side result is the temperature, which must come back within 0.01 K.
		assertEquals(at, T, tbs.getT_from_hP(r[0], P)[0], 0.01);
		assertEquals(at, T, tbs.getT_from_sP(r[5], P)[0], 0.01);
		// getTPx_from_hs returns the pressure in Pa, the temperature and the quality.
		double[] hs = tbs.getTPx_from_hs(r[0], r[5]);
		assertEquals(at, P, hs[0], 1e-3 * P);
		assertEquals(at, T, hs[1], 0.01);
		// For liquid states the pressure-from-h,T and pressure-from-s,T calls are not checked.
		if (liquid)
			return;
		assertEquals(at, P / 1e5, tbs.getP_from_hT(r[0], T)[0], 1e-3 * P / 1e5);
		assertEquals(at, P / 1e5, tbs.getP_from_sT(r[5], T)[0], 1e-3 * P / 1e5);
	}

	@Test
	public void pureInverseCallsRecoverTheState() throws Exception {
		PureCTPbibSubstance tbs = propane(2, 2);
		double Psat = tbs.getSatPressure(300., 0.);
		assertRecovers(tbs, 300., Psat / 2, 1., false);
		assertRecovers(tbs, 300., Psat, 0.5, false);
		// The quality at index 1 must come back as 0.5.
		assertEquals(0.5, tbs.getT_from_hP(tbs.calcSubstance(300., Psat, 0.5)[0], Psat)[1], 1e-6);
		assertRecovers(tbs, 300., 2 * Psat, 0., true);
	}

	@Test
	public void mixtureBubbleDewFlashAndInverseCalls() throws Exception {
		MixCTPbibSubstance tbs = propaneButane();
		double Pb = tbs.getSatPressure(300., 0.), Pd = tbs.getSatPressure(300., 1.);
		// The bubble pressure must exceed the dew pressure, and both must lie between 3 and 8 bar.
		assertTrue(Pd > 3e5 && Pb > Pd && Pb < 8e5);
		// getSatTemperature must invert getSatPressure on each side.
		assertEquals(300., tbs.getSatTemperature(Pb, 0.), 0.01);
		assertEquals(300., tbs.getSatTemperature(Pd, 1.), 0.01);
		double[] flash = tbs.calcSubstance(300., (Pb + Pd) / 2, 0.5);
		// The liquid is taken above the bubble pressure and the vapour below the dew pressure, so
		// the flash volume must fall between them.
		double vL = tbs.calcSubstance(300., Pb * 1.5, 0.)[1], vV = tbs.calcSubstance(300., Pd / 1.5, 1.)[1];
		assertTrue(flash[3] > 0 && flash[3] < 1 && flash[1] > vL && flash[1] < vV);
		assertTrue(flash[6] < 0.5 && flash[8] > 0.5); // propane poorer in the liquid, richer in the vapour
		assertRecovers(tbs, 300., Pd / 2, 1., false);
		assertRecovers(tbs, 300., (Pb + Pd) / 2, 0.5, false);
		assertRecovers(tbs, 300., Pb * 2, 0., true);
	}

	@Test
	public void savedSystemReloadsIntoTheSameResults() throws Exception {
		MixCTPbibSubstance tbs = propaneButane();
		// saveXml writes to a file named after systemName, here saved_propane_butane.xml.
		tbs.systemName = "saved_propane_butane";
		((CubicEOS) tbs.fluidModel).saveXml();
		File saved = new File("saved_propane_butane.xml"), there = new File("mixtures/CTPLib_MEL", saved.getName());
		// The file is moved into mixtures/CTPLib_MEL so the constructor finds it from its bare
		// file name.
		Files.move(saved.toPath(), there.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			MixCTPbibSubstance back = new MixCTPbibSubstance("saved_propane_butane", there.getName());
			back.updateComp(new String[] {"propane", "n-butane"}, new double[] {0.5, 0.5});
			// The reloaded system must keep two models and two alpha functions.
			assertEquals(2, ((CubicEOS) back.fluidModel).nbmodele);
			assertEquals(2, ((CubicEOS) back.fluidModel).nbalpha);
			assertEquals(tbs.Pmaxi, back.Pmaxi, 0.);
			// A vapour state at 300 K and 3 bar must match the original to 1e-12.
			assertArrayEquals(tbs.calcSubstance(300., 3e5, 1.), back.calcSubstance(300., 3e5, 1.), 1e-12);
		} finally {
			there.delete();
		}
	}

	@Test
	public void saveXmlThatCannotBuildTheSystemLeavesTheFileAsItWas() throws Exception {
		PureCTPbibSubstance tbs = propane(2, 2);
		tbs.systemName = "unsaved_propane";
		File file = new File("unsaved_propane.xml");
		// The file starts out holding "kept", so any overwrite would show.
		Files.write(file.toPath(), "kept".getBytes());
		try {
			((CubicEOS) tbs.fluidModel).alphaFunction = null;
			((CubicEOS) tbs.fluidModel).saveXml();
			// With alphaFunction null, the save must leave the earlier content in place.
			assertEquals("kept", new String(Files.readAllBytes(file.toPath())));
		} finally {
			file.delete();
		}
	}
}
