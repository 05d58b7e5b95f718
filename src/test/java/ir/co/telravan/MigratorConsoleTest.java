package ir.co.telravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console start as a user runs it: its own JVM (the `e` option ends it with System.exit), a
 * fresh working directory, the options typed through a pipe.
 */
class MigratorConsoleTest {

    @Test
    void addsAFileBasedWeblogListsItAndExits(@TempDir Path workDir) throws Exception {
        Process console = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dupdate.enabled=false",
                "ir.co.telravan.desktop.migration.gui.Runner", "--console")
                .directory(workDir.toFile()).redirectErrorStream(true)
                .redirectOutput(workDir.resolve("output.txt").toFile()).start();
        // a: add, 4: the fifth enabled provider (wordpress.com, imported from a file), the name,
        // r: list again, e: exit
        try (OutputStream in = console.getOutputStream()) {
            in.write("a\n4\nmyblog\nr\ne\n".getBytes(StandardCharsets.UTF_8));
        }
        boolean ended = console.waitFor(60, TimeUnit.SECONDS);
        console.destroyForcibly();
        String output = Files.readString(workDir.resolve("output.txt"));
        assertTrue(ended, "the console did not end");
        assertEquals(0, console.exitValue(), output);

        assertTrue(output.contains("a. Add new weblog\nr. Refresh\ne. Exit\n"), output);
        assertTrue(output.contains("4. wordpress.com"), output);
        assertFalse(output.contains("Unexpected option"), output);
        // the menu printed after the weblog was added, and again after r
        String listed = "0. http://myblog.wordpress.com -> ";
        assertTrue(output.indexOf(listed) >= 0 && output.indexOf(listed) < output.lastIndexOf(listed), output);
        assertTrue(new File(workDir.toFile(), "data/myblog.WORDPRESS.yaml").isFile());
        assertTrue(Files.readString(workDir.resolve("data/manifest.bm")).contains("myblog.WORDPRESS.yaml"));
    }
}
