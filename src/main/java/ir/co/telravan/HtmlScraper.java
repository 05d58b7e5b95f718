/*
 * Static XPath helpers over htmlcleaner TagNode trees, plus form-body and query-string builders
 * used for scraping. The text selectors rely on selectTexts; selectFirst relies on selectAll. Bad
 * XPath expressions and unexpected result types become the unchecked XPathException. buildFormBody
 * reads input fields from a page and URL-encodes them into a form body, and parseQuery splits a
 * query string into a map.
 */
package ir.co.telravan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlScraper {

	private static final Logger log = LoggerFactory.getLogger(HtmlScraper.class);
	public static final String[] EMPTY = new String[0];

	/**
	 * Returns the first match, or "" when nothing matches, never null.
	 */
	public static String selectText(TagNode doc, String xpath) {
		List<String> texts = selectTexts(doc, xpath);
		if (texts.size() >= 1)
			return texts.get(0);
		else
			return "";
	}

	@SneakyThrows
	public static String selectInnerHtml(TagNode doc, String xpath, HtmlCleaner cleaner) {
		Object[] nodes = null;

		try {
			nodes = doc.evaluateXPath(xpath);
		} catch (XPatherException e) {
			throw new XPathException(xpath + " in inner html");
		}
		if (nodes.length == 0)
			throw new XPathException(xpath + " matched nothing for inner html");

		return cleaner.getInnerHtml((TagNode) nodes[0]);
	}

	@SneakyThrows
	public static List<String> selectTexts(TagNode doc, String xpath) {
		Object[] texts = null;
		List<String> result = null;
		try {

			texts = doc.evaluateXPath(xpath);
			result = new ArrayList<>();
			for (Object text : texts) {
				if (text instanceof String) {
					result.add((String) text);
				} else if (text instanceof CharSequence) {
					result.add(text.toString());
				} else
					throw new XPathException();

			}

		} catch (XPathException ex) {
			logXPathError(xpath, ex);
			throw ex;
		} catch (XPatherException e) {
			logXPathError(xpath, e);
			throw new XPathException(xpath);
		} catch (Exception e) {
			logXPathError(xpath, e);
			result = new ArrayList<String>();

		}
		return result;
	}

	@SneakyThrows
	@SuppressWarnings("unchecked")
	public static <T> List<T> selectAll(TagNode doc, String xpath) {
		Object[] nodes = null;

		ArrayList<T> result = new ArrayList<T>();

		try {

			nodes = doc.evaluateXPath(xpath);
			for (Object node : nodes) {
				result.add((T) node);
			}

		} catch (XPatherException e) {
			throw new XPathException("Could not evaluate xpath " + xpath);
		} catch (ClassCastException c) {
			throw new XPathException("Original message : " + c.getMessage() + " xpath : " + xpath);
		}

		return result;
	}

	/**
	 * Returns null, not an exception, when nothing matches.
	 */
	public static <T> T selectFirst(TagNode doc, String xpath) {
		List<T> matches = selectAll(doc, xpath);
		if (matches.size() > 0)
			return matches.get(0);
		else
			return null;
	}

	private static void logXPathError(String xpath, Exception e) {
		String msg = "Possibly invalid xpath structure" + " \"" + xpath + "\"" + "\n";
		log.error(msg, e);
	}

	/**
	 * Builds an x-www-form-urlencoded body from inputs found by id, using each input's name
	 * attribute, or the id when it has none. An override takes the place of the page's value. For
	 * example, ids ["__VIEWSTATE","q"] with override q="a b" give "<name>=<value>&q=a+b".
	 */
	public static String buildFormBody(List<String> params, Map<String, String> paramOverrides, TagNode doc, HtmlCleaner cleaner) {

		StringBuffer body = null;
		String name = null;
		String value = null;
		String nameXPath = null;
		String valueXPath = null;
		String xpath = null;
		for (String param : params) {
			nameXPath = null;
			valueXPath = null;
			xpath = "//input[@id='" + param + "']/@";
			nameXPath = xpath + "name";
			valueXPath = xpath + "value";
			name = HtmlScraper.selectText(doc, nameXPath);
			if (name == null || name.equals("")) {
				name = param;
				value = "";
			}
			if (paramOverrides.containsKey(param)) {
				value = paramOverrides.get(param);
			} else {
				value = HtmlScraper.selectText(doc, valueXPath);
				if (value == null) {
					value = "";
				}
			}

			if (body == null) {
				body = new StringBuffer();
			} else {
				body.append("&");
			}

			try {
				body.append(URLEncoder.encode(name, "UTF8")).append("=").append(URLEncoder.encode(value, "UTF8"));
			} catch (UnsupportedEncodingException e) {
				String str = null;
				if (body == null) {
					str = "NULL";
				} else {
					str = body.toString() + " " + name + " " + value;
				}

				log.error("Unsupported " + str, e);
			}

		}

		return body.toString();
	}

	/**
	 * Reads only the text after the first "?", or the whole string if there is none. For
	 * "p?a=1&b&=x" this gives {a=1, b=""}: the field with an empty name is dropped, and a repeated
	 * key keeps its last value.
	 */
	public static Map<String, String> parseQuery(String url) {
		Map<String, String> fields = new HashMap<String, String>();

		String query = url;

		if (query.contains("?")) {
			query = query.split("[?]", 2)[1];
		}
		String[] segments = query.split("&");

		String[] field = null;
		for (String segment : segments) {
			// A field without "=" gets an empty value; an empty segment adds nothing.
			field = segment.split("=", 2);
			if (!field[0].equals(""))
				fields.put(field[0], field.length > 1 ? field[1] : "");
		}
		return fields;
	}
}
