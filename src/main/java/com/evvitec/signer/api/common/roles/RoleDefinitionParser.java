/*
 * Turns role definition text into a map from role name to Role. The parser keeps one token of
 * lookahead in token, refilled by nextToken; each parse method expects it to hold the first token
 * of its construct and leaves it on the token after. A role is a bracketed name followed by zero
 * or more permissions, each a command name, an optional bracketed argument, a comma and a
 * multiplicity, as in "[Ops] CMD [key one], 2". Errors throw RoleParseException with the
 * tokenizer's current line.
 */
package com.evvitec.signer.api.common.roles;

import com.evvitec.signer.api.admin.message.CommandTag;
import com.evvitec.signer.common.exceptions.RoleParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleDefinitionParser {

    private Tokenizer tokenizer;
    private Token token;
    
    public RoleDefinitionParser(String str) {
    	if (str == null)
    		throw new NullPointerException("Role string to be parsed must be non-null");
    	tokenizer = new Tokenizer(str);
    }

    private void nextToken() {
        token = tokenizer.nextToken();
    }
    
    public Map<String, Role> parse() throws RoleParseException {
        Map<String, Role> map = new HashMap<String,Role>();

        // Primes the lookahead before the first role is read.
        nextToken();
        // Stops at end of input or at a character the tokenizer cannot classify, returning the
        // roles read so far; empty or all-whitespace input gives an empty map.
        while (token.tokenType != TokenType.EOF && token.tokenType != TokenType.PARSE_ERROR) {
            Role role = parseRoleDefinition();
            // A repeated name is rejected rather than replacing the earlier definition.
            if (map.containsKey(role.getName()))
                throw new RoleParseException("The role " + role.getName() + " cannot be defined twice at line " +
                						tokenizer.getLineNumber());
            map.put(role.getName(), role);
        }
        return map;
    }
    
    private Role parseRoleDefinition() throws RoleParseException {
        if (token.tokenType == TokenType.LPAR) {
            nextToken();
            if (token.tokenType == TokenType.IDENTIFIER) {
                final String roleName = token.str;
                // Measured after the tokenizer collapses whitespace, so "a   b" counts as 3
                // characters.
                if (roleName.length() > 64)
                    throw new RoleParseException("Role names cannot exceed 64 characters at line " + tokenizer.getLineNumber());
                nextToken();
                if (token.tokenType == TokenType.RPAR) {
                    nextToken();
                    // Permissions continue while identifiers follow, so the '[' of the next role
                    // or EOF ends them and a role may have none.
                    List<Permission> perms = parsePermissions();
                    return new Role(roleName, perms);
                } else
                    throw new RoleParseException("] expected at line " + tokenizer.getLineNumber());
            } else
                throw new RoleParseException("IDENTIFIER expected at line " + tokenizer.getLineNumber());
        } else
            throw new RoleParseException("[ expected at line " + tokenizer.getLineNumber());
    }

    private List<Permission> parsePermissions() throws RoleParseException {
        List<Permission> perms = new ArrayList<Permission>();
        while (token.tokenType == TokenType.IDENTIFIER) {
        	Permission perm = parsePermission();
            perms.add(perm);
        }
        return perms;
    }

    private Permission parsePermission() throws RoleParseException {
        if (token.tokenType == TokenType.IDENTIFIER) {
        	String permissionName = token.str;
        	nextToken();
        	final int multiplicity;
            String optArgument = null;
        	if (token.tokenType == TokenType.LPAR) {
                nextToken();
                if (token.tokenType == TokenType.IDENTIFIER) {
                    optArgument = token.str;
                } else
                    throw new RoleParseException("IDENTIFIER expected at line " + tokenizer.getLineNumber());
                nextToken();
                if (token.tokenType == TokenType.RPAR) {
                    nextToken();
                } else  
                    throw new RoleParseException("] expected at line " + tokenizer.getLineNumber());
                multiplicity = parseMultiplicity();
            } else {
            	multiplicity = parseMultiplicity();
            }
            // The name is resolved only after the multiplicity is read, so a syntax error later in
            // the entry is reported before an unknown name.
            try {
            	return new Permission(CommandTag.valueOf(permissionName), multiplicity, optArgument);
            } catch (IllegalArgumentException ex) {
            	throw new RoleParseException("Unknown command name " + permissionName +
            							" given as permission at line " + tokenizer.getLineNumber());
            }
        } else
            throw new RoleParseException("IDENFIER expected at line " + tokenizer.getLineNumber()); 
    }

    private int parseMultiplicity() throws RoleParseException {
        if (token.tokenType == TokenType.COMMA) {
        	nextToken();
            if (token.tokenType == TokenType.INT) {
            	int mult = token.intval;
            	// Anything other than 1 or 2, including 0, is rejected.
            	if (mult != 1 && mult != 2) 
                    throw new RoleParseException("Permission multiplicity must be either " +
                    							"1 or 2 at line " + tokenizer.getLineNumber());
                nextToken();
            	return mult;
            } else
                throw new RoleParseException("INT expected at line " + tokenizer.getLineNumber()); 
        } else
            throw new RoleParseException("COMMA expected at line " + tokenizer.getLineNumber());
    }
}
