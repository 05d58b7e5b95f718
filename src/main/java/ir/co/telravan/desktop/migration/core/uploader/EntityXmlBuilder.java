/*
 * Turns migration entities (posts, comments, links and side pages) into Atom entry DOM documents
 * that carry blog-specific extension elements, and serializes those documents to XML text.
 * createDocument picks a builder by the entity's runtime type. Each builder starts from
 * newDocument, declares the namespace prefixes on the root, and appends child elements in a fixed
 * order. Before building, each builder stamps the entity with its uploader version. For every type
 * except links, the stamped version then goes into the blog:migration-id text through
 * buildMigrationId. toXmlString is the last step and produces the string that gets sent.
 */
package ir.co.telravan.desktop.migration.core.uploader;

import ir.co.telravan.BlogContext;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Category;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Entity;
import ir.co.telravan.desktop.migration.core.entities.Link;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.SidePage.BlogPostStatus;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.uploader.WeblogSender.AtomApiCollection;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.UnicodeString;

import java.io.StringWriter;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EntityXmlBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(EntityXmlBuilder.class);
    /**
     * Produces local time with an RFC 822 offset such as +0330. The instance is shared by every
     * call to formatDate.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");

    private static final String ATOM_NS = "http://www.w3.org/2005/Atom";
    private static final String ENTRY_TAG = "atom:entry";
    private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";
    private static final String TITLE_TAG = "atom:title";
    private static final String APP_NS = "http://www.w3.org/2007/app";
    private static final String BLOG_NS = "http://schemas.bayan.ir/2012/blog";
    private static final String PUBLISHED_TAG = "atom:published";

    private static final String CONTENT_TAG = "atom:content";
    private static final String CONTENT_NAME = "content";
    private static final String SUMMARY_TAG = "atom:summary";
    private static final String LINK_VALUE = "link";
    private static final String DAILY_LINK_VALUE = "daily-link";
    private static final String THREAD_NS = "http://purl.org/syndication/thread/1.0";

    /**
     * Caps how many blog:tag elements one post document gets. Any tags past the twentieth are
     * dropped.
     */
    public static final int MAX_TAGS = 20;

    /**
     * Controls whether post and page documents get a blog:slug element. While it is false, the
     * slug blocks are skipped.
     */
    private static boolean SLUG_ENABLED = false;

    /**
     * Each builder writes its version into the entity before it builds the migration id, so the id
     * records which algorithm produced the document.
     */
    public static final int POST_UPLOADER_VERSION = 7; // version of uploading post algorithm
    public static final int COMMENT_UPLOADER_VERSION = 4;
    public static final int LINK_UPLOADER_VERSION = 3;
    public static final int PAGE_UPLOADER_VERSION = 3;

    /**
     * Returns null for any Entity subtype not matched below. It also returns null when the comment
     * builder rejects a comment with no body, so callers must handle null.
     */
    public static Document createDocument(Entity entity, BlogContext context) {
        if (entity instanceof Post) {
            // The CATEGORY collection URL becomes the scheme attribute on every atom:category
            // element of the post.
            return createPostDocument((Post) entity, context.blog, context.collectionUrls.get(AtomApiCollection.CATEGORY));
        }
        if (entity instanceof Link)
            return createLinkDocument((Link) entity);
        if (entity instanceof SidePage)
            return createPageDocument((SidePage) entity, context.blog);
        if (entity instanceof Comment)
            return createCommentDocument((Comment) entity, context.blog);

        return null;
    }

    /**
     * Joins the target user name, the provider's toString and the entity id. For user "u",
     * provider P, id "42", extractor 2 and uploader 7 the result is
     * {{"id":"u.P_42"},{"extraction":"2"},{"uploader":"7"}}.
     */
    private static String buildMigrationId(Entity entity, Blog blog, String entityId) {
        String migrationId = blog.getTargetCredentials().getUserName() + "." + blog.getProvider().toString() + "_" + entityId;
        return "{{\"id\":\"" + migrationId + "\"},{\"extraction\":\"" + entity.getExtractorVersion() + "\"},{\"uploader\":\"" + entity.getUploaderVersion() + "\"}}";
    }

    /**
     * creates the atom entry document for a link entity, with a blog:type of
     * link or daily-link, a title and two atom:link elements.
     *
     * @param link the entity to store
     * @return xml document for link entity
     */
    private static Document createLinkDocument(Link link) {
        // Unlike the other builders, this one writes no migration id, although it still stamps the
        // uploader version.
        Document document = newDocument();
        Element entryElement = document.getDocumentElement();
        // The prefixed names given to createElement below resolve against these root declarations
        // once the document is serialized.
        entryElement.setAttributeNS(XMLNS_NS, "xmlns:atom", ATOM_NS);
        entryElement.setAttributeNS(XMLNS_NS, "xmlns:blog", BLOG_NS);
        link.setUploaderVersion(LINK_UPLOADER_VERSION);
        // type element
        Element typeElement = document.createElement("blog:type");
        if (link.isDaily())
            typeElement.setTextContent(DAILY_LINK_VALUE);
        else
            typeElement.setTextContent(LINK_VALUE);

        entryElement.appendChild(typeElement);

        // title element
        Element titleElement = document.createElement(TITLE_TAG);
        // The element text is unescaped, but the title attributes on both link elements below take
        // the raw title.
        titleElement.setTextContent(unescapeMarkup(link.getTitle()));
        entryElement.appendChild(titleElement);

        // link element
        Element linkElement = document.createElement("atom:link");
        // The first link is marked rel="related". The second has no rel, which Atom reads as
        // "alternate".
        linkElement.setAttribute("title", link.getTitle());
        linkElement.setAttribute("href", link.getAddress());
        linkElement.setAttribute("rel", "related");
        entryElement.appendChild(linkElement);

        Element alternateLinkElement = document.createElement("atom:link");
        alternateLinkElement.setAttribute("title", link.getTitle());
        alternateLinkElement.setAttribute("href", link.getAddress());
        entryElement.appendChild(alternateLinkElement);
        return document;
    }

    /**
     * creates the atom entry document for a comment entity, including its
     * author, content, publish date, thread references, status and author reply.
     *
     * @param comment the entity to store
     * @return xml document for comment entity, or null if the comment has no body
     */
    private static Document createCommentDocument(Comment comment, Blog blog) {
        Document document = newDocument();
        Element entryElement = document.getDocumentElement();
        entryElement.setAttributeNS(XMLNS_NS, "xmlns:atom", ATOM_NS);
        entryElement.setAttributeNS(XMLNS_NS, "xmlns:blog", BLOG_NS);
        entryElement.setAttributeNS(XMLNS_NS, "xmlns:thr", THREAD_NS);
        // This must run before buildMigrationId so the id embeds this uploader version.
        comment.setUploaderVersion(EntityXmlBuilder.COMMENT_UPLOADER_VERSION);
        // Element order matches the builder's steps: type, migration id, author, content,
        // published, thread references, status, then author reply.
        Element typeElement = document.createElement("blog:type");
        typeElement.setTextContent("comment");
        entryElement.appendChild(typeElement);

        Element migrationIdElement = document.createElement("blog:migration-id");
        // The comment is identified by its extraction id, while posts and pages use their internal
        // id.
        migrationIdElement.setTextContent(buildMigrationId(comment, blog, comment.getExtractionId()));
        entryElement.appendChild(migrationIdElement);

        Element authorElement = document.createElement("atom:author");


        Element nameElement = document.createElement("atom:name");
        // Only the name is checked after trimming, so a whitespace-only name becomes "Unknown".
        // IP, email and web site are checked untrimmed.
        if (comment.getAuthorName() == null || comment.getAuthorName().trim().equals(""))
            nameElement.setTextContent("Unknown");
        else {
            nameElement.setTextContent(unescapeMarkup(comment.getAuthorName()));
        }
        authorElement.appendChild(nameElement);
        if ((comment.getAuthorIp() != null) && (!comment.getAuthorIp().equals(""))) {
            Element ipElement = document.createElement("blog:ip");
            ipElement.setTextContent(comment.getAuthorIp());
            authorElement.appendChild(ipElement);
        }
        // The email and uri elements are always created, but they are attached only when their
        // value is non-empty.
        Element emailElement = document.createElement("atom:email");
        emailElement.setTextContent(comment.getAuthorEmail());
        if ((comment.getAuthorEmail() != null) && (!comment.getAuthorEmail().equals("")))
            authorElement.appendChild(emailElement);
        Element uriElement = document.createElement("atom:uri");
        uriElement.setTextContent(comment.getAuthorWebSite());
        if ((comment.getAuthorWebSite() != null) && (!comment.getAuthorWebSite().equals("")))
            authorElement.appendChild(uriElement);
        entryElement.appendChild(authorElement);

        // This check runs after the author has been built, so an empty or null body throws away
        // the partly built document and makes the method return null.
        if (comment.getBody() == null || comment.getBody().equals("")) {
            return null;
        }
        Element contentElement = document.createElement(CONTENT_TAG);
        contentElement.setTextContent(unescapeMarkup(comment.getBody()));
        entryElement.appendChild(contentElement);
        Element dateElement = document.createElement(PUBLISHED_TAG);
        // If formatting fails, the error is logged and the published element is still appended,
        // with no text.
        try {
            dateElement.setTextContent(formatDate(comment.getPublishDate()));
        } catch (Exception ex) {
            LOG.error("Could not parse date to atom format : " + comment.getPublishDate());
        }
        entryElement.appendChild(dateElement);

        // if the comment is in reply to a parent comment
        if (comment.getInReplyTo() != null) {
            // The parent is looked up in the blog by the reply-to value. If no parent is found,
            // only the post reference below is written. When a parent is found, its Atom id fills
            // both ref and href.
            Comment parentComment = blog.findComment(comment.getInReplyTo());
            if (parentComment != null) {
                Element thrElement = document.createElement("thr:in-reply-to");
                thrElement.setAttribute("ref", parentComment.getAtomId());
                thrElement.setAttribute("type", "application/atom+xml");
                thrElement.setAttribute("blog:type", "comment");
                thrElement.setAttribute("href", parentComment.getAtomId());
                entryElement.appendChild(thrElement);
            }
        }
        // the comment is always in reply to its post
        Element thrElement = document.createElement("thr:in-reply-to");
        // Unlike the parent reference, href here is the post's edit URL, not its Atom id. The post
        // must already have both values, because getPost() is used without a null check.
        thrElement.setAttribute("ref", comment.getPost().getAtomId());
        thrElement.setAttribute("href", comment.getPost().getAtomEditUrl());
        thrElement.setAttribute("blog:type", "post");
        thrElement.setAttribute("type", "application/atom+xml");
        entryElement.appendChild(thrElement);

        Element statusElement = document.createElement("blog:status");
        // Private takes precedence over pending. An unverified comment is pending only when its
        // post requires verification, and in all other cases no status element is added.
        if (comment.isPrivate()) {
            statusElement.setTextContent("private");
            entryElement.appendChild(statusElement);
        } else if (!comment.isVerified() && comment.getPost().getCommentSetting() == Post.CommentSetting.VERIFICATION_REQUIRED) {
            statusElement.setTextContent("pending");
            entryElement.appendChild(statusElement);
        }
        // The reply content is written as HTML without unescapeMarkup. Its date goes into an
        // unprefixed "published" element, and a failed date leaves that element empty.
        if (comment.getAuthorReply() != null && !comment.getAuthorReply().equals("")) {
            Element replyElement = document.createElement("blog:author-reply");
            Element replyContentElement = document.createElement(CONTENT_TAG);
            replyContentElement.setAttribute("type", "html");
            replyContentElement.setTextContent(comment.getAuthorReply());
            replyElement.appendChild(replyContentElement);
            Element replyPublishedElement = document.createElement("published");
            try {
                replyPublishedElement.setTextContent(formatDate(comment.getAuthorReplyDate()));
            } catch (Exception ex) {
                LOG.error("Could not parse author reply date : " + comment.getAuthorReplyDate());
            }
            replyElement.appendChild(replyPublishedElement);
            entryElement.appendChild(replyElement);
        }
        return document;
    }


    /**
     * creates the atom entry document for a post entity, including its title,
     * comment setting, author, body, publish date, categories, draft state,
     * tags, pinned status and password protection.
     *
     * @param post the entity to store
     * @param blog the blog the post belongs to
     * @param scheme the category scheme used on atom:category elements
     * @return xml document for post entity
     */
    private static Document createPostDocument(Post post, Blog blog, String scheme) {
        Document document = newDocument();
        // This is set first, so that buildMigrationId further down embeds POST_UPLOADER_VERSION.
        post.setUploaderVersion(EntityXmlBuilder.POST_UPLOADER_VERSION);

        Element entryElement = document.getDocumentElement();
        entryElement.setAttributeNS(XMLNS_NS, "xmlns:atom", ATOM_NS);
        entryElement.setAttributeNS(XMLNS_NS, "xmlns:blog", BLOG_NS);

        // title element
        Element titleElement = document.createElement(TITLE_TAG);
        // The empty-title check is not trimmed, so a title of spaces is unescaped and kept rather
        // than replaced.
        if (post.getTitle() == null || post.getTitle().equals("")) {
            titleElement.setTextContent("Unknown");
        } else {
            titleElement.setTextContent(unescapeMarkup(post.getTitle()));
        }
        entryElement.appendChild(titleElement);
        if (SLUG_ENABLED && (post.getSlugAddress() != null && !post.getSlugAddress().equals(""))) {
            Element slugEl = document.createElement("blog:slug");
            try {
                // The slug is mapped to safe characters and then URL-decoded as UTF-8. If that
                // throws, the raw slug is written instead.
                slugEl.setTextContent(URLDecoder.decode(toSafeUrlSlug(post.getSlugAddress()), "UTF8"));
                entryElement.appendChild(slugEl);
            } catch (Exception ex) {
                slugEl.setTextContent(post.getSlugAddress());
                entryElement.appendChild(slugEl);
            }
        }

        Element settingElement = document.createElement("blog:setting");

        // Each enum value maps to one named setting: VERIFICATION_REQUIRED gives
        // COMMENT_APPROVAL_FOR=1, ALLOW gives COMMENT_APPROVAL_FOR=0, DISABLED gives
        // COMMENT_SEND_ENABLED=False and PRIVATE_ONLY gives COMMENT_ONLY_PRIVATE=True.
        Post.CommentSetting commentSetting = post.getCommentSetting();
        if (commentSetting != null) {
            switch (commentSetting) {
                case VERIFICATION_REQUIRED:
                    settingElement.setAttribute("name", "COMMENT_APPROVAL_FOR");
                    settingElement.setTextContent("1");
                    break;
                case DISABLED:
                    settingElement.setAttribute("name", "COMMENT_SEND_ENABLED");
                    settingElement.setTextContent("False");
                    break;
                case PRIVATE_ONLY:
                    settingElement.setAttribute("name", "COMMENT_ONLY_PRIVATE");
                    settingElement.setTextContent("True");
                    break;
                case ALLOW:
                    settingElement.setAttribute("name", "COMMENT_APPROVAL_FOR");
                    settingElement.setTextContent("0");
                    break;

            }
        } else {
            // With no setting, comments are switched off, exactly as for DISABLED.
            settingElement.setAttribute("name", "COMMENT_SEND_ENABLED");
            settingElement.setTextContent("False");
        }

        entryElement.appendChild(settingElement);


        Element entityIdElement = document.createElement("blog:migration-id");
        entityIdElement.setTextContent(buildMigrationId(post, blog, post.getInternalId()));
        entryElement.appendChild(entityIdElement);

        // author element
        Element authorElement = document.createElement("atom:author");
        Element nameElement = document.createElement("atom:name");
        // The author name has no fallback, so unescapeMarkup passes a null name through unchanged.
        nameElement.setTextContent(unescapeMarkup(post.getAuthorName()));
        authorElement.appendChild(nameElement);
        entryElement.appendChild(authorElement);
        // content element
        if (post.getExtraBody() != null && !post.getExtraBody().equals("")) {
            Element summaryElement = document.createElement(SUMMARY_TAG);
            summaryElement.setTextContent(unescapeMarkup(post.getMainBody()));
            if (post.isHtml()) {
                summaryElement.setAttribute("type", "html");
            }
            entryElement.appendChild(summaryElement);

            Element contentElement = document.createElement(CONTENT_TAG);

            // For these two providers the content repeats the main body before the extra body,
            // separated by a blank line. For example, "A" and "B" give "A\n\nB".
            if (blog.getProvider() == SupportedProvider.MIHANBLOG || blog.getProvider() == SupportedProvider.BLOGSKY) {
                contentElement.setTextContent(unescapeMarkup(post.getMainBody() + "\n\n" + post.getExtraBody()));
            } else {
                contentElement.setTextContent(unescapeMarkup(post.getExtraBody()));
            }
            if (post.isHtml()) {
                contentElement.setAttribute("type", "html");
            }

            entryElement.appendChild(contentElement);
        } else {
            Element contentElement = document.createElement(CONTENT_TAG);
            contentElement.setTextContent(unescapeMarkup(post.getMainBody()));
            if (post.isHtml()) {
                contentElement.setAttribute("type", "html");
            }
            entryElement.appendChild(contentElement);
        }

        // published element
        Element dateElement = document.createElement(PUBLISHED_TAG);
        // There is no try block here. formatDate falls back to the current time when the date or
        // its inner Date is null.
        dateElement.setTextContent(formatDate(post.getPublishDate()));
        entryElement.appendChild(dateElement);

        // Each category's term is its full path from the root. For a chain Root > Child > Leaf,
        // the loop starts at Leaf and prepends each parent, giving "Leaf", then "Child/Leaf", then
        // "Root/Child/Leaf".
        for (Category category : post.getCategories()) {
            Element categoryElement = document.createElement("atom:category");
            // the term is the full category path from the root, joined with "/"
            String catTerm = null;
            Category currentCategory = category;
            while (currentCategory != null) {
                if (catTerm == null) {
                    catTerm = currentCategory.getName();
                } else {
                    catTerm = currentCategory.getName() + "/" + catTerm;
                }
                currentCategory = currentCategory.getParent();
            }
            categoryElement.setAttribute("scheme", scheme);
            categoryElement.setAttribute("term", catTerm);
            entryElement.appendChild(categoryElement);
        }

        if (post.getBlogPostStatus() == BlogPostStatus.DRAFT) {
            Element controlElement = document.createElement("app:control");
            // The app prefix is declared on the control element itself, because the root declares
            // only the atom and blog prefixes.
            controlElement.setAttributeNS(XMLNS_NS, "xmlns:app", APP_NS);
            Element draftElement = document.createElement("app:draft");
            draftElement.setTextContent("yes");
            controlElement.appendChild(draftElement);
            entryElement.appendChild(controlElement);
        }
        // tag element
        if ((post.getTags() != null) && !post.getTags().equals("")) {
            // Tags are split on commas and each is trimmed. "a, b" gives "a" and "b", while "a,,b"
            // also emits an empty tag. String.split drops trailing empty parts, so "a,b," gives
            // two tags.
            String[] tags = post.getTags().split(",");
            int tagCount = 0;
            for (String tag : tags) {
                // The counter keeps increasing after the limit. The loop just stops emitting once
                // it has written MAX_TAGS elements.
                if (tagCount++ < MAX_TAGS) {
                    Element tagElement = document.createElement("blog:tag");
                    tagElement.setTextContent(tag.trim());
                    entryElement.appendChild(tagElement);
                }
            }
        }

        // A pinned post adds a separate blog:status element, independent of the draft control
        // above.
        if (post.isPinnedToTop()) {
            Element statusElement = document.createElement("blog:status");
            statusElement.setTextContent("pinned");
            entryElement.appendChild(statusElement);
        }
        final String password = post.getPassword();
        // A password adds two more blog:setting elements next to the comment setting:
        // IS_PROTECTED=True first, then PROTECTED_PASSWORD holding the password text.
        if (password != null && !password.equals("")) {
            Element passwordElement = document.createElement("blog:setting");
            passwordElement.setAttribute("name", "PROTECTED_PASSWORD");
            passwordElement.setTextContent(password);
            Element protectedElement = document.createElement("blog:setting");
            protectedElement.setAttribute("name", "IS_PROTECTED");
            protectedElement.setTextContent("True");
            entryElement.appendChild(protectedElement);
            entryElement.appendChild(passwordElement);
        }
        return document;
    }

    /**
     * creates the atom entry document for a side page entity, including its
     * title, migration id, content and publish date.
     *
     * @param page the entity to store
     * @param blog the blog the page belongs to
     * @return xml document for side page entity
     */
    private static Document createPageDocument(SidePage page, Blog blog) {
        Document document = newDocument();
        // This is stamped before the migration id is built at the step below, so the id carries
        // PAGE_UPLOADER_VERSION.
        page.setUploaderVersion(EntityXmlBuilder.PAGE_UPLOADER_VERSION);

        Element entryElement = document.getDocumentElement();
        entryElement.setAttributeNS(XMLNS_NS, "xmlns:atom", ATOM_NS);
        entryElement.setAttributeNS(XMLNS_NS, "xmlns:blog", BLOG_NS);

        // title element
        Element titleElement = document.createElement(TITLE_TAG);
        titleElement.setTextContent(unescapeMarkup(page.getTitle()));
        entryElement.appendChild(titleElement);
        if (SLUG_ENABLED && (page.getSlugAddress() != null && !page.getSlugAddress().equals(""))) {
            Element slugEl = document.createElement("blog:slug");
            try {
                slugEl.setTextContent(URLDecoder.decode(toSafeUrlSlug(page.getSlugAddress()), "UTF8"));
                entryElement.appendChild(slugEl);
            } catch (Exception ex) {
                slugEl.setTextContent(page.getSlugAddress());
                entryElement.appendChild(slugEl);
            }
        }

        Element entityId = document.createElement("blog:migration-id");
        entityId.setTextContent(buildMigrationId(page, blog, page.getInternalId()));
        entryElement.appendChild(entityId);

        // content element
        Element contentElement = document.createElement(CONTENT_TAG);
        // Page content gets no type attribute, unlike post content, which is marked html when the
        // post is HTML.
        contentElement.setTextContent(unescapeMarkup(page.getMainBody()));
        entryElement.appendChild(contentElement);

        // The published element is added only when a publish date exists. A formatting failure is
        // logged with its stack trace and leaves the element empty.
        if (page.getPublishDate() != null && !page.getPublishDate().equals("")) {
            Element dateElement = document.createElement(PUBLISHED_TAG);
            try {
                dateElement.setTextContent(formatDate(page.getPublishDate()));
            } catch (Exception ex) {
                LOG.error("Could not parse side page date : " + page.getPublishDate(), ex);
            }
            entryElement.appendChild(dateElement);
        }
        return document;
    }

    /**
     * this instantiates an xml document with an atom:entry root and then returns it
     *
     * @return xml document
     */
    @SneakyThrows
    private static Document newDocument() {
        // Namespace awareness is required so that createDocument can place the root atom:entry in
        // the Atom namespace. @SneakyThrows rethrows a parser configuration failure without
        // wrapping it.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DOMImplementation impl = factory.newDocumentBuilder().getDOMImplementation();
        return impl.createDocument(ATOM_NS, ENTRY_TAG, null);
    }

    /**
     * Unescapes XML entities first and then HTML 4 entities, so double-encoded text collapses
     * fully, e.g. "&amp;lt;" becomes "&lt;" and then "<". Null input stays null. The DOM escapes
     * the result again when serialized.
     */
    private static String unescapeMarkup(String markup) {
        markup = StringEscapeUtils.unescapeXml(markup);
        markup = StringEscapeUtils.unescapeHtml4(markup);
        return markup;
    }

    /**
     * A null date, or one without an inner Date, is formatted as the current moment instead of
     * failing.
     */
    private static String formatDate(PersianDate date) {
        Date d;
        if (date != null && date.getDate() != null) {
            d = date.getDate();
        } else {
            d = new Date();
        }
        return DATE_FORMAT.format(d);
    }

    @SneakyThrows
    public static String toXmlString(Document doc) {
        Source source = new DOMSource(doc);
        StringWriter stringWriter = new StringWriter();
        Result result = new StreamResult(stringWriter);
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer;

        transformer = factory.newTransformer();
        transformer.transform(source, result);

        final String xmlString = stringWriter.toString();
        stringWriter.close();
        // Each #WP_LINE# marker that survives serialization is turned into a real newline in the
        // returned text.
        return xmlString.replace("#WP_LINE#", "\n");
    }

    public static String toSafeUrlSlug(String slug) {
        // The three strings come from localized text resources. Characters of the first are mapped
        // by position onto the second, then each regex match is replaced.
        String badChars = UnicodeString.PERSIAN_BAD_URL_CHARACTERS.getLocalText();
        String goodChars = UnicodeString.PERSIAN_SAFE_URL_CHARACTERS.getLocalText();
        String searchRegex = UnicodeString.PERSIAN_SAFE_URL_CHARACTERS_REGEX.getLocalText();
        String intermediateSlug = replaceChars(slug, badChars, goodChars);
        // Every match of the resource regex becomes a hyphen, after the character mapping has run.
        intermediateSlug = intermediateSlug.replaceAll(searchRegex, "-");
        return intermediateSlug;

    }

    /**
     * replaces each character of unsafeChars in s with the character at the same
     * position in safeChars.
     *
     * @param s           the text to convert
     * @param unsafeChars characters not safe in a URL
     * @param safeChars   their safe counterparts
     * @return the converted text
     */
    private static String replaceChars(String s, String unsafeChars, String safeChars) {
        // Requires safeChars to be at least as long as unsafeChars, otherwise charAt throws.
        // Replacements run in order, so a later pair can rewrite a character produced by an
        // earlier one.
        for (int i = 0; i < unsafeChars.length(); i++) {
            s = s.replace(unsafeChars.charAt(i), safeChars.charAt(i));
        }
        return s;
    }
}
