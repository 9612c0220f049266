package com.evvitec.ecc.gfp;

import com.evvitec.util.ByteArray;

import java.math.BigInteger;
import java.util.Vector;

public class Point extends com.evvitec.ecc.Point
{
	Curve C;
	PointElement P;


	/**
	 * Construct a point from the output of Point.toByteArray()
	 * See Point.toByteArray();
	 */
	public Point(byte[] serialization, Curve C)
	{
		P = new PointElement(serialization, C.p);
		this.C = C;
	}

	public Point(FieldElement x, FieldElement y, Curve C)
	{
		P = new PointElement(x, y);
		this.C = C;
	}

	public Point(PointElement P, Curve C)
	{
		this.P = P;
		this.C = C;
	}

	public Point(Point P)
	{
		this.P = P.P;
		this.C = P.C;
	}
	

	/**
	 * Returns the PointElement which is actually contained within a Point
	 */
	public PointElement getPointElement()
	{
		return P;
	}

	/**
	 * Returns the point at infinity, aka the identity for this group
	 */
	public static Point Infinity(Curve C)
	{
		// Infinity is a sentinel chosen off the curve: (0,0) fails y^2=x^3+ax+b only when b is
		// nonzero, so when b is zero (0,1) is used instead.
		if(!C.b.isZero())
		{
			return new Point(FieldElement.Zero(C.p), FieldElement.Zero(C.p), C);

		}
		else
		{
			return new Point(FieldElement.Zero(C.p), FieldElement.One(C.p), C);
		}
	}
	

	/**
	 * Multiply P by a on the curve C
	 * @return a*P  
	 */
	public static Point scalarMultiply(PointElement P, BigInteger a, Curve C)
	{
		return scalarMultiply(new Point(P, C), a);
	}
	public com.evvitec.ecc.Point scalarMultiply(BigInteger a)
	{
		return scalarMultiply(this, a);
	}
	public static Point scalarMultiply(Point P, BigInteger a)
	{
		int width = 4;

		//points without a precomputed table (other than the generator) use NAF
		if (P.P.width == 0 && !P.equals(P.C.getG()))
		{
			// A larger NAF window means fewer additions but a precomputed table of 2^(w-2) points.
			if(P.C.getOrder().bitLength() > 450) {
				width = 6;
			}
			else {
				width = 5;
			}
			return P.scalarMultiplyNAFw(a, width);
		}
		else
		{
		   	if(P.C.getOrder().bitLength() > 300) {
		   		width = 5;
		   	}

			//if a point has already been precalculated to a fixed width, use that width
			if(P.P.width != 0) {
				width = P.P.width;
			}
		}
		return P.scalarMultiply_fixed_comb(a, width);
	}
	public Point scalarMultiplyaffine(BigInteger a)
	{
		return scalarMultiplyaffine(this, a);
	}
	/**
	 * This is a right-to-left double-and-add in affine coordinates, and a = 0 gives infinity.
	 */
	public static Point scalarMultiplyaffine(Point P, BigInteger a)
	{
		Point res = Infinity(P.C);
		Point intermed = new Point(P);
		for (int i = 0; i < a.bitLength(); i++)
		{
			if (a.testBit(i))
			{
				res = add(res, intermed);
			}
			intermed = add(intermed, intermed);
		}
		return res;
	}
	/**
	 * The digits are stored least significant first and are 0 or odd values within ±(2^(w-1)-1).
	 * For example, k=7 and w=3 give [-1,0,0,1], which is -1+8.
	 */
	private static Vector NAFw(BigInteger k, int w) {
		Vector res = new Vector(k.bitLength());
		BigInteger kcopy = new BigInteger(k.toByteArray());
		BigInteger big2poww = BigInteger.TWO.pow(w);
		int twopoww = 1<<w;
		int twopowwminus1 = 1<<(w-1);
		// A zero or negative k yields no digits, so the product is infinity.
		while(kcopy.compareTo(BigInteger.ONE) >= 0) {
			if(kcopy.testBit(0)) {
				//kcopy is odd
				int kmods2w = kcopy.mod(big2poww).intValue();
				
				// Any residue above 2^(w-1) is mapped to a negative digit, which makes the next
				// w-1 digits zero.
				if(kmods2w > twopowwminus1) {
					kmods2w -= twopoww;
				}

				kcopy = kcopy.subtract(BigInteger.valueOf(kmods2w));
				res.addElement(new Integer(kmods2w));
			}
			else {
				//kcopy is even
				res.addElement(new Integer(0));
			}
			kcopy = kcopy.divide(BigInteger.TWO);
		}
		return res;
	}
	/**
	 * Precompute the odd multiples of P from 1 to 2^(w-1)-1
	 * Returns a Vector with the results 
	 */
	private static Vector precomputePoints(Point P, int w) {
		// The table holds P, 3P, 5P, ..., (2^(w-1)-1)P, so the odd multiple k sits at index k/2.
		Vector res = new Vector(1<<(w-2));
		Point twoP = add(P, P);
		Point tempP = P;
		res.addElement(new PointElement(P.getPointElement()));
		for(int i = 3; i < 1<<(w-1); i+=2) {
			tempP = add(twoP, tempP);
			res.addElement(new PointElement(tempP.getPointElement()));
		}
		return res;
	}
	public Point scalarMultiplyNAFw(BigInteger a, int w) {
		JacobianPoint Q;
		// The _NIST Jacobian variant is used only when a equals -3 mod p.
		if(C.geta().equals(new FieldElement(-3, C.getp()))) {
			Q = new JacobianPoint_NIST(Infinity(this.C));
		}
		else {
			Q = new JacobianPoint(Infinity(this.C));
		}
		Vector precomppoints = precomputePoints(this, w);
		
		Vector naf = NAFw(a, w);

		// The digits are processed most significant first, with a doubling before each digit.
		for(int i = naf.size()-1; i>=0; i--) {
			Q.doublePoint();
			
			int ki = ((Integer)naf.elementAt(i)).intValue();
			if(ki > 0) {
				Q.add_affine(((PointElement)(precomppoints.elementAt((ki)/2))));
			}
			if(ki < 0) {
				Q.sub_affine(((PointElement)(precomppoints.elementAt((-ki)/2))));
			}
		}
		return Q.toPoint();
	}
	
	/**
	 * @return True if P is an initialised fixed combs multiplication table
	 */
	private  synchronized boolean isPrecomputed_fixed_comb() {
		return (P.width != 0);
	}

	/**
	 * Invalidate the precomputed multiplication table
	 */
	private  synchronized void invalidate() {
		P.width = 0;
	}
	/**
	  * Precompute tables for efficient fixed point scalar multiply using fixed combs
	  * 
	  * The first 2^w entries hold the comb combinations of P, 2^d P, ..., 2^((w-1)d) P,
	  * the next 2^w entries hold those combinations multiplied by 2^((d+1)/2)
	  * @param w   The comb width
      * @param d   The number of bits of the order divided by w, rounded up
	 *
	 * N.B. This function is synchronized to ensure there aren't multiple
	 * threads attempting to generate precomputed points each on the same object
	 */
	private synchronized void precompute_fixed_comb(int w, int d)
	{
		if(P.width == w) {
			//already initialised to the necessary width
			return;
		}
		// A fresh Vector replaces the old one, so PointElement copies made earlier keep the
		// previous table.
		P.fixed_comb_multiples = new Vector(1<<(w+1));
		P.fixed_comb_multiples.addElement(Infinity(C).getPointElement());
		P.fixed_comb_multiples.addElement(new PointElement(P));
		BigInteger dpow = BigInteger.TWO.pow(d);
		
		for(int i = 0; i < w-1; i++) {
			// Entry 2^i is 2^(i*d)P, and times 2^d it becomes entry 2^(i+1), after which it is
			// combined with entries 1..2^(i+1)-1.
			Point tempP = new Point((PointElement)P.fixed_comb_multiples.elementAt(1<<i), C);
			tempP = tempP.scalarMultiplyaffine(dpow);
			P.fixed_comb_multiples.addElement(new PointElement(tempP.getPointElement()));
			for(int j = 1; j < 1<<(i+1); j++) {
				P.fixed_comb_multiples.addElement(add(tempP,new Point((PointElement)P.fixed_comb_multiples.elementAt(j), C)).getPointElement());

			}
		}
		BigInteger epow = BigInteger.TWO.pow((d+1)/2);
		P.fixed_comb_multiples.addElement(Infinity(C).getPointElement());
		for(int i = 0; i < w; i++) {
			Point tempP = new Point((PointElement)P.fixed_comb_multiples.elementAt(1<<i), C);
			tempP = tempP.scalarMultiplyaffine(epow);
			P.fixed_comb_multiples.addElement(new PointElement(tempP.getPointElement()));
			// Entry 2^w+2^i is combined with entries 2^w+1..2^w+2^i-1, which fills indices up to
			// 2^w+2^(i+1)-1.
			for(int j = (1<<w)+1; j < (1<<w)+(1<<i); j++) {
				P.fixed_comb_multiples.addElement(add(tempP,new Point((PointElement)P.fixed_comb_multiples.elementAt(j), C)).getPointElement());
			}
		}
		// The width is set last, so a partially built table is never reported as ready.
		P.width = w;
	}
	/**
	 * Bit j of the index is bit i+j*d of a. For example, w=4, d=3, i=1 read bits 1, 4, 7, 10.
	 */
	static int calcindex(BigInteger a, int i, int d, int w) {
		int k=0;
		//if i>= d, means that there are no more entries in a so return 0
		if(i>=d)
			return k;
		for(int j = w-1; j >=0; j--) {
			k*=2;
			k += (a.testBit(i+j*d)?1:0);
		}
		return k;
	}
	
	/**
	 * Perform scalar multiplication using fixed precomputed width w
	 * The precomputed points are stored in a Vector and kept so
	 * any future multiplications don't need to do precomputation
	 * 
	 * Note that this method is synchronized to prevent multiple threads attempting
	 * to generate precomputation data on the same object
	 */
	public synchronized Point scalarMultiply_fixed_comb(BigInteger a, int width) {
		// d is the bit length of the order divided by the width and rounded up. For example, a
		// 256-bit order with width 5 gives d=52 and 26 iterations. Bits of a at or above width*d
		// are never read.
		int d = (C.getOrder().bitLength()+width-1)/width;
		precompute_fixed_comb(width, d);

		JacobianPoint Q;
		if(C.geta().equals(new FieldElement(-3, C.getp()))) {
			Q = new JacobianPoint_NIST(Infinity(C));
		}
		else {
			Q = new JacobianPoint(Infinity(C));
		}
		// Each pass covers two columns, i and i+(d+1)/2, which halves the number of doublings.
		// When d is odd, the upper column can reach d, and calcindex then returns 0.
		for(int i = (d+1)/2-1; i >=0; i--) {
			Q.doublePoint();
		
			//index is used as a pointer to determine the position of the point
			//needed from this set of precomputed values
			//calc index from a column of bits of a
			int index = calcindex(a, i, d, width);
			// Index 0 is the infinity entry.
			Q.add_affine(((PointElement)P.fixed_comb_multiples.elementAt(index)));

			index = calcindex(a, i+(d+1)/2, d, width);
			Q.add_affine(((PointElement)P.fixed_comb_multiples.elementAt(index+(1<<width))));
		}

		return Q.toPoint();
	}

	/**
	 * @return True if the Point is on the curve, 
	 * false otherwise
	 */
	public boolean isOnCurve()
	{
		return P.isOnCurve(C);
	}

	/**
	 * @return The y coordinate of the affine point in (x,y) coordinates
	 */
	public FieldElement gety()
	{
		return P.y;
	}

	/**
	 * @return The x coordinate of the affine point in (x,y) coordinates
	 */
	public FieldElement getx()
	{
		return P.x;
	}

	/**
	 * @return The x coordinate of P+Q if it is on the curve, 0 if P+Q is infinity
	 */
	public static FieldElement addXCoords(Point P, Point Q)
	{
		// A result of zero is ambiguous, because both infinity sentinels have x = 0.
		if(P.isInfinity())
		{
			return new FieldElement(Q.getx());
		}
		if(Q.isInfinity())
		{
			return new FieldElement(P.getx());
		}
		FieldElement l;
		if(!P.getx().equals(Q.getx()))
		{
			l = FieldElement.inverse(FieldElement.subtract(P.getx(),Q.getx()));
			l.multiply(FieldElement.subtract(P.gety(), Q.gety()));
		}
		else if(P.gety().equals(Q.gety()))
		{
			//doubling
			if(P.gety().isZero())
			{
				return FieldElement.Zero(P.C.p);
			}
			else
			{
				//l = (3*x^2 + a)(2*y)^-1 mod p
				//x3 = l^2 - 2*x
				//y3 = (x - x3)l - y
				l = FieldElement.multiply(Q.getx(),Q.getx());
				l.multiply(new FieldElement(3, P.C.p));
				l.add(P.C.a);
				l.multiply(FieldElement.inverse(FieldElement.multiply(new FieldElement(2, P.C.p),Q.gety())));
			}
		}
		else
		{
				//opposite on the x axis, i.e. result is infinity
				return FieldElement.Zero(P.C.p);
		}
		FieldElement x3 = FieldElement.multiply(l,l);
		x3.subtract(P.getx());
		x3.subtract(Q.getx());
		return x3;
	}

	/**
	 * @return true if the point is at infinity
	 */
	public boolean isInfinity()
	{
		return this.equals(Infinity(C));
	}

	/**
	 * Point addition R+Q
	 * @return A new point containing the result
	 */
	public static Point add(Point R, Point Q)
	{
		// The cases are: differing x uses the chord slope, the same point uses the tangent, y = 0
		// gives a vertical tangent, and equal x with unequal y means the points are negatives of
		// each other.
		if(R.isInfinity())
		{
			return new Point(Q);
		}
		if(Q.isInfinity())
		{
			return new Point(R);
		}
		FieldElement l;
		if(!R.P.x.equals(Q.P.x))
		{
			l = FieldElement.inverse(FieldElement.subtract(R.P.x,Q.P.x));
			l.multiply(FieldElement.subtract(R.P.y, Q.P.y));
		}
		else if(R.P.y.equals(Q.P.y))
		{
			//doubling
			if(R.P.y.isZero())
			{
				return Infinity(R.C);
			}
			else
			{
				//l = (3*x^2 + a)(2*y)^-1 mod p
				//x3 = l^2 - 2*x
				//y3 = (x - x3)l - y
				l = FieldElement.multiply(Q.P.x,Q.P.x);
				l.multiply(new FieldElement(3, R.C.p));
				l.add(R.C.a);
				l.multiply(FieldElement.inverse(FieldElement.multiply(new FieldElement(2, R.C.p),Q.P.y)));
			}
		}
		else
		{
				//opposite on the x axis, i.e. result is infinity
				return Infinity(R.C);
		}
		FieldElement x3 = FieldElement.multiply(l,l);
		x3.subtract(R.P.x);
		x3.subtract(Q.P.x);
		FieldElement y3 = FieldElement.subtract(Q.P.x, x3);
		y3.multiply(l);
		y3.subtract(Q.P.y);
		return new Point(x3, y3, R.C);
	}

	/**
	 * @return The x coordinate interpreted as a BigInteger
	 */
	public BigInteger xtoBigInteger()
	{
		return P.x.toBigInteger();
	}

	/**
	 * @return The x coordinate of the sum of two points interpreted as a BigInteger
	 */
	public BigInteger addXCoordstoBigInteger(com.evvitec.ecc.Point T)
	{
		return addXCoords(this, (Point) T).toBigInteger();
	}

	/** 
	  * @return Returns the curve C which the Point is on
	  */
	 public com.evvitec.ecc.Curve getCurve()
 	{
 		return C;
 	}
	/**
	 * Checks if two points are the same point
	 * @return True if equal, false otherwise
	 */
	public boolean equals(com.evvitec.ecc.Point Q)
	{
		return P.equals(((Point)Q).P);
	}
	public String toString()
	{
		return this.getx().toString()+ ","+this.gety().toString();
	}
	public byte[] xToByteArray() {
		byte[] temp = ByteArray.toByteArray(P.x.toString());
		// The x bytes are padded on the left with zeros to the byte length of p.
		ByteArray res = new ByteArray(new byte[(C.getp().bitLength()+7)/8-temp.length]);
		res.append(temp);
		return res.toByteArray();
	}

	public byte[] toByteArray() {
		return P.toByteArray(C.getp());
	}
}
