package com.evvitec.signer.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordObfuscationTest {

    @Test
    void roundTrip() throws Exception {
        String obfuscated = PasswordObfuscation.obfuscatePassword("Pässwörd 42");
        assertTrue(obfuscated.matches("[0-9a-fA-F]{32}"));
        assertEquals("Pässwörd 42", PasswordObfuscation.deobfuscatePassword(obfuscated));
    }
}
