/*
 * Reads the blog's link list page and records each link on the blog. extractLinks fetches the page
 * and walks its table rows, and extractLink reads the address and title from the row's second
 * cell. Links are matched by address, so existing ones are updated rather than duplicated. Network
 * and XPath errors are logged and end the run.
 */
package ir.co.telravan.desktop.migration.core.extractors.mihanblog;

import ir.co.telravan.HtmlScraper;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.NetworkException;
import ir.co.telravan.XPathException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Link;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MihanblogLinkExtractor {

    private static final Logger LOG = LoggerFactory.getLogger(MihanblogLinkExtractor.class);

    private static final String LINKS_URL = "http://mihanblog.com/ext/link/index";
    private static final String LINK_ROW_XPATH = "//table[@class='grid']/tbody/tr";
    /**
     * The XPaths start with a single slash and are evaluated relative to each table row: the
     * anchor in the second div of the second cell.
     */
    private static final String LINK_HREF_XPATH = "/td[2]/div[2]/a/@href";
    private static final String LINK_TEXT_XPATH = "/td[2]/div[2]/a/text()";

    private final HttpClient httpClient;
    private final MessageSink messageBus;
    private final HtmlCleaner cleaner;
    private final Blog blog;


    public MihanblogLinkExtractor(HttpClient httpClient, MessageSink messageBus,
            HtmlCleaner cleaner, Blog blog) {
        this.httpClient = httpClient;
        this.messageBus = messageBus;
        this.cleaner = cleaner;
        this.blog = blog;
    }

    public void extractLinks (TagNode tagNode) {
        try {
            // Any failure ends the whole pass, but links already recorded stay on the blog.
            messageBus.print(ExtractorMessage.EXTRACT_LINKS, "");
            TagNode linkPage = HttpFetcher.fetchTagNode(
                    LINKS_URL, httpClient, 200, cleaner);
            List<TagNode> linkRows = HtmlScraper.selectAll(linkPage, LINK_ROW_XPATH);
            for (TagNode linkRow : linkRows) {
                extractLink(linkRow);
            }
        } catch (NetworkException httpEx) {
            LOG.error("Failed to extract mihanblog links", httpEx);
        } catch (XPathException xPathEx) {
            LOG.error("Failed to extract mihanblog links", xPathEx);
        }
    }

    private void extractLink (TagNode linkNode) throws XPathException {
        String address = HtmlScraper.selectText(linkNode, LINK_HREF_XPATH);
        String title = HtmlScraper.selectText(linkNode, LINK_TEXT_XPATH);

        // The address serves as the identity, so a link seen again only has its title refreshed.
        Link link = blog.findLinkByAddress(address);

        if (link == null) {
            link = new Link(blog);
            link.initExtraction(address, ExtractorVersion.MIHANBLOG_BLOG_LINK.getVersion());
            blog.getBlogLinks().add(link);
        }
        link.setTitle(title);
        link.setAddress(address);

    }
}
