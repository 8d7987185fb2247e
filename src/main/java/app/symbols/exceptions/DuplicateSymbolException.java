package app.symbols.exceptions;

/**
 * Thrown by SymbolTable.declare when the name is already in the innermost scope.
 */
public class DuplicateSymbolException extends Exception {
}
