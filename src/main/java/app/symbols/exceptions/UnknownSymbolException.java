package app.symbols.exceptions;

/**
 * Thrown by SymbolTable.lookup when no scope holds the name.
 */
public class UnknownSymbolException extends RuntimeException {
}
