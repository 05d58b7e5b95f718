package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.util.List;

import lombok.SneakyThrows;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives one blog's migration from the blogfa desktop. Every helper gets this instance's client,
 * cleaner and data, so the session cookies set by authenticate() go with every request they make.
 */
public class BlogfaExtractor implements MigrationJob {
    private static final Logger logger = LoggerFactory.getLogger(BlogfaExtractor.class);

    /**
     * This url is the one that is used to access blogfa user control panel or
     * desktop. It is used by other classes.
     */
    public static final String BASE_URL = "http://blogfa.com/Desktop/";

    /**
     * Client shared by all extractors of this blog, so that the session cookies
     * are kept between requests.
     */
    private final HttpClient httpClient = HttpFetcher.createClient();

    /**
     * This object holds persistent information that must be used and stored by
     * all extractor classes.
     */
    private final Blog data;

    /**
     * This reusable html cleaner must be used to clean up html input returned by
     * blogfa server.
     */
    private final HtmlCleaner cleaner;

    /**
     * Receives progress messages.
     */
    private final MessageSink progressListener;

    /**
     * The desktop page obtained on authentication.
     */
    private TagNode rootNode;

    /**
     * This utility method reads the blogfa session token from the <tt>tkg</tt>
     * cookie of the given client.
     * <p>
     * Once logged into blogfa server, desktop requests pass this value as the
     * <tt>t</tt> parameter.
     *
     * @param httpClient
     *            the client that must contain Blogfa specific cookie.
     * @return the session token.
     */
    public static String getSessionToken(final HttpClient httpClient) {
        // Returns whatever the cookie store holds for the tkg cookie of blogfa.com. Callers append
        // it to desktop urls as t=, so it is only meaningful after authenticate() has logged in.
        return httpClient.getCookieJar().getCookie("blogfa.com", "tkg");
    }

    /**
     * Constructor stores the given {@link #data} and {@link #progressListener}
     * and creates a reusable {@link HtmlCleaner}. Any actual data extraction is
     * done by specific method calls.
     *
     * @param data
     * @param progressListener
     */
    public BlogfaExtractor(final Blog data, final MessageSink progressListener) {
        this.data = data;
        this.cleaner = new HtmlCleaner();
        this.progressListener = progressListener;
    }

    /**
     * This method creates a {@link BlogfaAuthenticator} and calls authenticate
     * on it. The returned page is stored in {@link #rootNode}.
     */
    @Override
    public void authenticate() throws BadCredentialsException, NetworkException {
        final String userName = data.getSourceCredentials().getUserName();
        final String password = data.getSourceCredentials().getPassword();
        final BlogfaAuthenticator authenticator = new BlogfaAuthenticator(data, userName, password, cleaner,
                httpClient, progressListener);
        // Every later step reads rootNode: the post list, comments and links. It stays null until
        // authenticate() has run.
        rootNode = authenticator.authenticate();
    }

    /**
     * Must first authenticate with server with {@link #authenticate()}. This method is
     * responsible to obtain all posts from blogfa server and then go through them
     * to provide detailed information about each post. After the post processing
     * is done, comments are then processed for each post.
     * <p>
     * The following high-level steps are carried out in this task:
     * <ul>
     * <li>Extract the post list by calling {@link BlogfaPostListExtractor}.</li>
     * <li>Extract information for each post using
     * {@link BlogfaPostDetailExtractor}.</li>
     * <li>Extract comments for each post using
     * {@link BlogfaCommentExtractor}.</li>
     * </ul>
     * If a post fails with an unexpected status code, the session is
     * re-initiated with {@link #authenticate()}.
     */
    @Override
    @SneakyThrows
    public void extractPosts() {
        progressListener.print(ExtractorMessage.EXTRACT_POSTS, "");
        final BlogfaPostListExtractor listExtractor = new BlogfaPostListExtractor(this.data, this.httpClient,
                this.cleaner, this.progressListener);
        // Only posts created during this listing are returned. Posts already held in data get
        // their row fields refreshed, but they are not in this list, so they get no detail or
        // comment pass here.
        final List<Post> posts = listExtractor.fetchPosts(httpClient, cleaner, rootNode);

        final BlogfaPostDetailExtractor detailExtractor = new BlogfaPostDetailExtractor(this.data, this.cleaner,
                this.progressListener);
        final BlogfaCommentExtractor commentExtractor = new BlogfaCommentExtractor(this.httpClient, this.data,
                this.cleaner, this.progressListener);

        for (final Post post : posts) {
            try {
                // interrupted() clears the flag, so the thrown exception is the only trace of the
                // interruption left. @SneakyThrows lets it leave extractPosts() without a throws clause,
                // skipping the remaining posts.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                // Detail extraction runs only when the post needs it, but comments are fetched for
                // every listed post.
                if (post.needsMigration()) {
                    detailExtractor.extractPost(post, this.httpClient);
                }
                commentExtractor.extractComments(post, this.rootNode);
            } catch (NetworkException statusException) {
                try {
                    // The session is re-established and the loop moves on to the next post. The
                    // post that failed is not retried. authenticate() also replaces rootNode, which later
                    // comment calls use.
                    authenticate();
                } catch (BadCredentialsException credentialsException) {
                    // A failed re-login is only logged, and the remaining posts continue with the
                    // old session state.
                    logger.error("Could not re-initiate blogfa session.", credentialsException);
                }
            }
        }
    }

    /**
     * Extracts the links of the blog using a {@link BlogfaLinkExtractor}.
     * <p>
     * In {@link #extractAll()} this task runs after {@link #extractPosts()} and
     * {@link #extractPages()}.
     */
    @Override
    @SneakyThrows
    public void extractLinks() {
        progressListener.print(ExtractorMessage.EXTRACT_LINKS, "");
        final BlogfaLinkExtractor linkExtractor = new BlogfaLinkExtractor(this.data, this.cleaner, this.httpClient,
                this.progressListener);
        linkExtractor.extractDailyLinks(rootNode);
        new BlogfaBlogLinkExtractor(this.data, this.cleaner, this.httpClient, this.progressListener).extractLinks(rootNode);
    }

    /**
     * Fetches the list of side pages with a {@link BlogfaPageExtractor} and loads
     * each of them with a {@link BlogfaPageLoader}. Afterwards, side pages of
     * {@link #data} that are still proxies are loaded as well.
     *
     * @throws InterruptedException
     */
    @Override
    @SneakyThrows
    public void extractPages() throws InterruptedException {
        progressListener.print(ExtractorMessage.EXTRACT_PAGES, "");

        final BlogfaPageExtractor pageExtractor = new BlogfaPageExtractor(this.httpClient, this.cleaner, this.data,
                this.progressListener);
        final BlogfaPageLoader pageLoader = new BlogfaPageLoader(this.httpClient, this.cleaner, this.progressListener,
                this.data);

        // fetchPageList returns only pages that were not yet in data. Each one is loaded here.
        for (final SidePage page : pageExtractor.fetchPageList()) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            pageLoader.fetchPage(page);
        }

        // This second pass covers pages known to data from before, plus any from the first loop
        // whose filling failed, since those keep their proxy flag.
        for (final SidePage sidePage : this.data.getSidePageList()) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (sidePage.isProxy()) {
                pageLoader.fetchPage(sidePage);
            }
        }
    }

    /**
     * This will in effect run extractPosts, extractPages and extractLinks in that order.
     *
     * @throws InterruptedException
     *             if the thread is interrupted in the middle of these calls.
     */
    @Override
    public void extractAll() throws InterruptedException {
        // Posts come first, then side pages, then links. An interruption thrown in extractPosts() or
        // extractPages() skips everything after it.
        extractPosts();
        extractPages();
        extractLinks();
    }

    /**
     * This method will set the status for the blog using a
     * {@link BlogfaPublisher}: a notification post is published first and then
     * the template is updated.
     *
     * @param siteUrl
     *            the address of the new weblog that is passed to the publisher.
     */
    @Override
    public void redirectTo(final String siteUrl) throws NetworkException {
        final BlogfaPublisher publisher = new BlogfaPublisher(this.data, this.httpClient, this.cleaner,
                this.progressListener, siteUrl);
        // The notification post is published before the template is changed.
        publisher.publishNotificationPost();
        publisher.updateTemplate();
    }
}
