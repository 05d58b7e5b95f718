/*
 * Reads the blog's link list from Blogsky's link index page and merges it into the Blog entity.
 * extractLinks fetches the index page for the blog's source username and runs extractLink on each
 * element with class well. extractLink reuses a link the blog already holds under the same address
 * or creates and registers a new one, then sets its title, address, date and category. Categories
 * are matched by name against the blog's link categories and added there when missing. Network and
 * XPath failures are logged and end the run without rethrowing.
 */
package ir.co.telravan.desktop.migration.core.extractors.blogsky;

import ir.co.telravan.CharMapper;
import ir.co.telravan.HtmlScraper;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.NetworkException;
import ir.co.telravan.XPathException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Category;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Link;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.date.PersianMonth;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.nlp.api.PersianCharUtils;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogskyLinkExtractor {

	private final static Logger LOG = LoggerFactory.getLogger(BlogskyLinkExtractor.class);
	
	private final HttpClient httpClient;
	private final MessageSink progressReporter;
	private final HtmlCleaner htmlCleaner;
	private final Blog blog;
	
	private static final String LINK_ITEM_XPATH = "//*[@class='well']";
	private static final String LINK_HREF_XPATH = "//div[2]/div[1]/a/@href";
	private static final String LINK_TITLE_XPATH = "//div[1]/span/text()";
	private static final String LINK_DATE_XPATH = "//div[3]/div[1]/text()";
	private static final String LINK_TAG_XPATH = "//div[2]/div[2]/text()";
	
	public BlogskyLinkExtractor(
			final HttpClient httpClient,
			final MessageSink progressReporter,
			final HtmlCleaner htmlCleaner,
			final Blog blog
			){
		this.httpClient = httpClient;
		this.progressReporter = progressReporter;
		this.htmlCleaner = htmlCleaner;
		this.blog = blog;
	}
	
	/**
	 * The page argument is replaced by a fresh fetch of the link index, so its value is never
	 * read, and only that one index page is processed.
	 */
	public void extractLinks(TagNode page) {
		try {
			String myBlogUrl = "http://www.blogsky.com/"+blog.getSourceCredentials().getUserName()+"/link/index";
			progressReporter.print(ExtractorMessage.EXTRACT_LINKS, "");
			page = HttpFetcher.fetchTagNode(myBlogUrl, httpClient, 200, htmlCleaner);
			for (TagNode linkItem : HtmlScraper.<TagNode>selectAll(page, LINK_ITEM_XPATH)) {
				extractLink(linkItem);
			}
		} catch (NetworkException e) {
			LOG.error("Failed to extract blogsky links", e);
		} catch (XPathException e) {
			LOG.error("Failed to extract blogsky links", e);
		}
	}


	private void extractLink(TagNode linkItem) {
		String href = HtmlScraper.selectText(linkItem, LINK_HREF_XPATH);
		String title = HtmlScraper.selectText(linkItem, LINK_TITLE_XPATH);
		String tag = HtmlScraper.selectText(linkItem, LINK_TAG_XPATH);
		
		// Looking the link up by href means a second run updates the existing link instead of
		// adding a duplicate.
		Link link = blog.findLinkByAddress(href);
		if (link == null) {
			link = new Link(blog);
			link.initExtraction(href, ExtractorVersion.BLOGSKY_BLOG_LINK.getVersion());
			blog.getBlogLinks().add(link);
		}
		
		link.setTitle(title);
		link.setAddress(href);
		link.setPublishDate(parseLinkDate(linkItem));
		// Keeps the text after the first colon, so 'Tag: News' gives 'News'; without a colon
		// indexOf returns -1, the substring starts at 0 and the whole trimmed text is kept.
		String categoryName = tag.substring(tag.indexOf(":") + 1).trim();
		// the category goes into the blog's link categories too, which is where a saved link finds it again
		Category category = null;
		// The loop does not stop at a match, so with duplicate names the last one wins.
		for (Category c : blog.getLinkCategories()) {
			if (c.getName().equals(categoryName)) {
				category = c;
			}
		}
		if (category == null) {
			category = new Category(categoryName);
			blog.getLinkCategories().add(category);
		}
		link.setCategory(category);
	}


	/**
	 * Expects at least four space-separated tokens with day, month name and year at positions 1 to
	 * 3; for 'x 12 M 1390' the day is '12' and the year '1390' after normalization, and
	 * PersianMonth turns the month name into its number. Any exception, such as too few tokens,
	 * gives null.
	 */
	protected PersianDate parseLinkDate(TagNode item) {
		try {
			String dateString = HtmlScraper.selectText(item, LINK_DATE_XPATH).trim();
			String day = dateString.split(" ")[1].trim();
			String monthName = dateString.split(" ")[2].trim(); 
			String year = dateString.split(" ")[3].trim(); 
			
			PersianCharUtils normalizer = new CharMapper();
			year = normalizer.normalize(year);
			String month = String.valueOf(PersianMonth.getByFarsiString(monthName).getNumber());
			day = normalizer.normalize(day);
			
			// The time fields are fixed at zero.
			return new PersianDate(year, month, day, "0", "0", "0");
		} catch (Exception e) {
			return null;
		}
	}
}
