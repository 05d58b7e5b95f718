/*
 * Clickable panel that shows the selected image centred, an open or closed indicator at its right
 * edge, and a gray rounded border while the pointer is over it. Items come as a map from image to
 * value. setItems builds an ImageListPopup from the map's images, and a click opens it just below
 * the panel. A choice in the popup calls setSelectedImage, which shows the new image and marks the
 * dropdown closed; losing focus closes it as well. getSelectedItem maps the shown image back to
 * its value.
 */
package ir.co.telravan;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;

public class ImageDropdown<T> extends ImagePanel implements FocusListener, MouseListener {

	private static final long serialVersionUID = 670257028410913761L;

	/**
	 * Lookups go through the map's keys, so a selected image must be one of these key images for
	 * getSelectedItem to find a value.
	 */
	private Map<Image, T> imageItems;

	private Image selectedImage = null;

	private Image highlightImage;

	private Point imageLocation;

	private Image openIndicatorImage;

	/**
	 * Both indicators share this point; the setter that ran last with a non-null image decides
	 * where it is.
	 */
	private Point indicatorLocation;

	private Image closedIndicatorImage;

	private boolean dropdownOpen = false;

	private ImageListPopup popup = null;

	private boolean hovered = false;

	/**
	 * The selected image also becomes the panel's base image, drawn at natural size from the
	 * corner by ImagePanel. The panel takes focus so that focusLost can close the popup.
	 */
	public ImageDropdown(Image selected, Color background, Image highlight) {
		highlightImage = highlight;
		setBackground(background);
		setImage(selected, false);
		addMouseListener(this);
		setFocusable(true);
		addFocusListener(this);
	}

	/**
	 * Set the items, keyed by the image that shows them
	 * @param items
	 * @param initialSelected
	 */
	public void setItems(Map<Image, T> items, Image initialSelected) {
		this.imageItems = items;
		setSelectedImage(initialSelected);
		// Must run before the first click or focus loss, because both handlers use the popup built
		// here.
		popup = ImageListPopup.create(this, items.keySet());
	}

	public T getSelectedItem() {
		// Null when nothing is selected or the image is not a key; imageItems must already be set.
		return this.imageItems.get(selectedImage);
	}

	/**
	 * Sets the selected image
	 * @param image
	 */
	public void setSelectedImage(Image image) {
		this.selectedImage = image;
		// Centres the image using the panel's size at this moment: a 60x20 image in a 100x40 panel
		// is placed at (20,10). The point is not recomputed when the panel is resized.
		if (selectedImage != null) {
			imageLocation = new Point((getWidth() - selectedImage.getWidth(null)) / 2,
					(getHeight() - selectedImage.getHeight(null)) / 2);
		} else {
			imageLocation = null;
		}
		// The popup reports a choice through this method, so a selection also marks the dropdown
		// closed.
		this.dropdownOpen = false;
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (hovered) {
			g.setColor(Color.GRAY);
			g.drawRoundRect(0, 0, getWidth() -1, getHeight() -1, 10, 10);
		}

		if (selectedImage != null && imageLocation != null) {
			g.drawImage(selectedImage, (int) imageLocation.getX(), (int) imageLocation.getY(), null);
		}
		// indicatorLocation is set whenever an indicator is non-null, because each setter computes
		// the location before it stores the image.
		if (dropdownOpen) {
			if (openIndicatorImage != null) {
				// update indicator image
				g.drawImage(openIndicatorImage, (int) indicatorLocation.getX(), (int) indicatorLocation.getY(), null);
			}
		} else {
			if (closedIndicatorImage != null) {
				g.drawImage(closedIndicatorImage, (int) indicatorLocation.getX(), (int) indicatorLocation.getY(), null);
			}
		}
	}

	private void updateIndicatorLocation(Image im) {
		// A null image leaves the previous location in place.
		if (im == null) {
			return;
		}
		// Right-aligns the indicator and centres it vertically: a 12x8 image in a 100x40 panel
		// gives (88,16).
		int x = getWidth() - im.getWidth(null);
		int y = getHeight() - im.getHeight(null);
		indicatorLocation = new Point(x, y / 2);

	}

	public void setOpenIndicator(Image openIndicatorImage) {
		updateIndicatorLocation(openIndicatorImage);
		this.openIndicatorImage = openIndicatorImage;
	}

	public Image getOpenIndicator() {
		return openIndicatorImage;
	}

	public void setClosedIndicator(Image closedIndicatorImage) {
		updateIndicatorLocation(closedIndicatorImage);
		this.closedIndicatorImage = closedIndicatorImage;
	}

	public Image getClosedIndicator(Image closedIndicator) {
		return closedIndicatorImage;
	}

	@Override
	public void mouseClicked(MouseEvent e) {

		if (!dropdownOpen) {
			// Opens the popup directly under the panel, with the left edges aligned, in screen
			// coordinates.
			int x = (int) getLocationOnScreen().getX();
			int y = (int) (getLocationOnScreen().getY() + getHeight());

			popup.setLocation(x, y);
			popup.setVisible(true);
			dropdownOpen = true;
		} else {
			dropdownOpen = false;
			popup.setVisible(false);
			hovered = false;
		}
		// Takes focus so that a later focus loss runs focusLost, which closes the popup.
		this.requestFocusInWindow();
		repaint();

	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {
		hovered = true;
		repaint();

	}

	@Override
	public void mouseExited(MouseEvent e) {
		hovered = false;
		repaint();

	}

	@Override
	public void focusGained(FocusEvent e) {
		// do nothing

	}

	@Override
	public void focusLost(FocusEvent e) {
		dropdownOpen = false;
		popup.setVisible(false);
		hovered = false;
		repaint();
	}



}
