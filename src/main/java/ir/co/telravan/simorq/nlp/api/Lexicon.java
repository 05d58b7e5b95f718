/*
 * Word dictionary addressed by integer ids: lookup maps text to an id, and the other methods read
 * frequency, tags, language and weighted relations by id. Suggestion treats -1 from lookupWord as
 * not found.
 */
package ir.co.telravan.simorq.nlp.api;

import ir.co.telravan.simorq.nlp.model.Lang;
import ir.co.telravan.simorq.nlp.model.Relation;
import ir.co.telravan.simorq.nlp.model.Tag;
import ir.co.telravan.simorq.nlp.model.WordRelation;

public interface Lexicon {
	int lookupWord(String word);

	int lookupChars(char[] text, int offset, int length);

	int getWordFrequency(int index);

	String getWord(int index);

	int copyWord(int id, int offset, char[] target);

	boolean hasTag(int index, Tag tag);

	Lang getLang(int wordId);

	int getLinkCount(int index);

	WordRelation[] getRelations(int index, Relation relation);

	int getRelationWeight(int index, int otherIndex);
}
