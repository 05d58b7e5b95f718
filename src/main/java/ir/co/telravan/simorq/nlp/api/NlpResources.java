/*
 * Single access point to the shared NLP components: character helpers, lexicon, analyzer,
 * resolver, text buffer and others.
 */
package ir.co.telravan.simorq.nlp.api;

public interface NlpResources {
	
	PersianCharUtils getCharUtils();
	
	Resolver getModel();
	
	Lexicon getLexicon();
	
	Object getResource();
	
	WordAnalyzer getWordAnalyzer();
	
	NlpFeature getFeature();

	Named getNamedItem();
	
	TextBuffer getTextBuffer();
}
