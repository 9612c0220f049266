package com.evvitec.ecc.gf2;

/**
 * A point on a binary curve in affine coordinates. (0,0) stands for the point at infinity; it is
 * never on the curve, as b is nonzero.
 */
class PointElement {
	FieldElement x, y;

	public PointElement(FieldElement x, FieldElement y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The serialization is uncompressed, 04 || X || Y with each coordinate in (m+7)/8 octets. The
	 * single octet 00 decodes to the point (0,0).
	 */
	public PointElement(byte[] serialization, Field F) {
		int len = (F.degree() + 7) / 8;
		if (serialization.length == 1 && serialization[0] == 0) {
			x = FieldElement.Zero(F);
			y = FieldElement.Zero(F);
		} else if (serialization.length == len + 1) {
			throw new IllegalArgumentException("Point compression not supported");
		} else if (serialization.length == 2 * len + 1 && serialization[0] == 4) {
			byte[] X = new byte[len];
			System.arraycopy(serialization, 1, X, 0, len);
			x = new FieldElement(X, F);
			byte[] Y = new byte[len];
			System.arraycopy(serialization, 1 + len, Y, 0, len);
			y = new FieldElement(Y, F);
		} else {
			throw new IllegalArgumentException("Bad serialization");
		}
	}

	/**
	 * Constructs the uncompressed octet representation 04 || X || Y.
	 */
	public byte[] toByteArray(Field F) {
		int len = (F.degree() + 7) / 8;
		byte[] bytes = new byte[2 * len + 1];
		bytes[0] = 0x04;
		byte[] xs = x.toByteArray();
		byte[] ys = y.toByteArray();
		// right-aligned, leading zero octets beyond len are dropped
		System.arraycopy(xs, Math.max(0, xs.length - len), bytes, 1 + len - Math.min(len, xs.length), Math.min(len, xs.length));
		System.arraycopy(ys, Math.max(0, ys.length - len), bytes, 1 + 2 * len - Math.min(len, ys.length), Math.min(len, ys.length));
		return bytes;
	}

	public boolean equals(PointElement P) {
		return x.equals(P.x) && y.equals(P.y);
	}

	/**
	 * Checks y^2 + xy = x^3 + ax^2 + b.
	 */
	public boolean isOnCurve(Curve C) {
		FieldElement left = FieldElement.square(y);
		left.add(FieldElement.multiply(x, y));
		FieldElement x2 = FieldElement.square(x);
		FieldElement right = FieldElement.multiply(x2, x);
		right.add(FieldElement.multiply(C.a, x2));
		right.add(C.b);
		return left.equals(right);
	}

	@Override
	public String toString() {
		return x.toString() + ',' + y.toString();
	}
}
