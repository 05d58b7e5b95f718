/*
 * Collects stub Post entries for the blog's Blogsky posts by walking the paginated post index, the
 * same way BlogskyPageExtractor does for pages. extractPostProxies fetches the first index page
 * and alternates parsePostProxies and nextPage until no next link is found. New rows become Posts
 * registered on the blog with status, edit address, comment index address, title and the proxy
 * flag. Only posts whose proxy flag is still set are returned, so those already filled in are
 * skipped. Errors end the walk and the posts gathered so far are returned.
 */
package ir.co.telravan.desktop.migration.core.extractors.blogsky;

import ir.co.telravan.HtmlScraper;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.NetworkException;
import ir.co.telravan.XPathException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.SidePage.BlogPostStatus;
import ir.co.telravan.desktop.migration.core.util.messaging.CommonMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogskyPostExtractor {

	
	private final static Logger LOG = LoggerFactory.getLogger(BlogskyPostExtractor.class);
	
	private static final String POST_ITEM_XPATH = "//div[@class='well']";
	private static final String PAGING_XPATH = "//div[@id='paging']/nav";
	private static final String POST_TITLE_XPATH = "//div[2]/div[3]/a/text()";
	
	private final Blog blog;
	private final HttpClient httpClient;
	private final HtmlCleaner htmlCleaner;
	private final MessageSink progressReporter;
	
	public BlogskyPostExtractor(
			final HttpClient httpClient,
			final Blog blog,
			final HtmlCleaner htmlCleaner,
			final MessageSink progressReporter
			){
		this.httpClient = httpClient;
		this.blog = blog;
		this.htmlCleaner = htmlCleaner;
		this.progressReporter = progressReporter;
	}
	
	/**
	 * The page argument is ignored in favour of a fresh fetch of the post index for the blog's
	 * source username.
	 */
	public List<Post> extractPostProxies(TagNode page){
		List<Post> proxies = new ArrayList<Post>();
		progressReporter.print(ExtractorMessage.EXTRACT_POST_URLS, "");
		String myBlogUrl = "http://www.blogsky.com/"+blog.getSourceCredentials().getUserName()+"/post/index";
		
		try {
			page = HttpFetcher.fetchTagNode(myBlogUrl, httpClient, 200, htmlCleaner);
			while(page != null) {
				proxies.addAll(parsePostProxies(page));
				page = nextPage(page);
			}
		} catch (NetworkException e) {
			progressReporter.print(CommonMessage.NETWORK_ERROR, "");
			e.printStackTrace();
		} catch (XPathException e) {
			LOG.error("Unknown structure detected in extracting post proxies", e);
		} catch (XPatherException e) {
			LOG.error("XPatherException");
		} 
		
		return proxies;
	}

	/**
	 * Same paging rule as the page extractor: the anchor in the seventh paging item is the next
	 * link, a relative href gets the host prefix, and no anchor ends the walk.
	 */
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
	 * A row id row-42 gives the key 42, used to find an existing post and to build URLs ending in
	 * /post/edit/42 and /comment/index?p=42.
	 */
	private List<Post> parsePostProxies(TagNode page) throws XPatherException{
		List<Post> proxies = new ArrayList<Post>();
		for (TagNode row : HtmlScraper.<TagNode>selectAll(page, POST_ITEM_XPATH)) {
			String rowId = row.getAttributeByName("id");
			
			String key = rowId.replace("row-", "");
			Post postProxy = blog.findPostByKey(key);
			// Unlike side pages, no publish date is read from the row here.
			if (postProxy == null) {
				postProxy = new Post(blog);
				
				postProxy.setBlogPostStatus(parseStatus(row));
				postProxy.setProxyAddress("http://www.blogsky.com/"+blog.getSourceCredentials().getUserName()+"/post/edit/"+key);
				postProxy.setCommentProxyAddress("http://www.blogsky.com/"+blog.getSourceCredentials().getUserName()+"/comment/index?p="+key);
				postProxy.setTitle(parseTitle(row));
				postProxy.initExtraction(key, ExtractorVersion.BLOGSKY_PROXY_POST.getVersion());
				postProxy.setProxy(true);
				blog.getPosts().add(postProxy);
			}
			
			// Posts extracted earlier have proxy false and are left out of the result.
			if (postProxy.isProxy()) 
				proxies.add(postProxy);
		}
		
		return proxies;
	}

	/**
	 * Only data-publish-type 1 counts as published; every other value gives draft.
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
	 * The first match of the title XPath within the row is the title.
	 */
	private String parseTitle(TagNode row) throws XPatherException {
		Object[] titles = row.evaluateXPath(POST_TITLE_XPATH);
		return titles[0].toString();
	}
		
	
	
}
