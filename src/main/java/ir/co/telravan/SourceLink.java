/*
 * Holds a page's URL and HTML in final fields and returns them through the PageSample getters.
 */
package ir.co.telravan;

import java.net.URL;

public class SourceLink implements PageSample {

    private final URL url;
    private final String html;

    public SourceLink(URL url, String html) {
        this.url = url;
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
