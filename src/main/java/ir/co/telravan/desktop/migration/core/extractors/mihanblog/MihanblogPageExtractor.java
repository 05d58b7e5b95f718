/*
 * Fills a SidePage entity from its edit form. extract downloads the page at the side page's proxy
 * address, then reads the title input, the page-name input and the body editor's inner HTML, and
 * writes them into the entity. The page name becomes the slug. Clearing the proxy flag marks the
 * entity as fully extracted. Network or page-structure failures are logged and reported through
 * the message sink, and any fields set before the failure stay on the entity.
 */
package ir.co.telravan.desktop.migration.core.extractors.mihanblog;

import ir.co.telravan.HtmlScraper;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.NetworkException;
import ir.co.telravan.XPathException;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.util.messaging.CommonMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MihanblogPageExtractor {
    private static final Logger log = LoggerFactory.getLogger(MihanblogPageExtractor.class);
    private final static String pageNameXPath = "//input[@id='page_name']/@value";
    private static final String titleXPath = "//input[@id='title']/@value";
    private final static String bodyXPath = "//label[@for=\"body\"]/../div[1]";
    private final HttpClient httpClient;
    private final HtmlCleaner cleaner;
    private final MessageSink messageSender;

    public MihanblogPageExtractor(HttpClient httpClient, HtmlCleaner cleaner, MessageSink messageSender) {
        this.httpClient = httpClient;
        this.cleaner = cleaner;
        this.messageSender = messageSender;
    }

    /**
     * getProxyAddress must already hold the edit link that MihanblogPageListExtractor stores.
     * Fields are set one at a time, so a failure partway leaves the earlier setters applied and
     * the proxy flag still true, which keeps the page pending for another run.
     */
    public void extract(SidePage sidePage) {
        try {
            TagNode page = fetch(sidePage.getProxyAddress());
            sidePage.setTitle(readTitle(page));
            String pageName = readPageName(page);
            sidePage.setSlugAddress(pageName);
            sidePage.setMainBody(readBody(page));
            // This runs last, so only a pass in which every read succeeded marks the page as
            // extracted.
            sidePage.setProxy(false);
        } catch (NetworkException ex) {
            log.error("Failed to extract post archives", ex);
            messageSender.print(CommonMessage.NETWORK_ERROR, "");
        } catch (XPatherException | XPathException ex) {
            log.error("Unknown structure detected in extracting post archives.", ex);
            messageSender.print(CommonMessage.NETWORK_ERROR, "");
        }
    }

    private String readTitle(TagNode node) throws XPathException {
        return HtmlScraper.selectText(node, titleXPath);
    }

    private String readBody(TagNode page) throws XPatherException {
        Object[] objects = page.evaluateXPath(bodyXPath);
        // The first match is taken as the body element, and HtmlCleaner turns its children back
        // into markup. If the XPath matches nothing, objects[0] throws
        // ArrayIndexOutOfBoundsException, and neither catch block in extract handles that
        // exception.
        TagNode body = (TagNode) objects[0];
        return cleaner.getInnerHtml(body);
    }

    private String readPageName(TagNode page) throws XPathException {
        return HtmlScraper.selectText(page, pageNameXPath);
    }

    private TagNode fetch(String address) throws NetworkException {
        return HttpFetcher.fetchTagNode(address, httpClient, 200, cleaner);
    }
}
