/*
 * Loads two class archives and two data files into the inspector, then selects each listed system
 * in turn from last to first while capturing what it prints. For each one it takes the last state
 * printed at 300 and 10, reads h, v and s from it and checks them, and checks that the text area
 * shows the file's structure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The Swing program as its main starts it (needs a display): every listed system loads and computes. */
public class ModelInspectorTest {

	@Test
	public void everyListedSystemPrintsFiniteHvs() {
		ModelInspector mi = new ModelInspector();
		mi.setUpExternalClasses("syviDex.jar");
		mi.setUpExternalClasses("extSyviDex.zip");
		// The two archives together must leave eight entries in vClassArchives.
		assertEquals(8, mi.vClassArchives.size());
		mi.lect_data_mel("mel_CTP.txt");
		mi.lect_data_mix("CTPlib.mix");
		PrintStream out = System.out;
		for (int i = mi.systems.length - 1; i >= 0; i--) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// Standard output is swapped only while the selection runs, and the finally block
			// restores it even if the selection throws.
			System.setOut(new PrintStream(buf));
			try {
				mi.JComboSystems.setSelectedIndex(i);
			} finally {
				System.setOut(out);
			}
			String printed = buf.toString();
			// lastIndexOf takes the final state this selection printed, not an earlier one.
			int at = printed.lastIndexOf("T\t300.0\tP\t10.0 h\t");
			assertTrue(mi.systems[i] + " printed no state", at >= 0);
			// The tokens alternate label and value: "T", "300.0", "P", "10.0", "h", h, label, v,
			// label, s, so h, v and s are at 5, 7 and 9.
			String[] f = printed.substring(at).split("\\s+");
			double h = Double.parseDouble(f[5]), v = Double.parseDouble(f[7]), s = Double.parseDouble(f[9]);
			System.out.println(mi.systems[i] + " h " + h + " v " + v + " s " + s);
			assertTrue(mi.systems[i], Double.isFinite(h) && Double.isFinite(s) && v > 0 && v < 10);
			assertTrue(mi.JTextArea1.getText().contains("Structure du fichier " + mi.systems[i]));
		}
	}
}
