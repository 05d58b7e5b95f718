package ir.co.telravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PostExtractorTest {

    private static PageSample page(int id, String title, String date, String body) throws Exception {
        String html = "<html><head><title>My Travel Notes - " + title + "</title></head><body>"
                + "<div id=\"header\"><h1>My Travel Notes</h1><ul class=\"menu\"><li><a href=\"/\">Home</a></li>"
                + "<li><a href=\"/archive\">Archive</a></li><li><a href=\"/about\">About me</a></li></ul></div>"
                + "<div id=\"main\"><div class=\"post\">"
                + "<h2 class=\"title\"><a href=\"/post/" + id + "\">" + title + "</a></h2>"
                + "<div class=\"date\">" + date + "</div>"
                + "<div class=\"body\">" + body + "</div></div>"
                + "<div id=\"sidebar\"><h3>Friends</h3><ul><li><a href=\"http://example.org\">Example links</a></li></ul></div></div>"
                + "<div id=\"footer\">Copyright all rights reserved, powered by blogfa</div>"
                + "</body></html>";
        return new SourceLink(new URL("http://travelnotes.blogfa.com/post/" + id), html);
    }

    @Test
    void extractsPostWithoutTemplateParts() throws Exception {
        List<PageSample> samples = new ArrayList<PageSample>();
        samples.add(page(12, "Along the coast", "۱۲ مهر ۱۳۹۲ ساعت ۱۰:۳۰",
                "<p>We drove north along the coast and stopped at a small fishing village for lunch.</p>"
                        + "<p>The harbour was full of boats.</p>"));
        samples.add(page(13, "A rainy museum day", "۱۵ مهر ۱۳۹۲ ساعت ۰۸:۰۵",
                "<p>Rain all day, so the visit to the museum took most of the afternoon.</p>"
                        + "<img src=\"/m.jpg\"><p>Tickets were cheap and the halls quiet.</p>"));
        samples.add(page(15, "Evening in the bazaar", "۳ آبان ۱۳۹۲ ساعت ۲۱:۴۵",
                "A short evening walk through the old bazaar, <b>spices</b> everywhere and lanterns overhead."));

        PostExtractor extractor = new PostExtractor(samples);
        Post post = extractor.extractPost(new Blog(), samples.get(1));

        assertEquals("http://travelnotes.blogfa.com/post/13", post.getExtractionId());
        assertEquals("A rainy museum day", post.getTitle());
        PersianDate date = post.getPublishDate();
        assertEquals(new PersianDate(1392, 7, 15, 8, 5, 0), date);

        // Header, menu, sidebar, footer, title and date are gone, and so are the template's wrappers.
        assertEquals("<p>Rain all day, so the visit to the museum took most of the afternoon.</p>"
                + "<img src=\"/m.jpg\"><p>Tickets were cheap and the halls quiet.</p>", post.getMainBody());
        assertFalse(post.isProxy());
    }
}
