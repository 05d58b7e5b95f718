/*
 * Imports a Blogger export feed, which is Atom XML parsed with Abdera, into a Blog. handle parses
 * the file and sends each entry to importPost, importComment or importPage, chosen by the text
 * after "#" in the entry's first category term. Each import looks up an existing entity by the
 * entry id and updates it in place, so importing the same file again refreshes entities rather
 * than adding new ones. A comment is attached to the post named by its in-reply-to reference, and
 * that post must already be on the blog when the comment entry is reached.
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
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.abdera.Abdera;
import org.apache.abdera.ext.thread.InReplyTo;
import org.apache.abdera.model.Document;
import org.apache.abdera.model.Element;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.abdera.parser.Parser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BloggerXmlImporter implements FileHandler {

    private static final Logger log = LoggerFactory.getLogger(BloggerXmlImporter.class);
    /**
     * This map and the list below are replaced with empty ones at the start of every handle call.
     */
    protected HashMap<String, Comment> commentsById;
    protected ArrayList<Comment> comments;
    /**
     * This set is not reset by handle, so it accumulates across imports; it holds the toString of
     * each imported post's author element.
     */
    protected HashSet<String> authors = new HashSet<String>();
    private final Blog blog;

    public BloggerXmlImporter(Blog blog) {
        this.blog = blog;
    }

    protected void importPost(Entry entry) {
        // The Atom entry id is the post key, which is the same value that comment entries carry in
        // their in-reply-to "ref" attribute.
        String uuid = entry.getId().toString();
        Post post = blog.findPostByKey(uuid);
        if (post == null) {
            post = new Post(blog);
            post.initExtraction(uuid, ExtractorVersion.BLOGGER_POST.getVersion());
            post.setProxy(false);
            blog.getPosts().add(post);
        }
        // Starts at 1 because category 0 holds the entry-kind term that handle already used; only
        // later categories are labels. They replace the ones from an earlier import.
        post.getCategories().clear();
        for (int i = 1; i < entry.getCategories().size(); i++) {
            org.apache.abdera.model.Category categoryElement = entry.getCategories().get(i);
            String term = categoryElement.getTerm();
            post.getCategories().add(getOrCreateCategory(term));
        }
        // Title, body and author are overwritten on every import, so a re-import takes the values
        // from the newest file.
        post.setTitle(entry.getTitle());
        post.setMainBody(entry.getContent());
        post.setAuthorName(entry.getAuthor().getName());
        authors.add(entry.getAuthor().toString());
        Date published = entry.getPublished();
        Calendar instance = Calendar.getInstance();
        // The entry's published time becomes the publish date, converted through a Calendar into a
        // PersianDate.
        instance.setTime(published);
        post.setPublishDate(new PersianDate(instance));
        // The status defaults to published and is switched to draft only when the entry's control
        // block has a "draft" element whose text is "yes" in any letter case.
        post.setBlogPostStatus(SidePage.BlogPostStatus.PUBLISHED);
        if (entry.getControl() != null && entry.getControl().getElements().size() > 0) {
            for (Element element : entry.getControl().getElements()) {
                if (element.getQName().getLocalPart().equals("draft")) {
                    if (element.getText().equalsIgnoreCase("yes")) {
                        post.setBlogPostStatus(SidePage.BlogPostStatus.DRAFT);
                    }
                }
            }
        }
    }

    protected void importComment(Entry entry) {
        String uuid = entry.getId().toString();
        try {
            InReplyTo inReplyTo = null;
            // The loop scans every child element: the last InReplyTo seen is kept, and a
            // contentRemoved extended property ends the import of this entry at once.
            for (Element element : entry.getElements()) {
                if (element instanceof InReplyTo) {
                    inReplyTo = (InReplyTo) element;
                }
                if (element.getQName().getLocalPart().equals("extendedProperty")) {
                    String value = element.getAttributeValue("name");
                    // comments whose content was removed are skipped
                    if (value != null && value.equals("blogger.contentRemoved")) {
                        return;
                    }
                }
            }
            if (inReplyTo == null) {
                // An entry with no in-reply-to element has no post to attach to and is not
                // imported.
                return;
            }
            String postKey = inReplyTo.getAttributeValue("ref");
            Post post = blog.findPostByKey(postKey);
            // The post's existing comments are matched by entry id, so a re-import updates a
            // comment instead of adding a second copy.
            Comment comment = post.findCommentById(uuid);
            if (comment == null) {
                comment = new Comment(post);
                post.getComments().add(comment);
                comment.initExtraction(uuid, ExtractorVersion.BLOGGER_COMMENT.getVersion());
                comment.setProxy(false);
            }
            comment.setAuthorName(entry.getAuthor().getName());
            comment.setBody(entry.getContent());
            Date published = entry.getPublished();
            Calendar instance = Calendar.getInstance();
            instance.setTime(published);
            comment.setPublishDate(new PersianDate(instance));
            // Comments from the export are all stored as verified.
            comment.setVerified(true);
        } catch (Exception e) {
            // Any exception in this method is logged here and only this comment is skipped; the
            // loop in handle goes on to the next entry.
            log.error("parseComment", e);
        }
    }

    /**
     * Side pages are keyed by entry id. The slug is the alternate link's last path segment without
     * ".html" (".../p/about.html" gives "about").
     */
    protected void importPage(Entry entry) {
        String uuid = entry.getId().toString();
        SidePage page = blog.findSidePage(uuid);
        if (page == null) {
            page = new SidePage(blog);
            blog.getSidePageList().add(page);
            page.initExtraction(uuid, ExtractorVersion.BLOGGER_SIDE_PAGE.getVersion());
        }
        page.setSlugAddress(entry.getAlternateLink().getAttributeValue("href").replaceAll(".*/|\\.html$", ""));
        page.setAuthorName(entry.getAuthor().getName());
        page.setMainBody(entry.getContent());
        // The publish date is the entry's published time.
        Calendar instance = Calendar.getInstance();
        instance.setTime(entry.getPublished());
        page.setPublishDate(new PersianDate(instance));
        page.setTitle(entry.getTitle());
        page.setProxy(false);
    }

    /**
     * A category that is not found comes back as a new Category, added to the blog's category
     * list so that it is stored with the blog.
     */
    protected Category getOrCreateCategory(String term) {
        Category category = blog.findCategoryByName(term);
        if (category == null) {
            category = new Category(term);
            blog.getPostCategories().add(category);
        }
        return category;
    }

    @Override
    public void handle(File xmlFile) {
        // The two comment collections are recreated on every call.
        commentsById = new HashMap<String, Comment>();
        comments = new ArrayList<Comment>();
        try {
            Abdera abdera = new Abdera();
            Parser parser = abdera.getParser();
            Document<Feed> document = parser.parse(new FileInputStream(xmlFile));
            Feed feed = document.getRoot();
            for (Entry entry : feed.getEntries()) {
                // The per-entry try lets one failing entry be logged while the loop moves on to
                // the next entry.
                try {
                    if (entry.getCategories() != null && entry.getCategories().size() > 0) {
                        String term = entry.getCategories().get(0).getTerm();
                        // The entry kind is the second piece of a split on "#": "x#post" gives
                        // "post". A term with no "#" throws, and the per-entry catch skips that
                        // entry. Any kind other than the three below is ignored.
                        String type = term.split("#")[1];
                        if (type.equals("post")) {
                            importPost(entry);
                        }
                        if (type.equals("comment")) {
                            importComment(entry);
                        }
                        if (type.equals("page")) {
                            importPage(entry);
                        }
                    }
                } catch (Exception e) {
                    log.error("ParseBlog Failed", e);
                }
            }
        } catch (Exception e) {
            // Failures outside the loop, such as an unreadable or unparsable file, are logged, and
            // whatever was imported before the failure stays on the blog.
            log.error("ParseBlog Failed", e);
        }
    }
}
