package ir.co.telravan;

import java.util.List;

import org.htmlcleaner.TagNode;
import org.w3c.dom.Node;

public class XPathBuilder {

  private XPathBuilder() {
    // Util class do nothing!
  }

  private static int siblingIndex(TagNode tag) {
    List<? extends TagNode> sameTags = tag.getParent().getElementListByName(tag.getName(), false);
    if (sameTags.size() > 1) {
      return sameTags.indexOf(tag) + 1;
    } else {
      return 0;
    }

  }

  public static String getXPath(TagNode tag) {

    String xPath = "/" + tag.getName();
    if (tag.getParent() == null) {
      return xPath;
    }

    int index = siblingIndex(tag);
    if (index > 1) {
      xPath = xPath + "[" + index + "]";
    }

    return getXPath(tag.getParent()) + xPath;
  }

  /**
   * The DOM counterpart of {@link #getXPath(TagNode)}, as an absolute XPath that javax.xml.xpath
   * can evaluate: an element adds "/name", a text node "/text()", each with "[k]" (1-based) when its
   * parent has several nodes of that kind. The document itself gives "".
   */
  public static String getXPath(Node node) {
    if (node.getNodeType() == Node.DOCUMENT_NODE) {
      return "";
    }
    boolean text = isText(node);
    String step = text ? "text()" : node.getNodeName();
    Node parent = node.getParentNode();
    if (parent == null) {
      return "/" + step;
    }
    int count = 0;
    int index = 0;
    for (Node sibling = parent.getFirstChild(); sibling != null; sibling = sibling.getNextSibling()) {
      boolean same = text ? isText(sibling)
          : sibling.getNodeType() == Node.ELEMENT_NODE && sibling.getNodeName().equals(node.getNodeName());
      if (same) {
        count++;
        if (sibling == node) {
          index = count;
        }
      }
    }
    if (count > 1) {
      step = step + "[" + index + "]";
    }
    return getXPath(parent) + "/" + step;
  }

  private static boolean isText(Node node) {
    return node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE;
  }
}
