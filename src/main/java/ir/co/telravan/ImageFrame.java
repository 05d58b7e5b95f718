/*
 * Undecorated frame of fixed size, fitted to one image. The image sits on the bottom layer of a
 * layered pane, and addLayer stacks further components above it. Each added component needs its
 * own bounds, because a JLayeredPane does no layout by default.
 */
package ir.co.telravan;

import java.awt.Component;
import java.awt.Image;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;

public class ImageFrame extends JFrame {

	private static final long serialVersionUID = 8621811875998529104L;

	private int nextLayer = 0;

	private JLayeredPane layeredPane;

	public ImageFrame(Image image) {
		setUndecorated(true);
		setResizable(false);
		setSize(image.getWidth(this), image.getHeight(this));
		ImagePanel panel = new ImagePanel();
		// Without stretching, setImage sizes the panel to the image, which gives it bounds inside
		// the layered pane.
		panel.setImage(image, false);
		panel.setBackground(UiConstants.TRANSPARENT_COLOR);
		panel.setStretch(false);
		panel.setOpaque(false);

		getRootPane().setBackground(UiConstants.TRANSPARENT_COLOR);

		layeredPane = new JLayeredPane();
		layeredPane.setBackground(UiConstants.TRANSPARENT_COLOR);
		layeredPane.removeAll();

		add(layeredPane);

		addLayer(panel);

	}

	public void addLayer(Component child) {
		// Post-increment gives the first component layer 0, the next one layer 1, and so on;
		// higher layers paint above lower ones.
		layeredPane.add(child, new Integer(nextLayer++));
	}

}
