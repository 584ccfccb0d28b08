/*
 * Checks getTransportProperties with both reference fluids (nbTrapp 0 and 1) against approximate
 * viscosities and conductivities of pure fluids. It also checks that mixtures fall strictly
 * between their components and that the liquid viscosity correction leaves vapour alone. Two
 * further checks cover the two-fluid viscosity factor and the correlation Cp. Each state goes
 * through at: calcSubstance first, then the transport call at the resulting molar density. Systems
 * missing from the library are written from the strings here by written, loaded, and then deleted.
 */
package syviDex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import syviDex.CTPbibSubstance;
import syviDex.trapp.Huber96_pur;
import syviDex.util.CpGeneralisee;

/** getTransportProperties with the density (mol/m3) of a state the substance computed, both reference fluids. */
public class TransportTest {

	static double[] at(CTPbibSubstance tbs, double T, double P, double quality) {
		// Entry 1 is the specific volume. With v in m3/kg and M in g/mol, 1000/(v·M) gives mol/m3:
		// 490 kg/m3 of propane at M 44.1 gives about 11100 mol/m3.
		double v = tbs.calcSubstance(T, P, quality)[1];
		// Judging by the reference values, entry 0 of the result is the viscosity in Pa s and
		// entry 1 the conductivity in W/(m K).
		return tbs.getTransportProperties(T, 1000. / (v * tbs.getMolarWeights()[0]));
	}

	static void near(String what, double expected, double value) {
		// The tolerance is 20 % of expected, wide enough for both reference fluids to pass against
		// the same values.
		assertEquals(what, expected, value, 0.2 * expected);
	}

	/**
	 * Two single-component cubic systems: R134A sets Transport to 0 and BUTANE sets it to 1.
	 */
	static final String R134A = "<SYSTEM Model=\"CubicEOS\" Transport=\"0\"><FLUID_MODEL><CUBIC CubicModel=\"2\" Alpha=\"2\"/></FLUID_MODEL>"
			+ "<COMPONENT Name=\"R134a\"><GENERAL Tc=\"374.21\" Pc=\"4.0593e+06\" Vc=\"0.0001993\" M=\"102.03\" omega=\"0.3268\" dipole=\"2.058\""
			+ " Tref=\"298.15\" Pref=\"100000.0\" Tb=\"247.08\" Tmini=\"170.0\" Tmaxi=\"500.0\"/><CP Model=\"1\" Cpa=\"22.4691\" Cpb=\"256.041\""
			+ " Cpc=\"-181.26\" Cpd=\"125.071\" Cpe=\"-39.1662\" Cpg=\"-0.0594181\" Cpk=\"0.0\"/><INIT/><MODEL><ALPHA c1=\"0.8498\" c2=\"0\" c3=\"0\"/>"
			+ "</MODEL></COMPONENT></SYSTEM>";
	static final String BUTANE = "<SYSTEM Model=\"CubicEOS\" Transport=\"1\"><FLUID_MODEL><CUBIC CubicModel=\"2\" Alpha=\"2\"/></FLUID_MODEL>"
			+ "<COMPONENT Name=\"n-butane\"><GENERAL Tc=\"425.12\" Pc=\"3.796e+06\" Vc=\"0.000255\" M=\"58.123\" omega=\"0.2\" dipole=\"0.05\""
			+ " Tref=\"298.15\" Pref=\"100000.0\" Tb=\"272.66\" Tmini=\"180.0\" Tmaxi=\"600.0\"/><CP Model=\"1\" Cpa=\"-91.5436\" Cpb=\"827.791\""
			+ " Cpc=\"-1043.66\" Cpd=\"764.256\" Cpe=\"-230.085\" Cpg=\"1.55819\" Cpk=\"0.0\"/><INIT/><MODEL><ALPHA c1=\"0.6723\" c2=\"0\" c3=\"0\"/>"
			+ "</MODEL></COMPONENT></SYSTEM>";

	/** The system xml, written for the load alone, with equal molar fractions of comp. */
	static CTPbibSubstance written(String name, String xml, String... comp) throws Exception {
		// The file goes into the library's system directory because load is given only the bare
		// name.
		File file = new File("mixtures/CTPLib_MEL", name);
		try (FileWriter w = new FileWriter(file)) {
			w.write(xml);
		}
		double[] z = new double[comp.length];
		// Each component gets an equal fraction: 1 for one component, 0.5 each for two.
		Arrays.fill(z, 1. / comp.length);
		try {
			return CPATest.load(comp.length == 1, name, comp, z);
		} finally {
			// The file is removed even if the load fails, so the returned substance must not need
			// the file afterwards.
			file.delete();
		}
	}

	static String propaneButane() throws Exception {
		return new String(Files.readAllBytes(new File("mixtures/CTPLib_MEL/propane_butane_PR.xml").toPath()));
	}

	@Test
	public void pureFluidsWithBothReferenceFluids() throws Exception {
		CTPbibSubstance propane = CPATest.load(true, "propane_PCSaft.xml", new String[] {"propane"}, new double[] {1.});
		CTPbibSubstance co2 = CPATest.load(true, "CO2_SpanWagner.xml", new String[] {"CO2"}, new double[] {1.});
		CTPbibSubstance r134a = written("r134a_transport_test.xml", R134A, "R134a");
		double Psat = propane.getSatPressure(300., 0.);
		for (int ref = 0; ref <= 1; ref++) {
			// The same field is set on all three substances so that each round compares them under
			// one reference fluid.
			propane.nbTrapp = co2.nbTrapp = r134a.nbTrapp = ref;
			double[] g = at(propane, 300., 1e5, 1.), l = at(propane, 300., Psat, 0.);
			near("propane gas viscosity " + ref, 8.2e-6, g[0]);
			near("propane gas conductivity " + ref, 0.018, g[1]);
			near("propane liquid viscosity " + ref, 96e-6, l[0]);
			near("propane liquid conductivity " + ref, 0.094, l[1]);
			double[] r = at(r134a, 300., 1e5, 1.);
			near("R134a viscosity " + ref, 11.9e-6, r[0]);
			near("R134a conductivity " + ref, 0.0138, r[1]);
			double[] c = at(co2, 300., 1e5, 1.);
			near("CO2 viscosity " + ref, 15.0e-6, c[0]);
			near("CO2 conductivity " + ref, 0.0168, c[1]);
		}
	}

	@Test
	public void mixturesLieBetweenTheirComponents() throws Exception {
		CTPbibSubstance propane = CPATest.load(true, "propane_PR.xml", new String[] {"propane"}, new double[] {1.});
		CTPbibSubstance butane = written("butane_transport_test.xml", BUTANE, "n-butane");
		CTPbibSubstance mix = CPATest.load(false, "propane_butane_PR.xml", new String[] {"propane", "n-butane"}, new double[] {0.5, 0.5});
		for (int ref = 0; ref <= 1; ref++) {
			propane.nbTrapp = butane.nbTrapp = mix.nbTrapp = ref;
			// At 300 K these are gas at 1 bar and liquid at 20 bar, for both pure fluids and the
			// mixture.
			for (double[] state : new double[][] {{300., 1e5, 1.}, {300., 20e5, 0.}}) {
				double[] a = at(propane, state[0], state[1], state[2]), b = at(butane, state[0], state[1], state[2]);
				double[] m = at(mix, state[0], state[1], state[2]);
				// Both bounds are strict, so the mixture may not equal either component.
				for (int i = 0; i < 2; i++)
					assertTrue(ref + " " + state[1] + " " + i, m[i] > Math.min(a[i], b[i]) && m[i] < Math.max(a[i], b[i]));
			}
		}
		// a component without dipole: the first call's saturation corrections need Tcm all the same
		CTPbibSubstance noDipole = written("pb_no_dipole_test.xml", propaneButane().replace("dipole=\"0.05\"", "dipole=\"0.0\""), "propane", "n-butane");
		double[] t0 = at(noDipole, 300., 1e5, 1.);
		// Only wide bounds are checked here: a gas-like viscosity and a conductivity between 0.01
		// and 0.03.
		assertTrue(t0[0] > 5e-6 && t0[0] < 1e-5 && t0[1] > 0.01 && t0[1] < 0.03);
		CTPbibSubstance nh3h2o = CPATest.load(false, "NH3H2O_ZieglerTrepp.xml", new String[] {"NH3", "H2O"}, new double[] {0.5, 0.5});
		for (double[] state : new double[][] {{480., 10e5, 1.}, {320., 10e5, 0.}}) {
			double[] t = at(nh3h2o, state[0], state[1], state[2]);
			// The ammonia-water bounds only require positive, finite values of sensible size.
			assertTrue(t[0] > 0 && t[0] < 1e-2 && t[1] > 0 && t[1] < 1.);
		}
	}

	/** A liquid viscosity correction (factor 2) changes liquids alone: the vapour lies below the critical density. */
	@Test
	public void liquidCorrectionLeavesTheVapourAlone() throws Exception {
		// The correction element goes just inside FLUID_MODEL, ahead of whatever it already holds.
		String tag = "<FLUID_MODEL><LIQ_VISC A=\"2\"/>";
		CTPbibSubstance plain = written("r134a_plain_test.xml", R134A, "R134a");
		CTPbibSubstance corrected = written("r134a_liq_visc_test.xml", R134A.replace("<FLUID_MODEL>", tag), "R134a");
		// The vapour must not change (1e-15), while the 250 K liquid at 10 bar must double exactly
		// (1e-12).
		assertEquals(at(plain, 300., 1e5, 1.)[0], at(corrected, 300., 1e5, 1.)[0], 1e-15);
		assertEquals(2 * at(plain, 250., 10e5, 0.)[0], at(corrected, 250., 10e5, 0.)[0], 1e-12);
		CTPbibSubstance mixPlain = CPATest.load(false, "propane_butane_PR.xml", new String[] {"propane", "n-butane"}, new double[] {0.5, 0.5});
		CTPbibSubstance mixCorrected = written("pb_liq_visc_test.xml", propaneButane().replace("<FLUID_MODEL>", tag), "propane", "n-butane");
		assertEquals(at(mixPlain, 300., 1e5, 1.)[0], at(mixCorrected, 300., 1e5, 1.)[0], 1e-15);
		assertEquals(2 * at(mixPlain, 300., 20e5, 0.)[0], at(mixCorrected, 300., 20e5, 0.)[0], 1e-12);
	}

	/** Two identical fluids make the pure shape factor at any z; the ideal-gas Cp that Lamda0 takes for CP models other than 1 and 2. */
	@Test
	public void twoFluidViscosityFactorAndCorrelationCp() throws Exception {
		CTPbibSubstance tbs = CPATest.load(true, "propane_PR.xml", new String[] {"propane"}, new double[] {1.});
		Huber96_pur huber = new Huber96_pur(tbs);
		// The mixture form with both components' parameters equal, at z of 0.9 and 0.5, must equal
		// the pure form within 1e-5.
		assertEquals(huber.FVisco(44., 1.1, 0.9), huber.FVisco(44., 44., new double[] {1.1, 0.9, 1.1, 0.9}, 0.9, 0.5), 1e-5);
		CpGeneralisee r143a = tbs.fonctionCp(19, 300.), cyclopentane = tbs.fonctionCp(4, 300.);
		assertEquals(78.4, r143a.Cp, 1.5);
		// For model 4, Cp must equal 300 times CpT at 300 K to 1e-9.
		assertEquals(cyclopentane.Cp, 300. * cyclopentane.CpT, 1e-9);
	}
}
