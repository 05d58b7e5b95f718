/*
 * Reads the application's window icons from images/ICON.ico, keeping only the 32-bit colour
 * entries.
 */
package ir.co.telravan.desktop.migration.gui.resource.image;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sf.image4j.codec.ico.ICODecoder;
import net.sf.image4j.codec.ico.ICOImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconLoader {
	private static final Logger LOG = LoggerFactory.getLogger(IconLoader.class);

	public static List<Image> loadIcons() {
		try {
			List<ICOImage> icoImages = ICODecoder.readExt(new File("images/ICON.ico"));
			List<Image> images = new ArrayList<Image>(icoImages.size());
			for (ICOImage image : icoImages)
				if (image.getColourDepth() == 32)
					images.add(image.getImage());
			return images;
		} catch (Exception e) {
			LOG.error("Can not load icon file", e);
		}

		return null;
	}
}
