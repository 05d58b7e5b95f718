/*
 * Opens and closes an ImageComboBox's list on each mouse release over the combo. Closing shrinks
 * it to the background-plus-arrow width and the background height, opening adds the list panel's
 * height, and the panel's visibility follows the expanded flag.
 */
package ir.co.telravan;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ToggleListener implements MouseListener {
	final ImageComboBox owner;

	protected ToggleListener(ImageComboBox imageComboBox) {
		this.owner = imageComboBox;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		if (owner.expanded) {
			owner.setSize(
					owner.backgroundImage.getWidth(null)
							+ owner.arrowImage.getWidth(null),
					owner.backgroundImage.getHeight(null));
			owner.expanded = false;
		} else {
			owner.setSize(
					owner.backgroundImage.getWidth(null)
							+ owner.arrowImage.getWidth(null),
					owner.backgroundImage.getHeight(null)
							+ owner.listPanel.getHeight());
			owner.expanded = true;
		}

		owner.listPanel.setVisible(owner.expanded);
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}
}
