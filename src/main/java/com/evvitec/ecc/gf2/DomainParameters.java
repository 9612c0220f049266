/*
 * Holds named sets of binary-curve parameters as public constants, built when the class is first
 * initialised. Each set is built from hex strings for G's coordinates, the order, a and b, plus
 * the exponents of the field's reduction polynomial. The constructor used decides the polynomial's
 * shape: one middle exponent gives x^m + x^k + 1, and three give a pentanomial.
 * Curve(DomainParameters) reads the package-private fields directly and shares the objects.
 */
package com.evvitec.ecc.gf2;

import com.evvitec.util.ByteArray;

import java.math.BigInteger;

public class DomainParameters {
	PointElement G;
	FieldElement a;
	FieldElement b;
	BigInteger order;
	Field F;
	
	/**
	 * The reduction polynomial is x^degree + x^coef1 + 1. The coordinates, a and b go through
	 * ByteArray.toByteArray, while the order is parsed as base-16 text.
	 */
	public DomainParameters(int degree, String Gx, String Gy, String order, String a, String b, int coef1) {
		this.F=new Field(degree, coef1, 0);
		this.G=new PointElement(new FieldElement(ByteArray.toByteArray(Gx), F), new FieldElement(ByteArray.toByteArray(Gy), F));
		this.a=new FieldElement(ByteArray.toByteArray(a), F);
		this.b=new FieldElement(ByteArray.toByteArray(b), F);
		this.order=new BigInteger(order, 16);
	}
	
	/**
	 * The reduction polynomial is x^degree + x^coef1 + x^coef2 + x^coef3 + 1. Field sizes its
	 * polynomial from the first exponent, so the exponents must be given highest first.
	 */
	public DomainParameters(int degree, String Gx, String Gy, String order, String a, String b, int coef1, int coef2, int coef3) {
		this.F=new Field(degree, coef1, coef2, coef3, 0);
		this.G=new PointElement(new FieldElement(ByteArray.toByteArray(Gx), F), new FieldElement(ByteArray.toByteArray(Gy), F));
		this.a=new FieldElement(ByteArray.toByteArray(a), F);
		this.b=new FieldElement(ByteArray.toByteArray(b), F);
		this.order=new BigInteger(order, 16);
	}

	/**
	 * K163 and both sect163 sets use exponents 7, 6 and 3 with m = 163. Leading zeros in an order
	 * string do not matter, because it is parsed as a number. Any exception thrown while building
	 * a constant surfaces when this class is first initialised.
	 */
	public static final DomainParameters K163 = new DomainParameters(
			163,
			"02fe13c0537bbc11acaa07d793de4e6d5e5c94eee8",
			"0289070fb05d38ff58321f2e800536d538ccdaa3d9",
			"4000000000000000000020108a2e0cc0d99f8a5ef",
			"01",
			"01",
			7, 6, 3);

	public static final DomainParameters sect163r1 = new DomainParameters(
			163,
			"0369979697AB43897789566789567F787A7876A654",
			"00435EDB42EFAFB2989D51FEFCE3C80988F41FF883",
			"3FFFFFFFFFFFFFFFFFFFF48AAB689C29CA710279B",
			"07B6882CAAEFA84F9554FF8428BD88E246D2782AE2",
			"0713612DCDDCB40AAB946BDA29CA91F73AF958AFD9",
			7, 6, 3);


	public static final DomainParameters sect163r2 = new DomainParameters(
			163,
			"03F0EBA16286A2D57EA0991168D4994637E8343E36",
			"00D51FBC6C71A0094FA2CDD545B11C5C0C797324F1",
			"40000000000000000000292FE77E70C12A4234C33",
			"01",
			"020A601907B8C953CA1481EB10512F78744A3205FD",
			7, 6, 3);
	
	/**
	 * K233 and B233 share the trinomial x^233 + x^74 + 1 and differ in G, order, a and b.
	 */
	public static final DomainParameters K233 = new DomainParameters(
			233,
			"017232BA853A7E731AF129F22FF4149563A419C26BF50A4C9D6EEFAD6126",
			"01DB537DECE819B7F70F555A67C427A8CD9BF18AEB9B56E0C11056FAE6A3",
			"8000000000000000000000000000069D5BB915BCD46EFB1AD5F173ABDF",
			"00",
			"01",
			74);
	
	public static final DomainParameters B233 = new DomainParameters(
			233,
			"00FAC9DFCBAC8313BB2139F1BB755FEF65BC391F8B36F8F8EB7371FD558B",
			"01006A08A41903350678E58528BEBF8A0BEFF867A7CA36716F7E01F81052",
			"01000000000000000000000000000013E974E72F8A6922031D2603CFE0D7",
			"01",
			"0066647EDE6C332C7F8C0923BB58213B333B20E9CE4281FE115F7D8F90AD",
			74);
	
	/**
	 * K283 and B283 share the pentanomial x^283 + x^12 + x^7 + x^5 + 1.
	 */
	public static final DomainParameters K283 = new DomainParameters(
			283,
			"0503213F78CA44883F1A3B8162F188E553CD265F23C1567A16876913B0C2AC2458492836",
			"01CCDA380F1C9E318D90F95D07E5426FE87E45C0E8184698E45962364E34116177DD2259",
			"1FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFE9AE2ED07577265DFF7F94451E061E163C61",
			"00",
			"01",
			12, 7, 5);
	
	public static final DomainParameters B283 = new DomainParameters(
			283,
			"05F939258DB7DD90E1934F8C70B0DFEC2EED25B8557EAC9C80E2E198F8CDBECD86B12053",
			"03676854FE24141CB98FE6D4B20D02B4516FF702350EDDB0826779C813F0DF45BE8112F4",
			"3FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEF90399660FC938A90165B042A7CEFADB307",
			"01",
			"027B680AC8B8596DA5A4AF8A19A0303FCA97FD7645309FA2A581485AF6263E313B79A2F5",
			12, 7, 5);
}
