package syviDex;

/**
 * A plain holder whose fields are package-visible and all start at 0.
 */
public class OutputPv {
	double P = 0.; // Pression
	double vL = 0.; // Fraction molaire a particule liquide pure (ni2-ni1)/Nmax
	double vV = 0.; // Fraction molaire a particule vapeur pure (nj2-nj1)/Nmax
	double critere = 0.; // Critere de comparaison sur la tangence des courbes de Gibbs
	double vI = 0.; // Fraction molaire initiale ni1/nmax
}
