package ir.co.telravan.desktop.migration.core.util.issues;

/**
 * reports issues, such as errors forwarded from the logging api
 * 
 */

public interface IssueReporter {
	/**
	 * Returns whether the report was delivered; bigText is an optional longer body.
	 */
	public boolean report(String location, String message, String title);

	public boolean report(String location, String message, String title,
			String bigText);

}
