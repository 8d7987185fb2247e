/*
 * Function symbol of kind FUNCTION with access NONE, a parameter list and a return type; copy and
 * clone both give the copy its own list.
 */
package app.symbols;

import java.util.ArrayList;

public final class FunctionSymbol extends Symbol implements Cloneable {
    public ArrayList parameters; 
    public TypeKind returnType;

   public FunctionSymbol(String name, ArrayList parameters, TypeKind returnType) {
      super(name, TypeKind.FUNCTION, Access.NONE);
      this.parameters = parameters;
      this.returnType = returnType;
   }

   @Override
   public final String toString() {
      return "(" + this.name + "," + this.kind + "," + this.parameters + "," + this.returnType + "," + this.access + "," + this.depth + ")";
   }

   /**
    * Copies via Symbol.copy, then gives the copy a new ArrayList with the same elements, so adding
    * or removing parameters on it leaves the original list intact; the elements stay shared.
    */
   private FunctionSymbol copyParams() {
      FunctionSymbol copied = (FunctionSymbol) super.copy();
      copied.parameters = new ArrayList(this.parameters);
      return copied;
   }

   @Override
   public final Symbol copy() {
      return this.copyParams();
   }

   @Override
   public final Object clone() {
      return this.copyParams();
   }
}
