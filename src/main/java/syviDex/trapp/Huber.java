package syviDex.trapp;

import syviDex.CTPbibSubstance;
import syviDex.util.CpGeneralisee;

import extThopt.Util;

import java.util.List;

import org.jdom.Element;

/****************************************************************************
 Huber methods for transport properties (viscosity and thermal conductivity)

 see :
 J. Vidal, " Thermodynamique, application au génie chimique"
        et au génie pétrolier, Editions Technip  (2001)
       -------------------------------------------------------------
 Remarks concerning transport propertie calculations
 --------------------------------------------------
 Huber et al. (1997; Huber and Ely 1994) viscosity and conductivity model is
 appropried. It includes the sum of 2 terms, one associated with dilute-gas
 properties and the other one from the residual term.
 The dilute-gas terms are presented by Equations 6 and 7 for viscosityof Huber et al. (1997)
 with specific values of A, B, C and D defined in Table 2.
 For conductivity, the dilute-gas term is calculated from correlations proposed by Huber et al. (1997)
 and values of the parameters A, B, C and D (with A = B = C) are stored in Table 2.
 The residual term for both viscosity and conductivity are strictely expressed by
 eq 8 and 9 respectively, of Huber et al. (1997) by using at a maximum 2 parameters  \chi and \psi .
 These parameter are determined from a dimensionless density $\delta$
 which implies the use of an internal (tc, pc, vc) among the critical constant of the fluid.
*/

public abstract class Huber
{
CTPbibSubstance tbs;
double[] liqViscCorr= new double[4];
double[] vapViscCorr= new double[4];
double[] liqCondCorr= new double[4];
double[] vapCondCorr= new double[4];

public Huber(CTPbibSubstance tbs)
  { this.tbs= tbs;
    // These defaults, 1 for A and 0 for B, C and D, stay in force whenever a tag or attribute is
    // missing from the fluid XML.
    liqViscCorr[0]=vapViscCorr[0]=liqCondCorr[0]=vapCondCorr[0]= 1.;
    for(int i=1; i<4; i++)
       liqViscCorr[i]=vapViscCorr[i]=liqCondCorr[i]=vapCondCorr[i]= 0.;
    // readXml runs inside the constructor, so tbs.fluidModel.fluid_Model must already be set. An
    // override of readXml would run before the subclass fields are initialised.
    readXml();
  }

/**
 * Recuperation dans le fragment XML des
 * valeurs des parametres de correction de viscosite et de conductivite
 * du liquide et de la vapeur
*/
public void readXml()
  { // recuperation des valeurs particulieres du fluide
    Element xmlFragment= tbs.fluidModel.fluid_Model; // (fragment de) Fluid Model
    // Only the first LIQ_VISC child is read, and later duplicates are ignored. The same holds for
    // the other three tags.
    List listChildren= xmlFragment.getChildren("LIQ_VISC");
    Element courant;
    String value;
    if(listChildren.size()>0)
      { courant= (Element)listChildren.get(0);
        value= courant.getAttributeValue("A");
        if(value!=null)
           liqViscCorr[0]= Util.lit_d(value);
        value= courant.getAttributeValue("B");
        if(value!=null)
           liqViscCorr[1]= Util.lit_d(value);
        value= courant.getAttributeValue("C");
        if(value!=null)
           liqViscCorr[2]= Util.lit_d(value);
        value= courant.getAttributeValue("D");
        if(value!=null)
           liqViscCorr[3]= Util.lit_d(value);
      }
    listChildren= xmlFragment.getChildren("VAP_VISC");
    if(listChildren.size()>0)
      { courant= (Element)listChildren.get(0);
        value= courant.getAttributeValue("A");
        if(value!=null)
           vapViscCorr[0]= Util.lit_d(value);
        value= courant.getAttributeValue("B");
        if(value!=null)
           vapViscCorr[1]= Util.lit_d(value);
        value= courant.getAttributeValue("C");
        if(value!=null)
           vapViscCorr[2]= Util.lit_d(value);
        value= courant.getAttributeValue("D");
        if(value!=null)
           vapViscCorr[3]= Util.lit_d(value);
      }
    listChildren= xmlFragment.getChildren("LIQ_COND");
    if(listChildren.size()>0)
      { courant= (Element)listChildren.get(0);
        value= courant.getAttributeValue("A");
        if(value!=null)
           liqCondCorr[0]= Util.lit_d(value);
        value= courant.getAttributeValue("B");
        if(value!=null)
           liqCondCorr[1]= Util.lit_d(value);
        value= courant.getAttributeValue("C");
        if(value!=null)
           liqCondCorr[2]= Util.lit_d(value);
        value= courant.getAttributeValue("D");
        if(value!=null)
           liqCondCorr[3]= Util.lit_d(value);
      }
    listChildren= xmlFragment.getChildren("VAP_COND");
    if(listChildren.size()>0)
      { courant= (Element)listChildren.get(0);
        value= courant.getAttributeValue("A");
        if(value!=null)
           vapCondCorr[0]= Util.lit_d(value);
        value= courant.getAttributeValue("B");
        if(value!=null)
           vapCondCorr[1]= Util.lit_d(value);
        value= courant.getAttributeValue("C");
        if(value!=null)
           vapCondCorr[2]= Util.lit_d(value);
        value= courant.getAttributeValue("D");
        if(value!=null)
           vapCondCorr[3]= Util.lit_d(value);
      }
   }

/*************************** viscosite **************************************/

/*
 CalcViscosityConductivity - "Application au cas de R134 a "
 OBJET: calcul method of viscosity and conductivity of R134A
 INTRANT
 double TT - tc
 double rho - densite R134a kg/m3
 EXTRANT
 res - viscosite et conductivity
*/
public double[] CalcViscosityConductivity(double TT, double rho) // TODO a terminer
{
double [] res= new double [2];
// res vecteur dans lequel sont places les resultats
  return res;
}

/* Lucas - norme ALLEMANDE VDI
ref : Thermochimie, chapitre Viscosité méthode VDI
Application au cas de R134a
OBJET: viscosite de R134a en phase vapeur calculee par
        methode VDI en corps pur a 1 bar
INTRANT
double   T - temperature K
double   Tc - temperature critique K
double   Fp0 - facteur methode VDI
double   E - facteur methode VDI
EXTRANT
viscosity - viscosite a 1 bar en phase vapeur du fluide
*/
public double Lucas(double T, double Tc, double Fp0,double E)
{
double viscosity0, Tr;
Tr=T/Tc;
viscosity0=0;
// At Tr = 1 the bracket is 0.807 - 0.228 + 0.006 + 0.018, about 0.603, so with Fp0 = E = 1 the
// result is about 0.0603. Tc must be nonzero.
viscosity0=(0.807*Math.pow(Tr,0.618)-0.357*Math.exp(-0.449*Tr)+0.340*Math.exp(-4.058*Tr)+0.018)*Fp0/E;
return viscosity0/10;
}

// ChapmanEnskogMethod
/*
Methode Chapman-Enskog
Application au cas de R134a
OBJET:viscosite de R134a en phase vapeur calculee par
       methode Chapman-Enskog
INTRANT
double   T - temperature K
EXTRANT
res- viscosite R134A  1 bar en phase vapeur du fluide
*/
public double ChapmanEnskog( double T, double M,double Tc, double Vc)
{
double res=0.,Boltzmann=1.3806488e-23 ;  //constante de Boltzmann
double LennardJonesPotentialR134a=299.363; //K
// The well depth is scaled by the ratio of Tc to 374.21. Tc = 374.21 gives exactly 299.363 K.
double LennardJonesPotential = Tc/374.21*LennardJonesPotentialR134a;
double TStar=T/LennardJonesPotential; //temperature du gas reduite
//diamètre moyen des molecules (en m), mis a l'echelle par le volume critique de R134a
double LennardJonesCollisionDiameter=4.6893e-10*Math.pow(Vc/0.000199316,0.333333333);
double CollisionIntegral=1.16145*Math.pow(TStar,-0.14874)+ 0.52487*Math.exp(-0.77320*TStar)+2.16178*Math.exp(-2.43787*TStar); //integrale de collision
// Dividing the diameter by 1e-10 expresses it in angstroms before it is squared.
res=2.6693*Math.pow(M*T,0.5)/(Math.pow(LennardJonesCollisionDiameter/1e-10,2)*CollisionIntegral);
return res;
}

/*************************** conduction thermique ****************************/

/* CalclamdaCP - norme Francaise  FD X 10-102
Application au cas de R134a
OBJET:conductivite thermique de R134a en phase vapeur calculee par
       methode LamdaCp en corps pur
INTRANT
double   T- temperature K
EXTRANT
double  Lamda0- conductivite du R134A  1 bar en phase vapeur du fluide
*/
public double Lamda0(double T,double viscosity0,double M,int i)
{
double TT, Cp;
double lamda0;
Cp=0;
// codeCp 1 evaluates in T/1000 with inverse-power terms. codeCp 2 evaluates in kelvin with
// sinh/cosh terms and divides by 1000. Any other code takes Cp from the generalised Cp lookup.
if(tbs.compProp[i].codeCp==1)
  { TT=T/1000.0;
    Cp=tbs.compProp[i].A+tbs.compProp[i].B*TT+tbs.compProp[i].C*Math.pow(TT,2)+tbs.compProp[i].D*Math.pow(TT,3)
        +tbs.compProp[i].E*Math.pow(TT,4)+tbs.compProp[i].G/Math.pow(TT,2)+tbs.compProp[i].K/TT;
  }
else
   if (tbs.compProp[i].codeCp == 2)
     { TT=T;
       // A zero C or E gives 0/0 here, and Cp becomes NaN.
       Cp=(tbs.compProp[i].A+tbs.compProp[i].B*Math.pow(tbs.compProp[i].C/TT/sinh(tbs.compProp[i].C/TT),2)
           +tbs.compProp[i].D*Math.pow(tbs.compProp[i].E/TT/cosh(tbs.compProp[i].E/TT),2))/1000;
     }
   else
     {  TT=T;
        int casException = tbs.numeroCas(tbs.compProp[i].name);
        CpGeneralisee CpGeneralized= tbs.fonctionCp(casException, TT);
        Cp=CpGeneralized.Cp;
     }

// viscosity0 is scaled by 1e-6 and M by 1e-3 here, so viscosity0 must come in the unit that 1e-6
// turns into SI, and M in g/mol.
lamda0=(1.32*Cp+3.741)*( viscosity0*1.e-6/(M*1e-3) ); // M converti de g/mol en kg/mol
return lamda0;
}
// Facteur de forme de viscosite haute pression (pour entrée ds methode Lucas)

public double Fp0(double Zc, double T, double Tc, double Pc, double dipole){
    double Tr;
    double Fp0= 0.;
    Tr=T/Tc;
    double Pc_bar=Pc/1.e5;
    // The reduced dipole uses Pc in bar. Below 0.022 the factor is 1. Between 0.022 and 0.075 it
    // has no temperature term, and above 0.075 it is scaled by |0.96 + 0.1(Tr - 0.7)|.
    double dipoleR=52.46*Math.pow(dipole,2)*Pc_bar/Math.pow(Tc,2);
    if (dipoleR<0.022)
        Fp0=1.0;
    else{
        if (dipoleR>0.075)
           Fp0=1+30.55*Math.pow(0.292-Zc,1.72)*Math.abs(0.96+0.1*(Tr-0.7));
        else
           Fp0=1+30.55*Math.pow(0.292-Zc,1.72);
}
return Fp0;
}
// E, facteur de forme de viscosite basse pression pour methode Lucas
// Methode VDI.
public double E(double Tc,double Pc,double M){
    double E=0.;
    double Pc_bar=Pc/1.e5;
    // Pc is converted to bar before the sixth root. M, Tc and Pc must be nonzero, or the result is
    // infinite.
    E=0.176*Math.pow((Tc/(Math.pow(M,3)*Math.pow(Pc_bar,4))),0.166666666666667);
    return E;
}

/********************************************************************************************/

/** Transport properties 1996 version - ref - Huber 1996 Thermodynamic properties of 2,2-Dichloro-1,1,1-trifluoroethane (R123)
                                                viscosite de gaz à basse pression
 */
public double VFR (double T0, double rho, double h)
{
double VcR = 2.0e-4;
double  G1=Math.exp(-14.113294896+968.22940153/T0);
double  G2=13.686545032-12511.628378/Math.pow(T0,1.5);
double  G3=0.0168910864+43.527109444/T0+7659.4543472/Math.pow(T0,2.);
double rho0=rho*h*1.e-3; // en mol/l
double rhoR_r=rho0*1000*VcR; // densite reduite
// At rho = 0 both density powers are 0, so the result is G1*exp(0) - G1 = 0 and the term vanishes
// for the dilute gas.
double  res = G1*Math.exp(Math.pow(rho0,0.1)*G2+Math.pow(rho0,0.5)*(rhoR_r-1)*G3)-G1;
return res;
}

/*
Huber2003v - "Application au cas de R134a "
OBJET: calcul de la viscosite a partir de la methode de Huber and al 2003
INTRANT
double h - tc
double T  - T0
double  rho - rho0
EXTRANT
double Fvisco - viscosite totale
ref : Huber 2003 TRANSPORT PROPERTIES OF REFRIGERANT R134a
*/
public double VFR2003 (double T0, double rho, double h)
{
double PcR=4059300, TcR=374.21, omegaR=0.32684,VcR=0.000199316,ZcR=PcR*VcR/(CTPbibSubstance.R*TcR),dipoleR=2.058,M0=102.03;

//Calcul la densite reduite par rapport au valeur critique (partie gas et liquide)
double rhoR=rho*VcR*h;
//Mise en place des differentes correction
double Tr=T0/TcR;
//corelation of FR et du LamdaFR
double c1=-0.0206900719;
double c2=0.000356029549;
double c3=0.00211101816;
double c4=0.0139601415;
double c5=-0.0045643502;
double c6=-0.00351593275;
double c7=0.21476332;
double c8=-0.0890173375;
double c9=0.100035295;
double c10=3.163695636;

double delta0=c10/(1+c8*Tr+c9*Tr*Tr);
// The pole term c7/(delta0-rhoR) - c7/delta0 is 0 at rhoR = 0 and grows without bound as rhoR
// nears delta0. For example, Tr = 1 gives delta0 = 3.1637/1.0110, about 3.129.
double VFR2003=(c1*rhoR+(c2/Math.pow(Tr,6)+c3/Tr/Tr+c4/Math.pow(Tr,0.5)+c5*Tr*Tr)*rhoR*rhoR+c6*rhoR*rhoR*rhoR+c7/(delta0-rhoR)-c7/delta0)*1000;

//Correltion du cofficient d'interraction de la viscosite et de la conductivity
double NA = 602.214078;
double LennardJonesCollisionDiameter=0.506470;

double b0=-1.7999496;
double b1=46.692621;
double b2=-534.60794;
double b3=3360.4074;
double b4=-13019.164;
double b5=33414.23;
double b6=-58711.743;
double b7=71426.686;
double b8=-59834.012;
double b9=33652.741;
double b10=-12027.35;
double b11=2434.8205;
double b12=-208.07957;
double Tstar=T0/288.82;
// B is a power series in sqrt(Tstar) with exponents 0 to 12, scaled by 288.82 and not by the
// 299.363 used below.
double B=NA*Math.pow(LennardJonesCollisionDiameter,3)*(b0*Math.pow(Math.pow(Tstar,0.5),0)+b1*Math.pow(Math.pow(Tstar,0.5),1)+b2*Math.pow(Math.pow(Tstar,0.5),2)+b3*Math.pow(Math.pow(Tstar,0.5),3)+b4*Math.pow(Math.pow(Tstar,0.5),4)+b5*Math.pow(Math.pow(Tstar,0.5),5)+b6*Math.pow(Math.pow(Tstar,0.5),6)+b7*Math.pow(Math.pow(Tstar,0.5),7)+b8*Math.pow(Math.pow(Tstar,0.5),8)+b9*Math.pow(Math.pow(Tstar,0.5),9)+b10*Math.pow(Math.pow(Tstar,0.5),10)+b11*Math.pow(Math.pow(Tstar,0.5),11)+b12*Math.pow(Math.pow(Tstar,0.5),12))/1000;

//Viscosite at low density for r134
double a0 = 0.355404;
double a1=-0.464337;
double a2=0.0257353;
// Tstar is reused with a different scale here, so B on line 324 must be computed before this
// reassignment.
Tstar=T0/299.363;
double lnv = a0 + a1*Math.log(Tstar) + a2*Math.log(Tstar)*Math.log(Tstar);
double visco0R134a=0.021357*Math.pow(M0*T0,0.5)/(Math.exp(lnv)*Math.pow(LennardJonesCollisionDiameter,2));

// This term is proportional to rhoR, so at zero density all of VFR2003 is 0.
double viscoR134aB=B*visco0R134a*rhoR;
VFR2003+=viscoR134aB;

return VFR2003;
}
/**
 * Facteur de forme de conductivite thermique en vapeur dense ou surchauffee
 * Huber 1996 Transport Properties of 1,1,1,2-Tetrafluoroethane (R134a) Calculated from a Modified Form of the Lennard-Jones Model
 */
public double LamdaFR (double T0, double rho, double h)
{
double VcR = 2.0e-4;
double  TcR = 369.89; //K
//[1996 version]
double C1=15.2583985944;
double C2=5.29917319127;
double C3=-3.05330414748;
double C4=0.450477583739;
double C5=1.03144050679;
double C6=-0.185480417707;
//Calcul la densite reduite par rapport au valeur critique (partie gas et liquide)
double  rho0  =  rho*h*1.e-3; // en mol/l
double  rhoR_r = rho*h*VcR; // densite reduite
double  TR_r = T0/TcR;
// Every term carries rhoR_r, so the result is 0 at zero density. This form uses TcR = 369.89 and
// VcR = 2.0e-4, not the 2003 constants.
double  res = C1*rhoR_r + C2*Math.pow(rhoR_r,3)+(C3 +C4/TR_r)*Math.pow(rhoR_r,4)+(C5 +C6/TR_r)*Math.pow(rhoR_r,5);
return res;
}
/**
 * Facteur de forme de vapeur basse pression
 */
public double LamdaFR2003(double T0, double rho, double h)
{
        double PcR=4059300, TcR=374.21, omegaR=0.32684,VcR=0.000199316,ZcR=PcR*VcR/(CTPbibSubstance.R*TcR),dipoleR=2.058,M0=102.03;

        //Calcul la densite reduite par rapport au valeur critique (partie gas et liquide)
        double rhoR=rho*VcR*h;
        //Mise en place des differentes correction
        double Tr=T0/TcR;
        //corelation of FR et du LamdaFR

        double a1=-1.568403;
        double a2=16.7153;
        double a3=-12.56456;
        double a4=3.371808;
        double a5=2.982238;
        double a6=-1.180252;

        // rhoR is factored out, so the dilute-gas limit is 0.
        double lamdaFRR134a=rhoR*(a1+a2*Math.pow(rhoR,2)+(a3+a4*(Tr))*Math.pow(rhoR,3)+(a5+a6*(Tr))*Math.pow(rhoR,4));
        return lamdaFRR134a;
}
// 1996 version - facteur de forme de viscosite
public double FVisco(double M, double f, double h){
    // fluid est ici un seul fluide
    double M0 = 102.03;
    // Viscosity uses M/M0, while the thermal conductivity factors use M0/M. h must be positive.
    double res = Math.pow((M/M0)*f,0.5)*Math.pow(h,-0.66666666667);
    return res;
}
public double FVisco(double M1, double M2, double fh[], double hmix, double z) {
    // fluidH est ici un melange de 2 fluides fluid1 et fluid2
    double M0 = 102.03;
    // fh holds f1, h1, f2, h2 in that order. f12 is the geometric mean of f1 and f2, and M12
    // equals M when M1 = M2. z weights fluid 1.
    double f12 = Math.pow(fh[0]*fh[2], 0.5);
    double M12 = 2*M1*M2/(M1+M2);
    // The cross term, counted for 12 and 21, uses ((h1^(1/3) + h2^(1/3))/2)^3, written as (a+b)^3/8.
    double res =  Math.pow(1./M0,0.5)*Math.pow(hmix,-2)*( z*z*Math.pow(fh[0]*M1,0.5)*Math.pow(fh[1],1.333333)
        + (1-z)*(1-z)*Math.pow(fh[2]*M2,0.5)*Math.pow(fh[3],1.333333)
   + 2*z*(1-z)*Math.pow(f12*M12,0.5)*Math.pow( Math.pow(Math.pow(fh[1],0.33333)
   + Math.pow(fh[3],0.33333),3)/8.,1.333333) ) ;
    return res;
}
// 1996 version
public double FVisco1996 (double M, double f, double h){
    // The 1996 factors use 44.094 as the reference molar mass instead of 102.03.
    double M0 = 44.094;
    double res = Math.pow((M/M0)*f,0.5)*Math.pow(h,-0.66666666667);
    return res;
}
/**
 * Facteur de forme de conductivité thermique pour Lamda0
 * 2003 version :
 * ref - Huber 2003 TRANSPORT PROPERTIES OF REFRIGERANT R134a
 *
 */
public double FLamda(double M, double f, double h)
{
double M0 = 102.03;
double res=Math.pow((M0/M)*f,0.5)*Math.pow(h,-0.66666666667);
return res;
}

/**
 * Facteur de forme de conductivité thermique pour Lamda0
 * 1996 version
 *
 */
public double FLamda1996(double M, double f, double h){
    double M0 = 44.094;
    double res=Math.pow((M0/M)*f,0.5)*Math.pow(h,-0.66666666667);
    return res;
}
/** 1996 Transport Properties of 1,1,1,2-Tetrafluoroethane (R134a)
* XLamda
*/
public double XLamda(double omega){
    double omegaFluidRef=0.32684;
    // The result is 1 when omega equals the reference value. The denominator reaches zero at omega
    // - 0.32684 = 1/0.505, about 1.98.
    double xLamda  = Math.pow(1+2.1866*(omega-omegaFluidRef)/(1-0.505*(omega-omegaFluidRef)),0.5);
    return xLamda;
}

public double XLamda1996(double omega){ // reference fluid : R12 1996
    // Same formula as XLamda, with the reference acentric factor 0.1521.
    double omegaFluidRef=0.1521;
    double xLamda  = Math.pow(1+2.1866*(omega-omegaFluidRef)/(1-0.505*(omega-omegaFluidRef)),0.5);
    return xLamda;
}
/**
 *  viscosite pour la phase vapeur
 *  1996 new equation
 */
public double Huber1996v(double vLucas,double fVisco,double vFR)
{double res = vLucas + fVisco*vFR ;
    return res;
}
public double Huber2003v(double vLucas,double fVisco,double vFR){
    double res = vLucas + fVisco*vFR ; // viscosity of R134a
    return res;
}
/** conductivite pour la phase vapeur Huber 1996 */
public double Huber1996c(double lamda0,double fLamda,double lamdaFR,double xLamda)
{double res = lamda0 + fLamda*lamdaFR*xLamda ;
    return res;
}
/** conductivite pour la phase vapeur Huber 2003 */
public double Huber2003c(double lamda0,double fLamda,double lamdaFR,double xLamda)
{ double res = lamda0 + fLamda*lamdaFR;
    return res;
}

/**
 * calcul des valeurs de F&h en fonction de T et V
 *
 */
public double[] SearchForFH(double TT, double VV)
{
double PcR=4059300, TcR=374.21, omegaR=0.32684,VcR=0.000199316,ZcR=PcR*VcR/(CTPbibSubstance.R*TcR),dipoleR=2.058,M0=102.03;

 // Only the first component is used. fh[2] and fh[3] stay 0.0.
 double []fh=new double [4]; // fh[0] : rapport des Tc, fh[1] : rapport des Vc
 fh[0]=tbs.compProp[0].Tc/TcR;
 fh[1]=tbs.compProp[0].Vc/VcR;
 return fh;
}

double cosh(double x) {
 // Math.exp overflows to Infinity for |x| above about 709, and then C/T divided by sinh or cosh on
 // line 215 gives 0.
 return (Math.exp(x)+Math.exp(-x))/2.;
}
double sinh( double x) {
 return (Math.exp(x)-Math.exp(-x))/2.;
}

}
