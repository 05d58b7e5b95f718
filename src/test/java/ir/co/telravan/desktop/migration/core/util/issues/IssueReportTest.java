/*
 * Starts a stub server once and checks the issue reports its tracker host collects. One test calls
 * BalotIssueReporter directly and reads back the stored report's location, message and note
 * fields. The other configures logback from the test resource logback.xml, logs an error and a
 * warning, and checks that only the error becomes a report. Reports are looked up by title, so
 * each test uses a title no other test sends.
 */
package ir.co.telravan.desktop.migration.core.util.issues;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.StubFixture;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.util.ContextInitializer;
import stubs.StubServer;
import stubs.TrackerHost;

/** Reports reaching the stand-in's issue tracker: directly, and from a logged error through logback.xml. */
class IssueReportTest {

    private static StubServer server;

    @BeforeAll
    static void stub() throws Exception {
        // The server is static and shared by both tests, and report() reads from it.
        server = StubFixture.start();
    }

    private static Map<String, String> report(String title) {
        // Takes the first stored report with exactly this title and throws NoSuchElementException
        // if there is none, so a missing report fails the test here instead of at a null field.
        return server.host(TrackerHost.class).reports().stream()
                .filter(r -> r.get("title").equals(title)).findFirst().orElseThrow();
    }

    @Test
    void newWeblogReportIsKeptWithItsFields() {
        assertTrue(new BalotIssueReporter().report("i.c.b.d.m.g.p.WeblogDefinitionPanel", "New weblog identified",
                "new weblog identified (test)", "target : http://newblog.blog.ir\n"));

        Map<String, String> report = report("new weblog identified (test)");
        assertEquals("i.c.b.d.m.g.p.WeblogDefinitionPanel", report.get("location"));
        // The expected message puts a serial line and a version line from MigrationConfigCenter
        // before the caller's second argument, joined by newlines.
        assertEquals("serial : " + MigrationConfigCenter.getInstance().getSerial() + "\nversion : "
                + MigrationConfigCenter.getInstance().getVersion() + "\nNew weblog identified", report.get("message"));
        assertEquals("target : http://newblog.blog.ir\n", report.get("note_message"));
    }

    @Test
    void loggedErrorIsReportedWithItsMessage() throws Exception {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Resetting first drops the current appenders, so only the configuration read from
        // logback.xml is active while the test logs.
        context.reset();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        configurator.doConfigure(IssueReportTest.class.getResource("/logback.xml"));
        try {
            LoggerFactory.getLogger(IssueReportTest.class).error("Upload failed for newblog", new IllegalStateException("no collection"));
            LoggerFactory.getLogger(IssueReportTest.class).warn("only a warning");
        } finally {
            // Restores the default configuration even if logging throws, so later tests in the
            // same JVM don't inherit this logback setup.
            context.reset();
            new ContextInitializer(context).autoConfig();
        }

        Map<String, String> report = report("Upload failed for newblog");
        assertTrue(report.get("message").contains("\nUpload failed for newblog\njava.lang.IllegalStateException: no collection"));
        // The location begins with the class and method that made the log call.
        assertTrue(report.get("location").startsWith(IssueReportTest.class.getName() + ".loggedErrorIsReportedWithItsMessage"));
        // The report list is checked for the warning's title, which must never arrive: a
        // warn-level event produces no report.
        assertTrue(server.host(TrackerHost.class).reports().stream().noneMatch(r -> r.get("title").equals("only a warning")));
    }
}
