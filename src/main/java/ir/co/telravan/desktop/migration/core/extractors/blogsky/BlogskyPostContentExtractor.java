/*
 * Fills in one proxy entry from its Blogsky edit page. extractPost fetches the entry's proxy
 * address, reads the title input, splits the post content at the read-more marker into main and
 * extra body, attaches checked tag labels as blog post categories and reads the password field.
 * Only when every step succeeds is the entry re-initialised with the full extractor version and
 * its proxy flag cleared. On a network or structure error the failure is reported to the sink and
 * logged, and the entry stays a proxy so a later listing returns it again.
 */
package ir.co.telravan.desktop.migration.core.extractors.blogsky;

import ir.co.telravan.HtmlScraper;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.NetworkException;
import ir.co.telravan.XPathException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Category;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post.CommentSetting;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.util.messaging.CommonMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.desktop.migration.core.util.messaging.UploadMessage;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogskyPostContentExtractor {

	
	private final static Logger LOG = LoggerFactory.getLogger(BlogskyPostContentExtractor.class);
	private final HttpClient httpClient;
	private final MessageSink progressReporter;
	private final HtmlCleaner htmlCleaner;
	
	private final static String TITLE_XPATH = "//input[@id='post-title']/@value";
	private final static String CONTENT_XPATH = "//*[@id='post-content']/text()";
	private final static String TAG_XPATH = "//div[@class='checkbox']/label[input[@checked]]/text()";
	private final static String PASSWORD_XPATH = "//input[@id='password']/@value";
	private final static String COMMENT_STATUS_XPATH = "//*[@id='Post_CommentStatus']/option[@selected]/@value";
	
	public BlogskyPostContentExtractor(
			final HtmlCleaner htmlCleaner, 
			final MessageSink progressReporter,
			final HttpClient httpClient
			){
		
		this.htmlCleaner = htmlCleaner;
		this.progressReporter = progressReporter;
		this.httpClient = httpClient;
	}
	
	/**
	 * The page argument is overwritten by the fetched edit page. The extraction id kept from the
	 * proxy is passed back to initExtraction, so only the version changes.
	 */
	public void extractPost(SidePage post, TagNode page) {
		try {
			page =  HttpFetcher.fetchTagNode(post.getProxyAddress(), httpClient, 200, htmlCleaner);
			post.setTitle(parseTitle(page));
			progressReporter.print(ExtractorMessage.EXTRACT_POST, post.getTitle());
			post.setMainBody(parseIntro(page));
			post.setExtraBody(parseMoreText(page));
			parseTags(post, page);
			post.setPassword(parsePassword(page));
			post.initExtraction(post.getExtractionId(), ExtractorVersion.BLOGSKY_POST.getVersion());
			post.setProxy(false);
		} catch (NetworkException e) {
			progressReporter.print(CommonMessage.NETWORK_ERROR, "");
			LOG.error("Network failure in extracting blogsky page", e);
		} catch (XPatherException e){
			progressReporter.print(UploadMessage.INTERNAL_ERROR, "");
			LOG.error("Unknown structure detected while extracting blogsky page", e);
		} catch (XPathException e) {
			progressReporter.print(UploadMessage.INTERNAL_ERROR, "");
			LOG.error("Unknown structure detected while extracting blogsky page", e);
		}
	}
	
	private String parseContent(TagNode page) {
		// The pattern's alternatives include their spaces, so it replaces '<p> ', ' </p> ' or '
		// <br />' with a newline, then trims both ends.
		return HtmlScraper.selectText(page, CONTENT_XPATH).replaceAll("<p> | </p> | <br />","\n").trim();
	}
	
	/**
	 * For 'A<hr class="bs-post-more" />B' this gives 'B'; without the marker it returns null,
	 * which is what the extra body is set to.
	 */
	private String parseMoreText(TagNode page) {
		String content = parseContent(page);
		if (hasMoreMarker(content)) {
			String[] parts = content.split("<hr class=\"bs-post-more\" />");
			return parts[1];
		}
		return null;
	}
	
	private boolean hasMoreMarker(String content) {
		return content.indexOf("<hr class=\"bs-post-more\" />") != -1;
	}
	
	private String parseTitle(TagNode page) {
		return HtmlScraper.selectText(page, TITLE_XPATH);
	}
	
	/**
	 * Counterpart of parseMoreText: for the same example it gives 'A', and without the marker the
	 * whole content.
	 */
	private String parseIntro(TagNode page) {
		String content = parseContent(page);
		if (hasMoreMarker(content)) {
			String[] parts = content.split("<hr class=\"bs-post-more\" />");
			return parts[0];
		}
		return content;
	}
	
	
	/**
	 * Label text can come back as a String or another CharSequence, and both are stored as
	 * strings; other node types are skipped. Categories are looked up by name on the blog and
	 * created in its post categories when missing; the contains check keeps a re-extracted post
	 * from getting the same category twice.
	 */
	private void parseTags(SidePage post, TagNode page) throws XPatherException {
		List<String> tags = new ArrayList<String>();
		for(Object item : page.evaluateXPath(TAG_XPATH)) {
			if (item instanceof String)
				tags.add((String)item);
			else if (item instanceof CharSequence)
				tags.add(item.toString());
		}
		
		Blog blog = post.getBlog();
		for (String tagName : tags) {
			Category category = blog.findCategoryByName(tagName);
			if (category == null) {
				category = new Category(tagName);
				blog.getPostCategories().add(category);
			}
			if (!post.getCategories().contains(category))
				post.getCategories().add(category);	
		}
	}
	
	
	/**
	 * Maps the selected option value: 1 gives ALLOW, 2 and 3 both give DISABLED, and anything else
	 * gives null.
	 */
	protected CommentSetting parseCommentSetting(TagNode page) throws XPatherException {
		String value = (String)page.evaluateXPath(COMMENT_STATUS_XPATH)[0];
		if (value.equals("1"))
			return CommentSetting.ALLOW;
		
		if (value.equals("2"))
			return CommentSetting.DISABLED;
		
		if (value.equals("3"))
			return CommentSetting.DISABLED;
		
		return null;
	}
	
	private String parsePassword(TagNode page) {
		return HtmlScraper.selectText(page, PASSWORD_XPATH); 
	}

	
	
}
