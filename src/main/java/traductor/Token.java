package traductor;

/**
 * One token of the source; next chains the tokens the parser has already read ahead.
 */
public class Token {
    /**
     * Kind 0 is end of input, with empty text.
     */
    public int kind;
    public String text;
    public int line;
    public int column;
    /**
     * TokenManager never sets next, so it stays null unless the parser links tokens.
     */
    public Token next;
}
