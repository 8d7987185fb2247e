/*
 * Document item that Document prints only when the output mode is XML.
 */
package app.output;

public final class Comment extends Item {

    @Override
    public final String toString() {
        throw null;
    }
}
