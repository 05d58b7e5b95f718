package ir.co.telravan.desktop.common.resource.api;

import java.awt.image.BufferedImage;

/**
 * ImageResource: The resources loaded from image file which could be accessed
 * using getValue().
 * 
 */
public interface ImageResource extends Resource<BufferedImage> {
}
