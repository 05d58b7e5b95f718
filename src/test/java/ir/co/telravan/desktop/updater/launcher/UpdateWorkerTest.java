/*
 * Stages an update directory under a temporary root, holding new copies of config/version.bman and
 * manifest.xml and a changes list, then runs UpdateWorker on the calling thread and reads its
 * outcome through get. The tests check that "-" removes a file under the root and "+" puts the
 * staged file at the same relative path. They also check that blank lines are ignored and that the
 * list is deleted after success. An entry leading out of the root makes get throw, and both the
 * list and the outside file stay in place.
 */
package ir.co.telravan.desktop.updater.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The launcher applying update/changes: "-" deletes, "+" moves the staged file in place. */
class UpdateWorkerTest {

    @TempDir
    Path root;

    private UpdateWorker stage(String changes) throws IOException {
        Path update = root.resolve("update");
        Files.createDirectories(update.resolve("config"));
        Files.writeString(update.resolve("config/version.bman"), "1.1\n");
        Files.writeString(update.resolve("manifest.xml"), "<manifest version=\"2.0\"/>");
        Files.writeString(update.resolve("changes"), changes);
        // The root, the staging directory and the changes file are passed separately.
        return new UpdateWorker(root, update, update.resolve("changes"));
    }

    @Test
    void appliesEachChangeAndDropsTheList() throws Exception {
        Files.createDirectories(root.resolve("config"));
        Files.writeString(root.resolve("config/version.bman"), "1.0\n");
        Files.writeString(root.resolve("old.txt"), "obsolete");
        UpdateWorker worker = stage("-old.txt\n+config/version.bman\n+manifest.xml\n");

        // run does the work on this thread, and get then rethrows any failure wrapped in
        // ExecutionException.
        worker.run();
        worker.get();

        assertFalse(Files.exists(root.resolve("old.txt")));
        assertEquals("1.1\n", Files.readString(root.resolve("config/version.bman")));
        assertEquals("<manifest version=\"2.0\"/>", Files.readString(root.resolve("manifest.xml")));
        assertFalse(Files.exists(root.resolve("update/changes")));
    }

    @Test
    void blankLineIsSkipped() throws Exception {
        UpdateWorker worker = stage("+config/version.bman\n\n+manifest.xml\n");

        worker.run();
        worker.get();

        assertEquals("1.1\n", Files.readString(root.resolve("config/version.bman")));
        assertEquals("<manifest version=\"2.0\"/>", Files.readString(root.resolve("manifest.xml")));
        assertFalse(Files.exists(root.resolve("update/changes")));
    }

    @Test
    void entryOutsideTheDirectoryFailsAndKeepsTheList() throws Exception {
        // The file sits beside the root, so "../" plus its name leaves the root by one level.
        Path outside = Files.writeString(root.getParent().resolve(root.getFileName() + "-outside.txt"), "keep");
        try {
            UpdateWorker worker = stage("-../" + outside.getFileName() + "\n+config/version.bman\n");

            worker.run();
            ExecutionException e = assertThrows(ExecutionException.class, worker::get);

            assertInstanceOf(IOException.class, e.getCause());
            assertTrue(Files.exists(outside));
            // The "+" entry after the refused one is still applied, even though the earlier entry
            // failed.
            assertEquals("1.1\n", Files.readString(root.resolve("config/version.bman")));
            // The list stays in place because the run did not finish.
            assertTrue(Files.exists(root.resolve("update/changes")));
        } finally {
            Files.deleteIfExists(outside);
        }
    }
}
