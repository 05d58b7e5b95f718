/*
 * A Callable that the login panel can run to build a WeblogSender for the blog and return its
 * connection test. Any exception, including one thrown while constructing the sender, yields false
 * instead of propagating.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.uploader.WeblogSender;

import java.util.concurrent.Callable;

/**
 * Tests the target connection for the login popup.
 */
class ConnectionTestTask implements Callable<Boolean> {
    final Blog blog;
    final TargetLoginPanel panel;
    
    ConnectionTestTask(TargetLoginPanel panel, Blog blog) {
        this.panel = panel;
        this.blog = blog;
    }

    public Boolean testConnection() {
        try {
            WeblogSender weblogSender = new WeblogSender(blog);
            return weblogSender.testConnection();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Boolean call() {
        return testConnection();
    }
}
