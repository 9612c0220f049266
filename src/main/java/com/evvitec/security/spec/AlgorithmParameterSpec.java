package com.evvitec.security.spec;

/**
 * A tag interface for key parameter specifications.
 *
 *@see     java.security.spec.AlgorithmParameterSpec
 */

public interface AlgorithmParameterSpec {}
