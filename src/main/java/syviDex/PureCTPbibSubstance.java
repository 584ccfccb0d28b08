/*
 * Wraps a single-component fluid model to answer saturation queries and inverse state lookups:
 * temperature from enthalpy or entropy at fixed pressure, and pressure from entropy or enthalpy at
 * fixed temperature. Each inverse method first checks the two-phase band at the saturation point
 * and returns the quality directly when the target lies inside it. Otherwise it stores its targets
 * in shared fields (Hparam, Sparam, Pparam, Tparam), sets callFunction and hands a one-unknown
 * problem to solveWithMinPack. fcn reads callFunction and those fields to compute the residual
 * through calcSubstance, so the fields must be set before solving. methodeTrapezes integrates heat
 * capacity numerically to give enthalpy and entropy terms.
 */
package syviDex;

import syviDex.util.CpGeneralisee;
import syviDex.util.EnthalpieEntropie;

public class PureCTPbibSubstance extends CTPbibSubstance {

    public PureCTPbibSubstance() {
        super();
    }

    public PureCTPbibSubstance( String systName, String systFile ) {
        super( systName, systFile );
    }

    // Returns saturation pressure
    public double getSatPressure( double T, double x ) throws MonoPhaseException {
        return fluidModel.getSatPressure( T, x );
    }

    public double getSatTemperature( double P, double x )
    throws MonoPhaseException {
        return fluidModel.getSatTemperature( P, x );
    }

    /**
     * Builds a starting value for the unknown, then solves. For "Psat" the guess comes from the
     * component's own psat_T when codePsat is 1, else from a reduced-temperature correlation
     * scaled by Pc; for "Tsat" it comes from Tsat_P. Any other callFunction leaves the guess at 0.
     * callFunction is stored in the field first so the solver's residual sees it.
     */
    protected double getFugacityEquality( String callFunction, double param,
                                          int i ) {
        double[] init = new double[2];
        this.callFunction = callFunction;
        // *******************************************************************************
        // Psat correlation by substance
        // *******************************************************************************
        if ( callFunction.equals( "Psat" ) ) {
            Tparam = param;
            double PP;
            if ( compProp[i].codePsat == 1 ) {
                PP = compProp[i].psat_T( Tparam );
                init[1] = PP;
            } else {
                // Reduced temperature divides by component 0's Tc; T = 300 with Tc = 600 gives Tr
                // = 0.5, and exp of the expression times Pc becomes the guess.
                Tr = Tparam / ( compProp[0].Tc );
                double INT = 5.92714 - 6.09648 / Tr - 1.28862 *
                             Math.log( Tr ) +
                             0.169347 * Math.pow( Tr, 6 ) +
                             compProp[i].omega *
                             ( 15.2518 - 15.6875 / Tr - 13.4721 * Math.log( Tr ) +
                               0.43577 * Math.pow( Tr, 6 ) );
                PP = Math.exp( INT ) * ( compProp[i].Pc );
                init[1] = PP;
            }
        }
        if ( callFunction.equals( "Tsat" ) ) {
            Pparam = param;
            double TT = compProp[i].Tsat_P( Pparam );
            init[1] = TT;
        }
        // Solver arrays are indexed from 1, so init[0] and result[0] are unused and element 1
        // holds the solved unknown.
        double[] result = solveWithMinPack( 1, callFunction, init, 1.0e-6 );
        return result[1];
    }

    // Returns a characteristic from specified enthalpy and pressure
    public double[] getT_from_hP( double h, double P ) {
        // Only res[0] (temperature) and res[1] (quality) are filled; the other elements stay zero.
        double[] res = new double[2 * nbComponents + 1];
        double[] init = new double[2];
        Hparam = h;
        Pparam = P;
        double Tsat = 300.0;
        // If saturation fails, the stack trace is printed and Tsat keeps 300.0, so the two-phase
        // check below still runs against that value.
        try {
            Tsat = getSatTemperature( P, 0.0 );
        } catch ( MonoPhaseException e ) {
            e.printStackTrace();
        }
        if ( debug )
            System.out.println( "Tsat: " + Tsat + "  Tc: " + mixTc );
        double hl = 0., hv = 0.;
        // Below mixTc a liquid-vapour band exists at this pressure; element 0 of calcSubstance at
        // quality 0 and at quality 1 gives its liquid and vapour ends.
        if ( Tsat < mixTc ) {
            // recherche enthalpie a la TSat et xx=0.
            double[] res2 = calcSubstance( Tsat, P, 0.0 );
            hl = res2[0];
            // recherche enthalpie a la Tsat et xx=1.
            res2 = calcSubstance( Tsat, P, 1.0 );
            hv = res2[0];

            if ( debug )
                System.out.println( "hl: " + hl + "  hv: " + hv );
            // Inside the band the temperature is Tsat and quality is linear in h: hl = 100, hv =
            // 300, h = 250 gives xx = 0.75.
            if ( h >= hl && h <= hv ) {
                // check the quality and stop
                double xx = ( h - hl ) / ( hv - hl );
                res[0] = Tsat;
                res[1] = xx;
                if ( debug )
                    System.out.println( "h: " + h + "  xx: " + xx );
                return res;
            } else {
                // Outside the two-phase band the guess lies on the side of Tsat where h lies.
                init[1] = ( h > hv ) ? ( Tsat + Tmaxi ) / 2. : ( Tsat + Tmini ) / 2.;
            }
        } else {
            // At or above mixTc there is no band, so the guess sits midway between mixTc and
            // Tmaxi.
            init[1] = ( mixTc + Tmaxi ) / 2.;
        }
        // A nonzero TinitEst overrides every computed guess; zero means no estimate was given.
        if ( TinitEst != 0. )
            init[1] = TinitEst;
        // Must be set before solving because fcn selects the invhP residual by this value.
        callFunction = "invhP";
        double[] result = solveWithMinPack( 1, callFunction, init, 1.0e-6 );
        res[0] = result[1];
        // The solved branch always reports quality 1.0, the same quality the residual functions
        // evaluate at.
        res[1] = 1.0;
        return res;
    }

    // Returns a characteristic from specified entropy and pressure
    public double[] getT_from_sP( double s, double P ) {
        double[] res = new double[2 * nbComponents + 1];
        double[] init = new double[2];
        Sparam = s;
        Pparam = P;
        double Tsat = 300.0;
        try {
            Tsat = getSatTemperature( P, 0.0 );
        } catch ( MonoPhaseException e ) {
            e.printStackTrace();
        }
        if ( debug )
            System.out.println( "Tsat: " + Tsat + "  Tc: " + mixTc );

        double sl = 0., sv = 0.;
        if ( Tsat < mixTc ) {
            // recherche entropie a la TSat et xx=0.
            double[] res2 = calcSubstance( Tsat, P, 0.0 );
            // Element 5 of the calcSubstance result is what s is compared against, as in
            // getEntropyResidual.
            sl = res2[5];
            // recherche entropie a la Tsat et xx=1.
            res2 = calcSubstance( Tsat, P, 1.0 );
            sv = res2[5];
            if ( debug ) {
                System.out.println( "sl: " + sl + "  sv: " + sv );
            }
            if ( s >= sl && s <= sv ) {
                // check the quality and stop
                double xx = ( s - sl ) / ( sv - sl );
                res[0] = Tsat;
                res[1] = xx;
                return res;
            } else {
                init[1] = ( s > sv ) ? ( Tsat + Tmaxi ) / 2. : ( Tsat + Tmini ) / 2.;
            }
        } else {
            init[1] = ( mixTc + Tmaxi ) / 2.; // On suppose que s est
            // dans la zone vapeur !!!
        }
        if ( TinitEst != 0. )
            init[1] = TinitEst;
        callFunction = "invsP";
        double[] result = solveWithMinPack( 1, callFunction, init, 1.0e-6 );
        res[0] = result[1];
        res[1] = 1.0;
        return res;
    }

    // Returns a characteristic from specified entropy and temperature
    public double[] getP_from_sT( double s, double T ) {
        double[] res = new double[2 * nbComponents + 1];
        double[] init = new double[2];
        Sparam = s;
        Tparam = T;
        double Psat = 1.0e5;
        try {
            Psat = getSatPressure( T, 0.0 );
        } catch ( MonoPhaseException e ) {
            e.printStackTrace();
        }
        if ( debug )
            System.out.println( "Psat: " + Psat + "Pc: " + mixPc );
        double sl = 0., sv = 0.;
        // Here the band is tested at fixed T: Psat below mixPc means two phases can coexist at
        // this temperature.
        if ( Psat < mixPc ) {
            // recherche entropie a la PSat et xx=0.
            double[] res2 = calcSubstance( T, Psat, 0.0 );
            sl = res2[5];
            // recherche entropie a la Psat et xx=1.
            res2 = calcSubstance( T, Psat, 1.0 );
            sv = res2[5];

            if ( debug )
                System.out.println( "sl: " + sl + "  sv: " + sv );
            if ( s >= sl && s <= sv ) {
                // check the quality and stop
                double xx = ( s - sl ) / ( sv - sl );
                // Pressures are returned divided by 1.0e5, so a Psat of 2.5e5 comes back as 2.5;
                // quality follows the same linear rule as in getT_from_hP.
                res[0] = Psat / 1.0e5;
                res[1] = xx;
                return res;
            } else {
                // The starting guess is half of mixPc here, or half of Psat for a vapour.
                init[1] = ( s > sv ) ? Psat / 2. : ( mixPc ) / 2.;
            }
        } else {
            init[1] = ( mixPc + Pmaxi ) / 2.; // On suppose que s est
            // dans la zone vapeur !!!
        }
        if ( PinitEst != 0. )
            init[1] = PinitEst;
        callFunction = "invsT";
        double[] result = solveWithMinPack( 1, callFunction, init, 1.0e-6 );
        // The solver works in the same units as Psat, so its result is scaled the same way before
        // returning.
        res[0] = result[1] / 1.0e5;
        res[1] = 1.0;
        return res;
    }

    // Returns a characteristic from specified enthalpy and temperature
    public double[] getP_from_hT( double h, double T ) {
        double[] res = new double[2 * nbComponents + 1];
        double[] init = new double[2];
        Hparam = h;
        Tparam = T;
        double Psat = 1.0e5;
        try {
            Psat = getSatPressure( T, 0.0 );
        } catch ( MonoPhaseException e ) {
            e.printStackTrace();
        }
        if ( debug )
            System.out.println( "Psat: " + Psat + "Pc: " + mixPc );
        double hl = 0., hv = 0.;
        if ( Psat < mixPc ) {
            // recherche enthalpie a la PSat et xx=0.
            double[] res2 = calcSubstance( T, Psat, 0.0 );
            hl = res2[0];
            // recherche enthalpie a la Psat et xx=1.
            res2 = calcSubstance( T, Psat, 1.0 );
            hv = res2[0];

            if ( debug )
                System.out.println( "hl: " + hl + "  hv: " + hv );
            if ( h >= hl && h <= hv ) {
                // check the quality and stop
                double xx = ( h - hl ) / ( hv - hl );
                res[0] = Psat / 1.0e5;
                res[1] = xx;
                return res;
            } else {
                // As for entropy, h above hv starts from Psat/2 and h below hl from mixPc/2.
                init[1] = ( h > hv ) ? Psat / 2. : ( mixPc ) / 2.;
            }
        } else {
            init[1] = ( mixPc + Pmaxi ) / 2.; // On suppose que h est
            // dans la zone vapeur !!!
        }
        if ( PinitEst != 0. )
            init[1] = PinitEst;
        callFunction = "invhT";
        double[] result = solveWithMinPack( 1, callFunction, init, 1.0e-6 );
        res[0] = result[1] / 1.0e5;
        res[1] = 1.0;
        return res;
    }

    /**
     * Solver callback: super.fcn runs first, then the branch chosen by callFunction writes its
     * residual into fvec[1] from the unknown x[1] and the stored targets. Each branch reassigns
     * callFunction to its own value, and the strings are distinct, so at most one branch matches
     * per call.
     */
    public void fcn( int mm, int n, double[] x, double[] fvec, int[] iflag ) {

        // **************************************************************************
        // calculation of the function at the current solution point
        // **************************************************************************
        super.fcn( mm, n, x, fvec, iflag );

        double TT = 300.0;
        double PP = 1.0;

        // iflag[1] equal to 1 counts a function evaluation and 2 counts a Jacobian evaluation.
        if ( iflag[1] == 1 ) {
            nfev++;
        }
        if ( iflag[1] == 2 ) {
            njev++;
        }

        // *******************************************************************************
        if ( callFunction.equals( "invhP" ) ) {
            // For invhP and invsP the unknown is temperature and pressure stays fixed at Pparam.
            TT = x[1];
            PP = Pparam;
            fvec[1] = getEnthalpyResidual( Hparam, PP, x );
            callFunction = "invhP";
            if ( debug )
                System.out.println( "fvec[1]: " + fvec[1] + "  x[1]: " + x[1] );
        }
        // *******************************************************************************
        if ( callFunction.equals( "invsP" ) ) {
            TT = x[1];
            PP = Pparam;
            fvec[1] = getEntropyResidual( Sparam, PP, x );
            callFunction = "invsP";
            if ( debug )
                System.out.println( "fvec[1]: " + fvec[1] + "  x[1]: " + x[1] );
        }
        // *******************************************************************************
        if ( callFunction.equals( "invsT" ) ) {
            // For invsT and invhT the unknown is pressure, with temperature fixed at Tparam.
            PP = x[1];
            TT = Tparam;

            fvec[1] = getEntropyResidual2( Sparam, x, TT );
            callFunction = "invsT";
            if ( debug )
                System.out.println( "fvec[1]: " + fvec[1] + "  x[1]: " + x[1] );
        }
        // *******************************************************************************
        if ( callFunction.equals( "invhT" ) ) {
            PP = x[1];
            TT = Tparam;

            fvec[1] = getEnthalpyResidual2( Hparam, x, TT );
            callFunction = "invhT";
            if ( debug )
                System.out.println( "fvec[1]: " + fvec[1] + "  x[1]: " + x[1] );
        }
        // *******************************************************************************
        if ( callFunction.equals( "adjustmentMC" ) ) {
            // adjustmentMC overwrites the second and third residuals from super.fcn with zero;
            // fvec[1] is left as super.fcn set it.
            fvec[2] = 0.0;
            fvec[3] = 0.0;
            callFunction = "adjustmentMC";
            if ( debug )
                System.out.println( "fvec[1]: " + fvec[1] + "  x[1]: " + x[1] );
            if ( debug )
                System.out.println( "x[2]: " + x[2] + "  x[3]: " + x[3] );
        }

        // *******************************************************************************
        if ( callFunction.equals( "searchForFCoef" ) ) {
            // Residuals for searchForFCoef come from super.fcn; this branch only prints them in
            // debug mode.
            TT = Tparam;
            callFunction = "searchForFCoef";

            if ( debug )
                System.out.println( "fvec[1]: " + fvec[1] + "  x[1]: " + x[1] );
            if ( debug )
                System.out.println( "fvec[2]: " + fvec[2] + "  x[2]: " + x[2] );
        }
    }

    // Section: Functions used to solve h,P, so, P problems

    protected double getEnthalpyResidual( double h, double PP, double[] x ) {
        // called by fcn
        double[] res = calcSubstance( x[1], PP, 1.0 );
        // Residual is target minus computed value at quality 1.0 and is zero at the solution: h =
        // 2800 against a computed 2750 gives 50.
        double critere = h - res[0];
        return critere;
    }

    protected double getEnthalpyResidual2( double h, double[] x, double TT ) {
        // called by fcn
        double[] res = calcSubstance( TT, x[1], 1.0 );
        // Same enthalpy residual with temperature fixed and pressure x[1] varying.
        double critere = h - res[0];
        return critere;
    }

    protected double getEntropyResidual( double s, double PP, double[] x ) {
        // called by fcn
        double[] res = calcSubstance( x[1], PP, 1.0 );
        // Entropy counterpart, reading element 5 of the calcSubstance result.
        double critere = s - res[5];
        return critere;
    }

    protected double getEntropyResidual2( double s, double[] x, double TT ) {
        // called by fcn
        double[] res = calcSubstance( TT, x[1], 1.0 );
        double critere = s - res[5];
        return critere;
    }

    public double[] calcSubstance( double T, double P, double x ) {
        // All calcSubstance calls in this class, including every residual evaluation, reach
        // fluidModel here.
        return fluidModel.calcSubstance( T, P, x );
    }

    // ----------------METHODES POUR CALCULER H et S A PARTIR DU POINT DE BULLE-------------------------
    protected EnthalpieEntropie methodeTrapezes( int nbtrapezes, double x1, double x2, double P ){

        // Integrates Cp and Cp/T over temperature from x1 to x2 by the trapezoid rule with
        // nbtrapezes equal steps. For example, x1 = 300, x2 = 400 and nbtrapezes = 10 give pas =
        // 10, and each step adds 10 times the mean of its two end values. With nbtrapezes 0 the
        // loop never runs and h is 0.
        CpGeneralisee f1 = new CpGeneralisee(), f2 = new CpGeneralisee();
        EnthalpieEntropie hs = new EnthalpieEntropie();
        double pas = ( x2 - x1 ) / nbtrapezes;
        double aireh = 0, aires = 0;

        // cas comes from component 0's name and is only used by fonctionCp in the general branch.
        int cas = numeroCas( compProp[0].name );

        // codeCp 2 selects the hyperbolic heat-capacity form computed inline at each bound, with
        // the sum divided by 1000.
        if ( compProp[0].codeCp == 2 ) {

            for ( int i = 0; i < nbtrapezes; i++ ) {
                double borneinf = x1 + i * pas;
                double bornesup = borneinf + pas;

                f1.Cp = ( compProp[0].A +
                          compProp[0].B *
                          Math.pow( compProp[0].C / borneinf /
                                    sinh( compProp[0].C / borneinf ), 2 ) +
                          compProp[0].D *
                          Math.pow( compProp[0].E / borneinf /
                                    cosh( compProp[0].E / borneinf ), 2 ) ) /
                        1000;

                f2.Cp = ( compProp[0].A +
                          compProp[0].B *
                          Math.pow( compProp[0].C / bornesup /
                                    sinh( compProp[0].C / bornesup ), 2 ) +
                          compProp[0].D *
                          Math.pow( compProp[0].E / bornesup /
                                    cosh( compProp[0].E / bornesup ), 2 ) ) /
                        1000;

                // Cp/T at each bound is the entropy integrand, paired with Cp for enthalpy.
                f1.CpT = f1.Cp / borneinf;
                f2.CpT = f2.Cp / bornesup;

                aireh += pas * ( f1.Cp + f2.Cp ) / 2;
                aires += pas * ( f1.CpT + f2.CpT ) / 2;
            }

            hs.h = aireh;
            // Subtracting R * ln(P) requires P > 0, and P = 1 adds nothing.
            hs.s = aires - R * Math.log( P );
            return hs;

        }
        // Other codes get both Cp and Cp/T at each bound from fonctionCp for this case number.
        for ( int i = 0; i < nbtrapezes; i++ ) {
            double borneinf = x1 + i * pas;
            double bornesup = borneinf + pas;
            f1 = fonctionCp( cas, borneinf );
            f2 = fonctionCp( cas, bornesup );
            aireh += pas * ( f1.Cp + f2.Cp ) / 2;
            aires += pas * ( f1.CpT + f2.CpT ) / 2;

        }
        hs.h = aireh;
        hs.s = aires - R * Math.log( P );

        return hs;

    }

    /**
     * Built from Math.exp, so an |x| above about 709 overflows to infinity, which drives the
     * squared Cp term toward 0.
     */
    double cosh( double x ) {
        return ( Math.exp( x ) + Math.exp( -x ) ) / 2;
    }

    /**
     * Same exponential form as cosh, overflowing to plus or minus infinity for a large |x|.
     */
    double sinh( double x ) {
        return ( Math.exp( x ) - Math.exp( -x ) ) / 2;
    }
    // ---------------------------------------------------------------------------------------------------

}
