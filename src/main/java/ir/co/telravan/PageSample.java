package ir.co.telravan;

import java.net.URL;

/**
 * A downloaded page of a weblog: its address and its HTML. PostExtractor learns the site's template
 * from a list of them and turns each one into a post.
 */
public interface PageSample {

    URL getUrl();

    String getHtml();
}
