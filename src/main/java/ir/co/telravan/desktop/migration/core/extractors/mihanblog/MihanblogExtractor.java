/*
 * Runs a full migration of one Mihanblog blog as a MigrationJob. authenticate creates the shared
 * HTTP client and logs in, keeping the dashboard page. The extract methods then hand that client,
 * the single HtmlCleaner and the blog to the specialised extractors, which fill the blog's posts,
 * comments, links and side pages. authenticate has to run first, because the client and
 * authenticated page stay null until it does.
 */
package ir.co.telravan.desktop.migration.core.extractors.mihanblog;

import ir.co.telravan.HttpFetcher;
import ir.co.telravan.NetworkException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.MigrationJob;

import java.net.MalformedURLException;

import lombok.SneakyThrows;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MihanblogExtractor implements MigrationJob {
    private static final Logger LOG = LoggerFactory.getLogger(MihanblogExtractor.class);

    /**
     * Stays null until a login succeeds; a non-null value makes later authenticate calls do
     * nothing.
     */
    private TagNode authenticatedPage = null;
    private HttpClient httpClient;
    private HtmlCleaner cleaner;
    private final Blog blog;
    private final MessageSink messageBus;

    public MihanblogExtractor(Blog blog, MessageSink messageBus) {
        this.blog = blog;
        this.messageBus = messageBus;
        cleaner = new HtmlCleaner();
        // the editor pages hold the bodies as escaped text; text() and @value are read unescaped,
        // and attribute values untrimmed (the pin check compares an onclick with a leading space)
        cleaner.getProperties().setDeserializeEntities(true);
        cleaner.getProperties().setTrimAttributeValues(false);
    }

    @Override
    @SneakyThrows
    public void authenticate() {
        if (authenticatedPage == null) {
            String username = blog.getSourceCredentials().getUserName();
            String password = blog.getSourceCredentials().getPassword();
            httpClient = HttpFetcher.createClient();
            MihanblogInitiator initiator = new MihanblogInitiator(httpClient, messageBus, cleaner, blog);
            try {
                authenticatedPage = initiator.login(username, password);
            } catch (MalformedURLException e) {
                LOG.error("Unexpected MalformedUrlException in authenticating blogsky", e);
                throw new NetworkException("Unexpected MalformedUrlException in authenticating mihanblog");
            }
        }
    }

    @Override
    public void extractPosts() throws InterruptedException {
        MihanblogPostListExtractor postListExtractor = new MihanblogPostListExtractor(httpClient, blog, cleaner, messageBus);
        MihanblogPostExtractor postExtractor = new MihanblogPostExtractor(httpClient, messageBus, cleaner);
        MihanblogCommentExtractor commentExtractor =
                new MihanblogCommentExtractor(httpClient, messageBus, cleaner, blog);

        // Posts are fetched only when needsMigration says so. Interruption is checked before each
        // post, so cancelling stops between posts.
        for (Post post : postListExtractor.extractPosts(authenticatedPage)) {

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (post.needsMigration()) {
                postExtractor.extract(post, authenticatedPage);
            }
        }

        // Comments are refreshed for every post on the blog, not only for the posts fetched above.
        // This loop does not check for interruption.
        for (Post post : blog.getPosts()) {
            commentExtractor.updateComments(post, authenticatedPage);
        }

    }

    @Override
    public void extractLinks() {
        MihanblogLinkExtractor linkExtractor = new MihanblogLinkExtractor(httpClient, messageBus, cleaner, blog);
        linkExtractor.extractLinks(authenticatedPage);
    }

    @Override
    public void extractPages() {
        MihanblogPageListExtractor pageListExtractor = new MihanblogPageListExtractor(httpClient, messageBus, cleaner);
        pageListExtractor.extract(blog, authenticatedPage);

        MihanblogPageExtractor pageExtractor = new MihanblogPageExtractor(httpClient, cleaner, messageBus);
        for (SidePage sidePage : blog.getSidePageList()) {
            // Only side pages still marked as proxy have their full content fetched.
            if (sidePage.isProxy()) {
                pageExtractor.extract(sidePage);
            }
        }
    }

    @Override
    public void extractAll() throws InterruptedException {
        // Posts, then links, then pages, each using the client and page that authenticate
        // prepared.
        extractPosts();
        extractLinks();
        extractPages();
    }

    @Override
    public void redirectTo(String siteUrl) {

    }
}
