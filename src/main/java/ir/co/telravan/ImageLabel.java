/*
 * A list row label that paints its image at the top-left corner before the usual JLabel painting,
 * so the icon and text appear over the image.
 */
package ir.co.telravan;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLabel;

class ImageLabel extends JLabel {

	private static final long serialVersionUID = -7342999010575120055L;

	protected Image image;

	protected Object value;
	final ItemRenderer renderer;

	public ImageLabel(ItemRenderer itemRenderer, Image image, Object value) {
		super();
		renderer = itemRenderer;
		this.image = image;
	}

	@Override
	public void paint(Graphics graphics) {
		graphics.drawImage(image, 0, 0, null);
		super.paint(graphics);
	}
}
