/*
 * Collects output items in order and serializes them, one item per line.
 */
package app.output;

import java.util.ArrayList;
import java.util.Iterator;

public final class Document {

    /* Atributos */
    private static OutputMode mode = OutputMode.PLAIN;
    private ArrayList items;

    /* Metodos */
    public Document() {
        items = new ArrayList();
    }

    @Override
    public final String toString() {
        StringBuilder ser = new StringBuilder();
        Iterator iterator = items.iterator();
  
        while(iterator.hasNext()) {
            Item item;
            // Comments are printed only when the shared static mode is XML and are skipped in
            // PLAIN; every other item is printed in both modes.
            if ((item = (Item)iterator.next()) instanceof Comment) {
                if (mode == OutputMode.XML) {
                    ser.append(item.toString());
                    ser.append("\n");
                }
            } else {
                ser.append(item.toString());
                ser.append("\n");
            }
        }
  
        return ser.toString();
    }
}
