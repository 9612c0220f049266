/*
 * Token kinds; LPAR and RPAR stand for '[' and ']', not parentheses.
 */
package com.evvitec.signer.api.common.roles;

enum TokenType {
    LPAR, RPAR, COMMA, IDENTIFIER, INT, EOF, PARSE_ERROR
}
