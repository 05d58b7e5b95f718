/*
 * Runs the Blogfa download for one blog on the caller's thread. It can first parse a backup file
 * the user picks into the blog. It then asks whether the crawler should use its cache, crawls
 * pages into a per-blog data directory, and turns the saved pages into posts. The crawler and
 * processDownloadedFiles both get that directory from getDataDirectory, so they stay in step.
 * Failures inside the try blocks are logged, not thrown, and the MessageSink given at construction
 * receives the crawler's messages.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.BrowserPool;
import ir.co.telravan.BrowserProfileLoader;
import ir.co.telravan.LinkRepository;
import ir.co.telravan.PageSample;
import ir.co.telravan.PostExtractor;
import ir.co.telravan.WarningDialog;
import ir.co.telravan.desktop.migration.core.crawler.BlogfaGoogleCrawler;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.extractors.blogfa.backup.BlogfaBackupParser;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.desktop.migration.gui.components.popup.ExportPopup;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupFactory;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupType;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BlogfaDownloader {
    private static final Logger LOG = LoggerFactory.getLogger(BlogfaDownloader.class);

    /**
     * Handed to the crawler so its progress messages reach the caller's log.
     */
    private final MessageSink listener;

    public BlogfaDownloader(MessageSink listener) {
        this.listener = listener;
    }

    /**
     * The questions come in a fixed order: backup parse first, then cache use. The crawl runs
     * whatever the answers are, and a failed backup parse is logged before the crawl still
     * follows.
     */
    public void download(Blog blog) {
        if (confirmBackupParse()) {
            ExportPopup popup = new ExportPopup();
            popup.getPopup().setVisible(true);
            File file = popup.getSelectedFile();
            if (file.exists()) {
                try {
                    new BlogfaBackupParser(file, null, blog).parse();
                } catch (Exception e) {
                    LOG.error("Could not parse blogfa backup file", e);
                }
            }

        }

        if (confirmSpecialCrawler()) {
            blog.setUseCache(true);
        } else {
            blog.setUseCache(false);
        }

        BrowserPool pool = new BrowserPool(new BrowserProfileLoader(), new LinkRepository());
        try {
            // A null or empty internal id is replaced by a random UUID before crawling; an
            // existing id is kept.
            if ((blog.getInternalId() == null) || blog.getInternalId().equals("")) {
                blog.setInternalId(UUID.randomUUID().toString());
            }
            boolean cached = blog.isUseCache();
            String blogName = blog.getSourceCredentials().getBlogName();
            new BlogfaGoogleCrawler(blogName, getDataDirectory(blog), pool, listener, cached).crawl();
            // Reached only when crawl returns normally; an exception from the crawler skips post
            // extraction.
            processDownloadedFiles(blog);
        } catch (Exception e) {
            LOG.error("Execption in blogfa-google crawler" + e);
        }

    }

    /**
     * Relative to the working directory: a blog named abc yields data/abc.<provider address>.
     */
    private Path getDataDirectory(Blog blog) {
        return Paths.get("data",
                blog.getSourceCredentials().getBlogName() + "." + blog.getProvider().getAddress());
    }

    private void processDownloadedFiles(Blog blog) {
        final Path path = getDataDirectory(blog);

        try {

            // extract all posts from disk
            final List<PageSample> samples = new ArrayList<PageSample>();
            int index = 0;
            for (String pageUrl : Files.readAllLines(path.resolve("list"))) {
                Path pageFile = path.resolve("pages/" + (index));
                if (Files.exists(pageFile)) {
                    final String pageContent = readFile(pageFile);
                    final RemoteResource page = new RemoteResource(pageUrl, pageContent);
                    samples.add(page);
                }
                // Incremented for every line, even when the page file is absent, so later lines
                // keep their file numbers.
                index++;
            }

            // The extractor is built from all samples, not only the one being extracted.
            final PostExtractor extractor = new PostExtractor(samples);
            for (final PageSample sample : samples) {

                final Post post;

                // Only pages for which findPostByKey finds nothing under their URL are extracted
                // and added; that URL is stored as the post's extraction id.
                if (blog.findPostByKey(sample.getUrl().toString()) == null) {
                    post = extractor.extractPost(blog, sample);
                    post.setExtractionId(sample.getUrl().toString());

                    blog.getPosts().add(post);

                }
            }

        } catch (final Exception e) {
            LOG.error("Error in processing files after google crawler", e);
        }
    }

    /**
     * Rejoins lines with a newline after each one, including the last, so CRLF endings become LF
     * and an empty file gives an empty string.
     */
    private String readFile(Path pageFile) throws IOException {
        try (BufferedReader r = Files.newBufferedReader(pageFile);) {
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                content.append(line).append("\n");
            }
            return content.toString();
        }
    }

    /**
     * Returns true only when the dialog result equals Boolean true; download uses the answer to
     * set the blog's cache flag.
     */
    private boolean confirmSpecialCrawler() {
        WarningDialog popup = PopupFactory.createYesNoPopup(GuiMessage.SYSTEM_MESSAGE.getLocalText(),
                GuiMessage.BLOGFA_SPECIAL_CRAWLER_QUESTION.getLocalText(), null, PopupType.INFO);
        popup.setVisible(true);
        return popup.getResult().equals(true);
    }

    private boolean confirmBackupParse() {
        WarningDialog popup = PopupFactory.createYesNoPopup(GuiMessage.SYSTEM_MESSAGE.getLocalText(),
                GuiMessage.BLOGFA_BACKUP_QUESTION.getLocalText(), null, PopupType.INFO);
        popup.setVisible(true);
        return popup.getResult().equals(true);
    }

}
