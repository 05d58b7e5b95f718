/*
 * Maps each constant to images/combo/<name>.png and loads it through the shared resource loader;
 * getByProvider finds the constant whose name matches a provider.
 */
package ir.co.telravan.desktop.migration.gui.resource.image;

import ir.co.telravan.ResourceProvider;
import ir.co.telravan.desktop.common.resource.api.ImageResource;
import ir.co.telravan.desktop.common.resource.api.Resource.ResourceType;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;

import java.awt.image.BufferedImage;
import java.io.File;

public enum ComboImage implements ImageResource {
	/**
	 * Application blog combobox image loaded
	 */
	BLOG,BLOGFA,BLOGGER,BLOGSKY,MIHANBLOG,PERSIANBLOG,WORDPRESS,BUTTON,HIGHLIGHT,FRAME,MOVABLETYPE;

	private static final String BASE_PATH = "images/combo/";
	private final File file;

	private ComboImage() {
		file = new File(BASE_PATH + toString() + ".png");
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
		return ResourceProvider.getResourceLoader().readImage(this);
	}

	/**
	 * Compares names ignoring case and returns the first match, or null when none matches. A
	 * provider whose toString is Blogfa yields BLOGFA, while a provider with no same-named
	 * constant yields null, which callers must handle.
	 */
	public static ComboImage getByProvider(SupportedProvider provider) {
		for (ComboImage image : values()) {
			if (image.toString().equalsIgnoreCase(provider.toString()))
				return image;
		}
		return null;
	}
}
