package ir.co.telravan.desktop.migration.core.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Values that a weblog takes as text: the target blog's address, a stored date. */
class BlogTest {

    @Test
    void targetAddressOfAPageGivesTheBlogName() {
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.BLOGFA);
        blog.getTargetCredentials().setBlogName("http://newblog.blog.ir/post/12.html");
        assertEquals("newblog", blog.getTargetCredentials().getBlogName());
        // a private domain on blog.ir is kept whole
        assertEquals("shop.newblog.blog.ir", Blog.extractBlogHost("http://shop.newblog.blog.ir/page/about.html"));
    }

    @Test
    void uploadDateTextIsReadAsMillis() {
        Blog blog = new Blog();
        blog.setUploadDate("1400500000000");
        assertEquals(1400500000000L, blog.getUploadDate().getTimeInMillis());
        blog.setUploadDate("");
        assertNull(blog.getUploadDate());
    }
}
