/*
 * Holds an enthalpy and entropy pair, both starting at zero.
 */
package syviDex.util;

public class EnthalpieEntropie
{
    public double h;
    public double s = 0.0;

    public EnthalpieEntropie()
    {
        this.h = 0.0;
    }
}
