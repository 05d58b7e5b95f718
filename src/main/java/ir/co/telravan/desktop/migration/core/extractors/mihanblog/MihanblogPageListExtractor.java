/*
 * Registers every static page from the blog service's static-page dashboard as a proxy SidePage on
 * the Blog. extract fetches the fixed list URL and walks each row of the grid table. From each row
 * it takes the page id from the row's id attribute and the edit link from the row's fourth column.
 * It then reuses the blog's side page with that id, or creates, initializes and adds a new one.
 * Each row's link is stored as the proxy address that MihanblogPageExtractor later fetches to fill
 * in the page.
 */
package ir.co.telravan.desktop.migration.core.extractors.mihanblog;

import ir.co.telravan.HtmlScraper;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.NetworkException;
import ir.co.telravan.XPathException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.util.messaging.CommonMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MihanblogPageListExtractor {
    private static final Logger log = LoggerFactory.getLogger(MihanblogPageListExtractor.class);
    private static final String rowXPath = "//table[@class=\"grid\"]/tbody/tr";
    private static final String urlXPath = "//td[4]/div[1]/ul/li[1]/a/@href";
    private static final String archiveUrl = "http://mihanblog.com/ext/staticpage/index";
    private final MessageSink messageSender;
    private final HttpClient httpClient;
    private final HtmlCleaner cleaner;

    public MihanblogPageListExtractor(HttpClient httpClient, MessageSink messageSender, HtmlCleaner cleaner) {
        this.httpClient = httpClient;
        this.messageSender = messageSender;
        this.cleaner = cleaner;
    }

    /**
     * The method does not read its page argument, because it fetches the list itself. Existing
     * side pages keep their extraction state and proxy flag, and only their proxy address is
     * refreshed. A rerun therefore updates links without turning already extracted pages back into
     * proxies.
     */
    public void extract(Blog blog, TagNode page) {
        try {
            messageSender.print(ExtractorMessage.EXTRACT_PAGE_URLS, "");
            TagNode node = fetch(archiveUrl);
            List<TagNode> rows = HtmlScraper.selectAll(node, rowXPath);
            for (TagNode row : rows) {
                String url = extractPageUrl(row);
                String id = extractPageId(row);
                messageSender.print(ExtractorMessage.EXTRACT_PAGE_URLS, id);
                SidePage sidePage = blog.findSidePage(id);
                if (sidePage == null) {
                    // A new page is added to the blog's list and then tagged with the
                    // proxy-side-page extractor version and the proxy flag, so the page extractor
                    // treats it as still to be filled.
                    sidePage = new SidePage(blog);
                    blog.getSidePageList().add(sidePage);
                    sidePage.initExtraction(id, ExtractorVersion.MIHANBLOG_PROXY_SIDE_PAGE.getVersion());
                    sidePage.setProxy(true);
                }
                // This runs for both new and existing pages, so the stored link always comes from
                // the latest listing.
                sidePage.setProxyAddress(url);
            }
        } catch (NetworkException ex) {
            messageSender.print(CommonMessage.NETWORK_ERROR, "");
        } catch (XPathException ex) {
            messageSender.print(CommonMessage.NETWORK_ERROR, "");
            log.error("Unknown structure in mihanblog post archive", ex);
        }
    }

    private TagNode fetch(String url) throws NetworkException {
        return HttpFetcher.fetchTagNode(url, httpClient, 200, cleaner);
    }

    /**
     * The id attribute is split on hyphens and the second part is used. For example, "page-42"
     * gives "42" and "a-b-c" gives "b". An id with no hyphen leaves no second part and throws
     * ArrayIndexOutOfBoundsException, which extract does not catch.
     */
    private String extractPageId(TagNode row) {
        String idAttr = row.getAttributeByName("id");
        String[] parts = idAttr.split("[-]");
        return parts[1];
    }

    private String extractPageUrl(TagNode row) throws XPathException {
        return HtmlScraper.selectText(row, urlXPath);
    }
}
