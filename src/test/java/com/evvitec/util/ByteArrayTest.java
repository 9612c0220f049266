package com.evvitec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class ByteArrayTest {

	@Test
	void ordersUnsignedWithPrefixFirst() {
		TreeSet<ByteArray> set = new TreeSet<ByteArray>();
		for (String hex : new String[] { "ff", "0100", "7f", "01", "80", "01" })
			set.add(new ByteArray(ByteArray.toByteArray(hex)));
		List<String> order = new ArrayList<String>();
		for (ByteArray b : set)
			order.add(b.toString());
		// 01 and 0100 stay distinct, the duplicate 01 collapses
		assertEquals(List.of("01", "0100", "7f", "80", "ff"), order);
	}
}
