/*
 * Tests uploading a whole blog to a target service served by a fixture that records stored entries
 * per blog and kind. A helper builds a blog with two posts, a nested category, tags, a comment and
 * a reply to it, a side page, one daily link and one ordinary link. The server is shared by every
 * test, so counts taken before sending serve as offsets and only entries added by the current test
 * are checked. One test uploads, reloads through YAML, edits a post and uploads again. The other
 * uses a wrong key and checks that nothing is stored and that sending returns false.
 */
package ir.co.telravan.desktop.migration.core.uploader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.StubFixture;
import ir.co.telravan.YamlUtil;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Category;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Link;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.UploadMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.StubServer;
import stubs.TargetHost;

/** The upload (console u, GUI UploadWorker) through WeblogSender against the stand-in's target service. */
class WeblogSenderTest {
    /**
     * Kept from the fixture start so tests can read what the server has stored.
     */
    private static StubServer server;

    @BeforeAll
    static void stub() throws Exception {
        server = StubFixture.start();
    }

    private static Blog blog(String targetBlog, String key) {
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.BLOGFA);
        blog.getTargetCredentials().setBlogName(targetBlog);
        blog.getTargetCredentials().setUserName("u1");
        blog.getTargetCredentials().setPassword(key);
        Post first = post(blog, "First", new PersianDate(1392, 6, 21, 18, 40, 0));
        // Category B has parent A, so the stored post must carry the path A/B.
        first.getCategories().add(new Category("B", new Category("A")));
        first.setTags("x, y");
        Comment parent = comment(first, "c1", "Nice post");
        // The second comment replies to the first through its internal id.
        comment(first, "c2", "Thanks").setInReplyTo(parent.getInternalId());
        post(blog, "Second", new PersianDate(1392, 7, 2, 11, 0, 0));
        SidePage page = new SidePage(blog);
        page.initExtraction("about", 1);
        page.setTitle("About");
        page.setMainBody("About me");
        blog.getSidePages().add(page);
        blog.getDailyLinks().add(link(blog, "Daily", true));
        blog.getBlogLinks().add(link(blog, "Friend", false));
        return blog;
    }

    private static Post post(Blog blog, String title, PersianDate date) {
        Post post = new Post(blog);
        post.initExtraction(title, 1);
        post.setTitle(title);
        post.setAuthorName("sara");
        post.setMainBody("<p>" + title + " body</p>");
        post.setPublishDate(date);
        blog.getPosts().add(post);
        return post;
    }

    private static Comment comment(Post post, String id, String body) {
        Comment comment = new Comment(post);
        comment.initExtraction(id, 1);
        comment.setAuthorName("reader " + id);
        comment.setBody(body);
        post.getComments().add(comment);
        return comment;
    }

    private static Link link(Blog blog, String title, boolean daily) {
        Link link = new Link(blog);
        link.initExtraction(title, 1);
        link.setTitle(title);
        link.setAddress("http://" + title.toLowerCase() + ".example/");
        link.setDaily(daily);
        return link;
    }

    /** What the stand-in holds of this kind, past the first {@code from} entries (stored before this test). */
    private static List<TargetHost.Entry> stored(String kind, int from) {
        List<TargetHost.Entry> all = server.host(TargetHost.class).entries("newblog", kind);
        return all.subList(from, all.size());
    }

    private static List<String> send(Blog blog) {
        List<String> messages = new ArrayList<>();
        // Records only message keys; the boolean that sendWeblog returns is ignored here.
        new WeblogSender(blog).sendWeblog((message, text) -> messages.add(message.getKey()));
        return messages;
    }

    @Test
    void uploadsEveryEntityOnceAndKeepsIdsAndEditLinks() throws Exception {
        Blog blog = blog("newblog", "migkey-123");
        // Counts taken before sending, used as offsets because the server keeps entries from
        // earlier tests.
        int p = stored("post", 0).size(), c = stored("comment", 0).size(), d = stored("daily-link", 0).size();
        int l = stored("link", 0).size(), s = stored("page", 0).size();
        List<String> messages = send(blog);
        // The only check on messages is that no internal error was reported; the stored entries
        // carry the rest.
        assertFalse(messages.contains(UploadMessage.INTERNAL_ERROR.getKey()), messages.toString());

        List<TargetHost.Entry> posts = stored("post", p);
        assertEquals(List.of("First", "Second"), posts.stream().map(e -> e.text("title")).toList());
        // The term attribute must hold A/B, the parent category before the child.
        assertTrue(posts.get(0).xml().contains("term=\"A/B\""), posts.get(0).xml());
        List<TargetHost.Entry> comments = stored("comment", c);
        assertEquals(2, comments.size());
        // The second stored comment is the reply, and its XML must reference the id the server
        // gave the first comment.
        assertTrue(comments.get(1).xml().contains("ref=\"" + comments.get(0).id + "\""), comments.get(1).xml());
        assertEquals("About", stored("page", s).get(0).text("title"));
        assertEquals("Daily", stored("daily-link", d).get(0).text("title"));
        assertEquals("Friend", stored("link", l).get(0).text("title"));

        // the ids and edit links are kept with the weblog
        blog = YamlUtil.fromYaml(YamlUtil.toYaml(blog));
        Post first = blog.getPosts().get(0);
        // After the round trip, both the atom id and the edit link equal the server's entry id.
        assertEquals(posts.get(0).id, first.getAtomId());
        assertEquals(posts.get(0).id, first.getAtomEditUrl());
        assertEquals(comments.get(1).id, first.getComments().get(1).getAtomId());

        // a second upload sends nothing new; a changed post goes to its edit link
        first.setTitle("First, edited");
        // The post is edited and flagged as changed before the second send, which must return
        // true.
        first.setChangedSinceLastUpload(true);
        assertTrue(new WeblogSender(blog).sendWeblog((message, text) -> { }));
        posts = stored("post", p);
        // Still two posts, with the first retitled, so the edit replaced the stored entry instead
        // of adding a third.
        assertEquals(List.of("First, edited", "Second"), posts.stream().map(e -> e.text("title")).toList());
        // Comment and daily-link counts are unchanged, so items already uploaded were not sent
        // again.
        assertEquals(2, stored("comment", c).size());
        assertEquals(1, stored("daily-link", d).size());
    }

    @Test
    void wrongMigrationKeyIsRefusedAndNothingIsSent() {
        Blog blog = blog("newblog", "wrong-key");
        // testConnection reports false for the wrong key.
        assertFalse(new WeblogSender(blog).testConnection());
        int before = stored("post", 0).size();
        List<String> messages = send(blog);
        assertTrue(messages.contains(UploadMessage.AUTHENTICATION_ERROR.getKey()), messages.toString());
        // The post count is the same as before sending, so no post was stored.
        assertEquals(before, stored("post", 0).size());
        assertEquals("", blog.getPosts().get(0).getAtomId());
        // the caller (UploadWorker) learns that the sending stopped
        assertFalse(new WeblogSender(blog).sendWeblog((message, text) -> { }));
    }
}
