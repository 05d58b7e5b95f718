/*
 * Checks two HtmlScraper helpers: selectInnerHtml returns the markup inside the node an XPath
 * matches and throws XPathException when nothing matches, and parseQuery turns a query string into
 * a name-to-value map.
 */
package ir.co.telravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.junit.jupiter.api.Test;

/** The scraping helpers the extractors read their pages with. */
class HtmlScraperTest {

    @Test
    void innerHtmlOfNothingIsAnXPathFailure() {
        HtmlCleaner cleaner = new HtmlCleaner();
        TagNode page = cleaner.clean("<textarea id='txtContent'><b>body</b></textarea>");
        assertEquals("<b>body</b>", HtmlScraper.selectInnerHtml(page, "//textarea[@id='txtContent']", cleaner));
        assertThrows(XPathException.class, () -> HtmlScraper.selectInnerHtml(page, "//textarea[@id='txtExtended']", cleaner));
    }

    @Test
    void queryFieldsWithoutValueOrEmptyAreRead() {
        // Traced: "edit" has no '=' and so maps to "", the empty field between "&&" adds nothing,
        // and "t=a==" keeps all after the first '=' as "a==".
        assertEquals(Map.of("postid", "12", "edit", "", "t", "a=="), HtmlScraper.parseQuery("Post.aspx?postid=12&edit&&t=a=="));
    }
}
