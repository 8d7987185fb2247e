package app.symbols;

/**
 * How a parameter is passed: VAL by value, REF by reference; NONE for variables and subprograms.
 */
public enum Access {
    /**
     * NONE marks symbols that are not parameters, so only VAL and REF say how a value is passed.
     */
    NONE, VAL, REF;
}
