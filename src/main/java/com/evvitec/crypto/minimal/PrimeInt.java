/*
 * Implements non-negative multi-word integers for RSA arithmetic: value holds 32-bit words least
 * significant first and wordLength counts the words in use, so value.length is only capacity. add,
 * subtract, multiply, remainder and modPow return new objects, while shl, shr, expand and the
 * static add, div and mult change their arguments in place. div is word-wise long division on a
 * normalized divisor, and modPow repeats mult and div over reused buffers.
 */
package com.evvitec.crypto.minimal;

import java.util.Random;

public class PrimeInt {

    public int[] value;
    /**
     * After trim the top used word is non-zero, so zero has wordLength 0.
     */
    public int wordLength;


    public static final int BITS_PER_UNIT = 32;
    private static final int ADDRESS_BITS_PER_UNIT = 5;
    private static final int BIT_INDEX_MASK = BITS_PER_UNIT - 1;
    private static final int TOPMASK = 0x80000000;
    private static final int MAX16 = 0xFFFF;

    public PrimeInt() {
        this(128);
    }

    public PrimeInt(byte[] bytes) {
        // Bytes round up to whole words, e.g. 5 bytes give (40+31)/32 = 2; the delegated
        // constructor leaves wordLength 0, hence the reassignment.
        this((bytes.length * 8 + BITS_PER_UNIT - 1)/BITS_PER_UNIT);
        wordLength = (bytes.length * 8 + BITS_PER_UNIT - 1)/BITS_PER_UNIT;
        int shiftby = 0;
        // Reading from the last byte, byte j from the right lands in word j/4 at shift 8·(j%4):
        // {01,02,03,04,05} gives value[0] = 0x02030405 and value[1] = 0x01.
        for (int i= bytes.length -1, j = 0; i >= 0; i--, j++) {
            value[j/4] |= ((bytes[i] & 0xFF) << (shiftby));
            shiftby = (shiftby + 8) % BITS_PER_UNIT;
        }
        trim();
    }

    public PrimeInt(PrimeInt p) {
        value = new int[p.value.length];
        wordLength = p.wordLength;
        System.arraycopy(p.value, 0, value, 0, p.value.length);
    }

    /**
     * Big-endian magnitude without leading zero bytes.
     */
    public byte[] toByteArray() {
        // Writes the used words most significant byte first, then drops leading zero bytes; zero
        // yields an empty array and no sign byte is added.
        byte[] res = new byte[wordLength*BITS_PER_UNIT/8 ];
        int shiftby = 0;
        for (int i = wordLength*BITS_PER_UNIT/8 - 1, j = 0; i >= 0; i--, j++) {
            res[i] = (byte)((value[j/4] >> (shiftby)) & 0xFF);
            shiftby = (shiftby + 8) % BITS_PER_UNIT;
        }
        int skip  = 0;
        while (skip < res.length && res[skip] == 0) skip++;

        byte[] trimmedres = new byte[res.length - skip];
        System.arraycopy(res, skip, trimmedres, 0, trimmedres.length);
        return trimmedres;
    }


    private static final long mask = 0xffffffffL;
    /**
     * Adds a and b and stores the sum in c.
     */
    protected static void add(PrimeInt a, PrimeInt b, PrimeInt c) {
        // c needs room for L.wordLength+1 words; kc stays 0 or 1, since the first addition wraps
        // only when L.value[i] is all ones and kc is 1, leaving x1 zero.
        int i, kc = 0;
        PrimeInt L = null, S = null;
        if( a.wordLength >= b.wordLength ) {
            L = a; S = b;
        } else {
            L = b; S = a;
        }
        c.wordLength = L.wordLength;
        for(i = 0; i < S.wordLength; i++ ) {
            int x1 = L.value[i] + kc;
            kc = add_carry(L.value[i],kc,x1);
            int x2 = S.value[i] + x1;
            kc += add_carry(S.value[i], x1, x2);
            c.value[i] = x2;
        }
        for( ; i < L.wordLength; i++) {
            int x1 = L.value[i] + kc;
            kc = add_carry(L.value[i],kc,x1);
            c.value[i] = x1;
        }
        if( kc != 0 ) {
            c.value[i] = kc;
            c.wordLength++;
        }
    }

    public PrimeInt add(PrimeInt other) {
        int res_length = wordLength > other.wordLength ? wordLength +1:(other.wordLength > wordLength
                ?  (other.wordLength +1):other.wordLength+1);
        PrimeInt result = new PrimeInt(res_length);
        add(this, other, result);
        return result;
    }

    /**
     * Requires this ≥ other and other no longer than this; a borrow out of the top word is
     * dropped, and trim removes emptied top words.
     */
    public PrimeInt subtract(PrimeInt other) {
        int i, kc = 0;
        PrimeInt result = new PrimeInt(wordLength);
        result.wordLength = wordLength;
        for( i = 0; i < other.wordLength; i++ ) {
            int x = this.value[i] - kc;
            kc = sub_carry(this.value[i],kc,x);
            int y = x - other.value[i];
            kc += sub_carry(x, other.value[i], y);
            result.value[i] = y;
        }
        for( ; i < wordLength; i++) {
            int x = this.value[i] - kc;
            kc = sub_carry(this.value[i],kc,x);
            result.value[i] = x;
        }
        result.trim();
        return result;
    }

    public PrimeInt multiply(PrimeInt other) {
        PrimeInt result = new PrimeInt(wordLength + other.wordLength);
        mult(this, other, result);
        return result;
    }

    public PrimeInt remainder(PrimeInt d) {
        // div leaves the remainder in its first argument, so it works on a copy; d is shifted in
        // place and restored.
        PrimeInt R = new PrimeInt(this);
        div(R, d, null);
        return R;
    }

    /**
     * Square-and-multiply modular exponentiation.
     */
    public PrimeInt modPow(PrimeInt e, PrimeInt mod) {
        // Buffers fit a product of two residues (2n words) plus div's extra word, since mult
        // writes into its result without growing it; this expects a base already below mod, which
        // PrimeExp ensures by reducing first.
        int max_size = (mod.wordLength << 1) + 2;
        PrimeInt A = null, N = new PrimeInt(mod);
        N.expand(max_size);
        PrimeInt S = null, E = null, temp=null;
        byte[] b_one = {1};

        A = new PrimeInt(b_one); //ONE
        A.expand(max_size);
        S = new PrimeInt(this); // base
        S.expand(max_size);
        E = new PrimeInt(e); // exponent
        PrimeInt aux = new PrimeInt(max_size);
        // Exponent bits are used from the least significant end: e = 5 (101) sets A = b, skips a
        // bit, then multiplies A by b⁴ for b⁵. E is a copy because shr consumes it, and the loop
        // ends once trim leaves it empty.
        while(E.wordLength != 0) {

            if((E.value[0] & 0x1) == 1) {
                // mult must not write into its own operands, so the product goes to aux and the
                // references swap before A is reduced.
                mult(A, S, aux);
                // swap pointers
                temp = A;
                A = aux;
                aux = temp;
                div(A, N, null);
            }

            E.shr(1);
            mult(S, S, aux);
            // swap pointers
            temp = S;
            S = aux;
            aux = temp;
            div(S, N, null);
        }
        return A;
    }

    /**
     * Trims both in place, then compares word counts and, if equal, words from the top as unsigned
     * values.
     */
    public int compareTo(PrimeInt other) {
        long A,B;
        trim();
        other.trim();
        if (wordLength > other.wordLength) {
            return 1;
        }
        if(wordLength < other.wordLength) {
            return -1;
        }

        for(int i = wordLength -1; i >= 0; i--) {
            A = value[i] & mask;
            B = other.value[i] & mask;
            if (A > B) {
                return 1;
            }
            if (A < B) {
                return -1;
            }
        }
        return 0;
    }

    public int bitLength() {
        trim();
        if (wordLength == 0) {
            return  0;
        }
        // Counts shifts until the top word empties: a top word 0x5 in a 2-word number gives 32+3 =
        // 35.
        long top = value[wordLength-1] & mask;

        if (top == 0) {
            return 0;
        }
        for (int i = 0; ; i++) {
            if (top == 0) {
                return (wordLength-1)*BITS_PER_UNIT+i;
            }
            top >>= 1;
        }
    }

    // Creates an empty PrimeInt with room for the given number of words.
    public PrimeInt(int wordsize) {
        value = new int[wordsize];
        wordLength = 0;
    }

//     Make a new PrimeInt with a random number with
//     the specified number of bits, using the specified Random source
    public PrimeInt(int n, Random _random) {

        // Every word gets 32 random bits and is not trimmed, so n = 40 yields 2 words carrying up
        // to 64 bits.
        this.wordLength = (n + (BITS_PER_UNIT-1)) / BITS_PER_UNIT;
        this.value = new int[wordLength];
        for (int i = 0; i < wordLength; i++)
            value[i] = _random.nextInt();
    }

    public void shl(int n) {
        if (n < 0) {
            shr(-n);
        }
        final int large = n / BITS_PER_UNIT;
        final int small = n & BITS_PER_UNIT-1;
        expand(wordLength + large + 1);
        if (large > 0) {
            System.arraycopy(value, 0, value, large, wordLength);
            for (int i = 0; i < large; i++) {
                value[i] = 0;
            }
        }
        if (small > 0) {
            value[wordLength+large] = 0;
            for (int i = wordLength+large; i > large; i--) {
                // Each word takes its own bits shifted up plus the top small bits of the word
                // below; >>> avoids sign extension.
                value[i] = (value[i]<<small)|(value[i-1]>>>(BITS_PER_UNIT-small));
            }
            value[large] = value[large]<<small;
        }

        wordLength += large;
        if(small > 0) {
            wordLength++;
        }
        trim();
    }

    public void shr ( int n) {
        if (n < 0) {
            shl(-n);
        }
        if (wordLength == 0) {
            return;
        }
        final int large = n / BITS_PER_UNIT;
        final int small = n & BITS_PER_UNIT-1;
        if (large >= wordLength) {
            for (int i = 0; i < wordLength; i++) {
                value[i] = 0;
            }
            return;
        }
        if (large > 0) {
            System.arraycopy(value, large, value, 0, wordLength-large);
            for (int i = wordLength - large; i < wordLength; i++) {
                value[i] = 0;
            }
        }
        if (small > 0) {
            for (int i = 0; i < wordLength-large-1; i++) {
                // Each word takes its bits shifted down plus the low bits of the word above; the
                // top word fills with zeros.
                value[i] = (value[i]>>>small)|(value[i+1]<<(BITS_PER_UNIT-small));
            }
            value[wordLength-large-1] = value[wordLength-large-1]>>>small;
        }

        trim();
    }

    /**
     * Estimates one quotient word by dividing the two words rh:rl by d in 32 shift-and-subtract
     * steps, returning all ones (-1) when d ≤ rh because the quotient would not fit a word; c
     * keeps the bit shifted out of rh, so rh -= d still gives the right low bits by wrapping.
     */
    private static int divqhat(int rh, int rl, int d) {

        if((d & mask) <= (rh & mask)) {
            return -1;
        }

        long c, qd = 0;
        for(int i = 0; i < BITS_PER_UNIT; i++) {

            c = (rh & TOPMASK);

            rh =((rh << 1)) | (rl >>> 31);               /* Shift (rh rl) one bit to left */
            rl = rl << 1;

            qd <<= 1;

            if( c != 0 || ((rh & mask) >= (d & mask))) {
               qd += 1;                                 /* Generate quotient bit */
                rh -= d;                                 /* Subtract divisor from remainder*/
            }
        }
        return (int)qd;
    }

    /**
     * Subtracts a·b from this from word index upward and returns the borrow left past the top used
     * word.
     */
    private int multiply_and_subtract(int a, PrimeInt b, int index) {
        int i;
        long along = a & mask;
        long carry = 0;

        for(i = 0; i < b.wordLength && (i + index) < wordLength; i++ ) {
            long prod = (b.value[i] & mask) * along  + carry;
            long diff = (this.value[index+i] & mask) - prod;
            // The next carry is prod's high half plus one when the low subtraction borrowed, which
            // shows as the wrapped difference exceeding the complement of prod's low word.
            this.value[index+i] = (int)diff;

            /* Put the most significant 32 bits from prod in carry */
            carry = (prod >>> 32) + ((diff & mask) > (~(int)prod & mask)?1:0);
        }

        while(i + index < wordLength && carry != 0) {
            long diff = (this.value[index + i] & mask) - carry;
            this.value[index+i] = (int)diff;
            carry = (carry >>> 32) + ((diff & mask) > (~(int) carry & mask) ? 1 : 0);
            i++;
        }
        return (int)carry;
    }

    /**
     * Adds a back from word index after an overshooting subtraction; the carry out of the top used
     * word is dropped, which returns that word to zero.
     */
    private int div_addback(PrimeInt a, int index) {
        int i;
        long carry = 0;

        for( i = 0; i < a.wordLength && (i + index) < wordLength; i++ ) {
            long sum = (a.value[i] & mask) + (this.value[i+index] & mask) + carry;
            this.value[i + index] = (int)sum;
            carry = sum >>> 32;
        }

        while(i + index < wordLength && carry != 0) {
            long sum = (this.value[i+index] & mask) + carry;
            this.value[i+index] = (int)sum;
            carry = sum >>> 32;
            i++;
        }

        return (int)carry;
    }

    /**
     * Divides u by v in place; u keeps the remainder, q (if given) gets the quotient.
     */
    protected static void div(PrimeInt u, PrimeInt v, PrimeInt q) {
        /* Normalize first */
        int tw = v.value[v.wordLength - 1];
        int norm = 0;

        // Shifts until v's top word has its high bit set, which keeps divqhat's estimate close; u
        // shifts equally so the quotient is unchanged.
        while( (tw & TOPMASK) == 0 ) {
            tw = tw << 1;
            norm++;
        }
        if(v.wordLength == 1 ) {
            norm = norm + BITS_PER_UNIT;
        }

        // A dividend with fewer words is already the remainder, and the quotient is zero.
        if(u.wordLength < v.wordLength) {
            if(q != null) {
                q.wordLength = 0;
                q.value[0] = 0;
            }
            return;
        }

        v.shl(norm);
        u.shl(norm);
        u.expand(u.wordLength + 1);

        int n = v.wordLength;            /* number of words of divisor */
        int m = u.wordLength - v.wordLength;    /* number of words in quotient */
        // u.value[m+n] counts, so the borrow out of step j = m lands there and is added back.
        u.wordLength++;


        int qhat;
        for(int j = m; j >= 0; j--) {
            // Each quotient word is estimated from the two top words of window u[j..j+n] and v's
            // top word.
            qhat = divqhat(u.value[j + n], u.value[j + n - 1], v.value[n-1]);

            if(qhat != 0) {
                /* Multiply and subtract */
                u.multiply_and_subtract(qhat, v, j);
            }


            // A too-large estimate leaves the window's top word wrapped and non-zero; each
            // add-back of v lowers qhat by one until that word is zero again.
            while(u.value[j + n] != 0) {
                u.div_addback(v, j);
                qhat--;
            }
            /* Store into the quotient if it was called with one */
            if(q != null && (q.value.length > j)) {
                q.value[j] = qhat;
            }
        }
        if(q != null) {
            q.wordLength = m + 1;
            q.trim();
        }

        // Undoes normalization: the remainder shifts back and v regains the caller's value.
        u.shr(norm);
        u.trim();

        v.shr(norm);
        v.trim();
    }

    /**
     * Derives the unsigned carry of z = x + y from sign bits: both top bits set always carry,
     * exactly one set carries when z's is clear; 0x80000000 + 0x80000000 gives z = 0 and carry 1.
     */
    private static int add_carry(int x, int y, int z) {
        if( x >= 0) {
            if( y >= 0) {
                return 0;
            }
            return z >= 0 ? 1 : 0;
        }
        if( y < 0 || z >= 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Borrow of z = x − y as unsigned values: y's top bit set with x's clear, or equal top bits
     * with z negative.
     */
    private static int sub_carry(int x, int y, int z) {
        if( x >= 0) {
            if( y < 0 ) {
                return 1;
            }
            return z < 0 ? 1 : 0;
        }
        if( y < 0 && z < 0) {
            return 1;
        }
        return 0;
    }

    private void trim() {
        while( wordLength > 0 && value[wordLength - 1] == 0) {
            wordLength--;
        }
    }

    public void expand(int size) {
        if(size <= value.length) {
            return;
        }
        int[] newdigs = new int[size];
        System.arraycopy(value,0, newdigs,0,wordLength);
        value = newdigs;
    }

    /**
     * result needs a.wordLength + other.wordLength words and must not be a or other, because it is
     * cleared before the inputs are read.
     */
    protected static void mult(PrimeInt a, PrimeInt other, PrimeInt result) {
        result.wordLength = a.wordLength + other.wordLength;
        // prefill with 0
        for (int i = 0; i < result.wordLength; i++) {
            result.value[i] = 0;
        }

        if ((a.wordLength == 0 && a.value[0] == 0) || (other.wordLength == 0 && other.value[0] == 0)) {
            result.wordLength = 0;
            result.value[0] = 0;
            return;
        }

        long x;
        int k = 0;

        for( int i = 0; i < a.wordLength; i++ ) {
            x = 0;
            for (int j = 0; j < other.wordLength; j++) {
                // A word product plus a word and a carry is at most 2^64−1, so the unsigned sum
                // fits the long; masking x >> 32 undoes sign extension to give the carry.
                x = (a.value[i] & mask) * (other.value[j] & mask) + (result.value[k] & mask) + ((x >> 32) & mask);
                result.value[k++] = (int)x;
            }
            result.value[k] = (int)(x >> 32);
            k = k - other.wordLength + 1;
        }
        result.trim();
    }

    /**
     * Stores the int's bits as one unsigned word, with wordLength 1 even for 0; -1 becomes 2^32−1.
     */
    public static PrimeInt valueOf(int i) {
        PrimeInt res = new PrimeInt(1);
        res.value[0] = i;
        res.wordLength = 1;
        return  res;
    }

    public PrimeInt mod(PrimeInt bigModP) {
        return remainder(bigModP);
    }

    public int intValue() {
        return value[0];
    }

    /**
     * Overloads rather than overrides Object.equals; values match when shared words agree and the
     * longer one's extra words are zero.
     */
    public boolean equals(PrimeInt b) {
        if (wordLength < b.wordLength) {
            int i = 0;
            for (; i < wordLength; i++) {
                if (value[i] != b.value[i]) {
                    return false;
                }
            }
            for (; i < b.wordLength; i++) {
                if (b.value[i] != 0) {
                    return false;
                }
            }
        }
        else {
            int i = 0;
            for (; i < b.wordLength; i++) {
                if (value[i] != b.value[i]) {
                    return false;
                }
            }
            for (; i < wordLength; i++) {
                if (value[i] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    protected static final void copyvalue(PrimeInt src, PrimeInt dest) {
        System.arraycopy(src.value,0, dest.value,0,src.wordLength);
        dest.wordLength = src.wordLength;
    }
}
