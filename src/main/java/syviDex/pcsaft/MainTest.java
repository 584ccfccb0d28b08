/*
 * Sweeps saturation pressure over a range of temperatures for a two-component mixture read from an
 * XML file.
 */
package syviDex.pcsaft;

import syviDex.MixCTPbibSubstance;
import syviDex.MonoPhaseException;

public class MainTest {

    public  static void main(String[] args)   {

    double    T=298.15;
    double    kij=0.00000;
    int ncomp=2;
    double TcC1=369.83;
    double PcC1=4.248e6;
    double  wC1=0.152291;
    double  mC1=2.002;
    double  sigmaPureC1=3.6184;
    double  epsIC1=208.11;

     double TcC2=425.12;
   double  PcC2=3.7959993e6;
    double wC2=0.200164;
    double mC2=2.3316;
    double sigmaPureC2= 3.7086;
    double epsIC2=222.88;

double [] TcSAFT=new double[]{TcC1,TcC2};
double [] PcSAFT=new double [] {PcC1,PcC2};
double [] wSAFT=new double [] {wC1,wC2};
double [] mSAFT=new double [] {mC1,mC2};
double [] sigmaPureSAFT=new double [] {sigmaPureC1,sigmaPureC2};
double [] epsISAFT=new double [] {epsIC1,epsIC2};
// Symmetric interaction matrix with a zero diagonal and kij off the diagonal.
double [][]  kijT=new double [][] {{0.,kij},{kij,0}};
 double[] xSAFT=new double[2];

 MixCTPbibSubstance mel=null;

 try {
   mel=  new MixCTPbibSubstance("R410ACPA","R410A_PCSaft.xml");
 } catch (Exception e)   {
   e.printStackTrace();
 } 
double[] fract_mol = {
      0.6993, 0.3007};
String[] comp = {"R32", "R125"};
mel.readXml("R410A_PCSaft.xml");
mel.updateComp(comp, fract_mol);

 // Runs 41 temperatures from 150 to 350 in steps of 5. A MonoPhaseException at one temperature is
 // printed and the sweep continues.
 for (int i = 0; i < 41; i++) {
        T = (150 + i * 5);
        try {
          mel.getSatPressure(T,0) ;
        } catch (MonoPhaseException e1) {
          e1.printStackTrace();
        }
      }

  }

}
