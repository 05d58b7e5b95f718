/*
 * Chooses the job class for a blog from its provider. createExtractor covers four providers and
 * passes each one the blog and the message sink; createFileImporter covers the providers that
 * import from an export file.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.extractors.blogsky.BlogskyManager;
import ir.co.telravan.desktop.migration.core.extractors.mihanblog.MihanblogExtractor;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;

public class ImporterFactory {


    /**
     * Any provider outside these four, including the file-based ones, gives null, so callers must
     * check the result before they use it.
     */
    public static MigrationJob createExtractor(Blog blog, MessageSink uiSink) {
        switch (blog.getProvider()) {
            case BLOGFA:
                return new BlogfaExtractor(blog, uiSink);
            case MIHANBLOG:
                return new MihanblogExtractor(blog, uiSink);
            case PERSIANBLOG:
                return new PersianblogExtractor(blog, uiSink);
            case BLOGSKY:
                return new BlogskyManager(blog, uiSink);
            default:
                return null;
        }
    }

    /**
     * Only the export-file providers are listed here; any other provider gives null.
     */
    public static FileHandler createFileImporter(Blog blog) {
        switch (blog.getProvider()) {
            case WORDPRESS:
                return new WordpressImporter(blog);
            case BLOGGER:
                return  new BloggerXmlImporter(blog);
            case MOVABLETYPE:
                return new MovableTypeImporter(blog);
            default:
                return null;
        }
    }
}
