package com.evvitec.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class HexTest {

	@Test
	void decodesBothCasesAndEncodesLowercase() {
		byte[] b = Hex.decode("00aBfF10");
		assertArrayEquals(new byte[] { 0, (byte) 0xab, (byte) 0xff, 0x10 }, b);
		assertEquals("00abff10", Hex.encode(b));
		assertEquals(0, Hex.decode("").length);
	}

	@Test
	void badHexThrowsIllegalArgument() {
		assertThrows(IllegalArgumentException.class, () -> Hex.decode("abc"));
		assertThrows(IllegalArgumentException.class, () -> Hex.decode("zz"));
		assertThrows(IllegalArgumentException.class, () -> Hex.decode(null));
	}
}
