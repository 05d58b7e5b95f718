/*
 * Tests the provider's extractor end to end against a fixture started before all tests. A helper
 * logs in, extracts everything and returns the blog after a YAML round trip. The main test runs
 * the helper twice on the same blog. This shows that a second run adds no duplicate posts,
 * comments, categories, links or pages, and keeps category order within a post. A wrong password
 * must make authenticate throw.
 */
package ir.co.telravan.desktop.migration.core.extractors.mihanblog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.BadCredentialsException;
import ir.co.telravan.StubFixture;
import ir.co.telravan.YamlUtil;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.ConsoleMessageSink;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Mihanblog job (authenticate = log in, extractAll = extract) against the stand-in's dashboard. */
class MihanblogExtractorTest {

    @BeforeAll
    static void stub() throws Exception {
        StubFixture.start();
    }

    private static Blog blog(String password) {
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.MIHANBLOG);
        blog.getSourceCredentials().setBlogName("rezanotes");
        blog.getSourceCredentials().setUserName("reza");
        blog.getSourceCredentials().setPassword(password);
        return blog;
    }

    /**
     * Fills the given blog in place, then returns a copy reloaded from YAML. Callers continue with
     * the returned blog, as the second run below does.
     */
    private static Blog download(Blog blog) throws Exception {
        MihanblogExtractor job = new MihanblogExtractor(blog, new ConsoleMessageSink());
        job.authenticate();
        job.extractAll();
        // what is saved is what is reloaded
        return YamlUtil.fromYaml(YamlUtil.toYaml(blog));
    }

    @Test
    void extractsPostsCommentsLinksAndPagesOnceAcrossRuns() throws Exception {
        // The server accepts this password; wrongPasswordIsRefused uses one it refuses.
        Blog blog = download(blog("nargess-7"));

        assertEquals(3, blog.getPosts().size());
        Post notice = blog.findPostByKey("301");
        assertEquals("اطلاعیه مهم", notice.getTitle());
        assertEquals("<p>وبلاگ به زودی منتقل می شود.</p>", notice.getMainBody());
        assertEquals(new PersianDate(1392, 8, 1, 8, 15, 30), notice.getPublishDate());
        // Tags come back as one comma-joined string.
        assertEquals("انتقال,اطلاعیه", notice.getTags());
        assertTrue(notice.isPinnedToTop());
        assertFalse(notice.isProxy());
        Post locked = blog.findPostByKey("302");
        assertEquals("yas", locked.getPassword());
        assertEquals("<p>ادامه مطلب.</p>", locked.getExtraBody());
        assertEquals(Post.CommentSetting.VERIFICATION_REQUIRED, locked.getCommentSetting());
        assertEquals("خانواده", locked.getCategories().get(0).getName());
        assertEquals("اخبار", locked.getCategories().get(1).getName());
        Post trip = blog.findPostByKey("303");
        assertEquals("سفر", trip.getCategories().get(0).getName());
        // This post has three comments. The blog-wide count below is also three, so the other
        // posts carry none.
        assertEquals(3, trip.getComments().size());
        Comment first = trip.findCommentById("9001");
        assertEquals("نیما", first.getAuthorName());
        assertEquals("nima@example.com", first.getAuthorEmail());
        assertEquals("http://nima.example.com", first.getAuthorWebSite());
        assertEquals("چه عکس های زیبایی!", first.getBody());
        // The owner's reply is kept on the comment itself, not counted as a comment of its own.
        assertEquals("ممنون نیما", first.getAuthorReply());
        assertEquals(new PersianDate(1392, 8, 11, 9, 20, 0), first.getPublishDate());
        assertEquals(2, blog.getBlogLinks().size());
        assertEquals("خبرنامه", blog.findLinkByAddress("http://news.example.org/").getTitle());
        assertEquals(2, blog.getSidePageList().size());
        SidePage about = blog.findSidePage("41");
        assertEquals("درباره من", about.getTitle());
        assertEquals("about-me", about.getSlugAddress());
        assertEquals("<p>رضا، کوهنورد.</p>", about.getMainBody());

        // Second run over the already filled blog: every count must stay as it was.
        blog = download(blog);
        assertEquals(3, blog.getPosts().size());
        assertEquals(3, blog.countComments());
        // Post 302 brings two categories and post 303 one. A total of three means none was added
        // again on the rerun.
        assertEquals(3, blog.getPostCategories().size());
        assertEquals(2, blog.getBlogLinks().size());
        assertEquals(2, blog.getSidePageList().size());
        // The second category of post 302 is still in second place after the rerun.
        assertEquals("اخبار", blog.findPostByKey("302").getCategories().get(1).getName());
    }

    @Test
    void wrongPasswordIsRefused() {
        MihanblogExtractor job = new MihanblogExtractor(blog("wrong"), new ConsoleMessageSink());
        assertThrows(BadCredentialsException.class, job::authenticate);
    }
}
