package ir.co.telravan;

/**
 * Wraps a response's error object. HttpDownloader does not retry it.
 */
public class ResponseErrorException extends Exception {

	private static final long serialVersionUID = -7224740979993887789L;

	public ResponseErrorException(String message, Throwable error) {
		super(message, error);
	}
}
