/*
 * Reuses NH3 unchanged except for init, which sets six reference values and two coefficient arrays
 * at indices 1 to 7.
 */
package syviDex.model;

public class H2O extends NH3
{
    void init()
    {
	  HF0 = 21.821141;   SF0 = 5.733498;   T0 = 5.0705;     P0 = 3.;   HG0 = 60.965058;  SG0 = 13.45343;   
	  AA[1] =  2.748796e-2; AA[2] = -1.016665e-5;  AA[3] = -4.452025e-3;  AA[4] = 8.389246e-4;  AA[5] = 1.214557e+1;  AA[6] = -1.898065;  AA[7] = 2.911966e-1;
	  C[1]  =  2.136131e-2; C[2]  = -3.169291e+1;  C[3]  = -4.634611e+4;  C[4]  = 0.0;          C[5]  = 4.019170;       C[6] = -5.175550e-2; C[7] = 1.951939e-2;
   }   
}
