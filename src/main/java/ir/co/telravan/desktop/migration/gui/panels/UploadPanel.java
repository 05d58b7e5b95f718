/*
 * Starts an upload each time it is shown. It locks Next, allows Prev, and runs a new UploadWorker
 * that writes progress into the inherited log panel.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.desktop.migration.gui.utils.controller.PanelSwitcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadPanel extends ExtractionPanel {

	static final Logger logger = LoggerFactory.getLogger(UploadPanel.class);
	private static final long serialVersionUID = -3852005610451695113L;
	private static final boolean enabled = false;

	public UploadPanel(PanelSwitcher panelSwitcher) {
		super(panelSwitcher);
	}

	@Override
	public void onShown() {
		panelSwitcher.setNextEnabled(false);
		panelSwitcher.setPrevEnabled(true);
		worker = new UploadWorker(this, logPanel);
		worker.execute();
	}
}
