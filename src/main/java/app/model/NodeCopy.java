/*
 * Node with no fields of its own; copy returns the shallow duplicate already cast to NodeCopy.
 */
package app.model;

public final class NodeCopy extends Node implements Cloneable {

    public final NodeCopy copy() {
        return (NodeCopy) super.duplicate();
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
