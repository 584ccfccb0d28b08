/*
 * Holds the data of a pure fluid or mixture loaded from an XML system file, and hands most
 * thermodynamic work to a FluidModel whose class is chosen by name at load time. The constructor
 * reads the file; readXml builds the model by reflection, attaches its XML elements and sizes the
 * per-component arrays, and the Huber transport correlations are created afterwards. calcMixProps
 * then turns molar fractions into mass fractions and averaged reference values before the model's
 * own calcMixProps runs. Inverse state lookups such as getTPx_from_hs drive the Minpack
 * Levenberg–Marquardt solver, which calls back into fcn through the shared fields callFunction,
 * Xparam and SSparam. fonctionCp gives ideal-gas heat capacity correlations selected by the number
 * numeroCas returns.
 */
package syviDex;

import syviDex.cubic.Ede;
import syviDex.cubic.SolutionR;
import syviDex.model.FluidModel;
import syviDex.trapp.Huber96_mix;
import syviDex.trapp.Huber96_pur;
import syviDex.util.CpGeneralisee;
import syviDex.util.EnthalpieEntropie;

import extThopt.Util;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import optimization.Lmdif_fcn;
import optimization.Minpack_f77;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Implementing Lmdif_fcn lets this object be passed to Minpack_f77.lmdif2_f77, which calls fcn
 * back with trial points.
 */
public abstract class CTPbibSubstance implements Lmdif_fcn {


  public double Tr, Trref, v, x, Rho, m, volumetampon;
  public double mixTref, mixP0, mixPref, mixPc, mixTc, mixZc, mixomega, mixM;
  public double mixh0, mixs0, mixu0;
  public double Tmini, Tmaxi, Pmaxi;
  /**
   * Gas constant used in the mixed entropy reference and in the critical-compressibility mixing of
   * CalcPcMix.
   */
  public static final double R = 8.314472471;
  public CompProperties[] compProp;  // proprietes des composants
  public String[] comp; // code(s) des composants
  public double[] fract_mol;
  public double[] fract_mass;
  public SolutionR solR;
  public Ede equationdEtat;
  /**
   * Two-by-two default interaction matrix; readXml replaces it with an nbComponents-square array
   * of zeros once the component count is known.
   */
  CpGeneralisee h0S0;
  public EnthalpieEntropie hS;
  public EnthalpieEntropie hSIdeal;
  public EnthalpieEntropie hSRes;
  public int fluide;
  public int nbtrapezes = 1000;
  public int nbTrapp;
  public String systemName;
  public String trappModel;
  double satPressure = 0.0;
  public double satValue = 0.0;
  int nfev = 0, njev = 0;
  /**
   * callFunction picks which residual fcn computes during a solve, and selectedFile is the file
   * name relative to the mixtures/CTPLib_MEL folder.
   */
  String callFunction = "", selectedFile = "";
  public double Tparam;
  /**
   * Initial estimates read from the XML attributes; a nonzero PinitEst replaces the default
   * starting pressure in getTPx_from_hs.
   */
  public double TinitEst = 0.0;
  public double PinitEst = 0.0;
  public double Pparam;
  /**
   * Targets handed to fcn through fields, because the lmdif callback receives only the unknowns:
   * Xparam carries the enthalpy and SSparam the entropy in the "invhs" solve.
   */
  double Hparam, Sparam, Rparam, PPparam, TTparam, HHparam, SSparam, Xparam;
  File fich;
  /**
   * Stays 1 until readXml counts the COMPONENT elements; every per-component loop runs to this
   * bound.
   */
  public int nbComponents = 1;
  public double[] initProp;
  public boolean debug = false;
  public boolean simplified_ELV_calc = false;
  public FluidModel fluidModel;


  public double k[][] = {
      {0.03, 0.0}, {0.0, 0.03}};

  public double KK[]; // k Wilson
  /**
   * zz is read as molar fractions by the mixture critical-point and Huber mixture paths, so it
   * must be filled before those are called for more than one component.
   */
  public double zz[], xx[], yy[];


  static double PI = 3.141592654;
  double kij;


  Huber96_pur huberPur;
  Huber96_mix huberMix;


  /**
   * Leaves fluidModel null and the arrays unallocated, so methods that delegate to the model throw
   * NullPointerException until it has been set up.
   */
  public CTPbibSubstance() {
  }

  /**
   * Any exception during loading is printed and swallowed, so the object may be left with only the
   * parts that were loaded before the failure.
   */
  public CTPbibSubstance(String systName, String systFile) {
    selectedFile = systFile;
    systemName = systName;
    try {
      ChargerSysteme(selectedFile);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Chargement des donnees a partir du fichier systFileName.
   * @param systFileName nom du fichier d'initialisation
   * @throws Exception
   */
  protected void ChargerSysteme(String systFileName) throws Exception {

    readXml(systFileName);

    // inicializar Huber
    huberPur = new Huber96_pur(this);
    // Built after readXml so that both correlations are given a substance whose component count
    // and properties are already loaded.
    huberMix = new Huber96_mix(this);

  }


  public void setParameters(Vector v) {
      // Delegates to the model with no null check, as do isMolarFraction, getMolarWeights and
      // updateComp.
      fluidModel.setParameters(v);
  }

  /**
   * Returns the long description of the underlying equation of state
   * @return a non <code>null</code> entry
   */
  public String getClassDescription() {
    // Unlike the other delegating methods, this one tolerates a missing model and then returns an
    // empty string.
    if (fluidModel != null) {
      return fluidModel.getClassDescription();
    }
    return "";
  }

  /**
   * Returns <code>true</code> if composition are in molar fractions, false else
   * @return <code>true</code> if composition are in molar fractions
   */
  public boolean isMolarFraction() {
    return fluidModel.isMolarFraction();
  }

  /**
   * Returns molar weights
   * @return molar weigth (nbComponents)
   */
  public double[] getMolarWeights() {
    return fluidModel.getMolarWeights();
  }

  /**
   * Updates the underlying composition
   * @param comp a non-<code>null</code> string array giving components name
   * @param fract_mol a non-<code>null</code> array giving components concentration (molar fraction)
   */
  public void updateComp(String[] comp, double[] fract_mol) {
          fluidModel.updateComp(comp, fract_mol);
  }


  /**
   * Cacule des proprietes "EOS-Independent"
   * Utilise les valeurs:
   *    fract_mol
   * Defini les valeurs:
   *   Tref, P0, Pref, Pc, Tc, Zc, omega, M
   *   h0, s0, u0
   */

  public void calcMixProps() {
    // All mixture sums start at zero, because each call recomputes them from the current fract_mol
    // rather than adding to earlier values.
    mixTref = 0.0;
    mixP0 = 0.0;
    mixPref = 0.0;
    mixPc = 0.0;
    mixTc = 0.0;
    mixZc = 0.0;
    mixomega = 0.0;
    mixM = 0.0;
    mixh0 = 0.0;
    mixs0 = 0.0;
    mixu0 = 0.0;

    for (int i = 0; i < nbComponents; i++) {
      // Molar mass is the molar-fraction average; for example fractions 0.5 and 0.5 with M 40 and
      // 20 give mixM 30.
      mixM += compProp[i].M * fract_mol[i];
    }

    // transfiero masa molar al vector de properties initiales
    initProp[0] = mixM;

    // Needs initProp already allocated by readXml and mixM nonzero, which requires at least one
    // nonzero fract_mol paired with a nonzero M.
    for (int i = 0; i < nbComponents; i++) {
      // conversão molar --> massa
      fract_mass[i] = compProp[i].M * fract_mol[i] / mixM;
    }

    for (int i = 0; i < nbComponents; i++) {
      // Tref and P0 are averaged by mass fraction, omega, h0, s0 and u0 by molar fraction, while
      // Pref, Pc, Tc and Zc are plain sums over components.
      mixTref += compProp[i].Tref * fract_mass[i];
      mixP0 += compProp[i].P0 * fract_mass[i];
      mixPref += compProp[i].Pref;
      mixPc += compProp[i].Pc; // Attention presion critique non-traitement des melanges actuelement
      mixTc += compProp[i].Tc; // Attention temperature critique inutilisee pour le melange
      mixZc += compProp[i].Zc; // Inutilisee actuellement dans le test pour mélange
      mixomega += compProp[i].omega * fract_mol[i];

      mixh0 += compProp[i].h0 * fract_mol[i];
      // Each component's s0 is shifted by R*ln(Pref) before averaging, so mixs0 depends on the
      // reference pressure of every component.
      mixs0 += (compProp[i].s0 + R * Math.log(compProp[i].Pref)) * fract_mol[i]; // s0 aqui avec a pression de reference
      mixu0 += compProp[i].u0 * fract_mol[i]; // u0 : Inutilisee actuellement dans le test
    }

    // Runs last so the model sees the mixture values and mass fractions that were just computed.
    fluidModel.calcMixProps();
  }

  /**
   * Arrays follow Minpack_f77's one-based convention, with index 0 unused, so init must hold at
   * least pbSize+1 entries and the answer is read from x[1..pbSize].
   */
  protected double[] solveWithMinPack(int pbSize, String callFunction, double[] init, double epsi) {
    int mm = pbSize,
        n = pbSize;

    double[] fvec = new double[mm + 1];
    double[] x = new double[n + 1];
    int[] info = new int[2],
        iflag = new int[2];

    // solucion del problema por MINPACK
    this.callFunction = callFunction;

    for (int i = 0; i < pbSize + 1; i++) {
    x[i] = init[i];
    }

    iflag[1] = 0;
    // One evaluation at the starting point gives the initial residual norm, which is used only in
    // the debug output.
    this.fcn(mm, n, x, fvec, iflag);

    //compute the initial residual
    double residu0 = Minpack_f77.enorm_f77(mm, fvec);
    nfev = 0;
    njev = 0;

    double epsfcn = 1.0E-06;
    // lmdif2 works on x in place with tolerance epsi and a forward-difference step of 1e-6,
    // leaving its exit code in info[1] and the final residuals in fvec.
    Minpack_f77.lmdif2_f77(this, mm, n, x, fvec, epsi, epsfcn, info);
    double residu1 = Minpack_f77.enorm_f77(mm, fvec);

    if (debug)
      System.out.println();

    if (debug)
      System.out.println(" Initial L2 norm of the residuals: " + residu0);

    if (debug)
      System.out.println("Final L2 norm of the residuals: " + residu1);

    if (debug)
      System.out.println("Number of function evaluations: " + nfev);

    if (debug)
      System.out.println("Number of Jacobian evaluations: " + njev);

    if (debug)
      System.out.println("Info value: " + info[1]);
    if (debug)
      System.out.println("Final approximate solution: " + callFunction + "   " + x[1]);

    if (debug)
      System.out.println();

    // Returned as is, whatever info reports, so callers receive the last iterate even when the
    // solver did not converge.
    return x;
  }

  public double[] getInitializationProperties() {
    return initProp;
  }


  /**
   * Maps a substance name, compared ignoring case, to the case number fonctionCp switches on; any
   * name not listed, R245fa included, gives 2.
   */
  public int numeroCas(String name) {
    int cas = 2;
    if (name.equalsIgnoreCase("R245fa")) {
      cas = 2;
    }

    if (name.equalsIgnoreCase("cyclopentane")) {
      cas = 4;
    }

    if (name.equalsIgnoreCase("R600")) {
      cas = 5;
    }

    if (name.equalsIgnoreCase("R40")) {
      cas = 6;
    }

    if (name.equalsIgnoreCase("NO2")) {
      cas = 7;
    }

    if (name.equalsIgnoreCase("R161")) {
      cas = 8;
    }

    if (name.equalsIgnoreCase("R1216")) {
      cas = 9;
    }

    if (name.equalsIgnoreCase("R610")) {
      cas = 10;
    }

    if (name.equalsIgnoreCase("R365mfc")) {
      cas = 11;
    }

    if (name.equalsIgnoreCase("toluene")) {
      cas = 12;
    }

    if (name.equalsIgnoreCase("R236ea")) {
      cas = 13;
    }

    if (name.equalsIgnoreCase("NH3")) {
      cas = 14;
    }

    if (name.equalsIgnoreCase("Dimethylether")) {
      cas = 15;
    }

    if (name.equalsIgnoreCase("R227ea")) {
      cas = 16;
    }

    if (name.equalsIgnoreCase("R1234yf")) {
      cas = 17;
    }

    if (name.equalsIgnoreCase("R152a")) {
      cas = 18;
    }

    if (name.equalsIgnoreCase("R143a")) {
      cas = 19;
    }
    return (cas);
  }


  /**
   * Each case sets Cp from a temperature correlation, CpT to Cp/T (the integrand used for
   * entropy), and h0 and s0; every case except water sets h0 and s0 to 0. For n outside 0..19 no
   * case matches and the returned object keeps the values CpGeneralisee starts with.
   */
  public CpGeneralisee fonctionCp(int n, double T) {
    CpGeneralisee Cp = new CpGeneralisee();
    switch (n) {

      // 0-freon
      case 0:
        Cp.Cp = 83.15 - (1863 / Math.pow(T, 0.5)) + (17445 / T); // [J/Kmol]
        Cp.CpT = (83.15 - (1863 / Math.pow(T, 0.5)) + (17445 / T)) / T; // [J/Kmol]
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

        // 1- eau
      case 1:

        Cp.Cp = 18.036 - 4.474 * Math.pow(10, -5) * T + 158.08 / Math.pow(T, 0.5); // [J/Kmol]
        Cp.CpT = (18.036 - 4.474 * Math.pow(10, -5) * T + 158.08 / Math.pow(T, 0.5)) / T; // [J/Kmol]
        Cp.h0 = 22301.0;
        Cp.s0 = 120.7;
        break;

      // 2-R245fa
      case 2:
        Cp.Cp = 4 + 5.5728 / (T * T) * Math.exp(-222 / T) +
            10.385 / (T * T) * Math.exp(-1010 / T) +
            12.554 / (T * T) * Math.exp(-2450 / T); // [J/Kmol]
        Cp.CpT = (4 + 5.5728 / (T * T) * Math.exp(-222 / T) +
                  10.385 / (T * T) * Math.exp(-1010 / T) +
                  12.554 / (T * T) * Math.exp(-2450 / T)) / T; // [J/Kmol]
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 3-sel
      case 3:
        Cp.Cp = -39.09957 + (0.7222719 * T) - (0.0006516371 * T * T); // [J/Kmol]
        Cp.CpT = (-39.09957 + (0.7222719 * T) - (0.0006516371 * T * T)) / T;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 4-cyclopentane
      case 4:
        // Uses the sinh and cosh helpers below; the sum is divided by 1000, so with the per-kmol
        // coefficients the result comes out per mol.
        Cp.Cp = (41600 + 301400 * Math.pow(1461.7 / T / sinh(1461.7 / T), 2.0) +
                 180950 * Math.pow( -668.8 / T / cosh( -668.8 / T), 2.0)) / 1000;
        Cp.CpT = (41600 + 301400 * Math.pow(1461.7 / T / sinh(1461.7 / T), 2.0) +
                  180950 * Math.pow( -668.8 / T / cosh( -668.8 / T), 2.0)) / T / 1000.0;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 5-R600
      case 5:
        Cp.Cp = (71340 + 243000 * Math.pow(1630.0 / T / sinh(1630.0 / T), 2.0) +
                 150330 * Math.pow(730.42 / T / cosh(730.42 / T), 2.0)) / 1000;
        Cp.CpT = (71340 + 243000 * Math.pow(1630.0 / T / sinh(1630.0 / T), 2.0) +
                  150330 * Math.pow(730.42 / T / cosh(730.42 / T), 2.0)) / T / 1000.0;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 6-R40
      case 6:
        Cp.Cp = (34090 + 72460 * Math.pow(1723.0 / T / sinh(1723.0 / T), 2.0) +
                 44800 * Math.pow(780.5 / T / cosh(780.5 / T), 2.0)) / 1000;
        Cp.CpT = (34090 + 72460 * Math.pow(1723.0 / T / sinh(1723.0 / T), 2.0) +
                  44800 * Math.pow(780.5 / T / cosh(780.5 / T), 2.0)) / T / 1000.0;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 7-NO2
      case 7:
        Cp.Cp = (33261 + 24919 * Math.pow(1112.2 / T / sinh(1112.2 / T), 2.0) +
                 9253.4 * Math.pow(559.2 / T / cosh(559.2 / T), 2.0)) / 1000;
        Cp.CpT = (33261 + 24919 * Math.pow(1112.2 / T / sinh(1112.2 / T), 2.0) +
                  9253.4 * Math.pow(559.2 / T / cosh(559.2 / T), 2.0)) / T / 1000.0;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 8-R161
      case 8:
        Cp.Cp = (44373 + 131190 * Math.pow(1642.2 / T / sinh(1642.2 / T), 2.0) +
                 85441 * Math.pow(738.77 / T / cosh(738.77 / T), 2.0)) / 1000;
        Cp.CpT = (44373 + 131190 * Math.pow(1642.2 / T / sinh(1642.2 / T), 2.0) +
                  85441 * Math.pow(738.77 / T / cosh(738.77 / T), 2.0)) / T / 1000.0;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 9-R1216
      case 9:
        Cp.Cp = (45769 + 203850 * Math.pow(665.82 / T / sinh(665.82 / T), 2.0) +
                 134740 * Math.pow(277.6 / T / cosh(277.6 / T), 2.0)) / 1000;
        Cp.CpT = (45769 + 203850 * Math.pow(665.82 / T / sinh(665.82 / T), 2.0) +
                  134740 * Math.pow(277.6 / T / cosh(277.6 / T), 2.0)) / T / 1000.0;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 10-R610
      case 10:
        Cp.Cp = (122300 + 198400 * Math.pow(797.82 / T / sinh(797.82 / T), 2.0) +
                 94756 * Math.pow(408.2 / T / cosh(408.2 / T), 2.0)) / 1000;
        Cp.CpT = (122300 + 198400 * Math.pow(797.82 / T / sinh(797.82 / T), 2.0) +
                  94756 * Math.pow(408.2 / T / cosh(408.2 / T), 2.0)) / T / 1000.0;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 11-R365mfc
      case 11:
        // Planck-type terms (u/T)^2 e^(u/T)/(e^(u/T)-1)^2 added to a constant, all scaled by the
        // gas constant; T must be positive, or the divisions give infinities or NaN.
        Cp.Cp = 8.314472 * (4 + 17.47 * (569.0 / T) * (569.0 / T) * Math.exp(569.0 / T) / Math.pow(Math.exp(569.0 / T) - 1.0, 2.0) +
                     16.29 * (2232.0 / T) * (2232.0 / T) * Math.exp(2232.0 / T) / Math.pow( Math.exp( (2232.0 / T)) - 1, 2.0));

        Cp.CpT = 8.314472 * (4 + 17.47 * (569.0 / T) * (569.0 / T) * Math.exp(569.0 / T) / Math.pow(Math.exp(569.0 / T) - 1.0, 2.0) +
                      16.29 * (2232.0 / T) * (2232.0 / T) * Math.exp(2232.0 / T) / Math.pow( Math.exp( (2232.0 / T)) - 1.0, 2.0)) / T;

        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 12-toluene
      case 12:
        Cp.Cp = (58140 + 286300 * Math.pow(1440.6 / T / sinh(1440.6 / T), 2.0) +
                 189800 * Math.pow( -650.43 / T / cosh( -650.43 / T), 2.0)) / 1000;
        Cp.CpT = (58140 + 286300 * Math.pow(1440.6 / T / sinh(1440.6 / T), 2.0) +
                  189800 * Math.pow( -650.43 / T / cosh( -650.43 / T), 2.0)) / 1000.0 / T;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 13-R236ea
      case 13:
        Cp.Cp = (5.3 + 0.03973 * T - 1.859e-5 * (T * T));
        Cp.CpT = (5.3 + 0.03973 * T - 1.859e-5 * (T * T)) / T;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 14-NH3
      case 14:
        Cp.Cp = (33427 + 48980 * Math.pow(2036.0 / T / sinh(2036.0 / T), 2.0) +
                 22560 * Math.pow(882.0 / T / cosh(882.0 / T), 2.0)) / 1000;
        Cp.CpT = (33427 + 48980 * Math.pow(2036.0 / T / sinh(2036.0 / T), 2.0) +
                  22560 * Math.pow(882.0 / T / cosh(882.0 / T), 2.0)) / 1000 / T;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 15-Dimethylether
      case 15:
        Cp.Cp = (51480 + 144200 * Math.pow(1603.4 / T / sinh(1603.4 / T), 2.0) +
                 77470 * Math.pow(725.4 / T / cosh(725.4 / T), 2.0)) / 1000;
        Cp.CpT = (51480 + 144200 * Math.pow(1603.4 / T / sinh(1603.4 / T), 2.0) +
                  77470 * Math.pow(725.4 / T / cosh(725.4 / T), 2.0)) / 1000 / T;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 16-R227ea
      case 16:
        Cp.Cp = 8.314472 * (4 + 11.43 * (403.0 / T) * (403.0 / T) * Math.exp(403.0 / T) / Math.pow(Math.exp(403.0 / T) - 1.0, 2.0) +
                     12.83 * (1428.0 / T) * (1428.0 / T) * Math.exp(1428.0 / T) / Math.pow(Math.exp(1428.0 / T) - 1.0, 2.0));

        Cp.CpT = 8.314472 * (4 + 11.43 * (403.0 / T) * (403.0 / T) * Math.exp(403.0 / T) / Math.pow(Math.exp(403.0 / T) - 1.0, 2.0) +
                      12.83 * (1428.0 / T) * (1428.0 / T) * Math.exp(1428.0 / T) / Math.pow(Math.exp(1428.0 / T) - 1.0, 2.0)) / T;

        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 17-R1234yf
      case 17:
        Cp.Cp = 8.314472 * (5.944 + 7.549 * (718.0 / T) * (718.0 / T) * Math.exp(718.0 / T) / Math.pow(Math.exp(718 / T) - 1.0, 2.0) +
                     1.537 * (877.0 / T) * (877.0 / T) * Math.exp(877.0 / T) / Math.pow(Math.exp(877 / T) - 1.0, 2.0) +
                     2.03 * (4465.0 / T) * (4465.0 / T) * Math.exp(4465.0 / T) / Math.pow(Math.exp(4465.0 / T) - 1.0, 2.0) +
                     7.455 * (1755.0 / T) * (1755.0 / T) * Math.exp(1755.0 / T) / Math.pow(Math.exp(1755.0 / T) - 1.0, 2.0));

        Cp.CpT = 8.314472 * (5.944 + 7.549 * (718.0 / T) * (718.0 / T) * Math.exp(718.0 / T) / Math.pow(Math.exp(718 / T) - 1.0, 2.0) +
                      1.537 * (877.0 / T) * (877.0 / T) * Math.exp(877.0 / T) / Math.pow(Math.exp(877 / T) - 1.0, 2.0) +
                      2.03 * (4465.0 / T) * (4465.0 / T) * Math.exp(4465.0 / T) / Math.pow(Math.exp(4465.0 / T) - 1.0, 2.0) +
                      7.455 * (1755.0 / T) * (1755.0 / T) * Math.exp(1755.0 / T) / Math.pow(Math.exp(1755.0 / T) - 1.0, 2.0)) / T;

        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 18-R152a
      case 18:
        Cp.Cp = (27.89465 + 0.09134686 * T + 0.0002079961 * T * T - 2.317613e-7 * T * T * T);
        Cp.CpT = (27.89465 + 0.09134686 * T + 0.0002079961 * T * T - 2.317613e-7 * T * T * T) / T;
        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;

      // 19-R143a
      case 19:
        Cp.Cp = 8.314472 * (1.0578 * Math.pow(T, 0.33) + 4.44402 * (1791.0 / T) * (1791.0 / T) * Math.exp(1791.0 / T) / Math.pow(Math.exp(1791.0 / T) - 1.0, 2.0) +
                     3.7515 * (823.0 / T) * (823.0 / T) * Math.exp(823.0 / T) / Math.pow(Math.exp(823.0 / T) - 1.0, 2.0));

        Cp.CpT = 8.314472 * (1.0578 * Math.pow(T, 0.33) + 4.44402 * (1791.0 / T) * (1791.0 / T) * Math.exp(1791.0 / T) / Math.pow(Math.exp(1791.0 / T) - 1.0, 2.0) +
                      3.7515 * (823.0 / T) * (823.0 / T) * Math.exp(823.0 / T) / Math.pow(Math.exp(823.0 / T) - 1.0, 2.0)) / T;

        Cp.h0 = 0.0;
        Cp.s0 = 0.0;
        break;
    }
    return Cp;
  }

  /**
   * Built directly from Math.exp, so for large |x| both helpers overflow to infinity, and the
   * squared ratios in fonctionCp then come out as 0 or NaN.
   */
  double cosh(double x) {
    return (Math.exp(x) + Math.exp( -x)) / 2;
  }

  double sinh(double x) {
    return (Math.exp(x) - Math.exp( -x)) / 2;
  }


  /**
   * Residual callback for lmdif. This version fills fvec for getTPx_from_hs alone, so
   * solveWithMinPack needs a class that fills fvec according to callFunction for the others.
   */
  public void fcn(int mm, int n, double[] x, double[] fvec, int iflag[]) {
    if (callFunction.equals("invhs")) {
      // x[1] is the logarithm of the trial pressure, so that no step leaves the positive
      // pressures; getT_from_hP runs a solve of its own, so the branch is set back.
      double P = Math.exp(x[1]);
      double[] Tx = getT_from_hP(Xparam, P);
      // fcn reads index 5 of calcSubstance's result as the entropy, so the residual vanishes when
      // the state found for Xparam at pressure P has entropy SSparam.
      fvec[1] = SSparam - calcSubstance(Tx[0], P, Tx[1])[5];
      callFunction = "invhs";
    }
  }

  // ------------------------------------------------------------------------
  public double[] calcSubstance(double T, double P, double x){
      double[] res={0.,0.,0.,0.,0.,0.} ;
      return res;
  }
   /**
    * Base version returns {T, quality} = {300, 1.0}, whatever h and P are; the three inverses
    * below likewise ignore their arguments, returning 300 or 5e5 with 1.0.
    */
   public double[] getT_from_hP(double  h, double  P){
      double[] res = {300, 1.0} ;
      return res;
   };

   public double[] getT_from_sP(double  s, double  P){
       double[] res = {300, 1.0} ;
       return res;
   };

   public double[] getP_from_sT(double  s, double  T){
       double[] res = {5e5, 1.0} ;
       return res;
   };

   public double[] getP_from_hT(double  h, double  T){
       double[] res = {5e5, 1.0} ;
       return res;
   };

   /**
    * {P Pa, T, quality} of the state of enthalpy h and entropy s: the pressure at which the state
    * that getT_from_hP finds for h has entropy s, so that two-phase states are found too.
    */
   public double[] getTPx_from_hs(double  h, double  s){
       // Sized 3*nbComponents+1, but only the first three entries (P, T, quality) are set and the
       // rest stay zero.
       double[] res = new double[3 * nbComponents + 1];
       // Two entries because the solver's arrays are one-based: init[1] holds the logarithm of the
       // starting pressure.
       double[] init = new double[2];
       Xparam = h;
       SSparam = s;
       // a quarter of the mean critical pressure (mixPc sums the components' Pc)
       init[1] = Math.log(mixPc / nbComponents / 4.);
       if (PinitEst != 0.)
         init[1] = Math.log(PinitEst);
       // The solved unknown is ln P; for example mixPc = 4e6 for one component starts at ln(1e6),
       // and exp brings the result back to a pressure.
       double P = Math.exp(solveWithMinPack(1, "invhs", init, 1.0e-6)[1]);
       // Solved again at the final pressure, because fcn keeps only the residual and not the
       // temperature and quality it found.
       double[] Tx = getT_from_hP(h, P);
       res[0] = P;
       res[1] = Tx[0];
       res[2] = Tx[1];
       return res;
   };

   public double getSatPressure(double T, double x) throws MonoPhaseException{
    return 1.0;
  }

   public double getSatTemperature(double P, double x) throws MonoPhaseException{
     return 300.0;
   }

   public double[] getTransportProperties(double T, double ro)
   {
     // A pure fluid uses the pure-component correlation directly and leaves zz unchanged.
     if (nbComponents == 1)
      return huberPur.CalcViscosityConductivity(T, ro);
     // the mixture correlation averages over zz, the molar fractions, which not every model's
     // calcSubstance fills: they are set here from the mass fractions all of them keep
     double sum = 0.;
     zz = new double[nbComponents];
     for (int i = 0; i < nbComponents; i++)
       sum += fract_mass[i] / compProp[i].M;
     for (int i = 0; i < nbComponents; i++)
       zz[i] = fract_mass[i] / compProp[i].M / sum;
     return huberMix.CalcViscosityConductivity(T, ro);
   }

   public double[] getCriticalParameters()
   {
     // Filled as {Tc, Pc/1e5, Vc, M}; a mixture with zz null returns four zeros.
     double[] props = new double[4];

     if (nbComponents == 1)
     {
       props[0] = compProp[0].Tc;
       props[1] = compProp[0].Pc / 1e5;
       props[2] = compProp[0].Vc;
       props[3] = compProp[0].M;
     }
     else
     if (zz != null)
     {
       props[0] = CalcTcMix();
       props[1] = CalcPcMix() / 1e5;
       props[2] = CalcVcMix();
       props[3] = CalcMMix();
     }

     return props;
   }

   public void setSubstanceParameters( double params[])
   {
     // Only prints the first two entries, so params needs at least two elements or an
     // ArrayIndexOutOfBoundsException is thrown.
     System.out.println("CTPbibSubstance setSubstanceParameters 0 " + params[0] + " 1 " + params[1]);
   }


   protected double CalcPcMix() {

     double Zci;
     double Pcm = 0.0;
     double Tcm = CalcTcMix();
     double sommeZc = 0.0;
     double sommeVc = 0.0;

     for (int i = 0; i < nbComponents; i++) {
       // Each component's critical compressibility is rebuilt from its Pc, Vc and Tc instead of
       // being read from the stored Zc field.
       Zci = compProp[i].Pc * compProp[i].Vc / (compProp[i].Tc * R);
       sommeZc += zz[i] * Zci;
       sommeVc += zz[i] * compProp[i].Vc;
     }

     // Pcm = R*Tcm*sum(z*Zc)/sum(z*Vc); with all zz at zero the quotient is 0/0 and the result is
     // NaN.
     Pcm = R * Tcm * sommeZc / sommeVc;

     return Pcm;
   }

   protected double CalcMMix() {

     double Mm = 0.0;

     for (int i = 0; i < nbComponents; i++) {
       Mm += compProp[i].M * zz[i];
     }

     return Mm;
   }

   public double CalcVcMix() {

     double vcm = 0.0;

     for (int i = 0; i < nbComponents; i++) {
       vcm += compProp[i].Vc * zz[i];
     }

     return vcm;
   }

   /**
    * A plain molar-fraction average of component Tc; CalcPcMix calls it first, so both follow the
    * same zz.
    */
   protected double CalcTcMix() {
     double Tcm = 0.0;
     for (int i = 0; i < nbComponents; i++) {
       if (debug)
         System.out.println("systemName " + systemName + " compProp[i].Tc " + compProp[i].Tc);
       if (debug)
         System.out.println("systemName " + systemName + " zz[i] " + zz[i]);
       Tcm += compProp[i].Tc * zz[i];
     }
     return Tcm;
   }


  public void readXml(String systFileName) {

    selectedFile = systFileName;

    // An empty name skips everything, including model creation, so fluidModel keeps its earlier
    // value.
    if (! (selectedFile.equals(""))) {

      // The path is resolved against the working directory, so the program must be started from
      // the folder holding mixtures/CTPLib_MEL.
      String fileName = System.getProperty("user.dir") +
                        File.separator + "mixtures" + File.separator + "CTPLib_MEL" + File.separator +
                        selectedFile;
      try {
        SAXBuilder builder = new SAXBuilder();
        // no external entities in the system files
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = builder.build(fileName);
        Element element = document.getRootElement();

        if (debug)
          System.out.println();
        if (debug)
          System.out.println("Structure du fichier " + selectedFile);

        if (debug)
          System.out.println();

        // attributos
        String code = "cubic";
        // The Model attribute names the class syviDex.model.<Model> to load. The model must exist
        // before the FLUID_MODEL and MIXRULES children below are attached to it.
        String value = element.getAttributeValue("Model");

        // A missing Model attribute passes null, making the class name "syviDex.model.null", which
        // getFluidModel reports as not found.
        code = value;
        fluidModel = getFluidModel(code);
        System.out.println("code fluide: " + code);

        // Transport sets the transport code directly, and a TrappRefFluid of R134a or propane then
        // overrides it with 0 or 1.
        value = element.getAttributeValue("Transport");
        if (value != null)
           nbTrapp = Util.lit_i(value);
        value = element.getAttributeValue("TrappRefFluid");
        if ( (value != null) &&
            (value.equals("R134a")))
          nbTrapp = 0;

        if ( (value != null) &&
            (value.equals("propane")))
          nbTrapp = 1;
        if (debug)
          System.out.println("code TRAPP: " + nbTrapp);

        value = element.getAttributeValue("TinitEst");
        if (value != null)
          TinitEst = Util.lit_d(value);

        value = element.getAttributeValue("PinitEst");
        if (value != null)
          PinitEst = Util.lit_d(value);

        value = element.getAttributeValue("simplified_ELV_calc");
        if (value != null)
          simplified_ELV_calc = Util.lit_b(value);



        // Children are matched by name; other element names are ignored, and a second FLUID_MODEL
        // or MIXRULES replaces the first.
        List listComponents = element.getChildren();
        Iterator itt = listComponents.iterator();
        Vector<Element> vComp = new Vector<Element>();

        while (itt.hasNext()) { //boucle de lecture du fichier
          Element component = (Element) itt.next();

          if (debug)
            System.out.println();
          if (debug)
            System.out.println(component.getName());

          if (component.getName().equals("FLUID_MODEL")) {
            fluidModel.fluid_Model = component;
            if (debug)
              System.out.println("ajouté à fluid_Model " + fluidModel.fluid_Model.getName());
          }

          if (component.getName().equals("MIXRULES")) {
            if (debug)
              System.out.println("ajouté à mixRules " + component.getName());
            fluidModel.mixRules = component;
            if (debug)
              System.out.println("ajouté à mixRules " + fluidModel.mixRules.getName());
          }

          if (component.getName().equals("COMPONENT")) {
            vComp.add(component);
          }

        } //fin de boucle lecture fichier

        if (debug)
          System.out.println("nb de composants: " + vComp.size());

        nbComponents = vComp.size();
        // Four slots per component plus one mixture value; calcMixProps writes mixM into slot 0.
        initProp = new double[4 * nbComponents + 1]; // 4 valeurs par composant + valeur moyenne

        compProp = new CompProperties[nbComponents];
        fract_mass = new double[nbComponents];
        zz = new double[nbComponents];
        // The per-component arrays are all re-created at the new size, which drops any interaction
        // values held before.
        k = new double[nbComponents][nbComponents];
        fluidModel.component = new Element[vComp.size()];

        for (int i = 0; i < vComp.size(); i++) {
          fluidModel.component[i] = vComp.elementAt(i);
          if (debug)
            System.out.println("ajouté à component " + fluidModel.component[i].getName());
        }

      }
      catch (Exception e) {
        e.printStackTrace();

      }
      // Called outside the try, so the model reads its attached elements even when parsing stopped
      // partway.
      fluidModel.readXml();
    }

  }

  /**
   * Returns the equation of state as defined by <code>code</code>.
   * <code>code</code> is a non-<code>null</code> string like "cubic" or so.
   * The class is simply instantiated.
   * @param code a non-<code>null</code> string
   */
  protected FluidModel getFluidModel(String code) {
    FluidModel fm=null;
    Class clazz=null;
    // The model class must be in package syviDex.model, have a no-argument constructor and extend
    // FluidModel; otherwise the cast throws a ClassCastException.
    String className="syviDex.model."+code;
    try {
      // Look up the engine class
      clazz=Class.forName(className);
      // and intantiate it
      fm=(FluidModel)clazz.newInstance();
      // The back-reference is set before init so the model's initialization can already reach this
      // substance.
      fm.tbs=this;
      // complete the initialization of the class
      fm.init();
    } catch (ClassNotFoundException e) {
      String message="Watch out! the class has not been found: "+code
                 +"\n"
                 +"Check your classpath";
      JOptionPane.showMessageDialog(new JFrame(),message);
      e.printStackTrace();
    } catch (InstantiationException e) {
      String message="Watch out! the class could not be instantiated: "+code;
      JOptionPane.showMessageDialog(new JFrame(),message);
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      String message="Watch out! the class "+code+" threw an IllegalAccessException: ";
      JOptionPane.showMessageDialog(new JFrame(),message);
      e.printStackTrace();
    }
    // On each caught failure a dialog is shown and null is returned, so callers that go on to use
    // the model throw NullPointerException.
    return fm;
  }

}
