/*
 * Declares no fields or methods and is marked deprecated.
 */
package ir.co.telravan.simorq.commons.core.util;

@Deprecated
public class LegacyUtils {
}
