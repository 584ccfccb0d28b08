package syviDex.model;

import syviDex.CTPbibSubstance;

import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The LiBrH2O_mass class implements a fluid model for a LiBr/H2O solution.
 * The composition is given as the LiBr mass fraction (fract_mass), H2O taking
 * 1 minus the same proportion.
 */
public class LiBrH2O_mass extends FluidModel {
    
    /**
     * Create the fluid model object 
     */
    public LiBrH2O_mass() {
    	 // These are this model's own temperature limits. They feed calcMixProps, getMolarWeights
    	 // and the out-of-range results of getSatTemperature.
    	 Tmini = 278.15;//K
    	 Tmaxi = 448.15;//K
	}
    
    public LiBrH2O_mass(CTPbibSubstance tbs) {
		super(tbs);
		this.name = "LiBrH2O_mass";
		Tmini = 278.15;//K
		Tmaxi = 448.15;//K
	}

	/**
     * Get a description of the fluid model class
     */
    public String getClassDescription() {
		return "external mixture class\n" +
		"The LiBr composition is expressed as mass fractions";
	}
    
    public boolean isMolarFraction()
    {
	return false;
    }

    public String getType() 
    {
	return "LiBrH2O_mass" ;
    }
  
    /**
     * Only fract_mass[0], the LiBr mass fraction, is used. comp is ignored and H2O is derived as
     * the remainder.
     */
    public void updateComp(String[] comp, double [] fract_mass)
    {
	x_LiBr = fract_mass[0];
	if (debug) System.out.println("  x_LiBr: " + x_LiBr );
	calcMixProps();
    }
  
    public void calcMixProps()
    {
    	//molar mass couple LiBr - H2O
    	
    	tbs.initProp[0] = 1.;
    	
    	// Fills the base initProp layout for the first two components. With nbComponents of 2,
    	// slots 3 and 4 get Tmini, 5 and 6 get Tmaxi, and 7 and 8 get the pressure limit.
    	tbs.initProp[1+tbs.nbComponents] = Tmini;
    	tbs.initProp[1+2*tbs.nbComponents] = Tmaxi;
    	tbs.initProp[1+3*tbs.nbComponents] = 100000000;//max pressure : 100MPa
    	
    	tbs.initProp[2+tbs.nbComponents] = Tmini;
    	tbs.initProp[2+2*tbs.nbComponents] = Tmaxi;
    	tbs.initProp[2+3*tbs.nbComponents] = 100000000;//max pressure : 100MPa

    	//mass fractions couple LiBr - H2O
    	tbs.fract_mass[0] = x_LiBr; // LiBr mass
    	tbs.fract_mass[1] = (1.0-x_LiBr); // H2O mass
    
    	if (debug) System.out.println("tbs.fract_mass[0] \t"+tbs.fract_mass[0]);
  }
  
  
    /**
     * Fixed at six slots, which is the base layout for two components. Molar masses are 1 because
     * this model works in mass fractions.
     */
    public double[] getMolarWeights()
    {
    	//molar mass couple LiBr - H2O
      
    	double molarMasses[] = new double[6];
    	molarMasses[0] = 1.;
    	molarMasses[1] = 1.;
    	molarMasses[2] = 1.;
    	molarMasses[3] = Tmini;
    	molarMasses[4] = Tmaxi;
    	molarMasses[5] = 100000000;//max pressure : 100MPa
      
    	return molarMasses;
    }
    
    /**
     * Compute LiBr / H2O mixture properties : h,v,x,X
     *
     */
    public double[] calcSubstance(double T, double P_Pa, double dummy) {
    	// Properties depend only on T and the field x_LiBr; calcH, calcV and calcXx do not use p.
    	// The liquid enthalpy slot repeats h.
    	double p = P_Pa / PaToBar;// = P_bar
      double val[] = new double[10];
    	
      val[0] = calcH(T,p,x_LiBr);//kJ/kg h
      val[1] = calcV(T,p,x_LiBr);//m3/kg v
      val[2] = 0.0;//X
      val[3] = calcXx(T,p,x_LiBr);//x
      val[4] = calcH(T,p,x_LiBr);//kJ/kg hl
      val[5] = 0.0;//kJ/kg hv
      for (int i=0;i<4;i++)
  	    val[6+i] = 0.;
      
      return val;
    }
   
    public double getSatPressure(double T, double x) {
    	// The x argument is ignored; the field x_LiBr set by updateComp is used instead.
    	return getP(x_LiBr,T)*PaToBar;//bar to Pa conversion
    }
    
    /**
     * Returns the saturation temperature by solving getP(x_LiBr, T) = P with MinPack.
     * Pressures outside the correlation range give Tmini or Tmaxi.
     */
    public double getSatTemperature(double P, double dummy) {
 	   // Limits in bar for the getP correlation.
 	   double Pmin = 0.00106935586;
 	   double Pmax = 9.94628;
 	   // Pref is kept as a field because fcn reads it as the target of the root solve, so it must
 	   // be set before getTsat.
 	   Pref = P / PaToBar;
 	   if (debug) System.out.println("Pref: " + Pref + "  x_LiBr: " + x_LiBr );
 	   double Txx;
 	   if (Pref >= Pmin && Pref <= Pmax)
 	   {
 	       Txx = getTsat();
 	   } else {
 		   if (Pref < Pmin)
 		   {
 			   Txx = Tmini;
 			   String message = "Watch out! the pressure is too low ; Tsat is set to Tmini";
 		 	   // Blocks on a modal dialog and needs a display. In a headless JVM, Swing throws
 		 	   // HeadlessException.
 		 	   JOptionPane.showMessageDialog(null, message);
 		   }
 		   else
 		   {
 			   Txx = Tmaxi;
 			   String message = "Watch out! the pressure is too high ; Tsat is set to Tmaxi";
 		 	   JOptionPane.showMessageDialog(null, message);
 		   }
 	   }
 	   return Txx;
    }
    
    protected  double getTsat() {
 	   // Length 3 because solveWithMinPack copies pbSize+1 entries and uses index 1. 300 K is the
 	   // starting guess.
 	   double [] init = new double [3];
 	   init[1] = 300.;
	   
 	   this.callFunction = "calcTsat";
	
 	   double [] result = solveWithMinPack(1,callFunction,init,epsiMinpack) ;
 	   return result[1];
    }
    
    public void fcn(int mm, int n, double x[], double fvec[], int iflag[]) {
      double err;
      
 	  if(iflag[1]==1) nfev++;
	  if(iflag[1]==2) njev++;
	  
	  if(this.callFunction.equals("calcTsat")){
	      err= getP(x_LiBr,x[1]);//The second member is Pref
	      // Relative residual, so the tolerance does not depend on the pressure level: getP of
	      // 0.11 bar against Pref 0.1 bar gives 0.1. Pref is positive whenever this runs from
	      // getSatTemperature.
	      fvec[1] = (err-Pref)/Pref;
	      if(debug) System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1] );
	      
	  }
    }
    
    double x_LiBr;
    Vector vMixtures;
    String selectedSyst;
   
    double Pref;//reference pressure bar
   
    double Tmini;
    double Tmaxi;

    /**
     * Methods for specific correlation calculus 
     */

    /**
     * CURRENTLY Xx is considered null
     */  
   public double calcXx(double T, double P, double x_LiBr){
   	double Xx = 0;
	return Xx;
   }
    
   /**
    * Calculates specific volume in m3/kg of the solution
    */  
  public double calcV(double T,double P,double x_LiBr){
      double v=0;
      double d1 = 1.0111e-3;
      double d2 = -7.1622e-6;
	  // Linear in LiBr percent: x_LiBr of 0.5 gives X of 50 and v of about 6.53e-4 m3/kg.
	  double X = 100*this.x_LiBr;
      
      //v calculation in m3/kg
      v = d1 + d2*X; 
	  return v;
  }    
    
/**
 * Calculates Crystallisation limit enthalpy
 */ 
   private double getCrystallizationLimitH(double x_LiBr){
	  double X = 100*x_LiBr;
	  
	  double hc=0;
	  double a1 = -139667;
	  double a2 = 24000;

	  hc = a1 + a2*X;
      
      return hc;
  }
 
   /**
    * Calculates the saturation pressure of the solution, in bar  
    */ 
    private double getP (double x_LiBr,double T) {
  	 // X is LiBr percent and t is Celsius. Tprime comes from the cubic fits in X, and logP is a
  	 // base-10 logarithm. Dividing by 0.43429 makes exp act as a power of ten, which gives kPa,
  	 // and dividing by 100 gives bar.
  	 double X = 100*x_LiBr;
  	 double t = T - 273.15;
  	 double[] A = new double[4];
 	 double[] B = new double[4];
 	 A[0] = -2.00755; 
 	 A[1] = 0.16976;  
 	 A[2] = -0.003133362; 
 	 A[3] = 1.97668E-05;  

 	 B[0] = 124.937;  
 	 B[1] = -7.71649;  
 	 B[2] = 0.152286;    
 	 B[3] = -0.00079509;  

 	 double C = 7.05;
 	 double D1 = -1596.49; 
 	 double E = -104095.5; 
  
 	 double sigAi = 0.;
 	 double sigBi = 0.;

 	 double Tprime;
 	 double logP;

 	 for(int i=0; i<4; i++){
 		 sigAi = sigAi + A[i]*Math.pow(X,i);
 		 sigBi = sigBi + B[i]*Math.pow(X,i);
 	 }


 	  Tprime = (t-sigBi)/sigAi + 273.15;
 	  logP = C + D1/(Tprime) + E/(Tprime)/(Tprime);
 	        
 	  double res= Math.exp(logP/0.43429);
 	  return res/100;//bar   
  }
  

/**
 * Calculates solution enthalpy in kJ / kg
 */ 
  public double calcH(double T, double P, double x_LiBr) {
  	 return getH(x_LiBr,T);
      
  }
      
  
  private double getH (double x_LiBr,double T) {
	
	 // Quadratic in Celsius temperature, with quartic-in-percent coefficients. At T = 273.15 K
	 // only the A polynomial remains.
	 double X= 100*x_LiBr;
	
  	 double[] A = new double[5];
 	 double[] B = new double[5];
 	 double[] C = new double[5];
  	 
 	 A[0] = -2024.33; 
 	 A[1] = 163.309;  
 	 A[2] = -4.88161; 
 	 A[3] = 0.06302948;  
 	 A[4] = -0.0002913705;  

 	 B[0] = 18.2829;  
 	 B[1] = -1.1691757;  
 	 B[2] = 0.03248041;    
 	 B[3] = -0.0004034184;  
 	 B[4] = 0.0000018520569;

 	 C[0] = -0.03700821;  
 	 C[1] = 0.0028877666;  
 	 C[2] = -0.000081313015;    
 	 C[3] = 0.00000099116628;  
 	 C[4] = -0.0000000044441207;

 	 double sigAi = 0.;
 	 double sigBi = 0.;
 	 double sigCi = 0.;

 	 for(int i=0; i<5; i++){
 		 sigAi = sigAi + A[i]*Math.pow(X,i);
 		 sigBi = sigBi + B[i]*Math.pow(X,i);
 		 sigCi = sigCi + C[i]*Math.pow(X,i);
 	 }

 	 double res= sigAi + sigBi*(T-273.15) + sigCi*(T-273.15)*(T-273.15);
 	 return res;
  }
  	
}
