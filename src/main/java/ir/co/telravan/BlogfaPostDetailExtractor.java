/*
 * Loads the desktop edit page of one post, using the session token of the given client, and copies
 * its form fields into the Post. Each private helper reads one field by xpath. Most helpers catch
 * their own errors and return a fallback value, so one bad field does not stop the others.
 * Categories are matched by name against the blog's shared category list, and missing ones are
 * created there. The post is marked as no longer a proxy only after every field has been set.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Category;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.Post.CommentSetting;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.nlp.api.PersianCharUtils;

import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blogfa server provides additional information about each post that is not supplied by
 * table of contents. These pieces of information include post title, publish date, text
 * body, tags, password, status and categories of the post.
 * <p>
 * This class will visit the edit page of each post and extract this information. Comments
 * are retrieved by a {@link BlogfaCommentExtractor} object.
 * <p>
 * The same authenticated {@link HttpClient} is passed to
 * {@link #extractPost(Post, HttpClient)}.
 */
public class BlogfaPostDetailExtractor {

    private static final Logger logger = LoggerFactory.getLogger(BlogfaPostDetailExtractor.class);

    private static final String TITLE_XPATH = "//input[@id='txtTitle']/@value";

    private static final String CONTENT_XPATH = "//textarea[@id='txtContent']";

    private static final String EXTENDED_XPATH = "//textarea[@id=\"txtExtended\"]";

    private static final String TAGS_XPATH = "//input[@id=\"txtTags\"]/@value";

    private static final String PASSWORD_XPATH = "//input[@id=\"txtPostPW\"]/@value";

    /**
     * This matches only when the checkbox carries a checked attribute, so any result at all means
     * the post is pinned.
     */
    private static final String STICKY_XPATH = "//input[@id=\"chkSticky\"]/@checked";

    private static final String CATEGORY_CONTAINER_XPATH = "//div[@id='op2']/div[1]";

    /**
     * Unlike the other paths, this selects the input element itself; getPostStatus then tests it
     * for a checked attribute.
     */
    private static final String DRAFT_XPATH = "//input[@id='chkDraft']";

    /**
     * Shared blog data. assignCategories looks up categories in it and adds new ones to it.
     */
    private final Blog data;
    /**
     * HtmlCleaner cleans up the fetched html and provides easy access for xpath
     * queries
     */
    private final HtmlCleaner cleaner;
    /**
     * progress listener that will receive progress messages
     */
    private final MessageSink progressListener;
    /**
     * Digit text is passed through this before Integer.parseInt in getPublishDate.
     */
    private final PersianCharUtils normalizer = new CharMapper();

    public BlogfaPostDetailExtractor(final Blog data, final HtmlCleaner cleaner,
            final MessageSink progressListener) {
        this.data = data;
        this.cleaner = cleaner;
        this.progressListener = progressListener;
    }

    public void extractPost(final Post post, final HttpClient httpClient) throws NetworkException {
        try {
            // The url has the form Post.aspx?action=edit&t=<token>&postid=<id>. The token comes
            // from the tkg cookie, so authentication must come first. A NetworkException from the
            // fetch is passed on to the caller.
            final String tokenParam = "t=" + BlogfaExtractor.getSessionToken(httpClient);
            final TagNode page = HttpFetcher.fetchTagNode(BlogfaExtractor.BASE_URL + "Post.aspx?action=edit&"
                    + tokenParam + "&postid=" + post.getExtractionId(), httpClient, 200, cleaner);

            // If reading the title throws XPathException, the catch below skips every remaining
            // setter and the post stays a proxy.
            post.setTitle(HtmlScraper.selectText(page, TITLE_XPATH));
            post.setCommentSetting(getCommentSetting(page));
            post.setExtraBody(getExtendedContent(page));
            post.setExtractionDate(PersianDate.getIranCalendar());
            post.setExtractorVersion(ExtractorVersion.BLOGFA_POST.getVersion());
            post.setMainBody(getContent(page));
            post.setPublishDate(getPublishDate(page));
            post.setTags(getTags(page));
            post.setPassword(getPassword(page));
            post.setBlogPostStatus(getPostStatus(page));
            post.setPinnedToTop(isSticky(page));
            assignCategories(post, page);

            this.progressListener.print(ExtractorMessage.EXTRACT_POST, post.getTitle());
            // This is set last so that a post whose extraction stopped part way keeps its proxy
            // flag.
            post.setProxy(false);
        } catch (final XPathException e) {
            logger.error("Unknown Structure", e);
        }
    }

    /**
     * A checked draft checkbox gives DRAFT. An unchecked one, or an xpath error, gives PUBLISHED.
     */
    private SidePage.BlogPostStatus getPostStatus(final TagNode page) {
        try {
            final TagNode draft = (TagNode) page.evaluateXPath(DRAFT_XPATH)[0];
            if (draft.hasAttribute("checked")) {
                return SidePage.BlogPostStatus.DRAFT;
            }
            return SidePage.BlogPostStatus.PUBLISHED;
        } catch (final XPatherException e) {
            logger.error("Xpath exception", e);
            return SidePage.BlogPostStatus.PUBLISHED;
        }
    }

    /**
     * On failure this returns an empty string rather than null, so the main body is never left
     * null by this helper.
     */
    private String getContent(final TagNode page) {
        try {
            return HtmlScraper.selectInnerHtml(page, CONTENT_XPATH, this.cleaner);
        } catch (final XPathException e) {
            logger.error("Unknown Structure", e);
            return "";
        }
    }

    private String getExtendedContent(final TagNode page) {
        try {
            return HtmlScraper.selectInnerHtml(page, EXTENDED_XPATH, this.cleaner);
        } catch (final XPathException e) {
            logger.error("Unknown Structure", e);
            return "";
        }
    }

    /**
     * Five separate inputs make up the date, each normalized and parsed. For example, values 1392,
     * 5, 14, 9 and 30 give PersianDate(1392, 5, 14, 9, 30, 0), with seconds always zero. Any
     * failure, such as a missing input or text that is not a number, returns the fixed date
     * 1391/1/1.
     */
    protected PersianDate getPublishDate(final TagNode page) {
        try {
            final String yearPath = "//input[@id=\"txtYear\"]/@value";
            final String monthPath = "//input[@id=\"txtMonth\"]/@value";
            final String dayPath = "//input[@id=\"txtDay\"]/@value";
            final String hourPath = "//input[@id=\"txtHour\"]/@value";
            final String minutePath = "//input[@id=\"txtMinute\"]/@value";

            String normalized = this.normalizer.normalize(HtmlScraper.selectText(page, yearPath));
            final int year = Integer.parseInt(normalized);
            normalized = this.normalizer.normalize(HtmlScraper.selectText(page, monthPath));
            final int month = Integer.parseInt(normalized);
            normalized = this.normalizer.normalize(HtmlScraper.selectText(page, dayPath));
            final int day = Integer.parseInt(normalized);
            normalized = this.normalizer.normalize(HtmlScraper.selectText(page, hourPath));
            final int hour = Integer.parseInt(normalized);
            normalized = this.normalizer.normalize(HtmlScraper.selectText(page, minutePath));
            final int minute = Integer.parseInt(normalized);

            return new PersianDate(year, month, day, hour, minute, 0);
        } catch (final Exception e) {
            logger.error("Bug in extracting publish date from a blogfa post.", e);
            return new PersianDate(1391, 1, 1);
        }
    }

    /**
     * Checkbox inputs and label texts are paired by position, so the i-th label names the i-th
     * input. For example, inputs [unchecked, checked] with labels [A, B] give [B]. Any exception,
     * such as fewer labels than inputs, returns the names collected so far.
     */
    private List<String> getCategories(final TagNode page) {
        final List<String> ret = new ArrayList<String>();
        final String inputsXPath = "//div[@id='op2']/div[1]/input";
        final String labelsXPath = "//div[@id='op2']/div[1]/label/text()";
        try {
            final Object[] inputs = page.evaluateXPath(inputsXPath);
            final List<String> labels = HtmlScraper.selectTexts(page, labelsXPath);

            for (int i = 0; i < inputs.length; i++) {
                final TagNode input = (TagNode) inputs[i];
                if (input.hasAttribute("checked")) {
                    ret.add(labels.get(i));
                }
            }
        } catch (final Exception e) {
            logger.error("Could not extract post categories", e);
        }
        return ret;
    }

    /**
     * An unknown category name creates a new Category that uses its name as its extraction id and
     * is registered on the blog. The category is added to the post only if the post has no
     * category of the same name, so extracting a post again does not create duplicates.
     */
    private void assignCategories(final Post post, final TagNode page) {
        final List<String> categories = getCategories(page);

        for (final String category : categories) {
            Category cat = this.data.findCategoryByName(category);
            if (cat == null) {
                cat = new Category(category);
                cat.initExtraction(category, ExtractorVersion.BLOGFA_POST.getVersion());
                this.data.getPostCategories().add(cat);
            }
            boolean found = false;
            for (final Category other : post.getCategories()) {
                if (other.getName().equals(category)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                post.getCategories().add(cat);
            }
        }
    }

    private boolean isSticky(final TagNode page) {
        try {
            final Object[] value = page.evaluateXPath(STICKY_XPATH);
            return value != null && value.length > 0;
        } catch (final XPatherException e) {
            logger.error("XPath exception", e);
            return false;
        }
    }

    /**
     * The value of the selected option decides the setting: 1 gives ALLOW, 9 gives
     * VERIFICATION_REQUIRED, and every other value gives DISABLED. Any exception falls back to
     * VERIFICATION_REQUIRED, for example when nothing is selected and indexing the empty xpath
     * result fails.
     */
    private CommentSetting getCommentSetting(final TagNode page) {
        try {
            final String value = (String) page.evaluateXPath("//select[@id='cmbCommentType']"
                    + "/option[@selected\"selected\"]/@value")[0];

            if (value.equals("1")) {
                return CommentSetting.ALLOW;
            } else if (value.equals("2")) {
                return CommentSetting.DISABLED;
            } else if (value.equals("3")) {
                return CommentSetting.DISABLED;
            } else if (value.equals("9")) {
                return CommentSetting.VERIFICATION_REQUIRED;
            } else {
                return CommentSetting.DISABLED;
            }

        } catch (final Exception e) {
            logger.error("Could not parse comment settings", e);
            return CommentSetting.VERIFICATION_REQUIRED;
        }
    }

    /**
     * Unlike the body helpers, this returns null on failure, so the post's password is null when
     * the field cannot be read.
     */
    private String getPassword(final TagNode page) {
        try {
            return HtmlScraper.selectText(page, PASSWORD_XPATH);
        } catch (final XPathException e) {
            logger.error("Unknown Structure", e);
            return null;
        }
    }

    /**
     * Tags are kept as the raw text of the input value, and are null when it cannot be read.
     */
    private String getTags(final TagNode page) {
        try {
            return HtmlScraper.selectText(page, TAGS_XPATH);
        } catch (final XPathException e) {
            logger.error("Unknown Structure", e);
            return null;
        }
    }
}
