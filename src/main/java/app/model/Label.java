/*
 * Node holding prefix and suffix strings, both empty when created; its copies are shallow and
 * share those String objects.
 */
package app.model;

import app.symbols.Symbol;

public final class Label extends Node implements Cloneable {

	/* Atributos */
    public String prefix = "";
    public String suffix = "";

	/* Métodos */
    public Label(Symbol symbol) {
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
