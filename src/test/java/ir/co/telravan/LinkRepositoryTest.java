/*
 * Checks that readLinks adds one endpoint for each non-blank line of semicolon-separated fields,
 * on top of those already loaded.
 */
package ir.co.telravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The crawler's endpoint list, one endpoint a line. */
class LinkRepositoryTest {

    @Test
    void blankLinesInTheEndpointListAreSkipped() {
        LinkRepository links = new LinkRepository();
        // Counted first because the constructor may already load endpoints; only the difference is
        // asserted.
        int loaded = links.getEndpoints().size();
        links.readLinks(new ByteArrayInputStream("\none;127.0.0.1;8080;;;HTTP\n\ntwo;;;;;DIRECT\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(loaded + 2, links.getEndpoints().size());
        assertNotNull(links.findEndpoint("two"));
    }
}
