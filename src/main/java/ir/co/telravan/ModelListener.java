/*
 * Keeps an ImageComboBox in step with its model: any addition, removal or change in the list data
 * makes the owner recompute its list height and rebind the list to the model.
 */
package ir.co.telravan;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ModelListener implements ListDataListener {

	final ImageComboBox owner;

	protected ModelListener(ImageComboBox imageComboBox) {
		this.owner = imageComboBox;
	}

	@Override
	public void intervalAdded(ListDataEvent arg0) {
		owner.updateListSize();
	}

	@Override
	public void intervalRemoved(ListDataEvent arg0) {
		owner.updateListSize();
	}

	@Override
	public void contentsChanged(ListDataEvent arg0) {
		owner.updateListSize();
	}
}
