package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage.BlogPostStatus;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the posts of a weblog from its public post list, following the pager to the last page.
 * Each listed post is found by its key or created, then filled with its title, body, date, public
 * address and comment address.
 */
public class PersianblogPostListExtractor {
    private static final Logger log = LoggerFactory.getLogger(PersianblogPostListExtractor.class);
    private static final String postBlockXPath = "//div[@class='post']";
    private static final String lastPageXPath = "//a[@id='PostListPager_Last']/@href";
    private static final String idXPath = "./@id";
    private static final String titleXPath = "/h2/a/text()";
    private static final String addressXPath = "/h2/a/@href";
    private static final String dateXPath = "/div[@class='date']/text()";
    private static final String bodyXPath = "/div[@class='body']";
    private static final String commentAddressXPath = "/div[@class='links']/a/@href";
    private final Blog blog;
    private final HttpClient client;
    private final HtmlCleaner cleaner;
    private final MessageSink messageSender;
    private final CharMapper normalizer = new CharMapper();

    public PersianblogPostListExtractor(HttpClient client, Blog blog, HtmlCleaner cleaner, MessageSink messageSender) {
        this.client = client;
        this.blog = blog;
        this.cleaner = cleaner;
        this.messageSender = messageSender;
    }

    /**
     * A failure stops the walk; posts read from earlier pages stay in the blog.
     */
    public void extractPosts() {
        messageSender.print(ExtractorMessage.EXTRACT_POST_URLS, "");
        try {
            String startUrl = frontPage(blog);
            TagNode doc = HttpFetcher.fetchTagNode(startUrl, client, 200, cleaner);
            // The last-page link ends in "p=N"; pages 2 to N are read from the front page with ?p=.
            String lastPageUrl = HtmlScraper.selectText(doc, lastPageXPath);
            int lastPage = lastPageUrl.contains("p=") ? Integer.parseInt(lastPageUrl.split("p=")[1]) : 1;
            extractPostsFromPage(doc);
            for (int i = 2; i <= lastPage; i++) {
                extractPostsFromPage(HttpFetcher.fetchTagNode(startUrl + "?p=" + i, client, 200, cleaner));
            }
        } catch (NetworkException ex) {
            log.error("Network error in extracting persianblog posts", ex);
        } catch (XPathException | NumberFormatException ex) {
            log.error("Unknown structure detected in extracting persianblog posts", ex);
        }
    }

    static String frontPage(Blog blog) {
        return "http://" + blog.getSourceCredentials().getBlogName() + ".persianblog.ir/";
    }

    private void extractPostsFromPage(TagNode page) {
        List<TagNode> postNodes = HtmlScraper.selectAll(page, postBlockXPath);
        for (TagNode node : postNodes) {
            // A block id of "post-601" gives the key "601".
            String id = HtmlScraper.selectText(node, idXPath).replace("post-", "");
            Post post = blog.findPostByKey(id);
            if (post == null) {
                post = new Post(blog);
                post.initExtraction(id, ExtractorVersion.PERSIARBLOG_PROXY_POST.getVersion());
                post.setProxy(true);
                blog.getPosts().add(post);
            }
            post.setTitle(HtmlScraper.selectText(node, titleXPath).trim());
            messageSender.print(ExtractorMessage.EXTRACT_POST, post.getTitle());
            post.setMainBody(HtmlScraper.selectInnerHtml(node, bodyXPath, cleaner).trim());
            post.setPublishDate(readDate(HtmlScraper.selectText(node, dateXPath)));
            post.setProxyAddress(HtmlScraper.selectText(node, addressXPath));
            post.setCommentProxyAddress(HtmlScraper.selectText(node, commentAddressXPath));
            post.setBlogPostStatus(BlogPostStatus.PUBLISHED);
            post.initExtraction(id, ExtractorVersion.PERSIANBLOG_POST.getVersion());
            post.setProxy(false);
        }
    }

    /**
     * The date text, e.g. "شنبه، ۳ مرداد ۱۳۹۲ - ۱۰:۲۰", has its digits normalized and is read by
     * the date and time parsers. A text without a time gives 00:00.
     */
    private PersianDate readDate(String text) {
        String normalized = normalizer.normalize(text);
        int[] date = new PersianDateParser().parse(normalized);
        int[] time = new TimeParser().parse(normalized);
        if (date == null) {
            throw new XPathException("No date in " + text);
        }
        if (time == null) {
            time = new int[] {0, 0, 0};
        }
        return new PersianDate(date[0], date[1], date[2], time[0], time[1], time[2]);
    }
}
