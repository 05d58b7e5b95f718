/*
 * Tests the provider's job and its separate extractors against a fixture started once before all
 * tests. The full test logs in, extracts everything, round-trips the blog through YAML, and checks
 * posts, comments, a side page and a link. Other tests drive single extractors, either with a
 * client that has not signed in or with a proxy client that returns one fixed page. These check
 * the messages reported when a list cannot be fetched and how label lines without a colon are
 * read. A wrong password must make authenticate throw.
 */
package ir.co.telravan.desktop.migration.core.extractors.blogsky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ir.co.telravan.BadCredentialsException;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.StubFixture;
import ir.co.telravan.YamlUtil;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Link;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.common.resource.api.LogMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.CommonMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.ConsoleMessageSink;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Blogsky job (authenticate = log in, extractAll = posts with comments, links, pages) against the stand-in. */
class BlogskyManagerTest {

    /**
     * Runs once before any test in the class; the tests that log in or fetch need the fixture
     * running.
     */
    @BeforeAll
    static void stub() throws Exception {
        StubFixture.start();
    }

    /**
     * The blog name and user name get the same value; only the password varies between tests.
     */
    private static Blog blog(String password) {
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.BLOGSKY);
        blog.getSourceCredentials().setBlogName("example-blog");
        blog.getSourceCredentials().setUserName("example-blog");
        blog.getSourceCredentials().setPassword(password);
        return blog;
    }

    @Test
    void extractsPostsCommentsPagesAndLinks() throws Exception {
        Blog blog = blog("<password>");
        BlogskyManager job = new BlogskyManager(blog, new ConsoleMessageSink());
        job.authenticate();
        job.extractAll();
        // Round trip through YAML, so the checks apply to what would be reloaded from storage, not
        // only to the live objects.
        blog = YamlUtil.fromYaml(YamlUtil.toYaml(blog)); // what is saved is what is reloaded

        assertEquals(2, blog.getPosts().size()); // one a list page: the pager is followed
        Post show = blog.findPostByKey("8101");
        assertEquals("نمایشگاه نقاشی", show.getTitle());
        // The author name must not have been filled from the title.
        assertNotEquals(show.getTitle(), show.getAuthorName());
        assertEquals("<p>امروز به نمایشگاه رفتیم.</p>", show.getMainBody());
        assertEquals("<p>تابلوهای آبرنگ بهترین بودند.</p>", show.getExtraBody());
        assertEquals(new PersianDate(1392, 9, 14, 19, 30, 0), show.getPublishDate());
        assertEquals("هنر", show.getCategories().get(0).getName());
        // After extractAll the post is no longer marked as a proxy.
        assertFalse(show.isProxy());
        assertEquals(2, show.getComments().size());
        Comment comment = show.findCommentById("9501");
        assertEquals("کاش من هم می آمدم.", comment.getBody());
        assertEquals("arash@example.com", comment.getAuthorEmail());
        assertEquals("http://arash.example.com", comment.getAuthorWebSite());
        assertEquals("آرش", comment.getAuthorName());
        assertEquals(new PersianDate(1392, 9, 15, 8, 10, 0), comment.getPublishDate());
        Post concert = blog.findPostByKey("8102");
        assertEquals("setar", concert.getPassword());
        // The password-protected post has comments disabled, two categories and no comments.
        assertEquals(Post.CommentSetting.DISABLED, concert.getCommentSetting());
        assertEquals(2, concert.getCategories().size());
        assertEquals(0, concert.getComments().size());

        SidePage about = blog.findSidePage("8201");
        // Compared with equals on the class, so an instance of a subclass would fail this check.
        assertEquals(SidePage.class, about.getClass());
        assertEquals("درباره من", about.getTitle());
        assertEquals("<p>عاشق هنر و موسیقی.</p>", about.getMainBody());
        assertEquals(new PersianDate(1392, 8, 1), about.getPublishDate());

        Link link = blog.findLinkByAddress("http://museum.example.org/");
        assertEquals("موزه هنرهای معاصر", link.getTitle());
        assertEquals("هنر", link.getCategory().getName());
    }

    @Test
    void aListThatCannotBeFetchedIsReported() {
        // a client that has not signed in: the panel answers its list requests with the login page's redirect
        HttpClient client = HttpFetcher.createClient();
        Blog blog = blog("<password>");
        // The sink records every message object in order, so the assertion below checks both which
        // messages were reported and their sequence.
        List<LogMessage> messages = new ArrayList<>();
        MessageSink sink = (message, text) -> messages.add(message);
        new BlogskyPostExtractor(client, blog, new HtmlCleaner(), sink).extractPostProxies(null);
        new BlogskyPageExtractor(client, blog, new HtmlCleaner(), sink).extractPageProxies(null);

        // Each extractor reports its start message followed by one network error, first for the
        // post list and then for the page list.
        assertEquals(List.of(ExtractorMessage.EXTRACT_POST_URLS, CommonMessage.NETWORK_ERROR,
                ExtractorMessage.EXTRACT_PAGE_URLS, CommonMessage.NETWORK_ERROR), messages);
    }

    /** A client that answers every address with 200 and the given page. */
    private static HttpClient answering(String page) {
        // A dynamic proxy for HttpResponse: getStatusCode returns 200, getBody returns the given
        // page, and every other method returns null.
        HttpResponse reply = (HttpResponse) Proxy.newProxyInstance(HttpResponse.class.getClassLoader(),
                new Class<?>[] { HttpResponse.class },
                (proxy, method, args) -> method.getName().equals("getStatusCode") ? (Object) 200
                        : method.getName().equals("getBody") ? page : null);
        // The client proxy's fetch returns that same response for any request; its other methods
        // return null.
        return (HttpClient) Proxy.newProxyInstance(HttpClient.class.getClassLoader(), new Class<?>[] { HttpClient.class },
                (proxy, method, args) -> method.getName().equals("fetch") ? reply : null);
    }

    @Test
    void aLabelLineWithoutAColonIsReadWhole() {
        Blog blog = blog("<password>");
        MessageSink sink = (message, text) -> { };
        // The link's category label sits in a div with no colon, and it must still be taken whole
        // as the category name.
        new BlogskyLinkExtractor(answering("<div class='well'><div><span>موزه</span></div><div><div><a href='http://museum.example.org/'>"
                + "موزه</a></div><div>هنر</div></div></div>"), sink, new HtmlCleaner(), blog).extractLinks(null);
        assertEquals("هنر", blog.findLinkByAddress("http://museum.example.org/").getCategory().getName());

        Post post = new Post(blog);
        post.setCommentProxyAddress("http://www.blogsky.com/example-blog/comment/index?p=8101");
        // The author is the second paragraph of the comment header, after the number paragraph;
        // the body sits in nested divs.
        new BlogskyCommentExtractor(answering("<div class='comment' data-approve='True' id='row-9501'><div><div></div><div></div>"
                + "<div><p>#۱</p><p>آرش</p></div></div><div><div><div>کاش من هم می آمدم.</div></div></div></div>"), sink,
                new HtmlCleaner(), blog).extractComments(post, null);
        // The author line has no colon and is kept whole as the name.
        assertEquals("آرش", post.findCommentById("9501").getAuthorName());
    }

    @Test
    void wrongPasswordIsRefused() {
        BlogskyManager job = new BlogskyManager(blog("wrong"), new ConsoleMessageSink());
        // A refused login makes authenticate throw instead of returning normally.
        assertThrows(BadCredentialsException.class, job::authenticate);
    }
}
