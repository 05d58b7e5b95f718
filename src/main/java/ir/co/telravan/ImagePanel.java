/*
 * Panel that fills itself with its background colour and draws one image over it, either stretched
 * to the panel or at natural size from the top-left corner. Subclasses such as ImageDropdown call
 * this paint first and then draw on top.
 */
package ir.co.telravan;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePanel extends JPanel {
	private static final Logger log = LoggerFactory.getLogger(ImagePanel.class);

	private static final long serialVersionUID = 8763401522962719383L;

	protected boolean stretch = true;

	protected Image image;

	protected int imageWidth;

	protected int imageHeight;

	public void setImage(Image image, boolean stretch) {
		// The image must be non-null. Its sizes are read at once, and an image that is still
		// loading reports -1 for them. Without stretching, the panel is resized to these sizes.
		this.imageWidth = image.getWidth(null);
		this.imageHeight = image.getHeight(null);
		this.image = image;
		this.stretch = stretch;
		if (!stretch) {
			setSize(imageWidth, imageHeight);
		}
	}

	public void paint(Graphics g) {

		if (this.getBackground() != null) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (image != null) {
			if (stretch) {
				g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
			} else {
				g.drawImage(image, 0, 0, null);
			}
			try {
				// image not fully loaded yet, paint again later
				if (image.getWidth(null) < 10) {
					repaint();

				}
			} catch (Exception e) {
				log.error("PainComponentFailed ", e);
			}
		}

	}

	public void setStretch(boolean stretch) {
		this.stretch = stretch;
	}

	public boolean isStretch() {
		return stretch;
	}
}
