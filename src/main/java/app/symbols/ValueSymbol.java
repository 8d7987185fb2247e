/*
 * Symbol holding an int, boolean or char value; each constructor fixes the kind, INT, BOOL or
 * CHAR, to match the value's type.
 */
package app.symbols;

public final class ValueSymbol extends Symbol implements Cloneable {
    /**
     * Boxed Integer, Boolean or Character; copies share the same boxed object, whose value cannot
     * change.
     */
    private Object value;

    public ValueSymbol(String name, Access access, int value) {
        super(name, TypeKind.INT, access);
        this.value = value;
    }

    public ValueSymbol(String name, Access access, boolean value) {
       super(name, TypeKind.BOOL, access);
       this.value = value;
    }

    public ValueSymbol(String name, Access access, char value) {
       super(name, TypeKind.CHAR, access);
       this.value = value;
    }

    @Override
    public final String toString() {
       // String.valueOf prints the boxed value, so a char 'a' shows as a and true as true.
       return "(" + this.name + "," + this.kind + "," + String.valueOf(this.value) + "," + this.access + "," + this.depth + ")";
    }

    @Override
    public final Symbol copy() {
       return super.copy();
    }

    @Override
    public final Object clone() {
       return super.copy();
    }
 }
