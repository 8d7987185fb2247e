/*
 * Type kinds a Symbol can carry, from scalars to subprograms.
 */
package app.symbols;

public enum TypeKind {
    INT, BOOL, CHAR, STRING, ARRAY, FUNCTION, PROCEDURE, UNDEFINED;
}
