/*
 * Modal, undecorated dialog with rounded corners, a coloured title bar along the top and a content
 * panel that fills the rest; both panels are placed by hand. showWhile and showAndCall start work
 * on another thread and then block in the modal setVisible(true). The worker hides the dialog when
 * it is done, which lets the caller continue. The workers also log through this class's shared
 * logger.
 */
package ir.co.telravan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WarningDialog extends JDialog {

	static final Logger log = LoggerFactory.getLogger(WarningDialog.class);

	private static final long serialVersionUID = -1538378948400257144L;

	/**
	 * Fixed at the size passed to the constructor; later size changes do not reshape the dialog.
	 */
	private final RoundRectangle2D shape;

	private Color accentColor = new Color(193, 61, 63);

	private Color backgroundColor = new Color(61, 63, 73);
	public static final int TITLE_BAR_HEIGHT = 34;

	private int titleBarHeight;

	private JPanel titleBar;

	private JPanel contentPanel;

	private Object result;

	public WarningDialog(Dimension dim) {
		this.setSize(dim);
		shape = new RoundRectangle2D.Double(0.0, 0.0, dim.getWidth(), dim.getHeight(), 30.0, 30.0);
		// With no layout manager, layoutPanels sets the panels' bounds.
		setLayout(null);

		titleBar = new JPanel();
		contentPanel = new JPanel();
		this.add(titleBar);
		this.add(contentPanel);
		setModal(true);
		// Runs after shape is assigned, because configure passes it to setShape.
		configure();

	}

	private void configure() {
		this.setUndecorated(true);
		// Comes after setUndecorated, because Window.setShape throws
		// IllegalComponentStateException on a decorated dialog.
		this.setShape(shape);
		contentPanel.setBackground(backgroundColor);
		titleBar.setBackground(accentColor);
		this.setAlwaysOnTop(true);

		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitleBarHeight(TITLE_BAR_HEIGHT);
	}

	public int getTitleBarHeight() {
		return titleBarHeight;
	}

	public void setTitleBarHeight(int titleBarHeight) {
		this.titleBarHeight = titleBarHeight;
		layoutPanels();
	}

	public JPanel getTitleBar() {
		return titleBar;
	}

	public void setTitleBar(JPanel titleBar) {
		// The old panel is removed before the new one is added and laid out, so only one title bar
		// is ever present.
		remove(this.titleBar);
		this.titleBar = titleBar;
		add(titleBar);
		layoutPanels();
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}

	public void setContentPanel(JPanel contentPanel) {
		remove(this.contentPanel);
		this.contentPanel = contentPanel;
		add(contentPanel);
		layoutPanels();
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public void layoutPanels() {
		if (titleBar != null) {
			Rectangle bounds = new Rectangle(0, 0, this.getWidth(), titleBarHeight);
			titleBar.setBounds(bounds);
		}
		if (contentPanel != null) {
			// The content panel takes the height left below the title bar: a 400x300 dialog with a
			// 34 px bar gets a content panel at y=34, sized 400x266.
			Rectangle bounds = new Rectangle(0, titleBarHeight, this.getWidth(), this.getHeight() - titleBarHeight);
			contentPanel.setBounds(bounds);
		}

	}

	/**
	 * Use this method to show the dialog while a runnable is being run. The
	 * dialog is set to not visible when the runnable exits
	 * 
	 * @param r
	 */
	public void showWhile(Runnable r) {
		DialogRunnable dr = new DialogRunnable(this, r);
		Thread t = new Thread(dr);
		// The worker starts before the dialog is shown, because the modal setVisible below blocks
		// until the worker hides the dialog.
		t.start();
		this.setVisible(true);

	}

	/**
	 * Shows the dialog while the callable runs and returns the callable's result
	 * @param callable
	 * @return
	 */
	public <T> T showAndCall(Callable<T> callable) {
		CallableWorker<T> cr = new CallableWorker<T>(this, callable);
		cr.start();

		this.setVisible(true);
		// Read after setVisible returns. The worker hides the dialog only after call() has
		// finished, so the value is already set, or null if the callable threw.
		return cr.getResult();

	}

	/**
	 * Returns a runnable that sleeps for the given number of milliseconds
	 * 
	 * @param millis
	 * @return
	 */
	public static Runnable sleepFor(int millis) {
		// Used with showWhile, it keeps the dialog up for a fixed time: showWhile(sleepFor(2000))
		// shows it for about two seconds.
		return new SleepRunnable(millis);
	}

}
