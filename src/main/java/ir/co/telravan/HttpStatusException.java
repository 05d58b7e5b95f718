package ir.co.telravan;

/**
 * Thrown for any status other than 200. It carries the code so callers can tell, say, 404 from
 * 500. It is not retried.
 */
public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 6502009369581850183L;

	private int statusCode;

	/**
	 * Default HttpStatusException constructor.
	 * 
	 * @param statusCode
	 */
	public HttpStatusException(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Gets status code.
	 * 
	 * @return Status code.
	 */
	public int getStatusCode() {
		return statusCode;
	}
}
