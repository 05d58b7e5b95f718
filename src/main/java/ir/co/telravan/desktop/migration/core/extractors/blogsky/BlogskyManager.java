/*
 * Runs one migration job for a Blog on a hosted blogging service, filling the Blog's posts,
 * comments, links and side pages through separate extractor classes. All of them share one
 * HttpClient and one HtmlCleaner, whose setting to decode entities applies to every page they
 * parse. The post and page loops check for thread interruption between items, so a running job can
 * be stopped.
 */
package ir.co.telravan.desktop.migration.core.extractors.blogsky;

import ir.co.telravan.HttpFetcher;
import ir.co.telravan.NetworkException;
import ir.co.telravan.MigrationJob;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.messaging.ConsoleMessageSink;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.io.IOException;
import java.net.MalformedURLException;

import lombok.SneakyThrows;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.Objects.isNull;

/**
 * The Blogsky job: authenticate logs in, extractPosts takes posts and their comments, extractLinks
 * takes links, and extractPages takes side pages. Every step after authenticate relies on the root
 * and httpClient it sets.
 */
public class BlogskyManager implements MigrationJob {
    private static final Logger logger = LoggerFactory.getLogger(BlogskyManager.class);
    /**
     * Page returned by a successful login; while it is set, authenticate does nothing, so repeated
     * calls reuse one session.
     */
    private TagNode root = null;
    private HttpClient httpClient;
    private HtmlCleaner cleaner;
    private final Blog blog;
    private final MessageSink messenger;

    public BlogskyManager(Blog blog, MessageSink messenger) {
        this.blog = blog;
        this.messenger = messenger;
        this.cleaner = new HtmlCleaner();
        // the editors hold the bodies as escaped text; text() and @value are read unescaped
        this.cleaner.getProperties().setDeserializeEntities(true);
    }

    @Override
    @SneakyThrows
    public void authenticate() {
        if (isNull(root)) {
            String username = blog.getSourceCredentials().getUserName();
            String password = blog.getSourceCredentials().getPassword();
            // A new client is made on each attempt until a login succeeds.
            httpClient = HttpFetcher.createClient();
            BlogskyAuthenticator authenticator = new BlogskyAuthenticator(httpClient, messenger, cleaner, blog);
            try {
                root = authenticator.login(username, password);
            } catch (MalformedURLException e) {
                logger.error("Unexpected MalformedUrlException in authenticating blogsky",e);
                // A malformed URL is rethrown as a status error; interruption and I/O errors reach
                // the caller as they are, and root stays null.
                throw new NetworkException("Unexpected MalformedUrlException in authenticating blogsky");
            } catch (InterruptedException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            }

        }
    }

    @Override
    public void extractPosts() throws InterruptedException {
        // Extractors are built afresh on each call, so they carry no state between runs.
        final BlogskyPostExtractor postExtractor = new BlogskyPostExtractor(httpClient, blog, cleaner, messenger);
        final BlogskyPostDetailExtractor postDetailExtractor = new BlogskyPostDetailExtractor(cleaner, messenger, httpClient);
        final BlogskyCommentExtractor commentExtractor = new BlogskyCommentExtractor(httpClient, messenger, cleaner, blog);
        for (Post post : postExtractor.extractPostProxies(root)) {
            // Thread.interrupted clears the flag and turns it into an InterruptedException,
            // stopping before the next post.
            if (Thread.interrupted()) throw new InterruptedException();
            if (post.needsMigration()) {
                postDetailExtractor.extractPost(post, root);
            }
        }
        // Comments are fetched for every post the blog holds, including ones that needed no
        // migration. Network errors are handled per post inside the extractor, so one failure
        // doesn't stop the rest.
        for (Post post : blog.getPosts()) {
            commentExtractor.extractComments(post, root);
        }
    }

    @Override
    public void extractLinks() {
        final BlogskyLinkExtractor linkExtractor = new BlogskyLinkExtractor(httpClient, messenger, cleaner, blog);
        // Links are taken in a single call with no interruption check.
        linkExtractor.extractLinks(root);
    }

    @Override
    public void extractPages() throws InterruptedException {
        final BlogskyPageExtractor pageExtractor = new BlogskyPageExtractor(httpClient, blog, cleaner, messenger);
        final BlogskyPostContentExtractor pageContentExtractor = new BlogskyPostContentExtractor(cleaner, messenger, httpClient);
        for (SidePage page : pageExtractor.extractPageProxies(root)) {
            if (Thread.interrupted()) throw new InterruptedException();
            if (page.needsMigration()) {
                // Only pages that need migration get their content fetched.
                pageContentExtractor.extractPost(page, root);
            }
        }
    }

    @Override
    public void redirectTo(String siteUrl) {

    }

    @Override
    public void extractAll() throws InterruptedException {
        // Runs the steps in fixed order: posts and comments, links, then side pages. authenticate must
        // have been called first.
        extractPosts();
        extractLinks();
        extractPages();
    }

    /**
     * Logs in and extracts posts and comments for a blog built in code, printing messages to the
     * console; links and pages are not extracted.
     */
    public static void main(String[] args) throws InterruptedException {

        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.BLOGSKY);
        blog.getSourceCredentials().setUserName("example-blog");
        blog.getSourceCredentials().setPassword("<password>");
        blog.getSourceCredentials().setBlogName("example-blog");
        BlogskyManager manager = new BlogskyManager(blog,new ConsoleMessageSink());
        manager.authenticate();
        manager.extractPosts();

    }
}
