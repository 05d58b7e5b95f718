/*
 * Loads a post's comment list page and turns each comment row into a Comment on that post,
 * creating new ones or refreshing existing ones found by id. updateComments fetches the page and
 * selects the rows, and extractComment fills one Comment per row. The extract and is helpers each
 * read one field from a single row through an XPath. extractDate parses the displayed date text
 * into a PersianDate. Network and structure errors are logged rather than thrown, so one failing
 * post does not stop the caller from processing the others.
 */
package ir.co.telravan.desktop.migration.core.extractors.mihanblog;

import ir.co.telravan.HtmlScraper;
import ir.co.telravan.HttpFetcher;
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

import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MihanblogCommentExtractor {
    private static final Logger LOG = LoggerFactory.getLogger(MihanblogCommentExtractor.class);

    /**
     * The post's extraction id is appended to this prefix to form the comment list URL of that
     * post.
     */
    private final static String COMMENT_LIST_URL_PREFIX = "http://mihanblog.com/blog/comment/list/postrowid/";


    private static final String COMMENT_ROW_XPATH = "//div[@id='comList']/div[@class='comment_row-row clearfix']";
    private static final String AUTHOR_NAME_XPATH = "//div[@class=\"comment_row-name\"]/text()";
    private static final String DATE_XPATH = "//div[@class=\"comment_row-date\"]/text()";
    private static final String EMAIL_XPATH = "//div[@class=\"comment_row-email\"]/text()";
    private static final String REPLY_FORBIDDEN_XPATH = "//span[@class='clearfix comment_row-reply_forbidden']";
    private static final String WEBSITE_XPATH = "//a[@class=\"comment_row-web\"]/text()";
    /**
     * Matches the anchor that carries the generic icon as its background, which isVerified uses as
     * the sign of an unverified author.
     */
    private static final String AVATAR_XPATH = "//a[@style='background: url(http://static.mihanblog.com//public/images/icon/gen.gif) no-repeat 98% -207px;']";
    private static final String BODY_XPATH = "//div[@class=\"comment_row-body\"]";

    private final HttpClient httpClient;
    private final MessageSink messageBus;
    private final HtmlCleaner cleaner;
    private final Blog blog;

    public MihanblogCommentExtractor(HttpClient httpClient, MessageSink messageBus, HtmlCleaner cleaner,
            Blog blog) {
        this.httpClient = httpClient;
        this.messageBus = messageBus;
        this.cleaner = cleaner;
        this.blog = blog;
    }

    public void updateComments(Post post, TagNode tagNode) {
        String commentListUrl = COMMENT_LIST_URL_PREFIX + post.getExtractionId();
        try {
            // Any exception from fetching or selecting ends the work for this post only; rows
            // already handled keep their updates.
            TagNode commentPage = HttpFetcher.fetchTagNode(commentListUrl, httpClient, 200, cleaner);

            List<TagNode> commentRows = HtmlScraper.selectAll(commentPage, COMMENT_ROW_XPATH);
            for (TagNode commentRow : commentRows) {
                extractComment(post, commentRow);
            }
        } catch (NetworkException httpEx) {
            // Network failures are reported to the user as well as logged, while XPath failures
            // below are only logged.
            messageBus.print(CommonMessage.NETWORK_ERROR, "");
            LOG.warn("Network error occurred in updating comment", httpEx);
        } catch (XPathException xPathEx) {
            LOG.error("Exception occurred in updating comment", xPathEx);
        }
    }

    private void extractComment(Post post, TagNode commentNode) {
        // The row id has the form "comment-123", so the stored id becomes "123". This id is also
        // used to locate the author's reply span.
        String commentId = commentNode.getAttributeByName("id").replace("comment-", "");
        Comment comment = post.findCommentById(commentId);
        // Looking up the id first means a rerun updates the same Comment instead of adding a
        // duplicate.
        if (comment == null) {
            comment = new Comment(post);
            comment.initExtraction(
                    commentId, ExtractorVersion.MIHANBLOG_COMMENT.getVersion());
            post.getComments().add(comment);
        }
        // A structure error stops filling at the failing field, so the fields set before it keep
        // their new values.
        try {
            comment.setProxy(false);
            comment.setBody(extractBody(commentNode));
            comment.setVerified(isVerified(commentNode));
            comment.setPrivate(isReplyForbidden(commentNode));
            comment.setAuthorReply(extractReplyText(comment.getExtractionId(), commentNode));
            comment.setPublishDate(extractDate(commentNode));
            comment.setAuthorName(extractAuthorName(commentNode));
            comment.setAuthorWebSite(extractWebsite(commentNode));
            comment.setAuthorEmail(extractEmail(commentNode));
            comment.setProxy(false);
        } catch (XPatherException | XPathException e) {
            LOG.error("Unknown structure in extracting comment",e);
        }

    }

    /**
     * Only the first body div is used. Its inner HTML, not its plain text, is kept so that the
     * comment's markup survives.
     */
    protected String extractBody(TagNode commentNode) throws XPatherException {
        return cleaner.getInnerHtml((TagNode) commentNode
                .evaluateXPath(BODY_XPATH)[0]).trim();
    }

    protected boolean isVerified(TagNode commentNode) throws XPatherException {
        Object[] avatar = commentNode
                .evaluateXPath(AVATAR_XPATH);
        // The comment counts as verified when the generic-icon anchor is absent; a null result is
        // treated the same as no match.
        if (avatar == null || avatar.length == 0) {
            return true;
        }
        return false;
    }

    protected boolean isReplyForbidden(TagNode commentNode) throws XPatherException {
        Object[] replyForbiddenObjects = commentNode.evaluateXPath(REPLY_FORBIDDEN_XPATH);
        // Any matching reply-forbidden span marks the comment as private.
        if (replyForbiddenObjects != null && replyForbiddenObjects.length != 0) {
            return true;
        } else {
            return false;
        }
    }

    protected String extractReplyText(String commentId, TagNode commentNode)
            throws XPatherException, XPathException {
        String authorComment;
        // The span id is built from the comment id, for example "reply_text_123", so each row's
        // own reply is selected.
        String xpath = "//span[@id=\"reply_text_" + commentId + "\"]/text()";
        // The match count is checked first so that a comment without a reply yields an empty
        // string instead of a failed selection.
        if (commentNode.evaluateXPath(xpath).length > 0) {
            authorComment = HtmlScraper.selectText(commentNode, xpath).trim();
        } else {
            authorComment = "";
        }
        return authorComment;
    }

    protected PersianDate extractDate(TagNode commentNode) {
        PersianDate date;
        try {
            String fullDateString = HtmlScraper.selectText(commentNode, DATE_XPATH);
            // collapse runs of spaces so the split below yields no empty parts
            fullDateString = fullDateString.replaceAll("  +", " ").trim();
            // The text is expected to end with "hour:minute". For example "5 <month> 91 08:45"
            // splits into "5 <month> 91 08" and "45".
            String[] parts = fullDateString.split(":");
            String minute = parts[1];

            // Fields are counted from the end, so leading words before the day are ignored. In the
            // example, hour is "08", year "91", the month name is looked up, and day is "5".
            String[] datePart = parts[0].split(" ");
            int size = datePart.length;
            String hour = datePart[size - 1];
            String day = datePart[size - 4];
            String year = datePart[size - 2];
            String month = PersianMonth.getByFarsiString(datePart[size - 3]).getNumber() + "";
            // Two-digit years are taken as 13xx, so "91" becomes "1391".
            if (year.length() == 2) {
                year = "13" + year;
            }
            date = new PersianDate(year, month, day, hour, minute, "0");
        } catch (Exception e) {
            date = null;
        }
        return date;
    }

    protected String extractAuthorName(TagNode commentNode) throws XPathException {
        return HtmlScraper.selectText(commentNode, AUTHOR_NAME_XPATH).trim();
    }

    protected String extractEmail(TagNode commentNode) throws XPathException {
        return HtmlScraper.selectText(commentNode, EMAIL_XPATH).trim();
    }

    protected String extractWebsite(TagNode commentNode) throws XPathException {
        return HtmlScraper.selectText(commentNode, WEBSITE_XPATH).trim();
    }


}
