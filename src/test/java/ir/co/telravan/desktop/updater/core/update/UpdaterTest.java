/*
 * Builds an Updater over a temporary working directory that holds the project's manifest.xml and a
 * meta file naming a host on the stub server, then checks for changes, downloads them and writes
 * the change list. The meta's lastModified decides whether the site's manifest counts as changed.
 * A host serving a file with a different CRC makes the download throw, and a host with no manifest
 * makes the check throw.
 */
package ir.co.telravan.desktop.updater.core.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ir.co.telravan.DownloadException;
import ir.co.telravan.DownloadUtils;
import ir.co.telravan.ForwardingDownloader;
import ir.co.telravan.HttpDownloader;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.HttpStatusException;
import ir.co.telravan.StubFixture;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Checking for and downloading an update from the stand-in's update sites, against the shipped manifest. */
class UpdaterTest {

    @TempDir
    Path work;

    /**
     * Started once per class, and every test's update site is a host on this stub.
     */
    @BeforeAll
    static void stub() throws Exception {
        StubFixture.start();
    }

    /** A working directory with the shipped manifest and a meta naming the site; an updater built as AppContext builds it. */
    private Updater updater(String site, String lastModified) throws Exception {
        // Path.of("manifest.xml") resolves against the process working directory, so the test runs
        // from the project root.
        Files.copy(Path.of("manifest.xml"), work.resolve("manifest.xml"));
        // crc is fixed at 0; the tests vary only the site and the lastModified argument.
        Files.writeString(work.resolve("manifest.meta.xml"), "<meta manifestUrl=\"manifest.xml\" updateSite=\"http://" + site
                + "/\" lastModified=\"" + lastModified + "\" crc=\"0\"/>");
        HttpClient client = DownloadUtils.createHttpClient();
        HttpFetcher.applyProxy(client);
        return new Updater(work, new ForwardingDownloader(new HttpDownloader(client, 0, 0)));
    }

    @Test
    void downloadsTheChangedAndTheAddedFile() throws Exception {
        Updater updater = updater("update.migration-tool.example", "Mon, 01 Dec 2014 08:00:00 GMT");
        String notes = "1.1: the update site names the files that changed.\n";

        // The result is the total size of the two changed files: 4 bytes for "1.1\n" plus the
        // notes length, whose characters are all ASCII so they count one byte each.
        assertEquals(4 + notes.length(), updater.checkAvailable(null));
        updater.downloadResources(null);
        updater.writeChanges();

        Path update = work.resolve("update");
        assertEquals("1.1\n", Files.readString(update.resolve("config/version.bman")));
        assertEquals(notes, Files.readString(update.resolve("docs/release-notes.txt")));
        // Each line is a "+" entry for a staged file: the two data files in either order, then
        // manifest.xml last.
        List<String> changes = Files.readAllLines(update.resolve("changes"));
        assertEquals(3, changes.size());
        assertEquals(List.of("+config/version.bman", "+docs/release-notes.txt"), changes.subList(0, 2).stream().sorted().toList());
        assertEquals("+manifest.xml", changes.get(2));
    }

    @Test
    void unchangedManifestDownloadsNothing() throws Exception {
        Updater updater = updater("update.migration-tool.example", "Mon, 15 Dec 2014 08:00:00 GMT");

        // With a later lastModified the manifest counts as unchanged, so the check returns -1 and
        // no update directory is created.
        assertEquals(-1, updater.checkAvailable(null));
        assertFalse(Files.exists(work.resolve("update")));
    }

    @Test
    void fileWithAnotherCrcIsRefused() throws Exception {
        Updater updater = updater("broken.update.migration-tool.example", "Mon, 01 Dec 2014 08:00:00 GMT");

        updater.checkAvailable(null);
        // The check's result is ignored here; the failure only comes when the file itself is
        // fetched.
        assertThrows(DownloadException.class, () -> updater.downloadResources(null));
    }

    @Test
    void failedManifestDownloadReachesTheCaller() throws Exception {
        Updater updater = updater("nowhere.migration-tool.example", "Mon, 01 Dec 2014 08:00:00 GMT");

        // For a host with no manifest, checkAvailable doesn't catch the HTTP status error, so it
        // reaches the caller.
        assertThrows(HttpStatusException.class, () -> updater.checkAvailable(null));
    }
}
