/*
 * Shows a Swing window whose combo box lists the distinct system codes read from a tab-separated
 * substance file, and whose text area summarises the XML file of the chosen mixture. main builds
 * the frame, scans two archives for class entries whose loaded class descends from
 * syviDex.model.FluidModel, reads mel_CTP.txt to fill the combo, then reads mixtures/CTPlib.mix
 * into mel_externes. Selecting a code looks it up in mel_externes, parses that mixture's XML to
 * count COMPONENT children, builds a pure or mixed substance from that count with equal fractions,
 * and prints h, v and s at one test state. A selection only does work once lect_data_mix has run,
 * and only for codes that are also mixture names in the .mix file.
 */
import syviDex.CTPbibSubstance;
import syviDex.MixCTPbibSubstance;
import syviDex.PureCTPbibSubstance;

import extThopt.Util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ModelInspector extends JFrame {
			
	// the vector that records the class Archives
	Vector vClassArchives = new Vector();
	
	/**
	 * Each element is an Object[2]: the first token of a data line, then a Vector of that line's
	 * remaining tokens.
	 */
	Vector liste_externes;
	CTPbibSubstance tbs;
	String gaz_compose;
	String mel_externe;
	String label = "";
	String texte = ""; 
	boolean debug = false;
	/**
	 * Number of data lines read before "Fin" or end of file.
	 */
	int n_corps;
	/**
	 * Distinct codes in first-seen order; index i matches combo item i, which the selection
	 * handler relies on.
	 */
	String[] systems;
	String tab = "\t";
	String ligne = "\n";
	String[] components;
	
	double M,PC,TC,VC,Tmini,Tmaxi,Pmini,Pmaxi;

	/**
	 * Mixture name to Vector: file name, component count as text, the component names, then six
	 * default values when names were given.
	 */
	public Hashtable mel_externes = new Hashtable();
	Vector vMixtures;
	double P0,T0,Pref;
	String modelCode = "";
	/**
	 * COMPONENT child count from the last successful loadXml; it decides whether a pure or a mixed
	 * substance is built.
	 */
	int modelCompNumber;

  //une frame
  public ModelInspector(){
    // The component fields below are created by field initialisers, which Java runs before this
    // constructor body, so init can use them.
    init();
  }

	public ModelInspector(CTPbibSubstance tbs) {
		this.tbs = tbs;
	}

    void init(){
    setTitle("Model inspector");
	// With a null layout every component needs the explicit bounds set below.
	getContentPane().setLayout(null);
	setSize(642,459);
	setVisible(false);
	JLabel1.setText("jlabel");
	getContentPane().add(JLabel1);
	getContentPane().add(JComboSystems);
	JComboSystems.setBounds(100,4,208,24);
	JLabel1.setBounds(12,0,588,24);
	licenceCodeLabel.setText("");
	getContentPane().add(licenceCodeLabel);
	licenceCodeLabel.setBounds(12,18,200,24);
	JScrollPane1.setOpaque(true);
	getContentPane().add(JScrollPane1);
	JScrollPane1.setBounds(12,40,576,384);
	JScrollPane1.getViewport().add(JTextArea1);
	JTextArea1.setBounds(0,0,573,381);
	// label and texte are still empty here, so the placeholder text set above is replaced with
	// nothing.
	JLabel1.setText(label);
	JTextArea1.setText(texte);
	JTextArea1.setEditable(false);
	JTextArea1.setLineWrap(true);
	JTextArea1.setWrapStyleWord(true);
	// Closing the window ends the whole JVM through ModelInspector_WindowClosing.
	SymWindow aSymWindow = new SymWindow(this);
	addWindowListener(aSymWindow);
	SymItem lSymItem = new SymItem();
	JComboSystems.addItemListener(lSymItem);   
    
  }
  
  /**
   * Each time the frame is shown it is moved to 50,50; hiding leaves the location alone, so init's
   * setVisible(false) does not move it.
   */
  public void setVisible(boolean b) {
  	if(b){
  		setLocation(50,50);
  	}
  	super.setVisible(b);
  }
      
  /**
   * Static, so it keeps its own reference to the frame whose closing it handles.
   */
  static class SymWindow extends WindowAdapter {
	final ModelInspector inspector;
  	SymWindow(ModelInspector inspector) {
	 	this.inspector = inspector;
  	}
  	public void windowClosing(WindowEvent event) {
  		Object object = event.getSource();
  		if (object == inspector)
      		inspector.ModelInspector_WindowClosing(event);
  	}
  }
  
  void ModelInspector_WindowClosing(WindowEvent event) {
	System.exit(0);
  }	  
  
  JLabel JLabel1 = new JLabel();
  JLabel licenceCodeLabel = new JLabel();
  JScrollPane JScrollPane1 = new JScrollPane();
  JTextArea JTextArea1 = new JTextArea();
  JComboBox JComboSystems = new JComboBox();
  /**
   * Cache for the FluidModel class, filled on the first isChild call and reused after that.
   */
  static Class fluidModelClass;
  
  /**
   * Order matters: lect_data_mel fills the combo before lect_data_mix fills mel_externes. The
   * automatic selection of the first added item therefore finds no mixture and does nothing.
   */
  public static void main(String[] args) {
		ModelInspector mi = new ModelInspector();
		mi.setVisible(true);
		mi.setUpExternalClasses("syviDex.jar");
		mi.setUpExternalClasses("extSyviDex.zip");
		mi.lect_data_mel("mel_CTP.txt");
		mi.lect_data_mix("CTPlib.mix");
	}

	public void lect_data_mel(String nomfich){
	  File fich_mel = new File(nomfich);
	  //Lecture d'un fichier texte.
	  FileReader flux_fich = null;
	  BufferedReader flux_tamp = null;
      try { 
      	flux_fich = new FileReader(fich_mel);
        flux_tamp = new BufferedReader(flux_fich);
        // The first line is a header and is skipped; its tokenizer is never read.
        String ligne_data = flux_tamp.readLine();
        StringTokenizer st = new StringTokenizer(ligne_data,"\t");

        int i_dat= -1;
        StringBuffer test = new StringBuffer("");
        String compose = "";
        liste_externes=new Vector();
        // The "Fin" test runs only after the next line has been read, so one line after "Fin" is
        // consumed and dropped. A blank line makes nextToken throw NoSuchElementException, which
        // neither catch handles.
        while ((ligne_data = flux_tamp.readLine())!= null && !test.toString().equals("Fin")){
          i_dat++;
          Vector compo = new Vector();
          st = new StringTokenizer(ligne_data,"\t");          
          mel_externe = st.nextToken();
          test.setLength(0);
          test.append(mel_externe);
          while (st.hasMoreTokens()){ 
            compose = st.nextToken();
            compo.addElement(compose);
          }
          if(!mel_externe.equals("Fin")){
            Object [] obj = new Object[2];
            obj[0] = mel_externe;
            obj[1] = compo;
            liste_externes.addElement(obj);
            n_corps = i_dat + 1;
          }
        } // fin d'analyse d'une ligne du fichier
        // The "Fin" line had raised i_dat, so it is taken back. Example: three data lines then
        // "Fin" leave i_dat at 3, then 2, so n_corps is 3.
        if(test.toString().equals("Fin")){
          i_dat--;
          n_corps = i_dat+1;
        }
        if(debug){ 
	       	  System.out.println("n_corps = "+n_corps);
		}
        if(debug) System.out.println(liste_externes.size());
        flux_tamp.close();
        flux_fich.close();
      }
      catch (FileNotFoundException e) {
      	String message = "Le_fichier "
	  	  +fich_mel.getAbsolutePath()
	  	  +"mess_54";
	    JOptionPane.showMessageDialog(this,message);  
	    e.printStackTrace();
	  }
	  catch (IOException e){
       String message = "fich_gaz_comp_mal_conf";
        JOptionPane.showMessageDialog(this,message);  
        e.printStackTrace();
      }

    // test de remplissage de la fenêtre
    Vector vCodes = new Vector();
    for(int i=0; i<liste_externes.size(); i++){
		Object [] obj = (Object []) liste_externes.elementAt(i);
	    String val = (String) obj[0];
	    if(debug) System.out.println("corps "+val);
	    Vector compo = (Vector) obj[1];
	    // Each line needs at least two tokens after its name; token 1 is the system code shown in
	    // the combo.
	    val = (String) compo.elementAt(0);
		if(debug) 	System.out.println("system "+ val);
		val = (String) compo.elementAt(1);
		if(debug) 	System.out.println("code "+ val);
		
		// examine les codes déjà introduits
		boolean exists = false;
		// Linear duplicate check that keeps first-seen order. Example: codes A, B, A give systems
		// {A, B}.
		for(int j=0; j<vCodes.size(); j++){
		    String code = (String) vCodes.elementAt(j);
			if(code.equals(val)){
				exists = true;
				break;
			} 
		}
		if(!exists) vCodes.addElement(val);
		for(int j=2; j<compo.size(); j++){
			val = (String) compo.elementAt(j);
			if(debug) 	System.out.println("compo "+val);
		}
	}
	systems = new String [vCodes.size()];
	for(int i=0; i<vCodes.size(); i++){
		systems[i] =(String) vCodes.elementAt(i);
		// Adding the first item to the empty combo selects it and fires the item listener.
		JComboSystems.addItem(systems[i]);
	}
	} // end lecdatamel 
	
	public void lect_data_mix(String nomfich){
		//
		// open the corresponding file
		//
		String fileName = System.getProperty("user.dir") + File.separator + "mixtures" + File.separator + nomfich;
		vMixtures = new Vector();
		File fich = new File(fileName);
		FileReader flux_fich = null;
		BufferedReader flux_tamp = null;
		
		try{
			//lecture du fichier donnees
			flux_fich = new FileReader(fich);
			flux_tamp = new BufferedReader(flux_fich);
			String ligne_data = flux_tamp.readLine(); // un commentaire 
			StringTokenizer st = new StringTokenizer(ligne_data,"\t");

			StringBuffer test = new StringBuffer("");
			String compose = "";
			// read mediums
			while ((ligne_data = flux_tamp.readLine())!= null && !test.toString().equals("Fin")){				
				st = new StringTokenizer(ligne_data,"\t");
				// Line layout: mixture name, XML file name, component count, then that many
				// component names.
				String mixtureName = st.nextToken();
				String mixtureFile = "";
				if(st.hasMoreTokens()){
					mixtureFile = st.nextToken();
				}
				int nbComp = 0; 
				if(st.hasMoreTokens()){
					nbComp = Util.lit_i(st.nextToken());
				}
				// Overwritten on every line, so it ends up holding the last line's component
				// names.
				components = new String[nbComp];
				test.setLength(0);
				test.append(mixtureName);
				Object [] obj1 = new Object[2];
				obj1[0] = mixtureName;
				Vector liste_composes= new Vector();
				liste_composes.addElement(mixtureFile);
				liste_composes.addElement(Util.aff_i(nbComp));
				int j_dat = -1;
				// Names and defaults are added only when tokens follow the count. A line holding
				// just a name, a file and a count gives a two-element list. Fewer names than the
				// count makes nextToken throw.
				if(st.hasMoreTokens()){
					for(int k=0; k<nbComp; k++){
						j_dat++;
						compose = st.nextToken();
						components[j_dat] = compose;
						liste_composes.addElement(compose);
					}
					// valeurs par défaut
					M = 44.0;
					PC = 100.0;
					liste_composes.addElement(Util.aff_d(PC));
					TC = 300.0;
					liste_composes.addElement(Util.aff_d(TC));
					Tmaxi = 500.0;
					liste_composes.addElement(Util.aff_d(Tmaxi));
					Tmini = 200.0;
					liste_composes.addElement(Util.aff_d(Tmini));
					P0 = 1.0;
					liste_composes.addElement(Util.aff_d(P0));
					T0 = 300.0;
					liste_composes.addElement(Util.aff_d(T0));
				}
				if(!mixtureName.equals("Fin")){
					if(debug) System.out.println("mixtureName "+mixtureName);
					for(int k=0; k<liste_composes.size(); k++){
						// Printed whether or not debug is set.
						System.out.println("liste_composes "+k+"  "+liste_composes.elementAt(k));
					}
					// A repeated mixture name replaces the earlier entry in mel_externes, while
					// vMixtures keeps both.
					mel_externes.put(mixtureName,liste_composes);
					obj1[1] = liste_composes;
					vMixtures.addElement(obj1);
				}
			}
			
			flux_tamp.close();
			flux_fich.close();
		}catch(FileNotFoundException e){
			String message = "Le_fichier "
              +fich.getAbsolutePath()
              +" est introuvable\n Le mélange externe ne peut être créé";
      		JOptionPane.showMessageDialog(new JFrame(),message); 
      		e.printStackTrace();
		}
		catch (IOException e){
			String message = "Le_fichier "
              +fich.getAbsolutePath()
              +" est mal configuré\n Le mélange externe ne peut être créé";
			JOptionPane.showMessageDialog(new JFrame(),message);
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks the superclass chain. It returns true when some ancestor, not c itself, is FluidModel,
	 * and false on reaching Object. Example: A extends B extends FluidModel, so isChild(A)
	 * recurses to B, whose superclass matches. For an interface getSuperclass gives null and the
	 * equals call throws NullPointerException.
	 */
	boolean isChild(Class c){
		Class mother = c.getSuperclass();
		Class obj = null;
		try{
			obj = Class.forName("java.lang.Object");
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}
		Class c1 = fluidModelClass;
		if(c1==null){
          	try {
            	c1 = Class.forName("syviDex.model.FluidModel");
          	}catch (ClassNotFoundException e) {
           		throw new NoClassDefFoundError(e.getMessage());
           	}
           fluidModelClass = c1;
        }
	
		if(mother.equals(c1))
			return true;
		if(mother.equals(obj))
			return false;
		return isChild(mother);
	}
	
	void setUpExternalClasses(String nomFich){
		try {
			FileInputStream out = new FileInputStream(nomFich);
			ZipInputStream in = new ZipInputStream(out);
			for (ZipEntry ze = in.getNextEntry(); ze != null; ze = in.getNextEntry()) {
				String entry = ze.getName();
				// The split is at the first dot, so "a.b.class" has extension "b.class" and is not
				// treated as a class.
				int point = entry.indexOf(".");
				int length = entry.length();
				String nom = "";
				String extension = "";
				if (point!= -1){
					nom = entry.substring(0,point);
					extension = entry.substring(point+1,length);
				}
				if(extension.equals("class")){
					// nom de la classe 
					String classe = nom;
					// The text up to the first '/' (or the first '\' when there is no '/') is
					// dropped, and up to four remaining '/' become '.'. Example:
					// "syviDex/model/Foo" gives "model.Foo", which is loaded as "syviDex.model.Foo".
					// With no separator, indexOf gives -1 and substring(0) keeps the whole name.
					int ind_egal = nom.indexOf('/');
					if(ind_egal==-1){
						ind_egal = nom.indexOf("\\");
					}
					if (ind_egal<nom.length()){ 
    					classe = nom.substring(ind_egal+1);
    				}
    				ind_egal = classe.indexOf('/');
    				if (ind_egal!=-1){
    					String avant = classe.substring(0,ind_egal);
    					String apres = classe.substring(ind_egal+1,classe.length());
    					classe = avant+"."+apres;
    				}
    				ind_egal = classe.indexOf('/');
    				if (ind_egal!=-1){
       					String avant = classe.substring(0,ind_egal);
       					String apres = classe.substring(ind_egal+1,classe.length());
       					classe = avant+"."+apres;
       				}
        			ind_egal = classe.indexOf('/');
    				if (ind_egal!=-1){
       					String avant = classe.substring(0,ind_egal);
       					String apres = classe.substring(ind_egal+1,classe.length());
       					classe = avant+"."+apres;
       				}
        			ind_egal = classe.indexOf('/');
    				if (ind_egal!=-1){
       					String avant = classe.substring(0,ind_egal);
       					String apres = classe.substring(ind_egal+1,classe.length());
       					classe = avant+"."+apres;
       				}
       				// Only the entry name comes from the archive. The class itself is loaded
       				// through the classpath under the syviDex prefix. A class that cannot be found
       				// throws here, outside the inner try, so the outer catch ends the whole scan.
       				Class c = Class.forName("syviDex."+classe);
       				// Slots: the Class, the getClassDescription result, then the getType result.
       				Object [] obj = new Object[3];
       				try{
       					obj[0] = c;
						c.getSuperclass();
						if(isChild(c)){
            				System.out.println(obj[0]);
			    			try{
	            				// Both methods must be public with no parameters, and the class
	            				// needs a no-argument constructor; each invoke builds a fresh
	            				// instance. Any failure here is swallowed, so that class is simply
	            				// not recorded.
	            				Method med = c.getMethod("getClassDescription",null);
        						Object val = med.invoke(c.newInstance(),null);
        						obj[1] = (String) val;
			        				med = c.getMethod("getType",null);
			        				val = med.invoke(c.newInstance(),null);
			        				String descr = (String) val;
    			    			  	obj[2] = descr;
            						System.out.println("Description de la classe / Type :"+obj[2]+" / "+obj[1]+"\n");
            // ajouter obj au vector vClassArchives
            						vClassArchives.addElement(obj);
	        					}catch(Exception e){
    	    					}
    	    				}
       					}catch(Exception e){
        					e.printStackTrace();
            				if(e instanceof ClassNotFoundException) {
                				System.out.println("ClassNotFoundException : check the classpath");
            				}
        				}
        			}
        		}
        	in.close();
        	out.close();
        }catch (Exception e){
        	String message = "Watch out! "+e.toString();
        	JOptionPane.showMessageDialog(new JFrame(),message);
        	e.printStackTrace();
            if(e instanceof ClassNotFoundException) {
                System.out.println("ClassNotFoundException : check the classpath");
            }
        }
	}
  
   /**
    * Inner rather than static so it can reach JComboSystems.
    */
   class SymItem implements ItemListener{ 
		/**
		 * Fires on every state change the combo reports, not only on a new selection.
		 */
		public void itemStateChanged(ItemEvent event) { 
			Object object = event.getSource(); 
			if (object == JComboSystems) JComboSystems_itemStateChanged(event); 
		}    
	} 
  
 void JComboSystems_itemStateChanged(ItemEvent event) {
	// lecture fichier xml
	if(mel_externes!=null){
		// The index maps straight into systems because both were filled in the same order.
		String systemName = systems[JComboSystems.getSelectedIndex()];
		// Null when no mixture in the .mix file has this code as its name, including the first
		// automatic selection made before lect_data_mix runs.
		Vector vcomp = (Vector) mel_externes.get(systemName);
		if(vcomp!=null){
			// obtain the xml file name
			String systemFile = (String) vcomp.elementAt(0);
			
			// lecture du fichier xml
			loadXml(systemFile);
			// create the substance object
			if(modelCompNumber ==1){
				tbs = new PureCTPbibSubstance(systemName,systemFile);
			}else{
				tbs = new MixCTPbibSubstance(systemName,systemFile);
			}
			// update the model
			String[] compName = new String[modelCompNumber];
			double[] compFract = new double[modelCompNumber];
			for(int k=0; k<modelCompNumber; k++){
				// Names come from the .mix list from index 2 on, while the count comes from the
				// XML; an XML count above the number of listed names makes elementAt throw.
				compName[k] = (String) vcomp.elementAt(2+k);
				// Equal shares: with three components each fraction is 1/3.
				compFract[k] = 1.0/modelCompNumber;
			}
			tbs.updateComp(compName,compFract);
			
			// check the substance values
			double T = 300.0;
			double P = 10.0;
			double x = 0.0;
			// Pressure is passed as P times 1e5, so 10 bar becomes 1.0e6. Result slots 0, 1 and 5
			// are printed as h, v and s.
			double[] res = tbs.fluidModel.calcSubstance(T,P*1.e5,x);
			System.out.println("T\t"+T+"\tP\t"+P
				+" h\t"+res[0]
				+"\tv\t"+res[1]
				+"\ts\t"+res[5]);
		}
	}
 }
 
 
 // Load the xml mixture file
    void loadXml(String file){
	
		// The XML files sit in a CTPLib_MEL folder below mixtures in the working directory.
		String fileName = System.getProperty("user.dir") + File.separator + "mixtures" + File.separator + "CTPLib_MEL"+File.separator+file;
        try{
            SAXBuilder builder = new SAXBuilder();
            // no external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = builder.build(fileName);
			String h = "";
			Element element = document.getRootElement();
			
			if(debug) System.out.println();
			if(debug) System.out.println("Structure du fichier " + file);
			if(debug) System.out.println();
			h += "Structure du fichier "+file+ligne;
			
			// code
			String code = "CubicEOS"; // defaut
			String value = element.getAttributeValue("Model");
			// The default is overwritten at once, so a root without a Model attribute leaves code
			// null.
			code = value;
			if(debug) System.out.println("code fluide: "+code);
			h += "code fluide: "+code+ligne;
			modelCode = code;
			//
			value = element.getAttributeValue("Transport");
			if(debug) System.out.println("code TRAPP: "+value);
			h += "code TRAPP: "+value+ligne;
			//
			value = element.getAttributeValue("TinitEst");
			h += "TinitEst: "+value+ligne;
			//
			value = element.getAttributeValue("PinitEst");
			h += "PinitEst: "+value+ligne;
			// 
			List listComponents = element.getChildren();
			if(debug) System.out.println("nb d'enfants: "+listComponents.size());
			Iterator itt = listComponents.iterator();
			Vector vComp = new Vector();
			while(itt.hasNext()){
				Element component = (Element) itt.next();
				if(debug) System.out.println();
				if(debug) System.out.println(component.getName());
				if (component.getName().equals("FLUID_MODEL")){
					h += "FLUID_MODEL: "+ligne;
				}
				if (component.getName().equals("MIXRULES")){
					h += "MIXRULES: "+ligne;
				}
				if (component.getName().equals("COMPONENT")){
					vComp.add(component);
				}
				// Inside the loop, so a count line is added for every child. Example: children
				// FLUID_MODEL, COMPONENT, COMPONENT give counts 0, 1 and 2, and modelCompNumber
				// ends at 2. A root with no children leaves modelCompNumber unchanged.
				h += "nb de composants: "+vComp.size()+ligne;
				if(debug) System.out.println("nb de composants: "+vComp.size());
				int nbComponents = vComp.size();
				modelCompNumber = nbComponents;
			}
			// récupération des données des composants
			for(int i=0; i<vComp.size(); i++){
				h += "COMPONENT: "+ligne;
			}
			// texte changes only on success; after a failure the area shows the previous text
			// again.
			texte = h;	
		} // fin try
		
		catch (Exception e){
		    e.printStackTrace();        
        }
		JTextArea1.setText(texte);
		// Puts the caret back at the start so the area scrolls to the top.
		JTextArea1.setCaretPosition(0);
	}  // fin LoadXML
	
	// Lecture d'un fichier xml	
 void readXml(String file){
	
	String fileName = System.getProperty("user.dir") + File.separator + "mixtures" + File.separator + "CTPLib_MEL"+File.separator+file;
	String h = "";
        try{
            SAXBuilder builder = new SAXBuilder();
            // no external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = builder.build(fileName);
			
			Element element = document.getRootElement();
			
			if(debug) System.out.println();
			if(debug) System.out.println("Structure du fichier " + file);
			if(debug) System.out.println();
			h += "Structure du fichier "+file;
 
			List attributes = element.getAttributes();
			Iterator ita = attributes.iterator();
			while(ita.hasNext()) {
				Attribute attr = (Attribute)ita.next();
				h += ligne+attr.getName() + " " + attr.getValue();
			}
			List listComponents = element.getChildren();
			Iterator itt = listComponents.iterator();
			Vector vComp = new Vector();
			while(itt.hasNext()){
				Element component = (Element) itt.next();
				attributes = component.getAttributes();
				ita = attributes.iterator();
				h += ligne;
				if(debug) System.out.println(component.getName());
				if (component.getName().equals("FLUID_MODEL")){
					// These tags only mark the element name; its attributes follow from the loop
					// below.
					h += ligne+"ajouté à fluid_Model ";
				}
				if (component.getName().equals("MIXRULES")){
					h += ligne+"ajouté à mixRules "+component.getName();
				}
				if (component.getName().equals("COMPONENT")){
					vComp.add(component);
				}
				while (ita.hasNext()){
					Attribute attr = (Attribute) ita.next();
					h += ligne+attr.getName() + " " + attr.getValue();
				}
				// enfants qui retournent une liste d'attributs
				List listChildren = component.getChildren();
				Iterator itEtapes = listChildren.iterator();
				while(itEtapes.hasNext()){
					Element courant = (Element)itEtapes.next();
					List courAttr = courant.getAttributes();
					ita = courAttr.iterator();
					h += ligne;
					h += ligne+courant.getName();
					while(ita.hasNext()) {
						Attribute attr = (Attribute)ita.next();
						h += ligne+attr.getName() + " "+attr.getValue();
					}
				}
			}
			// As in loadXml, a failed parse keeps the earlier texte.
			texte = h;
			
		}catch(Exception e){
		    e.printStackTrace();        
        }
		JTextArea1.setText(texte);
	}  // fin readXml
}
