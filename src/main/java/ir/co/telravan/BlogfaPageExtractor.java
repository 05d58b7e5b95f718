package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the side pages shown in the desktop's pages.aspx table, following its pagination, and
 * registers pages that data does not know yet as proxies.
 */
public class BlogfaPageExtractor {
    private static final Logger logger = LoggerFactory.getLogger(BlogfaPageExtractor.class);

    /**
     * xpath of the pagination div
     */
    private static final String PAGINATION_XPATH = "//div[@class='pagination']";

    /**
     * desktop has a table of contents containing all links
     */
    private static final String PAGE_LINK_XPATH = "//table/tbody/tr/td[3]/a/@href";

    /**
     * Http client must be initialized and set to a correct cookie.
     */
    private final HttpClient httpClient;

    /**
     * HtmlCleaner cleans up the fetched html and provides easy access for xpath
     * queries
     */
    private final HtmlCleaner cleaner;

    /**
     * these input arguments are needed in several functions.
     */
    private final Blog data;

    /**
     * progress listener that will receive progress messages
     */
    private final MessageSink progressListener;

    /**
     * Constructor stores the input data in its local variables and reserve it
     * for later use. This object does not do any real processing in the
     * constructor function.
     *
     * @param httpClient
     * @param cleaner
     * @param data
     * @param progressListener
     */
    public BlogfaPageExtractor(final HttpClient httpClient, final HtmlCleaner cleaner,
            final Blog data, final MessageSink progressListener) {
        this.httpClient = httpClient;
        this.cleaner = cleaner;
        this.data = data;
        this.progressListener = progressListener;
    }

    /**
     * This functions fetch the list of pages from the desktop pages.aspx url and
     * then parses the result of pages.aspx in order to obtain SidePage objects.
     * <p>
     * This method fetches the first page of result from the server. A loop is
     * then used to iterate over all subsequent pages by using
     * {@link #findNextPage(TagNode)} method. Each page will be parsed
     * individually using {@link #parsePageLinks(TagNode)}.
     *
     * @return the list of {@link SidePage} objects that were parsed from blogfa
     *         published pages.
     * @throws InterruptedException
     *             if the thread calling this method is interrupted.
     */
    public List<SidePage> fetchPageList() throws InterruptedException, NetworkException {
        final List<SidePage> pages = new ArrayList<SidePage>();

        // The session token must already be in the client's cookies, or the t parameter carries no
        // valid session.
        final String firstURL = BlogfaExtractor.BASE_URL + "pages.aspx?" + "t="
                + BlogfaExtractor.getSessionToken(this.httpClient);

        progressListener.print(ExtractorMessage.EXTRACT_PAGE_URLS, "");
        TagNode currentPage = HttpFetcher.fetchTagNode(firstURL, this.httpClient,
                200, this.cleaner);

        // The loop ends when findNextPage returns null. That happens when there is no pagination
        // div, no link after the current-page span, or an XPath failure.
        while (currentPage != null) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            pages.addAll(parsePageLinks(currentPage));
            currentPage = findNextPage(currentPage);
        }
        return pages;
    }

    /**
     * Finds the next page to navigate if multiple pages of url must be scanned
     * Used by {@link #fetchPageList()} in order to extract the <tt>pages.aspx</tt>
     * pages.
     *
     * @param currentPage
     *            the current page that must be scanned for a new navigation url
     * @return the new {@link TagNode} obtained from remote server, or
     *         <tt>null</tt> if there is no next page.
     */
    private TagNode findNextPage(final TagNode currentPage) throws NetworkException {
        try {
            // In the pagination div the current page is a span. The first anchor after that span
            // is taken as the next page; anchors before it are ignored.
            final TagNode paginationNode = HtmlScraper.selectFirst(currentPage, PAGINATION_XPATH);
            boolean next = false;
            if (paginationNode != null) {
                for (final TagNode page : paginationNode.getChildTags()) {
                    if (page.getName().equals("span")) {
                        next = true;
                    } else if (next && page.getName().equals("a")) {
                        final String address = page.getAttributeByName("href");
                        // The href is used as relative to the desktop base url.
                        final String absoluteUrl = BlogfaExtractor.BASE_URL + address;
                        progressListener.print(ExtractorMessage.EXTRACT_PAGE_URLS, address);
                        return HttpFetcher.fetchTagNode(absoluteUrl, this.httpClient, 200,
                                this.cleaner);
                    }
                }
            }
        } catch (final XPathException e1) {
            logger.error("Unknown Structure", e1);
        }
        return null;
    }

    /**
     * Extracts {@link SidePage} objects from pages retrieved from blogfa
     * table of contents.
     *
     * @param currentPage
     *            the page retrieved by the server. This parameter already
     *            contains html contents.
     * @return a list of the newly created {@link SidePage} objects. They are
     *         initialized through {@link SidePage#initExtraction(String, int)}
     *         and marked as proxies with their proxy address set.
     */
    private List<SidePage> parsePageLinks(final TagNode currentPage) {
        final ArrayList<SidePage> ret = new ArrayList<SidePage>();
        List<String> links = null;
        try {
            links = HtmlScraper.selectTexts(currentPage, PAGE_LINK_XPATH);
        } catch (final XPathException e) {
            logger.error("Unknown Structure", e);
        }

        for (final String url : links) {
            // The id is the value of the second query parameter. For example, "p.aspx?a=1&b=42"
            // splits into "p.aspx?a=1" and "b=42", giving "42". A url with no & throws
            // ArrayIndexOutOfBoundsException.
            final String extractionId = url.split("[&]")[1].split("=")[1];
            SidePage sidePage = this.data.findSidePage(extractionId);
            // Pages already in data are not returned again, but their proxy address is still
            // refreshed below.
            if (sidePage == null) {
                sidePage = new SidePage(this.data);
                sidePage.initExtraction(extractionId,
                        ExtractorVersion.BLOGFA_SIDE_PAGE.getVersion());
                sidePage.setProxy(true);
                ret.add(sidePage);
                // A new page goes both into the returned list and into data's list, so callers
                // that later walk data's list also see it.
                this.data.getSidePageList().add(sidePage);
            }
            sidePage.setProxyAddress(url);
        }

        return ret;
    }
}
