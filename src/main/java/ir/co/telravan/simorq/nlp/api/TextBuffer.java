/*
 * Character store written at integer keys, with room checks, reads by key and export to an
 * OutputStream.
 */
package ir.co.telravan.simorq.nlp.api;

import java.io.OutputStream;

public interface TextBuffer {
	int length();

	int writeChar(int c, char cs);

	int writeString(int key, String value);

	int writeChars(int key, char[] value, int offset, int length);

	boolean hasRoom(int length);

	int codeAt(int key);

	void writeTo(OutputStream outputStream);

	char[] getChars(int start);
}
