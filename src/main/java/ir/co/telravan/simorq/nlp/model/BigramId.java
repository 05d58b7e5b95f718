/*
 * Composite key for Bigram. It holds the two word ids as ints, under field names that match
 * Bigram's id fields.
 */
package ir.co.telravan.simorq.nlp.model;

import java.io.Serializable;

public class BigramId implements Serializable {

	private static final long serialVersionUID = 1L;
	public int word1;
	public int word2;


	public BigramId(int word1Id, int word2Id)
	{
		this.word1=word1Id;
		this.word2=word2Id;
	}

	public BigramId(){}

	@Override
	public int hashCode() {
		// Uses the usual 31-based combination. For example, ids 2 and 3 give 31 * (31 + 2) + 3 =
		// 1026, while swapping them gives 1056, so order matters.
		final int prime = 31;
		int result = 1;
		result = prime * result + word1;
		result = prime * result + word2;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals a BigramId.
		if (getClass() != obj.getClass())
			return false;
		BigramId other = (BigramId) obj;
		if (word1 != other.word1)
			return false;
		if (word2 != other.word2)
			return false;
		return true;
	}
}
