/*
 * Uploads small Blogfa weblogs to the stub server's target host and checks the jobs run on them
 * afterwards: BlogCleaner removing posts only or everything, BlogDownloader saving each feed page
 * into data/ and stopping after the last, and BlogfaExtractor.redirectTo posting a notice and a
 * canonical link on the source blog. The stored helper counts what the target host holds for the
 * target blog "newblog", so each assertion reads the server's state, not the Blog object.
 */
package ir.co.telravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Link;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.uploader.WeblogSender;
import ir.co.telravan.desktop.migration.core.util.messaging.ConsoleMessageSink;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.BlogfaHost;
import stubs.StubServer;
import stubs.TargetHost;

/** The jobs on a weblog that has been uploaded: clean the target (C, POSTS), download it (bd), redirect notice (s). */
class TargetAccountTest {
    /**
     * StubFixture.start returns the same server each time, and all three tests write to the same
     * target blog on it.
     */
    private static StubServer server;

    @BeforeAll
    static void stub() throws Exception {
        // Runs before any test so the proxy settings are set before the program first reads them.
        server = StubFixture.start();
    }

    /**
     * Every weblog built here goes to the same target name and credentials; only the source name
     * and post count vary, with posts keyed p1 to pN, titled "Post N" and bodied "<p>body N</p>".
     */
    private static Blog blog(String sourceName, int posts) {
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.BLOGFA);
        blog.getSourceCredentials().setBlogName(sourceName);
        blog.getSourceCredentials().setUserName("sara");
        blog.getSourceCredentials().setPassword("golab-42");
        blog.getTargetCredentials().setBlogName("newblog");
        blog.getTargetCredentials().setUserName("u1");
        blog.getTargetCredentials().setPassword("migkey-123");
        for (int i = 1; i <= posts; i++) {
            Post post = new Post(blog);
            post.initExtraction("p" + i, 1);
            post.setTitle("Post " + i);
            post.setMainBody("<p>body " + i + "</p>");
            blog.getPosts().add(post);
        }
        return blog;
    }

    private static int stored(String kind) {
        return server.host(TargetHost.class).entries("newblog", kind).size();
    }

    @Test
    void cleanPostsLeavesPagesAndLinksThenCleanAllEmptiesTheAccount() {
        Blog blog = blog("sara", 2);
        Comment comment = new Comment(blog.getPosts().get(0));
        comment.initExtraction("c1", 1);
        comment.setBody("Nice");
        blog.getPosts().get(0).getComments().add(comment);
        SidePage page = new SidePage(blog);
        page.initExtraction("about", 1);
        page.setTitle("About");
        page.setMainBody("About me");
        blog.getSidePages().add(page);
        // One daily and one ordinary link, keyed "ltrue" and "lfalse" so the two keys differ.
        for (boolean daily : new boolean[] { true, false }) {
            Link link = new Link(blog);
            link.initExtraction("l" + daily, 1);
            link.setTitle("Link");
            link.setAddress("http://link.example/");
            link.setDaily(daily);
            (daily ? blog.getDailyLinks() : blog.getBlogLinks()).add(link);
        }
        new WeblogSender(blog).sendWeblog(new ConsoleMessageSink());
        // The upload may leave more than one of a kind (only "at least" is asserted), so later
        // checks compare with these counts.
        int pages = stored("page"), links = stored("link"), dailyLinks = stored("daily-link");
        assertTrue(stored("post") >= 2 && pages >= 1 && links >= 1 && dailyLinks >= 1);

        // cleanPosts must empty the posts alone: pages and both kinds of link stay as counted.
        new BlogCleaner(blog).cleanPosts();
        assertEquals(0, stored("post"));
        assertEquals(List.of(pages, links, dailyLinks), List.of(stored("page"), stored("link"), stored("daily-link")));

        // cleanAll must also remove comments, so every kind ends at zero.
        new BlogCleaner(blog).cleanAll();
        for (String kind : List.of("post", "comment", "page", "link", "daily-link"))
            assertEquals(0, stored(kind), kind);
    }

    @Test
    void downloadAllWritesEveryFeedPageAndStops() throws Exception {
        // the stand-in's feed lists 3 entries a page
        Blog blog = blog("h12-download", 4);
        // With 3 entries a feed page, these 4 posts give page 0 with 3 entries and a rel="next"
        // link, and page 1 with Post 4; no page 2 may be written.
        new WeblogSender(blog).sendWeblog(new ConsoleMessageSink());
        assertEquals(4, stored("post"));
        // Relative to the working directory; created in case it is absent, and the written files
        // are removed in the finally block.
        Path data = Path.of("data");
        Files.createDirectories(data);
        try {
            new BlogDownloader(blog).downloadAll();
            assertTrue(Files.readString(data.resolve("h12-download_0.xml")).contains("rel=\"next\""));
            assertTrue(Files.readString(data.resolve("h12-download_1.xml")).contains("Post 4"));
            assertFalse(Files.exists(data.resolve("h12-download_2.xml")));
            // The titles file holds one title per line, in post order.
            assertEquals(List.of("Post 1", "Post 2", "Post 3", "Post 4"),
                    Files.readAllLines(data.resolve("h12-download_titles.xml")));
        } finally {
            // _2.xml is included so a wrongly written third page is removed too.
            for (String file : List.of("_0.xml", "_1.xml", "_2.xml", "_titles.xml"))
                Files.deleteIfExists(data.resolve("h12-download" + file));
        }
    }

    @Test
    void redirectNoticeGoesOnTheBlogfaBlogAndItsTemplate() throws Exception {
        // No posts are needed; only the source account and the target name matter here.
        Blog blog = blog("sara", 0);
        BlogfaExtractor job = new BlogfaExtractor(blog, new ConsoleMessageSink());
        job.authenticate();
        job.redirectTo(blog.getTargetUrl());

        // Reads the source account straight from the stub's Blogfa host to see what redirectTo
        // changed.
        Map<String, Object> sara = BlogfaHost.blog(server.host(BlogfaHost.class).account("sara"));
        Map<String, Object> moved = BlogfaHost.list(sara, "posts").stream()
                .filter(post -> "MOVED".equals(post.get("title"))).findFirst().orElseThrow();
        assertTrue(moved.get("body").toString().contains("<a href='http://newblog.blog.ir'>"), moved.toString());
        // The canonical link must come right after "<head>" and a line break.
        assertTrue(sara.get("template").toString()
                .contains("<head>\n<link rel=\"canonical\" type=\"text/html\" href=\"http://newblog.blog.ir\"/>"));
    }
}
