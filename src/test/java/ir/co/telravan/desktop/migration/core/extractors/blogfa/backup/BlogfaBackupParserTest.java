/*
 * Tests parsing of a backup HTML file into a blog's post list, using a sample file resolved from
 * the working directory. Each test builds a blog with only a provider and a source blog name. It
 * then runs the parser, with or without an exclusions file, and checks the posts it finds. The
 * cases cover reading the same file twice, a file with a heading but no posts, and an exclusion
 * that removes a post read by an earlier parse.
 */
package ir.co.telravan.desktop.migration.core.extractors.blogfa.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage.BlogPostStatus;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Blogfa backup file (samples/blogfa-backup.html), as the GUI and the console's bk read it. */
class BlogfaBackupParserTest {

    /**
     * A relative path, so it is resolved against the directory the tests run in.
     */
    private static final File SAMPLE = new File("samples/blogfa-backup.html");

    private static Blog blog() {
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.BLOGFA);
        blog.getSourceCredentials().setBlogName("nima");
        return blog;
    }

    @Test
    void readsThePostsOnce() throws Exception {
        Blog blog = blog();
        // The second argument is the exclusions file; null here means no address is excluded.
        new BlogfaBackupParser(SAMPLE, null, blog).parse();
        // a second read of the same file neither adds nor removes a post
        new BlogfaBackupParser(SAMPLE, null, blog).parse();

        // The sample holds two posts, so a count of two after two parses shows the second parse
        // did not append copies.
        assertEquals(2, blog.getPosts().size());
        Post first = blog.findPostByKey("http://nima.blogfa.com/post/1");
        assertEquals("آغاز سال نو", first.getTitle());
        assertEquals(new PersianDate(1392, 1, 5, 10, 20, 0), first.getPublishDate());
        // One post is published and the other is a draft, so status is read separately for each
        // post.
        assertEquals(BlogPostStatus.PUBLISHED, first.getBlogPostStatus());
        assertTrue(first.getMainBody().contains("سفره هفت سین را بچه ها چیدند"), first.getMainBody());
        assertTrue(first.getMainBody().contains("بیشتر بنویسم & عکس های سفرهای کلاس"), first.getMainBody());
        Post draft = blog.findPostByKey("http://nima.blogfa.com/post/2");
        assertEquals("برنامه اردوی تابستان", draft.getTitle());
        assertEquals(new PersianDate(1392, 3, 14, 19, 5, 0), draft.getPublishDate());
        assertEquals(BlogPostStatus.DRAFT, draft.getBlogPostStatus());
        assertTrue(draft.getMainBody().contains("غار علیصدر"), draft.getMainBody());
    }

    @Test
    void aFileWithoutPostsAddsNothing(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("backup.html");
        // the weblog's heading and no post yet
        Files.writeString(file, "<html><body><div align=\"center\">یادداشت های نیما</div><p>هنوز مطلبی نیست</p></body></html>");
        Blog blog = blog();

        new BlogfaBackupParser(file.toFile(), null, blog).parse();

        assertEquals(0, blog.getPosts().size());
    }

    @Test
    void excludedAddressDropsThePostAndItsStoredCopy(@TempDir Path dir) throws Exception {
        Blog blog = blog();
        new BlogfaBackupParser(SAMPLE, null, blog).parse();
        Path exclusions = dir.resolve("exclusions.txt");
        // The scheme in this line is upper case while the stored key is lower case.
        Files.writeString(exclusions, "HTTP://nima.blogfa.com/post/2\n");

        // The post is still dropped, so this match ignores that case difference. Parsing again
        // with the exclusions removes the post that the first parse added and leaves the other
        // one.
        new BlogfaBackupParser(SAMPLE, exclusions.toFile(), blog).parse();

        assertEquals(1, blog.getPosts().size());
        assertEquals("http://nima.blogfa.com/post/1", blog.getPosts().get(0).getExtractionId());
    }
}
