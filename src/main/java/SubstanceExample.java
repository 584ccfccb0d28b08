import syviDex.CTPbibSubstance;
import syviDex.MixCTPbibSubstance;
import syviDex.MonoPhaseException;
import syviDex.PureCTPbibSubstance;

import java.util.Arrays;

/**
 * Does the part of the process simulator that loads this library: builds the substance of a
 * system file, sets its composition and prints what the host asks of it at one state.
 * Usage: SubstanceExample <system file> <T K> <P bar> <component> <fraction> [<component> <fraction> ...]
 */
public class SubstanceExample {

	public static void main(String[] args) throws MonoPhaseException {
		String systemFile = args[0];
		double T = Double.parseDouble(args[1]);
		double P = Double.parseDouble(args[2]) * 1.e5;
		int n = (args.length - 3) / 2;
		String[] comp = new String[n];
		double[] fract = new double[n];
		for (int i = 0; i < n; i++) {
			comp[i] = args[3 + 2 * i];
			fract[i] = Double.parseDouble(args[4 + 2 * i]);
		}
		String systemName = systemFile.replaceAll("\\.xml$", "");
		CTPbibSubstance tbs = n == 1 ? new PureCTPbibSubstance(systemName, systemFile)
				: new MixCTPbibSubstance(systemName, systemFile);
		tbs.updateComp(comp, fract);

		double[] res = tbs.calcSubstance(T, P, 0.);
		double h = res[0], v = res[1], s = res[5];
		System.out.println(tbs.getClassDescription());
		System.out.println("calcSubstance(" + T + " K, " + P / 1.e5 + " bar): h " + h + " kJ/kg, v " + v
				+ " m3/kg, quality " + res[3] + ", u " + res[4] + " kJ/kg, s " + s + " kJ/kg/K");
		if (res.length > 6)
			System.out.println("  liquid and vapour fractions " + Arrays.toString(Arrays.copyOfRange(res, 6, res.length)));
		System.out.println("getSatPressure(" + T + " K): bubble " + tbs.getSatPressure(T, 0.) / 1.e5
				+ " bar, dew " + tbs.getSatPressure(T, 1.) / 1.e5 + " bar");
		System.out.println("getSatTemperature(" + P / 1.e5 + " bar): bubble " + tbs.getSatTemperature(P, 0.)
				+ " K, dew " + tbs.getSatTemperature(P, 1.) + " K");
		System.out.println("getT_from_hP [T, quality] " + Arrays.toString(tbs.getT_from_hP(h, P)));
		System.out.println("getT_from_sP [T, quality] " + Arrays.toString(tbs.getT_from_sP(s, P)));
		System.out.println("getP_from_hT [P bar, quality] " + Arrays.toString(tbs.getP_from_hT(h, T)));
		System.out.println("getP_from_sT [P bar, quality] " + Arrays.toString(tbs.getP_from_sT(s, T)));
		System.out.println("getTPx_from_hs [P Pa, T, quality] " + Arrays.toString(tbs.getTPx_from_hs(h, s)));
		// the Huber code takes the molar density in mol/m3
		double rho = 1000. / (v * tbs.getMolarWeights()[0]);
		System.out.println("getTransportProperties [viscosity Pa.s, conductivity W/m/K] "
				+ Arrays.toString(tbs.getTransportProperties(T, rho)));
		System.out.println("getCriticalParameters [Tc K, Pc bar, Vc, M] " + Arrays.toString(tbs.getCriticalParameters()));
	}
}
