/*
 * Reads a blog backup exported as HTML and adds the posts it finds to the given Blog. parse walks
 * the direct children of the cleaned document's body once, driving a four-state machine. An
 * element with align="center" arms it. An info element then opens a post and gives its title. The
 * next title element gives the post's link and date through MetadataBreaker. Later elements and
 * loose text fill the body until another info element saves the post and opens the next one. The
 * class names of the first info and title elements seen become the pattern that later elements
 * must match.
 */
package ir.co.telravan.desktop.migration.core.extractors.blogfa.backup;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage.BlogPostStatus;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.htmlcleaner.EndTagToken;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

/**
 * Parser BlogfaBackup parse BlogfaBackup file and extract posts from it.
 */
public class BlogfaBackupParser {
    private static final Logger logger = LoggerFactory.getLogger(BlogfaBackupParser.class);
    /**
     * Whole input as a cleaned tag tree, built once; parse reads only the direct children of its
     * body element.
     */
    private final TagNode root;
    private final Blog blog;
    /**
     * Moves START, INFO, TITLE, METADATA in turn; each new info element seen in METADATA sends it
     * back through TITLE.
     */
    private State state = State.START;
    private Post currentPost = null;
    /**
     * Stays null until the first post starts, so text found before any post is dropped by the
     * check in parse.
     */
    private StringBuilder postBody = null;
    private final MetadataBreaker metadataBreaker;
    private final File exclusionFile;
    /**
     * Lower-cased lines of the exclusion file, compared in savePost with the lower-cased proxy
     * address of each post.
     */
    private final Set<String> excludedKeys;
    /**
     * Set from the first matching element and never reset; while it is null, any class attribute
     * is accepted.
     */
    private String infoClass = null;
    private String metadataClass = null;

    /**
     * The input is cleaned here, so read and parse errors surface at construction; exclusions are
     * not read until parse.
     */
    public BlogfaBackupParser(File input, File exclusionFile, Blog blog) throws IOException {
        this.root = new HtmlCleaner().clean(input);
        this.blog = blog;
        metadataBreaker = new MetadataBreaker();
        this.exclusionFile = exclusionFile;
        excludedKeys = new HashSet<>();
    }

    /**
     * A null or absent file means no exclusions. A read failure is only logged, and lines read
     * before it stay in the set.
     */
    private void loadExclusions() {
        if (null != exclusionFile && exclusionFile.exists()) {
            try (Scanner scanner = new Scanner(exclusionFile)) {
                while (scanner.hasNextLine()) {
                    String url = scanner.nextLine();
                    excludedKeys.add(url.toLowerCase());
                }
            } catch (Exception ex) {
                logger.warn("Could not process exclusions");
            }
        }
    }

    public void parse() {
        loadExclusions();
        // The search is not recursive, so body must be a direct child of the cleaned root;
        // getAllChildren also returns text items, not only elements.
        List children = root.findElementByName("body", false).getAllChildren();
        for (Object child : children) {
            if (child instanceof TagNode) {
                dispatchNode((TagNode) child);
            } else {
                // End-tag tokens are skipped; other non-element items such as text are added to
                // the body, one per line.
                if (nonNull(postBody) && !(child instanceof EndTagToken)) {
                    postBody.append(child.toString()).append("\n");
                }
            }
        }
        // Flushes the last post, if one was started; a file with no posts adds nothing.
        if (nonNull(currentPost)) {
            savePost();
        }
    }

    private void dispatchNode(TagNode node) {
        boolean isInfo;
        switch (state) {
            case START:
                //first we should see info tag, otherwise we don't do anything
                detectInfo(node);
                break;

            case INFO:
                // is node is info tag then we start new post
                isInfo = isInfoNode(node);
                if (isInfo) {
                    startPost(node);
                }
                //if node is not info tag then we keep looking
                break;

            case TITLE:
                //is node is metadata tag then we read metadata of post

                boolean isHeader = isTitleNode(node);
                if (isHeader) {
                    readMetadata(node);
                }
                break;

            // Another element with the title class only sets the draft flag. An info element
            // closes the current post and starts the next. Anything else is body text.
            case METADATA:

                boolean isMetaData = isMetadataNode(node);
                if (isMetaData) {
                    markDraft(node);
                } else {
                    isInfo = isInfoNode(node);
                    if (isInfo) {
                        savePost();
                        startPost(node);
                    } else {
                        appendText(node);
                    }
                }
                break;
        }
    }

    private void savePost() {
        // Entities are decoded before storing, so "&amp;" in the collected text becomes "&".
        String body = StringEscapeUtils.unescapeHtml4(postBody.toString());
        currentPost.setMainBody(body);
        // A key already stored drops the post. An excluded address drops it too, and the first
        // stored post with the same key or address is removed as well.
        boolean excluded = excludedKeys.contains(currentPost.getProxyAddress().toLowerCase());
        if (!excluded && blog.findPostByKey(currentPost.getExtractionId()) != null) {
            return;
        }
        if (excluded) {
            Post same=null;
            for (Post item :blog.getPosts()){
                // Both fields hold the same href from readMetadata, so either test finds the
                // earlier copy of this post.
                if (item.getExtractionId().equals(currentPost.getExtractionId())||item.getProxyAddress().equals(currentPost.getProxyAddress())){
                    same=item;
                    break;
                }
            }
            blog.getPosts().remove(same);
            return;
        }
        blog.getPosts().add(currentPost);

    }

    private void appendText(TagNode node) {
        // getText joins all nested text with the markup removed, and each element becomes one body
        // line.
        String content = node.getText().toString();
        postBody.append(content).append("\n");
    }

    private void markDraft(TagNode node) {
        // An element with only its class attribute marks the post as a draft; one with extra
        // attributes leaves it published.
        if (node.getAttributes().size() == 1) {
            currentPost.setBlogPostStatus(BlogPostStatus.DRAFT);
        }
    }

    /**
     * The href of the first direct child link becomes both proxy address and extraction id. If the
     * date can't be read, the current time is used, so the post is still kept.
     */
    private void readMetadata(TagNode node) {
        state = State.METADATA;
        String info = node.getText().toString();
        String url = node.findElementByName("a", false).getAttributeByName("href");
        if (isNull(metadataClass)) {
            this.metadataClass = node.getAttributeByName("class");
        }
        PersianDate date;

        try {
            date = metadataBreaker.parseDate(info);
        } catch (Exception e) {
            logger.warn("Could not parse " + info + " to find date", e);
            date = new PersianDate(Calendar.getInstance());
        }
        currentPost.setPublishDate(date);
        currentPost.setProxyAddress(url);
        currentPost.setExtractionId(url);

    }

    /**
     * Each post starts as published with an empty body, and the element's whole text becomes its
     * title.
     */
    private void startPost(TagNode node) {
        state = State.TITLE;
        if (isNull(infoClass)) {
            infoClass = node.getAttributeByName("class");
        }
        this.currentPost = new Post(blog);
        this.currentPost.setBlogPostStatus(BlogPostStatus.PUBLISHED);
        this.postBody = new StringBuilder();
        String title = node.getText().toString();
        this.currentPost.setTitle(title);
        this.currentPost.initExtraction("", ExtractorVersion.BLOGFA_POST.getVersion());
    }

    /**
     * Only the state changes here; the centered element itself is not taken as a post's info
     * element.
     */
    private void detectInfo(TagNode node) {
        boolean isInfoDetected = node.hasAttribute("align")
                && "center".equalsIgnoreCase(node.getAttributeByName("align"));
        if (isInfoDetected) {
            state = State.INFO;
        }
    }

    private boolean isTitleNode(TagNode node) {
        return node.hasAttribute("class") && node.hasChildren()
                && (isNull(metadataClass) || node.getAttributeByName("class").equalsIgnoreCase(metadataClass));
    }

    /**
     * Exactly one attribute, the class, and exactly one child, counting text items.
     */
    private boolean isInfoNode(TagNode node) {
        return node.hasAttribute("class") && node.getAttributes().size() == 1 && node.getAllChildren().size() == 1
                && (isNull(infoClass) || node.getAttributeByName("class").equalsIgnoreCase(infoClass));
    }

    /**
     * Reached only in METADATA, after readMetadata has set metadataClass.
     */
    private boolean isMetadataNode(TagNode node) {
        return node.hasAttribute("class") && node.getAttributeByName("class").equalsIgnoreCase(metadataClass);
    }

    enum State {
        START, INFO, TITLE, METADATA
    }
}
