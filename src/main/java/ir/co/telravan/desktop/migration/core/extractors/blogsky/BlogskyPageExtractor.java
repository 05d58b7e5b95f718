/*
 * Collects stub SidePage entries for the blog's Blogsky pages by walking the paginated page index.
 * extractPageProxies fetches the first index page, then alternates parsePageProxies and nextPage
 * until nextPage returns null. parsePageProxies turns each row into a SidePage keyed by the row id
 * and registers new ones on the blog with status, edit address, title, date and the proxy flag
 * set. The returned list holds only entries whose proxy flag is still set, so pages already filled
 * in by BlogskyPostContentExtractor, which clears that flag, are left out. Errors stop the walk
 * but keep what was collected.
 */
package ir.co.telravan.desktop.migration.core.extractors.blogsky;

import ir.co.telravan.HtmlScraper;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.NetworkException;
import ir.co.telravan.XPathException;
import ir.co.telravan.CharMapper;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.SidePage.BlogPostStatus;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.date.PersianMonth;
import ir.co.telravan.desktop.migration.core.util.messaging.CommonMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.nlp.api.PersianCharUtils;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogskyPageExtractor {

	private final static Logger LOG = LoggerFactory.getLogger(BlogskyPageExtractor.class);
	
	private static final String PAGE_ITEM_XPATH = "//div[@class='well']";
	private static final String PAGING_XPATH = "//div[@id='paging']/nav";
	private static final String PAGE_TITLE_XPATH = "//div[2]/div[3]/a/text()";
	private static final String PAGE_DATE_XPATH = "//div[4]/div[1]/text()";
	
	private final Blog blog;
	private final HttpClient httpClient;
	private final HtmlCleaner htmlCleaner;
	private final MessageSink progressReporter;
	
	public BlogskyPageExtractor(
			final HttpClient httpClient,
			final Blog blog,
			final HtmlCleaner htmlCleaner,
			final MessageSink progressReporter
			){
		this.blog = blog;
		this.httpClient = httpClient;
		this.htmlCleaner = htmlCleaner;
		this.progressReporter = progressReporter;
	}
	
	/**
	 * The page argument is overwritten before use. On a network, XPath or XPather error the loop
	 * ends and the proxies gathered from earlier index pages are still returned.
	 */
	public List<SidePage> extractPageProxies(TagNode page){
		List<SidePage> proxies = new ArrayList<SidePage>();
		progressReporter.print(ExtractorMessage.EXTRACT_PAGE_URLS, "");
		String myBlogUrl = "http://www.blogsky.com/"+blog.getSourceCredentials().getUserName()+"/page/index";

		try {
			page = HttpFetcher.fetchTagNode(myBlogUrl, httpClient, 200, htmlCleaner);
			while(page != null) {
				proxies.addAll(parsePageProxies(page));
				page = nextPage(page);
			}
		} catch (NetworkException e) {
			progressReporter.print(CommonMessage.NETWORK_ERROR, "");
			e.printStackTrace();
		} catch (XPathException e) {
			LOG.error("Unknown structure detected in extracting page proxies", e);
		} catch (XPatherException e) {
			LOG.error("XPatherException");
		} 
		
		return proxies;
	}

	public TagNode nextPage(TagNode page) throws NetworkException {
		TagNode pagingNav = HtmlScraper.selectFirst(page, "//div[@id='paging']/nav/ul/li[7]/a");
		if (pagingNav == null) return null;
		
		if (pagingNav.getName().equals("a")) {
			String link = pagingNav.getAttributeByName("href");
			if (link.startsWith("/")) link = "http://www.blogsky.com"+link;
			return HttpFetcher.fetchTagNode(link, httpClient, 200, htmlCleaner);
		} else {
			return null;
		}
	}
	
	/**
	 * A row id like row-42 gives the key 42, used both for the lookup on the blog and for the edit
	 * URL ending in /page/edit/42.
	 */
	private List<SidePage> parsePageProxies(TagNode page) throws XPatherException{
		List<SidePage> proxies = new ArrayList<SidePage>();
		for (TagNode row : HtmlScraper.<TagNode>selectAll(page, PAGE_ITEM_XPATH)) {
			String rowId = row.getAttributeByName("id");
			
			String key = rowId.replace("row-", "");
			SidePage sidePage = blog.findSidePage(key);
			// Fields are parsed only for new entries; an existing side page keeps the values it
			// already has.
			if (sidePage == null) {
				sidePage = new SidePage(blog);
				
				sidePage.setBlogPostStatus(parseStatus(row));
				sidePage.setProxyAddress("http://www.blogsky.com/"+blog.getSourceCredentials().getUserName()+"/page/edit/"+key);
				sidePage.setTitle(parseTitle(row));
				sidePage.initExtraction(key, ExtractorVersion.BLOGSKY_PROXY_SIDE_PAGE.getVersion());
				sidePage.setProxy(true);
				sidePage.setPublishDate(parseDate(row));
				blog.getSidePageList().add(sidePage);
			}
			
			// Entries already extracted have proxy false and are not returned again.
			if (sidePage.isProxy()) 
				proxies.add(sidePage);
		}
		
		return proxies;
	}

	/**
	 * data-publish-type 1 means published; every other value, 0 included, is read as draft.
	 */
	private BlogPostStatus parseStatus(TagNode row) {
		String status = row.getAttributeByName("data-publish-type");
		if (status.equals("1")){
			return SidePage.BlogPostStatus.PUBLISHED;
		} else {
			return SidePage.BlogPostStatus.DRAFT;
		}
	}

	/**
	 * The first XPath match within the row is used as the title.
	 */
	private String parseTitle(TagNode row) throws XPatherException {
		Object[] titles = row.evaluateXPath(PAGE_TITLE_XPATH);
		return titles[0].toString();
	}
		
	/**
	 * Same format as the link dates: tokens 1, 2 and 3 are day, month name and year, and any
	 * failure gives null instead of stopping the listing.
	 */
	protected PersianDate parseDate(TagNode item) {
		try {
			String dateString = HtmlScraper.selectText(item, PAGE_DATE_XPATH).trim();
			String day = dateString.split(" ")[1].trim();
			String monthName = dateString.split(" ")[2].trim(); 
			String year = dateString.split(" ")[3].trim(); 
			
			PersianCharUtils normalizer = new CharMapper();
			year = normalizer.normalize(year);
			String month = String.valueOf(PersianMonth.getByFarsiString(monthName).getNumber());
			day = normalizer.normalize(day);
			
			return new PersianDate(year, month, day, "0", "0", "0");
		} catch (Exception e) {
			return null;
		}
	}
	
}
