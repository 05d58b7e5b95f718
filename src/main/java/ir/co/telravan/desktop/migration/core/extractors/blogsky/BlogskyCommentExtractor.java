/*
 * Fetches the comment page of one post and copies each approved comment into that post. Every
 * element carrying a data-approve attribute is one comment, and its id without "row-" is the key.
 * With that key an existing Comment is found and overwritten, or a new one is added, so running it
 * again adds no duplicates. Body, date, author name, website and email are read with fixed
 * positional XPath expressions. Network and XPath failures are logged rather than thrown, so the
 * caller can go on with other posts.
 */
package ir.co.telravan.desktop.migration.core.extractors.blogsky;

import ir.co.telravan.CharMapper;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.HtmlScraper;
import ir.co.telravan.NetworkException;
import ir.co.telravan.XPathException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.date.PersianMonth;
import ir.co.telravan.desktop.migration.core.util.messaging.CommonMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.nlp.api.PersianCharUtils;

import java.net.HttpURLConnection;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogskyCommentExtractor {
    private static final Logger logger = LoggerFactory.getLogger(BlogskyCommentExtractor.class);
    /**
     * Matches any element that has the attribute, whatever its value.
     */
    private static final String APPROVED_COMMENT_XPATH = "//*[@data-approve]";
    /**
     * These paths are positional and depend on the exact markup of the comment page.
     */
    private static final String COMMENT_INFO_XPATH = "//div[1]/div[3]/p[2]/text()";
    private static final String COMMENT_HEADER_XPATH = "//div[2]/p/text()";
    private static final String COMMENT_EMAIL_XPATH = "//div[1]/div[3]/p[3]/a/text()";
    private static final String COMMENT_REPLY_FORBIDDEN_XPATH = "//span[@class='clearfix comment_row-reply_forbidden']";
    private static final String COMMENT_WEBSITE_XPATH = "//div/div[3]/p[4]/a/text()";
    private static final String COMMENT_ICON_XPATH = "//a[@style='background: url(http://static.mihanblog.com//public/images/icon/gen.gif) no-repeat 98% -207px;']";
    private static final String COMMENT_BODY_XPATH = "//div/div/div/text()";
    private final HttpClient httpClient;
    private final MessageSink messenger;
    private final HtmlCleaner cleaner;
       private final Blog blog;

    public BlogskyCommentExtractor(HttpClient httpClient, MessageSink messenger, HtmlCleaner cleaner, Blog blog) {
        this.httpClient = httpClient;
        this.messenger = messenger;
        this.cleaner = cleaner;
        this.blog = blog;
    }

    public void extractComments(Post post, TagNode root) {
        String proxyAddress = post.getCommentProxyAddress();
        try {
            // One request per post, to the comment address stored on the post.
            TagNode node = HttpFetcher.fetchTagNode(proxyAddress, httpClient, HttpURLConnection.HTTP_OK, cleaner);
            List<TagNode> commentNodes = HtmlScraper.selectAll(node, APPROVED_COMMENT_XPATH);
            for(TagNode commentNode : commentNodes) {
                updateComment(post, commentNode);
            }
        } catch (NetworkException e) {
            // A network failure is reported to the message sink and logged; the post keeps the
            // comments it already had.
            messenger.print(CommonMessage.NETWORK_ERROR, "");
            logger.warn("Network error occurred in updating comment", e);
        } catch (XPathException e) {
            logger.error("Exception occurred in updating comment", e);
        }
    }

    private void updateComment(Post post, TagNode commentNode) {
        // For example, "row-123" gives the key "123".
        String id = commentNode.getAttributeByName("id").replace("row-", "");
        Comment comment = post.findCommentById(id);
        if(comment == null) {
            comment = new Comment(post);
            // Extraction data is set only when the comment is first created; existing comments
            // keep theirs.
            comment.initExtraction(id, ExtractorVersion.BLOGSKY_COMMENT.getVersion());
            post.getComments().add(comment);
        }
        try {
            // Set before parsing, so a comment stays marked as non-proxy even when a later field
            // fails. Fields parsed before a failure keep their new values, and the rest keep their
            // old ones.
            comment.setProxy(false);
            comment.setBody(parseBody(commentNode));
            comment.setPublishDate(parseDate(commentNode));
            comment.setAuthorName(parseAuthorName(commentNode));
            comment.setAuthorWebSite(parseAuthorWebSite(commentNode));
            comment.setAuthorEmail(parseAuthorEmail(commentNode));
            comment.setProxy(false);
        } catch(XPathException e) {
            logger.error("Unknown structure in extracting comment", e);
        }
    }

    protected String parseBody(TagNode commentNode) {
        return HtmlScraper.selectText(commentNode, COMMENT_BODY_XPATH);
    }
    /**
     * Expects a header like "w 12 <month> 1399 @ 14:05": the part before "@" is split on single
     * spaces, and words 1, 2 and 3 are day, month name and year. The first word is skipped. Digits
     * are normalized before building the date. Any failure gives null, so the comment is stored
     * without a date.
     */
    protected PersianDate parseDate(TagNode commentNode) {
        try {
            String dateAndHour = HtmlScraper.selectText(commentNode, COMMENT_HEADER_XPATH);
            String date = dateAndHour.split("@")[0].trim();
            String time = dateAndHour.split("@")[1].trim();
            String hourString = time.split(":")[0].trim();
            String minutesString = time.split(":")[1].trim();
            String dayString = date.split(" ")[1].trim();
            String monthText = date.split(" ")[2].trim();
            String yearString = date.split(" ")[3].trim();
            PersianCharUtils charUtils = new CharMapper();
            String year = charUtils.normalize(yearString);
            String month = String.valueOf(PersianMonth.getByFarsiString(monthText).getNumber());
            String day = charUtils.normalize(dayString);
            String hour = charUtils.normalize(hourString);
            String minutes = charUtils.normalize(minutesString);
            return new PersianDate(year, month, day, hour, minutes, "0");
        } catch (Exception e) {
            return null;
        }
    }


    protected String parseAuthorName(TagNode commentNode) {
        // Keeps everything after the first colon, trimmed: "label: x" gives "x". A line without
        // a colon is kept whole.
        String info = HtmlScraper.selectText(commentNode, COMMENT_INFO_XPATH);
        return info.substring(info.indexOf(":") + 1).trim();
    }

    /**
     * An XPathException from this or the other field readers is caught in updateComment.
     */
    protected String parseAuthorEmail(TagNode commentNode) {
        return HtmlScraper.selectText(commentNode, COMMENT_EMAIL_XPATH).trim();
    }

    protected String parseAuthorWebSite(TagNode commentNode) {
        return HtmlScraper.selectText(commentNode, COMMENT_WEBSITE_XPATH).trim();
    }
}
