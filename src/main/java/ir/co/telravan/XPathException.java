/*
 * Unchecked exception HtmlScraper throws for bad, empty or non-text XPath results.
 */
package ir.co.telravan;

public class XPathException extends RuntimeException {

    private static final long serialVersionUID = 1548223773841573406L;

    public XPathException() {
        super();
    }

    public XPathException(String message) {
        super(message);
    }
}
