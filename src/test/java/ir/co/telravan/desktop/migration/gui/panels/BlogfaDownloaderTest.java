/*
 * Runs BlogfaDownloader for a weblog named "nima" against the stub server and checks the posts it
 * yields after a YAML round trip. A daemon thread answers No to every WarningDialog the download
 * opens. The crawl directory under data/ is deleted before and after each test, so each run starts
 * empty. The test checks the post count, a title, publish dates, the start, end and inner markup
 * of a body, that no template text is left in any body, and that a second download of the same
 * blog adds no posts.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.StubFixture;
import ir.co.telravan.WarningDialog;
import ir.co.telravan.YamlUtil;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.ConsoleMessageSink;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The GUI's Blogfa download (BlogfaDownloader: its two questions, the crawl of the weblog's public
 * pages into data/nima.blogfa.com, PostExtractor) against the stand-in. Needs a display.
 */
class BlogfaDownloaderTest {

    /**
     * Relative to the working directory; removeCrawl deletes it around each test.
     */
    private static final Path CRAWL = Paths.get("data", "nima.blogfa.com");

    @BeforeAll
    static void stub() throws Exception {
        // The returned server isn't kept, because the test only needs it running.
        StubFixture.start();
        // answers No to every question, as the user does with the No button
        Thread answers = new Thread(() -> {
            // Polls for the life of the JVM, since the download may open a question at any time;
            // setDaemon below keeps this thread from holding the JVM open.
            while (true) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof WarningDialog && window.isShowing()) {
                        WarningDialog dialog = (WarningDialog) window;
                        // The dialog is closed on the event thread, with the result set before it
                        // is hidden and disposed.
                        SwingUtilities.invokeLater(() -> {
                            dialog.setResult(false);
                            dialog.setVisible(false);
                            dialog.dispose();
                        });
                    }
                }
                try {
                    // Checks every 200 ms; if a dialog is still showing on the next pass before
                    // its queued close has run, that only queues another close of the same dialog.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        answers.setDaemon(true);
        answers.start();
    }

    @BeforeEach
    @AfterEach
    void removeCrawl() throws Exception {
        if (Files.exists(CRAWL)) {
            try (Stream<Path> files = Files.walk(CRAWL)) {
                // Reverse order lists children before their parents, so each directory is already
                // empty when File.delete reaches it.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test
    void turnsThePublicPagesIntoPostsOnce() throws Exception {
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.BLOGFA);
        blog.getSourceCredentials().setBlogName("nima");

        new BlogfaDownloader(new ConsoleMessageSink()).download(blog);
        // The YAML round trip checks the posts as they would be saved, and it replaces blog with
        // the copy that the second download then runs on.
        blog = YamlUtil.fromYaml(YamlUtil.toYaml(blog));

        assertEquals(4, blog.getPosts().size());
        Post yalda = blog.findPostByKey("http://nima.blogfa.com/post/6");
        assertEquals("شب یلدا", yalda.getTitle());
        assertEquals(new PersianDate(1392, 9, 30, 22, 10, 0), yalda.getPublishDate());
        assertTrue(yalda.getMainBody().startsWith("<p><b>بلندترین شب سال</b> را با پدربزرگ"), yalda.getMainBody());
        assertTrue(yalda.getMainBody().endsWith("امیدوارم زمستان خوبی پیش رو داشته باشیم.</p>"), yalda.getMainBody());
        // a void element is written without an end tag
        assertTrue(yalda.getMainBody().contains("معتکف پرده غیب<br>گو برون آی"), yalda.getMainBody());
        // A morning time on another post, converted with the Iran time zone: 09:30 here.
        assertEquals(new PersianDate(1392, 7, 12, 9, 30, 0), blog.findPostByKey("http://nima.blogfa.com/post/3").getPublishDate());
        // the extended part is on the post's own page
        assertTrue(blog.findPostByKey("http://nima.blogfa.com/post/5").getMainBody().contains("برنج و کلوچه"));
        for (Post post : blog.getPosts()) {
            // no header, menu, sidebar, footer or date line of the site template
            for (String template : new String[] { "یادداشت های نیما", "صفحه نخست", "آرشیو", "انجمن جغرافیا", "BlogFa.com", "نوشته شده در" }) {
                // Each assertion passes the body as its failure message, so a failure shows the
                // whole text.
                assertFalse(post.getMainBody().contains(template), post.getMainBody());
            }
        }

        // A second download on the reloaded blog, whose count staying at 4 shows that posts
        // already present aren't added again.
        new BlogfaDownloader(new ConsoleMessageSink()).download(blog);
        assertEquals(4, blog.getPosts().size());
    }
}
