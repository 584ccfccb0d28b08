/*
 * Holds the Dortmund PC-SAFT model to the PCSaft model. Propane is loaded under each model name,
 * and saturation pressures and temperatures, volumes, enthalpies and entropies must agree to 0.1
 * %. A mixture test builds a propane/n-butane system at run time, writing one copy per model name,
 * loading it and deleting it, then compares bubble, dew and flash results. One test calls the
 * Dortmund density routine directly.
 */
package syviDex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import syviDex.CTPbibSubstance;

/** The Dortmund PC-SAFT routines, joined to the substance calls, against the PCSaft class. */
public class PCSaftDortmundTest {

	/**
	 * The tolerance is relative, 1e-3 of expected, so an expected value of 0 leaves no tolerance
	 * at all.
	 */
	static void close(String what, double expected, double value) {
		assertEquals(what, expected, value, 1e-3 * Math.abs(expected));
	}

	@Test
	public void propaneAgreesWithPCSaft() throws Exception {
		CTPbibSubstance p = CPATest.load(true, "propane_PCSaft.xml", new String[] {"propane"}, new double[] {1.});
		CTPbibSubstance d = CPATest.load(true, "propane_PCSaftDortmund.xml", new String[] {"propane"}, new double[] {1.});
		for (double T : new double[] {250., 300., 350.})
			close("Psat " + T, p.getSatPressure(T, 0.), d.getSatPressure(T, 0.));
		for (double P : new double[] {1e5, 20e5})
			close("Tsat " + P, p.getSatTemperature(P, 0.), d.getSatTemperature(P, 0.));
		double[][] states = {{300., 20e5, 0.}, {300., 5e5, 1.}, {350., 50e5, 0.}, {250., 1e5, 1.}};
		// Enthalpy and entropy are compared as differences from 300 K and 20 bar, so each model's
		// own reference offset cancels out. The added 1e-9 keeps the tolerance above zero for that
		// state itself, which is also in states, where both differences are 0.
		double[] p0 = p.calcSubstance(300., 20e5, 0.), d0 = d.calcSubstance(300., 20e5, 0.);
		for (double[] s : states) {
			double[] a = p.calcSubstance(s[0], s[1], s[2]), b = d.calcSubstance(s[0], s[1], s[2]);
			close("v " + s[1], a[1], b[1]);
			assertEquals("h " + s[1], a[0] - p0[0], b[0] - d0[0], 1e-3 * Math.abs(a[0] - p0[0]) + 1e-9);
			assertEquals("s " + s[1], a[5] - p0[5], b[5] - d0[5], 1e-3 * Math.abs(a[5] - p0[5]) + 1e-9);
		}
	}

	/** Above the vapour spinodal a gas-like start has no gas root to find: DENSITR lands on the liquid one. */
	@Test
	public void gasStartAboveTheSpinodalFindsTheLiquid() throws Exception {
		PCSaftDortmund d = (PCSaftDortmund) CPATest.load(true, "propane_PCSaftDortmund.xml", new String[] {"propane"}, new double[] {1.}).fluidModel;
		// At 200 K and 20 bar propane is a compressed liquid, so the starts given by 0 and 1 must
		// reach the same density.
		close("rho", d.calcRho(200., 20e5, 0., new double[] {1.}), d.calcRho(200., 20e5, 1., new double[] {1.}));
	}

	@Test
	public void propaneButaneAgreesWithPCSaft() throws Exception {
		// The mixture is built from the propane Dortmund file's text and needs no file of its own.
		String xml = new String(Files.readAllBytes(new File("mixtures/CTPLib_MEL/propane_PCSaftDortmund.xml").toPath()));
		String butane = "<COMPONENT Name=\"n-butane\"><GENERAL Tc=\"425.12\" Pc=\"3.796e+06\" Vc=\"0.000255\" M=\"58.123\" omega=\"0.2\""
				+ " dipole=\"0.05\" Tref=\"298.15\" Pref=\"100000.0\" Tb=\"272.66\" Tmini=\"180.0\" Tmaxi=\"600.0\"/><CP Model=\"1\""
				+ " Cpa=\"-91.5436\" Cpb=\"827.791\" Cpc=\"-1043.66\" Cpd=\"764.256\" Cpe=\"-230.085\" Cpg=\"1.55819\" Cpk=\"0.0\"/><INIT/>"
				+ "<MODEL><PCSaft m=\"2.3316\" sigmaPure=\"3.7086\" epsI=\"222.88\" w=\"0.2\"/></MODEL></COMPONENT>"
				+ "<MIXRULES k00=\"0\" k01=\"0\" k10=\"0\" k11=\"0\"/></SYSTEM>";
		// The closing tag is replaced by the butane component, a MIXRULES element with all four
		// entries 0 and a new closing tag. This appends butane inside SYSTEM with no interaction
		// parameters.
		xml = xml.replace("</SYSTEM>", butane);
		String[] comp = {"propane", "n-butane"};
		double[] z = {0.5, 0.5};
		CTPbibSubstance[] both = new CTPbibSubstance[2];
		String[] models = {"PCSaft", "PCSaftDortmund"};
		for (int k = 0; k < 2; k++) {
			File file = new File("mixtures/CTPLib_MEL", "pb_" + models[k] + "_test.xml");
			// Only the Model attribute differs between the two copies. The file is written into
			// the library's system directory because load gets only its bare name.
			Files.write(file.toPath(), xml.replace("Model=\"PCSaftDortmund\"", "Model=\"" + models[k] + "\"").getBytes());
			try {
				both[k] = CPATest.load(false, file.getName(), comp, z);
			} finally {
				// The file is deleted even if load throws, so the loaded substance must not need
				// it afterwards.
				file.delete();
			}
		}
		close("bubble", both[0].getSatPressure(300., 0.), both[1].getSatPressure(300., 0.));
		close("dew", both[0].getSatPressure(300., 1.), both[1].getSatPressure(300., 1.));
		close("Tbubble", both[0].getSatTemperature(5e5, 0.), both[1].getSatTemperature(5e5, 0.));
		close("Tdew", both[0].getSatTemperature(5e5, 1.), both[1].getSatTemperature(5e5, 1.));
		double[] a = both[0].calcSubstance(300., 5e5, 0.5), b = both[1].calcSubstance(300., 5e5, 0.5);
		// The flash must be truly two-phase, or both models could agree on a quality of 0 or 1 for
		// another reason.
		assertTrue(b[3] > 0 && b[3] < 1);
		close("quality", a[3], b[3]);
		close("v", a[1], b[1]);
		close("liquid propane", a[6], b[6]);
		close("vapour propane", a[8], b[8]);
	}
}
