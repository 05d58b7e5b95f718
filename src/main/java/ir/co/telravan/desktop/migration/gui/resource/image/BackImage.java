/*
 * Maps each constant to a PNG file under images/ named after the constant, and loads it as a
 * BufferedImage through the shared resource loader on request.
 */
package ir.co.telravan.desktop.migration.gui.resource.image;

import ir.co.telravan.ResourceProvider;
import ir.co.telravan.desktop.common.resource.api.ImageResource;
import ir.co.telravan.desktop.common.resource.api.Resource.ResourceType;

import java.awt.image.BufferedImage;
import java.io.File;

public enum BackImage implements ImageResource {
	/**
	 * representive imag of application
	 */
	SPLASH, MAIN_PANEL_BACK, INPUT, INPUT_PASS, INPUT_URL, NOTE, NOTE_UPLOAD, USERNAME, PASSWORD, DARK_FRAME, UP, DOWN, LOADING,
	OK_ICON, FAILED_ICON, LABEL, DIAGRAM, LOG_BACK, BLOG, MIGRATION_KEY, DELETE, BLOGFA, MIHANBLOG, PERSIANBLOG, WORDPRESS,
	BLOGGER, ADDRESS_FRAME, BROWSE_TEXT, MOVABLETYPE;


	private static final String PREFIX = "images/";
	private final File file;

	private BackImage() {
		// The path uses the constant's name, since toString is not overridden here, so SPLASH maps
		// to images/SPLASH.png.
		file = new File(PREFIX + toString() + ".png");
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public ResourceType getResourceType() {
		return ResourceType.IMAGE;
	}

	@Override
	public BufferedImage getValue() {
		// Delegates to the loader on each call; the enum keeps only the File, never the image.
		return ResourceProvider.getResourceLoader().readImage(this);
	}
}
