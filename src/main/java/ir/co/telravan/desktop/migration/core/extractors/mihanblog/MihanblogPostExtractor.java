/*
 * Turns a proxy Post into a fully extracted post by scraping its edit form. extract fetches the
 * post's proxy address and reads, in this order, the tags, title, main and extra bodies, publish
 * date, published or draft status, categories, comment setting and password, writing each into the
 * Post. It then re-initializes extraction with the full-post extractor version and clears the
 * proxy flag. Categories are resolved against the owning Blog, so this class also adds any unknown
 * categories to the blog. Network and XPath failures are reported with different messages, while
 * the tag and date readers swallow their own errors and return null.
 */
package ir.co.telravan.desktop.migration.core.extractors.mihanblog;

import ir.co.telravan.HtmlScraper;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.NetworkException;
import ir.co.telravan.XPathException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Category;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.Post.CommentSetting;
import ir.co.telravan.desktop.migration.core.entities.SidePage.BlogPostStatus;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.date.PersianMonth;
import ir.co.telravan.desktop.migration.core.util.messaging.CommonMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.desktop.migration.core.util.messaging.UploadMessage;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MihanblogPostExtractor {
    private static final Logger log = LoggerFactory.getLogger(MihanblogPostExtractor.class);
    private final static String titleXPath = "//input[@id='title']/@value";
    private final static String mainBodyXPath = "//label[@for=\"content1_html\"]/../div[1]/text()";
    private final static String extraBodyXPath = "//label[@for=\"content2_html\"]/../div[1]/text()";
    private final static String categoriesXPath = "//select[@id=\"data[selected_categories][]\"]/option/text()";
    private final static String statusXPath = "//input[@id=\"data[stat]_1\"]/@checked";
    private final static String passwordXPath = "//input[@id=\"post_pass\"]/@value";
    private final static String commentStatusXPath = "//select[@id=\"comment_status\"]/option[@selected=\"selected\"]/@value";
    private final static String tagScriptXPath = "//div[@id='post_tag']//script/text()";
    private final HttpClient httpClient;
    private final MessageSink messageSender;
    private final HtmlCleaner cleaner;
    /**
     * find captures the quoted text of a `.value="..."` assignment. The leading .* does not cross
     * newlines, so the capture comes from the first script line that has one. Because the .* is
     * greedy, the last such assignment on that line wins.
     */
    private Pattern valuePattern = Pattern.compile(".*\\.value=\"([^\"]*)\".*");
    private final static String emptyString = "";

    public MihanblogPostExtractor(HttpClient httpClient, MessageSink messageSender, HtmlCleaner cleaner) {
        this.httpClient = httpClient;
        this.messageSender = messageSender;
        this.cleaner = cleaner;
    }

    /**
     * The method does not read its page argument. The title is set before the progress message so
     * that the message can show it. A failure at any step leaves the earlier fields set and the
     * proxy flag true, so the post stays pending.
     */
    public void extract(Post post, TagNode page) {
        try {
            TagNode postPage = fetch(post.getProxyAddress());
            post.setTags(readTags(postPage));
            post.setTitle(readTitle(postPage));
            messageSender.print(ExtractorMessage.EXTRACT_POST, post.getTitle());
            post.setMainBody(readMainBody(postPage));
            post.setExtraBody(readExtraBody(postPage));
            post.setPublishDate(readCreateDate(postPage));
            post.setBlogPostStatus(readStatus(postPage));
            readCategories(post, postPage);
            post.setCommentSetting(readCommentSetting(postPage));
            post.setPassword(readPassword(postPage));
            // The extraction id from the list extractor is kept, and only the version changes,
            // which marks the post as fully extracted.
            post.initExtraction(post.getExtractionId(), ExtractorVersion.MIHANBLOG_POST.getVersion());
            post.setProxy(false);
        } catch (NetworkException ex) {
            messageSender.print(CommonMessage.NETWORK_ERROR, "");
            log.error("Network failure in extracting miahnblog post", ex);
        } catch (XPatherException | XPathException ex) {
            messageSender.print(UploadMessage.INTERNAL_ERROR, "");
            log.error("Unknown structure detected while extracting mihanblog post", ex);
        }
    }

    private String readExtraBody(TagNode page) throws XPathException {
        String content = HtmlScraper.selectText(page, extraBodyXPath);
        // Each "<br />" in the editor text becomes a newline, and outer whitespace is trimmed. For
        // example, " a<br />b " becomes "a\nb".
        return content.replace("<br />", "\n").trim();
    }

    private String readTitle(TagNode page) throws XPathException {
        return HtmlScraper.selectText(page, titleXPath);
    }

    private String readMainBody(TagNode page) throws XPathException {
        String content = HtmlScraper.selectText(page, mainBodyXPath);
        // Line breaks are handled the same way as in readExtraBody.
        return content.replace("<br />", "\n").trim();
    }

    /**
     * Builds a PersianDate from the create-date controls: the year comes from an input and every
     * other part from a selected option. Any exception, such as an unrecognized month or a
     * non-numeric part, is printed and the method returns null. The post then gets a null publish
     * date and extraction carries on.
     */
    private PersianDate readCreateDate(TagNode page) {
        PersianDate ret = null;

        try {
            String year, month, day, hour, minute, second;
            String yearXPath = "//input[@id=\"create_date_year\"]/@value";
            String monthXPath = "//select[@id=\"create_date_month\"]/option[@selected=\"selected\"]/text()";
            String dayXPath = "//select[@id=\"create_date_day\"]/option[@selected=\"selected\"]/text()";
            String hourXPath = "//select[@id=\"create_date_hour\"]/option[@selected=\"selected\"]/text()";
            String minuteXPath = "//select[@id=\"create_date_minute\"]/option[@selected=\"selected\"]/text()";
            String secondXPath = "//select[@id=\"create_date_second\"]/option[@selected=\"selected\"]/text()";

            year = HtmlScraper.selectText(page, yearXPath);

            // When no month option is selected, the first option is used instead, so a date is
            // still built.
            if (page.evaluateXPath(monthXPath).length <= 0) monthXPath = "//select[@id=\"create_date_month\"]/option[1]/text()";

            month = HtmlScraper.selectText(page, monthXPath);

            // A missing day defaults to 1, and a missing hour, minute or second defaults to 0. A
            // form with only a year and a month therefore yields midnight on the first day of that
            // month.
            if (page.evaluateXPath(dayXPath).length > 0) day = HtmlScraper.selectText(page, dayXPath);
            else day = "1";
            if (page.evaluateXPath(hourXPath).length > 0) hour = HtmlScraper.selectText(page, hourXPath);
            else hour = "0";
            if (page.evaluateXPath(minuteXPath).length > 0) minute = HtmlScraper.selectText(page, minuteXPath);
            else minute = "0";
            if (page.evaluateXPath(secondXPath).length > 0) second = HtmlScraper.selectText(page, secondXPath);
            else second = "0";
            // The month option text is looked up with PersianMonth.getByFarsiString and replaced
            // by its number, which is then parsed like the other parts.
            month = PersianMonth.getByFarsiString(month).getNumber() + "";
            int iYear = Integer.parseInt(year);
            int iMonth = Integer.parseInt(month);
            int iDay = Integer.parseInt(day);
            int iHour = Integer.parseInt(hour);
            int iMinute = Integer.parseInt(minute);
            int iSecond = Integer.parseInt(second);
            ret = new PersianDate(iYear, iMonth, iDay, iHour, iMinute, iSecond);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * The status is PUBLISHED when the stat_1 input carries a checked attribute and DRAFT
     * otherwise. The value of the attribute is never inspected.
     */
    private BlogPostStatus readStatus(TagNode page) throws XPatherException {
        Object[] objects = page.evaluateXPath(statusXPath);
        if (objects.length > 0) return BlogPostStatus.PUBLISHED;
        return BlogPostStatus.DRAFT;
    }

    /**
     * Option texts may come back as String or another CharSequence, and other node types are skipped.
     * Titles are looked up with findCategoryByName, and unknown ones create a new blog category.
     * Categories are added to the post only once, and existing ones are never removed.
     */
    private void readCategories(Post post, TagNode page) throws XPatherException {
        List<String> catTitles = new ArrayList<>();
        Object[] objects = page.evaluateXPath(categoriesXPath);
        for (Object obj : objects) {
            if (obj instanceof String) {
                catTitles.add((String) obj);
            } else if (obj instanceof CharSequence) {
                catTitles.add(obj.toString());
            }
        }
        // New categories go into the blog's shared list, so a later post naming the same title
        // reuses this object and the contains check finds it.
        Blog blog = post.getBlog();
        for (String catTitle : catTitles) {
            Category category = blog.findCategoryByName(catTitle);
            if (category == null) {
                category = new Category(catTitle);
                blog.getPostCategories().add(category);
            }
            if (!post.getCategories().contains(category)) {
                post.getCategories().add(category);
            }
        }
    }

    /**
     * Maps the selected option value to a setting: "show" gives ALLOW, "approve" gives
     * VERIFICATION_REQUIRED, and both "close" and "nomore" give DISABLED. Any other value returns
     * null. With no selected option, vals[0] throws ArrayIndexOutOfBoundsException, which extract
     * does not catch.
     */
    protected CommentSetting readCommentSetting(TagNode page) throws XPatherException {
        Object[] vals = page.evaluateXPath(commentStatusXPath);
        String value = (String) vals[0];

        if (value.equals("show")) return CommentSetting.ALLOW;
        else if (value.equals("approve")) return CommentSetting.VERIFICATION_REQUIRED;
        else if (value.equals("close")) return CommentSetting.DISABLED;
        else if (value.equals("nomore")) return CommentSetting.DISABLED;

        return null;
    }

    private TagNode fetch(String address) throws NetworkException {
        return HttpFetcher.fetchTagNode(address, httpClient, 200, cleaner);
    }

    private String readPassword(TagNode page) throws XPathException {
        return HtmlScraper.selectText(page, passwordXPath);
    }

    private String readTags(TagNode page) {
        try {
            Object[] objects = page.evaluateXPath(tagScriptXPath);
            // The match is read from the second script text under the post_tag div. Fewer than two
            // scripts, no match or any other exception gives null tags instead of failing the
            // whole post.
            String script = objects[1].toString();
            Matcher matcher = valuePattern.matcher(script);
            if (!matcher.find()) return null;
            return matcher.group(1);
        } catch (Exception ex) {
            return null;
        }
    }
}
