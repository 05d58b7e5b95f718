/*
 * Checks that a Suggestion takes its left and right word ids from the Lexicon it is given,
 * reporting a word as found when its id is 1 or 2 and as not found when its id is -1.
 */
package ir.co.telravan.simorq.nlp.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A suggestion's neighbour words are looked up in the lexicon when they are given. */
class SuggestionTest {

    @Test
    void looksUpGivenNeighbourWords() {
        List<String> words = List.of("man", "ketab", "khub");
        // Every Lexicon call returns the position of its first argument in words, so "ketab" gives
        // 1, "khub" gives 2, and any other word gives -1, as List.indexOf does.
        Lexicon lexicon = (Lexicon) Proxy.newProxyInstance(Lexicon.class.getClassLoader(),
                new Class<?>[] { Lexicon.class }, (proxy, method, args) -> words.indexOf(args[0]));

        Suggestion both = new Suggestion(lexicon, null, "ketab", "khub");
        assertTrue(both.isLeftWordFound());
        assertEquals(1, both.getLeftWordId());
        assertTrue(both.isRightWordFound());
        assertEquals(2, both.getRightWordId());

        // Neither "" nor "unknown" is in words, so both sides end with id -1 and count as not
        // found.
        Suggestion none = new Suggestion(lexicon, null, "", "unknown");
        assertFalse(none.isLeftWordFound());
        assertEquals(-1, none.getLeftWordId());
        assertFalse(none.isRightWordFound());
        assertEquals(-1, none.getRightWordId());
    }
}
