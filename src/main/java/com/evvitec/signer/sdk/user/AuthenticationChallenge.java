package com.evvitec.signer.sdk.user;

/**
 * Each challenge is identified only by its challenge-id.
 */
public interface AuthenticationChallenge {

    /**
     * @return the challenge-id of the challenge.
     */
    String getChallengeId();
}
