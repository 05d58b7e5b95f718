/*
 * Lists the application's buttons. Each is bound to a PNG under images/buttons/, a toggle flag and
 * the image states the button supports. createButton reads that image and hands it, with the flag
 * and states, to ButtonFactory, which builds the Button; the constant itself only holds the
 * configuration. Constants may share one file, as UPLOAD and SEND both use SEND.png.
 */
package ir.co.telravan.desktop.migration.gui.resource.image;

import ir.co.telravan.FileImageResource;
import ir.co.telravan.desktop.common.resource.api.ImageResource;
import ir.co.telravan.desktop.gui.components.button.Button;
import ir.co.telravan.desktop.gui.components.button.ButtonFactory;
import ir.co.telravan.desktop.gui.components.button.ButtonImageType;

/**
 * Enumeration of buttons used in the application
 *
 */
public enum ButtonResourceHolder {
	/**
	 * New weblog button
	 */
	NEW_WEBLOG("NEW_WEBLOG.png", false, ButtonImageType.FREE, ButtonImageType.HOVER),

	/**
	 * Save button
	 */
	SAVE("SAVE.png", false, ButtonImageType.FREE, ButtonImageType.HOVER, ButtonImageType.DISABLED),

	/**
	 * Exit button
	 */
	EXIT("EXIT.png", false, ButtonImageType.FREE, ButtonImageType.HOVER),

	/**
	 * Send button
	 */
	SEND("SEND.png", false, ButtonImageType.FREE, ButtonImageType.HOVER, ButtonImageType.DISABLED),

	/**
	 * Download button
	 */
	DOWNLOAD("DOWNLOAD.png", false, ButtonImageType.FREE, ButtonImageType.HOVER, ButtonImageType.DISABLED),

	/**
	 * Upload button, uses the send image
	 */
	UPLOAD("SEND.png", false, ButtonImageType.FREE, ButtonImageType.HOVER, ButtonImageType.DISABLED),

	/**
	 * Next button
	 */
	NEXT("NEXT.png", false, ButtonImageType.FREE, ButtonImageType.HOVER, ButtonImageType.DISABLED),

	/**
	 * Previous button
	 */
	PREV("PREV.png", false, ButtonImageType.FREE, ButtonImageType.HOVER, ButtonImageType.DISABLED),

	/**
	 * OK button
	 */
	OK("OK.png", false, ButtonImageType.FREE, ButtonImageType.HOVER, ButtonImageType.DISABLED),

	/**
	 * Yes button
	 */
	YES("YES.png", false, ButtonImageType.FREE, ButtonImageType.HOVER, ButtonImageType.DISABLED),

	/**
	 * No button
	 */
	NO("NO.png", false, ButtonImageType.FREE, ButtonImageType.HOVER, ButtonImageType.DISABLED),

	/**
	 * Help button
	 */
	HELP("HELP.png", false, ButtonImageType.FREE, ButtonImageType.HOVER, ButtonImageType.DISABLED),

	/**
	 * Browse button
	 */
	BROWSE("BROWSE.png", false, ButtonImageType.FREE);


	private final static String BASE_PATH = "images/buttons/";
	private final ButtonImageType[] supportedStates;
	private final ImageResource resource;
	/**
	 * False for every constant here, so every button created is non-toggle.
	 */
	private final boolean isToggle;

	/**
	 * The states are kept in the order given. BROWSE passes only FREE, while most buttons also
	 * list HOVER and DISABLED.
	 */
	ButtonResourceHolder(String fileName, boolean isToggle, ButtonImageType... supportedStates) {
		this.supportedStates = supportedStates;
		this.resource = new FileImageResource(BASE_PATH + fileName);
		this.isToggle = isToggle;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it also reach later
	 * createButton calls.
	 */
	public ButtonImageType[] getSupportedStates() {
		return supportedStates;
	}

	public Button createButton() {
		// The image is fetched from the resource on every call before the button is built.
		return ButtonFactory.createButton(this.resource.getValue(), this.isToggle, this.supportedStates);
	}

	public ImageResource getResource() {
		return resource;
	}
}
