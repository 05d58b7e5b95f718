/*
 * Checked exception for rejected credentials; its message is always a fixed default text.
 */
package ir.co.telravan;

public class BadCredentialsException extends Exception {

	private static final long serialVersionUID = -2821857740453569332L;

	public BadCredentialsException() {
		super("Bad credentials detected");
	}

}
