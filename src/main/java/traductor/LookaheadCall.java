package traductor;

/**
 * One recorded lookahead scan: gen is the token position it reached, first the token it started
 * from, arg its length; next links the scans of the same slot.
 */
final class LookaheadCall {
    int gen;
    Token first;
    int arg;
    /**
     * A null next ends the chain of the slot.
     */
    LookaheadCall next;
}
