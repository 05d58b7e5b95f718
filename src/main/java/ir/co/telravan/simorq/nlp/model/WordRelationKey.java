package ir.co.telravan.simorq.nlp.model;

import java.io.Serializable;

/**
 * Id class for WordRelation. All three fields take part in equals and hashCode, and it is
 * Serializable as JPA requires of id classes.
 */
public class WordRelationKey implements Serializable {

	private static final long serialVersionUID = 1L;

	public int destId;

	public int srcId;

	public Relation type;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + srcId;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + destId;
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
		if (srcId != other.srcId)
			return false;
		if (type != other.type)
			return false;
		if (destId != other.destId)
			return false;
		return true;
	}

}
