/*
 * Image resource tied to one file fixed at construction; reading the image goes to
 * ResourceProvider's resource loader on every getValue call.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.common.resource.api.Resource.ResourceType;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * File-backed image resource.
 */
public class FileImageResource implements ir.co.telravan.desktop.common.resource.api.ImageResource{
	private final File file;

	public FileImageResource(File file) {
		this.file = file;
	}

	public FileImageResource(String path) {
		// File does not check that the path exists, so a wrong path only shows up when the image
		// is read.
		this.file = new File(path);
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public ResourceType getResourceType() {
		return ResourceType.IMAGE;
	}

	/**
	 * Decodes the file again on every call; nothing is cached.
	 */
	public BufferedImage loadImage() {
		return ResourceProvider.getResourceLoader().readImage(this);
	}

	@Override
	public String toString() {
		return "ImageResource:" + file.toString();
	}

	@Override
	public BufferedImage getValue() {
		return loadImage();
	}

}
