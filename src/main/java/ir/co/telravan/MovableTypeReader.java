/*
 * Parses a Movable Type plain-text export into posts and comments on a Blog. readAll calls
 * readPost while the scanner still has tokens. Each post is a header of "NAME: value" lines closed
 * by "-----", then body sections, each opened by a "NAME:" line and closed by "-----", and the
 * post ends at "--------". readBody reads one section, readPostField and readComment map lines
 * onto entities, and parseDate turns the export's date text into a PersianDate. Every post and
 * comment gets a fresh random UUID key, so importing the same file twice adds a second copy of
 * each post.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Category;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MovableTypeReader {

    private static final Logger log = LoggerFactory.getLogger(MovableTypeReader.class);
    /**
     * Example: 01/31/2010 09:05:00 PM, on a 12-hour clock with an English AM/PM marker. This one
     * instance is shared by every reader.
     */
    private static final String datePattern = "MM/dd/yyyy hh:mm:ss a";
    private static final DateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.ENGLISH);
    /**
     * readPost compares trimmed lines with these separators, but readBody compares raw lines, so
     * inside a section only an exact separator line ends it. Because the match uses equals, the
     * five-dash and eight-dash separators never match each other.
     */
    private static final String sectionSeparator = "-----";
    private static final String postSeparator = "--------";
    private final Blog blog;
    private final Scanner scanner;

    public MovableTypeReader(Blog blog, File mtFile) throws FileNotFoundException {
        this.blog = blog;
        this.scanner = new Scanner(mtFile, "UTF-8");
    }

    public void readAll() {
        // Any text left after the last post starts another post; blank lines alone do not. If the
        // file ends inside a post, nextLine throws out of this method.
        while (scanner.hasNext()) {
            readPost(scanner, blog);
        }
        scanner.close();
    }

    private void readPost(Scanner scanner, Blog blog) {
        // The post is added to the blog before any of its lines are read, so a post whose parsing
        // throws stays on the blog partly filled.
        Post post = new Post(blog);
        post.setHtml(true);
        post.setProxy(false);
        blog.getPosts().add(post);
        post.initExtraction(UUID.randomUUID().toString(), ExtractorVersion.MOVABLETYPE_POST.getVersion());
        String nextLine = scanner.nextLine();
        nextLine = nextLine.trim();
        //read post main fields
        while (!nextLine.equals(sectionSeparator)) {
            // Blank header lines are skipped.
            if (nextLine.equals("")) {
                nextLine = scanner.nextLine();
                nextLine = nextLine.trim();
                continue;
            }
            // Header lines without a colon are ignored; readPostField depends on a colon being
            // present.
            boolean readField = nextLine.contains(":");
            if (readField) {
                readPostField(nextLine, post);
            }
            nextLine = scanner.nextLine().trim();
        }
        //read post body sections
        nextLine = scanner.nextLine().trim();
        // The loop stops at the post separator, or when the file has no further line.
        while (scanner.hasNextLine() && !nextLine.equals(postSeparator)) {
            if (nextLine.equals("")) {
                nextLine = scanner.nextLine();
                nextLine = nextLine.trim();
                continue;
            }
            // readBody consumes lines up to and including the next separator, so the read at the
            // bottom of the loop lands on the next section name or on the post separator.
            String sectionBody = readBody(scanner).trim();
            // Lines read at the bottom of the loop are not trimmed, so later section names must
            // match exactly. An unknown name matches no case, but its body has already been
            // consumed.
            switch (nextLine) {
                case "BODY:":
                    // An empty section is stored as "" rather than as an empty paragraph.
                    if (sectionBody.equals("")) {
                        post.setMainBody("");
                    } else {
                        post.setMainBody(toParagraphs(sectionBody));
                    }
                    break;
                case "COMMENT:":
                    // Each COMMENT section creates its own comment, so a post with three such
                    // sections gets three comments.
                    readComment(sectionBody, post);
                    break;
                case "KEYWORDS:":
                    // Each keyword line becomes one tag, appended after any tags from the TAGS
                    // header. Example: "a\nb" gives "a,b". An empty section adds nothing.
                    String newTags = sectionBody.replace("\n", ",");
                    String oldTags = post.getTags();
                    if (newTags.equals("")) {
                        break;
                    }
                    if (oldTags == null || oldTags.equals("")) {
                        post.setTags(newTags);
                    } else {
                        post.setTags(oldTags + "," + newTags);
                    }
                    break;
                case "EXTENDED BODY:":
                    if (sectionBody.equals("")) {
                        post.setExtraBody("");
                    } else {
                        post.setExtraBody(toParagraphs(sectionBody));
                    }
                    break;
                case "EXCERPT:":
                // Excerpt and ping sections are read and then discarded.
                case "PING:":
                    break;
            }
            // At end of file nextLine keeps its old value, and the hasNextLine test then ends the
            // loop.
            if (scanner.hasNextLine()) {
                nextLine = scanner.nextLine();
            }
        }
    }

    private void readComment(String commentText, Post post) {
        Comment comment = new Comment(post);
        // Imported comments are all stored as public and verified.
        comment.setPrivate(false);
        comment.setVerified(true);
        post.getComments().add(comment);
        comment.initExtraction(UUID.randomUUID().toString(), ExtractorVersion.MOVABLETYPE_COMMENT.getVersion());
        // Each line is classified by its prefix, so header lines and body text may be mixed. Every
        // other line joins the body with a newline added: "AUTHOR: a\nhi" gives the author "a" and
        // the body "hi\n".
        String[] split = commentText.split("\n");
        StringBuilder body = new StringBuilder();
        for (String field : split) {
            if (field.startsWith("AUTHOR:")) {
                comment.setAuthorName(fieldValue(field));
            } else if (field.startsWith("EMAIL:")) {
                comment.setAuthorEmail(fieldValue(field));
            } else if (field.startsWith("IP:")) {
                comment.setAuthorIp(fieldValue(field));
            } else if (field.startsWith("URL:")) {
                comment.setAuthorWebSite(fieldValue(field));
            } else if (field.startsWith("DATE:")) {
                String dateText = fieldValue(field);
                PersianDate persianDate = parseDate(dateText);
                comment.setPublishDate(persianDate);
            } else {
                // A colon in a body line is only logged, because ordinary text can contain one.
                boolean readBodyPart = field.contains(":");
                if (readBodyPart) {
                    log.info("Suspicious comment body part : " + field);
                }
                body.append(field);
                body.append("\n");
            }
        }
        comment.setBody(body.toString());
    }

    /**
     * Splits at the first colon only and trims the text after it. Example: "URL: a:b" gives "a:b".
     * A line with no colon gives "".
     */
    private String fieldValue(String field) {
        String[] split = field.split(":", 2);
        if (split.length > 1) {
            return split[1].trim();
        } else {
            return "";
        }
    }

    private String readBody(Scanner scanner) {
        StringBuilder stringBuilder = new StringBuilder();
        String nextLine = scanner.nextLine();
        // The lines are compared untrimmed. If the file ends before a separator, Scanner.nextLine
        // throws NoSuchElementException.
        while (!(nextLine.equals(sectionSeparator) || nextLine.equals(postSeparator))) {
            stringBuilder.append(nextLine);
            stringBuilder.append("\n");
            nextLine = scanner.nextLine();
        }
        return stringBuilder.toString();
    }

    private void readPostField(String nextLine, Post post) {
        // readPost passes only lines that contain a colon, so split[1] exists. Both parts are
        // trimmed: "TITLE:  Hi " gives the name "TITLE" and the value "Hi".
        String[] split = nextLine.split(":", 2);
        String name = split[0].trim();
        String value = split[1].trim();
        switch (name) {
            case "AUTHOR":
                post.setAuthorName(value);
                break;
            case "TITLE":
                post.setTitle(value);
                break;
            case "STATUS":
                SidePage.BlogPostStatus status;
                // Only the exact value "Draft" gives a draft; any other value, including "draft",
                // gives a published post.
                if (value.equals("Draft")) {
                    status = SidePage.BlogPostStatus.DRAFT;
                } else {
                    status = SidePage.BlogPostStatus.PUBLISHED;
                }
                post.setBlogPostStatus(status);
                break;
            case "ALLOW COMMENTS":
                Post.CommentSetting commentSetting;
                // Only "1" allows comments; "0" and every other value disable them.
                if (value.equals("1")) {
                    commentSetting = Post.CommentSetting.ALLOW;
                } else {
                    commentSetting = Post.CommentSetting.DISABLED;
                }
                post.setCommentSetting(commentSetting);
                break;
            case "CONVERT BREAKS":
            // These fields are accepted with no effect, so that they do not reach the
            // unknown-field warning.
            case "ALLOW PINGS":
                //not implemented
                break;
            case "PRIMARY CATEGORY":
            case "CATEGORY":
                // Categories created here are added to the blog, so later posts with the same name
                // reuse them. The primary category is listed again as a CATEGORY line; it is
                // added to the post once.
                Category postCategory = blog.findCategoryByName(value);
                if (postCategory == null) {
                    postCategory = new Category(value);
                    blog.getPostCategories().add(postCategory);
                }
                if (!post.getCategories().contains(postCategory)) {
                    post.getCategories().add(postCategory);
                }
                break;
            case "DATE":
                // An unparsable date does not stop the post; parseDate falls back to the current
                // time.
                post.setPublishDate(parseDate(value));
                break;
            // Repeated TAGS lines are joined with commas: "a" followed by "b" gives "a,b".
            case "TAGS":
                String oldTags = post.getTags();
                if (oldTags == null || oldTags.equals("")) {
                    post.setTags(value);
                } else {
                    post.setTags(post.getTags() + "," + value);
                }
                break;
            default:
                log.warn("Unknown post setting field : " + name + " -> " + value);
        }
    }

    /**
     * A ParseException is logged and the current time is returned, so a malformed date never
     * aborts the import.
     */
    public static PersianDate parseDate(String dateText) {
        try {
            Calendar instance = Calendar.getInstance();
            Date parsed = dateFormat.parse(dateText);
            instance.setTime(parsed);
            return new PersianDate(instance);
        } catch (ParseException e) {
            log.error("Could not parse time from " + dateText + " , setting default value", e);
            return new PersianDate(Calendar.getInstance());
        }
    }

    /**
     * Double newlines are replaced first, or the single-newline step would consume them. Example:
     * "a\nb\n\nc" gives "<p>a<br/>b</p><p>c</p>".
     */
    private String toParagraphs(String sectionBody) {
        return "<p>" + sectionBody.replace("\n\n", "</p><p>").replace("\n", "<br/>") + "</p>";
    }
}
