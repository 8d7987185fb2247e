/*
 * Node carrying two boolean markers, both false when created.
 */
package app.model;

public final class Flags extends Node implements Cloneable {
    
	/* Atributos */
    public boolean returns = false;
    public boolean block = false;

}
