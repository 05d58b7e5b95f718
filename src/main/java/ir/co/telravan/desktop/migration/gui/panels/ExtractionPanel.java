/*
 * Screen for the extraction step, holding a log panel and a progress diagram in an absolute
 * layout. onPrepare starts the diagram's refresh loop. onShown disables Next, enables Prev, clears
 * the log and starts a new ExtractionWorker that writes to the log panel and re-enables Next when
 * it publishes completion. onLeave cancels that worker with interruption and stops the diagram.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.UiConstants;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageWorker;
import ir.co.telravan.desktop.migration.gui.utils.controller.PanelLifecycle;
import ir.co.telravan.desktop.migration.gui.utils.controller.PanelSwitcher;

import java.awt.Color;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractionPanel extends JPanel implements PanelLifecycle {

	static final Logger LOG = LoggerFactory.getLogger(ExtractionPanel.class);

	private static final long serialVersionUID = -2069056596280444868L;

	protected LogPanel logPanel;

	protected DiagramPanel diagramPanel;

	protected PanelSwitcher panelSwitcher;

	protected MessageWorker<Void> worker;


	public ExtractionPanel(PanelSwitcher panelSwitcher) {
		super();
		this.panelSwitcher = panelSwitcher;
		init();
	}

	private void init() {
		setLayout(null);
		setBounds(UiConstants.getWindowBounds());
		setBackground(Color.red);
		logPanel = new LogPanel();
		diagramPanel = new DiagramPanel();
		add(logPanel);
		add(diagramPanel);
	}

	@Override
	public void onPrepare() {
		diagramPanel.setActive(true);

	}

	@Override
	public void onShown() {
		panelSwitcher.setNextEnabled(false);
		panelSwitcher.setPrevEnabled(true);
		logPanel.clear();
		worker = new ExtractionWorker(this, logPanel);
		worker.execute();

	}

	@Override
	public void onLeave() {
		// worker is assigned only in onShown, so this assumes the panel was shown before it is
		// left.
		worker.cancel(true);

		diagramPanel.setActive(false);
	}

}
