/*
 * Carries one token from the tokenizer to the parser: its kind, its text (empty for brackets,
 * comma and end markers) and a number that only INT tokens set meaningfully.
 */
package com.evvitec.signer.api.common.roles;

class Token {
    TokenType tokenType;
    String str;
    int intval;

    public Token(TokenType tokenType, String str, int intval) {
        this.tokenType = tokenType;
        this.str = str;
        this.intval = intval;
    }

    public Token(TokenType tokenType, String str) {
        this.tokenType = tokenType;
        this.str = str;
        this.intval = 0;
    }

    public Token(TokenType tokenType) {
        this.tokenType = tokenType;
        this.str = "";
        this.intval = 0;
    }
}
