/*
 * Shows a borderless splash window with a background image, a Persian status label and a progress
 * bar while an update worker runs. open links the worker's progress property to the bar, starts
 * the worker and blocks until it ends, showing a localized disk error dialog if it failed with an
 * IOException. close hides and disposes the window.
 */
package ir.co.telravan.desktop.updater.launcher;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

public class ProgressFrame extends JFrame {

	private static final long serialVersionUID = 3668857038666472310L;

	private JLabel label;

	private JProgressBar progressBar;

	private ResourceBundle messages;

	public ProgressFrame() {

		setUndecorated(true);
		setResizable(false);
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		setIconImage(new ImageIcon("images/BAYAN.png").getImage());

		final Image background = new ImageIcon("images/SPLASH.png").getImage();
		JPanel imagePanel = new JPanel() {

			private static final long serialVersionUID = 1L;

			@Override
			public void paint(Graphics g) {
				g.drawImage(background, 0, 0, null);
			}
		};
		// ImageIcon waits for the image to load, so its size is known here and later sizes the
		// frame too.
		imagePanel.setSize(background.getWidth(null), background.getHeight(null));
		imagePanel.setOpaque(true);

		// A JLayeredPane has no layout manager, so every child gets an explicit size and location;
		// higher layer numbers draw on top of the image.
		JLayeredPane layeredPane = new JLayeredPane();
		add(layeredPane);

		layeredPane.add(imagePanel, new Integer(0));

		Locale locale = new Locale("fa");
		messages = ResourceBundle.getBundle("messages", locale);

		label = new JLabel(messages.getString("ui.applyChanges"));
		label.setSize(100, 20);
		label.setForeground(Color.WHITE);
		label.setLocation(160, 130);
		layeredPane.add(label, new Integer(2));

		int margin = 20;

		progressBar = new JProgressBar(0, 100);
		progressBar.setLocation(margin, 190);
		// The bar spans the image less a margin each side, e.g. a 400 pixel image gives a 360
		// pixel bar starting at x 20.
		progressBar.setSize(imagePanel.getWidth() - 2 * margin, 20);
		layeredPane.add(progressBar, new Integer(3));

		setSize(imagePanel.getSize());
		setBackground(new Color(0, 0, 0, 0));
		setLocationRelativeTo(null);
	}

	public void open(SwingWorker<?, ?> worker) throws Exception {

		worker.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if ("progress".equals(evt.getPropertyName())) {
					// SwingWorker fires property changes on the event dispatch thread, so the bar
					// is updated there.
					progressBar.setValue((Integer) evt.getNewValue());
				}
			}
		});

		worker.execute();

		try {
			worker.get();
		} catch (ExecutionException executionException) {
			if (executionException.getCause() instanceof IOException) {
				JOptionPane.showMessageDialog(this,
						new String[] {
								messages.getString("ui.diskError"),
								messages.getString("ui.diskError.suggestion") },
						messages.getString("ui.error"),
						JOptionPane.ERROR_MESSAGE);
			}

			// Rethrown in every case, dialog or not, so the caller still sees the failure.
			throw executionException;
		}
	}

	public void close() {
		setVisible(false);
		dispose();
	}
}
