/*
 * Two-byte tags for fields in server responses, compared against decoded big-endian shorts.
 * getVerifiedResponse requires SEQUENCE_NUMBER as the first two bytes of every decrypted response.
 * The list is separate from UserProtocolCommandTag: KEY_ID is 0x0092 here but 0x0010 for commands,
 * so a tag is read against the direction it came from.
 */
package com.evvitec.signer.sdk.user.crypto;

public enum UserProtocolResponseTag {

    SEQUENCE_NUMBER((short) 0x0001)
   ,RETURN_CODE((short) 0x0002)
   ,SESSION_AUTH_LEVEL((short) 0x0003)
   ,SIGNATURE((short) 0x0010)
   ,EXPORTED_KEY((short) 0x0020)
   ,TOKEN_TYPES_LIST((short) 0x0030)
   ,TOKEN_SERIAL_LIST((short) 0x0031)
   ,AUTHENTICATION_CHALLENGE_ID ((short) 0x0032)
   ,POLICY_LIST((short) 0x0080)
   ,POLICY_ID((short) 0x0081)
   ,POLICY_NAME((short) 0x0082)
   ,POLICY_AUTH_LEVEL((short) 0x0083)
   ,POLICY_KEY_LEVEL((short) 0x0084)
   ,POLICY_CAN_SIGN((short) 0x0085)
   ,POLICY_CAN_DECRYPT((short) 0x0086)
   ,POLICY_ENABLED((short) 0x0087)
   ,KEY_LIST((short) 0x0090)
   ,KEY_ENTRY((short) 0x0091)
   ,KEY_ID((short) 0x0092)
   ,KEY_PUBLIC_KEY((short) 0x0093)
   ,KEY_EXPIRED_DATE((short) 0x0094)
   ,KEY_CERTIFICATE((short) 0x0095)
   ,KEY_CERT_BYTES((short) 0x0096)
   ,KEY_CERT_DISPLAY_TEXT((short) 0x0097)
    ;

    private final short value;

    UserProtocolResponseTag(short value) {
        this.value = value;
    }

    public short getValue()
    {
        return value;
    }

}
