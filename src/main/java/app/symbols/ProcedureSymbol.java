/*
 * Procedure symbol of kind PROCEDURE with access NONE and a parameter list; copy and clone both
 * give the copy its own list holding the same parameters.
 */
package app.symbols;

import java.util.ArrayList;

public final class ProcedureSymbol extends Symbol implements Cloneable {
    public ArrayList parameters;  

   public ProcedureSymbol(String name, ArrayList parameters) {
      super(name, TypeKind.PROCEDURE, Access.NONE);
      this.parameters = parameters;
   }

   @Override
   public final String toString() {
      return "(" + this.name + "," + this.kind + "," + this.parameters + "," + this.depth + ")";
   }

   /**
    * A new ArrayList keeps list edits on the copy from reaching the original symbol's list.
    */
   private ProcedureSymbol copyParams() {
      ProcedureSymbol copied = (ProcedureSymbol)super.copy();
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
