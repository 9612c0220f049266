/*
 * Numeric codes for the admin commands, each also flagged as client-side or server-side.
 * valueOf(int) maps a received code back to its constant. Codes come in groups by area, with gaps
 * between the groups, so not every number in a range is a command.
 */
package com.evvitec.signer.api.admin.message;

/**
 * An enum type containing the tags indicating the command types for
 * the <code>admin</code> command set.
 */
public enum CommandTag{
	// begin basic command enumerations
	Noop (100),
	Logon (101),
	Logoff (102),
	GetRoles (103),
	LoadRoles (104),
	SetSettings (105),
	GetSettings (106),

	ListAdmins(110),
	CreateAdmin(111),
	ModifyAdmin(112),
	DeleteAdmin(113),
	
	CreateKey(130),
	CreateKeyPair(131),
	ExportPublicKey(132),
	
	ListZones (140),
	CreateZone (141),
	ModifyZone (142),
	DisableZone (143),
	
	ListPolicies (150),
	CreatePolicy (151),
	ModifyPolicy (152),
	ListCommandPolicies (153),
	ModifyCommandPolicy (154),
	    
	ListAuditLog (180),
	ExportAuditLog (181),
	PurgeAuditLog (182),

	ListUsageLog (183),

	ListUsers (190), 
	CreateUser (191),
	GetUser(192),
	DeleteUser (193),
	AssignZoneToUser (194), 
	AssignPrivilegeToUser (195), 
	AssignPrivilegeWithCertRequestToUser (196),
	RevokePrivilegeFromUser(197),
	SetUserState (198),
	ResetPassword(199),
	SetCertificate(200),
	// End basic command enumerations

	ImportSigner33Zone   (990, false),
	ImportSigner33User   (991, false);	
    
    /** the actual integer value */
    private final int intTag;

    /** flag that tells whether this command is client-side or server-side */
    private final boolean isClientCmd;

    /**
     * Constants built with only a code count as client commands. Just the two import constants
     * pass false.
     */
    private CommandTag(int intTag){
	this.intTag = intTag;
	this.isClientCmd = true;
    }

    private CommandTag(int intTag, boolean isClientCmd){
	this.intTag = intTag;
	this.isClientCmd = isClientCmd;
    }

    public int getIntTag(){
	return intTag;
    }

    public boolean getIsClientCmd(){
	return isClientCmd;
    }
    
    /**
     * returns the enumeration object corresponding to the given
     * integer tag.
     * @param i the tag for which to find the enum corresponding to
     * @return the command tag enum corrsponding to the tag
     * @throws IndexOutOfBoundsException if no such enum exists 
     */
    public static CommandTag valueOf(int i)throws IndexOutOfBoundsException{
	// Linear search over all constants. For example, 131 returns CreateKeyPair, while 107 or 120
	// match nothing and fall through to the exception. If two constants ever shared a code, the
	// one declared first would win.
	for(CommandTag tag:values()){
	    if(i == tag.getIntTag()){
		return tag;
    	    }
	}
	throw new IndexOutOfBoundsException("No such command tag: " + i);
    }
}
