/*
 * Splash window shown at startup that runs the software update when it is enabled, showing status
 * messages, download progress and an exit button. startUpdate starts an UpdateWorker and waits in
 * a secondary event loop while the window keeps repainting; the worker drives showMessage,
 * updateProgress and showErrorPopup from the event thread and ends the loop when it finishes. Any
 * failure, either while setting up or inside the worker, is turned into a localized error popup.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.AppContext;
import ir.co.telravan.AppFonts;
import ir.co.telravan.DownloadException;
import ir.co.telravan.DownloadUtils;
import ir.co.telravan.HttpStatusException;
import ir.co.telravan.ImageFrame;
import ir.co.telravan.ImagePanel;
import ir.co.telravan.ResponseErrorException;
import ir.co.telravan.desktop.gui.components.button.Button;
import ir.co.telravan.desktop.gui.components.util.SwingLayoutUtils;
import ir.co.telravan.desktop.gui.components.util.TextRenderer;
import ir.co.telravan.desktop.gui.components.util.TextRenderer.HorizontalAlignment;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupFactory;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupType;
import ir.co.telravan.desktop.migration.gui.resource.image.BackImage;
import ir.co.telravan.desktop.migration.gui.resource.image.ButtonResourceHolder;
import ir.co.telravan.desktop.migration.gui.resource.image.IconLoader;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiMessage;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiText;
import ir.co.telravan.desktop.updater.core.update.Updater;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashFrame extends ImageFrame {
    private static final Logger LOG = LoggerFactory.getLogger(SplashFrame.class);

    private static final long serialVersionUID = 458957668251761378L;
    private static final int MARGIN = 20;
    private static final int SPLASH_WIDTH = 470;


    private static final Color PROGRESS_COLOR = new Color(29, 174, 145);
    private static final Point EXIT_LOCATION = new Point(20, 308);

    private Button exitButton;
    private ImagePanel messageLabel;
    private JPanel progressPanel;
    private JLabel sizeLabel;
    private JLabel speedLabel;
    private JProgressBar progressBar;
    
    public SplashFrame() {
        super(BackImage.SPLASH.getValue());

        setIconImages(IconLoader.loadIcons());
        setTitle(GuiText.APP_TITLE.getLocalText());
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        SwingLayoutUtils.centerWindow(this);
        setBackground(SwingLayoutUtils.CLEAR_COLOR);

        messageLabel = new ImagePanel();
        messageLabel.setBackground(SwingLayoutUtils.CLEAR_COLOR);
        showMessage(GuiMessage.INIT_APP);
        addLayer(messageLabel);

        // initialize progress UI
        progressPanel = new JPanel(new BorderLayout());
        // Hidden until the first progress report, so it only appears when something is downloaded.
        progressPanel.setVisible(false);
        progressPanel.setBackground(new Color(51, 53, 63));
        // Inset by MARGIN on both sides: x 20, width 470 - 40 = 430, 50 high at y 170.
        progressPanel.setBounds(MARGIN, 170, SPLASH_WIDTH - 2 * MARGIN, 50);
        addLayer(progressPanel);

        speedLabel = new JLabel();
        speedLabel.setForeground(Color.WHITE);
        speedLabel.setBackground(SwingLayoutUtils.CLEAR_COLOR);
        progressPanel.add(speedLabel, BorderLayout.WEST);

        sizeLabel = new JLabel();
        sizeLabel.setForeground(Color.WHITE);
        sizeLabel.setBackground(SwingLayoutUtils.CLEAR_COLOR);
        progressPanel.add(sizeLabel, BorderLayout.EAST);

        // Range 0 to 100, so updateProgress sets a percentage.
        progressBar = new JProgressBar(0, 100);
        progressBar.setPreferredSize(new Dimension(100, 20));
        progressBar.setBorderPainted(false);
        progressBar.setForeground(PROGRESS_COLOR);
        progressPanel.add(progressBar, BorderLayout.SOUTH);

        exitButton = ButtonResourceHolder.EXIT.createButton();
        exitButton.setLocation(EXIT_LOCATION);
        exitButton.addClickListener(new SplashExitListener(this));
        addLayer(exitButton);
    }

    public void startUpdate() {
        // With updates turned off the splash is not even made visible and the method returns at
        // once.
        if(!MigrationConfigCenter.getInstance().isUpdateEnabled())
            return;
        
        setVisible(true);

        try {
            Updater updater = AppContext.getInstance().createUpdater();
            // The secondary loop lets this thread wait in enter while events, including the
            // worker's process and done calls, keep being dispatched.
            SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();

            UpdateWorker worker = new UpdateWorker(this, updater, loop);
            worker.execute();
            
            // Returns after the worker calls loop.exit, either on its close marker or in done.
            loop.enter();
            // Rethrows a failure of the worker as an ExecutionException carrying it as the cause.
            worker.get();
        }
        catch (Exception e) {
            LOG.warn("Exception when updating the software", e);
            String errorMessage = null;
            // The worker's failure comes as the cause of an ExecutionException; a failure before the
            // worker starts (e.g. createUpdater without manifest.meta.xml) is the exception itself.
            Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
            // Checked in this order, so the first matching type picks the text; an HTTP status
            // problem also appends the status code.
            if (cause instanceof ResponseErrorException)
                errorMessage = GuiMessage.NETWORK_PROBLEM.getLocalText();
            else if (cause instanceof DownloadException)
                errorMessage = GuiMessage.DOWNLOAD_PROBLEM.getLocalText();
            else if (cause instanceof IOException)
                errorMessage = GuiMessage.DISK_PROBLEM.getLocalText();
            else if (cause instanceof HttpStatusException)
                errorMessage = GuiMessage.SERVER_PROBLEM.getLocalText() + ((HttpStatusException) cause)
                .getStatusCode();
            else
                LOG.error("Unknown exception during initialization", e);
            
            
            PopupFactory.createOkPopup(GuiMessage.SYSTEM_MESSAGE.getLocalText(), 
                    errorMessage, 
                    null, PopupType.ERROR).setVisible(true);
        }
    }
    
    /**
     * Builds an error popup whose only control is an exit button; clicking it ends the process
     * through ErrorExitListener. The worker uses it for the restart notice.
     */
    void showErrorPopup(String message) {
        String title = GuiMessage.SYSTEM_MESSAGE.getLocalText();
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        Button button = ButtonResourceHolder.EXIT.createButton();
        button.addClickListener(new ErrorExitListener(this));
        panel.add(button, BorderLayout.CENTER);
        // Sized to the button so the panel carries no extra space around it.
        panel.setSize(button.getWidth(), button.getHeight());
        PopupFactory.createTextPopup(title, message, null, panel, 
                PopupType.ERROR).setVisible(true);
    }

    void showMessage(GuiMessage message) {
        Font font = AppFonts.getInstance().getRegularFont();
        // Wraps the text to SPLASH_WIDTH / 2 - MARGIN = 215 pixels, aligned right.
        BufferedImage image = TextRenderer.renderMultilineImage(message.getLocalText(), font, 
                Color.WHITE, SPLASH_WIDTH / 2 - MARGIN, 0, HorizontalAlignment.Right);
        messageLabel.setImage(image, false);
        // x is 240 minus the label width, so the label's right edge stays at 240 whatever the
        // message length.
        messageLabel.setLocation(new Point(240 - messageLabel.getWidth(), 115));
    }

    void updateProgress(DownloadProgress progress) {
        if (!progressPanel.isVisible())
            progressPanel.setVisible(true);

        // Multiplies before dividing so the result is already a percent; 5,000 of 20,000 bytes
        // gives 500,000 / 20,000 = 25. total is positive here, since the worker only downloads
        // when checkAvailable returned more than zero.
        progressBar.setValue((int) ((float) (100 * progress.downloaded) / progress.total));
        
        // Shows downloaded and total sizes formatted by DownloadUtils and joined by a fixed
        // separator word.
        String sizeText = GuiMessage.DOWNLOAD_SIZE.getLocalText() + " : " + DownloadUtils.formatSize(progress.downloaded) + 
                " از " + DownloadUtils.formatSize(progress.total);
        sizeLabel.setText(sizeText);
        String speedText = GuiMessage.DOWNLOAD_SPEED.getLocalText() + " : " + DownloadUtils.formatSpeed(progress.speed);
        speedLabel.setText(speedText);
    }
}
