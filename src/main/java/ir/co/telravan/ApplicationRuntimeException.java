/*
 * Unchecked exception with no members beyond what RuntimeException provides.
 */
package ir.co.telravan;

public class ApplicationRuntimeException extends RuntimeException {

}
