/*
 * Computes an orbit from mean elements that change linearly per Julian century from JD 2451545.0.
 * getOrbitalPos evaluates the elements at the given day, solves Kepler's equation for the ellipse,
 * and hands the in-plane position and angles to the base class for rotation. The six-argument
 * constructor sets all rates to zero, so its elements stay constant.
 */
package com.jalrira.skymap.orbitalelements;

public class PlanetElements extends KeplerianElementsBase{
	private static final String LOG_TAG = PlanetElements.class.getSimpleName();
	private double mA0 = 0; //初期長半径 in AU
	private double mDA = 0; 
	private double mE0 = 0; //初期離心率
	private double mDE = 0;
	private double mI0 = 0; //初期軌道傾斜角 in degree
	private double mDI = 0; 
	private double mL0 = 0; //初期平均経度(= 平均近点離角 + 近日点経度) in degree
	private double mDL = 0; 
	private double mO0 = 0; //初期近日点経度 in degree
	private double mDO = 0; 
	private double mNode = 0;
	private double mDNode = 0;
	

	/**
	 * The arguments come as six base values followed by six rates, with node and its rate last;
	 * each value is stored next to its rate.
	 */
	public PlanetElements(double a0, double e0, double i0, double l0, double O0, double Node
			, double da, double de, double di, double dl, double dO, double dNode){
		mA0 = a0; mDA = da;
		mE0 = e0; mDE = de;
		mI0 = i0; mDI = di;
		mL0 = l0; mDL = dl;
		mNode = Node; mDNode = dNode;			
		mO0 = O0; mDO = dO;
	}
	
	/**
	 * 地球軌道を計算するための実行的な軌道要素で初期化する
	 */
	public PlanetElements(){
		// Built-in element set with node and node rate both 0, so the ascending node stays at 0
		// degrees.
		this(1.00000261, 0.01671123, -0.00001531, 100.46457166, 102.93768193, 0
				, 0.00000562, -0.00004392, -0.01294668, 35999.37244981, 0.32327364, 0);
	}
	
	public PlanetElements(double a, double e, double i, double l, double o, double node){
		this(a, e, i, l, o, node
				, 0, 0, 0, 0, 0, 0);
	}

	@Override
	protected OrbitElements getOrbitalPos(double jd) {
		// T is in Julian centuries; for example jd = 2488070.0 gives T = 36525 / 36525 = 1.
		double T = (jd - 2451545.0)/36525;
		OrbitElements elm = new OrbitElements();
		double a = mA0 + mDA * T; //長半径 in AU
		double e = mE0 + mDE * T; //離心率
		double I = mI0 + mDI * T; //軌道傾斜角 in degree
		double L = mL0 + mDL * T; //平均経度 in degree
	    double Node = mNode + mDNode * T; //昇交点経度 in degree
		double O = mO0 + mDO * T; //近日点経度 in degree
		// M is wrapped into −180..180 degrees before it is passed to the solver.
		double M = L - O; //平均近点離角 in degree
		while(M < -180.0) M += 360.0;
		while(M > 180.0) M -= 360.0;

		// If the solver diverges, E stays 0, so the position falls at perihelion.
		double E = 0.0;
		try {
			E = OrbitalelementsUtils.getEccentricAnomalyElliptic(M, e);
		}catch(OrbitalelementsUtils.DivergenceException ex){
			ex.printStackTrace();
		}
		double radeAno = E * OrbitalelementsUtils.DEG2RAD;
		// Ellipse with the Sun at a focus and x toward perihelion: x = a(cos E − e), y = a·√(1 −
		// e²)·sin E.
		elm.xy0[0] = (Math.cos(radeAno) - e) * a;
		elm.xy0[1] = a * Math.sqrt(1 - e * e) * Math.sin(radeAno);
		elm.xy0[2] = 0;
		elm.node = Node;
		elm.i = I;
		// The argument of perihelion is the longitude of perihelion minus the node.
		elm.peri = O - Node;
		return elm;
	}
}
