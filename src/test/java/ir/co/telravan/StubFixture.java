package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.simorq.commons.core.util.configuration.ConfigManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import stubs.StubServer;

/**
 * The stand-in server for tests: started once per test JVM on a free port with the data of
 * stubs/sample-data.yml, with the program's proxy setting (MANUAL, 127.0.0.1, that port) and the
 * crawler's endpoint list (an HTTP endpoint line to it) put into its config before the program reads
 * them; stopped when the JVM ends, with the files the program wrote into temp/ meanwhile removed.
 */
public final class StubFixture {
    private static StubServer server;

    private StubFixture() {
    }

    public static synchronized StubServer start() throws IOException {
        if (server == null) {
            server = new StubServer(StubServer.readData(Path.of("stubs/sample-data.yml")), 0).start();
            ConfigManager config = ConfigManager.getInstance();
            config.put("migration.core.proxy.mode", "MANUAL");
            config.put("migration.core.proxy.server", "127.0.0.1");
            config.put("migration.core.proxy.port", server.port());
            // the crawler's endpoint list: one HTTP endpoint line to the stand-in
            Path links = Files.createTempFile("stub-links", ".txt");
            links.toFile().deleteOnExit();
            Files.writeString(links, "stub;127.0.0.1;" + server.port() + ";;;HTTP\n");
            config.put("crypsis.links.storage", "FILE");
            config.put("crypsis.links.url", links.toString());
            // the program keeps a copy of every reply it fetches in its fixed temp/ under the working
            // directory (CachingHttpClient): what this JVM adds there is removed when it ends
            Path temp = Path.of(MigrationConfigCenter.getInstance().getTempDir());
            Set<Path> before = new HashSet<>();
            if (Files.isDirectory(temp)) {
                try (Stream<Path> files = Files.list(temp)) {
                    files.forEach(before::add);
                }
            }
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                server.stop();
                // each file goes with its line in the program's list of them, temp/manifest.bmf
                Path manifest = temp.resolve("manifest.bmf");
                Set<String> removed = new HashSet<>();
                try (Stream<Path> files = Files.isDirectory(temp) ? Files.list(temp) : Stream.empty()) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        if (!before.contains(file) && !file.equals(manifest)) {
                            Files.deleteIfExists(file);
                            removed.add(file.getFileName().toString());
                        }
                    }
                    if (Files.exists(manifest)) {
                        List<String> lines = new ArrayList<>(Files.readAllLines(manifest, StandardCharsets.ISO_8859_1));
                        lines.removeIf(line -> line.split("\t\t").length > 1
                                && removed.contains(Path.of(line.split("\t\t")[1]).getFileName().toString()));
                        if (lines.isEmpty() && !before.contains(manifest)) {
                            Files.delete(manifest);
                        } else {
                            Files.write(manifest, lines, StandardCharsets.ISO_8859_1);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // left in place
                }
            }));
        }
        if (MigrationConfigCenter.getInstance().getProxySettings() == null
                || MigrationConfigCenter.getInstance().getProxySettings().getPort() != server.port()) {
            throw new IllegalStateException("the program's proxy setting was read before StubFixture.start()");
        }
        return server;
    }
}
