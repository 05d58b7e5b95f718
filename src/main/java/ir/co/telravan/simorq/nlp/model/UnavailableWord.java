/*
 * JPA entity for unavailable_words, recording a wrong word, its correction once known, a score and
 * a processing state. Instances built from a word and a score start as UNCORRECTED with no correct
 * word; callers later set the correction and move the state.
 */
package ir.co.telravan.simorq.nlp.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="unavailable_words")
public class UnavailableWord {

	/**
	 * Ids come from unavailable_word_seq one value per insert, since allocationSize is 1. There is
	 * no setter, so the provider assigns the id.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "unavailable_word_seq")
	@SequenceGenerator(name = "unavailable_word_seq",sequenceName="unavailable_word_seq",allocationSize=1)
	private int wordId;

	@Column(name="wrong_word")
	private String wrongWord;

	@Column(name="correct_word")
	private String correctWord;

	/**
	 * Stored as the ordinal, so reordering or inserting State constants changes how existing rows
	 * read back.
	 */
	@Enumerated(EnumType.ORDINAL)
    private State state;
	
	/**
	 * Not persisted; it lives only on the in-memory object.
	 */
	@Transient
	private boolean pending;

	private int score;

	public enum State { UNCORRECTED, CORRECTED, UNDEFINE, SELFCORRECT, AUTOCORRECT,ARABIC,PROPERNOUN }

	/**
	 * Leaves state null, so isUndefined returns false until a state is set.
	 */
	public UnavailableWord() {
	}

	public UnavailableWord(String wrongWord,int score)
	{
		this.score = score;
		this.wrongWord = wrongWord;
		this.state = State.UNCORRECTED;
	}
	public boolean isUndefined(){
		return this.state == State.UNDEFINE;
	}

	public int getWordId() {
		return wordId;
	}



	public void setWrongWord(String wrongWord) {
		this.wrongWord = wrongWord;
	}

	public void setCorrectWord(String correctWord) {
		this.correctWord = correctWord;
	}

	public void setState(State state) {
		this.state = state;
	}
	
	public void setScore(int score) {
		this.score = score;
	}


	public String getWrongWord() {
		return wrongWord;
	}

	public String getCorrectWord() {
		return correctWord;
	}

	public State getState() {
		return state;
	}
	
	public  int getScore(){
		return score;
	}
}
