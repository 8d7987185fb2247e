package app.symbols;

/**
 * Base of every entry of the SymbolTable; depth is the scope level that SymbolTable.declare sets.
 */
public abstract class Symbol implements Cloneable {
    /**
     * The constructor leaves depth at 0 until SymbolTable.declare sets it.
     */
    public String name;
    public TypeKind kind;
    public Access access;
    public int depth;

    public Symbol(String name, TypeKind kind, Access access) {
       this.name = name;
       this.kind = kind;
       this.access = access;
    }

    /**
     * Shallow copy: fields are shared with the original.
     */
    public Symbol copy() {
       try {
          // Symbol implements Cloneable, so Object.clone does not throw here and the catch is not
          // reached.
          return (Symbol) super.clone();
       } catch (CloneNotSupportedException e) {
          return null;
       }
    }
 }
