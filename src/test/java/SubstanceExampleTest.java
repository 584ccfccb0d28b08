/*
 * run captures and returns what the example's main prints, then restores standard output. after
 * reads the first number following a label, and the test uses it to check propane's Peng-Robinson
 * bubble pressure at 300 K.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The host's calls as the example program makes them. */
public class SubstanceExampleTest {

	static String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			SubstanceExample.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	static double after(String printed, String label) {
		// indexOf finds the first match, which is the getSatPressure line in bar, ahead of the
		// getSatTemperature line that also contains "): bubble ".
		int at = printed.indexOf(label) + label.length();
		// Splitting on whitespace, commas or "]" also cuts numbers cleanly out of Arrays.toString
		// output.
		return Double.parseDouble(printed.substring(at).trim().split("[\\s,\\]]+")[0]);
	}

	@Test
	public void pureCubicSaturationPressureNearTheRealOne() throws Exception {
		String printed = run("propane_PR.xml", "300", "5", "propane", "1");
		assertEquals(9.97, after(printed, "): bubble "), 0.5);
	}
}
