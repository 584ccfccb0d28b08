import extThopt.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class formats data obtained with the RefProp software.
 * Data format in refprop is converted to xml format convenient for Thermoptim.
 */

public class RefPropData
{
	/* Tref, P0 in the reference state
	 * Pref in the specified state
	 * Pc, Tc, Vc : Critic pressure, temperature and volume
	 * omega : Accentric factor */
	
	public static double Tref, P0, Pref, Pc, Tc, Zc, Vc, omega;
	public static double Tr, Trref, h0, s0, u0, M, Tb, dipole;
	static String name = "";
	static String fullName = "";
	
	//______________________________________________________________________________

	  public static void main (String[] args)
	  { 
		  // Both logs are deleted first because the streams below open them in append mode;
		  // without this, text from earlier runs would stay in the files.
		  try {File fich = new File("output.txt");
		  fich.delete();
		  fich = new File("error.txt");
		  fich.delete();
		  }
			catch (SecurityException sexception){
				sexception.printStackTrace();
				String msg = "Error deleting output or error file. Check your security privileges";
				msg += "\nor install the Thermoptim security access pack.";
				JOptionPane.showMessageDialog (new JFrame (), msg);
			}
		 

	try   {   
		// From here on, everything printed, including the catch message in saveXml, goes to
		// output.txt rather than the console.
		PrintStream outStream = new PrintStream( new FileOutputStream("output.txt",true));
		System.setOut(outStream);}
		catch (IOException ioexception){
			ioexception.printStackTrace();
		}	
	try   {   
		PrintStream errStream = new PrintStream( new FileOutputStream("error.txt",true));
		System.setErr(errStream);}
		catch (IOException ioexception){
			ioexception.printStackTrace();
		}
	
		saveXml();
	  }

	 //______________________________________________________________________________
	 
	 public static boolean litData(String fichName)
	 
	 /* Reads the component data from the given file
	  * @param : path of the component data file
	  * @return : false when the file could not be read */
	 {
	  	// The file must follow a fixed line layout: line 1 name, line 3 full name, lines 6 to 13
	  	// the numbers, each value taken before the first "!". Lines 2, 4 and 5 are read and
	  	// ignored.
	  	try	{
	  		File fich = new File(fichName);
	  		/* The file containing data is opened */
	  		FileReader flux_fich = new FileReader(fich);
	  		/* A buffer is created */
	  		BufferedReader flux_tamp = new BufferedReader(flux_fich);
	  		String ligne_data;
	  		StringTokenizer st;

	/***** Data reading **********/
	
	  		ligne_data = flux_tamp.readLine(); 
	  		/* 1st component name */
	  		st = new StringTokenizer(ligne_data, "!");
	  		// Results go into static fields, so saveXml must read them right after each call,
	  		// before the next file overwrites them.
	  		name = st.nextToken().trim();
	  		ligne_data = flux_tamp.readLine(); 
	  		/* 1st component formula */
	  		ligne_data = flux_tamp.readLine(); 
	  		st = new StringTokenizer(ligne_data, "!");
	  		fullName = st.nextToken().trim();
	  		
	  		/* CAS  */

	  		ligne_data = flux_tamp.readLine(); 
	  		ligne_data = flux_tamp.readLine(); 
	  		ligne_data = flux_tamp.readLine(); 
	  		st = new StringTokenizer(ligne_data, "!");
	  		M = Util.lit_d(st.nextToken().trim()); 
	  		/* molar mass in kg/kmol !R */
	  		ligne_data = flux_tamp.readLine(); 
	  		st = new StringTokenizer(ligne_data, "!");
	  		Tref = (Util.lit_d(st.nextToken().trim())); 
	  		/* Triple point temperature in K !R */
	  		ligne_data = flux_tamp.readLine(); 
	  		st = new StringTokenizer(ligne_data, "!");
	  		Tb = Util.lit_d(st.nextToken().trim()); 
	  		/* Normal boiling point temperature in K !R */
			ligne_data = flux_tamp.readLine(); 
			st = new StringTokenizer(ligne_data, "!");
			Tc = Util.lit_d(st.nextToken().trim()); 
			/* Critic temperature in K !R */
			ligne_data = flux_tamp.readLine(); 
			st = new StringTokenizer(ligne_data, "!");
			// The value read is multiplied by 1000, e.g. 4059.28 becomes 4059280, matching the Pa
			// unit named in the XML comment.
			Pc = Util.lit_d(st.nextToken().trim())*1000; 
			/* Critic pressure in kPa !R */
			ligne_data = flux_tamp.readLine(); 
			st = new StringTokenizer(ligne_data, "!");
			// The value read is inverted and scaled by 1e-3, e.g. 5.0 gives 2e-4, in the m3/mol
			// unit named in the XML comment.
			Vc = 1e-3/Util.lit_d(st.nextToken().trim()); 
			/*  g/l == kg/m3 !R */
			ligne_data = flux_tamp.readLine(); 
			st = new StringTokenizer(ligne_data, "!");
			omega = Util.lit_d(st.nextToken().trim()); 
			/* acentric factor  !R */
			ligne_data = flux_tamp.readLine(); 
			st = new StringTokenizer(ligne_data, "!");
			dipole = Util.lit_d(st.nextToken().trim()); 
			/* dipole !R */
  		
//	*******************************************

   		flux_tamp.close(); 
    		flux_fich.close();
    		return true;
			}
	  	catch (Exception e)
	  	{ 
	  		// A file that cannot be read (a folder, a file without read rights) or parsed (too few
	  		// lines, a line without a value) is reported, and saveXml skips it: the static fields
	  		// still hold the previous file's values.
	  		String message = "fich_data_mal_conf";
	  		JOptionPane.showMessageDialog (new JFrame (), message);
	  		e.printStackTrace();
	  		return false;
	  }
	 }

	 	//-----------------------------------------------------------------------
 
	   public static void saveXml() 
	   	
	   { 	 		
	 		/* A JDom object is created of file type with "StyleSheet" as root element.
	 		 * This root element carries a version attribute */

	 	   Element root = new Element("stylesheet", "xsl", "http://www.w3.org/1999/XSL/Transform");

	 		root.setAttribute("version", "1.0");

	 		Document doc = new Document(root);
	 		File fichier = new File( "D:/Refprop9/fluides/");
	    	fichier.isDirectory();
	    	String[] list;
	    	
	 	    	
	    	// If the directory is absent, list is null and list.length throws; the catch below
	    	// then leaves doc holding only the stylesheet root.
	    	try {
	 	   		 list = fichier.list();
	 	   		 /* The root node is defined : DATABASE */
	 	   		 Element seanceXml = new Element("DATABASE"); 
	 			
	 	   	 	/* a component node is declared for each component */
			for(int i=0; i<list.length; i++)
		 	{	 		
				// Every entry the directory lists, subdirectories included, is parsed as a
				// component file.
				if (!litData("D:/Refprop9/fluides/" + list[i])) continue;

	    		Element component = new Element("COMPONENT");
				component.setAttribute("Name", name);
				component.setAttribute("FullName", fullName);
					
			 	Element comp = new Element("GENERAL");
		 		Comment comment = new Comment("T (K), Pc (Pa), Vc (m3/mol), M (kg/kmol)"); 
		  		comp.addContent(comment);	
		  		
		  		comp.setAttribute("Tc",Util.aff_d(Tc));
				comp.setAttribute("Pc", Util.aff_d(Pc));
				comp.setAttribute("Vc", Util.aff_d(Vc));
				comp.setAttribute("M", Util.aff_d(M));
				comp.setAttribute("omega", Util.aff_d(omega));
				comp.setAttribute("dipole", Util.aff_d(dipole));
				comp.setAttribute("Tb", Util.aff_d(Tb));
				comp.setAttribute("Tmini", Util.aff_d(Tref+0.1));
				/* minimum temperature set 0.1K above the triple point */
					
				component.addContent(comp);					
	    		seanceXml.addContent(component);
		 	}

			// doc is replaced only after every file has been read; a file litData could not read is
			// left out, and the others are kept.
			doc = new Document(seanceXml);
	    	 } 
		 	 catch(Exception e) 
			 { 
				// name is whatever the last litData call set, so it points at the file being read
				// or the one before it.
				System.out.println(e+" Name "+name); e.printStackTrace();
			}

		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat()); 
		
		try (FileOutputStream out = new FileOutputStream("RefpropData.xml")) { outputter.output(doc, out);}
		catch(Exception ee){ ee.printStackTrace();} 

	   }
}
