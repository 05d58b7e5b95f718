/*
 * Checked exception carrying a message plus a separate detail string, which is read back through
 * getDetail.
 */
package ir.co.telravan;

public class CodedException extends Exception {

	private static final long serialVersionUID = -2850266813349932207L;
	private final String detail;

	public CodedException(String message, String detail) {
		super(message);
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}

}
