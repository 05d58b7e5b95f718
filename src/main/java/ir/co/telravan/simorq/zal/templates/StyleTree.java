package ir.co.telravan.simorq.zal.templates;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.w3c.dom.Element;

public class StyleTree {

	private static int treeCounter = 0;

	private int treeId;
	
	/**
	 * Shared by all trees, and printTree resets it to 0 on each call.
	 */
	private static int depth = 0;
	
	private TemplateNode root;

	/**
	 * A score below 0.8 counts as noise, and exactly 0.8 does not.
	 */
	private double threshold = 0.8; // for marking
	
	public StyleTree () {
		this.setTreeId(treeCounter++);
	}
	
	public StyleTree(Element rootElm) {
		this.setTreeId(treeCounter++);
		this.root = new TemplateNode(rootElm, 0);
		this.root.setParent(null); //the root has no parent
	}
	
	/**
	 * Post-order: children are marked before their parent is judged. Leaves with no style nodes
	 * are judged on comImp alone.
	 */
	public void markNode(TemplateNode node) {
		if (node.getTagName().equals("head")) {
			//the head element is always noise
			node.setNoise(true); //NOISE
			node.setMeaningful(false);
			return;
		}

		ArrayList<StyleNode> snodes = node.getStyleNodes();
		
		//base case
		if (snodes == null) {
			//leaf post-order
			if (node.getComImp() < this.threshold) {
				//cannot be split up further; classify it as NOISE
				node.setNoise(true); //NOISE
				node.setMeaningful(false);
			} else {
				node.setNoise(false);
				node.setMeaningful(true);
			}
			
			return;
		}
		
		//recursive: prerecurse
		for (StyleNode sn : snodes) {
			for ( TemplateNode el : sn.getElements() ) {
				markNode(el);
			}
		}
		
		//compute
		boolean containsNonNoise = false;
		
		// containsNonNoise ends true as soon as any child is non-noise.
		for (StyleNode sn : snodes) {
			ArrayList<TemplateNode> elements = sn.getElements();
			int count = 0;
			for (TemplateNode el : elements) {
				if( ! el.isNoise()  ) {
					//a non-noise child makes the node non-noise
					node.setNoise(false) ;
					count++;
					containsNonNoise = true;
				}
			}

			// With 5 of 6 non-noise, p is 0.83, so all six become non-noise. With 4 of 5, p is
			// exactly 0.8 and nothing changes. An empty group gives NaN, and nothing changes.
			float p = (float) count / elements.size();
			if (p > 0.8 ) {
				//mostly non-noise: mark the whole group as non-noise
				for (TemplateNode el : elements) {
					el.setNoise(false);
				}
			}
		}
		
		//Apply rule to the current node when no child is non-noise
		if (!containsNonNoise)
		{
			if (node.getComImp() < this.threshold) {
				node.setNoise(true); //NOISE
			} else {
				node.setNoise(false);
			}
		}
		
		//the node is meaningful only if every child is meaningful and not noise
		boolean shouldErode = false;
		// This runs after the 0.8 rewrite, so promoted children count as non-noise. The break
		// leaves only the inner loop, but the result is the same.
		for (StyleNode sn : snodes) {
			ArrayList<TemplateNode> elements = sn.getElements();
			for (TemplateNode el : elements) {
				if ( !(el.isMeaningful() == true && el.isNoise() == false) ) {
					shouldErode = true;
					break;
				}
			}
		}
		if (shouldErode) {
			node.setMeaningful(false);
			return;
		} else {
			node.setMeaningful(true); 
			return;
		}
	}
	
	/**
	 * Renders the tree BFS, 按级别打印出来 
	 */
	public void printTree() {
		Queue<TemplateNode> nodeQueue = new LinkedList<TemplateNode>();
		// This relies on BFS giving depths in non-decreasing order, starting at the root's depth
		// 0.
		int preDepth = 0; //for indicating transition between levels, inspect if it increases on each node being dequeued
		
		nodeQueue.add(root);
		depth = 0;
		while(!nodeQueue.isEmpty()) {
			TemplateNode dequeued = nodeQueue.remove();
			
			if ( dequeued.getDepth() > preDepth) {
				//Dequeued one on a new level
				preDepth = dequeued.getDepth();
				depth++;
			}
			
			String unit_space = "\t"; // A Tab per unit of Depth
			// The depth NUL chars are each replaced by a tab, so depth 2 prints two tabs.
			System.out.print( new String(new char[depth]).replace("\0", unit_space) );
			System.out.println( dequeued.toString() );
			//enqueue children
			ArrayList<StyleNode> snodes = dequeued.getStyleNodes();
			if( snodes != null) {
				for (StyleNode sn : snodes) {
					// Style nodes print at their parent's indent, and their elements print one
					// level deeper.
					System.out.print( new String(new char[depth]).replace("\0", unit_space) );
					System.out.println( sn.toString() );
					for (TemplateNode chd : sn.getElements() ) {
						nodeQueue.add(chd);
					}
				}
			}
			System.out.println(); 
		}
	}
	
	/**
	 * Merges the root of the given tree into the root of this tree.
	 * @param c the compared tree
	 */
	public void mergeRootFrom(StyleTree c) {
		root.mergeFrom(c.getRoot());
	}
	
	/** Links the root of this tree with the root of the given tree */
	public void linkRootFrom(StyleTree c) {
		this.getRoot().linkFrom(c.getRoot());
	}
	
	protected StyleTree deepCopy () {
		StyleTree newTree = new StyleTree();
		newTree.setRoot( this.getRoot().deepCopy() );
		return newTree;
	}
	
	/**
	 * return HTML-formatted string representation, wrapped in a complete HTML doc structure
	 * @return an HTML representation in String
	 */
	public String toHtml() {
		// This runs before each render of the root.
		TemplateNode.prepareHtml();
		String htmlStr = this.getRoot().toHtml();
		return "<!DOCTYPE html>\n" + htmlStr;
	}
	
	/**
	 * Return a human-readable summary of the tree.
	 */
	public String summarize () {
		return this.getRoot().summarize().toString();
	}
	
	public TemplateNode getRoot () {
		return root;
	}
	
	public void setRoot(TemplateNode root) {
		this.root = root;
	}

	public int getTreeId() {
		return treeId;
	}

	public void setTreeId(int treeId) {
		this.treeId = treeId;
	}
	
	@Override
	protected Object clone () {
		return deepCopy();
	}
}
