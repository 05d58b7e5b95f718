/*
 * Runs the Persianblog extractor twice against the stub server's sample data and checks the saved
 * weblog field by field: three posts and six comments spread over two post-list pages and two
 * comment pages, with the second run adding no duplicates. An unknown weblog name must fail
 * authentication with NetworkException.
 */
package ir.co.telravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage.BlogPostStatus;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.ConsoleMessageSink;

import org.junit.jupiter.api.Test;

/**
 * The Persianblog job reads a weblog's posts from its public post list over the pager's pages, then
 * each post's comments from its comment address over that pager's pages.
 */
class PersianblogExtractorTest {

    /**
     * Only the provider and source blog name are set; every address asserted below is built from
     * that name.
     */
    private static Blog blog(String name) {
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.PERSIANBLOG);
        blog.getSourceCredentials().setBlogName(name);
        return blog;
    }

    @Test
    void importsPostsAndCommentsOfAllPagesOnceAcrossRuns() throws Exception {
        // Must come before the first extractor is made, since StubFixture throws if the program
        // read its proxy settings earlier.
        StubFixture.start();
        Blog blog = blog("shabnam");
        // The second run starts from the reloaded result of the first, so the counts below hold
        // only if a rerun merges instead of duplicating.
        for (int run = 0; run < 2; run++) {
            MigrationJob job = ImporterFactory.createExtractor(blog, new ConsoleMessageSink());
            job.authenticate();
            job.extractAll();
            // Round-trips through YAML so the second run and the assertions see only what saving
            // keeps.
            blog = YamlUtil.fromYaml(YamlUtil.toYaml(blog)); // what is saved is what is reloaded
        }

        // 3 posts and 6 comments in all; post 601 alone holds 5 of them.
        assertEquals(3, blog.getPosts().size());
        assertEquals(6, blog.countComments());
        Post newest = blog.findPostByKey("603");
        assertEquals("باران پاییزی", newest.getTitle());
        assertEquals("<p>باران آمد و کوچه بوی خاک گرفت.</p>", newest.getMainBody());
        assertEquals(new PersianDate(1392, 7, 15, 19, 45, 0), newest.getPublishDate());
        assertEquals("http://shabnam.persianblog.ir/post/603/", newest.getProxyAddress());
        assertFalse(newest.isProxy());
        assertEquals(BlogPostStatus.PUBLISHED, newest.getBlogPostStatus()); // only published posts are listed
        Post post = blog.findPostByKey("601"); // on list page 2
        assertEquals("شعر تابستان", post.getTitle());
        assertEquals(new PersianDate(1392, 5, 2, 21, 30, 0), post.getPublishDate());
        assertEquals("http://persianblog.ir/Comments.aspx?blog=shabnam&post=601", post.getCommentProxyAddress());
        assertEquals(5, post.getComments().size());
        Comment first = post.findCommentById("c7001");
        assertEquals("پریسا", first.getAuthorName());
        assertEquals("parisa@example.com", first.getAuthorEmail());
        assertEquals("http://parisa.example.com", first.getAuthorWebSite());
        assertEquals("10.0.0.17", first.getAuthorIp());
        assertEquals("چه شعر قشنگی بود.", first.getBody());
        assertEquals("ممنون پریسا جان", first.getAuthorReply());
        assertEquals(new PersianDate(1392, 5, 3, 10, 20, 0), first.getPublishDate());
        // The extraction date is compared with the publish date, allowing 1000 ms of difference.
        assertEquals(first.getPublishDate().getCalendar().getTimeInMillis(), first.getExtractionDate().getTimeInMillis(), 1000);
        assertTrue(first.isVerified());
        // A pending comment is still imported, but marked unverified.
        assertFalse(post.findCommentById("c7003").isVerified()); // pending
        Comment last = post.findCommentById("c7005"); // on comment page 2
        assertEquals("بهرام", last.getAuthorName());
        assertEquals(new PersianDate(1392, 5, 12, 13, 15, 0), last.getPublishDate());

        // A name absent from the stub data; the failure shows at authenticate, not at
        // createExtractor.
        MigrationJob unknown = ImporterFactory.createExtractor(blog("nobody"), new ConsoleMessageSink());
        assertThrows(NetworkException.class, unknown::authenticate);
    }
}
