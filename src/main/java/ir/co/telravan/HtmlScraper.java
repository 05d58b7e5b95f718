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

	public static String selectText(TagNode doc, String xpath) {
		List<String> texts = selectTexts(doc, xpath);
		if (texts.size() >= 1)
			return texts.get(0);
		else
			return "";
	}

	@SneakyThrows
	public static String selectInnerHtml(TagNode doc, String xpath, HtmlCleaner engine) {
		Object[] tag = null;

		try {
			tag = doc.evaluateXPath(xpath);
		} catch (XPatherException e) {
			throw new XPathException(xpath + " in inner html");
		}
		if (tag.length == 0)
			throw new XPathException(xpath + " matched nothing for inner html");

		return engine.getInnerHtml((TagNode) tag[0]);
	}

	@SneakyThrows
	@SuppressWarnings("unchecked")
	public static List<String> selectTexts(TagNode doc, String xpath) {
		Object[] texts = null;
		List<String> tl = null;
		try {

			texts = doc.evaluateXPath(xpath);
			tl = new ArrayList<>();
			for (Object u : texts) {
				if (u instanceof String) {
					tl.add((String) u);
				} else if (u instanceof CharSequence) {
					tl.add(u.toString());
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
			tl = (List<String>) new ArrayList<String>();

		}
		return tl;
	}

	@SneakyThrows
	@SuppressWarnings("unchecked")
	public static <T> List<T> selectAll(TagNode doc, String xpath) {
		Object[] array = null;

		ArrayList<T> t = new ArrayList<T>();

		Object pair = null;
		try {

			array = doc.evaluateXPath(xpath);
			for (Object pp : array) {
				t.add((T) pp);
			}

		} catch (XPatherException e) {
			throw new XPathException("Could not evaluate xpath " + xpath);
		} catch (ClassCastException c) {
			throw new XPathException("Original message : " + c.getMessage() + " xpath : " + xpath);
		}

		return t;
	}

	public static <T> T selectFirst(TagNode doc, String xpath) {
		List<T> pairs = selectAll(doc, xpath);
		if (pairs.size() > 0)
			return pairs.get(0);
		else
			return null;
	}

	private static void logXPathError(String xpath, Exception e) {
		String msg = "Possibly invalid xpath structure" + " \"" + xpath + "\"" + "\n";
		log.error(msg, e);
	}

	public static String buildFormBody(List<String> params, Map<String, String> paramOverrides, TagNode doc, HtmlCleaner engine) {

		StringBuffer body = null;
		String name = null;
		String value = null;
		String exName = null;
		String exValue = null;
		String xpath = null;
		for (String param : params) {
			exName = null;
			exValue = null;
			xpath = "//input[@id='" + param + "']/@";
			exName = xpath + "name";
			exValue = xpath + "value";
			name = HtmlScraper.selectText(doc, exName);
			if (name == null || name.equals("")) {
				name = param;
				value = "";
			}
			if (paramOverrides.containsKey(param)) {
				value = paramOverrides.get(param);
			} else {
				value = HtmlScraper.selectText(doc, exValue);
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

	public static Map<String, String> parseQuery(String q) {
		Map<String, String> m = new HashMap<String, String>();

		String hash = q;

		if (hash.contains("?")) {
			hash = hash.split("[?]", 2)[1];
		}
		String[] arr = hash.split("&");

		String[] point = null;
		for (String s : arr) {
			// A field without "=" gets an empty value; an empty segment adds nothing.
			point = s.split("=", 2);
			if (!point[0].equals(""))
				m.put(point[0], point.length > 1 ? point[1] : "");
		}
		return m;
	}
}
