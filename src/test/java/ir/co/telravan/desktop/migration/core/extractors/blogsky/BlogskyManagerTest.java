package ir.co.telravan.desktop.migration.core.extractors.blogsky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ir.co.telravan.BadCredentialsException;
import ir.co.telravan.StubFixture;
import ir.co.telravan.YamlUtil;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Link;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.ConsoleMessageSink;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Blogsky job (start = log in, waitForCompletion = posts with comments, links, pages) against the stand-in. */
class BlogskyManagerTest {

    @BeforeAll
    static void stub() throws Exception {
        StubFixture.start();
    }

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
        job.start();
        job.waitForCompletion();
        blog = YamlUtil.fromYaml(YamlUtil.toYaml(blog)); // what is saved is what is reloaded

        assertEquals(2, blog.getPosts().size()); // one a list page: the pager is followed
        Post show = blog.findPostByKey("8101");
        assertEquals("نمایشگاه نقاشی", show.getTitle());
        assertNotEquals(show.getTitle(), show.getAuthorName());
        assertEquals("<p>امروز به نمایشگاه رفتیم.</p>", show.getMainBody());
        assertEquals("<p>تابلوهای آبرنگ بهترین بودند.</p>", show.getExtraBody());
        assertEquals(new PersianDate(1392, 9, 14, 19, 30, 0), show.getPublishDate());
        assertEquals("هنر", show.getCategories().get(0).getName());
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
        assertEquals(Post.CommentSetting.DISABLED, concert.getCommentSetting());
        assertEquals(2, concert.getCategories().size());
        assertEquals(0, concert.getComments().size());

        SidePage about = blog.findSidePage("8201");
        assertEquals(SidePage.class, about.getClass());
        assertEquals("درباره من", about.getTitle());
        assertEquals("<p>عاشق هنر و موسیقی.</p>", about.getMainBody());
        assertEquals(new PersianDate(1392, 8, 1), about.getPublishDate());

        Link link = blog.findLinkByAddress("http://museum.example.org/");
        assertEquals("موزه هنرهای معاصر", link.getTitle());
        assertEquals("هنر", link.getCategory().getName());
    }

    @Test
    void wrongPasswordIsRefused() {
        BlogskyManager job = new BlogskyManager(blog("wrong"), new ConsoleMessageSink());
        assertThrows(BadCredentialsException.class, job::start);
    }
}
