package com.evvitec.crypto.minimal;

/**
 * ISO 9796-1 digital signature padding.
 */
public final class ISO9796 {
    /**
     * Each byte of _shadow is built from two nibbles, each passed through this 16-entry table.
     */
    final private static byte[] _permutation =
                                                     {0xE, 0x3, 0x5, 0x8, 0x9, 0x4, 0x2, 0xF,
                                                      0x0, 0xD, 0xB, 0x6, 0x7, 0xA, 0xC, 0x1};

    /**
     * _shadow[x] permutes both nibbles of x; for example, index 0x12 gives 0x35. _inverse_shadow
     * holds the reverse mapping.
     */
    final private static byte[] _shadow = new byte[256];
    final private static byte[] _inverse_shadow = new byte[256];

    // calculate shadow and inverse shadow table
    static {
        for (int i = 0; i < _permutation.length; i++) {
            // The table values fit in 4 bits, so shifting left by 4 leaves the low nibble free for
            // the OR below.
            byte highNibble = (byte)(_permutation[i] << 4);
            for (int j = 0; j < _permutation.length; j++) {
                _shadow[i * 16 + j] = (byte)(highNibble | _permutation[j]);
            }
        }
        int index = 0;
        for (int i = 0; i < _inverse_shadow.length; i++) {
            // Turns the signed byte into a 0..255 index; for example, (byte)0xE3 is -29, which
            // becomes 227.
            index = (_shadow[i] < 0)?(256 + _shadow[i]):_shadow[i];
            _inverse_shadow[index] = (byte)i;
        }
    }

    /**
     * Sign the plain message.
     * @return the signature based on message and key
     */
    public static byte[] sign(RSAPrivateKey privateKey, byte[] message) {
        // ks is one less than the modulus bit length, so a 1024-bit key gives 1023.
        int ks = privateKey.getModulusbitLength() - 1;

        // This allows at most (ks+3)/16 message bytes; with ks = 1023 that is 64 bytes.
        if (message.length*16 > ks + 3) {
            throw new IllegalArgumentException("Message too short.");
        }

        byte r = 1;
        // r is fixed at 1 and is XORed into the block as the redundancy mark.
        byte[] ir = putRedundancy(message, ks, r);

        UByteArray.clearBits(ir, ks, ir.length * 8 - ks);

        // Moves the last byte's low nibble up and sets the low nibble to 6; the old high nibble is
        // dropped by the byte cast.
        ir[ir.length - 1] = (byte)((ir[ir.length -1] << 4)| 0x6); // append tail nibble

        UByteArray.setBit(ir, ks - 1); // set k_s-th bit
        return privateKey.exp(ir);

    }

    // utility methods
    // add redundancy to the message
    // prerequisite: message.length <= (k_s /16)
    public static byte[] putRedundancy(byte[] message, int k_s, int r) {
        // length N minimal (log)length of the block
        int minimum_bits = k_s - 1;
        // number of message bytes consumed
        int t = (int) Math.ceil(minimum_bits / 16.0);
        // block length in bytes
        int t2 = 2 * t;
        // With an empty message, i % z below throws ArithmeticException.
        int z = message.length;

        byte[] mr = new byte[2 * t];
        byte[] ir = null;

        // The message is reused cyclically from its last byte; with z = 3, j runs 2,1,0,2,1,0 and
        // so on.
        for (int i = 0; i < t; i++) {
            // index will loop around the string
            int j = z - 1 - i % z;
            // add plaintext as is
            mr[t2 - 1 - 2 * i] = message[j];
            // add shadow version
            int index = (message[j] < 0)?(256 + message[j]):message[j];
            // Each pair is stored from the block end as (shadow, plain), so the shadow byte sits
            // just before its plain byte.
            mr[t2 - 1 - (2 * i + 1)] = _shadow[index];
        }
        // mark the redundancy with r
        mr[t2 - 1 - (2 * z - 1)] ^= (byte)r;
        // if (k_s - 1) is a multiple of 8, add leading byte
        if ((k_s -1) % 8 == 0) {
            // For example, k_s = 1025 gives t = 64 and a 129-byte block whose first byte is zero.
            ir = new byte[t2 + 1];
            System.arraycopy(mr, 0, ir, 1, mr.length);
            mr = ir;
        }
        return mr;
    }

}
