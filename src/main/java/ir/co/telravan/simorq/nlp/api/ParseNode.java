/*
 * Contract for a node in a parse tree. A node holds a char array, kind and mode bytes, and start,
 * end, length and index positions, plus priority, flags and its parent. Children can be added,
 * removed or cleared.
 */
package ir.co.telravan.simorq.nlp.api;

public interface ParseNode extends Cloneable {
	/**
	 * Interface fields are implicitly public static final; getKind and setKind work with these
	 * byte values.
	 */
	static final byte KIND_0=0;
	static final byte KIND_1=1;
	static final byte KIND_2=2;
	static final byte KIND_3=3;
	static final byte KIND_4=4;
	static final byte KIND_5=5;


	public void addChild(ParseNode child);
	public void removeChild(ParseNode child);
	public void clearChildren();


	public char[] getChars();

	public byte getKind();
	public void setKind(byte kind);

	public int getStart();
	public int getEnd();
	public int getLength();
	public void setStart(int start);
	public int getIndex();
	public void setEnd(int end);
	public int getPriority();
	public void setLength(int length);
	public int getFlags();
	public void setIndex(int index);


	public byte getMode();
	public void setMode(byte mode);

	public ParseNode getParent();
}
