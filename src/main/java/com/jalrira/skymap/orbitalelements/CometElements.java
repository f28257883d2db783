/*
 * Computes a comet's position within its orbital plane from perihelion-style orbital elements (q,
 * e, perihelion time) at a given Julian day. Elements stores these values, converts the Calendar
 * times to Julian days and splits the name into a designation or a periodic number. getOrbitalPos
 * picks a solver from the eccentricity: parabolic, elliptic or hyperbolic. If the iterative
 * anomaly solver diverges, it falls back to a series method for near-parabolic orbits. Each solver
 * returns in-plane x/y coordinates, with z equal to 0, together with the node, inclination and
 * perihelion angles copied from Elements.
 */
package com.jalrira.skymap.orbitalelements;

import android.util.Log;

import com.jalrira.skymap.CalcStarPos;

import java.util.Calendar;

/**
 * 彗星軌道の要素から位置を計算するクラス<br>
 *
 */
public class CometElements extends KeplerianElementsBase{
	private static final String LOG_TAG = CometElements.class.getSimpleName();
	
	//Gaussian gravitational constant
	private static final double k = 0.01720209895;
	
	//deg -> rad
	private static final double DEG2RAD = OrbitalelementsUtils.DEG2RAD;
	
	/**
	 * getOrbitalPos dereferences this, so it must be non-null; the no-argument constructor leaves
	 * it null.
	 */
	private Elements mMPCElm = null;
	
	/**
	 * 軌道要素の値を格納するクラス
	 */
	public static class Elements {		
		private boolean isPeriodic = false;
		private String designation = null;
		private String periodicCometNumber = null;
		private double tJuliusDay = 0.0;
		private Calendar tUTC = null;
		private double q = 0;
		private double e = 0;
		private double peri= 0;
		private double node= 0;
		private double incl= 0;
		private double epocJuliusDay = 0;
		private Calendar epocUTC = null;
		private double h1= 0;
		private double k1= 0;
		private String name = "";
		private String ref = "";
		
		Elements() {}
		
		/**
		 * 周期彗星かどうかを返す
		 * @return	周期彗星ならtrue
		 */
		public boolean getIsPeriodic() {
			return isPeriodic;
		}
		/**
		 * 周期彗星を除いた名称
		 * @return	周期彗星ならnull
		 */
		public String getDesignation() {
			return designation;
		}
		/**
		 * 周期彗星の番号
		 * @return	周期彗星でなければnull
		 */
		public String getPeriodicCometNumber() {
			return periodicCometNumber;
		}
		/**
		 * 非周期彗星は名称、周期彗星は番号を、'/'と空白を'_'に置き換えて返す
		 * @return key
		 */
		public String getKey() {
			// A designation set by setName takes priority. For example, "C/2001 A1 (Test)" gives
			// designation "2001 A1 " and key "2001_A1_", including the trailing blank that was
			// kept before the parenthesis.
			return (designation != null) ? designation.replace('/', '_').replace(' ', '_') : periodicCometNumber.replace('/', '_').replace(' ','_');
		}
		/**
		 * 近日点通過時刻
		 * @return ユリウス日
		 */
		public double getTinJuliusDay(){
			return tJuliusDay;
		}
		/**
		 * 近日点通過時刻 (T Perihelion Date)
		 */
		public Calendar getT(){
			return tUTC;
		}
		/**
		 * 近日点距離 q
		 */
		public double getQ() {
			return q;
		}
		/**
		 * e
		 */
		public double getE() {
			return e;
		}
		/**
		 * Peri. (deg.) (equinox J2000.0)
		 */
		public double getPeri() {
			return peri;
		}
		/**
		 * Node (deg.) (equinox J2000.0) 
		 */
		public double getNode() {
			return node;
		}
		/**
		 * Incl (deg.) 
		 */
		public double getIncl() {
			return incl;
		}
		/**
		 * 元期
		 * @return ユリウス日
		 */
		public double getEpocinJuliusDay() {
			return epocJuliusDay;
		}
		/**
		 * 元期
		 */
		public Calendar getEpoc() {
			return epocUTC;
		}
		/**
		 * H * (mag.)  for an isotropic coma
		 */
		public double getH1() {
			return h1;
		}
		/**
		 * k * (dimensionless)  .
		 */
		public double getK1() {
			return k1;
		}
		/**
		 * 彗星のdesignation C/P+周期彗星番号+年号+(name)
		 * @return	名前
		 */
		public String getName() {
			return name;
		}
		public String getRef() {
			return ref;
		}
		
		public void setT(Calendar calendar) {
			//UTからユリウス日へ変換
			tUTC = calendar;
			// Calendar.MONTH is zero-based, hence the +1 before the Julian day conversion.
			tJuliusDay = CalcStarPos.getJulianDay(tUTC.get(Calendar.YEAR),
					tUTC.get(Calendar.MONTH) + 1, tUTC.get(Calendar.DAY_OF_MONTH),
					tUTC.get(Calendar.HOUR_OF_DAY), tUTC.get(Calendar.MINUTE), tUTC.get(Calendar.SECOND));
		}
		
		public void setQ(double q) {
			this.q = q;
		}
		public void setE(double e) {
			this.e = e;
		}
		public void setPeri(double peri) {
			this.peri = peri;
		}
		public void setNode(double node) {
			this.node = node;
		}
		public void setIncl(double incl) {
			this.incl = incl;
		}
		public void setEpoc(Calendar epoc) {
			epocUTC = epoc;
			
			// Epochs in 1970 or earlier are stored as -1 instead of a Julian day, so callers must
			// treat -1 as "no epoch".
			if(epocUTC.get(Calendar.YEAR) > 1970) {
				epocJuliusDay = CalcStarPos.getJulianDay(epocUTC.get(Calendar.YEAR),
						epocUTC.get(Calendar.MONTH) + 1, epocUTC.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			}
			else {
				epocJuliusDay = -1;
			}
		}
		
		public void setH1(double h1) {
			this.h1 = h1;
		}
		public void setK1(double k1) {
			this.k1 = k1;
		}
		public void setRef(String str) {
			this.ref = str;
		}
		/**
		 * Both parsed fields are reset first, so a second call cannot keep stale values. An empty
		 * or all-blank name makes charAt(0) throw StringIndexOutOfBoundsException.
		 */
		public void setName(String name) {
			this.designation = null;
			this.periodicCometNumber = null;
			this.name = name.trim();
			if((this.name.charAt(0) == 'C') || (this.name.charAt(0) == 'P')) {
				this.designation = null;
				for(int i = 2;i < this.name.length();i++){
					//最初の2文字(C/やP/)を飛ばし、カッコ以降は取り除く
					if(this.name.charAt(i) == '(') break;
					if(this.designation == null) this.designation = "";
					this.designation += this.name.substring(i,i+1);
				}
				this.isPeriodic = false;
			}
			else {
				// Names not starting with C or P take everything before the first '/'. For
				// example, "12P/Test" gives periodicCometNumber "12P" and isPeriodic true, while
				// "P/2001 A1" takes the first branch and is marked non-periodic.
				for(int i = 0;i < this.name.length();i++){
					//最初の/より前が周期彗星の番号
					if(this.name.charAt(i) == '/') break;
					if(this.periodicCometNumber == null) this.periodicCometNumber = "";
					this.periodicCometNumber += this.name.substring(i,i+1);
				}
				this.isPeriodic = true;		
			}
		}
	}
	
	//CometElementsコンストラクタ
	public CometElements() {}
	public CometElements(Elements mpcElm) {
		mMPCElm = mpcElm;
	}

	public Elements getElements() {
		return mMPCElm;
	}
	
	@Override
	protected OrbitElements getOrbitalPos(double day) {
		OrbitElements elm = null;
		double e = mMPCElm.getE();
		// Only an exact 1.0 takes the parabolic branch. Values just below or above it use the
		// elliptic or hyperbolic solver, and they reach the series approximation only if that
		// solver throws DivergenceException.
		if(e == 1.0) {
			//放物線軌道
			elm = getOrbitalPosParabolic(day);
		}
		else {
			try {
				if(e < 1.0) {
					//楕円軌道
					elm = getOrbitalPosElliptic(day);
				}
				else {
					//双曲線軌道
					elm = getOrbitalPosHyperbolic(day);
				}
			} catch (OrbitalelementsUtils.DivergenceException ex) {
				ex.printStackTrace();
				//離心近点角が収束しない場合は放物線に近い軌道として近似計算をおこなう
				elm = getOrbitalPosApproxParabolic(day);
			}
		}
		return elm;
	}

	//離心率が1に近い軌道の近似計算
	private OrbitElements getOrbitalPosApproxParabolic(double day) {
		final double B[] = {0.0, -0.017142857, -0.003809524, -0.001104267, -0.000367358, -0.000131675, -4.9577e-05};
		final double C[] = {0.4, 0.21714286, 0.12495238, 0.07339814, 0.0435161, 0.02592289, 0.01548368};
		final double D[] = {-1.0, 0.2, 0.00571429, 0.00495238, 0.00132888, 0.00048295, 0.00017652};
		
		double e = mMPCElm.getE();
		double q = mMPCElm.getQ();
		// beta, gamma and A0 depend only on e. gamma is 0 when e = 1, so V stays 0 and the outer
		// loop ends after one pass.
		double beta = Math.sqrt((1.0 + 9.0 * e) / 10.0);
		double gamma = 5.0 * (1.0 - e) / (1.0 + 9.0 * e);
		double A0 = Math.sqrt(5.0 * (1.0 + e) / (1.0 + 9.0 * e));
		double alpha0 = k * beta / Math.sqrt(2.0 * q * q * q);
		double deltaT = day - mMPCElm.getTinJuliusDay();
		// Mean anomaly in degrees. alpha0 is a rate in radians per day, and dividing by DEG2RAD
		// converts it, and t1 below converts it back.
		double M = deltaT * alpha0 / DEG2RAD;
		
		double W = 1.0;
		double V = 0.0;
		double B0 = 1.0;
		double t1 = M * DEG2RAD;
		double V0;
		//WとVが収束するまで反復する
		do {
			V0 = V;
			double BM = B0 * t1;
			double W0;
			// Newton iteration for W + W³/3 = BM. The update (2W³/3 + BM)/(1 + W²) equals W −
			// f(W)/f'(W).
			do {
				W0 = W;
				double WW = W * W;
				W = (2.0 * WW * W / 3.0 + BM) / (1.0 + WW);
			}while(Math.abs(W0 - W) > 1e-12);
			V = gamma * W * W;
			// Each outer pass rescales the Newton target by a new series value of V, until V
			// changes by no more than 1e-11.
			B0 = calNearPC(B, V);
		}while(Math.abs(V0 - V) > 1e-11);
		
		double TC = calNearPC(C, V);
		double TD = calNearPC(D, V);
		double XSI = A0 * TC * W;
		
		OrbitElements elm = new OrbitElements();
		// The q·TD scaling and the XSI terms give the in-plane position relative to perihelion
		// direction, with z equal to 0.
		elm.xy0[0] = q * TD * (1.0 - XSI * XSI);
		elm.xy0[1] = 2.0 * q * TD * XSI;
		elm.xy0[2] = 0.0;
		elm.node = mMPCElm.getNode();
		elm.i = mMPCElm.getIncl();
		elm.peri = mMPCElm.getPeri();
		return elm;
	}

	//1 + c[0]*A + c[1]*A^2 + ... + c[6]*A^7
	private double calNearPC(double[] c, double A) {
		double res  = 1.0;
		double p = A;
		for(int i = 1;i <= 7;i++) {
			res += c[i - 1] * p;
			p *= A;
		}
		return res;
	}
	
	private OrbitElements getOrbitalPosHyperbolic(double day) throws OrbitalelementsUtils.DivergenceException {
		OrbitElements elm = null;
		double e = mMPCElm.getE();
		// For e > 1, a = q/(e−1) is positive, so the Math.pow and sqrt calls below stay real.
		double a = mMPCElm.getQ() / (e - 1.0);
		double alpha0 = k / Math.pow(a, 1.5);
		double deltaT = day - mMPCElm.getTinJuliusDay();
		double M = deltaT * alpha0 / DEG2RAD;
		// The anomaly is computed in degrees and converted to radians for cosh and sinh. M is not
		// wrapped here because the hyperbolic anomaly is unbounded.
		double radeAno = OrbitalelementsUtils.getEccentricAnomalyHyperbolic(M,e) * DEG2RAD;
		
		elm = new OrbitElements();
		//Finally, calculate the orbital position
		elm.xy0[0] = (e - Math.cosh(radeAno)) * a;
		elm.xy0[1] = Math.sqrt(e * e - 1) * a * Math.sinh(radeAno);
		elm.xy0[2] = 0.0;
		elm.node = mMPCElm.getNode();
		elm.i = mMPCElm.getIncl();
		elm.peri = mMPCElm.getPeri();
		return elm;
	}
	
	private OrbitElements getOrbitalPosParabolic(double day) {
		OrbitElements elm = null;
		double q = mMPCElm.getQ();
		// Parabolic mean motion uses k/√(2q³) in place of k/a^1.5, since a parabola has no finite
		// a.
		double alpha0 = k / Math.sqrt(2.0 * q * q * q);
		double deltaT = day - mMPCElm.getTinJuliusDay();
		double M = deltaT * alpha0 / DEG2RAD;
		
		// Closed-form solution using |M|. At M = 0, 2/0 is Infinity, t1 becomes π/2 and t3 comes
		// out near 0, which places the comet at perihelion (q, 0).
		double t1 = Math.atan(2.0 / (3.0 * Math.abs(DEG2RAD * M)));
		double t2 = Math.atan(Math.pow(Math.tan(t1 / 2),1.0 / 3.0));
		double t3 = 2.0 / Math.tan(2.0 * t2);	//2cot(2*t2)
		// The sign is restored after working with |M|, so times before perihelion give negative y.
		if(M < 0.0) t3 = -t3;
		
		Log.e(LOG_TAG,"t1 " + t1 + "  t2 " + t2 + "  t3 " + t3 + "  M " + M);
		
		elm = new OrbitElements();
		// With s = t3, x = q(1 − s²) and y = 2qs are the parabola r = q(1 + s²) expressed in the
		// plane of the orbit.
		elm.xy0[0] = (1.0 - t3 * t3) * q;
		elm.xy0[1] = 2.0 * q * t3;
		elm.xy0[2] = 0.0;
		elm.node = mMPCElm.getNode();
		elm.i = mMPCElm.getIncl();
		elm.peri = mMPCElm.getPeri();
		return elm;
	}
	
	private OrbitElements getOrbitalPosElliptic(double day) throws OrbitalelementsUtils.DivergenceException {
		OrbitElements elm = null;
		double e = mMPCElm.getE();
		// Example with q = 1 and e = 0.5: a = 2 and alpha0 ≈ 0.006082 rad/day, so 100 days after
		// perihelion M ≈ 34.85°.
		double a = mMPCElm.getQ() / (1 - e);
		double alpha0 = k / Math.pow(a, 1.5);
		double deltaT = day - mMPCElm.getTinJuliusDay();
		// Wrapping keeps the solver's input within one turn. For example, M = 400 becomes 40 and M
		// = −200 becomes 160.
		double M = deltaT * alpha0 / DEG2RAD;
		//180deg to -180deg
		while(M < -180.0) M += 360.0;
		while(M > 180.0) M -= 360.0;
		
		elm = new OrbitElements();
		double radeAno = OrbitalelementsUtils.getEccentricAnomalyElliptic(M,e) * DEG2RAD;
		//Finally, calculate the orbital position
		elm.xy0[0] = (Math.cos(radeAno) - e) * a;
		elm.xy0[1] = Math.sqrt(1 - e * e) * a * Math.sin(radeAno);
		elm.xy0[2] = 0.0;
		elm.node = mMPCElm.getNode();
		elm.i = mMPCElm.getIncl();
		elm.peri = mMPCElm.getPeri();
		return elm;
	}
}
