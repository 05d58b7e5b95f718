/*
 * Pairs a TextIndex key with a ParseNode. setKey also clears the node's children, while setKeyOnly
 * replaces the key and leaves the node untouched.
 */
package ir.co.telravan.simorq.nlp.api;

public class Binding {
	private TextIndex key;
	private ParseNode node;
	
	public Binding() {
		super();
	}
	public Binding(TextIndex key, ParseNode node) {
		super();
		this.key = key;
		this.node = node;
	}


	public void setKey(TextIndex key)
	{
		this.key = key;
		this.node.clearChildren();
	}


	public TextIndex getKey() {
		return key;
	}
	
	public void setKeyOnly(TextIndex key) {
		this.key = key;
	}
	
	public ParseNode getNode() {
		return node;
	}
	public void setNode(ParseNode node) {
		this.node = node;
	}
	
}
