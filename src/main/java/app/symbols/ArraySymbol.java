/*
 * Symbol of kind ARRAY that also records a lower bound, an upper bound and the element type, with
 * the access it is given.
 */
package app.symbols;

public final class ArraySymbol extends Symbol implements Cloneable {
    public int lowerBound;
    public int upperBound;
    public TypeKind elementType;

    public ArraySymbol(String name, int lowerBound, int upperBound, TypeKind elementType, Access access) {
       super(name, TypeKind.ARRAY, access);
       this.lowerBound = lowerBound;
       this.upperBound = upperBound;
       this.elementType = elementType;
    }

    @Override
    public final String toString() {
       // Prints name, kind, both bounds, element type, access and the scope depth that
       // SymbolTable.declare sets.
       return "(" + this.name + "," + this.kind + "," + this.lowerBound + "," + this.upperBound + "," + this.elementType + "," + this.access + "," + this.depth + ")";
    }

    /**
     * Uses the inherited copy unchanged; unlike function and procedure symbols there is no list
     * here to duplicate.
     */
    @Override
    public final Symbol copy() {
       return super.copy();
    }

    @Override
    public final Object clone() {
       return super.copy();
    }
 }
