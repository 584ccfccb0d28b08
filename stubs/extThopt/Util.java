/*
 * Stand-in for extThopt.Util, the helper class of the host program that loads this library
 * (the host is not part of this project). Only the members this project calls are here.
 */
package extThopt;

public class Util {

	/** Reads a double; a malformed number is reported and read as 0. */
	public static double lit_d(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException nfe) {
			System.err.println("Watch out! the number format is inadequate: " + s);
			return 0.0;
		}
	}

	/** Reads an int; a malformed number is reported and read as 0. */
	public static int lit_i(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException nfe) {
			System.err.println("Watch out! the number format is inadequate: " + s);
			return 0;
		}
	}

	/** Reads a boolean: "true" in any case is true, anything else false. */
	public static boolean lit_b(String s) {
		return Boolean.parseBoolean(s.trim());
	}

	/** Writes a double as lit_d reads it back. */
	public static String aff_d(double d) {
		return String.valueOf(d);
	}

	/** Writes an int as lit_i reads it back. */
	public static String aff_i(int i) {
		return String.valueOf(i);
	}
}
