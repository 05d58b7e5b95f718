/*
 * Immutable PageSample built from an address and HTML text; the constructor parses the address and
 * throws MalformedURLException when it is not a valid URL, so no instance is created with a bad
 * URL.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.PageSample;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * PageSample that points at a URL, with the page's HTML.
 */
class RemoteResource implements PageSample {
    private final URL url;
    private final String html;
    
    public RemoteResource(String address, String html) throws MalformedURLException {
        url = new URL(address);
        this.html = html;
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public String getHtml() {
        return html;
    }
}
