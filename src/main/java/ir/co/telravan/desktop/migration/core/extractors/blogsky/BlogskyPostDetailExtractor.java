/*
 * Fills a Blogsky post from its form page. extractPost downloads and parses the page once, then
 * each helper runs an XPath over that tree to set one field: title, body split at the more marker
 * into main and extra parts, publish date, tags as categories, comment setting and password. Tag
 * names reuse the blog's categories or add new ones to the blog, so the blog's category list is
 * changed here. Network and XPath failures go to the message sink and the log instead of being
 * thrown.
 */
package ir.co.telravan.desktop.migration.core.extractors.blogsky;

import ir.co.telravan.HtmlScraper;
import ir.co.telravan.NetworkException;
import ir.co.telravan.XPathException;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Category;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.CommonMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.desktop.migration.core.util.messaging.UploadMessage;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogskyPostDetailExtractor {
    private static final Logger LOG = LoggerFactory.getLogger(BlogskyPostDetailExtractor.class);

    private static final String TITLE_XPATH = "//input[@id='post-title']/@value";
    /**
     * The content is taken as text and later searched for literal tags such as the more marker, so
     * the body is handled as an HTML string, not as nodes.
     */
    private static final String CONTENT_XPATH = "//*[@id='post-content']/text()";
    private static final String TAGS_XPATH = "//div[@class='checkbox']/label[input[@checked]]/text()";
    private static final String PASSWORD_XPATH = "//input[@id='password']/@value";
    private static final String COMMENT_STATUS_XPATH = "//*[@id='Post_CommentStatus']/option[@selected]/@value";

    private final HttpClient httpClient;
    private final MessageSink messageBus;
    private final HtmlCleaner cleaner;

    public BlogskyPostDetailExtractor(HtmlCleaner cleaner, MessageSink messageBus, HttpClient httpClient) {
        this.cleaner = cleaner;
        this.messageBus = messageBus;
        this.httpClient = httpClient;
    }

    public void extractPost(Post post, TagNode node) {
        try {
            // Every field below is read from this one tree, fetched from the post's proxy address,
            // so that address must be set before the call.
            TagNode postNode = HttpFetcher.fetchTagNode(post.getProxyAddress(), httpClient, 200,
                    cleaner);
            post.setTitle(extractTitle(postNode));
            //Report progress here
            messageBus.print(ExtractorMessage.EXTRACT_POST, post.getTitle());

            post.setMainBody(extractSummary(postNode));
            post.setExtraBody(extractExtendedBody(postNode));
            post.setPublishDate(extractPublishDate(postNode));
            extractTags(post, postNode);
            post.setCommentSetting(extractCommentSetting(postNode));
            post.setPassword(extractPassword(postNode));
            // Keeps the extraction id already on the post while stamping the Blogsky extractor
            // version and a new extraction date. An empty internal id also gets a fresh UID.
            post.initExtraction(post.getExtractionId(),
                    ExtractorVersion.BLOGSKY_POST.getVersion());
            post.setProxy(false);

        } catch (NetworkException httpEx) {
            // On either failure the post stays partly filled: fields set before the throwing step
            // remain, and initExtraction is not reached.
            messageBus.print(CommonMessage.NETWORK_ERROR, "");
            LOG.error("Network failure in extracting blogsky post", httpEx);
        } catch (XPatherException | XPathException e) {
            messageBus.print(UploadMessage.INTERNAL_ERROR, "");
            LOG.error("Unknown structure detected while extracting blogsky post", e);
        }

    }


    private String extractRawContent(TagNode postNode) throws XPathException {
        String contentText = HtmlScraper.selectText(postNode, CONTENT_XPATH);

        // Each alternative includes its spaces, so only the exact sequences "<p> ", " </p> " and "
        // <br />" become newlines before trimming.
        contentText = contentText.replaceAll("<p> | </p> | <br />", "\n").trim();

        return contentText;
    }

    private String extractExtendedBody(TagNode postNode) throws XPathException {
        String postContent = extractRawContent(postNode);
        // split keeps every piece, so index 1 holds only the text between the first marker and a
        // second one, if there is one.
        if (containsMoreMarker(postContent))
            return postContent.split("<hr class=\"bs-post-more\" />")[1];

        // With no marker the extra body is null, not empty, and the whole content goes to the main
        // body.
        return null;
    }

    private boolean containsMoreMarker(String postContent) {
        return postContent.indexOf("<hr class=\"bs-post-more\" />") != -1;
    }

    private String extractTitle(TagNode node) throws XPathException {
        return HtmlScraper.selectText(node, TITLE_XPATH);

    }

    private String extractSummary(TagNode postNode) throws XPathException {
        // The content is read and cleaned again here, separately from extractExtendedBody. The
        // summary is the text before the first marker, or all of it when there is none.
        String postContent = extractRawContent(postNode);
        if (containsMoreMarker(postContent))
            return postContent.split("<hr class=\"bs-post-more\" />")[0];
        return postContent;
    }

    /**
     * Combines "year/month/day" and "hour:minute" from two inputs with seconds fixed at 0; for
     * example, 1399/05/12 and 14:30 give PersianDate(1399, 5, 12, 14, 30, 0). Any missing part or
     * bad number is caught and yields null, so a bad date does not stop the other fields.
     */
    private PersianDate extractPublishDate(TagNode node) {
        try {

            String publishDateXPath = "//*[@id='publish-persian-date']/@value";
            String publishTimeXPath = "//*[@id='publish-time']/@value";

            String persianDateString = HtmlScraper.selectText(node, publishDateXPath);
            String timeString = HtmlScraper.selectText(node, publishTimeXPath);

            String yearString = persianDateString.split("/")[0];
            String monthString = persianDateString.split("/")[1];
            String dayString = persianDateString.split("/")[2];

            String hourString = timeString.split(":")[0];
            String minuteString = timeString.split(":")[1];

            int year = Integer.parseInt(yearString);
            int month = Integer.parseInt(monthString);
            int day = Integer.parseInt(dayString);

            int hour = Integer.parseInt(hourString);
            int minute = Integer.parseInt(minuteString);

            return new PersianDate(year, month, day, hour, minute, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * An unknown tag name creates a root category that is added to the blog, so later posts find
     * it by name. contains uses Category.equals, which compares name and children, so a category
     * already on the post is not added twice.
     */
    private void extractTags(Post post, TagNode node) throws XPatherException {
        List<String> tags = new ArrayList<>();
        Object[] tagObjectArray = node.evaluateXPath(TAGS_XPATH);
        for (Object tag : tagObjectArray) {
            if (tag instanceof String) {
                tags.add((String) tag);
            } else if (tag instanceof CharSequence) {
                tags.add(tag.toString());
            }
        }

        Blog blog = post.getBlog();
        for (String categoryName : tags) {
            Category category = blog.findCategoryByName(categoryName);
            if (category == null) {
                category = new Category(categoryName);
                blog.getPostCategories().add(category);
            }

            if (!post.getCategories().contains(category)) {
                post.getCategories().add(category);
            }
        }
    }

    protected Post.CommentSetting extractCommentSetting(TagNode postNode) throws XPatherException {
        // Only the first selected option counts. 1 gives ALLOW, 2 and 3 both give DISABLED, and
        // any other value gives null.
        String commentSettingValue = (String) postNode.evaluateXPath
                (COMMENT_STATUS_XPATH)[0];
        if (commentSettingValue.equals("1")) {
            return Post.CommentSetting.ALLOW;
        } else if (commentSettingValue.equals("2")) {
            return Post.CommentSetting.DISABLED;
        } else if (commentSettingValue.equals("3")) {
            return Post.CommentSetting.DISABLED;
        }
        return null;
    }

    private String extractPassword(TagNode node) throws XPathException {
        return HtmlScraper.selectText(node, PASSWORD_XPATH);
    }
}
