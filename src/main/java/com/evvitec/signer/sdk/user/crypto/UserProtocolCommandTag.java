/*
 * Two-byte tags for fields of commands sent to the server, written big-endian from getValue.
 * KeyStateHandler puts SEQUENCE_NUMBER's value at the start of every command frame. The numbering
 * is separate from UserProtocolResponseTag, so the same value can name different fields in the two
 * directions.
 */
package com.evvitec.signer.sdk.user.crypto;

public enum UserProtocolCommandTag
{

     SEQUENCE_NUMBER((short) 0x0001)
    ,COMMAND_ID((short) 0x0002)
    ,KEY_ID((short) 0x0010)
    ,POLICY_ID((short) 0x0011)
    ,IS_SIGNATURE((short) 0x0020)
    ,SIGNATURE_DATA((short) 0x0021)
    ,CERTIFICATE((short) 0x0030)
    ,CERTIFICATE_DISPLAY_TEXT((short) 0x0031)
    ,SHA256_PASSWORD_HASH((short) 0x0100)
    ,SHA256_PASSWORD_DERIVED_KEY((short) 0x0101)
    ,PREVIOUS_SHA256_PASSWORD_HASH((short) 0x0102)
    ,PREVIOUS_SHA256_PASSWORD_DERIVED_KEY((short) 0x0103)
    ,EXPORT_KEY_FILE_PASSWORD((short) 0x0151)
    ,TOKEN_TYPE((short) 0x0200)
    ,TOKEN_SERIAL((short) 0x0201)
    ,AUTHENTICATOR_CTK_ID((short) 0x0202)
    ,TOKEN_CREDENTIALS((short) 0x0203)

    ;

    private final short value;

    private UserProtocolCommandTag(short value)
    {
        this.value = value;
    }
    
    public short getValue()
    {
        return value;
    }

}
