/*
 * Holds one equilibrium result: liquid and vapour compositions and fugacities, with one array
 * entry per component, plus L, left at Java's default 0.0.
 */
package syviDex.util;

public class ELVComposition
{
    int nbComponents;
    public double L;
    public double[] x;
    public double[] y;
    public double[] fugLiq;
    public double[] fugVap;

    public ELVComposition(int nbComponents)
    {
        this.nbComponents = nbComponents;
        this.x = new double[nbComponents];
        this.y = new double[nbComponents];
        this.fugLiq = new double[nbComponents];
        this.fugVap = new double[nbComponents];
    }
}
