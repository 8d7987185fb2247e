package traductor;

/**
 * A syntax error; expectedTokenSequences holds the token kinds the parser would accept there.
 */
public class ParseException extends Exception {
    public int[][] expectedTokenSequences;

    /**
     * This form leaves expectedTokenSequences null.
     */
    public ParseException() {
    }

    public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
        this.expectedTokenSequences = expectedTokenSequences;
    }
}
