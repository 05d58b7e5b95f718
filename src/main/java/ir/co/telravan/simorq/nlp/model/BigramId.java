package ir.co.telravan.simorq.nlp.model;

import java.io.Serializable;

/**
 * Equality and hash use both ids in order. The fields are public and mutable, so changing them
 * after use as a hash key breaks lookup.
 */
public class BigramId implements Serializable {

	private static final long serialVersionUID = 1L;
	public int word1Id;
	public int word2Id;


	public BigramId(int word1Id, int word2Id)
	{
		this.word1Id=word1Id;
		this.word2Id=word2Id;
	}

	/**
	 * The no-argument constructor leaves both ids at 0.
	 */
	public BigramId(){}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + word1Id;
		result = prime * result + word2Id;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BigramId other = (BigramId) obj;
		if (word1Id != other.word1Id)
			return false;
		if (word2Id != other.word2Id)
			return false;
		return true;
	}
}
