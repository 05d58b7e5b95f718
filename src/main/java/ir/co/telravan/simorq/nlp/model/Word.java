/*
 * Models a word stored in the words table, holding its surface text, a canonical form made by
 * PersianCharUtils.normalize, a frequency, a language, tags, a stem word and the relations that
 * point to or from it. The constructors chain: the text-only one sets defaults and tags, the next
 * one adds the canonical form, and the last one replaces the stem. The suffix checks and the named
 * queries all work on the canonical form rather than the raw text.
 */
package ir.co.telravan.simorq.nlp.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

import ir.co.telravan.simorq.nlp.api.PersianCharUtils;

/**
 * Each named query takes the canonical form as positional parameter 1; findAll and
 * findIdByCanonical also sort by id, so rows that share a canonical form come back in a stable
 * order.
 */
@Entity
@Table(name = "words")
@Cacheable(false)
@NamedQueries({
		@NamedQuery(name = "findByCanonical", query = "select w from Word w where w.canonical = ?1"),
		@NamedQuery(name = "countByCanonical", query = "select count(w) from Word w where w.canonical = ?1"),
		@NamedQuery(name = "findAll", query = "select w from Word w order by w.canonical, w.id"),
		@NamedQuery(name = "findIdByCanonical", query = "select w.id from Word w where w.canonical = ?1 order by w.id") })
public class Word {

	// With allocationSize 1, every insert takes the next value from word_id_seq.
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "word_id_seq")
	@SequenceGenerator(name = "word_id_seq", sequenceName = "word_id_seq", allocationSize = 1)
	private Integer id;

	@NotNull
	private String text;

	@Min(0)
	private int frequency;

	// Stored as the enum ordinal, so reordering the Lang constants changes the meaning of rows
	// already saved; the tags below are stored the same way.
	@Enumerated(EnumType.ORDINAL)
	private Lang lang;

	private boolean enabled = true;

	@NotNull
	private String canonical;

	// Holds the relations whose dest is this word; with orphanRemoval, removing one from this list
	// deletes its row.
	@OneToMany(mappedBy = "dest", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	private List<WordRelation> incomingRelations = new ArrayList<WordRelation>();

	@OneToMany(mappedBy = "src", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	private List<WordRelation> outgoingRelations = new ArrayList<WordRelation>();

	@Enumerated(EnumType.ORDINAL)
	@ElementCollection(targetClass = Tag.class, fetch = FetchType.LAZY)
	@CollectionTable(name = "words_tags")
	@Column(name = "tag")
	private List<Tag> tags = new ArrayList<Tag>();

	private boolean stemmed = false;

	// No cascade, so a stem other than this word must be persisted on its own.
	@JoinColumn(name = "stem_id")
	@ManyToOne(fetch = FetchType.LAZY, cascade = {})
	private Word stem;

	@Column(name = "stem_locked")
	private boolean stemLocked;

	// Leaves canonical null and makes the word its own stem; repeated tags are added once, and a
	// null tag array makes addTags throw.
	public Word(String text, Lang lang, Tag... tags) {
		this.text = text;
		this.frequency = 0;
		this.lang = lang;
		this.stem = this;

		addTags(tags);
	}

	public Word(String text, PersianCharUtils c, Lang lang, Tag... tags) {
		this(text, lang, tags);

		canonical = c.normalize(text);
	}

	// Same as the canonical constructor, but the given stem replaces the self-reference.
	public Word(String text, PersianCharUtils c, Word stem, Lang lang, Tag... tags) {
		this(text, c, lang, tags);

		this.stem = stem;
	}

	public Word() {
	}

	public Integer getWordId() {
		return id;
	}

	public void setWordId(Integer wordId) {
		this.id = wordId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getCanonical() {
		return canonical;
	}

	public void setCanonical(String canonical) {
		this.canonical = canonical;
	}

	public Lang getLang() {
		return lang;
	}

	public void setLang(Lang lang) {
		this.lang = lang;
	}

	public List<WordRelation> getIncomingRelations() {
		return incomingRelations;
	}

	public void setIncomingRelations(List<WordRelation> incomingRelations) {
		this.incomingRelations = incomingRelations;
	}

	public List<WordRelation> getOutgoingRelations() {
		return outgoingRelations;
	}

	public void setOutgoingRelations(List<WordRelation> outgoingRelations) {
		this.outgoingRelations = outgoingRelations;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}

	public boolean isStemmed() {
		return stemmed;
	}

	public void setStemmed(boolean stemmed) {
		this.stemmed = stemmed;
	}

	// Hashes the id alone, so the hash of a new word changes once an id is assigned.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	// Equality rests on id alone, so any two words that both have a null id compare equal.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Word other = (Word) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * If this {@link Word} has the given {@link Tag} tag.
	 */
	public boolean hasTag(Tag tag) {
		// Compares with ==, which matches for enum constants.
		for (Tag t : tags)
			if (t == tag)
				return true;

		return false;
	}

	/**
	 * If this {@link Word} has any of the given {@link Tag}s.
	 */
	public boolean hasAnyTag(Tag... tags) {
		// A null array counts as a match, while an empty array finds nothing and returns false.
		if (tags == null)
			return true;

		for (Tag t : this.tags)
			for (Tag at : tags)
				if (at == t)
					return true;

		return false;
	}

	public boolean hasAllTags(Tag... tags) {
		// Both a null array and an empty array return true.
		if (tags == null)
			return true;

		for (Tag t : tags)
			if (!hasTag(t))
				return false;

		return true;
	}

	public void addTags(Tag... tags) {
		// Validate.notNull throws NullPointerException for a null array; a tag repeated inside the
		// argument is added once, because each add is visible to the next hasTag check.
		Validate.notNull(tags);

		for (Tag t : tags)
			if (!hasTag(t))
				getTags().add(t);
	}

	public void addTags(List<Tag> tags) {
		Validate.notNull(tags);

		for (Tag t : tags)
			if (!hasTag(t))
				getTags().add(t);
	}

	@Override
	public String toString() {
		return describe();
	}

	public boolean endsWith(String suffix) {
		// Checks the canonical form, not the text, and needs canonical to be non-null.
		return canonical.endsWith(suffix);
	}

	public boolean endsWithAny(String... suffixes) {
		return StringUtils.endsWithAny(canonical, suffixes);
	}

	public String describe() {
		if (text == null)
			return null;

		StringBuilder sb = new StringBuilder(text);

		if (tags != null && tags.size() > 0) {
			sb.append(" (");

			for (Tag t : tags)
				sb.append(t.name() + ",");

			// Replaces the trailing comma: text "w" with tags A and B gives "w (A,B)".
			sb.setCharAt(sb.length() - 1, ')');
		}

		return sb.toString();
	}

	public Word getStem() {
		return stem;
	}

	public void setStem(Word stem) {
		this.stem = stem;
	}

	public boolean isStemLocked() {
		return stemLocked;
	}

	public void setStemLocked(boolean stemLocked) {
		this.stemLocked = stemLocked;
	}
}
