/*
 * Composite primary key class for WordRelation. Its fields mirror the three @Id properties, with
 * each word held as an int id; it is Serializable as JPA id classes need to be.
 */
package ir.co.telravan.simorq.nlp.model;

import java.io.Serializable;

public class WordRelationKey implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the id of the dest word; it must keep the same name as the dest field of WordRelation.
	 */
	public int dest;

	public int src;

	public Relation type;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + src;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + dest;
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
		WordRelationKey other = (WordRelationKey) obj;
		if (src != other.src)
			return false;
		if (type != other.type)
			return false;
		if (dest != other.dest)
			return false;
		return true;
	}

}
