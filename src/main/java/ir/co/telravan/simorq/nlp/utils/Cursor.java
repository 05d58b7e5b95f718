/*
 * Mutable position that VarInt readers advance as they consume bytes.
 */
package ir.co.telravan.simorq.nlp.utils;

public final class Cursor {
	public int offset;

	public Cursor(int offset) {
		this.offset = offset;
	}
}
