/*
 * Background task that checks for an update, downloads it and writes the changes, while telling
 * the splash what to show. All UI work goes through publish: process, on the event thread, turns
 * GuiMessage values into splash messages, DownloadProgress objects into progress updates, and two
 * string markers into the restart popup and the end of the splash's secondary loop.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.DownloadException;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiMessage;
import ir.co.telravan.desktop.updater.core.update.Updater;

import java.awt.SecondaryLoop;
import java.io.IOException;
import java.util.List;

import javax.swing.SwingWorker;

class UpdateWorker extends SwingWorker<Void,Object> {
    private static final String CLOSE_SPLASH_MARKER = "close_splash";
    private static final String RESTART_DIALOG_MARKER = "show_restart_dialog";

    private Updater updater;

    private SecondaryLoop loop;

    final SplashFrame splash;

    public UpdateWorker(SplashFrame splash, Updater updater, SecondaryLoop loop) {
        super();
        this.splash = splash;
        this.updater = updater;
        this.loop = loop;
    }

    /**
     * The restart marker is published before the close marker, so process meets the restart notice
     * before the loop is told to exit.
     */
    protected Void doUpdate() throws DownloadException, IOException {
        publish(GuiMessage.CHECK_UPDATE);
        // writeChanges runs only when checkAndDownload reports that something was downloaded.
        if (checkAndDownload(updater)) {
            updater.writeChanges();
            publish(RESTART_DIALOG_MARKER);
        }
        publish(CLOSE_SPLASH_MARKER);
        return null;
    }
    
    /**
     * Lets the download listener publish its progress object, since publish itself is protected.
     */
    void report(Object chunk) {
        publish(chunk);
    }

    @Override
    protected void process(List chunks) {
        for(Object item: chunks) {
            if(CLOSE_SPLASH_MARKER.equals(item)) {
                splash.showMessage(GuiMessage.START_APP);
                loop.exit();
            }
            else if(RESTART_DIALOG_MARKER.equals(item)) {
                splash.showErrorPopup(GuiMessage.RESTART_APP.getLocalText());
            }
            else if(item instanceof GuiMessage) {
                splash.showMessage((GuiMessage)item);
            }
            else if(item instanceof DownloadProgress)
                splash.updateProgress((DownloadProgress)item);
        }
    }

    private boolean checkAndDownload(Updater updater) 
            throws DownloadException, IOException {
        DownloadProgress progress = new DownloadProgress();

        // checkAvailable gives the total size to fetch; zero or less means nothing to update, so
        // no download happens and false is returned.
        progress.total = updater.checkAvailable(null);
        if (progress.total > 0) {
            publish(GuiMessage.DOWNLOAD_CHANGES);
            updater.downloadResources(new DownloadProgressListener(this, progress));
            return true;
        }
        return false;
    }

    @Override
    protected Void doInBackground() throws DownloadException, IOException  {
        return doUpdate();
    }

    /**
     * Also ends the secondary loop when doUpdate threw before publishing the close marker;
     * startUpdate then reads the failure through get().
     */
    @Override
    protected void done() {
        loop.exit();
    }
}
