package traductor;

/**
 * Thrown by scanToken when a lookahead has matched all the tokens it was allowed to look at.
 */
final class LookaheadSignal extends RuntimeException {
}
