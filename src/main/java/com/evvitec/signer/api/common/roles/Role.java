/*
 * Groups a role name with an ordered permission list and answers whether a command may run at a
 * given multiplicity. Both lookups stop at the first permission with the same command object whose
 * argument is null or equal to the one asked, so that entry alone decides and shadows later
 * entries for the same command.
 */
package com.evvitec.signer.api.common.roles;

import com.evvitec.signer.api.admin.message.CommandTag;

import java.util.ArrayList;
import java.util.List;

public class Role {
    private final String name;
    private List<Permission> perms;

    public Role(String name, List<Permission> perms) {
        this.name = name;
        this.perms = perms;
    }

    public Role(String name) {
        this.name = name;
        this.perms = new ArrayList<Permission>();
    }

    public String getName() {
        return name;
    }

    public List<Permission> getPerms() {
        return perms;
    }

    public boolean canDo(CommandTag command, int multiplicity, String optArgument) {
        for (Permission perm: perms) {
            if (command == perm.getCommand() &&
                (perm.getOptArgument() == null || perm.getOptArgument().equals(optArgument))) {
                // Example: a matching entry needing 2 refuses multiplicity 1 and allows 2.
                return multiplicity >= perm.getMultiplicity();
            }
        }
        return false;
    }

    public boolean canDo(CommandTag command, int multiplicity) {
        // Passing null means only permissions without an argument can match, since equals(null) is
        // false.
        return canDo(command, multiplicity, null);
    }

    public int multiplicityNeeded(CommandTag command, String optArgument) {
        for (Permission perm: perms) {
            if (command == perm.getCommand() &&
                (perm.getOptArgument() == null || perm.getOptArgument().equals(optArgument))) {
                return perm.getMultiplicity();
            }
        }
        return 0;
    }

    public int multiplicityNeeded(CommandTag command) {
        return multiplicityNeeded(command, null);
    }
}
