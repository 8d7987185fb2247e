package app.model;

/**
 * Its copies are shallow, but count and returns are primitives, so changing them on a copy never
 * touches the original.
 */
public final class Counter extends Node implements Cloneable {

    /* Atributos */
    public int count;
    /**
     * Starts false; buildElsif sets it from the statements of each elsif.
     */
    public boolean returns = false;

    /* Métodos */
    public Counter() {
        count = 0;
    }

    public final Counter copy() {
        return (Counter)super.duplicate();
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
