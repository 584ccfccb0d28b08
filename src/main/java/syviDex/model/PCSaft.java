/*
 * Fluid model that evaluates a perturbed-chain equation of state for a mixture. The static methods
 * compute the reduced residual Helmholtz energy as a hard-chain part (hard-sphere plus chain
 * terms) and a dispersion part. They also give its derivatives in number density, temperature and
 * mole fractions, each either analytic ("An") or by central differences ("Num"). Instance methods
 * hold the per-component parameters read by readXml or setParameters and pass them to the external
 * bubble, dew, flash and density solvers. calcSubstance finds the bubble and dew temperatures at a
 * pressure, picks a liquid, vapour or two-phase state, and adds residual deviations from
 * getHSdeviations to ideal-gas values.
 */
package syviDex.model;

import syviDex.CTPbibSubstance;
import syviDex.pcsaft.BubbleMethod;
import syviDex.pcsaft.DewPointMethod;
import syviDex.pcsaft.FlashMethodPCSaft_1Boucle;
import syviDex.pcsaft.FlashMethodPCSaft_base;
import syviDex.pcsaft.ThermoLib;

import extThopt.Util;

import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.jdom.Element;

public class PCSaft extends FluidModel {

    /**
     * Gas constant in J/(mol·K); getHSdeviations multiplies the dimensionless Helmholtz terms by
     * constantR*T to turn them into molar quantities.
     */
    protected static final double constantR = 8.314472;
    /**
     * Avogadro constant; together with the 1e30 factor in rhoNbToMolar and rhoMolarToNb it
     * converts between number density and molar density.
     */
    protected static final double constantNav = 6.02214179e23;
    protected static double eps = 1.e-6;
    protected double Pressure;

    /**
     * Critical temperature and pressure per component, copied by readXml from tbs.compProp; in
     * this class they are only passed on to the bubble and dew solvers.
     */
    public double TCritic[];
    public double PCritic[];
    public double w[];
    /**
     * Segment number, segment diameter and energy parameter per component, indexed like component;
     * every static term takes them as arguments and loops up to ncomp, so each must hold at least
     * ncomp entries.
     */
    public double m[];
    public double sigmaPure[];
    public double epsI[];
    /**
     * Binary interaction matrix used by epsIij as (1 - kij[i][j]); readXml makes it the same array
     * object as tbs.k, so later changes to tbs.k show up here.
     */
    public double kij [][];

    /**
     * Set only by readXml from component.length; setParameters leaves it unchanged.
     */
    public int ncomp;

    /**
     * hid and sid are rebuilt by each calcHsIdeal call and are already divided by tbs.mixM; hl,
     * sl, hv and sv are written only in the two-phase branch of calcSubstance and otherwise keep
     * the values of an earlier call.
     */
    public double hid = 0.;	// enthalpie idéale en J/kg
    public double sid = 0.;	// entropie  idéale en J/kg
    public double hl = 0.;
    public double sl = 0.;
    public double hv = 0.;
    public double sv = 0.;
    /**
     * Derivative mode handed to ThermoLib and to the temperature derivatives in getHSdeviations;
     * "An" selects the analytic branch of each *_rho, *_T and *_xi method.
     */
    String AnNum = "An";

    /**
     * Three rows of seven coefficients; PerInt and its derivatives combine row 0, 1 and 2 with
     * weights 1, (m̄-1)/m̄ and (m̄-1)(m̄-2)/m̄² to get the coefficient of η^0 to η^6 in the first
     * integral I[0].
     */
    protected static final double constantA[][] = {{0.9105631445, 0.6361281449, 2.6861347891, -26.5473624910, 97.7592087840,
                                              -159.5915408700, 91.2977740840},
                                             {-0.3084016918, 0.1860531159, -2.5030047259, 21.4197936290, -65.2558853300,
                                              83.3186804810, -33.7469229300},
                                             {-0.0906148351, 0.4527842806, 0.5962700728, -1.7241829131, -4.1302112531, 13.776631870, -8.6728470368}};
    /**
     * Same layout as constantA, used for the second integral I[1] and for the second-order
     * dispersion term.
     */
    protected static final double constantB[][] = {{0.7240946941, 2.2382791861, -4.0025849485, -21.003576815, 26.855641363, 206.55133841, -355.60235612},
                                             {-0.5755498075, 0.6995095521, 3.8925673390, -17.215471648, 192.67226447, -161.82646165, -165.20769346},
                                             {0.0976883116, -0.2557574982, -9.155856153, 20.642075974, -38.804430052, 93.626774077, -29.666905585}};
                                         
    /**
     * Leaves tbs, name and every parameter array unset, so readXml or setParameters plus a
     * substance must be supplied before any property call.
     */
    public PCSaft() {}

    /**
     * Keeps the substance through the superclass; debug false turns off the diagnostic prints in
     * calcSubstance.
     */
    public PCSaft(CTPbibSubstance tbs) {
        super(tbs);
        name = "PCSaft";
        debug = false;
    }

    public String getType() {
        return "PCSaft";

    }


    /**
     * Sizes the parameter arrays from component as it stands after super.readXml. For each
     * component it then reads m, sigmaPure, epsI and w from the XML, takes Tc and Pc from the
     * substance data and binds kij to tbs.k. It must run before any method that reads these
     * arrays.
     */
    public void readXml()
    {
        super.readXml();

        TCritic = new double[component.length];
        PCritic = new double[component.length];
        m = new double[component.length];
        sigmaPure = new double[component.length];
        epsI = new double[component.length];
        w = new double[component.length];
        ncomp = component.length;

        for (int i=0;i<component.length;i++)
        {
            Element xmlFragment = component[i];

            // Reads only the first MODEL child and, inside it, the first PCSaft child; a component
            // lacking either makes get(0) throw an IndexOutOfBoundsException.
            List listChildren = xmlFragment.getChildren("MODEL");
            Element el = (Element)listChildren.get(0);
            listChildren = el.getChildren("PCSaft");
            Element courant = (Element)listChildren.get(0);
            String value;

            value = courant.getAttributeValue("m");
            m [i] = Util.lit_d(value);
            System.out.println("m: " + value);

            value = courant.getAttributeValue("sigmaPure");
            System.out.println("sigmaPure: " + value);
            sigmaPure [i] = Util.lit_d(value);

            value = courant.getAttributeValue("epsI");
            System.out.println("epsI: " + value);
            epsI [i] = Util.lit_d(value);

            value = courant.getAttributeValue("w");
            System.out.println("w: " + value);
            w [i] = Util.lit_d(value);


            // Critical data come from the substance's component properties, not from the XML
            // element.
            TCritic [i] = tbs.compProp[i].Tc;
            PCritic [i] = tbs.compProp[i].Pc;


            System.out.println("TCritic[i]: " + TCritic [i]);
            System.out.println("PCritic[i]: " + PCritic [i]);

            // Each pass assigns the same reference, so after the loop kij is tbs.k itself rather
            // than a copy.
            kij = tbs.k;
        }
    }

    /**
     * Replaces m, sigmaPure, epsI and optionally w from rows 0 to 3 of v through getPropArray;
     * ncomp, TCritic, PCritic and kij are left as they are.
     */
    public void setParameters(Vector v)
    {
        m = getPropArray(0, v);
        sigmaPure = getPropArray(1, v);
        epsI = getPropArray(2, v);
        // With three or fewer entries in v the previous w array stays in place.
        if (v.size()>3) w = getPropArray(3, v);
    }


    /**
    *  retourne la Psat du fluide fct de la temp en K, pour une qualite facultative x
    *  si x == 0 ou 1 retourne la Psat d'equilibre avec un liquide pour x == 0 ou une vap pour  x == 1
    *  sinon message erreur
    */
    public double getSatPressure (double T, double x) {

        BubbleMethod exCPA1;
        DewPointMethod exCPA;
        double Psat=0.;
        // Compared exactly: only 0.0 selects the bubble pressure of the feed composition
        // tbs.fract_mol, only 1.0 the dew pressure; any other value, e.g. 0.5, shows a dialog and
        // the method returns 0.
        if (x == 0.) {
            // Mode "T" with the temperature as the fixed value; getEquP then gives the equilibrium
            // pressure.
            exCPA1 = new BubbleMethod("T",TCritic,PCritic,w,m,sigmaPure,epsI,kij,ncomp,T,tbs.fract_mol);
            Psat = exCPA1.getEquP();
        }
        else if (x == 1.) {
            exCPA = new DewPointMethod("T",TCritic,PCritic,w,m,sigmaPure,epsI,kij,ncomp,T,tbs.fract_mol);
            Psat = exCPA.getEquP();


        } else {
            String message = "Watch out! the quality must be 0 or 1";
            JOptionPane.showMessageDialog(null, message);
        }
        return Psat;
    }

    /**
    *  retourne la temperature d'equilibre dans le cas ou on connait la pression et la qualité
    *  si quality == 0. on calcule la Ts d'equilibre avec un liquide saturé à la pression P (T bulle)
    *  si quality == 1. on calcule la Ts d'equilibre avec une vapeur saturée à la pression P (T rosee)
    * @param P
    * @param quality
    * @return Tsat (in K)
    */

    public double getSatTemperature(double P, double quality) {
        BubbleMethod exCPA2;
        DewPointMethod exCPA;
        double Tsat=0.;

        // Same exact 0.0 / 1.0 rule as getSatPressure; mode "P" fixes the pressure and getEquT
        // gives the bubble or dew temperature, else 0 is returned after the dialog.
        if (quality==0.){
            exCPA2 = new BubbleMethod("P", TCritic, PCritic, w, m, sigmaPure, epsI, kij, ncomp, P, tbs.fract_mol);
            Tsat = exCPA2.getEquT();}
        else if(quality==1.){
            exCPA = new DewPointMethod("P", TCritic, PCritic, w, m, sigmaPure, epsI, kij, ncomp, P, tbs.fract_mol);
            Tsat = exCPA.getEquT();
        }
        else{
            String message = "Watch out! the quality must be 0 or 1";
            JOptionPane.showMessageDialog(null, message);
        }
        return Tsat;
    }

    /**
     * Bubble temperature at P for the liquid composition x supplied by the caller instead of the
     * feed composition.
     */
    public double getBubblePointTemperature(String type, double P, double[] x){
        BubbleMethod exCPA2;
        double Tsat=0.;
        exCPA2 = new BubbleMethod("P", TCritic, PCritic, w, m, sigmaPure, epsI, kij, ncomp, P, x);
        Tsat = exCPA2.getEquT();
        return Tsat;
    }

    /**
     * Bubble pressure at T for the caller's liquid composition x.
     */
    public double getBubblePointPressure(String type, double T, double[] x){
        BubbleMethod exCPA1;
        double Psat=0.;
        exCPA1 = new BubbleMethod("T", TCritic, PCritic, w, m, sigmaPure, epsI, kij, ncomp, T, x);
        Psat = exCPA1.getEquP();
        return Psat;
    }
    
    /**
     * Dew temperature at P for the caller's vapour composition y.
     */
    public double getDewPointTemperature(String type, double P, double[] y){
        DewPointMethod exCPA2;
        double Tsat=0.;
        exCPA2 = new DewPointMethod("P", TCritic, PCritic, w, m, sigmaPure, epsI, kij, ncomp, P, y);
        Tsat = exCPA2.getEquT();
        return Tsat;
    }
    
    /**
     * Dew pressure at T for the caller's vapour composition y.
     */
    public double getDewPointPressure(String type, double T, double[] y){
        DewPointMethod exCPA1;
        double Psat=0.;
        exCPA1 = new DewPointMethod("T", TCritic, PCritic, w, m, sigmaPure, epsI, kij, ncomp, T, y);
        Psat = exCPA1.getEquP();
        return Psat;
    }

    /**
    *  estime la pression de vapeur du fluide fct de la temperature en K
    */
    public double PsatEstimated(double TCritic, double PCritic, double w, double Temperature) {
        double Tr = Temperature / TCritic;
        return PCritic * Math.exp(5.92714 - 6.09648 / Tr - 1.28862 * Math.log(Tr) + 0.169347 * Math.pow(Tr, 6) + w * (15.2518 - 15.6875 / Tr - 13.4721 * Math.log(Tr) + 0.43577 * Math.pow(Tr, 6)));
    }


    /**
     * Returns a number density from ThermoLib: quality exactly 0 gives the liquid root, any other
     * value the vapour root, both in analytic derivative mode.
     */
    public double calcRho(double T, double P_Pa, double quality, double[] x) {


        if (quality==0.){ return ThermoLib.RhoLiqPCSaft(AnNum, m, sigmaPure, epsI, kij, ncomp, P_Pa, T, x);}
        return ThermoLib.RhoVapPCSaft(AnNum, m, sigmaPure, epsI, kij, ncomp, P_Pa, T, x);
    }


    /**
    * retourne un tableau de 6+2*nbComponents éléments vID avec :
    * vID[0]= h J/kg
    * vID[1]= 1/rho m3/kg
    * vID[2]= Cp J/kg/K
    * vID[3]= x titre vapeur
    * vID[4]= u = h - p*v J/kg
    * vID[5] = s J/Kg/K entropie en J/kg J/kg/K
    * vID[6..] = compositions liquide puis vapeur (diphasique multi-composants)
    * @param T
    * @param P_Pa
    */
    public double[] calcSubstance(double T, double P_Pa, double quality) {

        // zz is pointed at the feed mole-fraction array itself, not a copy.
        tbs.zz =  tbs.fract_mol;
        double p = P_Pa;
        double h=0., s=0.;double titre = quality;

        // Must run before either branch, since every h and s below adds hid and sid.
        calcHsIdeal(T, P_Pa);

        double rho=0.;
        double hResL=0., sResL=0., hResV=0., sResV=0;
        double[] res = new double[6+2*tbs.nbComponents];
        // TbTr[0] is taken as the bubble temperature and TbTr[1] as the dew temperature at P_Pa
        // for the feed composition.
        double[] TbTr = bubbleDewTemperatures(T, P_Pa);
        double Tbulle = TbTr[0];
        double Trosee = TbTr[1];
        tbs.zz =  tbs.fract_mol;

        if (debug) System.out.println("Tbulle "+Tbulle+" Trosee "+Trosee);


        // Below the bubble point the state is treated as subcooled liquid and above the dew point
        // as superheated vapour, and the caller's quality is ignored; between them, bounds
        // included, the two-phase branch runs.
        if ((T < Tbulle) || (T > Trosee)) {
            if (T < Tbulle) {
                // Forced to 0 so calcRho returns the liquid root and res[3] reports a liquid.
                quality=0.;
                rho = calcRho (T, P_Pa, quality, tbs.fract_mol);

                double rhoL = 0;

                double[] HS_devL = getHSdeviations("SRK", T, P_Pa, rho, tbs.fract_mol );

                // Molar residual enthalpy plus the reference offset mixh0, divided by the mixture
                // molar mass, plus the ideal part; s follows the same pattern with mixs0.
                h = ((HS_devL[0] + tbs.mixh0)/tbs.mixM + hid);

                s = ((HS_devL[1] + tbs.mixs0)/tbs.mixM + sid);

                if (debug) System.out.println("hResL "+ hResL+" sResL "+sResL+" rhoL "+rho+" rhoLdew "+rhoL+" h "+h+" s "+s);

            }  else {
                // Forced to 1 so calcRho returns the vapour root and res[3] reports a vapour.
                quality=1.;
                rho = calcRho (T, P_Pa, quality, tbs.fract_mol);
                double rhoV = 0;
                double[] HS_devV = getHSdeviations("SRK", T, P_Pa, rho, tbs.fract_mol );

                h = ((HS_devV[0] + tbs.mixh0)/tbs.mixM + hid);

                s = ((HS_devV[1] + tbs.mixs0)/tbs.mixM + sid);

                if (debug) System.out.println("hResV "+ hResV+" sResV "+sResV+" rhoV "+rho +" rhoVbubble "+rhoV+" h "+h+" s "+s);
                
            }
            // Molar volume of the single phase; rhoNbToMolar turns the number density into moles
            // per volume before inverting.
            tbs.v = 1/rhoNbToMolar(rho);
        } else {

            double[] HS_devL, HS_devV; double vl, vv;
            double liqM = tbs.mixM, vapM = tbs.mixM;
            // With several components a flash splits the feed into liquid x and vapour y at T and
            // P_Pa, each with its own density.
            if (component.length > 1) { //cas multi-composants
                FlashMethodPCSaft_base fm = new FlashMethodPCSaft_1Boucle(this,"SRK",T,P_Pa,tbs.fract_mol);

                // Mole-based lever rule on component 0; this value is only used in the debug
                // print, because the assignment at 309 replaces it.
                titre=(fm.x[0]- tbs.fract_mol[0])/(fm.x[0]- fm.y[0]);
                double qual=fm.L/tbs.mixM;
                if (debug) System.out.println("titre: "+ titre +"  qual: "+qual);

                // Liquid compositions go to res[6..6+n-1] and vapour compositions to
                // res[6+n..6+2n-1]; outside this branch these slots stay 0.
                for (int i=0; i<tbs.nbComponents; i++) {
                    res[6+i]=fm.x[i];
                    res[6+tbs.nbComponents+i]=fm.y[i];
                }

                // Each phase gets its own molar mass so the residuals and volumes below can be put
                // per unit mass.
                liqM = getMixMolarmass (fm.x);
                vapM = getMixMolarmass (fm.y);

                // Lever rule on the mass fraction of component 0: with liquid 0.8, feed 0.6 and
                // vapour 0.3, titre = (0.8-0.6)/(0.8-0.3) = 0.4; if component 0 has the same mass
                // fraction in both phases the denominator is zero.
                titre =(fm.x[0]*tbs.compProp[0].M/liqM-tbs.fract_mol[0]*tbs.compProp[0].M/tbs.mixM)/(fm.x[0]*tbs.compProp[0].M/liqM-fm.y[0]*tbs.compProp[0].M/vapM);
                if (debug) System.out.println("titre 2: "+titre);
                
                // Each phase's deviations use that phase's own density and composition from the
                // flash.
                HS_devL = getHSdeviations("SRK", T, P_Pa, fm.rhoL, fm.x );
                HS_devV = getHSdeviations("SRK", T, P_Pa, fm.rhoV, fm.y );

                vl = 1/rhoNbToMolar(fm.rhoL);
                vv = 1/rhoNbToMolar(fm.rhoV);

                if (debug) System.out.println("après loi mélange phases liqM "+liqM+" vapM "+vapM);

            } else { // cas mono composant
                // A single component has no composition split, so the caller's quality is kept and
                // the liquid and vapour roots are both evaluated at the same T and P_Pa.
                titre = quality;
                rho = calcRho (T, P_Pa, 0, tbs.fract_mol);
                vl = 1/rhoNbToMolar(rho);
                HS_devL = getHSdeviations("SRK", T, P_Pa, rho, tbs.fract_mol );

                rho = calcRho (T, P_Pa, 1, tbs.fract_mol);
                vv = 1/rhoNbToMolar(rho);
                HS_devV = getHSdeviations("SRK", T, P_Pa, rho, tbs.fract_mol );
            }

            // Each phase's molar residual values and volume over its own molar mass, weighted with
            // the mass quality.
            hl = (HS_devL[0]/liqM + tbs.mixh0/tbs.mixM + hid);
            sl = (HS_devL[1]/liqM + tbs.mixs0/tbs.mixM + sid);

            // Vapour values mirror the liquid ones but divide the residual by vapM; the ideal part
            // and the reference offsets stay on the feed molar mass.
            hv = (HS_devV[0]/vapM + tbs.mixh0/tbs.mixM + hid);
            sv = (HS_devV[1]/vapM + tbs.mixs0/tbs.mixM + sid);

            // Mass-quality average: with titre 0.4 the result is 0.4·hv + 0.6·hl.
            h = hv * titre + (1.0 - titre) * hl;
            s = sv * titre + (1.0 - titre) * sl;


            // Per-mass volumes of each phase are weighted by the mass quality, then multiplied by
            // mixM to give a volume per mole of mixture, the same basis as the single-phase tbs.v.
            tbs.v = (vv/vapM * titre + (1.0 - titre) * vl/liqM)*tbs.mixM;
            
            // In the two-phase case res[3] reports the computed mass quality rather than the
            // argument.
            quality = titre;


        }

        // Affectation des vecteurs de sortie
        res[0] = h;
        // Volume per mole divided by mixM and scaled by 1000.
        res[1] = tbs.v/tbs.mixM*1000.;
        res[2] = 0.;
        res[3] = quality;
        // Internal energy from h minus the pressure-volume term, using res[1], with the offset
        // mixu0 and the same 1000 scale.
        res[4] = res[0] - (p*res[1] - tbs.mixu0)/1000.;

        res[5] = s;

        return res;
    }

    /**
    * Calcule h et s idéals du mélange à T et P_Pa
    */
    void calcHsIdeal(double T, double P_Pa){
        double p= P_Pa;
        // Reset on every call so repeated evaluations do not accumulate.
        hid=0.;
        sid=0.;
        for (int i = 0; i<tbs.nbComponents; i++) {
            // Mole-fraction-weighted molar ideal-gas enthalpy and entropy over the mixture's molar
            // mass; the reference offsets mixh0 and mixs0 are added by calcSubstance.
            hid += tbs.fract_mol[i] * tbs.compProp[i].h_gaz_mol(T) / tbs.mixM;
            sid += tbs.fract_mol[i] * tbs.compProp[i].s_gaz_mol(T, p) / tbs.mixM;
        }

    }

    /**
    * Calcul des écarts à l'idéalités pour h et s
    */

    public double[] getHSdeviations(String type, double T, double P, double rho, double[] x ){
        double[] res = new double[2];
        double H_Dev = 0.;
        double S_Dev = 0.;
        // Compressibility factor from the given pressure and the molar density converted from rho.
        double Z = P / T / rhoNbToMolar(rho) / constantR;
        // The four reduced Helmholtz terms and their temperature derivatives, each scaled by R·T
        // into molar units.
        double aRHC = constantR * T * aRHC(m, sigmaPure, epsI, ncomp, T, rho, x);
        double aRHC_T = constantR * T * aRHC_T(AnNum, m, sigmaPure, epsI, ncomp, T, rho, x);
        double aRDisp = constantR * T * aRDisp(m, sigmaPure, epsI, kij, ncomp, T, rho, x);
        double aRDisp_T = constantR * T * aRDisp_T(AnNum, m, sigmaPure, epsI, kij, ncomp, T, rho, x);

        // Residual enthalpy as -T times the temperature derivative of the residual Helmholtz
        // energy plus R·T·(Z-1).
        H_Dev = -T*(aRHC_T + aRDisp_T) + constantR*T*(Z - 1);
        // Residual entropy from the enthalpy deviation and the residual Helmholtz energy, with
        // R·ln Z moving the reference from fixed volume to fixed pressure.
        S_Dev = constantR*Math.log(Z) + H_Dev/T - constantR*(Z-1) - (aRHC + aRDisp)/T;

        res[0] = H_Dev;
        res[1] = S_Dev;

        return res;
    }

    /**
     * Total reduced residual Helmholtz energy per molecule: hard-chain plus dispersion, at number
     * density rho.
     */
    public static double aR(double[] m, double[] sigmaPure , double[] epsI , double[][] kij , int ncomp , double Temperature , double rho , double[] x) {
        return aRHC( m, sigmaPure , epsI , ncomp , Temperature , rho , x) + aRDisp( m, sigmaPure , epsI , kij , ncomp , Temperature , rho , x);
    }
    public static double aR_rho(String AnNum, double[] m, double[] sigmaPure , double[] epsI , double[][] kij , int ncomp , double Temperature , double rho , double[] x) {
        // Any mode other than "An" or "Num" prints a message and returns 0 instead of a
        // derivative.
        if (AnNum=="An" || AnNum=="Num") {} else {System.out.println("aR_rho error!");return 0.0;}
        double aRhcRho = aRHC_rho(AnNum, m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double aRdispRho = aRDisp_rho(AnNum, m, sigmaPure , epsI , kij , ncomp , Temperature , rho , x);
        return aRhcRho + aRdispRho;
    }
    public static double aR_T(String AnNum, double[] m, double[] sigmaPure , double[] epsI , double[][] kij , int ncomp , double Temperature , double rho , double[] x) {
        if (AnNum=="An" || AnNum=="Num") {} else {System.out.println("aR_rho error!");return 0.0;}
        return aRHC_T(AnNum, m, sigmaPure , epsI , ncomp , Temperature , rho , x) + aRDisp_T(AnNum, m, sigmaPure , epsI , kij , ncomp , Temperature , rho , x);
    }
    /**
     * Vector of derivatives with respect to each mole fraction, holding the others fixed; an
     * unknown mode returns an all-zero array.
     */
    public static double[] aR_xi(String AnNum, double[] m, double[] sigmaPure , double[] epsI , double[][] kij , int ncomp , double Temperature , double rho , double[] x) {
        double[] res = new double[ncomp];
        if (AnNum=="An" || AnNum=="Num") {} else {System.out.println("aR_xi error!");return res;}
        double[] daRHC = aRHC_xi(AnNum, m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double[] daRDisp = aRDisp_xi(AnNum, m, sigmaPure , epsI , kij , ncomp , Temperature , rho , x);
        for (int i=0;i<ncomp;i++) {
            res[i] = daRHC[i] + daRDisp[i];
        }
        return res;
    }
    
    /**
     * Temperature-dependent segment diameter: sigma = 3.7, epsI = 150, T = 300 gives exp(-1.5) =
     * 0.2231, 0.12·0.2231 = 0.0268 and d = 3.7·0.9732 = 3.601.
     */
    public static double[] d(double[] sigmaPure , double[] epsI , int ncomp , double Temperature) {
        double[] d = new double[ncomp];
        for (int i=0;i<ncomp;i++) {
            d[i] = sigmaPure[i]*(1 - 0.12*Math.exp(-3*epsI[i]/Temperature));
        }
        return d;
    }
    /**
     * Derivative of d in T by the chain rule on exp(-3ε/T); it is negative, so d shrinks as T
     * rises.
     */
    public static double[] d_T(double[] sigmaPure , double[] epsI , int ncomp , double Temperature) {
        double[] dd = new double[ncomp];
        for (int i=0;i<ncomp;i++) {
            dd[i] = sigmaPure[i]*(3*epsI[i]/Temperature/Temperature)*(-0.12*Math.exp(-3*epsI[i]/Temperature));
        }
        return dd;
    }
    /**
     * zeta[n] = π/6·rho·Σ x_j m_j d_j^n for n = 0 to 3; rho must be a count per cube of sigma's
     * length unit. zeta[3] is the packing fraction that eta also returns.
     */
    public static double[] zeta(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[] zeta = new double[4];
        double sum;
        double[] dBis = d(sigmaPure, epsI, ncomp, Temperature);
        for (int i=0;i<4;i++) {
            sum=0;
            for (int j=0;j<ncomp;j++) {
                sum =sum + x[j]*m[j]*Math.pow(dBis[j],i);
            }
            zeta[i] = Math.PI/6*rho*sum;
        }
        return zeta;
    }
    /**
     * dzeta[0] is 0 because d^0 does not depend on T; for n ≥ 1 each term is n·d_T·d^(n-1).
     */
    public static double[] zeta_T(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[] dzeta = new double[4];
        double sum;
        double[] dBis = d(sigmaPure, epsI, ncomp, Temperature);
        double[] d_TBis = d_T(sigmaPure, epsI, ncomp, Temperature);
        dzeta[0] = 0;
        for (int n=1;n<4;n++) {
            sum=0;
            for (int i=0;i<ncomp;i++) {
                sum =sum + x[i]*m[i]*n*d_TBis[i]*Math.pow(dBis[i],(n-1));
            }
            dzeta[n] = Math.PI/6*rho*sum;
        }
        return  dzeta;
    }
    /**
     * res[n][i] is the derivative of zeta[n] with respect to x_i; zeta is linear in x, so no
     * composition argument is needed.
     */
    public static double[][] zeta_xi(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho) {
        double[][] res = new double[4][ncomp];
        double[] dBis = d(sigmaPure, epsI, ncomp, Temperature);
        for (int i=0;i<ncomp;i++) {
            for (int j=0;j<4;j++) {
                res[j][i] = Math.PI/6*rho*m[i]*Math.pow(dBis[i],j);
            }
        }
        return res;
    }
    /**
     * Hard-sphere contact value for every pair (i, j); only the diagonal is used by the chain
     * term, where d_i d_j/(d_i+d_j) reduces to d_i/2.
     */
    public static double[][] RdfHS(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[][] g = new double[ncomp][ncomp];
        double[] zetaBis = zeta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double[] dBis = d(sigmaPure, epsI, ncomp, Temperature);
        for (int i=0;i<ncomp;i++) {
            for (int j=0;j<ncomp;j++) {
                g[i][j] = 1 / (1 - zetaBis[3]) + dBis[i]*dBis[j] / (dBis[i]+dBis[j]) * 3 * zetaBis[2] / Math.pow((1 - zetaBis[3]), 2)
                + Math.pow((dBis[i]*dBis[j] / (dBis[i]+dBis[j])), 2) * 2 * Math.pow(zetaBis[2], 2) / Math.pow((1 - zetaBis[3]), 3);
            }
        }
        return g;
    }
    /**
     * Density derivative of each g[i][j]; since every zeta is proportional to rho, dζ/dρ = ζ/ρ,
     * which is why each term carries a zeta factor and the whole sum is divided by rho.
     */
    public static double[][] RdfHS_rho(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[][] res = new double[ncomp][ncomp];
        double[] zetaBis = zeta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double[] dBis = d(sigmaPure, epsI, ncomp, Temperature);
        for (int i=0;i<ncomp;i++) {
            for (int j=0;j<ncomp;j++) {
                res[i][j] = (
                zetaBis[3]/ Math.pow((1 - zetaBis[3]),2)
                + dBis[i]*dBis[j]/(dBis[i]+dBis[j])*(
                    3*zetaBis[2]/Math.pow((1-zetaBis[3]),2)
                    + 6*zetaBis[2]*zetaBis[3]/Math.pow((1 - zetaBis[3]),3)
                )
                + Math.pow(dBis[i]*dBis[j]/(dBis[i]+dBis[j]),2)*(
                    4*Math.pow(zetaBis[2],2)/Math.pow((1-zetaBis[3]),3)
                    + 6*Math.pow(zetaBis[2],2)*zetaBis[3]/Math.pow((1 - zetaBis[3]),4)
                ))/rho;
            }
        }
        return res;
    }
    /**
     * Temperature derivative of the diagonal g[i][i] only, indexed by i; the 0.5·d and 0.5·d_T
     * factors are the i = j form of d_i d_j/(d_i+d_j) and its T derivative.
     */
    public static double[] RdfHS_T(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[] res = new double[ncomp];
        double[] zetaBis = zeta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double[] zeta_TBis = zeta_T(m, sigmaPure , epsI , ncomp , Temperature, rho , x);
        double[] dBis = d(sigmaPure, epsI, ncomp, Temperature);
        double[] d_TBis = d_T(sigmaPure, epsI, ncomp, Temperature);
        for (int i=0;i<ncomp;i++) {
            res[i] = (
                    zeta_TBis[3]/ Math.pow((1 - zetaBis[3]),2)
                    + 0.5*d_TBis[i] * 3*zetaBis[2]/Math.pow((1-zetaBis[3]),2)
                    + 0.5*dBis[i] * (
                        3*zeta_TBis[2]/ Math.pow((1-zetaBis[3]),2)
                        + 6*zetaBis[2]*zeta_TBis[3] / Math.pow((1-zetaBis[3]),3)
                    )
                    + 0.5*dBis[i]*d_TBis[i]* 2*Math.pow(zetaBis[2],2)/ Math.pow((1-zetaBis[3]),3)
                    + Math.pow(0.5*dBis[i],2)*(
                        4*zetaBis[2]*zeta_TBis[2]/ Math.pow((1-zetaBis[3]),3)
                        + 6*Math.pow(zetaBis[2],2)* zeta_TBis[3]/ Math.pow((1-zetaBis[3]),4)
                    )
                    );
        }
        return res;
    }
    /**
     * res[i][j][k] is the derivative of g[i][j] with respect to x_k at fixed T and rho; the array
     * has ncomp³ entries though aRChain_xi reads only [i][i][k].
     */
    public static double[][][] RdfHS_xi(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[] zetaBis = zeta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double[] dBis = d(sigmaPure, epsI, ncomp, Temperature);
        double[][] zeta_xiBis = zeta_xi(m, sigmaPure , epsI , ncomp , Temperature , rho);
        double[][][] res = new double[ncomp][ncomp][ncomp];
        for (int i=0;i<ncomp;i++) {
            for (int j=0;j<ncomp;j++) {
                for (int k=0;k<ncomp;k++) {
                    res[i][j][k] = zeta_xiBis[3][k]/ Math.pow((1-zetaBis[3]),2) + dBis[i]*dBis[j]/(dBis[i]+dBis[j])*(
                        3*zeta_xiBis[2][k]/ Math.pow((1-zetaBis[3]),2) + 6*zetaBis[2]*zeta_xiBis[3][k]/Math.pow((1-zetaBis[3]),3)
                    ) + Math.pow(dBis[i]*dBis[j]/(dBis[i]+dBis[j]),2)*(
                        4*zetaBis[2]*zeta_xiBis[2][k]/Math.pow((1-zetaBis[3]),3) + 6*Math.pow(zetaBis[2],2)*zeta_xiBis[3][k]/ Math.pow((1-zetaBis[3]),4)
                    );
                }
            }
        }   
        return res;
    }

    /**
     * Hard-sphere Helmholtz energy per segment; it divides by zeta[0] and zeta[3], so at rho = 0
     * every zeta is zero and the result is NaN.
     */
    public static double aRHS(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[] zetaBis = zeta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        return 1/zetaBis[0] * (
            3*zetaBis[1]*zetaBis[2] / (1 - zetaBis[3])
            + Math.pow(zetaBis[2],3)/zetaBis[3] /  Math.pow((1-zetaBis[3]),2)
            + (Math.pow(zetaBis[2]/zetaBis[3],2)*zetaBis[2] - zetaBis[0]) *Math.log(1 - zetaBis[3])
            );
    }
    
    /**
     * Analytic branch differentiates aRHS at fixed T and x; the numeric branch takes a central
     * difference with step 1e-5·rho, which is zero at rho = 0 and then yields NaN.
     */
    public static double aRHS_rho(String AnNum, double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        if (AnNum=="An") {
            double[] zetaBis = zeta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            return (
                (zetaBis[3]/(1-zetaBis[3]) + 3*zetaBis[1]*zetaBis[2]/zetaBis[0]/ Math.pow((1-zetaBis[3]),2)
                + (3*Math.pow(zetaBis[2],3)-zetaBis[3]*Math.pow(zetaBis[2],3))/zetaBis[0]/Math.pow((1-zetaBis[3]),3)
            )/rho);
        } else if (AnNum=="Num") {
            double h=1e-5*rho;
            double rhoUp = rho+h;
            double rhoDown = rho-h;
            return (aRHS(m, sigmaPure , epsI , ncomp , Temperature , rhoUp , x)-aRHS(m, sigmaPure , epsI , ncomp , Temperature , rhoDown , x))/2/h;
        } else {System.out.println("aRHS_rho error!");return 0.0;}
    }
    /**
     * Analytic branch applies the chain rule through zeta_T; the numeric branch uses a fixed ±0.01
     * K central difference.
     */
    public static double aRHS_T(String AnNum, double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        if (AnNum=="An") {
            double[] zetaBis = zeta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double[] zeta_TBis = zeta_T(m, sigmaPure , epsI , ncomp , Temperature, rho , x);
            return (3*(zeta_TBis[1]*zetaBis[2]+zetaBis[1]*zeta_TBis[2])/(1-zetaBis[3])
            + 3*zetaBis[1]*zetaBis[2]*zeta_TBis[3]/Math.pow(1-zetaBis[3],2)
            + 3*Math.pow(zetaBis[2],2)*zeta_TBis[2]/zetaBis[3]/ Math.pow((1-zetaBis[3]),2)
            + Math.pow(zetaBis[2],3)*zeta_TBis[3]*(3*zetaBis[3]-1)/Math.pow(zetaBis[3],2)/ Math.pow((1-zetaBis[3]),3)
            + (3*Math.pow(zetaBis[2],2)*zeta_TBis[2]*zetaBis[3]-2*Math.pow(zetaBis[2],3)*zeta_TBis[3])/Math.pow(zetaBis[3],3)*Math.log(1-zetaBis[3])
            + (zetaBis[0]-Math.pow(zetaBis[2],3)/Math.pow(zetaBis[3],2))*zeta_TBis[3]/(1-zetaBis[3])
            )/zetaBis[0];
        } else if (AnNum=="Num") {
            double h=0.01;
            double TUp = Temperature+h;
            double TDown = Temperature-h;
            return (aRHS(m, sigmaPure , epsI , ncomp , TUp , rho , x)-aRHS(m, sigmaPure , epsI , ncomp , TDown , rho , x))/2/h;
        } else {System.out.println("aRHS_T error!");return 0.0;}
    }
    /**
     * The leading -zeta_xi[0][i]·aRHS/zeta[0] comes from differentiating the 1/zeta[0] prefactor;
     * the bracket is the derivative of the remaining sum, again divided by zeta[0].
     */
    public static double[] aRHS_xi(String AnNum, double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[] res = new double[ncomp];
        if (AnNum=="An") {
            double aRHSBis = aRHS(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double[] zetaBis = zeta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double[][] zeta_xiBis = zeta_xi(m, sigmaPure , epsI , ncomp , Temperature , rho);
            for (int i=0;i<ncomp;i++) {
                res[i] = -zeta_xiBis[0][i]*aRHSBis/zetaBis[0]+(3*(zeta_xiBis[1][i]*zetaBis[2]+zetaBis[1]*zeta_xiBis[2][i])/(1-zetaBis[3])
                + 3*zetaBis[1]*zetaBis[2]*zeta_xiBis[3][i]/Math.pow(1-zetaBis[3],2)
                + 3*Math.pow(zetaBis[2],2)*zeta_xiBis[2][i]/zetaBis[3]/ Math.pow((1-zetaBis[3]),2)
                + Math.pow(zetaBis[2],3)*zeta_xiBis[3][i]*(3*zetaBis[3]-1)/Math.pow(zetaBis[3],2)/ Math.pow((1-zetaBis[3]),3)
                + ((3*Math.pow(zetaBis[2],2)*zeta_xiBis[2][i]*zetaBis[3]-2*Math.pow(zetaBis[2],3)*zeta_xiBis[3][i])/Math.pow(zetaBis[3],3)
                - zeta_xiBis[0][i])*Math.log(1-zetaBis[3])
                + (zetaBis[0]-Math.pow(zetaBis[2],3)/Math.pow(zetaBis[3],2))*zeta_xiBis[3][i]/(1-zetaBis[3])
                )/zetaBis[0];
            }
            return res;
        } else if (AnNum=="Num") {
            for (int i=0;i<ncomp;i++) {
                // Clones keep the caller's x unchanged; only x[i] is scaled by 1 ± 1e-4 and the
                // others are not renormalized, so this is a partial derivative. With x[i] = 0 the
                // step is zero and the result is NaN.
                double xUp[] = x.clone();
                double xDown[] = x.clone();
                xUp[i] = x[i]*(1+1e-4);
                xDown[i] = x[i]*(1-1e-4);
                res[i] = (aRHS(m, sigmaPure , epsI , ncomp , Temperature , rho , xUp)-aRHS(m, sigmaPure , epsI , ncomp , Temperature , rho , xDown))/2/(x[i]*1e-4);
            }
            
            return res;
        } else {System.out.println("aRHS_xi error!");return res;}
    }
    /**
     * Chain term -Σ x_i (m_i - 1)·ln g_ii; a component with m_i = 1 adds nothing.
     */
    public static double aRChain(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[][] g = RdfHS(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double sum=0.0;
        for (int i=0;i<ncomp;i++) {
            sum = sum - x[i]*(m[i]-1)*Math.log(g[i][i]);
        }
        return sum;
    }
    /**
     * Analytic branch uses d(ln g)/dρ = g_rho/g on the diagonal.
     */
    public static double aRChain_rho(String AnNum, double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double sum=0.0;
        if (AnNum=="An") {
            double[][] g = RdfHS(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double[][] g_rho = RdfHS_rho(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            for (int i=0;i<ncomp;i++) {
                sum = sum - x[i]*(m[i]-1)*(g_rho[i][i]/g[i][i]);
            }
            return sum;
        } else if (AnNum=="Num") {
            double h=1e-5*rho;
            double rhoUp = rho+h;
            double rhoDown = rho-h;
            return (aRChain(m, sigmaPure , epsI , ncomp , Temperature , rhoUp , x)-aRChain(m, sigmaPure , epsI , ncomp , Temperature , rhoDown , x))/2/h;
        } else {System.out.println("aRChain_rho error!");return 0.0;}
    }
    /**
     * Analytic branch uses the diagonal-only temperature derivative from RdfHS_T divided by
     * g[i][i].
     */
    public static double aRChain_T(String AnNum, double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double sum=0.0;
        if (AnNum=="An") {
            double[] g_T = RdfHS_T(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double[][] g = RdfHS(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            for (int i=0;i<ncomp;i++) {
                sum = sum - x[i]*(m[i]-1)*(g_T[i]/g[i][i]);
            }
            return sum;
        } else if (AnNum=="Num") {
            double h=0.01;
            double TUp = Temperature+h;
            double TDown = Temperature-h;
            return (aRChain(m, sigmaPure , epsI , ncomp , TUp , rho , x)-aRChain(m, sigmaPure , epsI , ncomp , TDown , rho , x))/2/h;
        } else {System.out.println("aRChain_T error!");return 0.0;}
    }
    /**
     * The derivative for x_k has two parts: the sum over every i of the change in ln g_ii, and the
     * explicit term -(m_k - 1)·ln g_kk from the x_k factor itself.
     */
    public static double[] aRChain_xi(String AnNum, double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[] res = new double[ncomp];
        if (AnNum == "An") {
            double sum=0.0;
            double[][] g = RdfHS(m, sigmaPure, epsI, ncomp, Temperature, rho, x);
            double[][][] g_xi = RdfHS_xi(m, sigmaPure, epsI, ncomp, Temperature, rho, x);
            for (int k=0;k<ncomp;k++) {
                sum=0;
                for (int i=0;i<ncomp;i++) {
                    sum = sum - x[i]*(m[i]-1)*(g_xi[i][i][k]/g[i][i]);
                }
                res[k] = sum - (m[k]-1)*Math.log(g[k][k]);
            }
            return res;
        } else if (AnNum=="Num") {
            for (int i=0;i<ncomp;i++) {
                double xUp[] = x.clone();
                double xDown[] = x.clone();
                xUp[i] = x[i]*(1+1e-4);
                xDown[i] = x[i]*(1-1e-4);
                res[i] = (aRChain(m, sigmaPure , epsI , ncomp , Temperature , rho , xUp)-aRChain(m, sigmaPure , epsI , ncomp , Temperature , rho , xDown))/2/(x[i]*1e-4);
            }
            return res;
        } else {System.out.println("aRChain_xi error!");return res;}
    }
    /**
     * Hard-chain part: mean segment number m̄ = Σ x_i m_i times the hard-sphere term, plus the
     * chain term.
     */
    public static double aRHC(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double aRChainBis = aRChain(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double aRHSBis = aRHS( m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double mMean = 0.0;
        for (int i=0;i<ncomp;i++) {
            mMean = mMean + x[i]*m[i];
        }
        return mMean*aRHSBis + aRChainBis;
    }
    /**
     * m̄ does not depend on density or temperature, so the derivative here and in aRHC_T is m̄
     * times the hard-sphere derivative plus the chain derivative.
     */
    public static double aRHC_rho(String AnNum, double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        if (AnNum=="An") {
            double aRChain_rhoBis = aRChain_rho(AnNum, m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double aRHS_rhoBis = aRHS_rho(AnNum, m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double mMean = 0.0;
            for (int i=0;i<ncomp;i++) {
                mMean = mMean + x[i]*m[i];
            }
            return mMean*aRHS_rhoBis + aRChain_rhoBis;
        } else if (AnNum=="Num") {
            double h=1e-5*rho;
            double rhoUp = rho+h;
            double rhoDown = rho-h;
            return (aRHC(m, sigmaPure , epsI , ncomp , Temperature , rhoUp , x)-aRHC(m, sigmaPure , epsI , ncomp , Temperature , rhoDown , x))/2/h;
        } else {System.out.println("aRHC_rho error!");return 0.0;}
    }
    public static double aRHC_T(String AnNum, double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        if (AnNum=="An") {
            double aRChain_TBis = aRChain_T(AnNum, m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double aRHS_TBis = aRHS_T(AnNum, m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double mMean = 0.0;
            for (int i=0;i<ncomp;i++) {
                mMean = mMean + x[i]*m[i];
            }
            return mMean*aRHS_TBis + aRChain_TBis;
        } else if (AnNum=="Num") {
            double h=0.01;
            double TUp = Temperature+h;
            double TDown = Temperature-h;
            return (aRHC(m, sigmaPure , epsI , ncomp , TUp , rho , x)-aRHC(m, sigmaPure , epsI , ncomp , TDown , rho , x))/2/h;
        } else {System.out.println("aRHC_T error!");return 0.0;}
    }
    /**
     * Product rule on m̄·aRHS: m_i·aRHS from ∂m̄/∂x_i = m_i, plus m̄·∂aRHS/∂x_i, plus the chain
     * derivative.
     */
    public static double[] aRHC_xi(String AnNum, double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[] res = new double[ncomp];
        if (AnNum=="An") {
            double aRHSBis = aRHS( m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double mMean = 0.0;
            double[] aRHS_xiBis = aRHS_xi(AnNum, m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double[] aRChain_xiBis = aRChain_xi(AnNum, m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            for (int i=0;i<ncomp;i++) {
                mMean = mMean + x[i]*m[i];
            }
            for (int i=0;i<ncomp;i++) {
                res[i] = m[i]*aRHSBis + mMean*aRHS_xiBis[i] + aRChain_xiBis[i];
            }
            return res;
        } else if (AnNum=="Num") {
            for (int i=0;i<ncomp;i++) {
                double xUp[] = x.clone();
                double xDown[] = x.clone();
                xUp[i] = x[i]*(1+1e-4);
                xDown[i] = x[i]*(1-1e-4);
                res[i] = (aRHC(m, sigmaPure , epsI , ncomp , Temperature , rho , xUp)-aRHC(m, sigmaPure , epsI , ncomp , Temperature , rho , xDown))/2/(x[i]*1e-4);
            }
            return res;
        } else {System.out.println("aRHC_xi error!");return res;}
    }
    
    /**
     * Arithmetic-mean pair diameter: 3.7 and 3.9 give 3.8.
     */
    public static double[][] sigmaij(double[] sigmaPure, int ncomp) {
        double[][] sigmaMix = new double[ncomp][ncomp];
        for (int i=0;i<ncomp;i++) {
            for (int j=0;j<ncomp;j++) {
                sigmaMix[i][j] = (sigmaPure[i]+sigmaPure[j])/2;
            }
        }
        return sigmaMix;
    }
    /**
     * Geometric mean reduced by kij: epsI 150 and 200 with kij 0.02 give 0.98·√30000 ≈ 169.7.
     */
    public static double[][] epsIij(double[] epsI, double[][] kij, int ncomp) {
        double[][] epsIMix = new double[ncomp][ncomp];
        for (int i=0;i<ncomp;i++) {
            for (int j=0;j<ncomp;j++) {
                epsIMix[i][j] = (1 - kij[i][j])*Math.sqrt(epsI[i]*epsI[j]);
            }
        }
        return epsIMix;
    }
    /**
     * Packing fraction, equal to zeta[3] but computed with a single loop.
     */
    public static double eta(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature, double rho , double[] x) {
        double[] dBis = d(sigmaPure, epsI, ncomp, Temperature);
        double sum=0;
        for (int j=0;j<ncomp;j++) {
            sum = sum + x[j]*m[j]*Math.pow(dBis[j],3);
        }
        double eta = Math.PI/6*rho*sum;
        return eta;
    }
    /**
     * Packing fraction divided by rho, which is why no density argument is taken.
     */
    public static double eta_rho(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature, double[] x) {
        double[] dBis = d(sigmaPure, epsI, ncomp, Temperature);
        double sum=0;
        for (int j=0;j<ncomp;j++) {
            sum = sum + x[j]*m[j]*Math.pow(dBis[j],3);
        }
        double res = Math.PI/6*sum;
        return res;
    }
    /**
     * Temperature derivative of eta through d³, i.e. 3·d²·d_T per component.
     */
    public static double eta_T(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[] dBis = d(sigmaPure, epsI, ncomp, Temperature);
        double[] d_TBis = d_T(sigmaPure, epsI, ncomp, Temperature);
        double sum=0;
        for (int i=0;i<ncomp;i++) {
            sum = sum + x[i]*m[i]*3*d_TBis[i]*Math.pow(dBis[i],2);
        }
        return Math.PI/6*rho*sum;
    }
    /**
     * Derivative of eta with respect to x_i, the same values as zeta_xi[3][i].
     */
    public static double[] eta_xi(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double[] res = new double[ncomp];
        double[] dBis = d(sigmaPure, epsI, ncomp, Temperature);
        for (int i=0;i<ncomp;i++) {
            res[i] = Math.PI/6*rho*m[i]*Math.pow(dBis[i],3);
        }
        return res;
    }
    /**
     * Two power series in eta up to eta^6, with coefficients that depend on m̄. For m̄ = 1 both
     * weights (m̄-1)/m̄ and (m̄-1)(m̄-2)/m̄² vanish and only row 0 of constantA and constantB is
     * used; for m̄ = 2 the second weight is 0.5 and the third 0.
     */
    public static double[] PerInt(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double x[]) {
        double etaBis = eta(m, sigmaPure, epsI, ncomp, Temperature, rho, x);
        double mMean = 0.0;
        double sum1 = 0;
        double sum2 = 0;
        double[] am = new double[7];
        double[] bm = new double[7];
        double[] I = new double[2];
        
        for (int i=0; i<ncomp; i++) {
            mMean = mMean + x[i]*m[i];
        }
        for (int i=0; i<7; i++) {
            am[i] = constantA[0][i]+(mMean-1)/mMean*constantA[1][i]+(mMean-1)*(mMean-2)/(mMean*mMean)*constantA[2][i];
            bm[i] = constantB[0][i]+(mMean-1)/mMean*constantB[1][i]+(mMean-1)*(mMean-2)/(mMean*mMean)*constantB[2][i];
        }
        for (int i=0; i<7; i++) {
            sum1 = sum1 + am[i]*Math.pow(etaBis,i);
            sum2 = sum2 + bm[i]*Math.pow(etaBis,i);
        }
        I[0] = sum1;
        I[1] = sum2;
        return I;
    }
    /**
     * Series derivative i·η^(i-1)·η_T; the i = 0 term is multiplied by zero, so with η > 0 it
     * contributes nothing.
     */
    public static double[] PerInt_T(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double x[]) {
        double etaBis = eta(m, sigmaPure, epsI, ncomp, Temperature, rho, x);
        double eta_TBis = eta_T(m, sigmaPure, epsI, ncomp, Temperature, rho, x);
        double mMean = 0.0;
        double sum1 = 0.0;
        double sum2 = 0.0;
        double[] am = new double[7];
        double[] bm = new double[7];
        double[] I = new double[2];
        
        for (int i=0; i<ncomp; i++) {
            mMean = mMean + x[i]*m[i];
        }
        for (int i=0; i<7; i++) {
            am[i] = constantA[0][i]+(mMean-1)/mMean*constantA[1][i]+(mMean-1)*(mMean-2)/(mMean*mMean)*constantA[2][i];
            bm[i] = constantB[0][i]+(mMean-1)/mMean*constantB[1][i]+(mMean-1)*(mMean-2)/(mMean*mMean)*constantB[2][i];
        }
        for (int i=0; i<7; i++) {
            sum1 = sum1 + am[i]*i*Math.pow(etaBis,(i-1))*eta_TBis;
            sum2 = sum2 + bm[i]*i*Math.pow(etaBis,(i-1))*eta_TBis;
        }        
        I[0] = sum1;
        I[1] = sum2;
        return I;
    }
    /**
     * res[0][k] and res[1][k] are ∂I/∂x_k: the change through eta uses zeta_xi[3][k], and the
     * change through m̄ uses am_xi and bm_xi.
     */
    public static double[][] PerInt_xi(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double mMean = 0.0;
        double etaBis = eta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double[] am = new double[7];
        double[] bm = new double[7];
        double[][] res = new double[2][ncomp];
        double[][] am_xi = new double[7][ncomp];
        double[][] bm_xi = new double[7][ncomp];
        double[][] zeta_xiBis = zeta_xi(m, sigmaPure, epsI, ncomp, Temperature, rho);
        for (int i=0;i<ncomp;i++) {
            mMean = mMean + x[i]*m[i];
        }
        for (int i=0;i<7;i++) {
            am[i] = constantA[0][i]+(mMean-1)/mMean*constantA[1][i]+(mMean-1)*(mMean-2)/(mMean*mMean)*constantA[2][i];
            bm[i] = constantB[0][i]+(mMean-1)/mMean*constantB[1][i]+(mMean-1)*(mMean-2)/(mMean*mMean)*constantB[2][i];
            for (int k=0;k<ncomp;k++) {
                // From d/dm̄[(m̄-1)/m̄] = 1/m̄² and d/dm̄[(m̄-1)(m̄-2)/m̄²] = (3 - 4/m̄)/m̄², each
                // multiplied by ∂m̄/∂x_k = m_k.
                am_xi[i][k] = m[k]/Math.pow(mMean,2)*constantA[1][i]+m[k]/Math.pow(mMean,2)*constantA[2][i]*(3-4/mMean);
                bm_xi[i][k] = m[k]/Math.pow(mMean,2)*constantB[1][i]+m[k]/Math.pow(mMean,2)*constantB[2][i]*(3-4/mMean);
            }
        }
        for (int k=0;k<ncomp;k++) {
            double sum1=0;double sum2=0;
            for (int i=0;i<7;i++) {
                sum1 = sum1 + am[i]*i*Math.pow(etaBis,(i-1))*zeta_xiBis[3][k] + am_xi[i][k]*Math.pow(etaBis,i);
                sum2 = sum2 + bm[i]*i*Math.pow(etaBis,(i-1))*zeta_xiBis[3][k] + bm_xi[i][k]*Math.pow(etaBis,i);
            }
            res[0][k] = sum1;
            res[1][k] = sum2;
        }
        return res;
    }
    /**
     * Double sums over pairs: res[0] uses ε_ij/T and res[1] uses (ε_ij/T)², both weighted by x_i
     * x_j m_i m_j σ_ij³, so res[0] scales as 1/T and res[1] as 1/T².
     */
    public static double[] MEpsSigma(double[] m, double[] sigmaPure , double[] epsI , double[][] kij , int ncomp , double Temperature , double[] x) {
        double[] res = {0,0};
        double[][] sigmaMix = sigmaij(sigmaPure, ncomp);
        double[][] epsIMix = epsIij(epsI, kij, ncomp);
        for (int i=0;i<ncomp;i++) {
            for (int j=0;j<ncomp;j++) {
                res[0] = res[0] + x[i]*x[j]*m[i]*m[j]*epsIMix[i][j]/Temperature*Math.pow(sigmaMix[i][j],3);
                res[1] = res[1] + x[i]*x[j]*m[i]*m[j]*Math.pow((epsIMix[i][j]/Temperature),2)*Math.pow(sigmaMix[i][j],3);
            }
        }
        return res;
    }
    /**
     * The factor 2·m_k·Σ_j is the derivative of the symmetric double sum, which holds only when
     * kij, and thus epsIMix, is symmetric.
     */
    public static double[][] MEpsSigma_xi(double[] m, double[] sigmaPure , double[] epsI , double[][] kij , int ncomp , double Temperature , double[] x) {
        double[][] res = new double[2][ncomp];
        double sum1,sum2;
        double[][] sigmaMix = sigmaij(sigmaPure, ncomp);
        double[][] epsIMix = epsIij(epsI, kij, ncomp);
        for (int k=0;k<ncomp;k++) {
            sum1 = 0.0;sum2 = 0.0;
            for (int j=0;j<ncomp;j++) {
                sum1 = sum1 + x[j]*m[j]*epsIMix[k][j]/Temperature*Math.pow(sigmaMix[k][j],3);
                sum2 = sum2 + x[j]*m[j]*Math.pow((epsIMix[k][j]/Temperature),2)*Math.pow(sigmaMix[k][j],3);
            }
            res[0][k] = 2*m[k]*sum1;
            res[1][k] = 2*m[k]*sum2;
        }
        return res;
    }
    /**
     * Dispersion compressibility factor, a function of eta and m̄; at eta = 0 both fractions
     * vanish and C1 = 1.
     */
    public static double C1(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double mMean = 0.0;
        double etaBis = eta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        for (int i=0;i<ncomp;i++) {
            mMean = mMean + x[i]*m[i];
        }
        return (1/(1 + mMean*(8*etaBis-2*Math.pow(etaBis,2))/Math.pow((1-etaBis),4)
        +(1-mMean)*(20*etaBis-27*Math.pow(etaBis,2)+12*Math.pow(etaBis,3)-2*Math.pow(etaBis,4))/Math.pow((1-etaBis)*(2-etaBis),2)));
    }
    /**
     * Derivative of C1 with respect to eta, written as -C1² times the derivative of the
     * denominator; at eta = 0 with m̄ = 1 it equals -(3·1 + 5) = -8.
     */
    public static double C2(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double mMean = 0.0;
        double etaBis = eta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double C1Bis = C1(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        for (int i=0;i<ncomp;i++) {
            mMean = mMean + x[i]*m[i];
        }        
        return (-Math.pow(C1Bis,2) *
            (mMean*(-4*Math.pow(etaBis,2)+20*etaBis+8)/Math.pow(1-etaBis,5)
            +(1-mMean)*(2*Math.pow(etaBis,3)+12*Math.pow(etaBis,2)-48*etaBis+40)/Math.pow((1-etaBis)*(2-etaBis),3))
        );
    }
    /**
     * Composition derivative of C1: C2 times ∂η/∂x_k plus -C1² times the change of the denominator
     * through m̄, scaled by m_k.
     */
    public static double[] C1_xi(double[] m, double[] sigmaPure , double[] epsI , int ncomp , double Temperature , double rho , double[] x) {
        double etaBis = eta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double C1Bis = C1(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double C2Bis = C2(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double[] res = new double[ncomp];
        double[][] zeta_xiBis = zeta_xi(m, sigmaPure , epsI , ncomp , Temperature , rho);
        for (int k=0;k<ncomp;k++) {
            res[k] = C2Bis*zeta_xiBis[3][k] - Math.pow(C1Bis,2)*(
            m[k]*(8*etaBis-2*Math.pow(etaBis,2))/Math.pow(1-etaBis,4)
            - m[k]*(20*etaBis-27*Math.pow(etaBis,2)+12*Math.pow(etaBis,3)-2*Math.pow(etaBis,4))/Math.pow((1-etaBis)*(2-etaBis),2));
        }
        return res;
    }
    /**
     * Dispersion part: a1 = -2π·rho·I1·res0 and a2 = -π·m̄·rho·C1·I2·res1 from MEpsSigma; mes does
     * not depend on rho.
     */
    public static double aRDisp(double[] m, double[] sigmaPure , double[] epsI , double[][] kij , int ncomp , double Temperature, double rho , double[] x) {
        double a1,a2;
        double mMean = 0.0;
        double C1Bis = C1(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double[] I = PerInt(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
        double[] mes = MEpsSigma( m, sigmaPure , epsI , kij , ncomp , Temperature , x);
        for (int i=0;i<ncomp;i++) {
            mMean = mMean + x[i]*m[i];
        }
        a1 = -2*Math.PI*rho*I[0]*mes[0];
        a2 = -Math.PI*mMean*mes[1]*rho*C1Bis*I[1];
        return a1 + a2;
    }
    /**
     * Since eta is proportional to rho, d(rho·I)/drho = Σ c_i (i+1) η^i, which is why sum1 and
     * sum2 use (i+1); d(C1)/drho becomes C2·eta/rho, giving the C2·eta·I2 term.
     */
    public static double aRDisp_rho(String AnNum, double[] m, double[] sigmaPure , double[] epsI , double[][] kij , int ncomp , double Temperature , double rho , double[] x) {
        if (AnNum == "An") {
            double mMean = 0.0, sum1, sum2;
            double etaBis = eta(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double C1Bis = C1(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double C2Bis = C2(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double I2 = PerInt(m, sigmaPure , epsI , ncomp , Temperature , rho , x)[1];
            double zet = zeta(m, sigmaPure , epsI , ncomp , Temperature , rho , x)[3];
            double[] mes = MEpsSigma( m, sigmaPure , epsI , kij , ncomp , Temperature , x);
            double[] ami = new double[7];
            double[] bmi = new double[7];
            for (int i=0;i<ncomp;i++) {
                mMean = mMean + x[i]*m[i];
            }
            for (int i=0;i<7;i++) {
                ami[i] = constantA[0][i]+(mMean-1)/mMean*constantA[1][i]+(mMean-1)*(mMean-2)/(mMean*mMean)*constantA[2][i];
                bmi[i] = constantB[0][i]+(mMean-1)/mMean*constantB[1][i]+(mMean-1)*(mMean-2)/(mMean*mMean)*constantB[2][i];
            }
            sum1=0;
            for (int i=0;i<7;i++) {
                sum1 = sum1 + ami[i]*(i+1)*Math.pow(etaBis,i);
            }
            sum2=0;
            for (int i=0;i<7;i++) {
                sum2 = sum2 + bmi[i]*(i+1)*Math.pow(etaBis,i);
            }
            return -2*Math.PI*sum1*mes[0] - Math.PI*mMean*mes[1]*(C1Bis*sum2+C2Bis*etaBis*I2);
        } else if (AnNum=="Num") {
            double h=1e-5*rho;
            double rhoUp = rho+h;
            double rhoDown = rho-h;
            return (aRDisp(m, sigmaPure , epsI , kij , ncomp , Temperature , rhoUp , x)-aRDisp(m, sigmaPure , epsI , kij , ncomp , Temperature , rhoDown, x))/2/h;
        } else {System.out.println("aRDisp_rho error!");return 0.0;}
    }
    /**
     * Because zet is proportional to rho, rho·6/π/zet reduces to 1/Σ x_j m_j d_j³ and the result
     * does not change with rho; the 1e30/constantNav factor is the same conversion as in
     * rhoNbToMolar.
     */
    public static double molar_rho(String AnNum, double[] m, double[] sigmaPure , double[] epsI , double[][] kij , int ncomp , double Temperature , double rho , double[] x) {
        double zet = zeta(m, sigmaPure , epsI , ncomp , Temperature , rho , x)[3];
        return rho*6/Math.PI/zet/constantNav*1e30;
    }
    /**
     * mes[0] scales as 1/T and mes[1] as 1/T², which gives the -I[0]/T and -2·C1·I[1]/T terms; the
     * numeric branch uses a ±0.001 K step.
     */
    public static double aRDisp_T(String AnNum, double[] m, double[] sigmaPure , double[] epsI , double[][] kij , int ncomp , double Temperature , double rho , double[] x) {
        if (AnNum == "An") {
            double mMean = 0.0;
            double C1Bis = C1(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double C2Bis = C2(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double eta_TBis = eta_T(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double[] mes = MEpsSigma( m, sigmaPure , epsI , kij , ncomp , Temperature , x);
            double[] I = PerInt(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double[] dI = PerInt_T(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            for (int i=0;i<ncomp;i++) {
                mMean = mMean + x[i]*m[i];
            }            
            return -2*Math.PI*rho*(dI[0]-I[0]/Temperature)*mes[0] - Math.PI*rho*mMean*mes[1]*(eta_TBis*C2Bis*I[1]+C1Bis*dI[1]-2*C1Bis*I[1]/Temperature);
        } else if (AnNum=="Num") {
            double h=0.001;
            double TUp = Temperature+h;
            double TDown = Temperature-h;
            return (aRDisp(m, sigmaPure , epsI , kij , ncomp , TUp , rho , x)-aRDisp(m, sigmaPure , epsI , kij , ncomp , TDown, rho , x))/2/h;
        } else {System.out.println("aRDisp_T error!");return 0.0;}
    }
    /**
     * Product rule on both dispersion terms: each of I, mes, m̄ and C1 is differentiated in turn
     * with respect to x_k while the others are held.
     */
    public static double[] aRDisp_xi(String AnNum, double[] m, double[] sigmaPure , double[] epsI , double[][] kij , int ncomp , double Temperature , double rho , double[] x) {
        double[] res = new double[ncomp];
        if (AnNum=="An") {
            double mMean = 0.0;
            double C1Bis = C1(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double[] I = PerInt(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double[] mes = MEpsSigma( m, sigmaPure , epsI , kij , ncomp , Temperature , x);
            double[] C1_xiBis = C1_xi(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double[][] I_xi = PerInt_xi(m, sigmaPure , epsI , ncomp , Temperature , rho , x);
            double[][] mes_xi = MEpsSigma_xi(m, sigmaPure , epsI , kij , ncomp , Temperature , x);
            for (int i=0;i<ncomp;i++) {
                mMean = mMean + x[i]*m[i];
            }
            for (int k=0;k<ncomp;k++) {
                res[k] = -2*Math.PI*rho*(I_xi[0][k]*mes[0]+I[0]*mes_xi[0][k])
                - Math.PI*rho*((m[k]*C1Bis*I[1]+mMean*C1_xiBis[k]*I[1]+mMean*C1Bis*I_xi[1][k])*mes[1]+mMean*C1Bis*I[1]*mes_xi[1][k]);
            }
            return res;
        } else if (AnNum=="Num") {
            for (int i=0;i<ncomp;i++) {
                double xUp[] = x.clone();
                double xDown[] = x.clone();
                xUp[i] = x[i]*(1+1e-4);
                xDown[i] = x[i]*(1-1e-4);
                res[i] = (aRDisp(m, sigmaPure , epsI , kij , ncomp , Temperature , rho , xUp)-aRDisp(m, sigmaPure , epsI , kij , ncomp , Temperature , rho , xDown))/2/(x[i]*1e-4);
            }
            return res;
        } else {System.out.println("aRDisp_xi error!");return res;}
    }
    /**
     * Divides by constantNav and multiplies by 1e30, the factor that turns a per-cubic-ångström
     * count into a per-cubic-metre one; rho = 0.01 gives 1e28/6.022e23 ≈ 16605.
     */
    public static double rhoNbToMolar(double rho) {
        return rho/constantNav*1e30;
    }
    /**
     * Inverse of rhoNbToMolar: 16605 gives back about 0.01.
     */
    public static double rhoMolarToNb(double rho) {
        return rho*constantNav/1e30;
    }
}
