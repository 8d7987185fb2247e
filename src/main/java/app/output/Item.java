/*
 * Empty base type for everything a Document can list and print.
 */
package app.output;

public abstract class Item {}
