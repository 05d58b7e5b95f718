/*
 * Keeps a list of buttons in which selecting one deselects all the others, and remembers the last
 * selected button as a shortcut for lookups.
 */
package ir.co.telravan.desktop.gui.components.button;

import java.util.ArrayList;
import java.util.List;

public class ButtonGroup<T extends Button> {
	
	private List<T>	buttons			= new ArrayList<T>();
	private T				selectedButton;
	
	public T getButton(int i) {
		return buttons.get(i);
	}
	
	/**
	 * Returns the internal list itself, not a copy.
	 */
	public Iterable<T> getButtons() {
		return buttons;
	}
	
	public void addButton(T button) {
		if( buttons.contains(button) ) {
			return;
		}
		this.buttons.add(button);
		button.setGroup(this);
	}
	
	public void removeButton(T button) {
		if( buttons.contains(button) ) {
			this.buttons.remove(button);
			button.setGroup(null);
		}
	}
	
	public void select(T button) {
		for(Button b : buttons) {
			if( b != button ) {
				b.setSelected(false);
			}
		}
		selectedButton = button;
	}
	
	public T getSelectedButton() {
		// The remembered button is used only while it is still selected. Otherwise the first
		// selected member is returned, or null if there is none.
		if( selectedButton != null && selectedButton.isSelected() ) {
			return selectedButton;
		}
		for(T button : buttons) {
			if( button.isSelected() ) {
				return button;
			}
		}
		return null;
	}
	
}
