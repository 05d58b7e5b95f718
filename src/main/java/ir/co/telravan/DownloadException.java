package ir.co.telravan;

/**
 * Checked exception that HttpDownloader's retry loop catches to decide whether to try again.
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = -8755511453149989968L;

	public DownloadException(String message, Throwable cause) {
		super(message, cause);
	}

}
