/*
 * Looks up Binding entries by TextIndex key and turns a binding into its ParseNode.
 */
package ir.co.telravan.simorq.nlp.api;

public interface Resolver {

	public Binding lookup(TextIndex key);

	public Binding lookupWithDefault(TextIndex key, Binding defaultValue);
	
	public ParseNode toNode(Binding b);
}
