/*
 * Turns the CharStream into Tokens on demand. Each getNextToken call skips blanks and comments,
 * records where the token's first character sits, then reads a name, number, literal or fixed
 * symbol, chosen by that first character. The fixed spellings and their kinds are built once from
 * tokenImage. The stream sits in a static field that the constructor sets.
 */
package traductor;

import java.util.HashMap;
import java.util.Map;

/**
 * The lexer of alike. Skips blanks, line ends and "--" comments; keywords and names match in any
 * letter case, the longest symbol wins, and literals keep their quotes in text.
 */
public class TokenManager implements AlikeConstants {

    /**
     * Maps a keyword or symbol, without its quotes, to its token kind. Names are lowercased before
     * lookup, so keywords are expected here in lower case.
     */
    private static final Map<String, Integer> fixedKinds = new HashMap<String, Integer>();

    static {
        // Every quoted tokenImage of a parser token is a fixed spelling: a keyword or a symbol.
        for (int kind = 9; kind < tokenImage.length; kind++)
            if (tokenImage[kind].startsWith("\""))
                fixedKinds.put(tokenImage[kind].substring(1, tokenImage[kind].length() - 1), kind);
    }

    /**
     * Static and shared: each new TokenManager replaces it, so getNextToken reads from the most
     * recently built one.
     */
    private static CharStream input;

    public TokenManager(CharStream stream) {
        input = stream;
    }

    public static Token getNextToken() {
        int c = input.read();
        // A lone '-' leaves the loop and is lexed as a symbol; "--" drops the rest of the line but
        // leaves the '\n', which the next read skips as a blank.
        while (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || (c == '-' && input.peek() == '-')) {
            if (c == '-')
                while (input.peek() != '\n' && input.peek() != -1)
                    input.read();
            c = input.read();
        }
        Token token = new Token();
        // read has already moved line and column onto c, so the token carries the position of its
        // first character.
        token.line = input.line;
        token.column = input.column;
        if (c == -1) {
            // End of input gives kind 0 with empty text.
            token.kind = 0;
            token.text = "";
            return token;
        }
        StringBuilder text = new StringBuilder().append((char) c);
        if (isLetter(c)) {
            while (isLetter(input.peek()) || isDigit(input.peek()) || input.peek() == '_')
                text.append((char) input.read());
            // Only the lookup is lowercased: "Procedure" finds the keyword, while a name such as
            // "I" keeps its case in text. An underscore may follow the first letter but cannot
            // start a name.
            Integer keyword = fixedKinds.get(text.toString().toLowerCase());
            token.kind = keyword != null ? keyword : 61;
        } else if (isDigit(c)) {
            // Digits only, with no sign: "-1" is lexed as '-' then "1".
            while (isDigit(input.peek()))
                text.append((char) input.read());
            token.kind = 8;
        } else if (c == '\'') {
            // Exactly one character between the quotes: 'a' reads a then the closing quote. A
            // newline or end right after the opening quote leaves nothing appended, so the next
            // check throws.
            if (input.peek() != '\n' && input.peek() != -1)
                text.append((char) input.read());
            if (input.peek() != '\'')
                throw openLiteral(token, c);
            text.append((char) input.read());
            token.kind = 9;
        } else if (c == '"') {
            // No escape sequences: the first '"' closes the literal, and a line end or end of
            // input before it throws.
            while (input.peek() != '"') {
                if (input.peek() == '\n' || input.peek() == -1)
                    throw openLiteral(token, c);
                text.append((char) input.read());
            }
            text.append((char) input.read());
            token.kind = 10;
        } else if (input.peek() != -1 && fixedKinds.containsKey(text.toString() + (char) input.peek())) {
            text.append((char) input.read());
            token.kind = fixedKinds.get(text.toString());
        } else if (fixedKinds.containsKey(text.toString())) {
            token.kind = fixedKinds.get(text.toString());
        } else
            throw new LexicalException("línea " + token.line + ", columna " + token.column + ": carácter no reconocido '" + (char) c + "'");
        token.text = text.toString();
        return token;
    }

    private static LexicalException openLiteral(Token token, int quote) {
        // The position reported is that of the opening quote, since token.line and column were set
        // before the literal was read.
        return new LexicalException("línea " + token.line + ", columna " + token.column + ": literal sin cerrar tras '" + (char) quote + "'");
    }

    /**
     * ASCII letters only: an accented letter does not start a name and is reported as
     * unrecognized.
     */
    private static boolean isLetter(int c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }
}
