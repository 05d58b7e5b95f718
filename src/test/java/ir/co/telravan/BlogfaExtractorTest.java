/*
 * Runs BlogfaExtractor against the server that StubFixture starts once before the tests. With the
 * right password, the extracted blog goes through a YAML round trip, and its posts, comments, side
 * pages and links are checked. With a wrong password, authenticate throws BadCredentialsException.
 */
package ir.co.telravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.ConsoleMessageSink;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The console's Blogfa job (authenticate = log in, extractAll = extract) against the stand-in's desktop panel. */
class BlogfaExtractorTest {

    @BeforeAll
    static void stub() throws Exception {
        StubFixture.start();
    }

    /**
     * Blog name and user name are both "sara", so the tests differ only in the password.
     */
    private static Blog blog(String password) {
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.BLOGFA);
        blog.getSourceCredentials().setBlogName("sara");
        blog.getSourceCredentials().setUserName("sara");
        blog.getSourceCredentials().setPassword(password);
        return blog;
    }

    @Test
    void extractsPostsCommentsPagesAndLinks() throws Exception {
        // With this password the test expects authenticate and extractAll to succeed; the refused
        // case uses "wrong".
        Blog blog = blog("golab-42");
        BlogfaExtractor job = new BlogfaExtractor(blog, new ConsoleMessageSink());
        job.authenticate();
        job.extractAll();
        // what is saved is what is reloaded
        blog = YamlUtil.fromYaml(YamlUtil.toYaml(blog));

        Post trip = blog.findPostByKey("1001");
        assertEquals("سفر به اصفهان", trip.getTitle());
        assertEquals(new PersianDate(1392, 6, 21, 18, 40, 0), trip.getPublishDate());
        assertEquals("سفر", trip.getCategories().get(0).getName());
        // Comment 5001 carries both the commenter's text and the blog author's reply in one
        // Comment.
        assertEquals(2, trip.getComments().size());
        Comment first = trip.findCommentById("5001");
        assertEquals("مریم", first.getAuthorName());
        assertEquals("maryam@example.com", first.getAuthorEmail());
        assertEquals("ممنون مریم جان", first.getAuthorReply());
        assertEquals("عکس ها عالی بود!", first.getBody());
        assertEquals(new PersianDate(1392, 6, 22, 9, 15, 0), first.getPublishDate());
        // Post 1002 must keep its draft status, and post 1003 its post password.
        assertEquals(SidePage.BlogPostStatus.DRAFT, blog.findPostByKey("1002").getBlogPostStatus());
        Post locked = blog.findPostByKey("1003");
        assertEquals("rose", locked.getPassword());
        // Tags come back as a single comma-joined string with no spaces.
        assertEquals("دوستان,خاطره", locked.getTags());
        assertEquals(2, locked.getCategories().size());

        assertEquals(2, blog.getSidePageList().size());
        SidePage about = blog.getSidePageList().get(0);
        assertEquals("درباره من", about.getTitle());
        assertEquals("about", about.getSlugAddress());
        assertTrue(about.getMainBody().contains("سارا هستم"));
        // Daily links and blog links are kept in separate lists, and a link can be found by its
        // address.
        assertEquals(2, blog.getDailyLinks().size());
        assertEquals(2, blog.getBlogLinks().size());
        assertEquals("وبلاگ مریم", blog.findLinkByAddress("http://maryam.example.com/").getTitle());
    }

    @Test
    void wrongPasswordIsRefused() {
        BlogfaExtractor job = new BlogfaExtractor(blog("wrong"), new ConsoleMessageSink());
        // The method reference serves as the Executable; the assertion passes if authenticate
        // throws this exception type or a subtype.
        assertThrows(BadCredentialsException.class, job::authenticate);
    }
}
