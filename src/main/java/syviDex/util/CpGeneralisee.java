/*
 * Holds heat capacity values with a reference enthalpy and entropy, all zeroed at construction.
 */
package syviDex.util;

public class CpGeneralisee
{
    public double Cp;
    public double CpT;
    public double h0;
    public double s0;

    public CpGeneralisee()
    {
        this.Cp = 0.0;
        this.CpT = 0.0;
        this.h0 = 0.0;
        this.s0 = 0.0;
    }
}
