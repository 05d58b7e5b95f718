/*
 * JPA entity for a row of bigram_words: an ordered pair of Word rows with the frequency counted
 * for that pair. The key is the pair of word references, with BigramId declared as the id class.
 */
package ir.co.telravan.simorq.nlp.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="bigram_words")
@IdClass(BigramId.class)
public class Bigram {

	/**
	 * Both word references are required, loaded lazily on first access, and cascade nothing, so
	 * the referenced Word rows must already be persisted before a Bigram is saved.
	 */
	@Id
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, optional = false)
	@JoinColumn(name = "word_id1")
	private Word word1;

	@Id
	@ManyToOne(cascade = {}, fetch = FetchType.LAZY, optional = false)
	@JoinColumn(name = "word_id2")
	private Word word2;

	@Column(name="frequency")
	private int frequency;

	/**
	 * No-argument constructor for the JPA provider.
	 */
	public Bigram() {
	}

	public Bigram(Word word1, Word word2, int freq) {
		this.word1 = word1;
		this.word2 = word2;
		this.frequency = freq;
	}

	public Word getWord1() {
		return word1;
	}

	public void setWord1(Word word1) {
		this.word1 = word1;
	}

	public Word getWord2() {
		return word2;
	}

	public void setWord2(Word word2) {
		this.word2 = word2;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}


}
