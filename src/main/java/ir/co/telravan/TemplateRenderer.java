/*
 * Merges several page templates into one style tree and renders a child page's HTML through it.
 * addTemplate must run at least once before prepareTree or addChildTemplate, since root starts
 * null; templateCount records how many templates were merged. render walks the child template
 * depth-first, writes text nodes and selected element tags, and drops hidden nodes and nodes whose
 * xpath is in the given set.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.zal.templates.StyleTree;
import ir.co.telravan.simorq.zal.templates.TemplateNode;

import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TemplateRenderer {

    /**
     * Lower-case names, checked against the lowercased tag name before a closing tag is written.
     */
    private static final Set<String> VOID_TAGS = Set.of("area", "base", "br", "col", "embed", "hr", "img", "input",
            "link", "meta", "param", "source", "track", "wbr");

    private StyleTree root;
    /**
     * Counts the templates merged into root; renderNode compares it to each style node's page count.
     */
    private int templateCount = 0;

    /**
     * The first template becomes root and later ones are merged into it; every call, the first
     * included, adds one to templateCount.
     */
    public void addTemplate(Element node) {
        StyleTree newTree = new StyleTree(node);
        if (root == null) {
            root = newTree;
        } else {
            root.mergeRootFrom(newTree);
        }
        templateCount += 1;
    }

    /**
     * Needs a prior addTemplate: with no template, root is null and this throws
     * NullPointerException.
     */
    public void prepareTree() {
        root.markNode(root.getRoot());
    }

    /**
     * Links the child's tree to the merged root and returns it for render; root must already be
     * set.
     */
    public StyleTree addChildTemplate(Element node) {
        StyleTree childTemplate = new StyleTree(node);
        root.linkRootFrom(childTemplate);
        return childTemplate;
    }

    public StyleTree getRoot() {
        return root;
    }

    public String render(StyleTree childTemplate, Set<String> xPaths) {
        StringBuilder builder = new StringBuilder();
        renderNode(childTemplate.getRoot(), builder, xPaths);
        return builder.toString();
    }

    /**
     * A hidden node, or one whose xpath is in xPaths, is skipped together with its whole subtree;
     * node types other than text and element write nothing.
     */
    private void renderNode(TemplateNode templateNode, StringBuilder builder, Set<String> xPaths) {
        if (templateNode.isHidden()) {
            return;
        }
        short nodeType = templateNode.getNode().getNodeType();
        if ((nodeType == Node.TEXT_NODE || nodeType == Node.ELEMENT_NODE) && !xPaths.contains(XPathBuilder.getXPath(templateNode.getNode()))) {
            if (nodeType == Node.TEXT_NODE) {
                builder.append(templateNode.getText());
            } else if (nodeType == Node.ELEMENT_NODE) {
                String tagName = templateNode.getTagName().toLowerCase();
                // A tag is written only when its style node's page count is below the template count.
                // Otherwise only its children are rendered.
                boolean writeTag = templateNode.getStyleNode() != null && templateNode.getStyleNode().getPageCount() < templateCount;
                if (writeTag) {
                    appendOpenTag(templateNode.getNode(), builder);
                }
                if (templateNode.getStyleNodes() != null) {
                    if (templateNode.getStyleNodes().size() > 1) {
                        // More than one style node is rejected with a RuntimeException; with one,
                        // its elements are rendered as the children.
                        throw new RuntimeException("getContent: PageStyleTree needed.");
                    }
                    for (TemplateNode child : templateNode.getStyleNodes().get(0).getElements()) {
                        renderNode(child, builder, xPaths);
                    }
                }
                // A void element (br, img...) gets no end tag: a browser reads "</br>" as another br.
                if (writeTag && !VOID_TAGS.contains(tagName)) {
                    builder.append("</").append(tagName).append(">");
                }
            }
        }
    }

    /**
     * The start tag uses the node name as the node gives it, while the end tag in renderNode uses
     * the lowercased name; attributes follow in NamedNodeMap order as name="value".
     */
    private void appendOpenTag(Node node, StringBuilder builder) {
        builder.append("<" + node.getNodeName());
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                builder.append(" " + attributes.item(i).getNodeName() + "=\"" + attributes.item(i).getNodeValue() + "\"");
            }
        }
        builder.append(">");
    }


}
