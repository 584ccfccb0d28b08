package syviDex.util;

public class CpGeneralisee
{
    public double Cp;
    public double CpT;
    public double h0;
    public double s0;

    /**
     * Every property starts at zero until a caller fills it in.
     */
    public CpGeneralisee()
    {
        double Cp = 0.0;
        this.Cp = Cp;
        double CpT = 0.0;
        this.CpT = CpT;
        double h0 = 0.0;
        this.h0 = h0;
        double s0 = 0.0;
        this.s0 = s0;
    }
}
