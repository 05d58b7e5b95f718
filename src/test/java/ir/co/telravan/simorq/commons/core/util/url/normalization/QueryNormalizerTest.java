package ir.co.telravan.simorq.commons.core.util.url.normalization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** QueryNormalizer sorts the keys and keeps what each key and value mean. */
class QueryNormalizerTest {

    @Test
    void keepsValuesAndTheirMeaning() {
        assertEquals("a=2&b=1", QueryNormalizer.normalize("b=1&a=2"));
        // encoded '&', '=', '+' and '#' stay encoded, a space is written as '+'
        assertEquals("q=x%26y%3Dz%2B1%23top&s=a+b", QueryNormalizer.normalize("s=a%20b&q=x%26y%3Dz%2B1%23top"));
        // every value of a repeated key is kept, in its order
        assertEquals("a=1&tag=x&tag=y", QueryNormalizer.normalize("tag=x&a=1&tag=y"));
        // a value ending in a stray '%' is kept as it is
        assertEquals("p=50%25", QueryNormalizer.normalize("p=50%"));
    }
}
