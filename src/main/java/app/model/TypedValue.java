/*
 * Node that carries a type kind, an optional literal value and an optional linked symbol. Each
 * literal constructor sets the type from its argument type and leaves link null. The symbol
 * constructor takes the kind from the symbol and leaves value null.
 */
package app.model;

import app.symbols.Symbol;
import app.symbols.TypeKind;

public final class TypedValue extends Node implements Cloneable {

	/* Atributos */
	public TypeKind type;                                    
	/**
	 * Boxed Integer, Boolean, Character or String matching type; null for the undefined and
	 * symbol-linked cases.
	 */
	private Object value;
	public Symbol link;

	/* Métodos */
	public TypedValue() {
		this.type = TypeKind.UNDEFINED;
		this.value = null;
		this.link = null;
	}

	public TypedValue(int value) {
		this.type = TypeKind.INT;
		this.value = value;
		this.link = null;
	}

	public TypedValue(boolean value) {
		this.type = TypeKind.BOOL;
		this.value = value;
		this.link = null;
	}

	public TypedValue(char value) {
		this.type = TypeKind.CHAR;
		this.value = value;
		this.link = null;
	}
	
	/**
	 * String.valueOf turns a null argument into the text "null" rather than storing null.
	 */
	public TypedValue (String value) {
		this.type = TypeKind.STRING;
		this.value = String.valueOf(value);
		this.link = null;
	}

	public TypedValue(Symbol link) {
		this.type = link.kind;
		this.value = null;
		this.link = link;
	}

	/**
	 * Prints (type,value,link name), leaving a slot empty when its part is null; new TypedValue(5)
	 * shows its type, then 5, then an empty link name.
	 */
	@Override
	public final String toString() {
		String valueStr = "";
		String linkName = "";
		
		if (this.value != null) {
			valueStr = this.value.toString();
		}
		
		if (this.link != null) {
			linkName = this.link.name;
		}

		return "("+this.type+","+valueStr+","+linkName+")";
	}

	public final TypedValue copy() {
		return (TypedValue) super.duplicate();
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
