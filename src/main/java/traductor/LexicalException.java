package traductor;

/**
 * A character that starts no token, or a literal left open.
 */
public class LexicalException extends RuntimeException {
    /**
     * TokenManager already puts the line and column into the message.
     */
    public LexicalException(String message) {
        super(message);
    }
}
