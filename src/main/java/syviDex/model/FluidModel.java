/*
 * Base fluid model that subclasses override. It keeps a CTPbibSubstance and fills its component
 * properties, mixing coefficients and limits from XML elements that are first assigned to its
 * public fields. Its property, saturation and composition methods return zeros, or for updateComp
 * hand the work to the substance. A subclass that solves equations calls solveWithMinPack, which
 * stores the system name in callFunction and passes this object to MinPack; MinPack then calls
 * back the subclass's fcn, which reads callFunction to choose which residuals to fill. Two static
 * trie_d methods sort values by repeated extreme selection.
 */
package syviDex.model;

import syviDex.CTPbibSubstance;
import syviDex.CompProperties;

import extThopt.Util;

import java.util.List;
import java.util.Vector;

import optimization.Lmdif_fcn;
import optimization.Minpack_f77;

import org.jdom.Element;

/**
 * The fluidModel superclass implement a fluid model for a real-substance or for a mixture.
 */
public class FluidModel implements Lmdif_fcn {
  /**
   * Shared substance that every property method reads or writes; the no-argument constructor
   * leaves it null, so getMolarWeights, updateComp and readXml need it assigned first.
   */
  public  CTPbibSubstance tbs;

  public FluidModel() { }
    public FluidModel(CTPbibSubstance tbs)
    {
    	this.tbs	= tbs;
    }

  /**
   * Returned by getType; stays empty unless a subclass or constructor sets it.
   */
  public String  name		= "";
  
    public String getType()
    {
	return this.name;
    }
    
    public void init()
    {}

    public String getClassDescription()
    {
	return "";
    }
    
    public boolean isMolarFraction()
    {
	return true;
    }
    
    /**
     * Layout is [mixM, M of each component, Tmini, Tmaxi, Pmaxi], length nbComponents+4; with two
     * components: [mixM, M0, M1, Tmini, Tmaxi, Pmaxi].
     */
    public double[] getMolarWeights()
    {
	double molarMasses[] = new double[4 + tbs.nbComponents];
	molarMasses[0] = tbs.mixM;
	for (int i = 0; i<tbs.nbComponents; i++)
	    molarMasses[1+i] = tbs.compProp[i].M;

	molarMasses[1+tbs.nbComponents] = tbs.Tmini;
	molarMasses[2+tbs.nbComponents] = tbs.Tmaxi;
	molarMasses[3+tbs.nbComponents] = tbs.Pmaxi;
	return molarMasses;
    }

    private void linkCTPbib()
    {
	CompProperties[] compProp = tbs.compProp;
	}
  
  public double[] calcSubstance(double T, double P_Pa, double quality)
  {
      double[] res = new double[6];
      return res;
  }


  public double getSatTemperature(double P_Pa, double quality)
  {
      return 0d;
  }

  public double getSatPressure(double T, double quality)
  {
      return 0d;
  }

  /**
   * The arrays are stored by reference, and the mixture properties are recomputed by
   * tbs.calcMixProps, not by this class's calcMixProps.
   */
  public void updateComp(String[] comp, double [] fract_mol)
  {
      tbs.comp = comp;
      tbs.fract_mol = fract_mol;
      tbs.calcMixProps();
  }

  public void calcMixProps()
  {
  }

  /**
   * Bubble and dew temperatures at P_Pa for the phase test of calcSubstance. A pure fluid below
   * its critical temperature is two-phase at its saturation pressure only, within ±0.1 % as in
   * CubicEOS, so T itself is returned there, else T ± 1 on the side P lies: saturation
   * temperatures recomputed from P would decide by rounding.
   */
  protected double[] bubbleDewTemperatures(double T, double P_Pa)
  {
      if (component.length == 1 && T < tbs.mixTc) {
          double Psat = getSatPressure(T, 0.);
          // Example with Psat = 1e5 Pa: P = 1.0005e5 falls inside the ±0.1 % band, so side is 0
          // and both entries are T; P = 1.2e5 gives side 1, so both are T+1.
          double side = P_Pa > Psat*1.001 ? 1. : P_Pa < Psat*0.999 ? -1. : 0.;
          return new double[] {T + side, T + side};
      }
      // Mixtures, or a pure fluid at or above mixTc: bubble point (quality 0) first, dew point
      // (quality 1) second.
      return new double[] {getSatTemperature(P_Pa, 0.), getSatTemperature(P_Pa, 1.)};
  }

  /**
   * Needs component, mixRules, tbs.compProp, tbs.initProp and tbs.k set and sized for nbComponents
   * before the call; component[i] fills compProp[i].
   */
  public void readXml()
  {
	  Element xmlFragment = fluid_Model;
	  
      for (int i=0; i<component.length; i++)
      {
		  xmlFragment = component[i];
		  tbs.compProp[i] = new CompProperties();
		  List listChildren = xmlFragment.getChildren("GENERAL");
		  // GENERAL is required; an element without it makes get(0) throw
		  // IndexOutOfBoundsException.
		  Element courant = (Element) listChildren.get(0);
		  String value	= xmlFragment.getAttributeValue("Name");
		  tbs.compProp[i].name = value;
	      if (debug) System.out.println("tbs.compProp[i].name: " + tbs.compProp[i].name);
		  
		  value	= courant.getAttributeValue("Tc");
		  tbs.compProp[i].Tc = Util.lit_d(value);
	      if (debug) System.out.println("Tc: " + tbs.compProp[i].Tc );
		  
		  value	= courant.getAttributeValue("Pc");
		  tbs.compProp[i].Pc = Util.lit_d(value);
	      if (debug) System.out.println("Pc: " + tbs.compProp[i].Pc );
		  
		  value	= courant.getAttributeValue("Vc");
		  tbs.compProp[i].Vc = Util.lit_d(value);
		  // Critical compressibility Pc·Vc/(R·Tc), so Pc, Vc and Tc must be read before this line.
		  tbs.compProp[i].Zc = tbs.compProp[i].Pc*tbs.compProp[i].Vc/(R*tbs.compProp[i].Tc);
		  
		  value	= courant.getAttributeValue("M");
		  // tbs.mixM is overwritten on each pass and ends holding the last component's M.
		  tbs.mixM = Util.lit_d(value);
		  tbs.initProp[1+i] = tbs.mixM;
		  tbs.compProp[i].M = tbs.mixM;
		  
		  value	= courant.getAttributeValue("omega");
		  tbs.compProp[i].omega = Util.lit_d(value);
	      if (debug) System.out.println("omega: " + tbs.compProp[i].omega );
		  
		  value	= courant.getAttributeValue("dipole");
		  tbs.compProp[i].dipole = Util.lit_d(value);
	      if (debug) System.out.println("dipole " + tbs.compProp[i].dipole );
		  
		  value	= courant.getAttributeValue("Tref");
		  tbs.compProp[i].Tref = Util.lit_d(value);
	      if (debug) System.out.println("Tref: " + tbs.compProp[i].Tref );
		  
		  value	= courant.getAttributeValue("Pref");
		  tbs.compProp[i].Pref = Util.lit_d(value);
	      if (debug) System.out.println("Pref: " + tbs.compProp[i].Pref );
		  
		  value	= courant.getAttributeValue("Tb");
		  tbs.compProp[i].Tb = Util.lit_d(value);
		  
		  // Tmini, Tmaxi and Pmaxi are single fields that keep the last component's values, while
		  // initProp gets per-component slots at offsets nbComponents, 2·nbComponents and
		  // 3·nbComponents; with nbComponents = 2 and i = 1, M goes to 2, Tmini to 4, Tmaxi to 6
		  // and Pmaxi to 8.
		  value	= courant.getAttributeValue("Tmini");
		  tbs.Tmini = Util.lit_d(value);
		  tbs.initProp[i+1+tbs.nbComponents] = tbs.Tmini;

		  value	= courant.getAttributeValue("Tmaxi");
		  tbs.Tmaxi = Util.lit_d(value);
		  tbs.initProp[i+1+2*tbs.nbComponents] = tbs.Tmaxi;
		  
   		  value	= courant.getAttributeValue("Pmaxi");
		  if (value != null) {
		    // The attribute is divided by PaToBar (100000); without the attribute Pmaxi keeps its
		    // previous value.
		    tbs.Pmaxi = Util.lit_d(value) / PaToBar;
		    tbs.initProp[i+1+3*tbs.nbComponents] = tbs.Pmaxi;
		    if (debug) System.out.println("Pmaxi: " + value );
		  }
		  
		  listChildren = xmlFragment.getChildren("CP");
		  courant = (Element) listChildren.get(0);
		  
		  value	= courant.getAttributeValue("Model");
		  if (value != null) {
		    if (debug) System.out.println("Model Cp " + value );
		    tbs.compProp[i].codeCp = Util.lit_i(value);
		    // The Cp coefficients are read only for codes 1 and 2; other codes leave A to K
		    // untouched.
		    if (tbs.compProp[i].codeCp == 1 || tbs.compProp[i].codeCp == 2)
		    {
			  value	= courant.getAttributeValue("Cpa");
		      if (debug) System.out.println("Cpa " + value );
			  tbs.compProp[i].A = Util.lit_d(value);
		  
			  value	= courant.getAttributeValue("Cpb");
		      if (debug) System.out.println("Cpb " + value );
			  tbs.compProp[i].B = Util.lit_d(value);
		  
			  value	= courant.getAttributeValue("Cpc");
		      if (debug) System.out.println("Cpc " + value );
			  tbs.compProp[i].C = Util.lit_d(value);
		  
			  value	= courant.getAttributeValue("Cpd");
		      if (debug) System.out.println("Cpd " + value );
			  tbs.compProp[i].D = Util.lit_d(value);
		  
			  value	= courant.getAttributeValue("Cpe");
		      if (debug) System.out.println("Cpe " + value );
			  tbs.compProp[i].E = Util.lit_d(value);
		      
			  value	= courant.getAttributeValue("Cpg");
		      if (debug) System.out.println("Cpg " + value );
			  tbs.compProp[i].G = Util.lit_d(value);
		      
			  value	= courant.getAttributeValue("Cpk");
		      if (debug) System.out.println("Cpk " + value );
			  tbs.compProp[i].K = Util.lit_d(value);
	 	    }
		  }
		  
		  listChildren = xmlFragment.getChildren("PSAT");
		  // PSAT is optional, and so is each of its attributes; missing ones keep their previous
		  // values.
		  if (listChildren.size() > 0) {
		     courant = (Element) listChildren.get(0);
		  
		     value = courant.getAttributeValue("Model");
		     if (debug) System.out.println("Model Psat " + value );
		     if (value != null) tbs.compProp[i].codePsat = Util.lit_i(value);
		     
		     value = courant.getAttributeValue("psat_A");
		     if (value != null) tbs.compProp[i].psat_A = Util.lit_d(value);
			  
			 value = courant.getAttributeValue("psat_B");
			 if (value != null) tbs.compProp[i].psat_B = Util.lit_d(value);

			 value = courant.getAttributeValue("psat_C");
			 if (value != null) tbs.compProp[i].psat_C = Util.lit_d(value);

		 	 value = courant.getAttributeValue("psat_D");
			 if (value != null) tbs.compProp[i].psat_D = Util.lit_d(value);
			 
			 value = courant.getAttributeValue("psat_E");
			 if (value != null) tbs.compProp[i].psat_E = Util.lit_d(value);
		     if (debug) System.out.println("psat_E: " + tbs.compProp[i].psat_E );

		  }
		  
		  listChildren = xmlFragment.getChildren("TSAT");
		  if (listChildren.size() > 0) {
		     courant = (Element) listChildren.get(0);
		  
		     value = courant.getAttributeValue("Model");
		     if (debug) System.out.println("Model Tsat " + value );
		     if (value != null) tbs.compProp[i].codeTsat = Util.lit_i(value);
		     
		     value = courant.getAttributeValue("Tsat_A");
		     if (value != null) tbs.compProp[i].Ts_A = Util.lit_d(value);
			  
			 value = courant.getAttributeValue("Tsat_B");
			 if (value != null) tbs.compProp[i].Ts_B = Util.lit_d(value);

			 value = courant.getAttributeValue("Tsat_C");
			 if (value != null) tbs.compProp[i].Ts_C = Util.lit_d(value);

		 	 value = courant.getAttributeValue("Tsat_D");
			 if (value != null) tbs.compProp[i].Ts_D = Util.lit_d(value);
		  
			 value = courant.getAttributeValue("Tsat_E");
			 if (value != null) tbs.compProp[i].Ts_E = Util.lit_d(value);
		     if (debug) System.out.println("Tsat_E " + value );
	      }
		  
		  // INIT is required, like GENERAL and CP.
		  listChildren = xmlFragment.getChildren("INIT");
		  courant = (Element) listChildren.get(0);
		  
		  value = courant.getAttributeValue("h0");
		  if (value != null) tbs.compProp[i].h0  =  Util.lit_d(value);
		  if (debug) System.out.println("h0: " + tbs.compProp[i].h0 );
		
		  value = courant.getAttributeValue("s0");
		  if (value != null) tbs.compProp[i].s0   = Util.lit_d(value);
		  if (debug) System.out.println("s0: " + tbs.compProp[i].s0 );

		  value = courant.getAttributeValue("u0");
		  if (value != null) tbs.compProp[i].u0   = Util.lit_d(value);
	  }

      
      // A pure fluid skips this. All n² pairs are looked up, including the diagonal, and a missing
      // attribute leaves tbs.k[i][j] unchanged.
      if (tbs.nbComponents > 1) {
    	  
          for (int i=0; i<tbs.nbComponents; i++) {
        	  for (int j=0; j<tbs.nbComponents; j++) {
        		  String attName = "k" + Util.aff_i(i) + Util.aff_i(j);
        		  String value	= mixRules.getAttributeValue(attName);
    			  if (value != null) 
    			  {
    				  tbs.k[i][j] = Util.lit_d(value);
    			  }
    		      if (debug) System.out.println("k[i][j] " + tbs.k[i][j]);
        	  }
          }

    		  
      }
  }

  
  /**
   * Lmdif_fcn callback that MinPack calls with iflag[1] set; the base version leaves fvec
   * untouched, so subclasses must override it to solve anything.
   */
  public void fcn(int m, int n, double x[], double fvec[], int iflag[])
  {
  }

  public void setParameters(Vector v)
  {}  

  /**
   * Throws ClassCastException when element i is not a Double.
   */
  double getProp(int i, Vector v) 
  { return (Double) v.elementAt(i);
  }
  
  double[] getPropArray(int i, Vector v) 
  { return (double[]) v.elementAt(i);
  }

			  
    /**
     * Parses each string with Util.lit_d, then builds the result by selection: each pass takes the
     * smallest value (low) or the largest value and removes it. Example {3,1,2} with low gives
     * {1,2,3}; an empty Vector gives an empty array.
     */
    public static double[] trie_d(Vector inx,boolean low)
	{

		double[] x = new double[inx.size()];
		for(int j=0;j<inx.size();j++)
		{x[j]=Util.lit_d((String)inx.elementAt(j));}

		double[] sup = new double[inx.size()];

			for(int j=0;j<inx.size();j++)
			   {
				   sup[j] = x[0];
				   int isup=0;

				   for(int k=0;k<x.length;k++)
				  {
					  if(low)
					  {
						  // Strict comparison picks the first of equal extremes, so duplicates
						  // survive: {2,2} gives {2,2}.
						  if(sup[j] > x[k]) {sup[j] = x[k];isup=k;}
					   }
					   else
					   {
						   if(sup[j] < x[k]) {sup[j] = x[k];isup=k;}
					   }
				   }

				  // Exactly one element is removed per pass, so x has length 0 after the last
				  // pass.
				  double[] x2 = new double[x.length-1];
				  int i=-1;
				  for(int k=0;k<x.length;k++)
				   {
					   if(k!=isup) {i=i+1; x2[i]=x[k];}
				   }
				   x=x2;
			   }




		return sup;
	}

	/**
	 * The caller's array is only read; each pass builds a new shorter copy.
	 */
	public static double[] trie_d(double[] x,boolean low)
	{

		double[] sup = new double[x.length];

		double[] x2=null;

			// x shrinks at each pass, so the pass count is taken from the result length
			for(int j=0;j<sup.length;j++)
			   {
				   sup[j] = x[0];
				   int isup=0;
				   for(int k=0;k<x.length;k++)
				   {
					   if(low)
					   {
						  if(sup[j] > x[k]) {sup[j] = x[k];isup=k;}
					   }
					   else
					   {
						   if(sup[j] < x[k]) {sup[j] = x[k];isup=k;}
					   }
				   }
				   x2 = new double[x.length-1];
				   int i=-1;
				   for(int k=0;k<x.length;k++)
				   {
					   if(k!=isup) {i=i+1; x2[i]=x[k];}
				   }
				   x=x2;
			   }

		return sup;
	}
    
    /**
     * Returns the mixture molarmass computed from molar balance 
     * using molar fractions z[].
     */
	protected double getMixMolarmass(double [] z) {
		
		// Molar balance Σ M_i·z_i; z needs at least nbComponents entries. Example: M = 18 and 44
		// with z = 0.5 and 0.5 gives 31.
		double molarMass = 0;
		for (int i=0; i<tbs.nbComponents; i++)
			molarMass += tbs.compProp[i].M*z[i]; 
		return molarMass;
	}

	
  /**
   * Root solve a vector function using MinPack package
   *
   */
  protected double []  solveWithMinPack(int pbSize, String callFunction, double [] init, double epsi) {

	  /* this function is used to solve the nonlinear algebra system error function 
	   * using the minpack algorithm, with the given initial guess
	   */
	  int mm = pbSize;
	  int n = pbSize;
	  
	  // MinPack arrays here are 1-based; index 0 is unused, hence the size pbSize+1.
	  double [] fvec = new double [mm+1];
	  double [] x =  new double [n+1];
	  int info[] =  new int [2];
	  int iflag[] =  new int [2];  
 	  this.callFunction = callFunction;
	  
	  // init must hold at least pbSize+1 values; init[0] is copied but ignored.
	  for(int i=0;i<pbSize+1;i++) x[i] = init[i];
	  
	  iflag[1] = 0;  
	  // Evaluation at the initial guess with iflag[1] = 0, which gives the starting residual norm.
	  fcn(mm,n,x,fvec,iflag);

	  // Compute the norm of the initial vector
      double residu0 = Minpack_f77.enorm_f77(mm,fvec);

      // Solve with minpack
      nfev  = 0;
      // Counters are reset so that the debug output counts only this solve; a subclass's fcn
      // increments them.
      njev  = 0;
      double epsfcn = 0.000001;
      
      // Updates x and fvec in place and writes the status to info[1].
      Minpack_f77.lmdif2_f77(this,mm,n,x,fvec,epsi,epsfcn,info);
      
	  // Compute the residual final error norm
      double residu_1 = Minpack_f77.enorm_f77(mm,fvec);

      //Some debugging infos
      if(debug) 
      {System.out.println("");
       System.out.println(" Initial L2 norm of the residuals: "+residu0);
       System.out.println("Final L2 norm of the residuals: "+residu_1);
       System.out.println("Number of function evaluations: "+nfev);
       System.out.println("Number of Jacobian evaluations: "+njev);
       System.out.println("Info value: "+info[1]);
       System.out.println("Final approximate solution: "+callFunction+"   "+x[1]);
       System.out.println("");
      }
    
      // The same 1-based array, with the solution in x[1..pbSize].
      return x;
  
  }
  
  /**
   * Computed from Math.exp, so |x| above about 710 gives Infinity.
   */
  double cosh(double x){return (Math.exp(x)+Math.exp(-x))/2;}
  double sinh(double x){return (Math.exp(x)-Math.exp(-x))/2;}

  /**
   * Gas constant in J/(mol·K), also used for Zc in readXml.
   */
  public static final double R = 8.314472471;
  static double PI = 3.141592654;
  double fact2  = 100000;
  /**
   * Pascals per bar: P_Pa / PaToBar gives bar.
   */
  double PaToBar = 100000;
  /**
   * Turns on the console traces in readXml and solveWithMinPack.
   */
  public boolean debug = false;
  
  int nfev = 0;
  int njev = 0;
  /**
   * Name of the equation system, set by solveWithMinPack and read by a subclass's fcn.
   */
  String callFunction = "";
  /**
   * Default tolerance that subclasses pass as epsi.
   */
  double epsiMinpack = 0.000001;

  public Element fluid_Model;
  public Element mixRules;
  /**
   * One element per component, in the same order as tbs.compProp.
   */
  public Element[] component;
}
