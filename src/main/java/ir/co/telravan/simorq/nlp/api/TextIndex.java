/*
 * Closeable hashed word index: insertNode adds a child hash under a parent index, and insertWord
 * and indexOf work on whole keys.
 */
package ir.co.telravan.simorq.nlp.api;

public interface TextIndex extends AutoCloseable {

	int getSize();

	int getCapacity();

	void setCapacity(int i);

	boolean contains(int index);

	void removeAt(int index);

	@Override
	void close();

	long getHash();

	int getChildIndex(int index);

	int insertNode(int parentIndex, long childHashCode);

	int indexOf(CharSequence key);

	int insertWord(CharSequence key, long hashCode);
}
