/*
 * Stand-in for the Java translation of MINPACK that this project was written against: only the
 * members it calls. The least-squares solve itself is handed to commons-math3's
 * LevenbergMarquardtOptimizer (derived from MINPACK's lmder); this class keeps MINPACK's calling
 * convention: 1-based arrays, a forward-difference Jacobian, at most 200(n+1) evaluations, a
 * termination code in info[1], and no exception: a failed solve leaves the best point reached.
 */
package optimization;

import java.util.Arrays;

import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.ParameterValidator;
import org.apache.commons.math3.fitting.leastsquares.ValueAndJacobianFunction;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.Pair;

public class Minpack_f77 {

	/** Euclidean norm of x[1..m]. */
	public static double enorm_f77(int m, double[] x) {
		double sum = 0.0;
		for (int i = 1; i <= m; i++) sum += x[i] * x[i];
		return Math.sqrt(sum);
	}

	/**
	 * Minimises the sum of squares of fvec[1..m] over x[1..n]. tol is the relative tolerance on
	 * the sum of squares and on x; epsfcn sets the forward-difference step. On return x and fvec
	 * hold the solution and its residuals, info[1] 1 when a tolerance was met, 5 when the
	 * evaluations ran out, 4 when the solve could not go on.
	 */
	public static void lmdif2_f77(final Lmdif_fcn nlls, final int m, final int n, double[] x,
			double[] fvec, double tol, double epsfcn, int[] info) {
		final int maxfev = 200 * (n + 1);
		final double step = Math.sqrt(Math.max(epsfcn, Math.ulp(1.0)));
		final int[] nfev = {0};
		final double[] best = Arrays.copyOfRange(x, 1, n + 1);
		final double[] bestNorm = {Double.POSITIVE_INFINITY};
		final double[][] last = {null, null}; // last point evaluated with iflag 1, its residuals

		ValueAndJacobianFunction model = new ValueAndJacobianFunction() {
			public RealVector computeValue(double[] p) {
				if (!Arrays.equals(p, last[0])) evaluate(nlls, m, n, p.clone(), 1, nfev, maxfev, last);
				double norm = enorm_f77(m, last[1]);
				if (norm < bestNorm[0]) {
					bestNorm[0] = norm;
					System.arraycopy(p, 0, best, 0, n);
				}
				return new ArrayRealVector(Arrays.copyOfRange(last[1], 1, m + 1), false);
			}

			public Pair<RealVector, RealMatrix> value(RealVector p) {
				return new Pair<RealVector, RealMatrix>(computeValue(p.toArray()), computeJacobian(p.toArray()));
			}

			public RealMatrix computeJacobian(double[] p) {
				double[] f0 = computeValue(p).toArray();
				RealMatrix jac = new Array2DRowRealMatrix(m, n);
				double[][] at = {null, null};
				for (int j = 0; j < n; j++) {
					double[] pp = p.clone();
					double h = step * Math.abs(p[j]);
					if (h == 0.0) h = step;
					pp[j] = p[j] + h;
					evaluate(nlls, m, n, pp, 2, nfev, maxfev, at);
					for (int i = 0; i < m; i++) jac.setEntry(i, j, (at[1][i + 1] - f0[i]) / h);
				}
				return jac;
			}
		};
		// fcn may move the point it is given (a fold or a clamp of the unknowns), and MINPACK goes
		// on from the moved point: each trial point is evaluated here and replaced by where fcn left it.
		ParameterValidator moved = new ParameterValidator() {
			public RealVector validate(RealVector p) {
				evaluate(nlls, m, n, p.toArray(), 1, nfev, maxfev, last);
				return new ArrayRealVector(last[0]);
			}
		};

		double[] solution = best;
		// The first step is bounded by 0.1 times the scaled unknowns (MINPACK's factor, whose range is
		// 0.1 to 100): the mixture fits cannot tell one component's parameters from the other's, and
		// a first step of 100 times the unknowns took them where the models' own solvers fail.
		try {
			LevenbergMarquardtOptimizer lm = new LevenbergMarquardtOptimizer()
					.withCostRelativeTolerance(tol)
					.withParameterRelativeTolerance(tol)
					.withInitialStepBoundFactor(0.1);
			RealVector start = new ArrayRealVector(Arrays.copyOfRange(x, 1, n + 1));
			solution = lm.optimize(new LeastSquaresBuilder()
					.model(model)
					.lazyEvaluation(true)
					.parameterValidator(moved)
					.target(new double[m])
					.start(start)
					.maxEvaluations(Integer.MAX_VALUE)
					.maxIterations(Integer.MAX_VALUE)
					.build()).getPoint().toArray();
			info[1] = 1;
		} catch (TooManyEvaluationsException e) {
			info[1] = 5;
		} catch (RuntimeException e) {
			info[1] = 4;
		}
		System.arraycopy(solution, 0, x, 1, n);
		int[] iflag = {0, 1};
		nlls.fcn(m, n, x, fvec, iflag);
	}

	/** fcn at p (0-based, n values), iflag as given; at[0] gets the point as fcn left it, at[1] fvec. */
	static void evaluate(Lmdif_fcn nlls, int m, int n, double[] p, int flag, int[] nfev, int maxfev, double[][] at) {
		if (++nfev[0] > maxfev) throw new TooManyEvaluationsException(maxfev);
		double[] xx = new double[n + 1];
		System.arraycopy(p, 0, xx, 1, n);
		double[] f = new double[m + 1];
		int[] iflag = {0, flag};
		nlls.fcn(m, n, xx, f, iflag);
		at[0] = Arrays.copyOfRange(xx, 1, n + 1);
		at[1] = f;
	}
}
