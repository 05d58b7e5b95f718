/*
 * Borderless window that lists a dropdown's item images from top to bottom. create stacks the
 * images into one background picture, as wide as the widest image and as tall as all the heights
 * added together, and the window takes that size. Moving the pointer highlights the row under it.
 * A click hides the window and passes that row's image to the owner's setSelectedImage. Painting,
 * the background and hit testing all use the same item order and the same cumulative heights.
 */
package ir.co.telravan;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.Set;

import javax.swing.JWindow;

class ImageListPopup extends JWindow implements FocusListener, MouseListener, MouseMotionListener {

	private ImageDropdown<?> owner;
	private Image[] items;
	private Image background;
	private Image highlighted;
	
	private static final long serialVersionUID = -7701246707018163827L;

	private ImageListPopup(ImageDropdown<?> owner, Image background, Image... items) {
		setBackgroundImage(background);
		setSize(background.getWidth(null), background.getHeight(null));
		this.owner = owner;
		addMouseListener(this);
		addMouseMotionListener(this);
		setFocusable(true);
		addFocusListener(this);
		this.items = items;
	}

	private void setBackgroundImage(Image background) {
		this.background = background;
		setSize(background.getWidth(null), background.getHeight(null));
	}

	static ImageListPopup create(ImageDropdown<?> owner, Set<Image> images) {
		// Row order is the order in which the set's iterator returns the images.
		Image[] items = images.toArray(new Image[images.size()]);
		Image background = combineImages(items);
		return new ImageListPopup(owner, background, items);
	}

	/**
	 * Width is that of the widest image and height is the sum of all heights: images of 80x20 and
	 * 100x30 give a 100x50 picture, with the second image drawn at y=20. With no images both sizes
	 * are 0, and BufferedImage rejects that with an IllegalArgumentException.
	 */
	static Image combineImages(Image... images) {
		int height = 0;
		int width = 0;
		for (Image im : images) {
			width = im.getWidth(null) > width ? im.getWidth(null) : width;
			height += im.getHeight(null);
		}

		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();

		int y = 0;
		for (Image im : images) {
			g.drawImage(im, 0, y, null);
			y += im.getHeight(null);
		}
		g.dispose();
		return result;

	}

	@Override
	public void paint(Graphics g) {
		g.setColor(Color.GRAY);
		if (background != null) {
			g.drawImage(background, 0, 0, null);
			g.drawRoundRect(0, 0, this.getWidth() -1, this.getHeight() -1, 5, 5);
			
		}
		int y = 0;
		if (items != null) {
			// Draws each item again at the background's offsets and outlines the highlighted one
			// across the full width.
			for (Image im : items) {
				g.drawImage(im, 0, y, null);
				if(im == highlighted){
					g.drawRect(0, y, this.getWidth(), im.getHeight(null)-1);
				}
				y = y + im.getHeight(null);
			}
		}
		
		g.drawRoundRect(0, 0, this.getWidth() -1, this.getHeight() -1, 5, 5);
	}

	@Override
	public void focusGained(FocusEvent e) {

	}

	@Override
	public void focusLost(FocusEvent e) {
		setVisible(false);
		repaint();

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Clears the highlight so the popup starts without one the next time it opens.
		highlighted = null;

		setVisible(false);
		if (items != null) {
			// A click below the last row gives null, which clears the owner's selection.
			Image im = getItemAt(e.getY());
			owner.setSelectedImage(im);
		}
	}

	private Image getItemAt(int y) {
		Image result = null;
		int iteratedHeight = 0;
		for (Image im : items) {
			iteratedHeight += im.getHeight(null);
			// Returns the first row whose bottom edge lies below y: with heights 20 and 30, y=25
			// passes 20 and stops at 50, which is the second row.
			if (y < iteratedHeight) {
				result = im;
				break;
			}
		}
		return result;
	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		setVisible(false);

	}

	@Override
	public void mouseEntered(MouseEvent e) {
		highlighted = getItemAt(e.getY());
		repaint();

	}

	@Override
	public void mouseExited(MouseEvent e) {
		highlighted = null;
		repaint();

	}

	@Override
	public void mouseDragged(MouseEvent e) {

	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Repaints only when the pointer moves into a different row.
		Image im = getItemAt(e.getY());
		if(im!=highlighted){
			highlighted = im;
			repaint();
		}
		
	}
}
