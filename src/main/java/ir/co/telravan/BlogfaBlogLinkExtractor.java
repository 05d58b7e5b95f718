/*
 * Pulls the blog's link list from the blogfa desktop links page and merges it into the Blog.
 * extractLinks gets a session token through the shared HttpClient and builds the page URL from it.
 * It then fetches and cleans the page and reads each link line's two input values as address and
 * title. Addresses already on the blog are left as they are, and new ones become Link entities
 * appended to the blog's link list.
 */
package ir.co.telravan;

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

public class BlogfaBlogLinkExtractor {
    private static final Logger log = LoggerFactory.getLogger(BlogfaBlogLinkExtractor.class);
    /**
     * The session token is appended directly after this prefix to form the page's query string.
     */
    private static final String linksPath = "Links.aspx?t=";
    private static final String linkLineXPath = "//div[@class='linkline']";
    /**
     * These paths are evaluated against each link line node: the first input's value is taken as
     * the address and the second input's value as the title.
     */
    private static final String firstValueXPath = "//input[1]/@value";
    private static final String secondValueXPath = "//input[2]/@value";
    private final Blog blog;
    private final HtmlCleaner cleaner;
    private final HttpClient client;
    private final MessageSink messages;

    public BlogfaBlogLinkExtractor(Blog blog, HtmlCleaner cleaner, HttpClient client, MessageSink messages) {
        this.blog = blog;
        this.cleaner = cleaner;
        this.client = client;
        this.messages = messages;
    }

    public void extractLinks(TagNode root) throws NetworkException {
        String url = "http://blogfa.com/Desktop/" + linksPath + BlogfaExtractor.getSessionToken(client);
        log.debug("Extracting weblog links from blogfa");
        TagNode doc = HttpFetcher.fetchTagNode(url, client, 200, cleaner);
        try {
            List<TagNode> linkNodes = HtmlScraper.selectAll(doc, linkLineXPath);
            int linkVersion = ExtractorVersion.BLOGFA_BLOG_LINK.getVersion();
            for (TagNode linkNode : linkNodes) {
                String address = HtmlScraper.selectText(linkNode, firstValueXPath);
                String title = HtmlScraper.selectText(linkNode, secondValueXPath);
                // A progress message is printed for every link line, including lines whose address
                // is already on the blog.
                messages.print(ExtractorMessage.EXTRACT_LINKS, title + " : " + address);
                // Matching is by address only, so an existing link keeps its stored title even if
                // the page now shows a different one, and running twice adds nothing new.
                Link link = blog.findLinkByAddress(address);
                if (link == null) {
                    link = new Link(blog);
                    link.setAddress(address);
                    link.setTitle(title);
                    link.setDaily(false);
                    log.debug("Link extracted : " + title + " : " + address);
                    link.initExtraction(address, linkVersion);
                    blog.getBlogLinks().add(link);
                }
            }
        } catch (XPathException e) {
            // A selection failure ends the loop early; links added before it stay on the blog.
            log.error("Could not extract links : ", e);
        }
    }
}
