package app.model;

import app.symbols.TypeKind;

/**
 * scalar is true only when the one-argument constructor is used; then start and end stay 0.
 */
public final class Range extends Node implements Cloneable {
    public TypeKind kind;
    public int start;
    public int end;
    public boolean scalar;

   public Range(TypeKind kind) {
      this.kind = kind;
      this.scalar = true;
   }

   /**
    * The bounds are stored as given; start is never checked against end.
    */
   public Range(TypeKind kind, int start, int end) {
      this.kind = kind;
      this.start = start;
      this.end = end;
      this.scalar = false;
   }

   @Override
   public final Node duplicate() {
      return super.duplicate();
   }

   @Override
   public final Object clone() {
      return super.duplicate();
   }
}
