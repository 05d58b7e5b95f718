/*
 * Builds in-memory Persian words for the given texts. It sorts the caller's array in place, then
 * gives the words ids 0, 1, 2 and so on in that order, so the inputs "b", "a" give "a" the id 0
 * and "b" the id 1.
 */
package ir.co.telravan.simorq.nlp.utils;

import ir.co.telravan.simorq.nlp.api.PersianCharUtils;
import ir.co.telravan.simorq.nlp.model.Lang;
import ir.co.telravan.simorq.nlp.model.Word;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordFactory {
	public static List<Word> createWords(PersianCharUtils c, String... wordTexts) {
		Arrays.sort(wordTexts);

		List<Word> allWords = new ArrayList<Word>();

		int x = 0;
		for (String wt : wordTexts) {
			Word w = new Word(wt, c, Lang.PERSIAN);
			w.setWordId(x++);

			allWords.add(w);
		}

		return allWords;
	}
}
