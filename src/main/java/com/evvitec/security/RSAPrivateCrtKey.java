/*
 * RSA private key that keeps P, Q, the per-prime exponents and CRT weights, so exp works modulo
 * each prime and recombines the halves. Instances come from the generator via (P, Q, d), from
 * getEncoded's length-prefixed records via the byte[] constructor, or from decryptKey. PIN
 * protection hashes the zero-padded PIN with MDC2 into a DES key, lays the key out with encode in
 * a little-endian format ending in an 8-byte check tail, and encrypts everything after the 2-byte
 * length; decode parses that layout and rebuilds d.
 */
package com.evvitec.security;

import com.evvitec.crypto.des.DesException;
import com.evvitec.crypto.des.DesMode;
import com.evvitec.crypto.des.DesState;
import com.evvitec.crypto.des.DesType;
import com.evvitec.crypto.hash.HashException;
import com.evvitec.crypto.hash.HashMech;
import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashType;
import com.evvitec.crypto.pad.PadMode;

import java.math.BigInteger;

public class RSAPrivateCrtKey
    extends RSAPrivateKey
    implements java.security.interfaces.RSAPrivateCrtKey
{
    private BigInteger _primeP;
    private BigInteger _primeQ;
            
    /**
     * d mod (P-1) and d mod (Q-1), the exponents for the two half-size exponentiations.
     */
    private BigInteger _exponentP;
    private BigInteger _exponentQ;
            
    /**
     * CRT weights: coefficientP is Q times (Q^-1 mod P), so it is 1 mod P and 0 mod Q;
     * coefficientQ is the mirror image, letting exp simply add the two halves.
     */
    private BigInteger _coefficientP;
    private BigInteger _coefficientQ;

    private static BigInteger ZERO = BigInteger.valueOf(0);
    private static BigInteger ONE =  BigInteger.valueOf(1);
    private static BigInteger TWO =  BigInteger.valueOf(2);

    public RSAPrivateCrtKey() {
    }

    public RSAPrivateCrtKey(BigInteger P, BigInteger Q, BigInteger exponent)
    {
        super(P.multiply(Q), exponent);

        _primeP = P;
        _primeQ = Q;

        _exponentP = exponent.mod(P.subtract(ONE));
        _exponentQ = exponent.mod(Q.subtract(ONE));

        // Q^(P-2) mod P is the inverse of Q modulo P by Fermat's little theorem, which holds only
        // when P is prime.
        _coefficientP = Q.multiply(Q.modPow(P.subtract(TWO), P));
        _coefficientQ = P.multiply(P.modPow(Q.subtract(TWO), Q));
    }

    public RSAPrivateCrtKey(byte[] encoding) throws EKeyEncoding
    {
        // After super reads the modulus and private exponent, next skips both records (2 header
        // bytes plus payload each) and reads P, Q, the two exponents and the two weights in
        // getEncoded's order.
        super(encoding);

        int next = 2+EncodingUtil.encodeSize(encoding, 0);
        next += 2+EncodingUtil.encodeSize(encoding, next);

        _primeP = EncodingUtil.decodeBI(encoding, next);
        next += 2+EncodingUtil.encodeSize(encoding, next);
        _primeQ = EncodingUtil.decodeBI(encoding, next);

        next += 2+EncodingUtil.encodeSize(encoding, next);
        _exponentP = EncodingUtil.decodeBI(encoding, next);
        next += 2+EncodingUtil.encodeSize(encoding, next);
        _exponentQ = EncodingUtil.decodeBI(encoding, next);

        next += 2+EncodingUtil.encodeSize(encoding, next);
        _coefficientP = EncodingUtil.decodeBI(encoding, next);
        next += 2+EncodingUtil.encodeSize(encoding, next);
        _coefficientQ = EncodingUtil.decodeBI(encoding, next);
    }

    /**
     * Worked example: P=3, Q=5 gives weights 10 and 6, so residues 2 mod 3 and 4 mod 5 combine to
     * (2*10 + 4*6) mod 15 = 14.
     */
    public BigInteger exp(BigInteger x)
    {
        BigInteger     xdp = x.modPow(_exponentP, getPrimeP());
        BigInteger     xdq = x.modPow(_exponentQ, getPrimeQ());
        xdp = xdp.multiply(_coefficientP);
        xdq = xdq.multiply(_coefficientQ);

        return xdp.add(xdq).mod(getModulus());
    }


    /**
     * Recomputes e as the inverse of d modulo (P-1)(Q-1); modInverse throws if the two are not
     * coprime.
     */
    public BigInteger getPublicExponent()
    {
        if (getPrivateExponent() == null)
            throw new RuntimeException("Exponent not available");

        BigInteger euler = getPrimeP().subtract(ONE).multiply(getPrimeQ().subtract(ONE));

        return getPrivateExponent().modInverse(euler);
    }

    /**
     * return the prime P
     */
    public BigInteger getPrimeP()
    {
        return _primeP;
    }

    /**
     * return the prime Q
     */
    public BigInteger getPrimeQ()
    {
        return _primeQ;
    }

    /**
     * return the exponent P for the key
     */
    public BigInteger getPrimeExponentP()
    {
        return _exponentP;
    }

    /**
     * return the exponent Q for the key
     */
    public BigInteger getPrimeExponentQ()
    {
        return _exponentQ;
    }

    /**
     * return the CRT coefficient for the key
     */
    public BigInteger getCrtCoefficient()
    {
        // coefficientP is Q times (Q^-1 mod P), so dividing by Q recovers Q^-1 mod P exactly.
        return _coefficientP.divide(_primeQ);
    }

    public String getFormat()
    {
        return "Internal Evvitec Format";
    }

    /**
     * Appends six length-prefixed records to the parent's modulus/exponent encoding, in the order
     * the byte[] constructor reads them.
     */
    public byte[] getEncoded()
    {
        byte[] superEnc = super.getEncoded();
        byte[] encP = EncodingUtil.encodeBI(_primeP);
        byte[] encQ = EncodingUtil.encodeBI(_primeQ);
        byte[] encEP = EncodingUtil.encodeBI(_exponentP);
        byte[] encEQ = EncodingUtil.encodeBI(_exponentQ);
        byte[] encCP = EncodingUtil.encodeBI(_coefficientP);
        byte[] encCQ = EncodingUtil.encodeBI(_coefficientQ);
        byte[] retVal = new byte[superEnc.length + encP.length + encQ.length +
                           encEP.length + encEQ.length + encCP.length + encCQ.length];

        int length = 0;
        System.arraycopy(superEnc, 0, retVal, length, superEnc.length);
        length += superEnc.length;
        System.arraycopy(encP, 0, retVal, length, encP.length);
        length += encP.length;
        System.arraycopy(encQ, 0, retVal, length, encQ.length);
        length += encQ.length;
        System.arraycopy(encEP, 0, retVal, length, encEP.length);
        length += encEP.length;
        System.arraycopy(encEQ, 0, retVal, length, encEQ.length);
        length += encEQ.length;
        System.arraycopy(encCP, 0, retVal, length, encCP.length);
        length += encCP.length;
        System.arraycopy(encCQ, 0, retVal, length, encCQ.length);

        return retVal;
    }

    public String toString() {
        return "n: " + this.getModulus().toString() +
               "p: " + _primeP.toString() +
               "q: " + _primeQ.toString() +
               "ep: " + _exponentP.toString() +
               "eq: " + _exponentQ.toString() +
               "cp: " + _coefficientP.toString() +
               "cq: " + _coefficientQ.toString();
    }

    /**
     * DES under the PIN key: whole 8-byte blocks in CBC with a zero IV, then any tail bytes in CFB
     * using the last CBC ciphertext block as IV, so output length equals input length with no
     * padding. For 396 bytes, split is 392 and 4 bytes go through CFB; the input needs at least 8
     * bytes because split-8 is read.
     */
    private static byte[] encrypt(byte[] key, byte[] pin) throws EPinException {
        int split = (key.length/8)*8;
        byte[] iv = {0,0,0,0,0,0,0,0};

        byte[] retVal = new byte[key.length];
        try {
            DesState state = DesState.des_start_mode(DesType.DES, DesMode.CBCE, pin, iv);
            state.des_do_mode(key, retVal, 0, split, 0);
            System.arraycopy(retVal, split-8, iv, 0, 8);
            state = DesState.des_start_mode(DesType.DES, DesMode.CFBE, pin, iv);
            state.des_do_mode(key, retVal, split, key.length-split, split);
            state.des_stop_mode(PadMode.NOPAD, key, retVal, 0,0,0);
        }
        catch (DesException e) {
            throw new EPinException(e.toString());
        }

        return retVal;
    }

    /**
     * Inverse of encrypt; the CFB IV is taken from the ciphertext input, which holds the same
     * block encrypt took from its output.
     */
    private static byte[] decrypt(byte[] key, byte[] pin) throws EPinException {
        int split = (key.length/8)*8;
        byte[] iv = {0,0,0,0,0,0,0,0};

        byte[] retVal = new byte[key.length];
        try {
            DesState state = DesState.des_start_mode(DesType.DES, DesMode.CBCD, pin, iv);
            state.des_do_mode(key, retVal, 0, split, 0);
            System.arraycopy(key, split-8, iv, 0, 8);
            state = DesState.des_start_mode(DesType.DES, DesMode.CFBD, pin, iv);
            state.des_do_mode(key, retVal, split, key.length-split, split);
            state.des_stop_mode(PadMode.NOPAD, key, retVal, 0,0,0);
        }
        catch (DesException e) {
            throw new EPinException(e.toString());
        }

        return retVal;
    }

    /**
     * Zero-pads the PIN to a multiple of 8 and hashes it with MDC2 to get the DES key; a 5-byte
     * PIN becomes 8 bytes, a 16-byte PIN stays as is, and the PIN is copied last so it wins any
     * overlap.
     */
    private static byte[] makeKey(byte[] pin) throws EPinException {
        byte[] tmp2 = {0,0,0,0,0,0,0,0};
        byte[] tmp;
        if (pin.length % 8 != 0) {
            tmp = new byte[(pin.length/8 + 1)*8];
        }
        else {
            tmp = new byte[pin.length];
        }
        System.arraycopy(tmp2, 0, tmp, tmp.length-8, 8);
        System.arraycopy(pin, 0, tmp, 0, pin.length);


        try {
            return HashMech.hash_mes(HashType.MDC2, HashPadMode.NOPAD,tmp, tmp.length);
        }
        catch (HashException e) {
            throw new EPinException(e.toString());
        }
    }

    /**
     * Writes number least-significant byte first at index, dropping a sign-only leading zero byte,
     * then zero-fills the rest of the max-byte field; max must be large enough to hold it.
     */
    private void addBigInteger(byte[] encoding, int index, BigInteger number, int max)
    {
        byte[] bendian = number.toByteArray();

        int start = 0;
        if (bendian[0] == 0) {
            start = 1;
        }
        int i;
        for (i=start;i<bendian.length;i++) {
            encoding[index+(i-start)] = bendian[bendian.length-1-(i-start)];
        }
        while (i < max) {
            encoding[index+i++] = 0;
        }
    }

    /**
     * Reverses addBigInteger: reads length little-endian bytes and prepends a zero byte when the
     * top byte has its high bit set, so the result is never negative.
     */
    private BigInteger getBigInteger(byte[] encoding, int index, int length)
    {
        byte[] bendian;
        int start;
        if (encoding[index+length-1] < 0) {
            bendian = new byte[length+1];
            bendian[0] = 0;
            start = 1;
        }
        else {
            bendian = new byte[length];
            start = 0;
        }
        for (int i=0;i<length;i++) {
            bendian[start+i] = encoding[index+length-1-i];
        }

        return new BigInteger(bendian);
    }

    /**
     * Copies the 8 bytes before index into the 8 bytes at index; decode compares the two copies to
     * reject a wrong PIN or damaged data.
     */
    private static void addTail(byte[] encoding, int index)
    {
        for (int i=0;i<8;i++) {
            encoding[index+i] = encoding[index-8+i];
        }
    }

    /**
     * Little-endian layout: total, P and Q lengths as 2-byte fields, then P, Q, Q^-1 mod P, P^-1
     * mod Q, exponentP and exponentQ in their prime's width, then the 8-byte tail copy. Two
     * 64-byte primes give 6+3*128+8 = 398 bytes, stored as 0x8E,0x01.
     */
    private byte[] encode()
    {
        int plength = (_primeP.bitLength()+7)/8;
        int qlength = (_primeQ.bitLength()+7)/8;
        int length = 6+3*(plength+qlength)+8;

        byte[] retVal = new byte[length];

        retVal[0] = (byte)(length&0xff);
        retVal[1] = (byte)((length/256)&0xff);
        retVal[2] = (byte)(plength&0xff);
        retVal[3] = (byte)((plength/256)&0xff);
        retVal[4] = (byte)(qlength&0xff);
        retVal[5] = (byte)((qlength/256)&0xff);

        int index = 6;
        addBigInteger(retVal, index, _primeP, plength);
        index += plength;
        addBigInteger(retVal, index, _primeQ, qlength);
        index += qlength;
        // Dividing each weight by its opposite prime stores a plain inverse, which is below that
        // prime and fits its width.
        addBigInteger(retVal, index, _coefficientP.divide(_primeQ), plength);
        index += plength;
        addBigInteger(retVal, index, _coefficientQ.divide(_primeP), qlength);
        index += qlength;
        addBigInteger(retVal, index, _exponentP, plength);
        index += plength;
        addBigInteger(retVal, index, _exponentQ, qlength);
        index += qlength;
        addTail(retVal, index);

        return retVal;
    }

    /**
     * Reads an unsigned 16-bit little-endian value; adding 256 undoes Java's sign extension, so
     * bytes 0x8E,0x01 give 142+256 = 398.
     */
    static int bytesToInt(byte[] encoding, int index)
    {
        int retVal = encoding[index];
        if (retVal < 0)
            retVal += 256;

        int temp = encoding[index+1];
        if (temp < 0)
            temp += 256;
        retVal += 256*temp;

        return retVal;
    }

    /**
     * Rebuilds d from the prime exponents: the extended Euclidean loop keeps g = u*a + v*b and
     * ends with s*a + t*b = 1 for a=(P-1)/r and b=(Q-1)/r, r being their gcd. The result is
     * therefore congruent to expP modulo a and to expQ modulo b, reduced modulo (P-1)(Q-1).
     */
    private BigInteger calcPrivateExponent(BigInteger P, BigInteger Q, BigInteger expP, BigInteger expQ)
    {
        BigInteger u1 = ONE;
        BigInteger u2 = ZERO;
        BigInteger v1 = ZERO;
        BigInteger v2 = ONE;
        BigInteger r = P.subtract(ONE).gcd(Q.subtract(ONE));
        BigInteger a = P.subtract(ONE).divide(r);
        BigInteger b = Q.subtract(ONE).divide(r);
        BigInteger g1 = a;
        BigInteger g2 = b;
        BigInteger g3; 
        BigInteger y;
        BigInteger u3;
        BigInteger v3;
        BigInteger t;
        BigInteger s;
        BigInteger lambda = P.subtract(ONE).multiply(Q.subtract(ONE));

        while (!g2.equals(ZERO))
        {
            y = g1.divide(g2);
            g3 = g1.subtract(y.multiply(g2));
            u3 = u1.subtract(y.multiply(u2));
            v3 = v1.subtract(y.multiply(v2));
            g1 = g2;
            g2 = g3;
            v1 = v2;
            v2 = v3;
            u1 = u2;
            u2 = u3;
        }
        s = u1;
        t = v1;

        return expQ.multiply(s).multiply(a).add(expP.multiply(t).multiply(b)).mod(lambda);
    }

    /**
     * Parses encode's layout: it rejects mismatched length fields and a tail that does not repeat
     * the preceding 8 bytes, then restores P, Q, the weights and exponents, and rebuilds d, which
     * the layout does not store.
     */
    private void decode(byte[] encoding) throws EPinException {
        int length = bytesToInt(encoding, 0);
        int plength = bytesToInt(encoding, 2);
        int qlength = bytesToInt(encoding, 4);

        // The fixed overhead is 6 header bytes plus the 8-byte tail, hence length-14.
        if (((length-14)) != 3*(plength+qlength)) {
            throw new EPinException("bad length information");
        }

        if ((encoding[length-8] != encoding[length-16])||
                (encoding[length-7] != encoding[length-15])||
                (encoding[length-6] != encoding[length-14])||
                (encoding[length-5] != encoding[length-13])||
                (encoding[length-4] != encoding[length-12])||
                (encoding[length-3] != encoding[length-11])||
                (encoding[length-2] != encoding[length-10])||
                (encoding[length-1] != encoding[length-9]))
        {
            throw new EPinException("Sanity test failed");
        }

        int index = 6;
        _primeP = getBigInteger(encoding, index, plength);
        index += plength;
        _primeQ = getBigInteger(encoding, index, qlength);
        index += qlength;
        BigInteger qInv = getBigInteger(encoding, index, plength);
        // Each stored inverse is multiplied back by the opposite prime to restore its CRT weight.
        _coefficientP = _primeQ.multiply(qInv);
        index += plength;
        BigInteger pInv = getBigInteger(encoding, index, qlength);
        _coefficientQ = _primeP.multiply(pInv);
        index += qlength;

        if (!ONE.equals(qInv.multiply(_primeQ).mod(_primeP))) {
        }

        if (!ONE.equals(pInv.multiply(_primeP).mod(_primeQ))) {
        }

        _exponentP = getBigInteger(encoding, index, plength);
        index += plength;
        _exponentQ = getBigInteger(encoding, index, qlength);
        index += qlength;
        _modulus = _primeP.multiply(_primeQ);
        _exponent = calcPrivateExponent(_primeP, _primeQ, _exponentP, _exponentQ);
    }

    /**
     * Bytes 0-1, the total length, stay in clear; everything after them is DES-encrypted in place
     * under the PIN key.
     */
    public byte[] encryptKey(byte[] pin) throws EPinException
    {
        byte[] pinKey = makeKey(pin);
        byte[] thisEncoded = encode();

        byte[] tmp = new byte[thisEncoded.length-2];
        System.arraycopy(thisEncoded, 2, tmp, 0, tmp.length);

        System.arraycopy(encrypt(tmp, pinKey), 0, thisEncoded, 2, tmp.length);

        return thisEncoded;
    }

    /**
     * Reverses encryptKey: decrypts all but the first two bytes, puts the clear length back in
     * front and leaves it to decode's length and tail checks to reject output decrypted with the
     * wrong PIN.
     */
    public static RSAPrivateCrtKey decryptKey(byte[] pin, byte[] encryptedKey)
                                                                                               throws EPinException {
        byte[] pinKey = makeKey(pin);
        RSAPrivateCrtKey retVal = new RSAPrivateCrtKey();

        byte[] tmp = new byte[encryptedKey.length-2];
        System.arraycopy(encryptedKey, 2, tmp, 0, tmp.length);
        byte[] decodedKey = decrypt(tmp, pinKey);

        byte[] tmp2 = new byte[encryptedKey.length];
        System.arraycopy(encryptedKey, 0, tmp2, 0, 2);
        System.arraycopy(decodedKey, 0, tmp2, 2, decodedKey.length);
        retVal.decode(tmp2);

        return retVal;
    }
}
