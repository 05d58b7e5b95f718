package ir.co.telravan;

import java.awt.Image;

import javax.swing.ComboBoxModel;

/**
 * A combo box model that can show images rather than strings. It supplies a
 * label and an image for each element of the combo box.
 * 
 * 
 * @param <T>
 *            the type of data displayed in the combo box.
 */
public interface ImageComboBoxModel<T> extends ComboBoxModel<T> {

	String getLabel(T element);

	public Image getImage(T element);

	public void setSelectedIndex(int index);
}
