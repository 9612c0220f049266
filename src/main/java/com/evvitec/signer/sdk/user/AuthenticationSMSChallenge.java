/*
 * Package-private challenge that holds the challenge id given at construction and returns it
 * unchanged.
 */
package com.evvitec.signer.sdk.user;

/**
 *  Implements AuthenticationChallenge
 */
class AuthenticationSMSChallenge implements AuthenticationChallenge {

    private String challengeId;

    public AuthenticationSMSChallenge(String challengeId) {
        this.challengeId = challengeId;
    };

    public String getChallengeId() {
        return challengeId;
    }
}
