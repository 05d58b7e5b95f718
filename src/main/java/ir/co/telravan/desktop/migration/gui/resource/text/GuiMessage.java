package ir.co.telravan.desktop.migration.gui.resource.text;

import ir.co.telravan.ResourceProvider;
import ir.co.telravan.desktop.common.lang.SupportedLanguage;
import ir.co.telravan.desktop.common.resource.api.TextKey;

/**
 * The lookup key is the constant name, so renaming a constant needs the matching entry renamed in
 * every language's texts.
 */
public enum GuiMessage implements TextKey {
	/**
	 * Message coming from the system
	 */
	SYSTEM_MESSAGE,

	/**
	 * Ask confirmation from user to delete an item
	 */
	SURE_TO_DELETE,

	/**
	 * Shown while authentication is running
	 */
	AUTHENTICATING,

	/**
	 * IF authentication fails show this message
	 */
	AUTHENTICATION_FAILED,

	/**
	 * If authentication success show this message
	 */
	AUTHENTICATION_SUCCESS,

	/**
	 * Operation is finished
	 */
	FINISHED,

	/**
	 * Download finished, user has to choose to proceed or not
	 */
	DOWNLOAD_FINISHED_PROCEED,

	/**
	 * Uploading is finished
	 * */
	UPLOAD_FINISHED,

	/**
	 * Initializing application
	 */
	INIT_APP,

	/**
	 * Starting application
	 */
	START_APP,

	/**
	 * Restarting application
	 */
	RESTART_APP,

	/**
	 * Checking for updates
	 */
	CHECK_UPDATE,

	/**
	 * Downloading changes
	 */
	DOWNLOAD_CHANGES,

	/**
	 * The download size
	 */
	DOWNLOAD_SIZE,

	/**
	 * The speed of downloading
	 */
	DOWNLOAD_SPEED,

	/**
	 * If there is a problem in the network
	 */
	NETWORK_PROBLEM,

	/**
	 * If there is a problem in downloading
	 */
	DOWNLOAD_PROBLEM,

	/**
	 * If there is a problem in the server
	 */
	SERVER_PROBLEM,

	/**
	 * If there is a problem in disk
	 */
	DISK_PROBLEM,

	/**
	 * If the weblog has been already defined (repetitive entrance)
	 */
	WEBLOG_ALREADY_EXISTS,

	/**
	 * System can't open browser
	 */
	COULD_NOT_OPEN_BROWSER,

	/**
	 * Message about creating a redirect
	 */
	CREATE_REDIRECT_MESSAGE,

	/**
	 * Question about the BlogFa special crawler
	 */
	BLOGFA_SPECIAL_CRAWLER_QUESTION,

	/**
	 * Question about the BlogFa backup
	 */
	BLOGFA_BACKUP_QUESTION;

	@Override
	public String getLocalText() {
		// Text in the application's current language.
		return ResourceProvider.getTextStore().getCurrentText(this);
	}

	@Override
	public String getText(SupportedLanguage language) {
		// Text in the given language, for when it differs from the current one.
		return ResourceProvider.getTextStore().getText(this, language);
	}

	@Override
	public String getKey() {
		// The key equals the constant name, e.g. SURE_TO_DELETE gives "SURE_TO_DELETE".
		return toString();
	}
}
