/*
 * Wraps a login check for one blog as a Callable so a dialog can run it and get a Boolean back. It
 * reports true when no extractor exists or when authenticate returns without throwing, and false
 * on any exception.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.ImporterFactory;
import ir.co.telravan.MigrationJob;
import ir.co.telravan.desktop.migration.core.entities.Blog;

import java.util.concurrent.Callable;

class AuthenticateTask implements Callable<Boolean> {
    final Blog blog;
    final SourceLoginPanel panel;
    
    AuthenticateTask(SourceLoginPanel panel, Blog blog) {
        this.panel = panel;
        this.blog = blog;
    }

    public Boolean authenticate() {
        // Reads panel.controller, so the caller must set that field before the task runs;
        // SourceLoginPanel.verifyWeblog does this.
        MigrationJob job = ImporterFactory.createExtractor(blog, panel.controller.getMessageBroker());
        // No extractor means there is no account to log in to, so the check counts as passed.
        if (job == null) {
            return true;
        }
        try {
            job.authenticate();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Boolean call() {
        return authenticate();
    }
}
