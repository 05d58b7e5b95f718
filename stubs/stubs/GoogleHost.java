/*
 * STAND-IN, not part of the program: Google's result pages and cached pages, as the GUI's Blogfa
 * crawler (BlogfaGoogleCrawler, when it may use cached pages) reads them.
 *
 * GET http://www.google.com/search?q=site:<blog>.blogfa.com+inurl:post&num=N[&start=S]... lists the
 * public posts of that weblog (BlogfaPublicHost; newest first; only the URLs that hold every inurl:
 * word), each with its title, address, snippet and a "Cached" link
 * http://webcache.googleusercontent.com/search?q=cache:<id>:<blog>.blogfa.com/post/<n>+&... . A page
 * holds min(num, resultsPerPage) results; while more follow, it has the next-page link
 * (a#pnnext, href /search?...&start=<next>). GET on a cached link answers Google's cache banner
 * followed by the page as the weblog serves it (404 when the weblog has no such page).
 *
 * Data (google:): resultsPerPage (default 10).
 */
package stubs;

import static stubs.BlogfaHost.esc;
import static stubs.BlogfaHost.str;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleHost implements StubServer.Host {

	private static final Pattern SITE = Pattern.compile("site:(\\S+)");
	private static final Pattern INURL = Pattern.compile("inurl:(\\S+)");
	private static final Pattern CACHE = Pattern.compile("cache:[^:]*:(\\S+)");

	private final Map<String, Object> data;
	private final BlogfaHost blogfa;
	private final BlogfaPublicHost blogs;

	public GoogleHost(Map<String, Object> data, BlogfaHost blogfa, BlogfaPublicHost blogs) {
		this.data = data;
		this.blogfa = blogfa;
		this.blogs = blogs;
	}

	@Override
	public boolean serves(String host) {
		return host.equals("www.google.com") || host.equals("google.com") || host.equals("webcache.googleusercontent.com");
	}

	@Override
	public void handle(StubServer.Exchange ex) throws IOException {
		if (!ex.path.equals("/search"))
			return; // 404
		String q = ex.query.getOrDefault("q", "").trim();
		if (ex.host.equals("webcache.googleusercontent.com"))
			cached(ex, q);
		else
			results(ex, q);
	}

	private void cached(StubServer.Exchange ex, String q) throws IOException {
		Matcher m = CACHE.matcher(q);
		if (!m.find())
			return;
		String url = m.group(1).replaceFirst("^https?://", "");
		int slash = url.indexOf('/');
		String host = (slash < 0 ? url : url.substring(0, slash)).toLowerCase();
		String path = slash < 0 ? "/" : url.substring(slash);
		String page = blogs.serves(host) ? blogs.render(host, path) : null;
		if (page == null)
			return; // 404
		ex.html("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
				+ "<div style=\"background:#fff;border:1px solid #999;margin:0 0 8px;padding:8px\">This is Google's cache of "
				+ "<a href=\"http://" + esc(url) + "\">http://" + esc(url) + "</a>. It is a snapshot of the page as it appeared when"
				+ " it was last crawled.</div>\n" + page);
	}

	private void results(StubServer.Exchange ex, String q) throws IOException {
		int num = intParam(ex, "num", 10);
		int start = intParam(ex, "start", 0);
		int perPage = Math.max(1, Math.min(num, data.containsKey("resultsPerPage") ? Integer.parseInt(str(data, "resultsPerPage")) : 10));
		List<String[]> hits = new ArrayList<>(); // url, title, snippet
		Matcher site = SITE.matcher(q);
		if (site.find() && blogs.serves(site.group(1).toLowerCase())) {
			String host = site.group(1).toLowerCase();
			Map<String, Object> blog = blogfa.blogByName(host.substring(0, host.indexOf('.')));
			if (blog != null)
				for (Map<String, Object> post : BlogfaPublicHost.publicPosts(blog)) {
					String url = host + "/post/" + BlogfaPublicHost.number(blog, post);
					if (containsAllInurl(q, url))
						hits.add(new String[] { url, str(post, "title") + " - " + str(blog, "title"), snippet(str(post, "body")) });
				}
		}
		StringBuilder html = new StringBuilder("<!doctype html>\n<html><head><meta charset=\"UTF-8\"><title>")
				.append(esc(q)).append(" - Google Search</title></head><body>\n");
		html.append("<div id=\"resultStats\">About ").append(hits.size()).append(" results</div>\n<div id=\"ires\"><ol>\n");
		for (int i = start; i < Math.min(hits.size(), start + perPage); i++) {
			String[] hit = hits.get(i);
			String cache = "http://webcache.googleusercontent.com/search?q=cache:" + cacheId(hit[0]) + ":" + hit[0]
					+ "+&amp;cd=" + (i + 1) + "&amp;hl=fa&amp;ct=clnk&amp;gl=ir";
			html.append("<li class=\"g\"><h3 class=\"r\"><a href=\"http://").append(esc(hit[0])).append("\">").append(esc(hit[1]))
					.append("</a></h3><div class=\"s\"><cite>").append(esc(hit[0])).append("</cite> <a class=\"fl\" href=\"")
					.append(cache).append("\">Cached</a><br><span class=\"st\">").append(esc(hit[2])).append("</span></div></li>\n");
		}
		html.append("</ol></div>\n<table id=\"nav\"><tr>");
		String self = "/search?q=" + URLEncoder.encode(q, StandardCharsets.UTF_8) + "&amp;num=" + num + "&amp;filter=0";
		if (start > 0)
			html.append("<td><a id=\"pnprev\" href=\"").append(self).append("&amp;start=").append(Math.max(0, start - perPage))
					.append("\">Previous</a></td>");
		for (int p = 0; p * perPage < hits.size(); p++)
			html.append(p * perPage == start ? "<td><span>" + (p + 1) + "</span></td>"
					: "<td><a href=\"" + self + "&amp;start=" + (p * perPage) + "\">" + (p + 1) + "</a></td>");
		if (start + perPage < hits.size())
			html.append("<td><a id=\"pnnext\" href=\"").append(self).append("&amp;start=").append(start + perPage)
					.append("\">Next</a></td>");
		html.append("</tr></table>\n</body></html>\n");
		ex.html(html.toString());
	}

	private static boolean containsAllInurl(String q, String url) {
		Matcher m = INURL.matcher(q);
		while (m.find())
			if (!url.toLowerCase().contains(m.group(1).toLowerCase()))
				return false;
		return true;
	}

	/** The body's text, tags removed, cut to 150 characters. */
	private static String snippet(String body) {
		String text = body.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		return text.length() > 150 ? text.substring(0, 150) + " ..." : text;
	}

	/** Google's cache id of a page (12 characters, derived from its address). */
	private static String cacheId(String url) {
		String hex = Long.toHexString(url.hashCode() & 0xffffffffL) + Long.toHexString((url.length() * 2654435761L) & 0xffffffffL);
		return (hex + "000000000000").substring(0, 12);
	}

	private static int intParam(StubServer.Exchange ex, String key, int def) {
		try {
			return Integer.parseInt(ex.query.getOrDefault(key, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
