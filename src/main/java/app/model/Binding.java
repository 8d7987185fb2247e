/*
 * A tree node that pairs a target symbol with its text; copies are shallow, so a copy shares the
 * same Symbol object.
 */
package app.model;

import app.symbols.Symbol;

public final class Binding extends Node implements Cloneable {
    public Symbol target;

    public Binding(Symbol target, String text) {
       this.target = target;
       this.text = text;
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
