/*
 * Parses role definitions in the bracketed text format, then checks what the resulting Role
 * objects permit and which definitions the parser rejects with RoleParseException.
 */
package com.evvitec.signer.api.common.roles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvitec.signer.api.admin.message.CommandTag;
import com.evvitec.signer.common.exceptions.RoleParseException;

import java.util.Map;

import org.junit.jupiter.api.Test;

class RoleDefinitionParserTest {

    @Test
    void parsedRolesDecideWhatCanBeDone() throws Exception {
        // Each role is a bracketed name followed by comma-separated command and number pairs; a
        // command may carry a zone in brackets, and a newline starts the next role.
        Map<String, Role> roles = new RoleDefinitionParser(
                "[Key Admin] CreateKey, 2 CreateZone[north], 1 CreateZone, 2\n[Auditor] ListZones, 1").parse();
        assertEquals(2, roles.size());
        Role admin = roles.get("Key Admin");
        // CreateKey was granted with 2, so a request with 1 is refused while one with 2 is
        // allowed.
        assertFalse(admin.canDo(CommandTag.CreateKey, 1));
        assertTrue(admin.canDo(CommandTag.CreateKey, 2));
        assertTrue(admin.canDo(CommandTag.CreateZone, 1, "north"));
        // For south only the unzoned CreateZone grant applies, which asks for 2, so 1 is refused;
        // north matches its own grant of 1.
        assertFalse(admin.canDo(CommandTag.CreateZone, 1, "south"));
        // A command the role never names is refused whatever number is given.
        assertFalse(admin.canDo(CommandTag.ListZones, 2));
        assertTrue(roles.get("Auditor").canDo(CommandTag.ListZones, 1));
    }

    @Test
    void rejectsBadDefinitions() {
        // Each definition must fail: Noop with 3 where the others use 1 or 2, a name CommandTag
        // does not know, and a second [A] header on the same line.
        assertThrows(RoleParseException.class, () -> new RoleDefinitionParser("[A] Noop, 3").parse());
        assertThrows(RoleParseException.class, () -> new RoleDefinitionParser("[A] NoSuchCommand, 1").parse());
        assertThrows(RoleParseException.class, () -> new RoleDefinitionParser("[A] Noop, 1 [A] Noop, 1").parse());
    }
}
