package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.simorq.commons.core.util.configuration.ConfigManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.StubServer;

/**
 * The stand-in server for tests: started once per test JVM on a free port with the data of
 * stubs/sample-data.yml, with the program's proxy setting (MANUAL, 127.0.0.1, that port) and the
 * crawler's endpoint list (an HTTP endpoint line to it) put into its config before the program reads
 * them; stopped when the JVM ends.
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
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        if (MigrationConfigCenter.getInstance().getHttpClient() == null
                || MigrationConfigCenter.getInstance().getHttpClient().getPort() != server.port()) {
            throw new IllegalStateException("the program's proxy setting was read before StubFixture.start()");
        }
        return server;
    }
}
