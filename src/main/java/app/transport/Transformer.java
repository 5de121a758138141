/*
 * Single-method contract mapping one untyped object to another.
 */
package app.transport;

public interface Transformer {
    Object apply(Object obj);
}
