package com.evvitec.ASN1;

/**
 * Represents the template for an ASN.1 CHOICE: one member per alternative, added with
 * addMember, addImplicitMember or addExplicitMember. Alternatives are never optional.
 */
public class ChoiceTemplate extends SequenceTemplate {
}
