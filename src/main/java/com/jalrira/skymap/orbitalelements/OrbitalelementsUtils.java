/*
 * Solves Kepler's equation by Newton iteration, for elliptic and for hyperbolic orbits. Both
 * solvers take and return degrees but iterate in radians. Each stops once a step is no larger than
 * ACCURACY, and throws DivergenceException with the last step, value and count after 10000
 * iterations.
 */
package com.jalrira.skymap.orbitalelements;

public class OrbitalelementsUtils {
    private static final String LOG_TAG = OrbitalelementsUtils.class.getSimpleName();

	public static class DivergenceException extends Exception{
		private static final long serialVersionUID = -4259125108112323569L;
		private int loopCount;
		private double finalValue;
		private double finalDiv;
		public DivergenceException(){
			finalValue = 0;
			finalDiv = 0;
			
		}
		public int getLoopCount(){return loopCount;}
		public double getFinalValue(){return finalValue;}
		public double getFinalDiv(){return finalDiv;}
	}

	public static final double ACCURACY = 1e-11;
	public static final double DEG2RAD = 0.017453292519943295;

	/**
	 * 平均近点離角Mから双曲線軌道の離心近点離角を得る
	 * @param meanAnomaly 平均近点離角 in degree
	 * @param e 離心率
	 * @return 離心近点離角 in degree
	 * @throws DivergenceException 収束条件を満たせなかった場合の例外
	 */
	public static double getEccentricAnomalyHyperbolic(double meanAnomaly, double e)
	throws DivergenceException{
		double M0 = meanAnomaly * DEG2RAD;
		// Iteration starts from E = M/e.
		double E1 = M0 / e;
		int ct = 0;
		double dE;
		do{
			// Newton step for f(E) = e·sinh E − E − M with f'(E) = e·cosh E − 1, giving dE =
			// −f/f'.
			dE = (M0 - e * Math.sinh(E1) + E1) / (e * Math.cosh(E1) - 1);
			E1 += dE;
			ct++;
			if(ct > 10000){
				DivergenceException ex = new DivergenceException();
				ex.finalDiv = dE;
				ex.finalValue = E1;
				ex.loopCount = ct;
				throw ex;
			}
		}while(Math.abs(dE) > ACCURACY);
		return E1 / DEG2RAD;
	}

	/**
	 * 平均近点離角Mから離心近点離角Eを得る
	 * @param meanAnomaly 平均近点離角 in degree
	 * @param e 離心率
	 * @return 離心近点離角 in degree
	 * @throws DivergenceException　収束条件を満たせなかった場合の例外
	 */
	public static double getEccentricAnomalyElliptic(double meanAnomaly, double e) 
	throws DivergenceException{
		double MR = meanAnomaly * DEG2RAD;
		// Iteration starts from E = M + e·sin M.
		double E = MR + e * Math.sin(MR);
		int ct = 0;
		double dE;
		do{
			// Newton step for f(E) = E − e·sin E − M. With e = 0 the start E = M gives dM = 0, so
			// the loop ends after one pass.
			double dM = MR - (E - e * Math.sin(E));
			dE = dM / (1 - e * Math.cos(E));
			E = E + dE;
			ct++;
			if(ct > 10000){
				DivergenceException ex = new DivergenceException();
				ex.finalDiv = dE;
				ex.finalValue = E;
				ex.loopCount = ct;
				throw ex;
			}
		}while(Math.abs(dE) > ACCURACY);
		// E is iterated in radians and converted back to degrees here; ACCURACY is therefore also
		// in radians.
		return E / DEG2RAD;

	}


}
