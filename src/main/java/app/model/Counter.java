package app.model;

/**
 * Its copies are shallow, but count and flag are primitives, so changing them on a copy never
 * touches the original.
 */
public final class Counter extends Node implements Cloneable {

    /* Atributos */
    public int count;
    /**
     * Starts false, so a new counter is unflagged until something sets it.
     */
    public boolean flag = false;

    /* Métodos */
    public Counter() {
        count = 0;
    }

    public final Counter copy() {
        return (Counter)super.duplicate();
    }

    @Override
    public final Node duplicate() {
        return (Counter) super.duplicate();
    }

    @Override
    public final Object clone() {
        return (Counter) super.duplicate();
    }
}
