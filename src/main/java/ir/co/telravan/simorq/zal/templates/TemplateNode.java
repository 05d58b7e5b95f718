package ir.co.telravan.simorq.zal.templates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An element node of a style tree: a DOM element, or a non-blank text node, of one page. Its
 * children are grouped in style nodes; a page's own tree has one style node per element with
 * children, and merging the trees of several pages (mergeFrom) adds the child sequences that differ
 * and counts the ones that repeat. Nodes without style nodes are leaves, whose importance comes
 * from their content (words of a text, attributes of an empty element).
 * <p>
 * Importance follows the site style tree: a node seen on m pages whose children come in l style
 * nodes, style node i on n(i) pages (p(i) = n(i) / m), has node importance -sum p(i) log_m p(i),
 * or 1 when m is 1; a leaf has 1 minus the mean entropy of its features over the pages, or 1 when m
 * is 1. The compound importance is (1 - g^l) nodeImp + g^l sum p(i) comImp(style node i), with
 * g = 0.9, and for a leaf its node importance.
 * <p>
 * A page's tree linked to the site tree (linkFrom) takes its noise mark and its style node from the
 * matching site node.
 */
public class TemplateNode {

	/** The attenuating factor of the compound importance. */
	private static final double GAMMA = 0.9;

	/** Numbers the nodes written by toHtml; prepareHtml resets it. */
	private static int htmlCounter = 0;

	private final Node node;
	private final int depth;
	private StyleNode parent;
	private ArrayList<StyleNode> styleNodes;

	private boolean noise = false;
	private boolean meaningful = false;

	/** The number of pages merged into this node. */
	private int pageCount = 1;
	/** For each page merged into this node, how often each feature occurs in it (leaves only). */
	private List<Map<String, Integer>> pageFeatures = new ArrayList<Map<String, Integer>>();

	private double comImp;
	private boolean comImpComputed = false;

	/** The site tree node this page node was linked to, or null. */
	private TemplateNode linked;

	/**
	 * Builds the node and, below it, the nodes of its child elements and non-blank texts.
	 */
	public TemplateNode(Node node, int depth) {
		this.node = node;
		this.depth = depth;
		ArrayList<TemplateNode> children = new ArrayList<TemplateNode>();
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE || isText(child) && !child.getNodeValue().trim().isEmpty()) {
					children.add(new TemplateNode(child, depth + 1));
				}
			}
		}
		if (children.isEmpty()) {
			pageFeatures.add(countFeatures(node));
		} else {
			styleNodes = new ArrayList<StyleNode>();
			styleNodes.add(new StyleNode(this, children));
		}
	}

	private TemplateNode(TemplateNode other) {
		this.node = other.node;
		this.depth = other.depth;
		this.noise = other.noise;
		this.meaningful = other.meaningful;
		this.pageCount = other.pageCount;
		for (Map<String, Integer> features : other.pageFeatures) {
			this.pageFeatures.add(new HashMap<String, Integer>(features));
		}
		this.linked = other.linked;
	}

	private static boolean isText(Node node) {
		return node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE;
	}

	/** The words of a text, or the attributes of an element, with their counts. */
	private static Map<String, Integer> countFeatures(Node node) {
		Map<String, Integer> features = new HashMap<String, Integer>();
		if (isText(node)) {
			for (String word : node.getNodeValue().trim().toLowerCase().split("\\s+")) {
				if (!word.isEmpty()) {
					features.merge(word, 1, Integer::sum);
				}
			}
		} else {
			NamedNodeMap attributes = node.getAttributes();
			if (attributes != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					Node attribute = attributes.item(i);
					features.merge(attribute.getNodeName() + "=" + attribute.getNodeValue(), 1, Integer::sum);
				}
			}
		}
		return features;
	}

	/**
	 * Merges a node of another page (or another merged tree) standing at the same place: the style
	 * nodes with the same child tags are counted and their children merged, the others are added.
	 */
	public void mergeFrom(TemplateNode c) {
		pageCount += c.pageCount;
		for (Map<String, Integer> features : c.pageFeatures) {
			pageFeatures.add(new HashMap<String, Integer>(features));
		}
		comImpComputed = false;
		if (c.styleNodes == null) {
			return;
		}
		if (styleNodes == null) {
			styleNodes = new ArrayList<StyleNode>();
		}
		for (StyleNode other : c.styleNodes) {
			StyleNode same = findEqual(other);
			if (same == null) {
				StyleNode copy = other.deepCopy();
				copy.setHead(this);
				styleNodes.add(copy);
			} else {
				for (int i = 0; i < other.getPageCount(); i++) {
					same.incrementPageCount();
				}
				same.syncElements(other);
			}
		}
	}

	private StyleNode findEqual(StyleNode other) {
		if (styleNodes != null) {
			for (StyleNode sn : styleNodes) {
				if (sn.equals(other)) {
					return sn;
				}
			}
		}
		return null;
	}

	/**
	 * Links the node c of a page to this node of the site tree, and below it every child whose
	 * style node the site tree has too. Children of a style node the site tree lacks stay unlinked.
	 */
	public void linkFrom(TemplateNode c) {
		c.linked = this;
		if (c.styleNodes == null) {
			return;
		}
		for (StyleNode other : c.styleNodes) {
			StyleNode same = findEqual(other);
			if (same != null) {
				for (int i = 0; i < same.getElements().size(); i++) {
					same.getElement(i).linkFrom(other.getElement(i));
				}
			}
		}
	}

	public TemplateNode deepCopy() {
		TemplateNode copy = new TemplateNode(this);
		if (styleNodes != null) {
			copy.styleNodes = new ArrayList<StyleNode>();
			for (StyleNode sn : styleNodes) {
				StyleNode snCopy = sn.deepCopy();
				snCopy.setHead(copy);
				copy.styleNodes.add(snCopy);
			}
		}
		return copy;
	}

	public boolean hasSameStructure(TemplateNode c) {
		if (!getTagName().equals(c.getTagName())) {
			return false;
		}
		if (styleNodes == null || c.styleNodes == null) {
			return styleNodes == c.styleNodes;
		}
		if (styleNodes.size() != c.styleNodes.size()) {
			return false;
		}
		for (int i = 0; i < styleNodes.size(); i++) {
			if (!styleNodes.get(i).hasSameStructure(c.styleNodes.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** The compound importance, computed once after the pages are merged. */
	public double getComImp() {
		if (comImpComputed) {
			return comImp;
		}
		if (styleNodes == null) {
			comImp = getNodeImp();
		} else {
			double weight = Math.pow(GAMMA, styleNodes.size());
			double childImp = 0;
			for (StyleNode sn : styleNodes) {
				childImp += (double) sn.getPageCount() / pageCount * sn.computeComImp();
			}
			comImp = (1 - weight) * getNodeImp() + weight * childImp;
		}
		comImpComputed = true;
		return comImp;
	}

	private double getNodeImp() {
		if (pageCount <= 1) {
			return 1;
		}
		if (styleNodes != null) {
			double entropy = 0;
			for (StyleNode sn : styleNodes) {
				double p = (double) sn.getPageCount() / pageCount;
				entropy -= p * Math.log(p) / Math.log(pageCount);
			}
			return entropy;
		}
		Set<String> features = new HashSet<String>();
		for (Map<String, Integer> page : pageFeatures) {
			features.addAll(page.keySet());
		}
		if (features.isEmpty()) {
			// nothing tells the pages apart
			return 0;
		}
		double entropySum = 0;
		for (String feature : features) {
			double total = 0;
			for (Map<String, Integer> page : pageFeatures) {
				total += page.getOrDefault(feature, 0);
			}
			for (Map<String, Integer> page : pageFeatures) {
				int count = page.getOrDefault(feature, 0);
				if (count > 0) {
					double p = count / total;
					entropySum -= p * Math.log(p) / Math.log(pageCount);
				}
			}
		}
		return 1 - entropySum / features.size();
	}

	/** Resets the numbering of toHtml; call it before writing a tree. */
	public static void prepareHtml() {
		htmlCounter = 0;
	}

	/**
	 * The node and its subtree as HTML. Each element carries its number, importance and marks in a
	 * title attribute, and noise is struck through. The children of every style node are written
	 * one style node after the other.
	 */
	public String toHtml() {
		if (isText(node)) {
			return escape(node.getNodeValue());
		}
		StringBuilder sb = new StringBuilder();
		String tag = getTagName().toLowerCase();
		sb.append('<').append(tag);
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				if (!attribute.getNodeName().equals("title") && !(noise && attribute.getNodeName().equals("style"))) {
					sb.append(' ').append(attribute.getNodeName()).append("=\"")
							.append(escape(attribute.getNodeValue()).replace("\"", "&quot;")).append('"');
				}
			}
		}
		sb.append(String.format(" title=\"#%d comImp=%.3f noise=%s meaningful=%s\"", htmlCounter++, getComImp(), noise, meaningful));
		if (noise) {
			sb.append(" style=\"text-decoration: line-through; opacity: 0.5\"");
		}
		sb.append('>');
		if (styleNodes != null) {
			for (StyleNode sn : styleNodes) {
				for (TemplateNode el : sn.getElements()) {
					sb.append(el.toHtml());
				}
			}
		}
		sb.append("</").append(tag).append(">\n");
		return sb.toString();
	}

	/** One indented line per node and per style node, with page counts and importance. */
	public StringBuilder summarize() {
		StringBuilder sb = new StringBuilder();
		summarize(sb);
		return sb;
	}

	private void summarize(StringBuilder sb) {
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		sb.append(toString()).append('\n');
		if (styleNodes != null) {
			for (StyleNode sn : styleNodes) {
				for (int i = 0; i <= depth; i++) {
					sb.append("  ");
				}
				sb.append(String.format("snode #%d (%d of %d pages)%n", sn.getStylenodeNum(), sn.getPageCount(), pageCount));
				for (TemplateNode el : sn.getElements()) {
					el.summarize(sb);
				}
			}
		}
	}

	@Override
	public String toString() {
		String label = isText(node) ? "\"" + abbreviate(node.getNodeValue().trim()) + "\"" : getTagName();
		return String.format("<%s depth=%d pages=%d noise=%s meaningful=%s>", label, depth, pageCount, noise, meaningful);
	}

	private static String abbreviate(String text) {
		return text.length() > 20 ? text.substring(0, 20) + "..." : text;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Whether the node is template noise: the mark of the site node it is linked to, or its own. */
	public boolean isHidden() {
		return linked != null ? linked.isNoise() : noise;
	}

	public Node getNode() {
		return node;
	}

	/** The node's text, escaped for HTML. */
	public String getText() {
		return escape(node.getTextContent());
	}

	public String getTagName() {
		return node.getNodeName();
	}

	public int getDepth() {
		return depth;
	}

	public void setParent(StyleNode parent) {
		this.parent = parent;
	}

	/** The style node holding this node: that of the linked site node when there is one. */
	public StyleNode getStyleNode() {
		return linked != null ? linked.parent : parent;
	}

	public ArrayList<StyleNode> getStyleNodes() {
		return styleNodes;
	}

	public boolean isNoise() {
		return noise;
	}

	public void setNoise(boolean noise) {
		this.noise = noise;
	}

	public boolean isMeaningful() {
		return meaningful;
	}

	public void setMeaningful(boolean meaningful) {
		this.meaningful = meaningful;
	}
}
