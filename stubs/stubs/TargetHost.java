/*
 * STAND-IN, not part of the program: the target blog service (an Atom Publishing Protocol API) that
 * the uploader (WeblogSender / AtomHttpHelper), the target connection test (TargetLoginPanel) and the
 * cleaner (BlogCleaner) talk to. Written from those callers (shared/gaps/target.md §5.1):
 *  - GET  http://H/                      home page whose <link rel="service"> names the service document
 *  - GET  http://H/api/atom/service      APP service document, one collection per entity kind
 *  - POST http://H/api/atom/<kind>s      stores the Atom entry, 201 with its id and edit link
 *  - GET  http://H/api/atom/<kind>s      the stored entries as an Atom feed (id, edit link, fields),
 *                                        pageSize a page, ?page=n, with a rel="next" link to the next page
 *  - GET|PUT|DELETE http://H/api/atom/<kind>s/<n>   one entry: read, replace, remove
 * H = <blog name>.blog.ir (or the name itself when it has a dot), as the program builds it.
 * Every request but the home page needs Basic auth, answered after a challenge: user name, and as
 * password METHOD:md5hex(path):md5hex(body):<migration key>, checked against the blog's account in
 * the data file's "target" section. What is posted is kept in memory for the server's lifetime.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TargetHost implements StubServer.Host {

	static final String ATOM_NS = "http://www.w3.org/2005/Atom";
	static final String APP_NS = "http://www.w3.org/2007/app";
	static final String THR_NS = "http://purl.org/syndication/thread/1.0";
	static final String API = "/api/atom/";
	/** Entity kind (a collection's type in the service document) to its collection's path segment. */
	static final Map<String, String> COLLECTIONS = new LinkedHashMap<>();
	static {
		COLLECTIONS.put("post", "posts");
		COLLECTIONS.put("comment", "comments");
		COLLECTIONS.put("page", "pages");
		COLLECTIONS.put("link", "links");
		COLLECTIONS.put("daily-link", "daily-links");
	}

	/** One stored entry. */
	public static class Entry {
		public final String kind;
		public final String id;
		Element content;
		String updated;

		Entry(String kind, String id, Element content) {
			this.kind = kind;
			this.id = id;
			this.content = content;
			this.updated = now();
		}

		/** Text of the first child element with this local name (any namespace), or null. */
		public String text(String localName) {
			Element child = child(content, localName);
			return child == null ? null : child.getTextContent();
		}

		/** The entry's posted children as XML. */
		public String xml() {
			return serialize(content);
		}
	}

	/** One target blog: its account and what was posted to it. */
	static class Blog {
		final String name;
		final String host;
		final String user;
		final String key;
		final Map<String, Entry> entries = new LinkedHashMap<>(); // by edit path
		int lastId;

		Blog(String name, String user, String key) {
			this.name = name;
			this.host = hostOf(name);
			this.user = user;
			this.key = key;
		}
	}

	private final Map<String, Blog> blogs = new LinkedHashMap<>(); // by host
	/** Entries per feed page (data: pageSize); a fuller feed links its next page (?page=n). */
	private final int pageSize;

	@SuppressWarnings("unchecked")
	public TargetHost(Map<String, Object> section) {
		pageSize = section.get("pageSize") instanceof Integer ? (Integer) section.get("pageSize") : 10;
		Object list = section.get("blogs");
		if (list instanceof List)
			for (Map<String, Object> b : (List<Map<String, Object>>) list) {
				Blog blog = new Blog(String.valueOf(b.get("name")), String.valueOf(b.get("user")),
						String.valueOf(b.get("key")));
				blogs.put(blog.host, blog);
			}
	}

	static String hostOf(String blogName) {
		String host = blogName.toLowerCase();
		return host.contains(".") ? host : host + ".blog.ir";
	}

	@Override
	public boolean serves(String host) {
		return blogs.containsKey(host) || host.endsWith(".blog.ir");
	}

	/** The entries stored in a blog's collection (kind = post, comment, page, link, daily-link). */
	public List<Entry> entries(String blogName, String kind) {
		Blog blog = blogs.get(hostOf(blogName));
		List<Entry> list = new ArrayList<>();
		if (blog != null)
			synchronized (blog) {
				for (Entry entry : blog.entries.values())
					if (entry.kind.equals(kind))
						list.add(entry);
			}
		return list;
	}

	@Override
	public void handle(StubServer.Exchange ex) throws IOException {
		Blog blog = blogs.get(ex.host);
		if (blog == null) {
			ex.send(404, "text/html; charset=UTF-8", "<html><body>No such weblog: " + esc(ex.host) + "</body></html>");
			return;
		}
		String base = "http://" + blog.host;
		if (ex.path.equals("/")) {
			ex.html("<html><head><title>" + esc(blog.name) + "</title><link rel=\"service\" type=\"application/atomsvc+xml\" href=\""
					+ base + API + "service\"/></head><body><h1>" + esc(blog.name) + "</h1></body></html>");
			return;
		}
		if (!ex.path.startsWith(API)) {
			ex.send(404, "text/plain", "not found: " + ex.path);
			return;
		}
		if (!authorized(ex, blog)) {
			ex.setHeader("WWW-Authenticate", "Basic realm=\"blog\"");
			ex.send(401, "text/plain", "authentication required");
			log(ex);
			return;
		}
		String[] parts = ex.path.substring(API.length()).split("/");
		synchronized (blog) {
			if (parts.length == 1 && parts[0].equals("service") && ex.method.equals("GET"))
				ex.send(200, "application/atomsvc+xml; charset=UTF-8", serviceDocument(base));
			else if (parts.length == 1 && kindOf(parts[0]) != null)
				collection(ex, blog, kindOf(parts[0]));
			else if (parts.length == 2 && kindOf(parts[0]) != null)
				member(ex, blog, ex.path);
			else
				ex.send(404, "text/plain", "not found: " + ex.path);
		}
		log(ex);
	}

	private static String kindOf(String segment) {
		for (Map.Entry<String, String> e : COLLECTIONS.entrySet())
			if (e.getValue().equals(segment))
				return e.getKey();
		return null;
	}

	/** The per-request password: METHOD:md5(path):md5(body):key, with the blog's user name. */
	private static boolean authorized(StubServer.Exchange ex, Blog blog) {
		String header = ex.header("Authorization");
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6))
			return false;
		String decoded;
		try {
			decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return false;
		}
		int colon = decoded.indexOf(':');
		if (colon < 0)
			return false;
		String rel = ex.path + (ex.uri.getRawQuery() == null ? "" : "?" + ex.uri.getRawQuery());
		String expected = ex.method + ":" + md5Hex(rel.getBytes(StandardCharsets.UTF_8)) + ":" + md5Hex(ex.body) + ":"
				+ blog.key;
		return decoded.substring(0, colon).equals(blog.user) && decoded.substring(colon + 1).equals(expected);
	}

	private static String serviceDocument(String base) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<service xmlns=\"" + APP_NS
				+ "\" xmlns:atom=\"" + ATOM_NS + "\">\n<workspace><atom:title>blog</atom:title>\n");
		for (Map.Entry<String, String> e : COLLECTIONS.entrySet()) {
			xml.append("<collection href=\"").append(base).append(API).append(e.getValue()).append("\"><atom:title>")
					.append(e.getValue()).append("</atom:title><type>").append(e.getKey()).append("</type>");
			if (e.getKey().equals("post"))
				xml.append("<categories scheme=\"").append(base).append(API).append("categories\"/>");
			xml.append("</collection>\n");
		}
		return xml.append("</workspace></service>\n").toString();
	}

	private void collection(StubServer.Exchange ex, Blog blog, String kind) throws IOException {
		String base = "http://" + blog.host;
		if (ex.method.equals("GET")) {
			Document feed = newDocument("feed");
			Element root = feed.getDocumentElement();
			append(root, "id", base + ex.path);
			append(root, "title", COLLECTIONS.get(kind));
			append(root, "updated", now());
			List<Entry> all = new ArrayList<>();
			for (Entry entry : blog.entries.values())
				if (entry.kind.equals(kind))
					all.add(entry);
			int page = ex.query.containsKey("page") ? Math.max(1, Integer.parseInt(ex.query.get("page"))) : 1;
			for (Entry entry : all.subList(Math.min(all.size(), (page - 1) * pageSize), Math.min(all.size(), page * pageSize)))
				root.appendChild(render(feed, entry));
			if (all.size() > page * pageSize) {
				Element next = (Element) root.appendChild(feed.createElementNS(ATOM_NS, "link"));
				next.setAttribute("rel", "next");
				next.setAttribute("href", base + ex.path + "?page=" + (page + 1));
			}
			ex.send(200, "application/atom+xml; charset=UTF-8", serialize(feed));
		} else if (ex.method.equals("POST")) {
			Element content = parseEntry(ex, blog, kind);
			if (content == null)
				return;
			String path = ex.path + "/" + (++blog.lastId);
			Entry entry = new Entry(kind, base + path, content);
			blog.entries.put(path, entry);
			ex.setHeader("Location", entry.id);
			sendEntry(ex, 201, entry);
		} else {
			ex.send(405, "text/plain", "method not allowed");
		}
	}

	private void member(StubServer.Exchange ex, Blog blog, String path) throws IOException {
		Entry entry = blog.entries.get(path);
		if (entry == null) {
			ex.send(404, "text/plain", "no such entry: " + path);
		} else if (ex.method.equals("GET")) {
			sendEntry(ex, 200, entry);
		} else if (ex.method.equals("PUT")) {
			Element content = parseEntry(ex, blog, entry.kind);
			if (content != null) {
				entry.content = content;
				entry.updated = now();
				sendEntry(ex, 200, entry);
			}
		} else if (ex.method.equals("DELETE")) {
			blog.entries.remove(path);
			ex.send(200, "text/plain", "");
		} else {
			ex.send(405, "text/plain", "method not allowed");
		}
	}

	/**
	 * The posted Atom entry, or null after answering 400 (not an entry of this collection's kind) or
	 * 412 (a comment whose post or parent comment is not on this blog).
	 */
	private static Element parseEntry(StubServer.Exchange ex, Blog blog, String kind) throws IOException {
		Element entry;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(null);
			entry = builder.parse(new ByteArrayInputStream(ex.body)).getDocumentElement();
		} catch (Exception e) {
			ex.send(400, "text/plain", "not an Atom entry: " + e.getMessage());
			return null;
		}
		if (!"entry".equals(entry.getLocalName()) || !ATOM_NS.equals(entry.getNamespaceURI())) {
			ex.send(400, "text/plain", "not an Atom entry");
			return null;
		}
		Element type = child(entry, "type");
		String entryKind = type == null ? null : type.getTextContent().trim();
		if (entryKind != null ? !entryKind.equals(kind) : !(kind.equals("post") || kind.equals("page"))) {
			ex.send(400, "text/plain", "a " + entryKind + " entry does not belong in the " + kind + " collection");
			return null;
		}
		if (kind.equals("comment")) {
			boolean onPost = false;
			for (Node n = entry.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element) || !"in-reply-to".equals(n.getLocalName()))
					continue;
				Element reply = (Element) n;
				String ref = reply.getAttribute("ref");
				// the entry's type element gives the namespace of the reference's type attribute
				String refKind = reply.getAttributeNS(type.getNamespaceURI(), "type");
				Entry target = find(blog, ref);
				if (target == null || !target.kind.equals(refKind)) {
					ex.send(412, "text/plain", "in-reply-to: no " + refKind + " " + ref + " on this weblog");
					return null;
				}
				onPost |= refKind.equals("post");
			}
			if (!onPost) {
				ex.send(412, "text/plain", "a comment needs the post it belongs to (thr:in-reply-to)");
				return null;
			}
		}
		return entry;
	}

	private static Entry find(Blog blog, String id) {
		for (Entry entry : blog.entries.values())
			if (entry.id.equals(id))
				return entry;
		return null;
	}

	private static void sendEntry(StubServer.Exchange ex, int status, Entry entry) throws IOException {
		Document doc = newDocument(null);
		declare((Element) doc.appendChild(render(doc, entry)));
		ex.send(status, "application/atom+xml; charset=UTF-8", serialize(doc));
	}

	/** An entry as listed and answered: its id, edit link and update time, then what was posted. */
	private static Element render(Document doc, Entry entry) {
		Element element = doc.createElementNS(ATOM_NS, "entry");
		append(element, "id", entry.id);
		Element link = (Element) element.appendChild(doc.createElementNS(ATOM_NS, "link"));
		link.setAttribute("rel", "edit");
		link.setAttribute("type", "application/atom+xml");
		link.setAttribute("href", entry.id);
		append(element, "updated", entry.updated);
		for (Node n = entry.content.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				element.appendChild(doc.importNode(n, true));
		return element;
	}

	private static Document newDocument(String rootName) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().newDocument();
			if (rootName != null)
				declare((Element) doc.appendChild(doc.createElementNS(ATOM_NS, rootName)));
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void declare(Element root) {
		root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns", ATOM_NS);
		root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:atom", ATOM_NS);
		root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:thr", THR_NS);
		root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:app", APP_NS);
	}

	private static void append(Element parent, String name, String text) {
		Element child = parent.getOwnerDocument().createElementNS(ATOM_NS, name);
		child.setTextContent(text);
		parent.appendChild(child);
	}

	static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && localName.equals(n.getLocalName()))
				return (Element) n;
		return null;
	}

	static String serialize(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			if (!(node instanceof Document))
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5Hex(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString();
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void log(StubServer.Exchange ex) {
		System.err.println("[target] " + ex.method + " http://" + ex.host + ex.path + " -> " + ex.http.getResponseCode());
	}
}
