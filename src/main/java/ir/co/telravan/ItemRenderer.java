/*
 * Renders each list value as an ImageLabel that uses the owner's cell image as background, the
 * model's image as icon and the model's label as text. It creates one label per distinct value and
 * returns that same label on later calls.
 */
package ir.co.telravan;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ItemRenderer implements ListCellRenderer {

	final ImageComboBox owner;
	protected HashMap cache;

	public ItemRenderer(ImageComboBox imageComboBox, ImageComboBoxModel model) {
		this.owner = imageComboBox;
		cache = new HashMap();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		if (value == null)
			return null;

		// The cache is keyed by the value's equals and hashCode. The selection and focus flags are
		// never used, so a row is drawn the same whether selected or not.
		if (cache.containsKey(value))
			return (Component) cache.get(value);

		ImageLabel component = new ImageLabel(this, owner.cellImage, value);
		component.setOpaque(false);
		component.setIcon(new ImageIcon(owner.model.getImage(value)));
		component.setText(owner.model.getLabel(value));

		cache.put(value, component);
		component.setSize(owner.cellImage.getWidth(null),
				owner.cellImage.getHeight(null));

		return component;
	}
}
