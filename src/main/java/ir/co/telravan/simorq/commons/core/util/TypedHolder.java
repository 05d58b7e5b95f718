/*
 * Declares a type parameter but no fields or methods, so instances hold nothing.
 */
package ir.co.telravan.simorq.commons.core.util;

public class TypedHolder<T> {
}
