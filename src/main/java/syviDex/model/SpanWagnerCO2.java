/*
 * Computes thermodynamic properties of pure CO2 from a reduced Helmholtz energy with an ideal-gas
 * part and a residual part, using tau = Tc/T and delta = rho/RhoC. calcSubstance is the entry
 * point. It finds the saturation temperature for the pressure with a one-variable Minpack solve on
 * the Psat correlation. Then it either solves P(rho, T) = P for density and evaluates u, h and s,
 * or, within a narrow band around Tsat, mixes the saturated liquid and vapour states by quality.
 * The C_ methods store Helmholtz terms in fields instead of returning them, so the property
 * functions call them first and read the fields afterwards. Both solves go through
 * solveWithMinPack and the callback fcn, which chooses its residual from the callFunction string
 * and reads PP, TT or tbs.Pparam, all set just before the solve.
 */
package syviDex.model;

import syviDex.CTPbibSubstance;
import syviDex.CompProperties;

import optimization.Lmdif_fcn;
import optimization.Minpack_f77;

public class SpanWagnerCO2 extends FluidModel implements Lmdif_fcn {

  /**
   * Every reduced variable in this class is scaled by these constants: tau = Tc / T and delta =
   * rho / RhoC, so T = 300 K gives tau ≈ 1.0138.
   */
  double Tc =304.1282;  // K
  double RhoC = 467.6;   // kg/m3
  double R = 188.9241; // J/kg/K
  double Mw = 44.0098;   // g/mol
  double Pc = 7.3773e6;  // Pa
  
  /**
   * T, P, s, u, h and v are shadowed by locals of the same names in calcSubstance, so that method
   * leaves these fields unchanged.
   */
  double T ;  // Temperature en K
  double P ;  // Pression
  /**
   * Written by resRhoFuncPT on each residual evaluation, so after RhoFuncPT returns it holds the
   * density of the solver's latest evaluation, which calcSubstance reads.
   */
  public double RHO; // Densité
  double s; // Entropie
  double u; // Energie interne
  double h; // Enthalpie
  double v; // Volume spécifique

  // Fonctions de Helmholtz (gaz idéal et résidu)
  // et de leurs dérivées
  double Phi0; double Phi0d; double Phi0dd;
  /**
   * Each C_ method writes its result into the matching field here, so a caller must run that
   * method with the current delta and tau right before reading the field.
   */
  double Phi0dt; double Phi0t; double Phi0tt;
  double Phir; double Phird; double Phirdd;
  double Phirdt; double Phirt; double Phirtt;

  double TObj; double PObj;

  // Etat liquide saturé
  double RHOl; double sl; double ul; double hl;
  // Etat vapeur saturée
  double RHOv; double sv; double uv; double hv;
  
  // Paramètres
  double[] NI = new double[42];
  /**
   * NI holds 42 coefficients grouped by index: 0–6 plain power terms, 7–33 power terms damped by
   * exp(−delta^c), 34–38 Gaussian terms in delta and tau, and 39–41 terms built on the distance
   * from delta = 1, tau = 1. DI and TI give exponents for 0–38 only.
   */
  double[] DI = new double[39];
  double[] TI = new double[39];
  /**
   * Read as CI[i - 7] for terms 7–33, which is why it has 27 entries.
   */
  double[] CI = new double[27];
  /**
   * AlphaI, GammaI and EpsilonI are read as [i - 34] for terms 34–38.
   */
  double[] AlphaI = new double[5];
  double[] BetaI = new double[8];
  double[] GammaI = new double[5];
  double[] EpsilonI = new double[5];
  /**
   * aI, bI, AaI, BBI, CCI and DDI are read as [i - 39] for terms 39–41.
   */
  double[] aI = new double[3];
  double[] bI = new double[3];
  double[] AaI = new double[3];
  double[] BBI = new double[3];
  double[] CCI = new double[3];
  double[] DDI = new double[3];
  /**
   * AI0[0..2] are the constant, tau and ln(tau) coefficients, and AI0[3..7] pair with
   * ThetaI0[0..4] in the ln(1 − exp(−theta·tau)) sums.
   */
  double[] AI0 = new double[8];
  double[] ThetaI0 = new double[5];

  // Pression et température transmises au solveur
  double PP = 1.0;
  /**
   * fcn reads PP and TT instead of taking them as arguments. A Tsat solve also overwrites TT with
   * each trial temperature, so RhoFuncPT resets both before every density solve.
   */
  double TT = 300.0;
  
  //************************************************************
  // Constructeurs
  //************************************************************
  public SpanWagnerCO2() {
    // This form does not call init, so the coefficient arrays stay at zero until init runs.
    super(); // Constructeur parent.
  }

  public SpanWagnerCO2(CTPbibSubstance tbs) {
    super(tbs); // Constructeur parent.
    name = "SpanWagnerCO2";
    // init fills every coefficient array, so the model cannot be evaluated until this call
    // completes.
    init();
  }
  
  //************************************************************
  // Type
  //************************************************************
  public String getType() {
    return "SpanWagnerCO2";
  }
  
  //************************************************************
  // Initialisation de la classe
  //************************************************************
  public void init() {
    // Turns off the console traces that RhoFuncPT, fcn and solveWithMinPack print when debug is
    // true.
    debug = false;
    
    // Coefficients
    NI[0] = .38856823203161;
    NI[1] = 2.938547594274;
    NI[2] = -5.5867188534934;
    NI[3] = -.76753199592477;
    NI[4] = .31729005580416;
    NI[5] = .54803315897767;
    NI[6] = .12279411220335;
    NI[7] = 2.165896154322;
    NI[8] = 1.5841735109724;
    NI[9] = -.23132705405503;
    NI[10] = .058116916431436;
    NI[11] = -.55369137205382;
    NI[12] = .48946615909422;
    NI[13] = -.024275739843501;
    NI[14] = .062494790501678;
    NI[15] = -.12175860225246;
    NI[16] = -.37055685270086;
    NI[17] = -.016775879700426;
    NI[18] = -.11960736637987;
    NI[19] = -.045619362508778;
    NI[20] = .035612789270346;
    NI[21] = -.0074427727132052;
    NI[22] = -.0017395704902432;
    NI[23] = -.021810121289527;
    NI[24] = .024332166559236;
    NI[25] = -.037440133423463;
    NI[26] = .14338715756878;
    NI[27] = -.13491969083286;
    NI[28] = -.02315122505348;
    NI[29] = .012363125492901;
    NI[30] = .002105832197294;
    NI[31] = -.00033958519026368;
    NI[32] = .0055993651771592;
    NI[33] = -.00030335118055646;
    NI[34] = -213.6548868832;
    NI[35] = 26641.569149272;
    NI[36] = -24027.212204557;
    NI[37] = -283.41603423999;
    NI[38] = 212.47284400179;
    NI[39] = -.66642276540751;
    NI[40] = .72608632349897;
    NI[41] = .055068668612842;
    
    // I
    DI[0] = 1; DI[1] = 1; DI [2] = 1; DI[3] = 1; DI[4] = 2; DI[5] = 2;
    DI[6] = 3; DI[7] = 1; DI[8] = 2; DI[9] = 4; DI[10] = 5; DI[11] = 5;
    DI[12] = 5; DI[13] = 6; DI[14] = 6; DI[15] = 6; DI[16] = 1; DI[17] = 1;
    DI[18] = 4; DI[19] = 4; DI[20] = 4; DI[21] = 7; DI[22] = 8; DI[23] = 2;
    DI[24] = 3; DI[25] = 3; DI[26] = 5; DI[27] = 5; DI[28] = 6; DI[29] = 7;
    DI[30] = 8; DI[31] = 10; DI[32] = 4; DI[33] = 8; DI[34] = 2; DI[35] = 2;
    DI[36] = 2; DI[37] = 3; DI[38] = 3;

    // J
    TI[0] = 0; TI[1] = .75; TI[2] = 1; TI[3] = 2;
    TI[4] = .75; TI[5] = 2; TI[6] = .75; TI[7] = 1.5;
    TI[8] = 1.5; TI[9] = 2.5; TI[10] = 0; TI[11] = 1.5;
    TI[12] = 2; TI[13] = 0; TI[14] = 1; TI[15] = 2;
    TI[16] = 3; TI[17] = 6; TI[18] = 3; TI[19] = 6;
    TI[20] = 8; TI[21] = 6; TI[22] = 0; TI[23] = 7;
    TI[24] = 12; TI[25] = 16; TI[26] = 22; TI[27] = 24;
    TI[28] = 16; TI[29] = 24; TI[30] = 8; TI[31] = 2;
    TI[32] = 28; TI[33] = 14; TI[34] = 1; TI[35] = 0;
    TI[36] = 1; TI[37] = 3; TI[38] = 3;
    
    // C
    CI[0] = 1; CI[1] = 1; CI[2] = 1; CI[3] = 1;
    CI[4] = 1; CI[5] = 1; CI[6] = 1; CI[7] = 1;
    CI[8] = 1; CI[9] = 2; CI[10] = 2; CI[11] = 2;
    CI[12] = 2; CI[13] = 2; CI[14] = 2; CI[15] = 2;
    CI[16] = 3; CI[17] = 3; CI[18] = 3; CI[19] = 4;
    CI[20] = 4; CI[21] = 4; CI[22] = 4; CI[23] = 4;
    CI[24] = 4; CI[25] = 5; CI[26] = 6;

    // Alpha
    AlphaI[0] = 25; AlphaI[1] = 25; AlphaI[2] = 25;
    AlphaI[3] = 15; AlphaI[4] = 20;
    
    //Beta
    BetaI[0] = 325; BetaI[1] = 300; BetaI[2] = 300;
    // BetaI[5] to BetaI[7] are read by terms 39–41 as BetaI[i - 34]. They give the exponent
    // 1/(2·0.3) ≈ 1.667 on (delta−1)^2 inside theta.
    BetaI[3] = 275; BetaI[4] = 275; BetaI[5] = .3;
    BetaI[6] = .3; BetaI[7] = .3;

    // Gamma
    GammaI[0] = 1.16; GammaI[1] = 1.19; GammaI[2] = 1.19;
    GammaI[3] = 1.25; GammaI[4] = 1.22;
    
    // Epsilon
    EpsilonI[0] = 1; EpsilonI[1] = 1; EpsilonI[2] = 1;
    EpsilonI[3] = 1; EpsilonI[4] = 1;

    // a
    aI[0] = 3.5; aI[1] = 3.5; aI[2] = 3;
    
    // b
    bI[0] = .875; bI[1] = .925; bI[2] = .875;
    
    // Aa
    AaI[0] = .7; AaI[1] = .7; AaI[2] = .7;
    
    // BB
    BBI[0] = .3; BBI[1] = .3; BBI[2] = 1;
    
    // Cc
    CCI[0] = 10; CCI[1] = 10; CCI[2] = 12.5;

    // D
    DDI[0] = 275; DDI[1] = 275; DDI[2] = 275;

    // .a0
    AI0[0] = 8.37304456;
    AI0[1] = -3.70454304; AI0[2] = 2.5; AI0[3] = 1.99427042;
    AI0[4] = .62105248; AI0[5] = .41195293; AI0[6] = 1.04028922;
    AI0[7] = .08327678;

    // .Theta0
    ThetaI0[0] = 3.15163; ThetaI0[1] = 6.11190; ThetaI0[2] = 6.77708;
    ThetaI0[3] = 11.32384; ThetaI0[4] = 27.08792;

    // Lien avec tbs
    if (tbs.compProp != null) {
      // Only done when compProp exists. readXml creates compProp[0], so this is skipped if init
      // runs first, and calcSubstance repeats it through linkCTPbib. Vc = 0.0440098 / 467.6 ≈
      // 9.41e-5 m3/mol.
      tbs.compProp[0].Tc = Tc;
      tbs.compProp[0].Pc = Pc;
      tbs.compProp[0].Vc = Mw / 1000. / RhoC;
      tbs.compProp[0].M = Mw;
    }
  }
  
  //************************************************************
  // public double getSatTemperature(double P, double x)
  //************************************************************
  public double getSatTemperature(double P, double x) {
    // x is not used, because the fluid is a single pure component.
    return Tsat(P);
  }

  //************************************************************
  // public double getSatPressure(double T, double x)
  //************************************************************
  public double getSatPressure(double T, double x) {
    // As with the saturation temperature, x is not used and only T matters.
    return Psat(T);
  }

  //************************************************************
  // public String getClassDescription()
  //************************************************************
  public String getClassDescription() {
    return "Equation du CO2, modèle Span & Wagner, 1996";
  }
  
  //************************************************************
  private void linkCTPbib() {
    // Zc uses FluidModel.R, the parent's constant, and not this class's mass-based R field.
    if (tbs.compProp != null) {
      tbs.compProp[0].Tc = Tc;
      tbs.compProp[0].Pc = Pc;
      tbs.compProp[0].Vc = Mw / 1000. / RhoC;
      tbs.compProp[0].M = Mw;
      tbs.compProp[0].Zc = Pc * tbs.compProp[0].Vc / (FluidModel.R * Tc);
    }
  }
  
  //************************************************************
  // public double[] calcSubstance(T, P, x)
  //************************************************************
  public double[] calcSubstance(double T, double P_Pa, double x) {
    // The locals declared below shadow the fields u, h, s and v, so results go only into the
    // returned array.
    double p = P_Pa;
    double[] resCO2;
    double[] res = new double[6];
    double u, h, s;
    double v;
    double rho=0,rhoL,ul,sl,rhov,uv,sv,hl,hv,vl,vv;
    h = 0; s = 0; u = 0;

    // Recherche des compProp
    linkCTPbib();
    
    // Recherche de la température d'équilibre pour cette pression
    double Tsat = getSatTemperature(p, 0);
    
    // Hors coupole
    if (T < Tsat * 0.9999 || T > Tsat * 1.0001) {
      // Calcul de la masse volumique avec P et T
      RhoFuncPT(p,T);
      // RHO, not the solver's returned value, supplies the density used for the state properties.
      rho = RHO;
      resCO2 = getFunctionsRhoT(rho, T);
      // Phase is decided by a ±0.01 % band around Tsat. With Tsat = 280 K, any T below 279.972 K
      // is liquid with x set to 0, and any T above 280.028 K is vapour with x = 1, so the caller's
      // x is used only inside the band. For P above Pc, Tsat is Tc, so the band lies around Tc.
      if (T < Tsat * 0.9999) { // Liquide
        v = 1. / rho;
        u = resCO2[0];
        h = resCO2[1];
        s = resCO2[2];
        x = 0;
      }
      else  { // Vapeur
        v = 1. / rho;
        u = resCO2[0];
        h = resCO2[1];
        s = resCO2[2];
        x = 1;
      }
    }
    // Sous coupole
    // Densité saturante liquide
    else {
      // Inside the band, both saturated states are evaluated at Tsat rather than T, with densities
      // from the correlations instead of the solver.
      rhoL = RhoSatL(Tsat);
      resCO2 = getFunctionsRhoT(rhoL, Tsat);
      vl = 1. / rhoL;
      ul = resCO2[0];
      hl = resCO2[1];
      sl = resCO2[2];

      // Densité saturante vapeur
      rhov = RhoSatV(Tsat);
      resCO2 = getFunctionsRhoT(rhov, Tsat);
      vv = 1. / rhov;
      uv = resCO2[0];
      hv = resCO2[1];
      sv = resCO2[2];

      // Volume et enthalpie massique
      v = vv * x + (1 - x) * vl;
      u = uv * x + (1 - x) * ul;
      h = hv * x + (1 - x) * hl;
      s = sv * x + (1 - x) * sl;
      // tbs.v is written only in this two-phase branch.
      tbs.v = v / Mw;
    } // Fin Sous coupole

    // Préparation pour le retour
    res[0] = h;
    // Result layout: [0] h in kJ/kg, [1] v in m3/kg, [2] always 0, [3] quality, [4] u in kJ/kg,
    // [5] s in kJ/kg/K.
    res[1] = v;
    res[2] = 0;
    res[3] = x;
    res[4] = u;
    res[5] = s;
    return res;
  }

  //************************************************************
  // public void readXml()
  //************************************************************
  public void readXml() {
    // Composition primaire: name, Cp and dipole from the system file; linkCTPbib sets the
    // critical data of the equation
    super.readXml();
  }

  //************************************************************
  // public void updateComp(compList, fract_mol)
  //************************************************************
  public void updateComp(String[] comp, double[] fract_mol) {
    // Composition primaire
    tbs.fract_mass[0] = 1.;
    tbs.initProp[0] = Mw;
    // Limits are stored at offsets of nbComponents, so with one component they land at
    // initProp[2], [3] and [4].
    tbs.initProp[1 + tbs.nbComponents] = 216.7; // Tmin
    tbs.initProp[1 + 2 * tbs.nbComponents] = 1100; // Tmax
    tbs.initProp[1 + 3 * tbs.nbComponents] = 8e6; // Pmax
    // the substance fields the host's inverse calls start from and test against
    tbs.mixTc = Tc;
    tbs.mixPc = Pc;
    tbs.mixM = Mw;
    tbs.Tmini = 216.7;
    tbs.Tmaxi = 1100;
    tbs.Pmaxi = 8e6 / PaToBar;
  }

  //************************************************************
  // public double[] getMolarWeights()
  //************************************************************
  public double[] getMolarWeights() {
    // Index 0 and 1 both hold Mw, and indices 2 and 3 match the Tmin and Tmax that updateComp
    // stores.
    double[] molarMasses = new double[5];
    molarMasses[0] = Mw;   // g/mole
    molarMasses[1] = Mw; // g/mole
    molarMasses[2] = 216.7; // K
    molarMasses[3] = 1100; // K
    molarMasses[4] = 800;
    return molarMasses;
  }

  //************************************************************
  protected void C_Phi0(double delta, double tau) {
    // Ideal-gas part: ln(delta) + a0 + a1·tau + a2·ln(tau) + Σ a_i·ln(1 − exp(−theta_i·tau)),
    // summed over the five AI0[3..7] and ThetaI0 pairs.
    Phi0 = Math.log (delta) + AI0[0] + AI0[1] * tau + AI0[2] * Math.log(tau);
    for (int i = 0; i <= 4; i++) {
      Phi0 = Phi0 + AI0[i + 3] * Math.log(1 - Math.exp(-ThetaI0[i] * tau));
    }
  }

  //************************************************************
  protected void C_Phi0d(double delta, double tau) {
    Phi0d = 1. / delta;
  }

  //************************************************************
  protected void C_Phi0dd(double delta, double tau) {
    Phi0dd = -1. / delta / delta;
  }

  //************************************************************
  protected void C_Phi0dt(double delta, double tau) {
    Phi0dt = 0;
  }

  //************************************************************
  protected void C_Phi0t(double delta, double tau) {
    // The tau derivative of Phi0 gives a_i·theta_i·(1/(1 − exp(−theta_i·tau)) − 1) for each sum
    // term, plus a1 + a2/tau.
    Phi0t = AI0[1] + AI0[2] / tau;
    for (int i = 0; i <= 4; i++) {
      Phi0t = Phi0t + AI0[i + 3] * ThetaI0[i] *
          (Math.pow((1 - Math.exp(-ThetaI0[i] * tau)), -1) - 1);
    }
  }

  //************************************************************
  protected void C_Phi0tt(double delta, double tau) {
    // Second tau derivative: −a2/tau^2 minus a_i·theta_i^2·exp(−theta_i·tau)/(1 −
    // exp(−theta_i·tau))^2 for each term.
    Phi0tt = -AI0[2] / tau / tau;
    for (int i = 0; i <= 4; i++) {
      Phi0tt = Phi0tt - AI0[i + 3] * ThetaI0[i] * ThetaI0[i] *
          Math.exp( -ThetaI0[i] * tau) *
          Math.pow((1 - Math.exp(-ThetaI0[i] * tau)), -2);
    }
  }

  //************************************************************
  protected void C_Phir(double delta, double tau) {
    // Terms 39–41 use Sdelta = theta^2 + B·((delta−1)^2)^a and Psi = exp(−C(delta−1)^2 −
    // D(tau−1)^2), with no DI or TI exponents, and add N·Sdelta^b·delta·Psi.
    Phir = 0;
    for (int i = 0; i <= 6; i++) {
      Phir = Phir + NI[i] * Math.pow(delta, DI[i]) * Math.pow(tau, TI[i]);
    }
    for (int i = 7; i <= 33; i++) {
      Phir = Phir + NI[i] * Math.pow(delta, DI[i]) * Math.pow(tau, TI[i]) *
          Math.exp( -Math.pow(delta, CI[i - 7]));
    }
    for (int i = 34; i <= 38; i++) {
      Phir = Phir + NI[i] * Math.pow(delta, DI[i]) * Math.pow(tau, TI[i]) *
          Math.exp( -AlphaI[i - 34] * Math.pow( (delta - EpsilonI[i - 34]), 2) -
                    BetaI[i - 34] * Math.pow((tau - GammaI[i - 34]) , 2));
    }
    for (int i = 39; i <= 41; i++) {
      double Psi = Math.exp( -CCI[i - 39] * (delta - 1) * (delta - 1) -
                     DDI[i - 39] * (tau - 1) * (tau - 1));
      double theta = 1 - tau + AaI[i - 39] *
          Math.pow( ( (delta - 1) * (delta - 1)) , 1. / (2 * BetaI[i - 34]));
      double Sdelta = theta * theta + BBI[i - 39] *
          Math.pow( ( (delta - 1) * (delta - 1)) , aI[i - 39]);
      Phir = Phir + NI[i] * Math.pow(Sdelta, bI[i - 39]) * delta * Psi;
    }
  }

  //************************************************************
  protected void C_Phird(double delta, double tau) {
    // Residual delta derivative, split at the same index groups as C_Phir. Each Gaussian term
    // gains the factor d/delta − 2α(delta − ε).
    Phird = 0;
    for (int i = 0; i <= 6; i++) {
      Phird = Phird + NI[i] * DI[i] * Math.pow(delta, (DI[i] - 1)) *
          Math.pow(tau, TI[i]);
    }
    for (int i = 7; i <= 33; i++) {
      Phird = Phird + NI[i] * Math.exp( -Math.pow(delta, CI[i - 7])) *
          (Math.pow(delta, (DI[i] - 1)) * Math.pow(tau, TI[i]) *
          (DI[i] - CI[i - 7] * Math.pow(delta, CI[i - 7])));
    }
    for (int i = 34; i <= 38; i++) {
      Phird = Phird + NI[i] * Math.pow(delta, DI[i]) *
          Math.pow(tau, TI[i]) * Math.exp( -AlphaI[i - 34] *
                                Math.pow(delta - EpsilonI[i - 34], 2) -
                                BetaI[i - 34] * Math.pow(tau - GammaI[i - 34], 2)) *
          (DI[i] / delta - 2 * AlphaI[i - 34] * (delta - EpsilonI[i - 34]));
    }
    for (int i = 39; i <= 41; i++) {
      double Psi = Math.exp( -CCI[i - 39] * (delta - 1) * (delta - 1) -
                     DDI[i - 39] * (tau - 1) * (tau - 1));
      double theta = 1 - tau + AaI[i - 39] *
          Math.pow( ( (delta - 1) * (delta - 1)) , 1. / (2 * BetaI[i - 34]));
      double Sdelta = theta * theta + BBI[i - 39] *
          Math.pow( ( (delta - 1) * (delta - 1)) , aI[i - 39]);
      // dPsi is ∂Psi/∂delta, and dSdelta is the analytic ∂(Sdelta^b)/∂delta, so the term added
      // below is the product rule on Sdelta^b·delta·Psi.
      double dPsi = -2 * CCI[i - 39] * (delta - 1) * Psi;
      double dSdelta = bI[i - 39] * Math.pow(Sdelta, (bI[i - 39] - 1)) * (delta - 1) *
      (AaI[i - 39] * theta * 2 / BetaI[i - 34] *
       Math.pow( (delta - 1) * (delta - 1), (1. / (2 * BetaI[i - 34]) - 1)) +
       2 * BBI[i - 39] * aI[i - 39] *
       Math.pow( (delta - 1) * (delta - 1), (aI[i - 39] - 1)));
      // Différence finie sur delta, utilisée près du point critique
      double delta2 = 0.99 * delta;
      double theta2 = 1 - tau + AaI[i - 39] *
              Math.pow( ( (delta2 - 1) * (delta2 - 1)) , 1. / (2 * BetaI[i - 34]));
      double Sdelta2 = theta2 * theta2 + BBI[i - 39] *
              Math.pow( ( (delta2 - 1) * (delta2 - 1)) , aI[i - 39]);
      double dSdelta_num = (Math.pow(Sdelta, bI[i - 39]) - Math.pow(Sdelta2, bI[i - 39])) / (0.01 * delta);
      // For tau < 1.02 (T above about 304.1282 / 1.02 ≈ 298.17 K), the analytic dSdelta is
      // replaced by the change of Sdelta^b between delta and 0.99·delta over the step 0.01·delta. Below that
      // temperature the analytic form is kept, so results can shift slightly across tau = 1.02.
      if(tau<1.02) {
        dSdelta = dSdelta_num;
      }
      Phird = Phird + NI[i] * (Math.pow(Sdelta, bI[i - 39]) * (Psi + delta * dPsi) +
                               dSdelta * Psi * delta);
    }
  }

  //************************************************************
  protected void C_Phirt(double delta, double tau) {
    // Residual tau derivative, split at the same index groups as C_Phir. Each Gaussian term gains
    // the factor t/tau − 2β(tau − γ).
    Phirt = 0;
    for (int i = 0; i <= 6; i++) {
      Phirt = Phirt + NI[i] * TI[i] * Math.pow(delta, DI[i]) *
          Math.pow(tau, (TI[i] - 1));
    }
    for (int i = 7; i <= 33; i++) {
      Phirt = Phirt + NI[i] * TI[i] * Math.pow(delta, DI[i]) *
          Math.pow(tau, (TI[i] - 1)) * Math.exp( -Math.pow(delta, CI[i - 7]));
    }
    for (int i = 34; i <= 38; i++) {
      Phirt = (Phirt + NI[i] * Math.pow(delta, DI[i]) *
               Math.pow(tau, TI[i]) * Math.exp( -AlphaI[i - 34] *
               Math.pow((delta - EpsilonI[i - 34]), 2) -
               BetaI[i - 34] * Math.pow((tau - GammaI[i - 34]), 2)) *
               (TI[i] / tau - 2 * BetaI[i - 34] * (tau - GammaI[i - 34])));
    }
    for (int i = 39; i <= 41; i++) {
      double Psi = Math.exp( -CCI[i - 39] *  (delta - 1) * (delta - 1) -
                     DDI[i - 39] * (tau - 1) * (tau - 1));
      double theta = 1 - tau + AaI[i - 39] *
          Math.pow( ( (delta - 1) * (delta - 1)) , 1. / (2 * BetaI[i - 34]));
      double Sdelta = theta * theta + BBI[i - 39] *
          Math.pow( ( (delta - 1) * (delta - 1)) , aI[i - 39]);
      // Because ∂theta/∂tau = −1, ∂Sdelta/∂tau = −2·theta, which gives dSdelta =
      // −2·theta·b·Sdelta^(b−1) for Sdelta^b. Here dPsi is ∂Psi/∂tau.
      double dPsi = -2 * DDI[i - 39] * (tau - 1) * Psi;
      double dSdelta = -2 * theta * bI[i - 39] *
          Math.pow(Sdelta, (bI[i - 39] - 1));
      Phirt = Phirt + NI[i] * delta * (dSdelta * Psi + Math.pow(Sdelta, bI[i - 39]) * dPsi);
    }
  }

  //************************************************************
  protected void C_Phirdd(double delta, double tau) {
  }

  //************************************************************
  protected void C_Phirdt (double delta, double tau) {
  }

  //************************************************************
  protected void C_Phirtt(double delta, double tau) {
  }

  //************************************************************
  protected double[] getFunctionsRhoT(double Rho1, double T1) {
    double[] res = new double[3];
    double tau, delta;
    //************************************************************
    // Calcul de toutes les fonctions de Hemlhotz et de leurs dérivées
    //************************************************************
    tau = Tc / T1;
    delta = Rho1 / RhoC;

    // These five calls must run before the combinations below, which read the fields they fill.
    C_Phi0t(delta, tau);
    C_Phirt(delta, tau);
    C_Phi0(delta, tau);
    C_Phir(delta, tau);
    C_Phird(delta, tau);

    //************************************************************
    // Calcul des propriétés intensives avec les fonctions de Helmholtz
    //************************************************************
    res[0] = tau * R * T1*(Phi0t + Phirt) / 1e3;  // U sp kJ/kg

    // h = u + P/rho, where P/rho = R·T·(1 + delta·Phird).
    res[1] = res[0] + R * T1 *  (1 + delta * Phird) / 1e3;  // H sp kJ/kg

    res[2] = R * (tau * (Phi0t + Phirt) - Phi0 - Phir) / 1e3;  // S sp kJ/kg/K
    return res;
  }

  //************************************************************
  protected double PFuncRhoT(double Rho1, double T1) {
    //************************************************************
    // Calcul de toutes les dérivées des fonctions de Helmholtz sédon delta
    //************************************************************
    double tau = Tc / T1;
    double delta = Rho1 / RhoC;
    // Only Phird is needed. At the ideal-gas start of 1.7644 kg/m3 and 300 K, delta ≈ 0.0038, so
    // delta·Phird is small and P ≈ 1.7644·188.9241·300 ≈ 1.0e5 Pa.
    C_Phird(delta, tau);

    // Calcul de la pression avec les dérivées
    return Rho1*R * T1 * (1 + delta * Phird);
  }

  //************************************************************
  protected double uFuncRhoT(double Rho1, double T1) {
    // Returns J/kg, while getFunctionsRhoT divides the same expression by 1e3.
    double tau = Tc / T1;
    double delta = Rho1 / RhoC;
    //************************************************************
    // Calcul de toutes les dérivées des fonctions de Helmholtz sédon tau
    //************************************************************
    C_Phi0t(delta, tau);
    C_Phirt(delta, tau);
    //************************************************************
    // Calcul de u spécifique avec les dérivées des fonctions de Helmholtz
    // u=R*T*tau*(dphi0.tau + dphir/dtau)
    //************************************************************
    return tau * R * T1 *(Phi0t + Phirt);
  }

  //************************************************************
  protected double hFuncRhoT(double Rho1, double T1) {
    // Returns J/kg. It combines the u expression with R·T·(1 + delta·Phird).
    double tau = Tc / T1;
    double delta = Rho1 / RhoC;
    //************************************************************
    // Calcul de toutes les dérivées des fonctions de Helmholtz sédon tau
    // et delta suivant les besoins
    //************************************************************
      C_Phi0t(delta, tau);
      C_Phirt(delta, tau);
      C_Phird(delta, tau);
    //************************************************************
    // Calcul d'h spécifique avec les dérivées des fonctions de Helmholtz
    // h = R.T[1+ delta*phirdelta + tau*(phi0tau + phirtau)]
    //************************************************************
      return R * T1 * (tau * (Phi0t + Phirt) + 1 + delta * Phird);
  }

  //************************************************************
  protected double SFuncRhoT(double Rho1, double T1) {
    // Returns J/kg/K, without the /1e3 that getFunctionsRhoT applies.
    double tau = Tc / T1;
    double delta = Rho1 / RhoC;

    //************************************************************
    // Calcul de toutes les dérivées des fonctions de Helmholtz sédon tau
    //************************************************************
    C_Phi0t(delta, tau);
    C_Phirt(delta, tau);
    C_Phi0(delta, tau);
    C_Phir(delta, tau);

    //************************************************************
    // Calcul de S spécifique avec les dérivées des fonctions de Helmholtz
    //S=R(tau*(dPhi0/dtau+dPhir/dtau)-phi0-phir)
    //************************************************************
    return R * (tau * (Phi0t + Phirt) - Phi0 - Phir);
  }

  //************************************************************
  // Appel de la fonction
  //************************************************************
  public void fcn(int mm, int n, double[] x, double[] fvec, int[] iflag) {
    // All arrays follow Minpack's 1-based indexing, so x[1] and fvec[1] hold the single unknown
    // and residual, and index 0 is not used. iflag 1 counts a function evaluation and iflag 2 a
    // Jacobian evaluation.
    if (iflag[1] == 1) {
      nfev++;
    }
    if (iflag[1] == 2) {
      njev++;
    }
    // callFunction selects the residual. If it matches neither name, fvec is left unchanged.
    if (callFunction.equals("RhoFuncPT")) {
      fvec[1] = resRhoFuncPT(PP, TT, x);
      if(debug) System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
    }
    if (callFunction.equals("Tsat")) {
      // Stores the trial temperature in the shared TT, so any later density solve must set TT
      // again.
      TT = x[1];
      fvec[1] = Psat(TT) - tbs.Pparam;
      if(debug) System.out.println("fvec[1]: " + fvec[1] + "  x[1]: " + x[1]);
    }
  }
  
  //************************************************************
  // Calcule de l'écart entre P1 et P(T1, rho)
  //************************************************************
  protected double resRhoFuncPT(double P1, double T1, double[] x) {
    // Records the trial density so it can be read after the solve, and returns zero when P(rho,
    // T1) equals P1.
    RHO = x[1];
    return P1 - PFuncRhoT(RHO, T1);
  }
  
  //************************************************************
  // Recherche de rho en fonction de P et T
  //************************************************************
  protected double RhoFuncPT(double P1, double T1) {
    double[] res = new double[1];
    // Tolerance passed to lmdif2_f77 for the density solve.
    double epsi = 1e-7;
  
    //************************************************************
    // Initialisations
    //************************************************************
    double[] init = new double[3];
  
    //************************************************************
    // Initialisation de Rho
    //************************************************************
    double Psat = Psat(T1);
  
    // Sets the starting density. At 280 K, Psat ≈ 4.16 MPa, so 5 MPa starts from the
    // saturated-liquid density. 1e5 Pa at 300 K starts from the ideal gas at 1e5 / 300 / 188.9241
    // ≈ 1.76 kg/m3.
    if (P1 < Pc || T1 < Tc) {  // Etat sous-critique
      // Starting guess for the solve. A compressed liquid below Tc, above Pc too, starts from
      // the saturated-liquid density, and anything else below Pc starts from the ideal gas.
      if ( (T1 < Tc) && (P1 > Psat)) {  // Liquide
        init[1] = RhoSatL(T1);
        if(debug) System.out.println("T1 " + T1 + " RhoSatL " + " P1 " + P1
            + " rho " + init[1]);
      }
      else {  // Gaz
        init[1] = P1 / T1 / R;  // Gaz parfait
        if(debug) System.out.println("T1 " + T1 + " ideal " + " P1 " + P1 + " rho "
                       + init[1]);
      }
    }
    else {  // Etat supercritique
      // Reached only when P1 ≥ Pc and T1 ≥ Tc. Each line replaces init[1], so the start that
      // reaches the solver is the last cubic, which depends only on T1 and gives about 374 kg/m3
      // at 350 K.
      init[1] = -1153 * Math.log(T1) + 7413.4;
      init[1] = -.0000104853 * T1 * T1 * T1 + .022224345 * T1 *
          T1 - 15.65452826 * T1 + 3814.257362;
      init[1] = -.0000224997 * T1 * T1 * T1 + .043404963 * T1 *
          T1 - 26.87072752 * T1 + 5426.1299;
      if(debug) System.out.println("T1 " + T1 + " P1>Pc " +
                     " P1 " + P1 + " rho " + init[1]);
    }
  
    // Recherche de rho avec MinPack
    PP = P1; TT = T1;
    // fcn reads PP, TT and callFunction from fields, so they have to be set before
    // solveWithMinPack starts.
    callFunction = "RhoFuncPT";
    double[] result = solveWithMinPack(1, callFunction, init, epsi);
    res[0] = result[1];
    return res[0];
  } // FIN fontion RhoFuncPT
  
  //************************************************************
  // Liquide
  //************************************************************
  protected double RhoSatL(double T) {
    // Liquide saturé
    // coefficients et exposants
    if(T>Tc) {
      // At or above Tc the liquid and vapour branches both return RhoC. At T = Tc every power of
      // (1 − T/Tc) is zero, which also gives RhoC.
      return RhoC;
    }
    
    double Rosat = 0;

    double[] ai = {
      1.9245108, -.62385555, -.32731127, .39245142
    };
    double[] ti = {
      .34, .5, 1.6666667, 1.833333
    };
    for (int i = 0; i < 4; i++) {
      // ln(rho'/RhoC) = Σ a_i·(1 − T/Tc)^t_i, so the saturated-liquid density rises above RhoC as
      // T drops.
      Rosat = Rosat + ai[i] * Math.pow(1 - T / Tc, ti[i]);
    }
    return RhoC * Math.exp(Rosat);
  } // FIN fonction RhoSatL

  //************************************************************
  // Vapeur
  //************************************************************
  protected double RhoSatV(double T) {
    if(T>Tc) {
      // Above Tc this returns RhoC, as RhoSatL does.
      return RhoC;
    }
    
    double Rosat;
    Rosat = 0;
    double[] ai = {
      -1.7074879, -.8227467, -4.6008549, -10.111178, -29.742252
    };
    double[] ti = {
      .34, .5, 1.0, 2.33333, 4.6666667
    };
    for (int i = 0; i < 5; i++) {
      // Same form as RhoSatL with five terms and negative coefficients, so the saturated-vapour
      // density falls below RhoC as T drops.
      Rosat = Rosat + ai[i] * Math.pow(1 - T / Tc, ti[i]);
    }
    return RhoC * Math.exp(Rosat);
  } // FIN fonction RhoSatV
  
  //************************************************************
  // Pression de vapeur saturante
  //************************************************************
  protected double Psat(double T) {
    double Psat;
    // Above Tc the saturation pressure is capped at Pc, so the Tsat residual is flat there.
    if(T > Tc) return Pc;

    Psat = 0;

    double ai[] = {
      -7.0602087, 1.9391218, -1.6463597, -3.2995634
    };

    double ti[] = {
      1, 1.5, 2, 4
    };

    for (int i = 0; i < 4; i++) {
      double t = 1 - T / Tc;
      // ln(Psat/Pc) = (Tc/T)·Σ a_i·t^t_i with t = 1 − T/Tc. At 280 K, t ≈ 0.0793 and the sum ≈
      // −0.527, giving Pc·exp(−0.573) ≈ 4.16 MPa.
      Psat = Psat + Tc / T * ai[i] * Math.pow(t, ti[i]);
    }
    double P = Psat;
    RhoSatV(T);
    RhoSatL(T);
    return Pc * Math.exp(P);
  } //FIN fonction Psat
  
  //************************************************************
  //Recherche de la température de saturation
  //************************************************************
  protected double Tsat(double P) {
    // Above Pc this returns Tc without solving. P equal to Pc still goes to the solver.
    if (P > Pc) {
      return Tc;
    }
    double Tsat = 300;
    double epsi = 1e-7;
    
    //************************************************************
    // Initialisations
    //************************************************************
    double[] res = new double[1];
    double[] init = new double[3];
    
    // fcn reads the target pressure from tbs.Pparam, so it must be stored here before the solve.
    tbs.Pparam = P;
    
    // Every saturation solve starts from 300 K, whatever the pressure.
    init[1] = 300;
    
    // Recherche de T avec MinPack
    callFunction = "Tsat";
    double[] result = solveWithMinPack(1, callFunction, init, epsi);
    res[0] = result[1];
    Tsat = res[0];
    return Tsat;
  } // FIN fonction Tsat

  //************************************************************
  // Minimisation avec MinPack
  //************************************************************
  protected double[] solveWithMinPack(int pbSize, String callFunction, double[] init, double epsi) {
    int mm = pbSize;
    int n = pbSize;
    double[] fvec = new double[mm + 1];
    double[] x = new double[n + 1];
    int[] info = new int[2];
    int[] iflag = new int[2];
    
    // Copied into the field because fcn tests the field, not this parameter.
    this.callFunction = callFunction;
    
    // Initialisation
    for(int i=0; i<pbSize+1; i++) {
      // Copies init[0..pbSize] into a Minpack-style array, so init needs at least pbSize + 1
      // entries.
      x[i] = init[i];
    }

    // Calcul de l'écart
    iflag[1] = 0;
    // With iflag[1] = 0, fcn increments neither nfev nor njev, so this evaluation only records the
    // initial residual norm.
    fcn(mm, n, x, fvec, iflag);
    double residu0 = Minpack_f77.enorm_f77(mm, fvec);
    
    //************************************************************
    // Résolution
    //************************************************************
    nfev = 0; njev = 0;
    
    // Résolution
    double epsfcn = 1e-9;
    // nfev and njev were reset after the initial evaluation, so they count only the solver's
    // calls. lmdif2_f77 builds the Jacobian by forward differences, with epsfcn setting the
    // relative step, and updates x and fvec in place.
    Minpack_f77.lmdif2_f77(this, mm, n, x, fvec, epsi, epsfcn, info);
    
    //************************************************************
    // Résultats
    //************************************************************
    double residu1 = Minpack_f77.enorm_f77(mm, fvec);
    
    // Ecriture des résultats sur la sortie standard si activation du debug
    if(debug) System.out.println();
    if(debug) System.out.println(" Initial L2 norm of the residuals: " + residu0);
    if(debug) System.out.println("Final L2 norm of the residuals: " + residu1);
    if(debug) System.out.println("Number of function evaluations: " + nfev);
    if(debug) System.out.println("Number of Jacobian evaluations: " + njev);
    if(debug) System.out.println("Info value: " + info[1]);
    if(debug) System.out.println("Final approximate solution: " + callFunction + "   " + x[1]);
    if(debug) System.out.println();
    
    // Returns the whole 1-based array, and callers take the solution from x[1].
    return x;
    
  } // FIN solveWithMinPack

} // FIN de la classe
