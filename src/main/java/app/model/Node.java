/*
 * Base of the model nodes: holds a text, empty by default, and gives shallow copying to every
 * subclass.
 */
package app.model;

public abstract class Node implements Cloneable {

    /* Atributos */
    public String text;

    /* Métodos */ 
    public Node() {
        text = "";
    }
 
    /**
     * Object.clone copies fields shallowly; Node implements Cloneable, so the null branch is not
     * reached.
     */
    public Node duplicate() {
        try {
            return (Node) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public Object clone() {
        return duplicate();
    }
}
