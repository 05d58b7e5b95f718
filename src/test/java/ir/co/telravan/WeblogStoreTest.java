package ir.co.telravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.desktop.common.lang.SupportedLanguage;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Category;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Link;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Keeps weblogs in a data directory through WeblogStore and reads them back as the next start does.
 */
class WeblogStoreTest {

    private static Blog blog(SupportedProvider provider, String name) {
        Blog blog = new Blog();
        blog.setProvider(provider);
        blog.getSourceCredentials().setBlogName(name);
        blog.getSourceCredentials().setUserName("user-" + name);
        return blog;
    }

    private static Calendar at(long millis) {
        Calendar calendar = PersianDate.getIranCalendar();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Test
    void reloadKeepsEveryKindOfItem(@TempDir Path dir) throws Exception {
        Blog blog = blog(SupportedProvider.BLOGSKY, "foo");
        blog.getSourceCredentials().setPassword("s3cret:pw");
        blog.getTargetCredentials().setBlogName("bar");
        blog.getTargetCredentials().setPassword("migration-key");
        blog.setExtractionDate(at(1400000000000L));
        blog.setUploadDate(at(1400500000000L));

        Category travel = new Category("travel");
        Category mountains = new Category("mountains", travel);
        blog.getPostCategories().add(travel);
        Category friends = new Category("friends");
        blog.getLinkCategories().add(friends);

        Post post = new Post(blog);
        post.initExtraction("11", 1);
        post.setTitle("Damavand");
        // A body over snakeyaml's default limit of 3 MB.
        post.setMainBody("متن ".repeat(800_000));
        post.setPassword("post-pw");
        post.setProxy(false);
        post.setPublishDate(new PersianDate(1392, 7, 12, 10, 20, 30));
        post.getCategories().add(mountains);
        Comment comment = new Comment(post);
        comment.initExtraction("21", 1);
        // A control character, which YAML cannot print as it is.
        comment.setBody("nice\u0001");
        comment.setPublishDate(new PersianDate(1392, 7, 13, 9, 0, 0));
        post.getComments().add(comment);
        blog.getPosts().add(post);

        SidePage page = new SidePage(blog);
        page.initExtraction("about", 1);
        page.setPassword("page-pw");
        page.getCategories().add(travel);
        blog.getSidePages().add(page);

        Link link = new Link(blog);
        link.setAddress("http://friend.example");
        link.setCategory(friends);
        blog.getBlogLinks().add(link);
        Link daily = new Link(blog);
        daily.setDaily(true);
        daily.setPublishDate(new PersianDate(1392, 8, 1));
        blog.getDailyLinks().add(daily);

        new WeblogStore(dir.toString()).addWeblog(blog);
        String stored = Files.readString(dir.resolve("foo.BLOGSKY.yaml"));
        assertFalse(stored.contains("s3cret"));

        List<Blog> loaded = new WeblogStore(dir.toString()).getWeblogs();
        assertEquals(1, loaded.size());
        Blog reloaded = loaded.get(0);
        assertEquals(blog.toMap(), reloaded.toMap());
        assertEquals("s3cret:pw", reloaded.getSourceCredentials().getPassword());
        assertEquals("migration-key", reloaded.getTargetCredentials().getPassword());
        assertEquals(1400000000000L, reloaded.getExtractionDate().getTimeInMillis());
        assertEquals(1400500000000L, reloaded.getUploadDate().getTimeInMillis());
        Post reloadedPost = reloaded.findPostByKey("11");
        assertEquals(post.getMainBody(), reloadedPost.getMainBody());
        assertEquals("travel", reloadedPost.getCategories().get(0).getParent().getName());
        assertEquals("page-pw", reloaded.findSidePage("about").getPassword());
        assertEquals("friends", reloaded.getBlogLinks().get(0).getCategory().getName());
    }

    @Test
    void passwordWrittenPlainInTheFileIsReadAsItIs(@TempDir Path dir) throws Exception {
        new WeblogStore(dir.toString()).addWeblog(blog(SupportedProvider.BLOGSKY, "foo"));
        Path file = dir.resolve("foo.BLOGSKY.yaml");
        // passwords typed into the file by hand, not encrypted, with a ':' in them
        Files.writeString(file, Files.readString(file).replaceAll("password: '[^']*'", "password: 'golab:42'"));

        Blog reloaded = new WeblogStore(dir.toString()).getWeblogs().get(0);
        assertEquals("golab:42", reloaded.getSourceCredentials().getPassword());
        assertEquals("golab:42", reloaded.getTargetCredentials().getPassword());
    }

    @Test
    void deletedWeblogLeavesTheListAndTheDirectory(@TempDir Path dir) {
        File data = dir.resolve("data").toFile();
        WeblogStore store = new WeblogStore(data.getPath());
        Blog kept = blog(SupportedProvider.BLOGFA, "kept");
        // WordPress names are kept as typed, so this one may hold "/" and ":".
        Blog deleted = blog(SupportedProvider.WORDPRESS, "http://gone.wordpress.com");
        store.addWeblog(kept);
        store.addWeblog(deleted);
        assertEquals(2, new WeblogStore(data.getPath()).getWeblogs().size());

        store.deleteWeblog(deleted);

        assertEquals(List.of(kept), store.getWeblogs());
        assertEquals(List.of("kept.BLOGFA.yaml", "manifest.bm"), List.of(data.list()).stream().sorted().toList());
        List<Blog> reloaded = new WeblogStore(data.getPath()).getWeblogs();
        assertEquals(1, reloaded.size());
        assertEquals("kept", reloaded.get(0).getSourceCredentials().getBlogName());
    }

    @Test
    void missingFilesAreSkippedAndReadFilesClosed(@TempDir Path dir) throws Exception {
        File data = dir.resolve("data").toFile();
        WeblogStore store = new WeblogStore(data.getPath());
        store.addWeblog(blog(SupportedProvider.BLOGFA, "kept"));
        store.addWeblog(blog(SupportedProvider.BLOGSKY, "removed"));
        Files.delete(data.toPath().resolve("removed.BLOGSKY.yaml")); // e.g. by hand
        List<Blog> reloaded = new WeblogStore(data.getPath()).getWeblogs();
        assertEquals(1, reloaded.size());
        assertEquals("kept", reloaded.get(0).getSourceCredentials().getBlogName());

        TextFileResource text = new TextFileResource(dir.resolve("note.txt").toString(), SupportedLanguage.ENGLISH);
        assertNull(text.getText());
        assertTrue(ResourceProvider.getResourceLoader().write(text, "سلام\nدنیا"));
        assertEquals("سلام\nدنیا", text.getText());

        YamlResource<Map<String, Object>> yaml = new YamlResource<>(data.toPath().resolve("kept.BLOGFA.yaml").toFile());
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long open = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 100; i++) {
            assertEquals("kept", ((Map<?, ?>) yaml.getValue().get("sourceCredentials")).get("blogName"));
        }
        assertTrue(os.getOpenFileDescriptorCount() - open < 10, "files left open");
        assertNull(new YamlResource<Object>(dir.resolve("none.yaml").toFile()).getValue());
    }
}
