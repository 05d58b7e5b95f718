/*
 * Models a typed, weighted, directed link from a src word to a dest word, stored in
 * words_relations. The primary key combines dest, src and type through WordRelationKey, and equals
 * and hashCode use those same three fields. Word maps its incoming and outgoing relation lists to
 * dest and src.
 */
package ir.co.telravan.simorq.nlp.model;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

@Entity
@Table(name = "words_relations")
@IdClass(WordRelationKey.class)
public class WordRelation {
	/**
	 * The key fields must match the fields of WordRelationKey by name; neither end cascades, so
	 * both words must already be managed.
	 */
	@Id
	@ManyToOne(fetch = FetchType.LAZY, optional = false, cascade = {})
	private Word dest;

	@Id
	@ManyToOne(fetch = FetchType.LAZY, optional = false, cascade = {})
	private Word src;

	/**
	 * Validation limits the weight to the range 0 to 100.
	 */
	@Min(0)
	@Max(100)
	private int weight;

	@Id
	@Enumerated(EnumType.ORDINAL)
	private Relation type;

	public WordRelation() {
	}

	/**
	 * Takes dest before src, which is the reverse of the link's direction.
	 */
	public WordRelation(Word dest, Word src, Relation type, int weight) {
		this.dest = dest;
		this.src = src;
		this.type = type;
		this.weight = weight;
	}

	public Word getDest() {
		return dest;
	}

	public void setDest(Word dest) {
		this.dest = dest;
	}

	public Word getSrc() {
		return src;
	}

	public void setSrc(Word src) {
		this.src = src;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public Relation getType() {
		return type;
	}

	public void setType(Relation type) {
		this.type = type;
	}

	/**
	 * Uses Word.hashCode and Word.equals, which depend only on word ids, so two relations match
	 * when their ids and type match.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((src == null) ? 0 : src.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result
				+ ((dest == null) ? 0 : dest.hashCode());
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
		WordRelation other = (WordRelation) obj;
		if (src == null) {
			if (other.src != null)
				return false;
		} else if (!src.equals(other.src))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		if (dest == null) {
			if (other.dest != null)
				return false;
		} else if (!dest.equals(other.dest))
			return false;
		return true;
	}
}
