/*
 * Imports a WordPress export file into a Blog through the FileHandler callback. handle reads the
 * file as UTF-8, rewrites line breaks into <p> and <br /> markup with formatParagraphs, swaps the
 * remaining newlines for LINE_MARKER, and parses the result with jsoup. Categories are created
 * first because importPost only looks them up by name; each item is then routed by wp:post_type to
 * importPost, which also imports its comments, or to importPage. Posts and comments already in the
 * blog are found by export id and updated, while pages already present are left as they are.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Category;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import org.apache.abdera.model.AtomDate;
import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WordpressImporter implements FileHandler {

    /**
     * Every newline is replaced with this marker before jsoup parsing, so line positions survive
     * the whitespace collapsing done by jsoup's text().
     */
    public static final String LINE_MARKER = "#WP_LINE#";

    private final Logger logger = LoggerFactory.getLogger(WordpressImporter.class);

    /**
     * Target blog for every category, post, page and comment this handler creates or updates.
     */
    private final Blog blog;

    public WordpressImporter(Blog blog) {
        this.blog = blog;
    }

    /**
     * Compiled lazily on the first stripCdata call and shared by all instances.
     */
    private static Pattern cdataPattern;

    /**
     * Only strings containing "CDATA" are matched. The greedy pattern keeps the text from the last
     * "[CDATA[" that still has a "]]" after it up to the final "]]", so "<![CDATA[Hello]]>" gives
     * "Hello". Without DOTALL a match cannot span a newline, and strings with no match come back
     * unchanged.
     */
    private static String stripCdata(String str) {
        if (cdataPattern == null) {
            cdataPattern = Pattern.compile(".*\\[CDATA\\[(.*)\\]\\].*");
        }
        Matcher m = null;
        if (str.contains("CDATA")) {
            m = cdataPattern.matcher(str);
            if (m.find()) {
                return m.group(1);
            }
        }
        return str;
    }

    /**
     * Reads the whole file as UTF-8 in 1024-character chunks; an I/O error propagates to the
     * caller.
     */
    public static String readFile(String path) throws IOException {
        StringBuffer fileData = new StringBuffer(1000);
        InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(path)), "utf-8");
        BufferedReader br = new BufferedReader(reader);
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = br.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
            buf = new char[1024];
        }
        br.close();
        return fileData.toString();
    }

    /**
     * Builds paragraph markup from raw export text: block tags are put on their own lines, text
     * chunks are wrapped in <p>, stray <p> and </p> around block tags are removed, and the
     * remaining newlines become <br />. The steps depend on their order: paragraphs are built
     * before line breaks, and newlines in script and style blocks are masked in between.
     */
    public static String formatParagraphs(String pee) {
        pee = pee.replaceAll("<br />\\s*<br />", "\n\n");
        // Alternation of block-level tag names, reused by most of the patterns below.
        String allblocks = "(?:table|thead|tfoot|caption|col|colgroup|tbody|tr|td|th|div|dl|dd|dt|ul|ol|li|pre|" +
                "select|option|form|map|area|blockquote|address|math|style|input|p|h[1-6]|hr" +
                "|fieldset|legend|section|article|aside|hgroup|header|footer|nav|figure|figcaption|details|menu|summary)";
        pee = pee + "\n"; // pad the end

        // A newline before each block start tag and two after each block end tag put block
        // elements on their own lines.
        pee = pee.replaceAll("(<" + allblocks + "[^>]*>)", "\n$1");
        pee = pee.replaceAll("(</" + allblocks + ">)", "$1\n\n");

        // Each run of \r and \n characters, a run of two \n included, becomes a single \n.
        pee = pee.replaceAll("[\r\n\r]+", "\n"); // cross-platform newlines
        if (pee.contains("<object")) {
            pee = pee.replaceAll("\\s*<param([^>]*)>\\s*", "<param$1>"); // no pee inside object/embed
            pee = pee.replaceAll("\\s*</embed>\\s*", "</embed>");
        }

        // collapse duplicate blank lines and split into paragraphs
        List<String> pees = new ArrayList<>();
        {
            // The text is trimmed, then cut into chunks wherever a line holds only whitespace.
            for (String s : pee.replaceAll("\n\n+", "\n\n").trim().split("\n\\s*\n")) {
                pees.add(s);
            }
            String peeStr = "";
            // Each chunk loses its leading and trailing \n and is wrapped, so "a\nb" becomes
            // "<p>a\nb</p>\n".
            for (String tinkle : pees) {
                while (tinkle.startsWith("\n")) {
                    tinkle = tinkle.substring(1);
                }
                while (tinkle.endsWith("\n")) {
                    tinkle = tinkle.substring(0, tinkle.length() - 1);
                }
                peeStr += "<p>" + tinkle + "</p>\n";
            }
            pee = peeStr;
        }
        // Paragraphs holding only whitespace are dropped.
        pee = pee.replaceAll("<p>\\s*</p>", "");

        // Text followed directly by a closing div, address or form tag gets its own </p> before
        // that tag.
        pee = pee.replaceAll("<p>([^<]+)</(div|address|form)>", "<p>$1</p></$2>");
        // A paragraph holding a single block tag is unwrapped to that tag.
        pee = pee.replaceAll("<p>\\s*(</?" + allblocks + "[^>]*>)\\s*</p>", "$1");

        // "<p><li>x</li></p>" becomes "<li>x</li>".
        pee = pee.replaceAll("<p>(<li.+?)</p>", "$1");
        // The <p> moves inside an opening blockquote, and the next line moves its </p> inside the
        // closing one.
        pee = pee.replaceAll("<p><blockquote([^>]*)>", "<blockquote$1><p>");
        pee = pee.replaceAll("</blockquote></p>", "</p></blockquote>");
        // A <p> right before a block tag, and a </p> right after one, are removed.
        pee = pee.replaceAll("<p>\\s*(</?" + allblocks + "[^>]*>)", "$1");
        pee = pee.replaceAll("(</?" + allblocks + "[^>]*>)\\s*</p>", "$1");

        // Mark newlines inside script/style blocks so they are not turned into line breaks.
        Matcher m = Pattern.compile("<(script|style).*?<\\/\\1>", Pattern.DOTALL).matcher(pee);
        while (m.find()) {
            String found = m.group();
            // The matcher keeps scanning the string it was created on, and replace changes every
            // copy of the found block at once.
            pee = pee.replace(found, found.replace("\n", "<#NEW_LINE_WP#>"));
        }

        String brTag = "<br />";
        // The lookbehind skips newlines already placed after "<br />"; "a\nb" becomes "a<br
        // />\nb", and whitespace before the newline is dropped.
        pee = pee.replaceAll("(?<!" + brTag + ")\\s*\n", brTag + "\n"); // make line breaks

        // The masked script and style newlines are restored once the break step is done.
        pee = pee.replace("<#NEW_LINE_WP#>", "\n");

        // A <br /> right after a block tag, or right before one of the listed tags, is removed.
        pee = pee.replaceAll("(</?" + allblocks + "[^>]*>)\\s*<br />", "$1");
        pee = pee.replaceAll("<br />(\\s*</?(?:p|li|div|dl|dd|dt|th|pre|td|ul|ol)[^>]*>)", "$1");

        if (pee.contains("<pre")) {
            // Without DOTALL, only a <pre> element whose tags are on one line matches; inside it
            // <br /> and </p> are removed and <p> becomes a newline.
            Pattern preTagPattern = Pattern.compile("(<pre[^>]*>)(.*?)</pre>");
            Matcher preTagMatcher = preTagPattern.matcher(pee);

            while (preTagMatcher.find()) {
                String preTagMatch = preTagMatcher.group();
                String replacement = preTagMatch.replaceAll(brTag, "").replace("<p>", "\n").replace("</p>", "");
                pee = pee.replace(preTagMatch, replacement);
            }
        }
        // A newline right before </p> is removed.
        pee = pee.replaceAll("\n</p>", "</p>");
        return pee;
    }

    @Override
    public void handle(File file) {
        // Any exception, including a missing wp:post_type, is logged and ends the import of the
        // remaining items.
        try {
            String content = readFile(file.getAbsolutePath());
            content = formatParagraphs(content);
            content = content.replace("\n", LINE_MARKER);
            Document doc = Jsoup.parse(content, "utf-8");
            // Categories come first: importPost only looks categories up, and logs an error for
            // one it cannot find.
            Elements categories = doc.getElementsByTag("wp:category");
            for (Element category : categories) {
                findOrCreateCategory(blog, category);
            }
            Elements items = doc.getElementsByTag("item");
            for (Element item : items) {
                // Items whose type is neither post nor page, such as attachments, are skipped.
                if (getElementText("wp:post_type", item).equals("post")) {
                    importPost(blog, item);
                } else if (getElementText("wp:post_type", item).equals("page")) {
                    importPage(blog, item);
                }
            }
        } catch (Exception e) {
            logger.error("Exception in parsing wordpress blog", e);
        }
    }

    /**
     * The nicename and the parent (a nicename too) are URL-decoded and hyphens become spaces.
     * importPost must decode the same way, or findCategoryByName will not match posts to these
     * categories.
     */
    protected Category findOrCreateCategory(Blog blog, Element item) throws UnsupportedEncodingException {
        // Example: nicename "web-design" gives category "web design"; an empty parent makes a
        // top-level category.
        return findOrCreateCategory(stripCdata(URLDecoder.decode(getElementText("wp:category_nicename", item), "utf-8").replace("-", " ")),
                stripCdata(URLDecoder.decode(getElementText("wp:category_parent", item), "utf-8").replace("-", " ")), blog);
    }

    /**
     * Without a parent, a top-level category is found or created by name. With a parent, the
     * parent is found or created at top level, and a child whose name matches ignoring case is
     * reused. Otherwise a new Category is built with the parent and returned without being added
     * to the blog's top-level list.
     */
    private Category findOrCreateCategory(String categoryName, String parentName, Blog blog) {
        if (parentName == null || parentName.trim().equals("")) {
            Category category = blog.findCategoryByName(categoryName);
            if (category != null) {
                return category;
            } else {
                category = new Category(categoryName);
                blog.getPostCategories().add(category);
                return category;
            }
        } else {
            Category parent = findOrCreateCategory(parentName, blog);
            for (Category child : parent.getChildren()) {
                if (child.getName().equalsIgnoreCase(categoryName)) {
                    return child;
                }
            }
            Category category = new Category(categoryName, parent);
            return category;
        }

    }

    /**
     * Top-level find-or-create by name, used for parent categories.
     */
    private Category findOrCreateCategory(String categoryName, Blog blog) {
        Category category = blog.findCategoryByName(categoryName);
        if (category == null) {
            category = new Category(categoryName);
            blog.getPostCategories().add(category);
        }
        return category;
    }

    @SneakyThrows
    protected void importPost(Blog blog, Element item) {
        String title = stripCdata(getElementText("title", item));
        String link = getElementText("link", item);
        // jsoup parses <link> as a void element, so the slug comes from the text node right after
        // the first direct <link> child. The slug is the last path segment of that URL: ".../a/b/"
        // gives "b", because split drops trailing empty strings. Without such a text node, link
        // keeps the element text read above.
        int count = 0;
        for (Node node : item.childNodes()) {
            if (node instanceof Element && ((Element) node).nodeName().equals("link")) {
                Node nextNode = item.childNodes().get(count + 1);
                if (nextNode instanceof TextNode) {
                    TextNode textNode = (TextNode) nextNode;
                    String[] parts = textNode.text().split("/");
                    link = parts[parts.length - 1];
                    break;
                }
            }
            count++;
        }

        // The export post id is the lookup key on re-import.
        String wpPostId = getElementText("wp:post_id", item);
        String dateStr = null;
        Date pubDate = null;
        AtomDate atomDate = null;
        // Dates are tried in order: first pubDate with the default-locale DateFormat. Then
        // wp:post_date, or wp:post_date_gmt when wp:post_date is empty, in "yyyy-MM-dd kk:mm:ss",
        // where kk counts hours 1 to 24. If that also fails, a fixed fallback date is used.
        try {
            dateStr = getElementText("pubDate", item);
            pubDate = DateFormat.getInstance().parse(dateStr);
        } catch (Exception e) {
            try {
                try {
                    dateStr = getElementText("wp:post_date", item);
                } catch (Exception e1) {
                }
                if (dateStr == null || dateStr.equals("")) {
                    dateStr = getElementText("wp:post_date_gmt", item);
                }
                pubDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(dateStr);
            } catch (Exception e1) {
                dateStr = getElementText("wp:post_date", item);
                pubDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse("2010-08-5 21:24:00");
            }
        }
        // AtomDate supplies the Calendar from which PersianDate is built.
        atomDate = AtomDate.valueOf(pubDate);
        String dcCreator = getElementText("dc:creator", item);
        String body = getElementText("content:encoded", item);

        // An existing post with this key is updated; a new one is added to the blog and marked
        // with the WordPress post extractor version.
        Post post = blog.findPostByKey(wpPostId);
        if (post == null) {
            post = new Post(blog);
            blog.getPosts().add(post);
            post.initExtraction(wpPostId, ExtractorVersion.WORDPRESS_POST.getVersion());
        }
        String tagsString = null;
        // Categories are cleared so that a re-import replaces them instead of adding duplicates.
        post.getCategories().clear();

        // Only elements named exactly "category" are read; their domain attribute decides between
        // category and tag.
        for (Element category : item.getElementsByTag("category")) {
            String domain = category.attr("domain");
            // Decoded the same way as in findOrCreateCategory, so that the names match:
            // "web-design" becomes "web design".
            String nicename = URLDecoder.decode(category.attr("nicename"), "utf-8").replace("-", " ");
            if (domain.equals("category")) {
                Category c = blog.findCategoryByName(nicename);
                if (c == null) {
                    logger.error("Could not find parsed category, potential bug in category parser");
                } else {
                    post.getCategories().add(c);
                }
            } else if (domain.equals("post_tag")) {
                // Tags are joined with " , ": "a-b" and "c" give "a b , c"; with no tags,
                // tagsString stays null.
                if (tagsString == null) {
                    tagsString = "";
                } else {
                    tagsString += " , ";
                }
                tagsString += nicename;
            }
        }

        String postStatus = getElementText("wp:status", item);
        // Any status other than draft, compared ignoring case, counts as published.
        if (postStatus.equalsIgnoreCase("draft")) {
            post.setBlogPostStatus(SidePage.BlogPostStatus.DRAFT);
        } else {
            post.setBlogPostStatus(SidePage.BlogPostStatus.PUBLISHED);
        }
        post.setAuthorName(dcCreator);
        post.setTitle(title);
        post.setSlugAddress(link);
        post.setPublishDate(new PersianDate(atomDate.getCalendar()));
        post.setMainBody(body);
        post.setTags(tagsString);
        post.setProxy(false);

        // Comments are imported in document order.
        for (Element comment : item.getElementsByTag("wp:comment")) {
            importComment(comment, post);
        }
    }

    /**
     * A missing required field makes getElementText throw IndexOutOfBoundsException, and a bad
     * date throws ParseException; both reach handle through importPost. The parent id and IP are
     * optional and stay null when absent.
     */
    protected void importComment(Element comment, Post post) throws ParseException {
        String authorEmail = getElementText("wp:comment_author_email", comment);
        String authorUrl = getElementText("wp:comment_author_url", comment);
        String commentDateStr = getElementText("wp:comment_date", comment);
        String commentContent = getElementText("wp:comment_content", comment);
        String commentApproved = getElementText("wp:comment_approved", comment);
        String commentParentId = null;
        try {
            commentParentId = getElementText("wp:comment_parent", comment);
        } catch (Exception e) {
        }

        String authorIP = null;
        try {
            authorIP = getElementText("wp:comment_author_IP", comment);
        } catch (Exception e) {
        }

        String commentId = getElementText("wp:comment_id", comment);
        String authorName = getElementText("wp:comment_author", comment);
        // The comment's text and author are plain text in the export (only nicenames are
        // URL-encoded), so they are taken as they are: "+" and "%" stay.

        Comment c = post.findCommentById(commentId);
        if (c == null) {
            c = new Comment(post);
            post.getComments().add(c);
            c.initExtraction(commentId, ExtractorVersion.WORDPRESS_COMMENT.getVersion());
        }
        // HTML entities are decoded, so "&amp;" becomes "&".
        c.setBody(unescapeHtml(commentContent));
        // Comment dates use HH, hours 0 to 23, unlike the kk used in importPost.
        Date pubDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(commentDateStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pubDate);
        c.setPublishDate(new PersianDate(calendar));
        c.setAuthorEmail(unescapeHtml(authorEmail));
        c.setAuthorName(unescapeHtml(authorName));
        c.setAuthorWebSite(unescapeHtml(authorUrl));
        // Only the exact value "1" marks a comment as verified.
        c.setVerified(commentApproved.equals("1"));

        if (authorIP != null) {
            c.setAuthorIp(authorIP);
        }
        // The parent comment comes earlier in the export, so it is already in the post.
        Comment parent = post.findCommentById(commentParentId);
        if (parent != null) {
            c.setInReplyTo(parent.getInternalId());
        }

    }

    private static String unescapeHtml(String input) {
        return StringEscapeUtils.unescapeHtml4(input);
    }

    protected void importPage(Blog blog, Element item) {
        String title = stripCdata(getElementText("title", item));
        String pubDate = getElementText("pubDate", item);
        String pageId = getElementText("wp:post_id", item);

        // A page already in the blog is left unchanged, so re-import never updates pages.
        if (blog.findSidePage(pageId) != null) return;

        // jsoup parses <link> as a void element, so its URL is the text node after it (as in
        // importPost); the slug is the URL's last path segment.
        String link = "";
        // get(0) throws when the item has no <link> element.
        Node linkText = item.getElementsByTag("link").get(0).nextSibling();
        if (linkText instanceof TextNode) {
            String[] parts = ((TextNode) linkText).text().split("/");
            link = parts[parts.length - 1];
        }
        String dcCreator = getElementText("dc:creator", item);
        String body = getElementText("content:encoded", item);

        // lets create the entry to be updated
        SidePage page = blog.findSidePage(pageId);
        if (page == null) {
            page = new SidePage(blog);
            blog.getSidePageList().add(page);
            page.initExtraction(pageId, ExtractorVersion.WORDPRESS_SIDE_PAGE.getVersion());
        }

        page.setSlugAddress(link);
        page.setAuthorName(dcCreator);
        page.setMainBody(body);
        Calendar calendar = Calendar.getInstance();
        try {
            // Expects a date such as pubDate's, with English day and month names; on failure the
            // error is logged and the calendar keeps the current time.
            calendar.setTime(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(pubDate));
        } catch (Exception e) {
            logger.error("Could not parse " + pubDate, e);
        }
        page.setPublishDate(new PersianDate(calendar));
        page.setTitle(title);
        page.setProxy(false);
    }

    /**
     * Returns the whitespace-normalized text of the first element with this tag, whether the
     * element itself or a descendant. With none, get(0) throws IndexOutOfBoundsException, which
     * the try blocks for optional fields catch.
     */
    protected String getElementText(String name, Element element) {
        return element.getElementsByTag(name).get(0).text();
    }


}
