/*
 * Evaluates a PC-SAFT equation of state with temperature-dependent segment diameters and a
 * seven-term polynomial for the dispersion integrals, and uses it for densities, residual enthalpy
 * and entropy, fugacity coefficients and saturation states of a mixture. readXml loads
 * per-component m, sigmaPure and epsI into arrays indexed from 1 and sizes the work arrays.
 * PERTPAR then fixes the composition- and temperature-dependent parameters that P_EOS, DENSITR,
 * F_EOS, H_EOS and PHIEOS read from shared fields. DENSITR solves P_EOS for the packing fraction
 * dense, and P_EOS must run at that density before F_EOS and H_EOS because it fills gij and pges.
 * getSatPressure iterates on phase compositions through PC_SAFT_PROP, and getSatTemperature
 * root-finds on getSatPressure.
 */
package syviDex.model;

import syviDex.CTPbibSubstance;

import extThopt.Util;

import java.util.List;

import org.jdom.Element;

public class PCSaftDortmund extends PCSaft {
    /**
     * Dispersion-polynomial coefficients: rows 1..7 are the powers, and columns 1..3 are weighted
     * by 1, (1-1/m) and (1-1/m)(1-2/m) in PERTPAR; row and column 0 stay zero. KBOL is RGAS/NA,
     * set only in init.
     */
    double ap[][]=new double[8][4], bp[][]=new double[8][4], PI=3.14159265359,
    RGAS=8.31441, NA=6.022045e23, KBOL, TAU;
    /**
     * nc sizes the scratch arrays in PHIEOS, P_EOS, H_EOS, PC_SAFT_PROP and getSatPressure, which
     * are indexed 1..ncomp, so ncomp must stay below nc.
     */
    int nc=20, nph=2;
    public double TCritic[], PCritic[];
    /**
     * mseg, sig and u0k are indexed from 1, while w, TCritic and PCritic are indexed from 0. gij
     * holds hard-sphere contact values that P_EOS writes at the current density and that F_EOS,
     * H_EOS and PHIEOS read.
     */
    public double w[],mseg[], sig[],
    u0k[], kij[][], gij[][]; 
    int ncomp; double [] sig_t, apar, bpar, d_sta; 
    /**
     * z0t..z3t are π/6·Σ x_i m_i sig_t_i^n for n=0..3, per unit number density; multiplying by rho
     * gives the density-scaled moments, and z3t·rho is the packing fraction dense.
     */
    double z0t, z1t, z2t, z3t;
    double [][] dij_ab, uij, sig_ij, dap_dx, dbp_dx;
    /**
     * dense is the packing fraction the solver works on and densta its Newton start. pges is the
     * pressure in Pa from P_EOS and pgesdz its derivative with respect to dense. h_res, s_res and
     * g_res come from H_EOS.
     */
    double h_res, s_res, g_res,  den,  dense, densta, pges, pgesdz;
    /**
     * Residual Helmholtz energy per molecule over kT, set by F_EOS and read by H_EOS and PHIEOS.
     */
    double  fres;
    /**
     * z0..z3 are recomputed from dense at the top of each EOS routine. order1_z and order2_z are Σ
     * x_i x_j m_i m_j sig_ij³ (u_ij/T) and the same sum with (u_ij/T)², both from PERTPAR.
     */
    double z0, z1, z2, z3, order1_z, order2_z;
    
    /**
     * Does not call init, so the coefficient tables stay zero and KBOL unset.
     */
    public PCSaftDortmund() {};
    public PCSaftDortmund(CTPbibSubstance tbs) {
        super(tbs);
        init();
        name = "PCSaftDortmund"; 
    }
    public String getType(){ return "PCSaftDortmund"; }
    public void init() {
	   // Boltzmann constant in J/K from the gas constant and Avogadro's number.
	   KBOL=RGAS/NA;
	   TAU=PI/3/Math.sqrt(2);
	    //PC-SAFT Dortmund Model Parameters    
	    ap[1][1]= 0.91056314451539;
	    ap[1][2]=-0.30840169182720;
	    ap[1][3]=-0.09061483509767;
	    ap[2][1]= 0.63612814494991;
	    ap[2][2]= 0.18605311591713;
	    ap[2][3]= 0.45278428063920;
	    ap[3][1]= 2.68613478913903;
	    ap[3][2]=-2.50300472586548;
	    ap[3][3]= 0.59627007280101;
	    ap[4][1]=-26.5473624914884;
	    ap[4][2]= 21.4197936296668;
	    ap[4][3]=-1.72418291311787;
	    ap[5][1]= 97.7592087835073;
	    ap[5][2]=-65.2558853303492;
	    ap[5][3]=-4.13021125311661;
	    ap[6][1]=-159.591540865600;
	    ap[6][2]= 83.3186804808856;
	    ap[6][3]= 13.7766318697211;
	    ap[7][1]= 91.2977740839123;
	    ap[7][2]=-33.7469229297323;
	    ap[7][3]=-8.67284703679646;
	    bp[1][1]= 0.72409469413165;
	    bp[1][2]=-0.57554980753450;
	    bp[1][3]= 0.09768831158356;
	    bp[2][1]= 2.23827918609380;
	    bp[2][2]= 0.69950955214436;
	    bp[2][3]=-0.25575749816100;
	    bp[3][1]=-4.0025849484634195;
	    bp[3][2]= 3.8925673389530697;
	    bp[3][3]=-9.155856152973211;
	    bp[4][1]=-21.00357681484648;
	    bp[4][2]=-17.21547164777212;
	    bp[4][3]= 20.64207597439724;
	    bp[5][1]= 26.8556413626615;
	    bp[5][2]= 192.6722644652495;
	    bp[5][3]=-38.80443005206285;
	    bp[6][1]= 206.5513384066188;
	    bp[6][2]=-161.8264616487648;
	    bp[6][3]= 93.6267740770146;
	    bp[7][1]=-355.60235612207947;
	    bp[7][2]=-165.2076934555607;
	    bp[7][3]=-29.66690558514725;
    }
    /**
     * Reads each component's first MODEL element and its first PCSaft child; a missing one makes
     * get(0) throw. Values go to index i+1 of mseg, sig and u0k but to index i of w, TCritic and
     * PCritic. Work arrays are sized here, so readXml must run before PERTPAR or any EOS routine.
     */
    public void readXml() {
	super.readXml();
        TCritic=new double [component.length];
	PCritic = new double[component.length];
	// the Fortran routines below index components from 1: arrays one longer
	mseg=new double [component.length+1];
	sig=new double [component.length+1];
	u0k=new double [component.length+1];
	w = new double[component.length];
	ncomp=component.length;
	for(int i=0; i<component.length; i++) {
            Element xmlFragment=component[i];
	    List listChildren = xmlFragment.getChildren("MODEL");
	    Element el=(Element) listChildren.get(0);
	    listChildren = el.getChildren("PCSaft");	    
	    Element courant =(Element) listChildren.get(0);
	    String value=courant.getAttributeValue("m");
	    mseg[i+1]=Util.lit_d(value);
	    System.out.println("m: "+value);
	    value=courant.getAttributeValue("sigmaPure");
	    System.out.println("sigmaPure: "+value);
	    sig[i+1]=Util.lit_d(value);
	    value=courant.getAttributeValue("epsI");
	    System.out.println("epsI: "+value);
	    u0k[i+1]=Util.lit_d(value);
	    value=courant.getAttributeValue("w");
	    System.out.println("w: "+value);
	    w[i]=Util.lit_d(value);
	    TCritic[i]=tbs.compProp[i].Tc;
	    PCritic[i]=tbs.compProp[i].Pc;
	}
	kij=new double[ncomp+1][ncomp+1];
	for (int i=1; i<=ncomp; i++)
	    for (int j=1; j<=ncomp; j++) kij[i][j]=tbs.k[i-1][j-1];
        sig_t=new double[ncomp+1]; sig_ij=new double[ncomp+1][ncomp+1];
        dij_ab=new double[ncomp+1][ncomp+1]; uij=new double[ncomp+1][ncomp+1];
    	gij=new double[ncomp+1][ncomp+1]; apar=new double[8];
    	bpar=new double[8]; dap_dx=new double[ncomp+1][8];
	dbp_dx=new double[ncomp+1][8]; 
    };// readXml 
    /**
     * Sets the composition- and temperature-dependent fields; x is indexed from 1 and p is not
     * read. P_EOS, F_EOS and H_EOS only read these fields, so it must be rerun whenever t or x
     * change; PHIEOS calls it itself.
     */
    void PERTPAR(double [] x, double t,double p) {
        int i,j,m; double m_mean;
        // At t equal to u0k the diameter is sig·(1-0.12·e^-3), about 0.994·sig; as t grows it
        // tends to 0.88·sig.
        for (i=1; i<=ncomp; i++) sig_t[i]=sig[i]*(1-0.12*Math.exp(-3*u0k[i]/t));
        for (i=1; i<=ncomp; i++)
            for (j=1; j<=ncomp; j++) {
                // The cross diameter averages the temperature-independent sig, while dij_ab below
                // uses sig_t. The cross energy is the geometric mean reduced by kij.
                sig_ij[i][j]=(sig[i]+sig[j])*0.5;
                uij[i][j]=(1-kij[i][j])*Math.pow(u0k[i]*u0k[j],0.5);
            }
        z0t=0; z1t=0; z2t=0; z3t=0;
        for (i=1; i<=ncomp; i++) {
            z0t+=x[i]*mseg[i];
            z1t+=x[i]*mseg[i]*sig_t[i];
            z2t+=x[i]*mseg[i]*sig_t[i]*sig_t[i];
            z3t+=x[i]*mseg[i]*sig_t[i]*sig_t[i]*sig_t[i];
        };
        // m_mean keeps Σ x_i m_i before the π/6 scaling; later routines recover it as z0t/(π/6).
        m_mean=z0t; z0t=PI/6*z0t;; z1t=PI/6*z1t;  z2t=PI/6*z2t;  z3t=PI/6*z3t;
        for (i=1; i<=ncomp; i++) 
            for (j=1; j<=ncomp; j++)
                dij_ab[i][j]=sig_t[i]*sig_t[j]/(sig_t[i]+sig_t[j]);
        for (m=1; m<=7; m++) {
            // With m_mean=1 both weights vanish and apar[m]=ap[m][1]. With m_mean=2 the third
            // weight is (0.5)(0)=0, so apar[m]=ap[m][1]+0.5·ap[m][2].
            apar[m]=   ap[m][1]+(1-(1/m_mean))*ap[m][2]
                +(1-(1/m_mean))*(1-(2/m_mean))*ap[m][3];
            bpar[m]=   bp[m][1]+(1-(1/m_mean))*bp[m][2]
                +(1-(1/m_mean))*(1-(2/m_mean))*bp[m][3];
        }
        for (int k=1; k<=ncomp; k++)
            for (m=1; m<=7; m++) {
                // Derivatives of apar and bpar with respect to x_k, through ∂m_mean/∂x_k=m_k:
                // d(1-1/m)=m_k/m² and d[(1-1/m)(1-2/m)]=3m_k/m²-4m_k/m³.
                dap_dx[k][m]=(mseg[k]/m_mean/m_mean)*ap[m][2]
                    +(3*mseg[k]/m_mean/m_mean
                      -4*mseg[k]/m_mean/m_mean/m_mean)*ap[m][3];
                dbp_dx[k][m]=(mseg[k]/m_mean/m_mean)*bp[m][2]
                   +(3*mseg[k]/m_mean/m_mean
                      -4*mseg[k]/m_mean/m_mean/m_mean)*bp[m][3];
            }
        order1_z=0; order2_z=0;
        for (i=1; i<=ncomp; i++) 
            for (j=1; j<=ncomp; j++) {
                order1_z+=x[i]*x[j]*mseg[i]*mseg[j]*sig_ij[i][j]*sig_ij[i][j]*sig_ij[i][j]
                    *uij[i][j]/t;
                order2_z+=x[i]*x[j]*mseg[i]*mseg[j]*sig_ij[i][j]*sig_ij[i][j]*sig_ij[i][j]
                    *(uij[i][j]/t)*(uij[i][j]/t);
            }
    };


    /** Residual of getSatTemperature: the saturation pressure at the trial temperature x[1]. */
    public void fcn(int mm, int n, double[] x, double[] fvec, int[] iflag) {
	// satP and satQuality must be set before the solver calls this residual; dividing by satP
	// makes the tolerance relative.
	fvec[1] = getSatPressure(x[1], satQuality) / satP - 1;
    }
    double satP, satQuality;

    /** The temperature at which getSatPressure gives P, from the start PCSaft's solve gives. */
    public double getSatTemperature(double P, double quality) {
	satP = P; satQuality = quality;
	// Index 0 is a placeholder: one unknown sits at index 1, and the result is read back from
	// index 1.
	double[] init = {0., super.getSatTemperature(P, quality)};
	return solveWithMinPack(1, "Tsat", init, 1e-10)[1];
    }

    /**
     * Bubble (quality 0) or dew (quality 1) pressure of the feed tbs.fract_mol: successive
     * substitution on the fugacity coefficients of PC_SAFT_PROP, phase 1 liquid and phase 2
     * vapour, from the pressure PCSaft's solve of the same equations gives.
     */
    public double getSatPressure(double T, double quality) {
	double P = super.getSatPressure(T, quality);
	// Quality 0 fixes phase 1 (liquid) at the feed for a bubble point; any other quality fixes
	// phase 2 (vapour) for a dew point.
	int feed = quality == 0. ? 1 : 2;
	double[][] x_sys = new double[3][ncomp+1], phi = new double[3][nc];
	for (int i=1; i<=ncomp; i++) x_sys[1][i] = x_sys[2][i] = tbs.fract_mol[i-1];
	for (int it=0; it<200; it++) {
	    // Starts 0.5 and 1e-10 steer DENSITR to the liquid root for phase 1 and the vapour root
	    // for phase 2, at the current P.
	    PC_SAFT_PROP(phi, x_sys, new double[] {0., 0.5, 1e-10}, 2, ncomp, T, P);
	    double sum = 0.;
	    // For a bubble point sum is Σ x_i φ_L/φ_V, the unnormalised vapour total; for a dew point
	    // it is Σ y_i φ_V/φ_L, the liquid total.
	    for (int i=1; i<=ncomp; i++) sum += x_sys[feed][i]*phi[feed][i]/phi[3-feed][i];
	    for (int i=1; i<=ncomp; i++) x_sys[3-feed][i] = x_sys[feed][i]*phi[feed][i]/phi[3-feed][i]/sum;
	    // A bubble sum of 1.02 raises P to 1.02·P; a dew sum of 1.02 lowers it to P/1.02.
	    P = feed == 1 ? P*sum : P/sum;
	    // If 200 passes end without meeting 1e-12, the last pressure is returned with no signal.
	    if (Math.abs(sum-1.) < 1e-12) break;
	}
	return P;
    }

    /** x[0..ncomp-1] as the routines below index it, from 1. */
    double[] oneBased(double[] x) {
	// x1[0] stays zero, and x must hold at least ncomp values.
	double[] x1 = new double[ncomp+1];
	System.arraycopy(x, 0, x1, 1, ncomp);
	return x1;
    }

    /** Number density (1/Å3) of the liquid-like (quality 0) or gas-like root, from DENSITR. */
    public double calcRho(double T, double P_Pa, double quality, double[] x) {
	double[] x1 = oneBased(x);
	PERTPAR(x1, T, P_Pa);
	// Any quality other than 0 takes the gas-like start, so the root found depends on the start
	// when both exist.
	densta = quality == 0. ? 0.5 : 1e-10;
	DENSITR(x1, T, P_Pa);
	// dense over z3t is molecules per unit volume, in 1/Å3 given the 1e-30 factor in P_EOS.
	return dense/z3t;
    }

    /** Residual molar h and s (at T and P) of H_EOS at the number density rho. */
    public double[] getHSdeviations(String type, double T, double P, double rho, double[] x) {
	double[] x1 = oneBased(x);
	PERTPAR(x1, T, P);
	// Converts the given number density to a packing fraction, so no density solve runs.
	dense = rho*z3t;
	// P_EOS first, because it fills gij and pges; F_EOS precedes H_EOS, whose entropy uses fres.
	P_EOS(x1, T, P);
	F_EOS(x1, T, P);
	H_EOS(x1, T, P);
	return new double[] {h_res, s_res};
    }

    /**
     * Computes fugacity coefficients for each of nphas phases from its composition row and density
     * start. Each PHIEOS call overwrites the shared fields, so after return they describe the last
     * phase.
     */
    void PC_SAFT_PROP(double phi[][], double x_sys[][], double d_sta[], int nphas,int ncomp, double t, double p) {
        int ph, i;
        double [] densys=new double[nph+1]; 
        double [] enthal=new double[nph+1]; double [] entrop=new double[nph+1];
	double [] gibbs=new double[nph+1];
	double [] xtrans=new double[nc];
	double [] fugcoe=new double[nc];
	for (ph=1; ph<= nphas ; ph++) {
	    // DENSITR starts from densta: liquid-like or gas-like, as the caller gives for each phase
	    densta=d_sta[ph];
	    for(i=1; i<=ncomp; i++) {
		xtrans[i]=x_sys[ph][i];
	    };
	    PHIEOS(fugcoe, xtrans, t, p);
	    densys[ph]=dense;
	    for (i=1; i<=ncomp; i++) phi[ph][i]=fugcoe[i];
	    enthal[ph]=h_res;
	    entrop[ph]=s_res;
	    gibbs[ph]=g_res;
	};
    };
    /**
     * Fills phi[1..ncomp] at t, p and x. myres and lnphi assemble ln φ_k = fres + (Z-1) + ∂ã/∂x_k
     * - Σ x_i ∂ã/∂x_i - ln Z from the per-component hard-sphere, chain and dispersion derivatives.
     */
    void PHIEOS(double phi[], double x[], double t, double p) {
	int k,i,j,m,nc=20;
	double [] mhs=new double[nc],  mhc=new double[nc],mdsp=new double[nc], mpart=new double[nc], myres=new double[nc],lnphi=new double[nc];
	double [][][] dgijdx=new double[nc][nc][nc];
	double m_mean, rho, zms, fhs_sg, fhs_sx, 
	    ord1dx, ord2dx, zges, zres, I1, I2, I1_dx, I2_dx, c1_con, c2_con,c1_dx,  z0dx, z1dx, z2dx, z3dx;
	double [] m_mndx=new double[nc];
        PERTPAR(x,t,p);
        DENSITR(x,t,p);
	F_EOS(x,t,p);
	H_EOS(x,t,p);

	// z3 equals dense here, since z3t·(dense/z3t)=dense.
	rho=dense/z3t;
	z0=z0t*rho; z1=z1t*rho; z2=z2t*rho; z3=z3t*rho;
	zms=1-dense; m_mean=z0t/(PI/6);
	// Z = p/(ρkT), with ρ converted from 1/Å3 to 1/m3.
	zges=pges*1e-30/(KBOL*t*rho);
	zres=zges-1;
	for (k=1; k<=ncomp; k++) {
	    // Derivatives of the moments with respect to x_k at fixed rho and t.
	    z0dx=rho*PI/6*mseg[k];
	    z1dx=rho*PI/6*mseg[k]*sig_t[k];
	    z2dx=rho*PI/6*mseg[k]*sig_t[k]*sig_t[k];
	    z3dx=rho*PI/6*mseg[k]*sig_t[k]*sig_t[k]*sig_t[k];
	    m_mndx[k]=mseg[k];
	    fhs_sg=(3*z1*z2/zms+z2*z2*z2/z3/zms/zms
		    +(z2*z2*z2/z3/z3-z0)*Math.log(zms))/z0;
	    fhs_sx=-z0dx/z0*fhs_sg
		+(3*(z1dx*z2+z1*z2dx)/zms+3*z1*z2*z3dx/zms/zms
		  +3*z2*z2*z2dx/z3/zms/zms+(z2*z2*z2*z3dx)*(3*z3-1)/z3/z3/zms/zms/zms+
		  ((3*z2*z2*z2dx*z3-2*z2*z2*z2*z3dx)/z3/z3/z3-z0dx)*Math.log(zms)
		  +(z0-z2*z2*z2/z3/z3)*z3dx/zms)/z0;
	    // ã_hs = m_mean·fhs_sg, so its x_k derivative is m_k·fhs_sg plus m_mean·fhs_sx.
	    mhs[k]=m_mndx[k]*fhs_sg+m_mean*fhs_sx;
	    for (i=1; i<=ncomp; i++)
		for (j=1; j<=ncomp; j++)
		    dgijdx[i][j][k]=z3dx/zms/zms+3*dij_ab[i][j]
			*(z2dx+2*z2*z3dx/zms)/zms/zms+
			dij_ab[i][j]*dij_ab[i][j]*z2/zms/zms/zms
			*(4*z2dx+6*z2*z3dx/zms);
	    // The loop gives how every g_ii moves with x_k; the line after the loop adds the x_k term
	    // of Σ x_i(1-m_i) ln g_ii.
	    mhc[k]=0; i=1;
	  while  ( i <= ncomp ) {
	    mhc[k]+=x[i]*(1-mseg[i])*(1/gij[i][i])*dgijdx[i][i][k];
	    i++;
	}
	    mhc[k]+=(1-mseg[k])*Math.log(gij[k][k]);
	    I1=0; I2=0; I1_dx=0; I2_dx=0;
	    // dense stays positive after DENSITR, so the m=0 derivative term, with Math.pow(dense,-1),
	    // adds zero.
	    for(m=0; m<=6; m++) {
		I1+=apar[m+1]*Math.pow(dense,m);
		I2+=bpar[m+1]*Math.pow(dense,m);
		I1_dx=I1_dx+apar[m+1]*m*Math.pow(dense,(m-1))*z3dx
		    +dap_dx[k][m+1]*Math.pow(dense,m);
		I2_dx=I2_dx+bpar[m+1]*m*Math.pow(dense,(m-1))*z3dx
		    +dbp_dx[k][m+1]*Math.pow(dense,m);
	    }
	    ord1dx=0; ord2dx=0;
	    for (i=1; i<=ncomp; i++) {
		ord1dx+=2*mseg[k]*x[i]*mseg[i]*sig_ij[i][k]*sig_ij[i][k]
		    *sig_ij[i][k]*uij[i][k]/t;
		ord2dx+=2*mseg[k]*x[i]*mseg[i]*sig_ij[i][k]*sig_ij[i][k]
		    *sig_ij[i][k]*(uij[i][k]/t)*(uij[i][k]/t);
	    }
	    // c1_con is the dispersion factor C1 at z3 and c2_con its derivative in z3; c1_dx adds the
	    // change through m_mean.
	    c1_con=1/(1+m_mean*(8*z3-2*z3*z3)/zms/zms/zms/zms+(1-m_mean)
		      *(20*z3-27*z3*z3+12*z3*z3*z3-2*z3*z3*z3*z3)
		      /(zms*(2-z3))/(zms*(2-z3)));
	    c2_con=-c1_con*c1_con*(m_mean*(-4*z3*z3+20*z3+8)/zms/zms/zms/zms/zms
				   +(1-m_mean)*(2*z3*z3*z3+12*z3*z3-48*z3+40)
				   /(zms*(2-z3))/(zms*(2-z3))/(zms*(2-z3)));
	    c1_dx=c2_con*z3dx-c1_con*c1_con*mseg[k]
		*((8*z3-2*z3*z3)/zms/zms/zms/zms-(-2*z3*z3*z3*z3+12*z3*z3*z3
						  -27*z3*z3+20*z3)/
		  (zms*(2-z3))/(zms*(2-z3)));
	    mdsp[k]=-2*PI*rho*(order1_z*I1_dx+ord1dx*I1)
		-PI*rho*c1_con*m_mean*(order2_z*I2_dx+ord2dx*I2)
		-PI*rho*(c1_con*mseg[k]+c1_dx*m_mean)*order2_z*I2;
	    mpart[k]=mhs[k]+mhc[k]+mdsp[k];
	}
	// -Σ x_i ∂ã/∂x_i, shared by every component.
	double myresq=0;
	for (i=1; i<=ncomp; i++) myresq-=x[i]*mpart[i];
	for (k=1; k<=ncomp; k++) {
	    myres[k]=myresq+mpart[k]+fres+zres;
	    lnphi[k]=myres[k]-Math.log(zges);
	    phi[k]=Math.exp(lnphi[k]);
	}
    }; // subroutine PHIEOS 

    /**
     * Leaves the pressure in pges and ∂p/∂dense in pgesdz for DENSITR's Newton step. It also
     * rewrites gij and z0..z3, and needs PERTPAR for the same x and t.
     */
    void P_EOS(double x[], double t,double p) {
	double c3_con, zdspdz, zgesdz;
	double c1_con, c2_con, rho,zms,  I2, edI1dz, edI2dz, zdsp, 
	    edI1d2, edI2d2;
	double [][] dgijdz=new double[nc][nc], dgijd2=new double[nc][nc];
	rho=dense/z3t;z0=z0t*rho; z1=z1t*rho; z2=z2t*rho; z3=z3t*rho;
	zms=1-dense; 
	double m_mean=z0t/(PI/6);
	int i,j,m;
	for (i=1; i<= ncomp; i++)
            for (j=1; j<= ncomp; j++) {
		// dgijdz and dgijd2 are the first and second derivatives of g_ij in dense; z2/z3 stays
		// constant because both scale with rho.
		gij[i][j]=1/zms+3*dij_ab[i][j]*z2/zms/zms
		    +2*(dij_ab[i][j]*z2)*(dij_ab[i][j]*z2)/zms/zms/zms;
		dgijdz[i][j]=1/zms/zms
		    +3*dij_ab[i][j]*z2*(1+z3)/z3/zms/zms/zms
		    +dij_ab[i][j]*z2/zms/zms*(dij_ab[i][j]*z2/zms/zms)
		    *(4+2*z3)/z3;
		dgijd2[i][j]=2/zms/zms/zms
		    +6*dij_ab[i][j]*z2/z3/zms/zms/zms/zms*(2+z3)
		    +2*dij_ab[i][j]*z2/z3*(2*dij_ab[i][j]*z2/z3)/zms/zms/zms/zms/zms
		    *(1+4*z3+z3*z3);};
	double zhs=m_mean*(z3/zms+3*z1*z2/z0/zms/zms+
	(z2*z2*z2/z0)*(3-z3)/zms/zms/zms);
	double zhsdz=m_mean*(1/zms/zms+
			     (3*z1*z2/z0/z3)*(1+z3)/zms/zms/zms
			     +(6*z2*z2*z2/z0/z3)/zms/zms/zms/zms);
	double zhc=0, zhcdz=0;
	for (i=1; i<= ncomp; i++) {
	    zhc+=x[i]*(1-mseg[i])*dense/gij[i][i]*dgijdz[i][i];
	    zhcdz+= x[i]*(1-mseg[i])*(-dense*(dgijdz[i][i]/gij[i][i])
				      *(dgijdz[i][i]/gij[i][i])+dgijdz[i][i]/gij[i][i]
				      +dense/gij[i][i]*dgijd2[i][i]);};
	I2=0; edI1dz=0; edI2dz=0; edI1d2=0; edI2d2=0;
	for(m=0; m<= 6; m++) {
	    I2+=bpar[m+1]*Math.pow(dense,m);
	    // (m+1)·dense^m differentiates dense^(m+1), so edI1dz is ∂(dense·I1)/∂dense.
	    edI1dz+=apar[m+1]*(m+1)*Math.pow(dense,m);
	    edI2dz+=bpar[m+1]*(m+1)*Math.pow(dense,m);
	    edI1d2+=apar[m+1]*(m+1)*m*Math.pow(dense,(m-1));
	    edI2d2+=bpar[m+1]*(m+1)*m*Math.pow(dense,(m-1));
	}
	c1_con=1/(1+m_mean*(8*dense-2*dense*dense)/zms/zms/zms/zms+
		  (1-m_mean)*(20*dense-27*dense*dense+12*dense*dense*dense
			      -2*dense*dense*dense*dense)/(zms*(2-dense))/(zms*(2-dense)));
	c2_con=-c1_con*c1_con*(m_mean*(-4*dense*dense+20*dense+8)/zms/zms/zms/zms/zms
			       +(1-m_mean)*(2*dense*dense*dense+12*dense*
					    dense-48*dense+40)/(zms*(2-dense))/
			       (zms*(2-dense))/(zms*(2-dense)));
	// Second derivative of C1=1/D: 2·C1'²/C1 - C1²·D''.
	c3_con=2*c2_con*c2_con/c1_con-c1_con*c1_con
            *(m_mean*(-12*dense*dense+72*dense+60)/zms/zms/zms/zms/zms/zms
	      +(1-m_mean)*(-6*dense*dense*dense*dense-48*dense*dense*dense
			   +288*dense*dense-480*dense+264)/(zms*(2-dense))/(zms*
									    (2-dense))/(zms*(2-dense))/(zms*(2-dense)));
	zdsp=-2*PI*rho*edI1dz*order1_z
	    -PI*rho*order2_z*m_mean*(c2_con*I2*dense
				     +c1_con*edI2dz);
	zdspdz=zdsp/dense-2*PI*rho*edI1d2*order1_z
	    -PI*rho*order2_z*m_mean*(c3_con*I2*dense
				     +2*c2_con*edI2dz+c1_con*edI2d2);
	double zges=1+zhs+zhc+zdsp;
	// Z·ρkT with ρ in 1/m3 gives Pa when t is in K.
	pges=zges*rho*(KBOL*t)/1e-30;
	zgesdz=zhsdz+zhcdz+zdspdz;
	// ∂p/∂dense = kT·(ρ·dZ/dη + Z·ρ/η), since ρ is proportional to dense.
	pgesdz=(zgesdz*rho+zges*rho/z3)*(KBOL*t)/1e-30;
    }; //subroutine P_EOS
    
    /**
     * Newton on y = pges/p-1 with slope pgesdz/p, from densta. It stops when |y| < 1e-10 or after
     * 201 evaluations, printing a message. On exit dense is one step past the last evaluated
     * iterate, whose pges, pgesdz and gij remain.
     */
    void DENSITR(double x[], double t, double p) {
    	double acc_i=1e-10, x1, y1, dydx;
    	int max_i=200, i, start;
    	i=0; x1=densta; start=1;
    	while ( start == 1 ) {
    	    i=i+1; dense=x1;
    	    P_EOS(x, t, p);
    	    y1=pges/p-1;
    	    dydx=pgesdz/p;
    	    x1=x1-y1/dydx;  //Newton
    	    
    	    // Packing fractions above 0.9 lie beyond close packing (about 0.74), so the step is
    	    // pulled back to 0.6; a step below zero halves the packing fraction instead.
    	    if ( x1 > 0.9 ) x1=0.6;
    	    if ( x1 <= 0.0 ) x1=dense/2;
    	    start=1; if ( Math.abs(y1) < acc_i ) start=0;
    	    if ( i > max_i ) {start=0; System.out.println("density iteration failed");};}; 
    	    dense=x1;
    }; //subroutine DENSITR
    
    /**
     * Sets fres at the current dense; gij must come from P_EOS at that density.
     */
    void F_EOS(double[] x,double t, double p) {
	//Helmholtz energy
	int i,m; double zms, fhs, fhc, I1, I2, m_mean, rho, c1_con,  fdsp;
	rho=dense/z3t; z0=z0t*rho; z1=z1t*rho; z2=z2t*rho; z3=z3t*rho;
	zms=1-dense; m_mean=z0t/(PI/6);
	fhs=m_mean*(3*z1*z2/zms+z2*z2*z2/z3/zms/zms
		    +(z2*z2*z2/z3/z3-z0)*Math.log(zms))/z0;
	fhc=0;
	for (i=1; i<=ncomp; i++) 
	    fhc+=x[i]*(1-mseg[i])*Math.log(gij[i][i]);
	I1=0; I2=0;
	for (m=0; m<= 6; m++) {
	    I1+=apar[m+1]*Math.pow(dense,m);
	    I2+=bpar[m+1]*Math.pow(dense,m);
	}
        c1_con=1/(1+m_mean*(8*dense-2*dense*dense)/zms/zms/zms/zms+(1-m_mean)
		  *(20*dense-27*dense*dense+12*dense*dense*dense
		    -2*dense*dense*dense*dense)/(zms*(2-dense))/
		  (zms*(2-dense)));
        fdsp=-2*PI*rho*I1*order1_z
	    -PI*rho*c1_con*m_mean*I2*order2_z;
        fres=fhs+fhc+fdsp;
    }; //subroutine F_EOS
    
    /**
     * Takes ∂ã/∂T at fixed density and composition through sig_t, then forms the residual
     * properties in RGAS units. It needs pges and fres from P_EOS and F_EOS at the same dense.
     */
    void H_EOS(double[] x,double t, double p) {
	int i,j,m,nc=20;
	double [] sigtdt=new double[nc];
	double [][] dijabdt=new double[nc][nc];
	double [][] gijdt=new double[nc][nc];
	double rho, zms, m_mean, zres, dfdr, ddfdrdr, 
	    z1dt, z2dt, z3dt, fhsdt, fhcdt, I1, I2, I1dt, I2dt, c1_con, 
	    c2_con, c1_dt, fdspdt, df_dt;
	rho=dense/z3t; z0=z0t*rho; z1=z1t*rho; z2=z2t*rho; z3=z3t*rho;
	zms=1-dense; m_mean=z0t/(PI/6); zres=pges*1e-30/(KBOL*t*rho)-1;
        dfdr=pges/(dense*rho*(KBOL*t)/1e-30);  //[1]
        ddfdrdr=pgesdz/(dense*rho*(KBOL*t)/1e-30)-dfdr*2/dense-1/dense*dense;
	for (i=1; i<= ncomp; i++)
	    sigtdt[i]=sig[i]*(-3*u0k[i]/t/t)*0.12*Math.exp(-3*u0k[i]/t);
	for (i=1; i<= ncomp; i++)
            for (j=1; j<= ncomp; j++)
		dijabdt[i][j]=dij_ab[i][j]*(sigtdt[i]/sig_t[i]+sigtdt[j]/sig_t[j]
					    -(sigtdt[i]+sigtdt[j])/(sig_t[i]+sig_t[j]));
	z1dt=0; z2dt=0; z3dt=0;
	for (i=1; i<= ncomp; i++) {
	    z1dt+=x[i]*mseg[i]*sigtdt[i];
	    z2dt+=x[i]*mseg[i]*2*sig_t[i]*sigtdt[i];
	    z3dt+=x[i]*mseg[i]*3*sig_t[i]*sig_t[i]*sigtdt[i];};
	z1dt=(PI/6)*z1dt*rho; 
	z2dt=(PI/6)*z2dt*rho; 
	z3dt=(PI/6)*z3dt*rho;
	for (i=1; i<= ncomp; i++)
            for (j=1; j<= ncomp; j++) 
		gijdt[i][j]=z3dt/zms/zms
		+3*(dijabdt[i][j]*z2+dij_ab[i][j]*z2dt)/zms/zms
		+4*dij_ab[i][j]*z2*(1.5*z3dt+dijabdt[i][j]*z2
				    +dij_ab[i][j]*z2dt)/zms/zms/zms
		+6*(dij_ab[i][j]*z2)*(dij_ab[i][j]*z2)*z3dt/zms/zms/zms/zms;
	fhsdt=6/PI/rho*(3*(z1dt*z2+z1*z2dt)/zms+3*z1*z2*z3dt/zms/zms
			+3*z2*z2*z2dt/z3/zms/zms+z2*z2*z2*(2*z3*z3dt-z3dt*zms)
			/(z3*z3*zms*zms*zms)+(3*z2*z2*z2dt*z3-2*z2*z2*z2*z3dt)/z3/z3/z3
			*Math.log(zms)+(PI/6*rho*m_mean-z2*z2*z2/z3/z3)*z3dt/zms);
	fhcdt=0;
	for (i=1; i<= ncomp; i++)
            fhcdt+=x[i]*(1-mseg[i])*gijdt[i][i]/gij[i][i];
	I1=0; I2=0; I1dt=0; I2dt=0;
	for(m=0; m<= 6; m++) {
	    // z3 equals dense, so I1 and I2 match those of F_EOS.
	    I1+=apar[m+1]*Math.pow(z3,m);
	    I2+=bpar[m+1]*Math.pow(z3,m);
	    I1dt+=apar[m+1]*z3dt*m*Math.pow(z3,m-1);
	    I2dt+=bpar[m+1]*z3dt*m*Math.pow(z3,m-1);
	}
        c1_con=1/(1+m_mean*(8*z3-2*z3*z3)/zms/zms/zms/zms+(1-m_mean)*(20*z3-27*z3*z3+12*z3*z3*z3
								  -2*z3*z3*z3*z3)/
		  (zms*(2-z3))/(zms*(2-z3)));
        c2_con=-c1_con*c1_con*(m_mean*(-4*z3*z3+20*z3+8)/zms/zms/zms/zms/zms
			       +(1-m_mean)*
			       (2*z3*z3*z3+12*z3*z3-48*z3+40)/(zms*(2-z3))
			       /(zms*(2-z3))/(zms*(2-z3)));
        c1_dt=c2_con*z3dt;
        // The -I1/t and -2·I2/t terms come from order1_z ∝ 1/T and order2_z ∝ 1/T².
        fdspdt=-2*PI*rho*(I1dt-I1/t)*order1_z
	    -PI*rho*m_mean*(c1_dt*I2+c1_con*I2dt-
			    2*c1_con*I2/t)*order2_z;
        df_dt=fhsdt+fhcdt+fdspdt;
        // s_res = -R(T·∂ã/∂T + ã) + R ln Z and h_res = RT(-T·∂ã/∂T + Z-1); g_res is h_res -
        // t·s_res.
        s_res=-(df_dt+fres/t)*RGAS*t+RGAS*Math.log(zres+1.0);
        h_res=(-t*df_dt+zres)*RGAS*t;
        g_res=h_res-t*s_res;
    }; //subroutine H_EOS
};
