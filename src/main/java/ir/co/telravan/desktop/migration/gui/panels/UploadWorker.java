/*
 * Uploads the selected weblog in the background as a MessageWorker whose messages go to the given
 * sink. doInBackground sends through WeblogSender, stamps the upload date on success, registers
 * the weblog and publishes true. On the event thread, process turns that Boolean into a finished
 * popup and then offers a redirect post on the source account. The redirect login and post run on
 * a separate thread, and only a finished popup is sent back to the event thread.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.BadCredentialsException;
import ir.co.telravan.NetworkException;
import ir.co.telravan.ImporterFactory;
import ir.co.telravan.MigrationJob;
import ir.co.telravan.XPathException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.uploader.WeblogSender;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageWorker;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupFactory;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupType;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiMessage;
import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;
import ir.co.telravan.WarningDialog;

import java.io.IOException;
import java.util.List;

import javax.swing.SwingUtilities;

class UploadWorker extends MessageWorker{
    /**
     * Gives access to the panel's log panel, which receives sender and extractor messages.
     */
    final UploadPanel owner;
    
    UploadWorker(UploadPanel owner, MessageSink sink) {
        super(sink);
        this.owner = owner;
    }
    
    /**
     * Runs from doInBackground. A failed upload sets no upload date and publishes no finish
     * signal; its error is in the log. The weblog is saved either way, so what was sent keeps
     * its target ids.
     */
    protected Void uploadWeblog() {
        MainController mainController = MainController.getInstance();
        Blog blog = mainController.getSelectedWeblog();
        boolean sent = false;
        try {
            WeblogSender sender = new WeblogSender(blog);
            // Progress goes to the panel's log panel rather than to the sink passed to the
            // constructor.
            sent = sender.sendWeblog(owner.logPanel);
        } catch (Exception e) {
            UploadPanel.logger.error("Unexpected error occured in sending weblog", e);
        }
        if (sent) {
            blog.setUploadDate(PersianDate.getIranCalendar());
        }
        // Runs whether or not sending succeeded.
        mainController.registerWeblog(blog);
        if (sent) {
            // process only checks for a Boolean chunk, so the value itself is never read.
            publish(true);
        }
        return null;
    }

    @Override
    protected void process(List chunks) {
        // The superclass handles the whole batch first; then each Boolean in it triggers the
        // popups in order.
        super.process(chunks);
        for(Object chunk:chunks) {
            if (chunk instanceof Boolean) {
                showUploadFinished();
                createRedirectPost();
            } 
        }
    }

    /**
     * Asks the user first, then logs into the source account and posts a redirect to the target
     * URL.
     */
    protected void createRedirectPost() {
        MainController controller = MainController.getInstance();
        Blog selectedWeblog = controller.getSelectedWeblog();
        MigrationJob extractor = ImporterFactory.createExtractor(selectedWeblog, owner.logPanel);
        // a weblog read from a file has no source account to post on
        if (extractor == null) {
            return;
        }
        WarningDialog askUser = PopupFactory.createYesNoPopup(GuiMessage.SYSTEM_MESSAGE.getLocalText(), GuiMessage.CREATE_REDIRECT_MESSAGE.getLocalText(), null, PopupType.WARNING);
        askUser.setVisible(true);
        if (askUser.getResult().equals(true)) {
            // Read on the event thread before the background thread starts, so the thread uses a
            // fixed value.
            String targetWeblog = selectedWeblog.getTargetUrl();
            // the source login and the posting run off the event thread
            new Thread(() -> {
                try {
                    extractor.authenticate();
                    // The status is set only after authenticate returns without throwing.
                    extractor.redirectTo(targetWeblog);
                    String message = GuiMessage.FINISHED.getLocalText();
                    // Shown through invokeLater because this code runs off the event thread. The
                    // same text is used for title and message.
                    SwingUtilities.invokeLater(() -> PopupFactory.createOkPopup(message, message, null, PopupType.INFO).setVisible(true));
                } catch (NetworkException | InterruptedException | BadCredentialsException e) {
                } catch (XPathException e) {
                    UploadPanel.logger.error("Unexpected error occurred in creating redirect post", e);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    protected void showUploadFinished() {
        String title = GuiMessage.FINISHED.getLocalText();
        String message = GuiMessage.UPLOAD_FINISHED.getLocalText();
        PopupFactory.createOkPopup(title, message, null, PopupType.INFO).setVisible(true);
    }

    @Override
    protected Object doInBackground() {
        return uploadWeblog();
    }
}
