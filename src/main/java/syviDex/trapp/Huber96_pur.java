/*
 * Computes viscosity and thermal conductivity of the first component from temperature and molar
 * density, using routines inherited from Huber. CalcViscosityConductivity turns density into molar
 * volume and runs the 1996 or the 2003 variant, chosen by the substance's nbTrapp setting. It then
 * multiplies both results by a reduced-temperature correction taken from the vapour or the liquid
 * coefficient arrays. Each variant builds a dilute viscosity, adds a density-dependent residual
 * term, and derives conductivity from that dilute viscosity.
 */
package syviDex.trapp;

import syviDex.CTPbibSubstance;

public class Huber96_pur
        extends Huber
{
    public Huber96_pur(CTPbibSubstance tbs)
    {
        super(tbs);
    }

    /**
     * Returns {viscosity, conductivity}. rho must be nonzero, since its inverse is the molar
     * volume passed to both variants.
     */
    public double[] CalcViscosityConductivity(double TT, double rho)
    {
        double[] res = new double[2];

        double v = 1.0 / rho;
        // nbTrapp equal to 1 selects the 1996 forms; any other value falls through to the 2003
        // forms.
        if (this.tbs.nbTrapp == 1) res = HUBER1996(TT,v);
        else res = HUBER2003(TT,v);

        // Reduced temperature, taken against the critical temperature of component 0 only.
        double T_r = TT / this.tbs.compProp[0].Tc;
        
// A density (mol/m3) below the critical one, 1/Vc, picks the vapour coefficients; anything else
// picks the liquid ones.
if(rho*this.tbs.compProp[0].Vc<1.e0)
{
            // Each factor is c0 + c1·T_r + c2·T_r² + c3/(1−T_r); with T_r = 0.5 it becomes c0 +
            // 0.5c1 + 0.25c2 + 2c3.
            res[0] *= vapViscCorr[0] + T_r * vapViscCorr[1] + vapViscCorr[2]*T_r*T_r + vapViscCorr[3]/(1.0-T_r);
            res[1] *= vapCondCorr[0] + T_r * vapCondCorr[1] + vapCondCorr[2]*T_r*T_r + vapCondCorr[3]/(1.0-T_r);
}
else
{

            res[0] *= this.liqViscCorr[0] + T_r * this.liqViscCorr[1] + this.liqViscCorr[2]*T_r*T_r + this.liqViscCorr[3]/(1.0-T_r);
            res[1] *= this.liqCondCorr[0] + T_r * this.liqCondCorr[1] + this.liqCondCorr[2]*T_r*T_r + this.liqCondCorr[3]/(1.0-T_r);

}
        // Only viscosity is rescaled by 1e-6, and only after the correction; conductivity is
        // returned as the variant produced it.
        res[0] *= 1.0E-6;
        
        return res;
    }

    public double[] HUBER2003(double T,
                              double v)
    {
        double[] res = new double[2];
        // fh[0] rescales the temperature into T0, and fh[1] goes with the density into both
        // residual terms.
        double[] fh = SearchForFH(T, v);
        double rho = 1.0 / v;
        double T0 = T / fh[0];
        double viscosity0 = 0.0;
        double Fp0 = 0.0;
        double E = 0.0;
        // A zero dipole moment takes the Chapman–Enskog dilute viscosity; any nonzero dipole uses
        // Lucas with Fp0 and E.
        if (this.tbs.compProp[0].dipole == 0.0) {
            viscosity0 = ChapmanEnskog(T, this.tbs.compProp[0].M, this.tbs.compProp[0].Tc, this.tbs.compProp[0].Vc);
        }
        else {
            Fp0 = Fp0(this.tbs.compProp[0].Zc, T, this.tbs.compProp[0].Tc, this.tbs.compProp[0].Pc, this.tbs.compProp[0].dipole);
            E = E(this.tbs.compProp[0].Tc, this.tbs.compProp[0].Pc, this.tbs.compProp[0].M);
            viscosity0 = Lucas(T, this.tbs.compProp[0].Tc, Fp0, E);
        }
        double vFR2003 = VFR2003(T0, rho, fh[1]);
        double fVisco = FVisco(this.tbs.compProp[0].M, fh[0], fh[1]);
        double viscosityHuber = Huber2003v(viscosity0, fVisco, vFR2003);
        // Dilute conductivity is built from the dilute viscosity, so it must follow the branch
        // above. The residual conductivity is scaled by 0.001 before the two are combined.
        double conductivity0 = Lamda0(T, viscosity0, this.tbs.compProp[0].M, this.tbs.nbComponents - 1);
        double lamdaFR2003 = LamdaFR2003(T0, rho, fh[1]) * 0.001;
        double xlamda = XLamda(this.tbs.compProp[0].omega);
        double fLamda = FLamda(this.tbs.compProp[0].M, fh[0], fh[1]);
        double lamdaHuber = Huber2003c(conductivity0, fLamda, lamdaFR2003, xlamda);

        res[0] = viscosityHuber;
        res[1] = lamdaHuber;
        return res;
    }

    public double[] HUBER1996(double T,
                              double v)
    {
        double[] res = new double[2];
        double[] fh = SearchForFH(T, v);
        double rho = 1.0 / v;
        double T0 = T / fh[0];
        double viscosity0;
        if (this.tbs.compProp[0].dipole == 0.0) {
            viscosity0 = ChapmanEnskog(T, this.tbs.compProp[0].M, this.tbs.compProp[0].Tc, this.tbs.compProp[0].Vc);
        }
        else {
            double Fp0 = Fp0(this.tbs.compProp[0].Zc, T, this.tbs.compProp[0].Tc, this.tbs.compProp[0].Pc, this.tbs.compProp[0].dipole);
            double E = E(this.tbs.compProp[0].Tc, this.tbs.compProp[0].Pc, this.tbs.compProp[0].M);
            viscosity0 = Lucas(T, this.tbs.compProp[0].Tc, Fp0, E);
        }
        double vFR = VFR(T0, rho, fh[1]);
        double fVisco = FVisco1996(this.tbs.compProp[0].M, fh[0], fh[1]);
        // The 1996 path still combines viscosity with Huber2003v; only the residual, scaling and
        // conductivity pieces use 1996 forms.
        double viscosityHuber = Huber2003v(viscosity0, fVisco, vFR);
        double conductivity0 = Lamda0(T, viscosity0, this.tbs.compProp[0].M, this.tbs.nbComponents - 1);
        double lamdaFR = LamdaFR(T0, rho, fh[1]) * 0.001;
        double xlamda = XLamda1996(this.tbs.compProp[0].omega);
        double fLamda1996 = FLamda1996(this.tbs.compProp[0].M, fh[0], fh[1]);
        double lamdaHuber = Huber1996c(conductivity0, fLamda1996, lamdaFR, xlamda);

        res[0] = viscosityHuber;
        res[1] = lamdaHuber;
        return res;
    }
}
