/*
 * Holds a card panel with the panels reached by next and previous; a null link means no move in
 * that direction.
 */
package ir.co.telravan.desktop.migration.gui.utils.controller;

import javax.swing.JPanel;

class PanelEntry {
	public PanelName previousPanel;
	public PanelName nextPanel;
	public JPanel panel;

	public PanelEntry(JPanel panel, PanelName previousPanel, PanelName nextPanel) {
		super();
		this.previousPanel = previousPanel;
		this.nextPanel = nextPanel;
		this.panel = panel;
	}
}
