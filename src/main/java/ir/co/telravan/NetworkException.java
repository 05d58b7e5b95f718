/*
 * Checked exception carrying only a message, declared by the page-fetching steps.
 */
package ir.co.telravan;

public class NetworkException extends Exception {

	private static final long serialVersionUID = -6094512853016550525L;

	public NetworkException(String message) {
		super(message);
	}

}
