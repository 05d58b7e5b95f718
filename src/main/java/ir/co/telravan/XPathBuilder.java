package ir.co.telravan;

import java.util.List;

import org.htmlcleaner.TagNode;

public class XPathBuilder {

  private XPathBuilder() {
    // Util class do nothing!
  }

  private static int siblingIndex(TagNode te) {
    List<? extends TagNode> sameTags = te.getParent().getElementListByName(te.getName(), false);
    if (sameTags.size() > 1) {
      int index = sameTags.indexOf(te) + 1;
      return index;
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
}
