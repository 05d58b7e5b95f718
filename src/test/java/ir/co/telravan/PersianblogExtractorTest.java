package ir.co.telravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.ConsoleMessageSink;

import org.junit.jupiter.api.Test;

/** The Persianblog job imports a post's comments from its comment address, over the pager's pages. */
class PersianblogExtractorTest {

    @Test
    void importsCommentsOfAllPagesOnceAcrossRuns() throws Exception {
        StubFixture.start();
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.PERSIANBLOG);
        blog.getSourceCredentials().setBlogName("shabnam");
        Post post = new Post(blog);
        post.initExtraction("601", 1);
        post.setCommentProxyAddress("http://persianblog.ir/Comments.aspx?blog=shabnam&post=601");
        blog.getPosts().add(post);

        for (int run = 0; run < 2; run++) {
            MigrationJob job = ImporterFactory.createExtractor(blog, new ConsoleMessageSink());
            job.start();
            job.waitForCompletion();
            blog = YamlUtil.fromYaml(YamlUtil.toYaml(blog)); // what is saved is what is reloaded
        }

        post = blog.findPostByKey("601");
        assertEquals(5, post.getComments().size());
        Comment first = post.findCommentById("c7001");
        assertEquals("پریسا", first.getAuthorName());
        assertEquals("parisa@example.com", first.getAuthorEmail());
        assertEquals("http://parisa.example.com", first.getAuthorWebSite());
        assertEquals("10.0.0.17", first.getAuthorIp());
        assertEquals("چه شعر قشنگی بود.", first.getBody());
        assertEquals("ممنون پریسا جان", first.getAuthorReply());
        assertEquals(new PersianDate(1392, 5, 3, 10, 20, 0), first.getPublishDate());
        assertEquals(first.getPublishDate().getCalendar().getTimeInMillis(), first.getExtractionDate().getTimeInMillis(), 1000);
        assertTrue(first.isVerified());
        assertFalse(post.findCommentById("c7003").isVerified()); // pending
        Comment last = post.findCommentById("c7005"); // on page 2
        assertEquals("بهرام", last.getAuthorName());
        assertEquals(new PersianDate(1392, 5, 12, 13, 15, 0), last.getPublishDate());
    }
}
