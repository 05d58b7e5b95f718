/*
 * A group of sibling TemplateNodes that share one parent link, with a creation serial number, a
 * page count and a cached average importance. The element-list constructor sets each element's
 * parent to this node. computeComImp averages the elements' importance once and caches the result.
 * syncElements, hasSameStructure and equals pair elements by index with another StyleNode.
 * deepCopy builds an independent node whose copied elements point back to it.
 */
package ir.co.telravan.simorq.zal.templates;

import java.util.ArrayList;

public class StyleNode {
	/**
	 * Shared by every instance; each constructor takes the next value, so instances are numbered
	 * 0, 1, 2 and so on in creation order.
	 */
	private static int nodeCounter = 0;

	private int stylenodeNum;
	private TemplateNode head;
	private int pageCount = 1;
	private ArrayList<TemplateNode> elements;
	
	private double comImp;
	/**
	 * comImp is meaningful only once this flag is true.
	 */
	private boolean comImpComputed = false;
	
	public StyleNode () {
		stylenodeNum = nodeCounter++;
		
	}
	
	public StyleNode(TemplateNode head, ArrayList<TemplateNode> elements){
		this.head = head;
		this.elements = elements;
		
		//parent link
		for (TemplateNode el : elements) {
			el.setParent(this);
		}
		
		stylenodeNum = nodeCounter++;
	}
	
	/** Return the *average* Compound Importance of `this` stylenode */
	public double computeComImp () {
	// After the first call the cached value is returned even if elements change: scores 0.6 and
	// 1.0 give 0.8, which then stays 0.8.
	if(comImpComputed)
		return comImp;
	
	comImpComputed = true;
	
	double result = 0 ;
	double count = elements.size();
	for(int i = 0 ; i < count ; i++) {
		result += elements.get(i).getComImp();
	}
	
	// An empty list gives 0.0 / 0.0, which is NaN.
	comImp = ( result / count );
	
	return comImp;
}
	
	public void syncElements(StyleNode c) {
		// c : comparand
		for (int i = 0; i < elements.size(); i++) {
			// c must have at least as many elements as this node, or getElement throws
			// IndexOutOfBoundsException.
			this.elements.get(i).mergeFrom(c.getElement(i));
		}
	}
	
	public boolean hasSameStructure(StyleNode c) {
		// c: comparand
		
		if ( this.elements.size() != c.getElements().size() )
			return false;
		
		// The size check above keeps c.getElement(i) in range.
		for ( int i=0; i < elements.size(); i++) {
			if ( ! this.elements.get(i).hasSameStructure(c.getElement(i)) )
				return false;
		}
		
		return true;
	}
	
	@Override
	public boolean equals (Object o) {
		if (o == null)
			return false;
		
		if (! (o instanceof StyleNode))
			return false;
		
		StyleNode other = (StyleNode) o;
		
		if ( this.elements == null ) {
			//elements == null
			if (other.elements == null)
				return true;
			else
				return false;
		}
		
		//check size
		if (this.elements.size() != other.elements.size())
			return false;
		
		//check content
		for (int i=0; i<this.elements.size(); i++) {
			// Only tag names are compared, so nodes with different importance or subtrees can
			// still be equal.
			if ( ! this.elements.get(i).getTagName().equals(other.elements.get(i).getTagName()) )
				return false;
		}
		
		//all conditions satisfied
		return true;
	}
	
	/**
	 * The copy gets a fresh stylenodeNum, keeps pageCount and has no head. Its copied elements take
	 * it as parent.
	 */
	protected StyleNode deepCopy (){
		
		StyleNode newNode = new StyleNode();
		newNode.setPageCount( this.pageCount );
		
		ArrayList<TemplateNode> newElements = new ArrayList<TemplateNode> ();
		for (TemplateNode el : this.getElements()) {
			TemplateNode tn = el.deepCopy();
			//parent link
			tn.setParent(newNode);
			newElements.add(tn);
		}
		
		newNode.setElements(newElements);
		
		return newNode;
	}
	
	@Override
	public String toString() {
		String elem_str = "" ;
		for (TemplateNode el : elements) {
			elem_str += el.toString() + ", ";
		}
		// The "#" value is pageCount, not stylenodeNum. Calling computeComImp here also fills the
		// cache.
		return String.format("<snode #%d, stylenodeNum=%d, elements={ %s} comImp=%s>",
								this.pageCount, this.stylenodeNum, 
								elem_str, computeComImp() 
								);
	}
	
	// *** getters and setters
	
	
	public TemplateNode getHead() {
		return head;
	}

	public void setHead(TemplateNode head) {
		this.head = head;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public ArrayList<TemplateNode> getElements() {
		return elements;
	}

	public void setElements(ArrayList<TemplateNode> elements) {
		this.elements = elements;
	}
	
	public TemplateNode getElement(int i) {
		return elements.get(i);
	}

	public void incrementPageCount() {
		this.pageCount++;
	}

	public int getStylenodeNum() {
		return stylenodeNum;
	}

	@Override
	protected Object clone() {
		return deepCopy();
	}

}
