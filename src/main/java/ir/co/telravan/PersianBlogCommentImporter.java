/*
 * Scrapes a post's comments from its persianblog comment pages and merges them into the Post.
 * importComments fetches the first page from the post's comment proxy address and reads the
 * pager's last-page link. It then fetches pages 2 through the last by rebuilding each page's URL.
 * Each comment block is matched to an existing comment by its element id, created if missing, and
 * then has all of its fields overwritten from the page. Most field getters fall back to "" or a
 * fixed flag when the XPath fails, but the id and date lookups do not catch the failure, so it
 * propagates out of the import.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.date.PersianMonth;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersianBlogCommentImporter {
    private static final Logger log = LoggerFactory.getLogger(PersianBlogCommentImporter.class);
    /**
     * A comment block is recognized only by this exact inline style value.
     */
    private static final String commentBlockXPath = "//div[@style='width: 530px']";
    private static final String lastPageXPath = "//a[@id='TopPersianBlogPager_Last']/@href";
    private static final String whoisXPath = "//a[@title='Click for Whois']/text()";
    /**
     * These positional paths, down to the email path, depend on the exact child layout of a
     * comment block.
     */
    private static final String authorNameXPath = "/div[2]/div[1]/div[3]/span[2]/text()";
    private static final String bodyXPath = "/div[2]/div[1]/div[2]/text()";
    private static final String authorSiteXPath = "/div[2]/div[1]/div[3]/span[3]/a[2]/text()";
    private static final String emailXPath = "/div[2]/div[1]/div[3]/span[3]/a[1]/text()";
    private static final String privateButtonXPath = "//button[@class='w13']";
    private static final String approveButtonXPath = "//button[@class='w32']";
    private static final String repliesXPath = "//div[@class='rpls']/div[2]/div[1]/text()";
    /**
     * The block's id attribute becomes the comment key.
     */
    private static final String idXPath = "./@id";
    private static final String dateTextXPath = "/div[1]/span[4]/span[1]/text()";
    private static final String timeTextXPath = "/div[1]/span[4]/span[2]/text()";
    private final HttpClient client;
    private final HtmlCleaner cleaner;

    public PersianBlogCommentImporter(HttpClient client, HtmlCleaner cleaner) {
        this.client = client;
        this.cleaner = cleaner;
    }

    public void importComments(Post post) throws NetworkException {
        TagNode doc = fetchPage(post);
        int lastPage = 0;
        String urlBase = null;
        String lastPageUrl = HtmlScraper.selectText(doc, lastPageXPath);
        // Only a non-empty last-page link that contains "&p=" leads to more pages. For example,
        // "base&p=5" gives lastPage 5 and the base "base", and pages 2 to 5 are then fetched as
        // "base&p=2" and so on. In every other case only the first page is read.
        if (lastPageUrl != null && !lastPageUrl.trim().equals("")) {
            if (lastPageUrl.contains("&p=")) {
                String[] split = lastPageUrl.split("&p=");
                // A page number that is not numeric throws NumberFormatException out of this
                // method.
                lastPage = Integer.parseInt(split[1]);
                urlBase = split[0];
            }
        }
        // Page 1 is the document already fetched, which is why the loop below starts at 2.
        importCommentBlocks(doc, post);
        if (lastPage != 0) {
            for (int i = 2; i <= lastPage; i++) {
                TagNode page = HttpFetcher.fetchTagNode(urlBase + "&p=" + i, client, 200, cleaner);
                importCommentBlocks(page, post);
            }
        }
    }

    private void importCommentBlocks(TagNode doc, Post post) {
        List<TagNode> commentNodes = HtmlScraper.selectAll(doc, commentBlockXPath);
        for (TagNode commentNode : commentNodes) {
            importComment(commentNode, post);
        }
    }

    private void importComment(TagNode commentNode, Post post) {
        String id = getId(commentNode);
        // The lookup by id lets a re-run update existing comments rather than add copies.
        Comment comment = post.findCommentById(id);
        if (comment == null) {
            comment = new Comment(post);
            post.getComments().add(comment);
            comment.initExtraction(id, ExtractorVersion.PERSIANBLOG_COMMENT.getVersion());
        }
        comment.setExtractionDate(getDate(commentNode).getCalendar());
        comment.setAuthorIp(getIp(commentNode));
        comment.setAuthorName(getAuthorName(commentNode));
        comment.setBody(getBody(commentNode));
        comment.setAuthorWebSite(getWebsite(commentNode));
        comment.setAuthorEmail(getEmail(commentNode));
        comment.setPrivate(isPrivate(commentNode));
        comment.setAuthorReply(getReply(commentNode));
        // The extraction date and the publish date come from the same parsed comment date.
        comment.setPublishDate(getDate(commentNode));
        comment.setVerified(isVerified(commentNode));
        comment.setProxy(false);
        // The version is set again so that existing comments also carry the current extractor
        // version, not only the new comments given it by initExtraction.
        comment.setExtractorVersion(ExtractorVersion.PERSIANBLOG_COMMENT.getVersion());
    }

    private String getReply(TagNode commentNode) {
        try {
            return HtmlScraper.selectText(commentNode, repliesXPath);
        } catch (XPathException ignored) {
            // A missing reply gives "" without logging, unlike the other text getters.
            return "";
        }
    }

    private boolean isVerified(TagNode commentNode) {
        try {
            TagNode button = HtmlScraper.selectFirst(commentNode, approveButtonXPath);
            // Verified means no button with class w32 was found; a failed lookup also counts as
            // verified.
            return button == null;
        } catch (XPathException ignored) {
            return true;
        }
    }

    private boolean isPrivate(TagNode commentNode) {
        try {
            TagNode button = HtmlScraper.selectFirst(commentNode, privateButtonXPath);
            // Private means a button with class w13 was found; a failed lookup counts as not
            // private.
            return button != null;
        } catch (XPathException ignored) {
            return false;
        }
    }

    private String getEmail(TagNode commentNode) {
        try {
            return HtmlScraper.selectText(commentNode, emailXPath);
        } catch (XPathException e) {
            log.error("Could not extract author email from persianblog comment", e);
            return "";
        }
    }

    private String getWebsite(TagNode commentNode) {
        try {
            return HtmlScraper.selectText(commentNode, authorSiteXPath);
        } catch (XPathException e) {
            log.error("Could not extract author wed", e);
            return "";
        }
    }

    private String getBody(TagNode commentNode) {
        try {
            return HtmlScraper.selectText(commentNode, bodyXPath);
        } catch (XPathException e) {
            log.error("Could not extract body from persianblog comment", e);
            return "";
        }
    }

    private String getAuthorName(TagNode commentNode) {
        try {
            return HtmlScraper.selectText(commentNode, authorNameXPath);
        } catch (XPathException e) {
            log.error("Could not extract author from persianblog comment", e);
            return "";
        }
    }

    private String getIp(TagNode commentNode) {
        try {
            // Only the IP text is trimmed; the other text fields are stored as selected.
            return HtmlScraper.selectText(commentNode, whoisXPath).trim();
        } catch (XPathException e) {
            log.error("Could not extract author ip from persianblog comment", e);
            return "";
        }
    }

    private String getId(TagNode commentNode) {
        return HtmlScraper.selectText(commentNode, idXPath);
    }

    private PersianDate getDate(TagNode commentNode) {
        String dateText = HtmlScraper.selectText(commentNode, dateTextXPath);
        String timeText = HtmlScraper.selectText(commentNode, timeTextXPath);
        // The Arabic comma becomes a space and runs of whitespace collapse to one space before the
        // split. Tokens 1, 2 and 3 are then the day, the Farsi month name and the year. For
        // example, "w، 12 <month> 1390" gives the tokens [w, 12, <month>, 1390].
        String[] split = dateText.trim().replace("\u060c", " ").replaceAll("\\s+", " ").split(" ");
        String year = split[3];
        PersianMonth persianMonth = PersianMonth.getByFarsiString(split[2]);
        String month = persianMonth.getNumber() + "";
        String day = split[1];
        // The time text's first token is split at ":" into hour and minute, and seconds are fixed
        // at 0. For example, "21:05 x" gives hour "21" and minute "05".
        split = timeText.trim().replace("  ", " ").split(" ")[0].split(":");
        String hour = split[0];
        String minute = split[1];
        String second = "0";
        return new PersianDate(year, month, day, hour, minute, second);
    }

    private TagNode fetchPage(Post post) throws NetworkException {
        // The first comment page is read from the post's comment proxy address.
        String address = post.getCommentProxyAddress();
        return HttpFetcher.fetchTagNode(address, client, 200, cleaner);
    }
}
