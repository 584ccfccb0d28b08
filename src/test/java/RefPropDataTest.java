/*
 * Writes three fluid files into a fixed folder, one of them cut short, and runs the converter
 * while a background thread closes any dialog it opens. It then checks that the XML holds exactly
 * the two readable fluids and propane's converted critical values, and deletes everything it
 * created.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The converter on a fluid folder (needs a display): a file it cannot read is reported and left out, the others are kept. */
public class RefPropDataTest {

	/**
	 * Each line holds a value followed by "!" and its label.
	 */
	static final String PROPANE = "propane !short name\n74-98-6 !CAS\npropane !full name\nCH3CH2CH3 !formula\nR-290 !synonym\n"
			+ "44.09562 !molar mass\n85.525 !triple point\n231.036 !normal boiling point\n369.89 !Tc\n4251.2 !Pc kPa\n"
			+ "5.0 !critical density mol/L\n0.1521 !acentric factor\n0.084 !dipole\n";

	@Test(timeout = 60000)
	public void unreadableFilesAreLeftOutAndTheOthersKept() throws Exception {
		File folder = new File("D:/Refprop9/fluides/"), sub = new File(folder, "sub"), out = new File("RefpropData.xml");
		// mkdirs also creates the fluid folder that the three files are written into.
		sub.mkdirs();
		File[] files = {new File(folder, "PROPANE.FLD"), new File(folder, "SHORT.FLD"), new File(folder, "BUTANE.FLD")};
		Files.write(files[0].toPath(), PROPANE.getBytes());
		// SHORT.FLD keeps only the lines before the triple point, so it ends after the molar mass.
		Files.write(files[1].toPath(), PROPANE.substring(0, PROPANE.indexOf("85.525")).getBytes());
		// The butane file differs from propane only in its names and its Tc.
		Files.write(files[2].toPath(), PROPANE.replace("propane", "butane").replace("369.89", "425.125").getBytes());
		// the error dialogs are closed as a user would close them
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isVisible())
						SwingUtilities.invokeLater(w::dispose);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// The interrupt sent in the finally block ends this loop.
					return;
				}
			}
		});
		// As a daemon, the thread cannot keep the JVM alive.
		closer.setDaemon(true);
		closer.start();
		try {
			RefPropData.saveXml();
			String xml = new String(Files.readAllBytes(out.toPath()));
			assertTrue(xml, xml.contains("Name=\"propane\"") && xml.contains("Name=\"butane\""));
			// Splitting on "<COMPONENT " gives one more piece than there are occurrences, so the
			// file must hold exactly two components.
			assertEquals(2, xml.split("<COMPONENT ").length - 1);
			// Pc 4251.2 kPa becomes 4251200.0 Pa, and Vc is 1/5.0 mol/L, which is 0.2 L/mol or
			// 2.0E-4 m3/mol.
			assertTrue(xml, xml.contains("Tc=\"369.89\" Pc=\"4251200.0\" Vc=\"2.0E-4\""));
		} finally {
			closer.interrupt();
			for (File f : files)
				f.delete();
			sub.delete();
			// delete removes a folder only once it is empty, so the children go first and the
			// parents follow.
			new File("D:/Refprop9/fluides").delete();
			new File("D:/Refprop9").delete();
			new File("D:").delete();
			out.delete();
		}
	}
}
