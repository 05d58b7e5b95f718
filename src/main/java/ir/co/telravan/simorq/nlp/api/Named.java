/*
 * Single-method type for anything that reports a name.
 */
package ir.co.telravan.simorq.nlp.api;

public interface Named {
	String getName();
}
