package ir.co.telravan.desktop.updater.launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The launcher where its window can't be made (no display): it still starts the command. */
class RunnerTest {

    @Test
    void startsTheCommandWithoutAWindow(@TempDir Path dir) throws Exception {
        // this test class has its own JVM, and no window was made in it before
        System.setProperty("java.awt.headless", "true");
        Path log = Paths.get("startup-update.log");
        boolean logBefore = Files.exists(log);
        Path started = dir.resolve("started");
        try {
            Runner.main(new String[] { "touch " + started });

            for (int i = 0; i < 100 && !Files.exists(started); i++) {
                Thread.sleep(100);
            }
            assertTrue(Files.exists(started));
        } finally {
            if (!logBefore) {
                Files.deleteIfExists(log);
            }
        }
    }
}
