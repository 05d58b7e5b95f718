package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.util.messaging.CommonMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import org.htmlcleaner.HtmlCleaner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The persianblog job. There is no login: authenticate opens the client and fetches the weblog's
 * public front page, so an unknown weblog is refused. extractPosts reads the posts from the weblog's
 * public post list, then imports the comments of every post that has a comment proxy address.
 * There is no side page or link step for this host, so the other steps do nothing.
 */
public class PersianblogExtractor implements MigrationJob {
	private static final Logger log = LoggerFactory.getLogger(PersianblogExtractor.class);
	private final Blog blog;
	private final MessageSink messageBus;
	private final HtmlCleaner cleaner = new HtmlCleaner();
	private HttpClient httpClient;

	public PersianblogExtractor(Blog blog, MessageSink messageBus) {
		this.blog = blog;
		this.messageBus = messageBus;
	}

	@Override
	public void authenticate() throws NetworkException {
		httpClient = HttpFetcher.createClient();
		HttpFetcher.fetchTagNode(PersianblogPostListExtractor.frontPage(blog), httpClient, 200, cleaner);
	}

	@Override
	public void extractPosts() throws InterruptedException {
		// nothing to log in to, so the console's download works without its authenticate step
		if (httpClient == null) {
			httpClient = HttpFetcher.createClient();
		}
		new PersianblogPostListExtractor(httpClient, blog, cleaner, messageBus).extractPosts();
		PersianBlogCommentImporter commentImporter = new PersianBlogCommentImporter(httpClient, cleaner);
		for (Post post : blog.getPosts()) {
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			String address = post.getCommentProxyAddress();
			if (address != null && !address.isEmpty()) {
				messageBus.print(ExtractorMessage.EXTRACT_COMMENT, post.getTitle());
				try {
					commentImporter.importComments(post);
				} catch (NetworkException e) {
					messageBus.print(CommonMessage.NETWORK_ERROR, "");
					log.warn("Network error occurred in importing persianblog comments", e);
				}
			}
		}
	}

	@Override
	public void extractLinks() {
	}

	@Override
	public void extractPages() {
	}

	@Override
	public void extractAll() throws InterruptedException {
		extractPosts();
	}

	@Override
	public void redirectTo(String siteUrl) {
	}
}
