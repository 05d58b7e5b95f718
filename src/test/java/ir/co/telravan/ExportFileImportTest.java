/*
 * Feeds the WordPress, Blogger and Movable Type sample exports under samples/ to the FileHandler
 * that ImporterFactory creates for the blog's provider, then checks the posts, comments,
 * categories and pages. importFile reads the unchanged sample, possibly several times into one
 * Blog, to show that repeats add nothing. importChanged first rewrites the text into a temporary
 * copy. Expected dates are built through date and local, so both sides are PersianDate values made
 * from an instant.
 */
package ir.co.telravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Category;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.SidePage.BlogPostStatus;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Imports the sample export files under samples/ through the program's FileHandlers.
 */
class ExportFileImportTest {

    /**
     * The same Blog receives every pass; "samples" is resolved against the working directory.
     */
    private static Blog importFile(SupportedProvider provider, String file, int times) {
        Blog blog = new Blog();
        blog.setProvider(provider);
        blog.getSourceCredentials().setBlogName("sample");
        blog.getSourceCredentials().setUserName("sample");
        FileHandler handler = ImporterFactory.createFileImporter(blog);
        for (int i = 0; i < times; i++) {
            handler.handle(new File("samples", file));
        }
        return blog;
    }

    /** Imports the sample file with each pair of (old, new) texts replaced in it. */
    private static Blog importChanged(SupportedProvider provider, String file, Path dir, String... replacements)
            throws IOException {
        // Pairs apply in order, each to the result of the previous one; an odd count makes
        // replacements[i + 1] throw ArrayIndexOutOfBoundsException.
        String text = Files.readString(Path.of("samples", file));
        for (int i = 0; i < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        // The copy keeps the sample's file name, only in the temporary directory.
        Path changed = Files.writeString(dir.resolve(file), text);
        Blog blog = new Blog();
        blog.setProvider(provider);
        blog.getSourceCredentials().setBlogName("sample");
        ImporterFactory.createFileImporter(blog).handle(changed.toFile());
        return blog;
    }

    /**
     * The instant is placed in a Calendar of the default zone before conversion, matching how
     * imported dates are compared.
     */
    private static PersianDate date(Instant instant) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(instant.toEpochMilli());
        return new PersianDate(calendar);
    }

    /** Wall-clock time without a zone, as WordPress and Movable Type write it. */
    private static PersianDate local(int y, int m, int d, int h, int min) {
        // For example, local(2014, 3, 1, 10, 0) is 10:00 in the zone of the machine running the
        // tests.
        return date(LocalDateTime.of(y, m, d, h, min).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Writes each category as "name;" or "name<parent;", e.g. "mountains<travel notes;" for a
     * child of "travel notes".
     */
    private static String names(List<Category> categories) {
        StringBuilder names = new StringBuilder();
        for (Category category : categories) {
            names.append(category.getName()).append(category.getParent() == null ? "" : "<" + category.getParent().getName()).append(';');
        }
        return names.toString();
    }

    @Test
    void importsWordpressExportOnceEvenWhenImportedTwice() {
        // Imported twice, yet the asserted counts match a single import.
        Blog blog = importFile(SupportedProvider.WORDPRESS, "wordpress.xml", 2);

        assertEquals("travel notes;books;", names(blog.getPostCategories()));
        assertEquals(2, blog.getPosts().size());
        Post post = blog.findPostByKey("11");
        assertEquals("Climbing Damavand", post.getTitle());
        assertEquals("climbing-damavand", post.getSlugAddress());
        assertEquals(local(2014, 3, 1, 10, 0), post.getPublishDate());
        // The post lists the child category and also its parent as its own entry.
        assertEquals("mountains<travel notes;travel notes;", names(post.getCategories()));
        assertEquals("hiking , iran trip", post.getTags());
        assertEquals(2, post.getComments().size());
        Comment first = post.findCommentById("21");
        Comment reply = post.findCommentById("22");
        assertEquals(local(2014, 3, 2, 9, 15), first.getPublishDate());
        assertEquals("192.0.2.10", first.getAuthorIp());
        // The reply refers to the first comment by its internal id, not by the export id "21".
        assertEquals(first.getInternalId(), reply.getInReplyTo());
        assertEquals(BlogPostStatus.DRAFT, blog.findPostByKey("12").getBlogPostStatus());
        assertEquals("books;", names(blog.findPostByKey("12").getCategories()));

        assertEquals(1, blog.getSidePages().size());
        SidePage page = blog.findSidePage("2");
        assertEquals("about", page.getSlugAddress());
        // The page date is given in UTC, unlike the zone-less post and comment times.
        assertEquals(date(Instant.parse("2014-02-02T07:00:00Z")), page.getPublishDate());
        assertFalse(page.isProxy());
    }

    @Test
    void wordpressKeepsStyleLinesAndCommentTextAsWritten(@TempDir Path dir) throws IOException {
        // Adds a multi-line style block after "dawn.", puts "+", "=" and "%25" into a comment
        // body, and makes the author name CDATA holding "C++ fan".
        Blog blog = importChanged(SupportedProvider.WORDPRESS, "wordpress.xml", dir,
                "dawn.", "dawn.\n<style>\np { color: red; }\n</style>",
                "Beautiful view from the top!", "1+1=2, 100%25 sure", "[CDATA[Sara]]", "[CDATA[C++ fan]]");

        Post post = blog.findPostByKey("11");
        String marker = WordpressImporter.LINE_MARKER;
        // Newlines inside the style block become WordpressImporter.LINE_MARKER, so the CSS lines
        // stay apart.
        assertTrue(post.getMainBody().contains("<style>" + marker + "p { color: red; }" + marker + "</style>"),
                post.getMainBody());
        Comment comment = post.findCommentById("21");
        // "%25" stays as written and "+" is not turned into a space.
        assertEquals("1+1=2, 100%25 sure", comment.getBody());
        assertEquals("C++ fan", comment.getAuthorName());
    }

    @Test
    void importsBloggerExportOnceEvenWhenImportedTwice() {
        Blog blog = importFile(SupportedProvider.BLOGGER, "blogger.xml", 2);
        // Blogger keys are the entry id, which begins with this prefix.
        String id = "tag:blogger.com,1999:blog-1234567890.";

        assertEquals("Travel notes;hiking;Books;", names(blog.getPostCategories()));
        assertEquals(2, blog.getPosts().size());
        Post post = blog.findPostByKey(id + "post-1111");
        // The offset +03:30 fixes the instant, so this expectation does not depend on the system
        // zone.
        assertEquals(date(OffsetDateTime.parse("2014-03-01T10:00+03:30").toInstant()), post.getPublishDate());
        assertEquals("Travel notes;hiking;", names(post.getCategories()));
        assertEquals(2, post.getComments().size());
        assertEquals(date(OffsetDateTime.parse("2014-03-02T11:40+03:30").toInstant()),
                post.findCommentById(id + "post-4444").getPublishDate());
        assertEquals(BlogPostStatus.DRAFT, blog.findPostByKey(id + "post-2222").getBlogPostStatus());

        assertEquals(1, blog.getSidePages().size());
        SidePage page = blog.findSidePage(id + "page-5555");
        assertEquals("about", page.getSlugAddress());
        assertEquals(date(OffsetDateTime.parse("2014-02-02T10:30+03:30").toInstant()), page.getPublishDate());
        assertFalse(page.isProxy());
    }

    @Test
    void importsMovableTypeExport() {
        Blog blog = importFile(SupportedProvider.MOVABLETYPE, "movabletype.txt", 1);

        assertEquals(2, blog.getPosts().size());
        // Movable Type entries are checked by their position in the file.
        Post post = blog.getPosts().get(0);
        assertEquals(local(2014, 3, 1, 10, 0), post.getPublishDate());
        assertEquals("Travel notes;Mountains;", names(post.getCategories()));
        assertEquals("hiking,iran trip", post.getTags());
        assertFalse(post.isProxy());
        Comment comment = post.getComments().get(1);
        assertEquals("ali", comment.getAuthorName());
        assertEquals("ali@example.com", comment.getAuthorEmail());
        assertEquals(local(2014, 3, 2, 11, 40), comment.getPublishDate());
        Post draft = blog.getPosts().get(1);
        assertEquals(BlogPostStatus.DRAFT, draft.getBlogPostStatus());
        assertEquals(local(2014, 3, 5, 18, 20), draft.getPublishDate());
        assertEquals("reading", draft.getTags());
    }

    @Test
    void movableTypeKeepsParagraphsAndIgnoresTrailingBlankLine(@TempDir Path dir) throws IOException {
        // The first pair breaks a line and adds a second paragraph after a blank line; the second
        // adds a blank line after the last entry separator.
        Blog blog = importChanged(SupportedProvider.MOVABLETYPE, "movabletype.txt", dir,
                "We reached the summit at dawn.", "We reached the summit\nat dawn.\n\nIt was cold.",
                "reading\n-----\n--------\n", "reading\n-----\n--------\n\n");

        assertEquals(2, blog.getPosts().size());
        // A single newline becomes <br/>, a blank line starts a new paragraph, and the trailing
        // blank line adds no third post.
        assertEquals("<p>We reached the summit<br/>at dawn.</p><p>It was cold.</p>", blog.getPosts().get(0).getMainBody());
    }
}
