/*
 * Describes an elliptic curve over a binary field by its field F, coefficients a and b, base point
 * G and the order of G. The curve can come from explicit values, a DomainParameters set, ASN.1
 * ECParameters, or the K163, B191 and B233 factories. Constructors copy references rather than
 * objects, so curves built from one another share the same field and element objects. validate
 * checks these values in turn, and getG hands out G tied to this curve.
 */
package com.evvitec.ecc.gf2;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.crypto.util.Primality;
import com.evvitec.ecc.ASN1.CharacteristicTwo;
import com.evvitec.ecc.ASN1.ECParameters;
import com.evvitec.util.ByteArray;

import java.math.BigInteger;

public class Curve extends com.evvitec.ecc.Curve {
	FieldElement a;
	FieldElement b;
	Field F;
	PointElement G;
	BigInteger order;
	
	Curve(Curve C) {
		a=C.a;
		b=C.b;
		F=C.F;
		G=C.G;
		order=C.order;
	}
	
	Curve(Field F, FieldElement a, FieldElement b, PointElement G, BigInteger order) {
		this.F=F;
		this.a=a;
		this.b=b;
		this.G=G;
		this.order=order;
	}

	public Curve(DomainParameters curve) {
		F=curve.F;
		a=curve.a;
		b=curve.b;
		G=curve.G;
		order=curve.order;
	}
	
	/**
	 * The field comes from the characteristic-two parameters, a and b from the curve's octets, and
	 * G from the encoded base point, which PointElement decodes from bytes.
	 */
	public Curve(ECParameters curve) throws ASN1Exception {
		F=new Field ((CharacteristicTwo) curve.fieldID.parameters.value);
		a=new FieldElement (curve.curve.a, F);
		b=new FieldElement (curve.curve.b, F);
		G=new PointElement (curve.base.value, F);
		order=curve.order.getBigInteger();
	}
	
	private int getDegree() {
		return F.degree();
	}
	
	@Override
	public com.evvitec.ecc.Field getField() {
		return F;
	}
	
	@Override
	public BigInteger getOrder() {
		return order;
	}
	
	@Override
	public com.evvitec.ecc.Point getG() {
		// Each call builds a new Point around the shared G.
		return new Point (G, this);		
	}
	
	public static Curve K163() {
		// The reduction polynomial is x^163 + x^7 + x^6 + x^3 + 1, and a and b are both one.
		Field F=new Field(163, 7, 6, 3, 0);
		PointElement G=new PointElement(new FieldElement(ByteArray.toByteArray("02fe13c0537bbc11acaa07d793de4e6d5e5c94eee8"), F), new FieldElement(ByteArray.toByteArray("0289070fb05d38ff58321f2e800536d538ccdaa3d9"), F));
		BigInteger order=new BigInteger("04000000000000000000020108a2e0cc0d99f8a5ef", 16);
		return new Curve(F, FieldElement.One(F), FieldElement.One(F), G, order);
	}
	
	public static Curve B191() {
		// The reduction polynomial is the trinomial x^191 + x^9 + 1. Unlike the other factories, G
		// is decoded from one byte string and the order is given in decimal.
		Field F=new Field(191, 9, 0);
		PointElement G=new PointElement(ByteArray.toByteArray("0436B3DAF8A23206F9C4F299D7B21A9C369137F2C84AE1AA0D765BE73433B3F95E332932E70EA245CA2418EA0EF98018FB"), F);
		BigInteger order=new BigInteger("1569275433846670190958947355803350458831205595451630533029");
		FieldElement a=new FieldElement(ByteArray.toByteArray("2866537B676752636A68F56554E12640276B649EF7526267"), F);
		FieldElement b=new FieldElement(ByteArray.toByteArray("2E45EF571F00786F67B0081B9495A3D95462F5DE0AA185EC"), F);
		return new Curve(F, a, b, G, order);
	}
	
	public static Curve B233() {
		// The reduction polynomial is the trinomial x^233 + x^74 + 1.
		Field F=new Field(233, 74, 0);
		PointElement G=new PointElement(new FieldElement(ByteArray.toByteArray("00FAC9DFCBAC8313BB2139F1BB755FEF65BC391F8B36F8F8EB7371FD558B"), F), new FieldElement(ByteArray.toByteArray("01006A08A41903350678E58528BEBF8A0BEFF867A7CA36716F7E01F81052"), F));
		BigInteger order=new BigInteger("01000000000000000000000000000013E974E72F8A6922031D2603CFE0D7", 16);
		return new Curve(F, FieldElement.One(F), new FieldElement(ByteArray.toByteArray("0066647EDE6C332C7F8C0923BB58213B333B20E9CE4281FE115F7D8F90AD"), F), G, order);
	}
	
	
	@Override
	public boolean validate() {
		// The checks run in this order and stop at the first failure: nonzero b, G on the curve, a
		// prime order with certainty 100, order size, order times G at infinity, the MOV
		// condition, and an order unequal to 2^m.
		if (b.isZero())
			return false;
		if (! G.isOnCurve(this))
			return false;
		Primality primality = new Primality();
		if (! primality.isProbablePrime(order, 100))
			return false;
		// The size checks use bitLength, not an exact logarithm, so a 161-bit order passes the
		// first check and a 160-bit one fails. For m = 163, the second check needs more than 83
		// bits (163/2 + 2 with integer division), so the 160-bit floor is the stricter one there.
		int log2n=order.bitLength();
		// check if n is big enough
		if (log2n<=160)
			return false;
		// check if n is big enough w.r.t. field order
		if (log2n <= getDegree() / 2 + 2)
			return false;
		// The product must be the point at infinity, which shows that G's order divides the stated
		// order.
		if (! Point.scalarMultiply(G, order, this).isInfinity())
			return false;
		// check MOV
		BigInteger q = BigInteger.TWO.pow(getDegree());
		if (! MOVcondition(q, order))
			return false;
		if (q.equals(order)) return false;
		return true;
	}
	
	public boolean equals(Curve C) {
		// Two curves are equal only when all five parts match; equals(Object) comes here after its
		// type check.
		return a.equals(C.a) && b.equals(C.b) && F.equals(C.F) && G.equals(C.G) && order.equals(C.order);
	}
	
	@Override
	public boolean equals(Object x) {
		if (!(x instanceof Curve)) return false;
		return equals((Curve) x);
	}
	
	@Override
	public byte[] getA() {
		return a.toByteArray();
	}
	
	@Override
	public byte[] getB() {
		return b.toByteArray();
	}

         @Override
         public String toString() {
          return "a: " + a.toString() + ", "
           + "b: " + b.toString() + ", "
           + "F: " + F.toString() + ", "
           + "G: " + G.toString() + ", "
           + "Order: " + order.toString();
         }
}
