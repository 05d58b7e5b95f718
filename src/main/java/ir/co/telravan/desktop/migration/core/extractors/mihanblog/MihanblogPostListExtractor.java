/*
 * Builds proxy Post entries for every post in the dashboard's post index, following its
 * pagination. extractPosts fetches the fixed start page, then alternates between extracting the
 * current page's rows and following the pager's next link until none is left. Each row is matched
 * to the blog's existing post by id, or registered as a new proxy post. Only posts still marked
 * proxy are returned and have their edit link, pinned flag and comment count refreshed. Each page
 * is checked for like links to choose between two dashboard layouts, and the layout decides which
 * column holds the link and the comment count.
 */
package ir.co.telravan.desktop.migration.core.extractors.mihanblog;

import ir.co.telravan.HtmlScraper;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.NetworkException;
import ir.co.telravan.XPathException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MihanblogPostListExtractor {
    private static final Logger log = LoggerFactory.getLogger(MihanblogPostListExtractor.class);
    private final static String commentPlaceholder = "COMMENT_KEY";
    private static final String startUrl = "http://mihanblog.com/blog/post/index/wrapper/true";
    private static final String pagerXPath = "//div[@class='pagerNB clearfix']/div[@class='wrapper']";
    /**
     * COMMENT_KEY is replaced before use. For example, on a page with like links div[COMMENT_KEY]
     * becomes div[4], and on a plain page it becomes div[2].
     */
    private static final String commentCountXPath = "/td[4]/div[" + commentPlaceholder + "]/span[1]/a";
    private final static String hrefXPath = "/td[4]/div[3]/div[1]/a[1]/@href";
    private final static String likeLayoutHrefXPath = "//td[4]/div[1]/a[2]/@href";
    /**
     * The onclick value must match exactly, including its leading space, for the post to count as
     * pinned.
     */
    private final static String expectedOnclick = " ; getContent(this, {target: 'main'},true); return false;";
    private final static String onclickXPath = "/td[4]/div[3]/div[1]/a[2]/@onclick";
    private static final String likeLinkXPath = "//a[@class='like_link']";
    private static final int plainLayoutColumn = 2;
    private static final int likeLayoutColumn = 4;
    private final Blog blog;
    private final HttpClient httpClient;
    private final HtmlCleaner cleaner;
    private final MessageSink messageSender;

    public MihanblogPostListExtractor(HttpClient httpClient, Blog blog, HtmlCleaner cleaner, MessageSink messageSender) {
        this.blog = blog;
        this.httpClient = httpClient;
        this.cleaner = cleaner;
        this.messageSender = messageSender;
    }

    public List<Post> extractPosts(TagNode node) {
        List<Post> ret = new ArrayList<>();
        messageSender.print(ExtractorMessage.EXTRACT_POST_URLS, "");
        try {
            TagNode currentPage = fetch(startUrl);
            // The loop ends when nextPage returns null. A network or structure error also ends the
            // walk, and the posts from pages already processed are still returned.
            while (currentPage != null) {
                ret.addAll(extractPostsFromPage(currentPage));
                currentPage = nextPage(currentPage);
            }
        } catch (NetworkException ex) {
            log.error("Network error in extracting proxy posts", ex);
        } catch (XPathException ex) {
            log.error("Unknown structure detected in extracting post proxies", ex);
        }
        return ret;
    }

    /**
     * The pager wrapper's third child is read as the next control. Only an anchor is followed, and
     * a relative href that starts with "/" is made absolute against the service host. Any other
     * element means this is the last page, and a pager with fewer than three children throws
     * IndexOutOfBoundsException.
     */
    private TagNode nextPage(TagNode page) throws NetworkException, XPathException {
        TagNode parent = HtmlScraper.selectFirst(page, pagerXPath);
        if (parent == null) return null;
        List<? extends TagNode> children = parent.getChildren();
        TagNode nextItem = children.get(2);
        if (nextItem.getName().equals("a")) {
            String url = nextItem.getAttributeByName("href");
            if (url.startsWith("/")) {
                url = "http://mihanblog.com" + url;
            }
            return fetch(url);
        }
        return null;
    }

    private List<Post> extractPostsFromPage(TagNode page) throws XPathException {
        boolean likeLayout = hasLikeLink(page);
        List<Post> ret = new ArrayList<>();

        List<TagNode> tableRows = HtmlScraper.selectAll(page, "//table/tbody/tr");
        for (TagNode tr : tableRows) {
            String idAttrib = tr.getAttributeByName("id");
            // A row id such as "post-17" gives the key "17". replace removes every occurrence of
            // "post-", not only a leading one.
            String id = idAttrib.replace("post-", "");
            Post post = blog.findPostByKey(id);
            if (post == null) {
                post = new Post(blog);
                post.initExtraction(id, ExtractorVersion.MIHANBLOG_PROXY_POST.getVersion());
                post.setProxy(true);
                blog.getPosts().add(post);
            }
            // Posts whose proxy flag MihanblogPostExtractor has already cleared are neither
            // returned nor refreshed, so reruns leave extracted posts untouched.
            if (post.isProxy()) {
                ret.add(post);
                fillPost(tr, post, likeLayout);
            }
        }
        return ret;
    }

    private void fillPost(TagNode row, Post post, boolean likeLayout) throws XPathException {
        try {
            // The edit link is read from a different cell depending on whether the page uses the
            // like layout.
            String href = HtmlScraper.selectText(row, likeLayout ? likeLayoutHrefXPath : hrefXPath);
            post.setProxyAddress(href);

            String onclick = HtmlScraper.selectText(row, onclickXPath);
            if (onclick.equals(expectedOnclick)) {
                post.setPinnedToTop(true);
            } else {
                post.setPinnedToTop(false);
            }

            // the comment count sits in another column depending on the dashboard layout
            int column = likeLayout ? likeLayoutColumn : plainLayoutColumn;
            String commentCountXSelector = commentCountXPath.replace(commentPlaceholder, column + "");
            TagNode commentCountLink = HtmlScraper.selectFirst(row, commentCountXSelector);
            // The comment count is the link text parsed as an int. Non-numeric text is caught
            // below and logged with the post id, so the count and comment address stay unchanged
            // while the href and pinned flag already set are kept. The comment address is stored
            // only when the count is above zero.
            int commentCount = Integer.parseInt(commentCountLink.getText().toString());
            String commentHref = commentCountLink.getAttributeByName("href");

            post.setProxyCommentCount(commentCount);
            if (commentCount > 0) {
                post.setCommentProxyAddress(commentHref);
            }
        } catch (NumberFormatException ex) {
            log.error("Could not handle number, post id : " + post.getExtractionId(), ex);
        }
    }

    /**
     * An XPath failure is logged and the page is treated as the plain layout.
     */
    private boolean hasLikeLink(TagNode page) {
        boolean ret = false;
        try {
            List<TagNode> likeLinks = HtmlScraper.selectAll(page, likeLinkXPath);
            ret = likeLinks.size() > 0;
        } catch (XPathException ex) {
            log.error("Could not detect dashboard type", ex);
        }
        return ret;
    }

    private TagNode fetch(String url) throws NetworkException {
        return HttpFetcher.fetchTagNode(url, httpClient, 200, cleaner);
    }
}
