/*
 * Checked exception that carries only a message, with no cause.
 */
package ir.co.telravan;

public class AppException extends Exception {
	private static final long serialVersionUID = -1247749150894547785L;

	public AppException(String message){
		super(message);
	}
}
