package ir.co.telravan.simorq.commons.core.util.url.normalization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** PathNormalizer strips a default file or language segment, and only a whole last segment. */
class PathNormalizerTest {

    @Test
    void stripsOnlyWholeLastSegment() {
        assertEquals("/blog/", PathNormalizer.normalize("/blog/index.html"));
        assertEquals("/blog/", PathNormalizer.normalize("/blog/en"));
        assertEquals("/token", PathNormalizer.normalize("/token"));
        assertEquals("/blogfa", PathNormalizer.normalize("/blogfa"));
        assertEquals("/myindex.html", PathNormalizer.normalize("/myindex.html"));
    }
}
