/*
 * Produces suggestion lists for a word and normalizes input text.
 */
package ir.co.telravan.simorq.nlp.api;

import java.util.List;

public interface WordAnalyzer {
	SuggestionList analyze(String word);

	List<SuggestionList> analyzeFiltered(Resolver resolver, TextIndex stopWords);

	List<SuggestionList> analyzeAll(String word);

	String normalize(String value);
}
