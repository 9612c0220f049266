/*
 * Splits role definition text into tokens on demand, moving pos forward only. Whitespace between
 * tokens is skipped, each newline counted into lineno for error messages; '[', ']' and ',' are
 * single-character tokens, a digit run is INT, a letter starts an IDENTIFIER, and any other
 * character gives PARSE_ERROR without advancing.
 */
package com.evvitec.signer.api.common.roles;

import java.util.regex.Pattern;

class Tokenizer {

    private int pos;
    private String buf;
    private int lineno = 1;

    public Tokenizer(String str) {
        pos = 0;
        buf = str;
    }

    public int getLineNumber() {
    	return lineno;
    }
    
    Token nextToken() {
        if (pos >= buf.length())
            return new Token(TokenType.EOF);
        while (Character.isWhitespace(buf.charAt(pos))) {
        	if (buf.charAt(pos) == '\n')
        		lineno++;
            pos++;
            if (pos >= buf.length())
                return new Token(TokenType.EOF);
        }
        if (buf.charAt(pos) == '[') {
            pos++;
            return new Token(TokenType.LPAR);
        }
        if (buf.charAt(pos) == ']') {
            pos++;
            return new Token(TokenType.RPAR);
        }
        if (buf.charAt(pos) == ',') {
            pos++;
            return new Token(TokenType.COMMA);
        }
        if (Character.isDigit(buf.charAt(pos))) {
            StringBuilder buffer = new StringBuilder();
            while (pos < buf.length() && Character.isDigit(buf.charAt(pos))) {
                buffer.append(buf.charAt(pos));
                pos++;
            }
            // Integer.decode reads a leading 0 as octal, so "010" gives 8 and "09" throws
            // NumberFormatException.
            return new Token(TokenType.INT, buffer.toString(), Integer.decode(buffer.toString()).intValue());
        }
        if (Character.isLetter(buf.charAt(pos))) {
            StringBuilder buffer = new StringBuilder();
            while (pos < buf.length() &&
                    (Character.isLetter(buf.charAt(pos)) || Character.isDigit(buf.charAt(pos)) ||
                            Character.isWhitespace(buf.charAt(pos)))) {
                buffer.append(buf.charAt(pos));
                pos++;
            }
            // Whitespace runs inside a name become one space and the ends are trimmed, so "key
            // one " yields "key one".
            String str = Pattern.compile("\\s+").matcher(buffer.toString()).replaceAll(" ");
            return new Token(TokenType.IDENTIFIER, str.trim());
        }
        return new Token(TokenType.PARSE_ERROR);
    }
}
