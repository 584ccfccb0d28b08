package syviDex.trapp;

import syviDex.CTPbibSubstance;

/*
 Programme de calcul des viscosités et conductivités des mélanges purs
 Basé sur la méthode de Huber 1996 (viscosité et conductivité)
        de Huber 2003 (correction sur le calcul de la viscosité de la phase dense)
 */
public class Huber96_mix extends Huber {

    /**
     * Intermediate results are kept in fields and overwritten by each calculation, so the order of
     * Calc* calls decides which values are read.
     */
    double Tcm;            //Température critique du mélange                    [K]
    double Pcm;            //Pression critique du mélange                        [Pa]
    double vcm;            //Volume critique du mélange
    double eta_m;        //Paramètre de viscosité du mélange
    double Zcm;            //Facteur de compressibilité critique
    double Mm;            //Masse molaire de la molécule du mélange                [g/mol]
    double fm;            //Paramètre fm
    double hm;            //Paramètre hm
    double Fqm;            //Facteur Fqm
    double Fpm;            //Facteur Fpm
    double epsilonVisco;//Paramètre de viscosité epsilon
    double sigmaX;            //Valeur de sigma_m
    double Mx;            //Paramètre de viscosité M_m
    double gx;            //Paramètre de viscosité g_m
    double Bx;            //Paramètre de viscosité B_m

    double[] Fqi;        //Facteur Fqi
    double[] Fpi;        //Facteur Fpi
    double[] beta_i;    //Paramètre beta_i
    double[] Yi;        //Paramètre de viscosité Y_i
    double[] sigma_i;    //Paramètre de viscosité sigma_i

    double[][] gij; //Paramètre de viscosité g_ij
    double[][] hij; //Paramètre hij
    double[][] fij; //Paramètre fij
    double[][] Mij; //Parapètre Mij
    double[][] Bij; //Paramètre de viscosité B_ij
    double[][] sigma_ij; //Paramètre de viscosité sigma_ij
    double[][] theta_ij; //Paramètre de viscosité theta_ij
    double[][] eta_ij;  //Paramètre de viscosité eta_ij
    double[][] Aij;    //Paramètre de viscosité A_ij

    /**
     * Fixed 2x2, so CalcBij indexes past it and throws when nbComponents exceeds 2. CalcBij sets
     * only the diagonal; the off-diagonal entries stay 0 from allocation.
     */
    double[][] Kroenecker2 = new double[2][2];    // tenseur de kroenecker

    //paramètres de la molécule de référence

    double PcR;//                        [Pa]
    /**
     * Reference-fluid constants are set only by CalcViscosityConductivity. Methods using TcR, VcR,
     * M0 or omegaR called before it see 0.
     */
    double TcR;//                        [K]
    double omegaR;//                    Facteur acentrique
    double VcR;//                        [m3/mol]
    double ZcR;//                    Facteur de compressibilité critique
    double dipoleR;//                [debyes]
    double M0;//             [g/mol]

    public Huber96_mix(CTPbibSubstance tbs) {
        super(tbs);
    }

    /*
     TT          Température du fluide
     rho         Densité du fluide
     */

    public double[] CalcViscosityConductivity(double TT, double rho) {
        double[] res = new double[2];

        // nbTrapp == 1 selects propane with the 1996 correlations; any other value selects R134a
        // with the 2003 ones.
        if (tbs.nbTrapp == 1) //propane
        {
            PcR = 4.24766e6;
            TcR = 369.85;
            omegaR = 0.1523;
            VcR = 200.e-6;
            // ZcR = PcR*VcR/(R*TcR). For propane: 4.24766e6 * 200e-6 / (8.314472471 * 369.85) =
            // 849.53 / 3075.1, which is about 0.276.
            ZcR = PcR * VcR / (CTPbibSubstance.R * TcR);
            dipoleR = 0.08400;
            M0 = 44.096;

            // TRAPP : transports properties of reference fluids
            res[0] = CalcViscosityMixture1996(TT, rho);
            // Printed on every call, once per property.
            System.out.println("TRAPP viscosity: rho: " + rho);
            //Calcul conductivité
            res[1] = CalcConductivityMixture1996(TT, rho);
            System.out.println("TRAPP Conductivity: rho: " + rho);
        } else    //R134a
        {
            PcR = 4.0593e6;
            TcR = 374.21;
            omegaR = 0.32684;
            VcR = 1.99316e-4;
            ZcR = PcR * VcR / (CTPbibSubstance.R * TcR);
            dipoleR = 2.058;
            M0 = 102.03;

            // TRAPP
            res[0] = CalcViscosityMixture(TT, rho);
            System.out.println("TRAPP viscosity: rho: " + rho);
            //Calcul conductivité
            res[1] = CalcConductivityMixture(TT, rho);
            System.out.println("TRAPP Conductivity: rho: " + rho);
        }

        //Corrections vapeur / liquide saturés
        CalcTcm();
        double T_r = TT / Tcm;
        // rho is in mol/m3: below the critical density 1/Vcm (molar mean of the Vc, as Tcm) a state
        // gets the vapour correction, above it the liquid one.
        if (rho * tbs.CalcVcMix() < 1.) // vapeur saturé
        {
            // The 1/(1 - T_r) term diverges as TT approaches Tcm and gives infinity at TT = Tcm.
            res[0] *= vapViscCorr[0] + vapViscCorr[1] * T_r + vapViscCorr[2] * T_r * T_r + vapViscCorr[3] / (1 - T_r);
            res[1] *= vapCondCorr[0] + vapCondCorr[1] * T_r + vapCondCorr[2] * T_r * T_r + vapCondCorr[3] / (1 - T_r);
        } else  //liquide saturé
        {
            res[0] *= liqViscCorr[0] + liqViscCorr[1] * T_r + liqViscCorr[2] * T_r * T_r + liqViscCorr[3] / (1 - T_r);
            res[1] *= liqCondCorr[0] + liqCondCorr[1] * T_r + liqCondCorr[2] * T_r * T_r + liqCondCorr[3] / (1 - T_r);
        }

        // Only viscosity is rescaled; conductivity is returned as computed.
        res[0] *= 1.e-6;  //0.000001
        return res;
    }

    //--------- HUBER 96 -------//

    /*
     Calcul de la température critique du mélange par la règle simple de mélange [K]
     */
    public void CalcTcm() {
        Tcm = 0.0;
        for (int i = 0; i < tbs.nbComponents; i++)
            Tcm += tbs.compProp[i].Tc * tbs.zz[i];    //model e07
    }

    /*
     Calcul de la valeur du facteur Fpm0 pour le mélange [no-unit]
     */
    public void CalcFpm0(double TT) {
        Fpm = 0.0;
        for (int i = 0; i < tbs.nbComponents; i++) {

            // Zc is recomputed from Pc, Vc and Tc rather than read from compProp.
            double Zc = tbs.compProp[i].Pc * tbs.compProp[i].Vc / (tbs.compProp[i].Tc * CTPbibSubstance.R);
            double Fpi = 0.0;

            Fpi = Fp0(Zc, TT, tbs.compProp[i].Tc, tbs.compProp[i].Pc, tbs.compProp[i].dipole);
            Fpm += Fpi * tbs.zz[i];
        }
    }

    /*
     Calcul de la valeur du facteur Fqm0 pour le mélange [no-unit]
     */
    public void CalcFqm0() {
        // Fqm is fixed at 1 for every mixture; no component is treated as associating.
        Fqm = 1.;        //Facteur Fq=1 si composé non associé.
    }

    /*
     Calcul de la pression critique du mélange par la règle simple de mélange [Pa]
     */
    public void CalcPcm() {
        Pcm = 0.;
        double sommeZc = 0.;
        double sommeVc = 0.;

        for (int i = 0; i < tbs.nbComponents; i++) {
            double Zci = tbs.compProp[i].Pc * tbs.compProp[i].Vc / (tbs.compProp[i].Tc * CTPbibSubstance.R);
            sommeZc += tbs.zz[i] * Zci;
            sommeVc += tbs.zz[i] * tbs.compProp[i].Vc;
        }
        CalcTcm();
        // Pcm = R * Tcm * sum(z Zc) / sum(z Vc). Vc must be in m3/mol with Pc in Pa so that each
        // Zc is dimensionless.
        Pcm = CTPbibSubstance.R * Tcm * sommeZc / sommeVc;        //model e
    }

    /*
     Calcul de la masse molaire du mélange par la règle simple de mélange [g/mol]
     */
    public void CalcMm() {
        Mm = 0.;
        for (int i = 0; i < tbs.nbComponents; i++)
            Mm += tbs.compProp[i].M * tbs.zz[i];        //model e07
    }

    /*
     Calcul du paramètre eta du mélange[-]
     */
    public void CalcEtaMixture()    //Ref TRAPP Equation (13.5)
    {
        CalcTcm();
        CalcPcm();
        CalcMm();
        // Pcm is converted from Pa to bar before the fourth power, and the exponent is about 1/6:
        // eta = 0.176 * (Tc / (M^3 Pc^4))^(1/6).
        eta_m = 0.176 * Math.pow(Tcm / (Mm * Mm * Mm * Pcm / 100000. * Pcm / 100000. * Pcm / 100000. * Pcm / 100000.), 0.1666666666);        //model e08
    }

    /*
     Calcul de la viscosité résiduelle à pression nulle du mélange:

     les équations se trouvent aux pages 2 à 4
     On suppose que tous les composés du mélange sont non associés
     (En particulier, il n'y a pas de liaison H dans le mélange

     viscosity0       Viscosité résiduelle à pression nulle             [micropoise]
     */

    public double viscosityM0(double TT)
    {
        CalcTcm();
        CalcPcm();
        CalcMm();
        CalcEtaMixture();
        CalcFpm0(TT);
        CalcFqm0();

        double Tr = TT / Tcm;    //Important: eta_m sans dimension ici !

        double viscosity0 = 0.0;

        viscosity0 = (0.807 * Math.pow(Tr, 0.618) - 0.357 * Math.exp(-0.449 * Tr) + 0.340 * Math.exp(-4.058 * Tr) + 0.018) * Fpm / eta_m;
        // depuis [microPoise] jusqu à [mPas]
        return viscosity0 / 10.0;
    }

    /*
     Calcul des facteurs de forme fij et hij du mélange   [no unit]

     Equations page 16
     */

    public void CalcFij() {
        fij = new double[tbs.nbComponents][tbs.nbComponents];
        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                // Geometric mean of reduced critical temperatures; for i = j this is Tci/TcR.
                fij[i][j] = Math.pow((tbs.compProp[i].Tc / TcR * tbs.compProp[j].Tc / TcR), 0.5);    //model
            }
        }
    }

    public void CalcHij() {
        hij = new double[tbs.nbComponents][tbs.nbComponents];
        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                // Cube of the mean cube-root volume ratio; for i = j, (2x^(1/3))^3 / 8 = x, so hii
                // = Vci/VcR.
                hij[i][j] = Math.pow(Math.pow((tbs.compProp[i].Vc / VcR), 0.3333333) + Math.pow((tbs.compProp[j].Vc / VcR), 0.3333333), 3.) / 8.;    //model
            }
        }
    }

    public void CalcHm() {
        CalcHij();
        hm = 0.0;

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                hm += tbs.zz[i] * tbs.zz[j] * hij[i][j];
            }
        }
    }

    public void CalcFm() {
        CalcFij();
        CalcHm();
        double sumFH = 0.0;

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                sumFH += tbs.zz[i] * tbs.zz[j] * hij[i][j] * fij[i][j];
            }
        }
        // Mole-fraction-weighted average of fij with hij as weight. hm = 0 would divide by zero.
        fm = sumFH / hm;    //model
    }

    public void CalcMij()    // Mij = 2*Mi*Mj/(Mi+Mj)
    // Equation Page 17
    {
        Mij = new double[tbs.nbComponents][tbs.nbComponents];

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                // For i = j this gives Mi. For M = 44 and 102: 2*44*102/146 is about 61.5.
                Mij[i][j] = (2. * tbs.compProp[i].M * tbs.compProp[j].M / (tbs.compProp[i].M + tbs.compProp[j].M));    //model
            }
        }
    }

    public double CalcFViscoM()    // Page 17
    {
        CalcFij();
        CalcHij();
        CalcHm();
        CalcMij();

        double fEtaM = 0.0;

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                fEtaM += tbs.zz[i] * tbs.zz[j] * Math.pow((fij[i][j] * Mij[i][j]), 0.5) * Math.pow(hij[i][j], 1.3333333333);    //modèle
            }
        }
        // Divided by hm twice and scaled by M0^(-1/2). The conductivity factor uses M0^(+1/2)
        // instead.
        fEtaM = fEtaM / hm / hm * Math.pow(M0, -0.5);
        return fEtaM;
    }

    public void CalcSigma_i()        //Equations Page 17
    {
        sigma_i = new double[tbs.nbComponents];

        for (int i = 0; i < tbs.nbComponents; i++) {
            // Size scales with the cube root of Vc relative to the reference fluid, for which
            // sigma is 4.771.
            sigma_i[i] = 4.771 * Math.pow((tbs.compProp[i].Vc / VcR), 0.3333333);    //model
        }
    }

    public void CalcEpsilon(double rho)    //Equation Page 19
    {
        double sumZsigma = 0.0;

        CalcSigma_i();

        for (int i = 0; i < tbs.nbComponents; i++) {
            sumZsigma += tbs.zz[i] * Math.pow(sigma_i[i], 3);
        }

        // rho here is the mol/L value passed down from CalcViscosityMixture. epsilonVisco must
        // stay below 1, or gij divides by zero or changes sign.
        epsilonVisco = 0.00031536353716333333 * rho * sumZsigma;    //model e22
    }

    public void CalcTheta_ij()    //Equations Page 18
    {
        theta_ij = new double[tbs.nbComponents][tbs.nbComponents];
        CalcSigma_i();

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                double num = 0.0;
                double den = 0.0;

                // num and den depend on neither i nor j; they are the same for every pair.
                for (int k = 0; k < tbs.nbComponents; k++) {
                    num += tbs.zz[k] * sigma_i[k] * sigma_i[k];
                    den += tbs.zz[k] * sigma_i[k] * sigma_i[k] * sigma_i[k];
                }

                theta_ij[i][j] = sigma_i[i] * sigma_i[j] / (sigma_i[i] + sigma_i[j]) * num / den;    //model e23
            }
        }
    }

    public void CalcG_ij(double rho)    //Equations Page 18
    {
        gij = new double[tbs.nbComponents][tbs.nbComponents];

        CalcTheta_ij();
        CalcEpsilon(rho);

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                // As epsilonVisco approaches 1, every term grows without bound through the powers
                // of (1 - epsilonVisco).
                gij[i][j] = (1 / (1 - epsilonVisco) + 3 * epsilonVisco / Math.pow(1 - epsilonVisco, 2) * theta_ij[i][j] + 2 * epsilonVisco * epsilonVisco / Math.pow(1 - epsilonVisco, 3) * theta_ij[i][j] * theta_ij[i][j]);    //model e21
            }
        }
    }

    public void CalcEta_ij(double T) // Equation page 19
    {
        eta_ij = new double[tbs.nbComponents][tbs.nbComponents];

        CalcMij();
        CalcSigma_i();

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                // Mij*T must be non-negative and sigma_i[i] + sigma_i[j] nonzero.
                eta_ij[i][j] = 26.69 * Math.pow((Mij[i][j] * T), 0.5) / Math.pow((sigma_i[i] + sigma_i[j]) / 2, 2);    //model
            }//eta_ij en microPoise
        }
    }

    public void CalcBij(double TT, double rho)        // equations page 20, 9
    {
        CalcG_ij(rho);
        CalcEta_ij(TT);

        double alpha = 1.;    //To check
        double beta = 0.;
        double sum = 0.;

        Bij = new double[tbs.nbComponents][tbs.nbComponents];
        Kroenecker2[0][0] = 1.;
        Kroenecker2[1][1] = 1.;

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                for (int k = 0; k < tbs.nbComponents; k++) {
                    // With beta = 0 the second Kroenecker term always drops out. The sum runs over
                    // k for each fixed (i, j) and is reset after each entry.
                    sum += tbs.zz[i] * tbs.zz[k] * gij[i][k] / eta_ij[i][k] * Math.pow(tbs.compProp[k].M / (tbs.compProp[i].M + tbs.compProp[k].M), 2) * ((1. + alpha * tbs.compProp[i].M / tbs.compProp[k].M) * Kroenecker2[i][j] - beta * tbs.compProp[i].M / tbs.compProp[k].M * Kroenecker2[i][k]);    // model e13
                }
                Bij[i][j] = sum * 2.;
                sum = 0.;
            }
        }
    }

    public void CalcYi(double rho)    // equations page 19
    // rho used is mol/L
    {
        CalcSigma_i();
        CalcG_ij(rho);

        Yi = new double[tbs.nbComponents];

        // in case of binary mixture
        // the order of Yi is relative to the composition :
        // 1 -> 2
        for (int i = 0; i < tbs.nbComponents; i++) {
            double sum = 0.0;
            for (int j = 0; j < tbs.nbComponents; j++)
                sum += tbs.zz[j] * tbs.compProp[j].M / (tbs.compProp[j].M + tbs.compProp[i].M) * Math.pow((sigma_i[i] + sigma_i[j]) / 2, 3) * gij[i][j];
            // rho is in mol/L here, as it is everywhere the Enskog terms are computed.
            Yi[i] = tbs.zz[i] * (1. + 0.0010091633189226665 * rho * sum);    //model e16
        }

    }

    public void CalcBeta_i(double TT, double rho)    //Equation page 20
    {
        CalcBij(TT, rho);
        CalcYi(rho);

        beta_i = new double[2];
        // Cramer's rule on a 2x2 system: only binary mixtures work, since beta_i has length 2 and
        // only Bij[0..1][0..1] and Yi[0..1] are read. If the determinant is zero, the result is
        // infinite or NaN.
        beta_i[0] = (Bij[1][1] * Yi[0] - Bij[0][1] * Yi[1]) / (Bij[0][0] * Bij[1][1] - Bij[1][0] * Bij[0][1]);    //model e15
        beta_i[1] = (Bij[0][0] * Yi[1] - Bij[1][0] * Yi[0]) / (Bij[0][0] * Bij[1][1] - Bij[1][0] * Bij[0][1]);    //model
    }

    public double CalcDeltaViscoEnskog(double TT, double rho) {
        CalcBeta_i(TT, rho);
        double sum1 = 0.0;
        double sum2 = 0.0;
        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                sum2 += tbs.zz[i] * tbs.zz[j] * Math.pow((sigma_i[i] + sigma_i[j]) / 2, 6) * eta_ij[i][j] * gij[i][j];    //model
            }

            // beta_i has length 2, so this loop fails above two components.
            sum1 += beta_i[i] * Yi[i];
        }
        sum1 = sum1 + sum2 * 9.725e-07 * rho * rho;    // model e14

        CalcSigmaX();
        CalcGx(rho);
        double Yx = CalcYx(rho);
        double Bx = CalcBx(TT, rho);
        // Single-fluid analogue of solving B beta = Y, where the 1x1 system reduces to a division.
        double betaX = Yx / Bx;
        double enskogZero = CalcViscoEnskogXZero(TT);

        double enskogX = betaX * Yx + 9.725e-07 * rho * rho * Math.pow(sigmaX, 6) * enskogZero * gx;    // modele
        // The single-fluid Enskog value is subtracted from the mixture value, so only the
        // difference is added to the viscosity.
        sum1 -= enskogX;

        return sum1 / 10.0;
    }

    public void CalcSigmaX() {
        CalcSigma_i();
        double sum = 0.0;

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                sum += tbs.zz[i] * tbs.zz[j] * Math.pow(((sigma_i[i] + sigma_i[j]) / 2), 3);
            }
        }
        // Cube root of the mole-fraction average of the pair-diameter cubes.
        sigmaX = Math.pow(sum, 0.333333333);    // model e17
    }

    public void CalcMx() {
        CalcMij();
        CalcSigmaX();
        double sum = 0.0;

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                sum += tbs.zz[i] * tbs.zz[j] * Math.pow((sigma_i[i] + sigma_i[j]) / 2, 4) * Math.pow(Mij[i][j], 0.5);
            }
        }
        // Mx relies on the sigma_i computed by CalcSigmaX, so CalcSigmaX must run first.
        Mx = Math.pow(sum, 2) * Math.pow(sigmaX, -8);    //model e17
    }

    public double CalcViscoEnskogXZero(double TT)    //Equation page 21
    // This Enskog viscosity model includes the
    // viscosity ​​at zero density (page 22)
    // in calculation of correction
    {
        CalcMx();
        double res = 0.0;
        res = 26.69 * Math.pow((Mx * TT), 0.5) / sigmaX / sigmaX;    //model
        return res;
    }

    public void CalcGx(double rho)    //Equations page 21
    // For a binary mixture
    // chosen gx is gij for i = j = 1
    {
        CalcSigmaX();
        double e = 0.00031536353716333333 * rho * Math.pow(sigmaX, 3);
        // This is gij with theta = 1/2, the value CalcTheta_ij gives for identical sizes:
        // sigma*sigma/(2 sigma) * sigma^2/sigma^3 = 1/2. So 3e/(1-e)^2 * 1/2 and 2e^2/(1-e)^3 *
        // 1/4 give the factors seen here.
        gx = 1 / (1 - e) + 3 * e / (1 - e) / (1 - e) / 2 + e * e / (2 * (1 - e) * (1 - e) * (1 - e));    //model
    }

    public double CalcBx(double TT, double rho)    //Equation pages 21 et 9
    // in modèle e19
    {
        CalcGx(rho);
        double eta = CalcViscoEnskogXZero(TT);
        double res = gx / eta;
        return res;
    }

    public double CalcYx(double rho)    //Equations page 21
    // in modèle e18
    {
        CalcSigmaX();
        CalcGx(rho);
        // Same form as Yi for a single pseudo-component with zz = 1 and M/(M+M) = 1/2, hence the
        // division by 2.
        double Yx = 1 + 0.0010091633189226665 * rho * Math.pow(sigmaX, 3) * gx / 2.0;
        return Yx;
    }

    /*
     WilkeMethode
     Ideal contribution to the mixture viscosity by the Wilke rule,
     using Aij from CalcAij.
     */

    public double WilkeMethode(double TT) {
        CalcAij(TT);
        double res = 0.;
        double den = 0.;
        double[] eta0 = new double[tbs.nbComponents];

        for (int ii = 0; ii < tbs.nbComponents; ii++)    // calcul de eta_i0 /TRAPP paragraphe 6
            eta0[ii] = ChapmanEnskog(TT, tbs.compProp[ii].M, tbs.compProp[ii].Tc, tbs.compProp[ii].Vc);

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                // den is reset after each i. If every zz[j] is zero, den is 0 and the term is
                // infinite or NaN.
                den += tbs.zz[j] * Aij[i][j];
            }
            res += tbs.zz[i] * eta0[i] / den;
            den = 0;
        }

        return res;
    }

    /*
     CalcViscosityMixture
     calculation of ideal term
     + residual term
     + Enskog term
     the residual term uses VFR2003() here, VFR() in CalcViscosityMixture1996().

     viscosity units:	[Pa.s] (international system)
     viscosity result returned in [mPa.s]

     */
    public double CalcViscosityMixture(double TT, double rho) {
        double res = 0.0;

        CalcFpm0(TT);    //ideal.Fpm
        CalcHm();
        CalcFm();

        double ideal = 0.0;    //term (17-35. page 33)
        double test = 1.0;
        for (int i = 0; i < tbs.nbComponents; i++)
            test *= tbs.compProp[i].dipole;

        // The product is exactly 0.0 if any component has zero dipole. The Wilke rule is then used
        // for the whole mixture; otherwise viscosityM0 is used. A tiny nonzero dipole does not
        // count.
        if (test == 0.0)
        //for a mixture containing a non-dipolar compound,
        //the ideal contribution is calculated by the wilke method (eq. 6.6 & 6.2 page 5&6 TRAPP)
            ideal = WilkeMethode(TT);
        else
            ideal = viscosityM0(TT);

        // Enskog terms take rho in mol/L, so mol/m3 is divided by 1000. For example, 12000 mol/m3
        // becomes 12 mol/L. The residual correlation below still gets the unconverted rho.
        double rhoEnL = rho / 1000.0;    //mol/m3*1.e-3=mollitre
        double enskog = CalcDeltaViscoEnskog(TT, rhoEnL);
        // Temperature mapped onto the reference fluid through the shape factor fm. fm = 0 would
        // give infinity.
        double TT0 = TT / fm;
        double eta_R = VFR2003(TT0, rho, hm);    // RESIDUAL TERM correlation 2003
        double Fvisco = CalcFViscoM();

        res = ideal + eta_R * Fvisco + enskog;

        return res;
    }

    public double CalcViscosityMixture1996(double TT, double rho) {
        double res = 0.0;

        CalcFpm0(TT);    //ideal.Fpm (num)
        CalcHm();
        CalcFm();

        double ideal = 0.0;    //term (17-35. page 33)
        double test = 1.0;
        for (int i = 0; i < tbs.nbComponents; i++)
            test *= tbs.compProp[i].dipole;

        if (test == 0.0)
        //for a mixture containing a non-dipolar compound,
        //the ideal contribution is calculated by the wilke method (eq. 6.6 & 6.2 page 5&6 TRAPP)
            ideal = WilkeMethode(TT);
        else
            ideal = viscosityM0(TT);

        double rhoEnL = rho / 1000.0;    //mol/m3*1.e-3=mollitre
        double enskog = CalcDeltaViscoEnskog(TT, rhoEnL);
        double TT0 = TT / fm;
        double eta_R = VFR(TT0, rho, hm);    // RESIDUAL TERM correlation 1996
        double Fvisco = CalcFViscoM();

        res = ideal + eta_R * Fvisco + enskog;

        return res;
    }

    //Conductivity

    /*
     CalcAij


     parametres:		TT      temperature [K]

     Rappel de l'equation pour le mélange non-dipolaire.   Eq (6.6)

     Calcul de Aij =phi_ij
     */
    public void CalcAij(double TT) {
        Aij = new double[tbs.nbComponents][tbs.nbComponents];

        double RTTC = 0.;
        // e = 1 leaves Aij unscaled.
        double e = 1.;            //==s==1 si on se contente d'adopter le modele TRAPP //RP Model
        double viscosity0 = 0.0;
        double lamda0[] = new double[tbs.nbComponents];

        for (int ii = 0; ii < tbs.nbComponents; ii++) {
            if (tbs.compProp[ii].dipole == 0.) {
                viscosity0 = ChapmanEnskog(TT, tbs.compProp[ii].M, tbs.compProp[ii].Tc, tbs.compProp[ii].Vc);
            } else    //Lucas_Calc
            {
                double Fp0 = Fp0(tbs.compProp[ii].Zc, TT, tbs.compProp[ii].Tc, tbs.compProp[ii].Pc, tbs.compProp[ii].dipole);    // facteur cinétique Fp0 ou (Fp^0)
                double E = E(tbs.compProp[ii].Tc, tbs.compProp[ii].Pc, tbs.compProp[ii].M);    // paramètre E
                viscosity0 = Lucas(TT, tbs.compProp[ii].Tc, Fp0, E);    // Corrélation de Lucas pour la viscosité à P nulle
            }
            lamda0[ii] = Lamda0(TT, viscosity0, tbs.compProp[ii].M, ii);
        }

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) //i=j=0 et i=j=1 pour mélange binaire
            {


                // Pc is in Pa here while CalcEtaMixture uses bar. Only the j/i ratio of (Tc M^3 /
                // Pc^4)^(1/6) is used, so the pressure unit cancels.
                double coeff = Math.pow(tbs.compProp[j].Tc * Math.pow(tbs.compProp[j].M, 3) / Math.pow(tbs.compProp[j].Pc, 4), 0.1666666667) / Math.pow(tbs.compProp[i].Tc * Math.pow(tbs.compProp[i].M, 3) / Math.pow(tbs.compProp[i].Pc, 4), 0.1666666667);
                // For i = j, coeff = 1 and RTTC = 1, so Aii = (1+1)^2 / sqrt(8*2) = 4/4 = 1.
                RTTC = coeff * (Math.exp(0.0464 * TT / tbs.compProp[i].Tc) - Math.exp(-0.2412 * TT / tbs.compProp[i].Tc)) / (Math.exp(0.0464 * TT / tbs.compProp[j].Tc) - Math.exp(-0.2412 * TT / tbs.compProp[j].Tc));

                Aij[i][j] = e * Math.pow((1 + Math.pow(RTTC, 0.5) * Math.pow((tbs.compProp[i].M / tbs.compProp[j].M), 0.25)), 2) / Math.pow(8 * (1 + tbs.compProp[i].M / tbs.compProp[j].M), 0.5);        //model e4

            }
        }
    }

    /*
     CalcLamdaMixtureZero
     parametres:		TT      temperature [K]

     Cette methode calcule le coeff de conductivité du mélange non-dipolaire à ro=0
     Rappel de l'equation du mélange non-dipolaire, on exclue de cette equation le cas du mélange
     de substances dipolaire (les cas binaires dipolaire à dipolaire ne se trouvent pas là)
      (eq. 6.6 page 5 in TRAPP)

     */
    public double CalcLamdaMixtureZero(double TT)    //eq. 6.6 in TRAPP
    {
        CalcAij(TT);

        double res = 0.;
        double den = 0.;
        double[] lamda0 = new double[tbs.nbComponents];

        for (int ii = 0; ii < tbs.nbComponents; ii++) {
            double eta = ChapmanEnskog(TT, tbs.compProp[ii].M, tbs.compProp[ii].Tc, tbs.compProp[ii].Vc);
            lamda0[ii] = Lamda0(TT, eta, tbs.compProp[ii].M, ii);
        }

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++)
                den += tbs.zz[j] * Aij[i][j];
            // Same Wilke-type rule as WilkeMethode, applied to conductivity.
            res += tbs.zz[i] * lamda0[i] / den;
            den = 0.0;
        }
        return res;
    }

    /*
     CalcFLamdaM
     RETOURNE: 		Fm lamda (corrigé, pas comme RP).

     Cette methode calcule le facteur de forme en fonction de la masse moléculaire de chaque gaz et de leur fraction molaire dans le mélange
     On reprend les valeurs de hij, Mij et fij calculées pour le cas viscosité Fviscom.

     Equation page 17 in Trapp

     */

    public double CalcFLamdaM()    // Page 17
    {
        CalcFij();
        CalcHij();
        CalcHm();
        CalcMij();

        double fLamdaM = 0.0;

        for (int i = 0; i < tbs.nbComponents; i++) {
            for (int j = 0; j < tbs.nbComponents; j++) {
                // Unlike the viscosity factor, fij is divided by Mij under the root.
                fLamdaM += tbs.zz[i] * tbs.zz[j] * (Math.pow((fij[i][j] / Mij[i][j]), 0.5)) * Math.pow(hij[i][j], 1.3333333333);    //model e0
            }
        }

        fLamdaM = fLamdaM / hm / hm * Math.pow(M0, 0.5);

        return fLamdaM;

    }

    /*
     AcentricFactorM

     Cette methode calcule la valeur obtenue pour Wm, le facteur acentrique
     obtenu a partir des valeurs de facteur acentrique de chaque composant du mélange
     et de leur fraction molaire
     */
    public double AcentricFactorM() {
        double acentricFactorM = 0.;

        for (int i = 0; i < tbs.nbComponents; i++)
            acentricFactorM += tbs.zz[i] * tbs.compProp[i].omega;

        return acentricFactorM;
    }

    /*
     CalcXLamdaM

     Cette methode calcule Xconductivité en fonction du facteur acentrique.
     On compare le facteur acentrique obtenu pour Wm et celui de la molecule de reference.

     Equation page 18 in Trapp
     */
    public double CalcXLamdaM1996() {
        double omegaM = 0.;
        omegaM = AcentricFactorM();
        // omegaM = omegaR gives exactly 1. The denominator vanishes when omegaM - omegaR is about
        // 1.98.
        double XLamdaM = Math.pow(((1 + 2.1866 * (omegaM - omegaR) / (1 - 0.505 * (omegaM - omegaR)))), 0.5);

        return XLamdaM;
    }

    /*
     CalcConductivityMixture
     calculation of Lamda0 term
     + Lamda resiudal
     + Lamda Enskog   non-utilise (pour le moment)
     the residual term uses LamdaFR2003() here, LamdaFR() in CalcConductivityMixture1996().

     conductivity units:	[W/(m.K)] (international system)
     conductivity result returned in [W/(m.K)]

     Cette methode calcule le coefficient de conductivité du mélange
     Le coefficient de conductivité total du mélange est égal a :
     terme a ro=0 +terme residuel (entre accolades sur le document Trapp)
     */
    public double CalcConductivityMixture(double TT, double rho) {
        double res = 0.0;

        CalcHm();
        CalcFm();

        double ideal = CalcLamdaMixtureZero(TT);

        double T0 = TT / fm;
        // LamdaFR2003 output is scaled by 0.001 before the shape factor is applied.
        double lamdaR = LamdaFR2003(T0, rho, hm) * 0.001;    //Terme résiduel corrigé (cette methode est appropriée pour les composants associéés via H)
        double FLamdaM = CalcFLamdaM();
        res = ideal + lamdaR * FLamdaM;

        return res;

    }


    /*
      Cette methode calcule le coefficient de conductivité du mélange
      Le coefficient de conductivité total du mélange est égal a :
      terme a ro=0 + Xconductivité.terme residuel (entre accolades sur le document Trapp)
      */
    public double CalcConductivityMixture1996(double TT, double rho) {
        double res = 0.0;

        CalcHm();
        CalcFm();

        double ideal = CalcLamdaMixtureZero(TT);

        double T0 = TT / fm;
        double lamdaR = LamdaFR(T0, rho, hm) * 0.001;    //Terme résiduel corrigé (cette methode est appropriée pour les composants associéés via H)
        double FLamdaM = CalcFLamdaM();
        double XLamdaM = CalcXLamdaM1996();
        // Only the 1996 form multiplies by XLamdaM.
        res = ideal + lamdaR * FLamdaM * XLamdaM;

        return res;

    }
}
