/*
 * Drives the step-by-step navigation of the main frame by switching cards in its content panel's
 * CardLayout. initPanels must run once after construction and before any showPanel call, since it
 * sets the container and layout and registers every panel with its previous and next links.
 * showPanel notifies panels that implement PanelLifecycle and enables the frame's next and
 * previous buttons from the target's links. showNext and showPrevious follow those links from the
 * current panel, which showPanel keeps as shared state.
 */
package ir.co.telravan.desktop.migration.gui.utils.controller;

import ir.co.telravan.desktop.migration.gui.panels.DarkPanel;
import ir.co.telravan.desktop.migration.gui.panels.ExtractionPanel;
import ir.co.telravan.desktop.migration.gui.panels.MainFrame;
import ir.co.telravan.desktop.migration.gui.panels.SourceLoginPanel;
import ir.co.telravan.desktop.migration.gui.panels.SummaryPanel;
import ir.co.telravan.desktop.migration.gui.panels.TargetLoginPanel;
import ir.co.telravan.desktop.migration.gui.panels.UploadPanel;
import ir.co.telravan.desktop.migration.gui.panels.WeblogInfoPanel;

import java.awt.CardLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelSwitcher {

	private static final Logger logger = LoggerFactory.getLogger(PanelSwitcher.class);

	private final MainFrame frame;

	private JPanel container;
	private CardLayout cardLayout;

	private PanelName currentPanel;

	private Map<PanelName, PanelEntry> panelEntries = new HashMap<PanelName, PanelEntry>();

	PanelSwitcher(MainFrame frame) {
		this.frame = frame;
	}

	void initPanels() {
		container = frame.getContentPanel();
		container.setName(PanelName.MAIN.toString());
		// The content panel must already use a CardLayout, or this cast throws.
		cardLayout = (CardLayout) container.getLayout();

		// WELCOME and WEBLOG_DEFINITION get no links, so both navigation buttons are disabled on
		// them.
		addPanel(new DarkPanel(), PanelName.WELCOME);

		addPanel(new SourceLoginPanel(), PanelName.WEBLOG_DEFINITION);

		registerPanel(new SummaryPanel(), PanelName.WEBLOG_HOME, null, PanelName.TARGET_DEFINITION);

		registerPanel(new ExtractionPanel(this), PanelName.DOWNLOAD, PanelName.WEBLOG_HOME, PanelName.TARGET_DEFINITION);

		registerPanel(new TargetLoginPanel(this), PanelName.TARGET_DEFINITION, PanelName.WEBLOG_HOME, PanelName.TARGET_HOME);

		registerPanel(new WeblogInfoPanel(this), PanelName.TARGET_HOME, PanelName.WEBLOG_HOME, PanelName.UPLOAD);

		registerPanel(new UploadPanel(this), PanelName.UPLOAD, PanelName.TARGET_HOME, null);
	}

	private void addPanel(JPanel panel, PanelName name) {
		registerPanel(panel, name, null, null);
	}

	private void registerPanel(JPanel panel, PanelName name, PanelName previousPanel, PanelName nextPanel) {
		container.add(panel, name.toString());
		panelEntries.put(name, new PanelEntry(panel, previousPanel, nextPanel));
	}

	private void showCard(PanelName name) {
		logger.debug("Switching to " + name);
		cardLayout.show(container, name.toString());
	}

	public MainFrame getFrame() {
		return frame;
	}

	public void setGlassPaneVisible(boolean visible) {
		frame.getGlassPane().setVisible(visible);
	}

	/**
	 * Reloads the sidebar before repainting so the repaint reflects the reloaded sidebar.
	 */
	public void refresh() {
		getFrame().getSidebar().reloadSidebar();
		getFrame().repaint();
	}

	public PanelName getCurrentPanel() {
		return currentPanel;
	}

	public void showPanel(PanelName panelName) {
		// A null name, such as a missing link followed by showNext or showPrevious, leaves
		// everything unchanged, with no onLeave call.
		if (panelName == null) {
			return;
		}

		if (currentPanel != null) {
			final JPanel panel = panelEntries.get(currentPanel).panel;
			if (panel instanceof PanelLifecycle) {
				((PanelLifecycle) panel).onLeave();
			}
		}

		// a weblog with a target already set skips the target definition
		if (panelName == PanelName.TARGET_DEFINITION && !MainController.getInstance().getSelectedWeblog().getTargetCredentials().getBlogName().equals("")) {
			// Checking for TARGET_DEFINITION needs a selected weblog whose credentials and blog name
			// are non-null. An empty blog name means no target is set.
			panelName = PanelName.TARGET_HOME;
		}

		// The stored current panel is the redirected one. Asking for TARGET_DEFINITION when the
		// target blog name is myblog stores TARGET_HOME, whose links (WEBLOG_HOME, UPLOAD) enable
		// both buttons.
		currentPanel = panelName;
		final PanelEntry entry = panelEntries.get(panelName);

		setNextEnabled(entry.nextPanel != null);
		setPrevEnabled(entry.previousPanel != null);

		if (entry.panel != null) {
			final JPanel panel = entry.panel;
			if (panel instanceof PanelLifecycle) {
				((PanelLifecycle) panel).onPrepare();
			}

			showCard(panelName);

			if (panel instanceof PanelLifecycle) {
				((PanelLifecycle) panel).onShown();
			}
		}
	}

	public void showNext() {
		// Requires a panel to have been shown already, since the current name is looked up in the
		// entry map.
		showPanel(panelEntries.get(currentPanel).nextPanel);
	}

	public void setNextEnabled(boolean enabled) {
		getFrame().getNextButton().setEnabled(enabled);
	}

	public void setPrevEnabled(boolean enabled) {
		getFrame().getPrevButton().setEnabled(enabled);
	}

	public void showPrevious() {
		showPanel(panelEntries.get(currentPanel).previousPanel);
	}
}
