package app.model;

/**
 * Copies are made with Node.duplicate, which returns a Node.
 */
public final class Marker extends Node implements Cloneable {
    // No agrega datos adicionales, solo hereda.
}
