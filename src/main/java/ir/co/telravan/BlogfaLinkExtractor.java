/*
 * Collects the blog's daily links by walking the paginated link dump pages. It starts from the
 * unpaged page, saves the anchors in each page's grid, and pushes each pagination href not yet
 * seen onto a stack until the stack is empty. A link already on the blog, matched by address, is
 * left as is. A new one is marked daily and added to the blog's daily link list.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Link;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogfaLinkExtractor {

	private static final Logger log = LoggerFactory.getLogger(BlogfaLinkExtractor.class);

	private static final String linkDumpPage = "LinkDump.aspx";
	/**
	 * Seeding processedPages with this href keeps a pagination link to page 1 from being fetched
	 * again after the unpaged start page.
	 */
	private static final String firstLinkDumpPage = "LinkDump.aspx?page=1";
	private static final String linkRowsXPath = "//table[@class='grid']/tbody/tr/td[1]/a";
	private static final String paginationHrefXPath = "//div[@class='pagination']/a/@href";
	private final Blog blog;

	private final HtmlCleaner htmlCleaner;

	private final HttpClient httpClient;

	private final MessageSink notifier;

	public BlogfaLinkExtractor(final Blog blog, final HtmlCleaner htmlCleaner, final HttpClient httpClient,
			MessageSink notifier) {
		this.blog = blog;
		this.htmlCleaner = htmlCleaner;
		this.httpClient = httpClient;
		this.notifier = notifier;
	}

	public void extractDailyLinks(final TagNode node) throws NetworkException {

		log.debug("Extracting daily links from blogfa");
		final Stack<String> unprocessedUrls = new Stack<>();
		unprocessedUrls.push(linkDumpPage);
		final Set<String> processedPages = new HashSet<>();
		processedPages.add(firstLinkDumpPage);
		while (!unprocessedUrls.isEmpty()) {
			final String url = unprocessedUrls.pop();
			// A fetch failure ends the whole walk with a NetworkException.
			final TagNode newNode = HttpFetcher.fetchTagNode(buildUrl(url), httpClient, 200, htmlCleaner);
			processedPages.add(url);
			saveLinks(newNode);
			try {
				final List<String> pageUrls = HtmlScraper.selectTexts(newNode, paginationHrefXPath);
				for (final String aUrl : pageUrls) {
					// Hrefs are compared as plain strings against both the fetched and pending
					// sets, so each distinct href is pushed once.
					if (!processedPages.contains(aUrl) && !unprocessedUrls.contains(aUrl)) {
						unprocessedUrls.push(aUrl);
					}
				}
			} catch (final XPathException e) {
				log.error("Could not find archive urls for blogfa daily links", e);
			}
		}
	}

	private String buildUrl(final String url) {
		final String prefix = "http://blogfa.com/Desktop/";
		if (url.contains("?")) {
			return prefix + url;
		}
		return prefix + url + "?t=" + BlogfaExtractor.getSessionToken(httpClient);
	}

	private void saveLinks(final TagNode node) {
		try {
			final List<TagNode> linkNodes = HtmlScraper.selectAll(node, linkRowsXPath);
			final int extractorVersion = ExtractorVersion.BLOGFA_DAILY_LINK.getVersion();
			for (final TagNode linkNode : linkNodes) {
				final String link = linkNode.getAttributeByName("href");
				final String text = linkNode.getText().toString();
				// Every anchor is reported, including ones already on the blog.
				notifier.print(ExtractorMessage.EXTRACT_LINKS, text + " : " + link);
				final Link blogLink = blog.findLinkByAddress(link);
				if (blogLink == null) {
					final Link newLink = new Link(blog);
					newLink.setAddress(link);
					newLink.setTitle(text);
					newLink.setDaily(true);
					log.debug("Link extracted : " + text + " : " + link);
					// The link address also serves as its extraction id.
					newLink.initExtraction(link, extractorVersion);
					blog.getDailyLinks().add(newLink);
				}
			}
		} catch (final XPathException e) {
			log.error("Could not extract links : ", e);
		}
	}
}
