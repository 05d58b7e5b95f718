package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.ExtractorVersion;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage.BlogPostStatus;
import ir.co.telravan.simorq.zal.templates.StyleTree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.DomSerializer;
import org.htmlcleaner.HtmlCleaner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns downloaded pages of one weblog into posts. The constructor learns the site from all sample
 * pages: the template (TemplateRenderer), where the date stands (DateExtractor) and the part of
 * the page title that all pages share (the weblog's name). extractPost then gives a page's post:
 * the title is the page title without that shared part, the body is the page without its template
 * parts, its date nodes and its title, and the publish date is the one DateExtractor finds.
 */
public class PostExtractor {

    /** Characters that separate the weblog's name from the post title in a page title. */
    private static final String TITLE_SEPARATORS = "-|:\u00bb\u00ab\u2013\u2014";

    private final HtmlCleaner cleaner = new HtmlCleaner();
    private final TemplateRenderer renderer = new TemplateRenderer();
    private final DateExtractor dateExtractor = new DateExtractor();

    /** The start and the end that all sample page titles share, cut at a separator. */
    private String titlePrefix = "";
    private String titleSuffix = "";

    public PostExtractor(List<PageSample> samples) throws ParserConfigurationException {
        List<String> titles = new ArrayList<String>();
        for (PageSample sample : samples) {
            Document page = toDocument(sample);
            renderer.addTemplate(page.getDocumentElement());
            dateExtractor.addPage(sample.getUrl(), getBody(page));
            titles.add(getPageTitle(page));
        }
        if (!samples.isEmpty()) {
            renderer.prepareTree();
        }
        dateExtractor.finishTraining();
        if (titles.size() > 1) {
            String[] all = titles.toArray(new String[0]);
            titlePrefix = cutAtLastSeparator(StringUtils.getCommonPrefix(all));
            String[] reversed = new String[all.length];
            for (int i = 0; i < all.length; i++) {
                reversed[i] = StringUtils.reverse(all[i]);
            }
            titleSuffix = StringUtils.reverse(cutAtLastSeparator(StringUtils.getCommonPrefix(reversed)));
        }
    }

    /**
     * The post of one page. It is not added to the blog. Its extraction id is the page's URL.
     */
    public Post extractPost(Blog blog, PageSample sample) throws ParserConfigurationException {
        Document page = toDocument(sample);
        Element root = page.getDocumentElement();
        Post post = new Post(blog);
        post.initExtraction(sample.getUrl().toString(), ExtractorVersion.BLOGFA_POST.getVersion());

        post.setPublishDate(dateExtractor.extractDate(sample.getUrl(), root, root));
        Set<String> xPaths = new HashSet<String>();
        dateExtractor.collectMatchedXPaths(xPaths);

        String title = getPostTitle(getPageTitle(page));
        post.setTitle(title);
        Node titleNode = findText(getBody(page), title);
        if (titleNode != null) {
            xPaths.add(XPathBuilder.getXPath(titleNode));
        }

        StyleTree pageTree = renderer.addChildTemplate(root);
        post.setMainBody(renderer.render(pageTree, xPaths).trim());
        post.setBlogPostStatus(BlogPostStatus.PUBLISHED);
        post.setProxy(false);
        return post;
    }

    private Document toDocument(PageSample sample) throws ParserConfigurationException {
        CleanerProperties properties = cleaner.getProperties();
        Document document = new DomSerializer(properties, false).createDOM(cleaner.clean(sample.getHtml()));
        document.normalizeDocument();
        return document;
    }

    private static Node getBody(Document page) {
        NodeList bodies = page.getElementsByTagName("body");
        return bodies.getLength() > 0 ? bodies.item(0) : page.getDocumentElement();
    }

    private static String getPageTitle(Document page) {
        NodeList titles = page.getElementsByTagName("title");
        return titles.getLength() > 0 ? StringUtils.normalizeSpace(titles.item(0).getTextContent()) : "";
    }

    /** The shared start of the titles up to and including its last separator, or "". */
    private static String cutAtLastSeparator(String common) {
        int cut = StringUtils.lastIndexOfAny(common, TITLE_SEPARATORS.split(""));
        return cut < 0 ? "" : common.substring(0, cut + 1);
    }

    /** The page title without the weblog's name; the whole page title when nothing else is left. */
    private String getPostTitle(String pageTitle) {
        String title = StringUtils.removeEnd(StringUtils.removeStart(pageTitle, titlePrefix), titleSuffix);
        title = StringUtils.strip(title, " " + TITLE_SEPARATORS);
        return title.isEmpty() ? pageTitle : title;
    }

    /**
     * The first node under node whose text is exactly text: the highest one, so that a title link
     * inside a heading gives the heading.
     */
    private static Node findText(Node node, String text) {
        if (text.isEmpty()) {
            return null;
        }
        if (text.equals(StringUtils.normalizeSpace(node.getTextContent()))) {
            return node;
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            Node found = findText(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
