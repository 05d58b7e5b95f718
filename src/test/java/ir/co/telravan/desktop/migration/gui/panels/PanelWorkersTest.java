/*
 * Runs the GUI's extraction and upload workers on jobs the stub server refuses, with an empty
 * temporary directory as the application's data directory. Each worker gets a message sink that
 * records message keys, and its finish hooks are overridden to record a name instead of showing a
 * popup. settle then waits for the event thread before the checks. The extraction case must report
 * an authentication error, set no extraction date and save no file. The upload case must set no
 * upload date and reach neither finish hook, yet it still saves the blog's YAML file.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.AppContext;
import ir.co.telravan.StubFixture;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.messaging.CommonMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GUI's download and upload workers on a failed job, against the stand-in: what they print,
 * date, save and whether they publish the finish signal (its popup). Needs a display.
 */
class PanelWorkersTest {

    @TempDir
    static Path dataDir;

    /**
     * Synchronized because the workers may add to these lists from their own threads while the
     * test thread reads them.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final List<String> finished = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void start() throws Exception {
        StubFixture.start();
        // the data directory is a fixed "data/" under the working directory: an empty one stands in
        Field field = AppContext.class.getDeclaredField("dataDir");
        field.setAccessible(true);
        // Reflection sets the field directly on the AppContext singleton, with a trailing slash to
        // match the "data/" form.
        field.set(AppContext.getInstance(), dataDir + "/");
        // Rebuilds the main view on the event thread after the data directory changes, so that it
        // loads from the empty directory.
        SwingUtilities.invokeAndWait(() -> MainController.getInstance().resetView());
    }

    private static Blog select(Blog blog) throws Exception {
        // invokeAndWait makes the selection finish before the worker starts.
        SwingUtilities.invokeAndWait(() -> MainController.getInstance().selectWeblog(blog));
        return blog;
    }

    /** Lets the event thread show what the worker published. */
    private static void settle() throws Exception {
        // The fixed 500 ms gives the worker time to publish. The empty invokeAndWait then returns
        // only after everything queued before it on the event thread has run.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static List<String> yamlFiles() throws Exception {
        try (Stream<Path> files = Files.list(dataDir)) {
            // Looks only at file names directly in the data directory that end in .yaml;
            // subdirectories aren't walked.
            return files.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".yaml")).toList();
        }
    }

    @Test
    void refusedSourceLoginIsReportedAsSuchAndNotAsADownload() throws Exception {
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.MIHANBLOG);
        blog.getSourceCredentials().setBlogName("rezanotes");
        blog.getSourceCredentials().setUserName("reza");
        // The wrong password makes the stub server refuse the source login.
        blog.getSourceCredentials().setPassword("wrong");
        select(blog);
        ExtractionPanel owner = new ExtractionPanel(MainController.getInstance().getPanelSwitcher());

        // The anonymous subclass overrides only the finish popup, so the rest of the worker runs
        // as it does in the GUI.
        new ExtractionWorker(owner, (message, text) -> messages.add(message.getKey())) {
            @Override
            protected void showFinishedDialog() {
                finished.add("download");
            }
        }.extract();
        settle();

        assertTrue(messages.contains(ExtractorMessage.AUTHENTICATION_ERROR.getKey()), messages.toString());
        // A refused login must not also be shown as a network error.
        assertFalse(messages.contains(CommonMessage.NETWORK_ERROR.getKey()), messages.toString());
        assertNull(blog.getExtractionDate());
        assertEquals(List.of(), finished);
        // nor saved (its names blanked: under ".MIHANBLOG.yaml")
        assertFalse(yamlFiles().stream().anyMatch(f -> f.endsWith("MIHANBLOG.yaml")), yamlFiles().toString());
    }

    @Test
    void refusedUploadSetsNoUploadDateAndShowsNoFinish() throws Exception {
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.WORDPRESS);
        blog.getSourceCredentials().setBlogName("upload-refused");
        blog.getTargetCredentials().setBlogName("newblog");
        blog.getTargetCredentials().setUserName("u1");
        // The stub server refuses this target key for this blog.
        blog.getTargetCredentials().setPassword("wrong-key");
        select(blog);
        UploadPanel owner = new UploadPanel(MainController.getInstance().getPanelSwitcher());

        // Both the finish popup and the redirect question are recorded instead of shown, so an
        // empty list proves that neither was reached.
        new UploadWorker(owner, (message, text) -> messages.add(message.getKey())) {
            @Override
            protected void showUploadFinished() {
                finished.add("upload");
            }

            @Override
            protected void createRedirectPost() {
                finished.add("redirect question");
            }
        }.uploadWeblog();
        settle();

        assertNull(blog.getUploadDate());
        assertEquals(List.of(), finished);
        // still saved, as after a partial upload
        assertTrue(yamlFiles().contains("upload-refused.WORDPRESS.yaml"), yamlFiles().toString());
    }
}
