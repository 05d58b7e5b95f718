/*
 * STAND-IN, not part of the program: persianblog.ir's public weblog pages and comment pages, as the
 * program's PersianblogPostListExtractor and PersianBlogCommentImporter read them. Everything is
 * rendered from the data file's `persianblog:` section; there is no login, as the program has none
 * for this host. A blog that isn't in the data answers 404.
 *
 * Data (persianblog: blogs: [...]), one blog:
 *   name, title, posts: [{id, title, date: "1392/07/12 21:05" (Persian), body (HTML),
 *                         comments: [{id, name, email, site, ip, date, body, reply, pending, private}]}]
 *
 * A blog's front page, http://<name>.persianblog.ir/, lists POSTS_PER_PAGE posts a page (page n at
 * /?p=n), each as div.post#post-<id>: h2/a (title, href = the post's public address), div.date
 * "weekday، d month yyyy - hh:mm" in Persian digits, div.body (the HTML body) and div.links/a (href =
 * the comment address); a pager's a#PostListPager_Last links to the last page.
 *
 * A post's comment address is http://persianblog.ir/Comments.aspx?blog=<name>&post=<id>, pages
 * 2.. add &p=<n>; COMMENTS_PER_PAGE comments a page, newest last.
 *
 * One comment block, as the importer's XPaths read it (relative to the block):
 *   /div[1]/span[4]/span[1] "weekday، d month yyyy", /div[1]/span[4]/span[2] "hh:mm";
 *   /div[2]/div[1]/div[2] body; /div[2]/div[1]/div[3]/span[2] name, …/span[3]/a[1] e-mail, a[2] site;
 *   the whois link's text is the IP; a w32 button while the comment awaits approval, a w13 button
 *   on a private one; the author's reply in div.rpls/div[2]/div[1].
 * The pagers' hrefs are written with a bare '&': the program's HTML cleaner keeps entities in
 * attribute values, and the importer splits the href at "&p=".
 */
package stubs;

import static stubs.BlogfaHost.MONTHS;
import static stubs.BlogfaHost.date;
import static stubs.BlogfaHost.esc;
import static stubs.BlogfaHost.flag;
import static stubs.BlogfaHost.list;
import static stubs.BlogfaHost.persianDigits;
import static stubs.BlogfaHost.str;

import java.io.IOException;
import java.util.List;
import java.util.Map;

class PersianblogHost implements StubServer.Host {
	static final int COMMENTS_PER_PAGE = 3;
	static final int POSTS_PER_PAGE = 2;
	static final String[] WEEKDAYS = { "شنبه", "یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه", "پنجشنبه", "جمعه" };

	private final Map<String, Object> data;

	PersianblogHost(Map<String, Object> data) {
		this.data = data;
	}

	@Override
	public boolean serves(String host) {
		return host.equals("persianblog.ir") || host.endsWith(".persianblog.ir");
	}

	private Map<String, Object> blog(String name) {
		for (Map<String, Object> blog : list(data, "blogs"))
			if (str(blog, "name").equalsIgnoreCase(name))
				return blog;
		return null;
	}

	private static int page(StubServer.Exchange ex) {
		try {
			return Integer.parseInt(ex.query.getOrDefault("p", "1"));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	@Override
	public void handle(StubServer.Exchange ex) throws IOException {
		if (!ex.host.equals("persianblog.ir") && !ex.host.equals("www.persianblog.ir")) {
			Map<String, Object> blog = blog(ex.host.substring(0, ex.host.length() - ".persianblog.ir".length()));
			if (blog != null && ex.path.equals("/"))
				ex.html(postList(blog, page(ex)));
			return; // 404 otherwise
		}
		if (!ex.path.equalsIgnoreCase("/Comments.aspx"))
			return; // 404
		Map<String, Object> blog = blog(ex.query.getOrDefault("blog", ""));
		Map<String, Object> post = blog == null ? null : BlogfaHost.post(blog, ex.query.getOrDefault("post", ""));
		if (post == null)
			return; // 404
		List<Map<String, Object>> comments = list(post, "comments");
		int pages = Math.max(1, (comments.size() + COMMENTS_PER_PAGE - 1) / COMMENTS_PER_PAGE);
		int page = page(ex);
		String self = "http://" + ex.host + "/Comments.aspx?blog=" + ex.query.get("blog") + "&post=" + ex.query.get("post");
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'/><title>نظرات</title></head><body>");
		if (pages > 1)
			html.append("<div class='pager'><a id='TopPersianBlogPager_First' href='").append(self).append("&p=1'>اول</a>")
					.append("<a id='TopPersianBlogPager_Last' href='").append(self).append("&p=").append(pages).append("'>آخر</a></div>");
		for (int i = (page - 1) * COMMENTS_PER_PAGE; i >= 0 && i < Math.min(comments.size(), page * COMMENTS_PER_PAGE); i++)
			html.append(comment(comments.get(i)));
		ex.html(html.append("</body></html>").toString());
	}

	private static String postList(Map<String, Object> blog, int page) {
		String name = str(blog, "name");
		String self = "http://" + name + ".persianblog.ir/";
		List<Map<String, Object>> posts = list(blog, "posts");
		int pages = Math.max(1, (posts.size() + POSTS_PER_PAGE - 1) / POSTS_PER_PAGE);
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'/><title>")
				.append(esc(str(blog, "title"))).append("</title></head><body><h1>").append(esc(str(blog, "title"))).append("</h1>");
		for (int i = (page - 1) * POSTS_PER_PAGE; i >= 0 && i < Math.min(posts.size(), page * POSTS_PER_PAGE); i++) {
			Map<String, Object> p = posts.get(i);
			int[] d = date(str(p, "date"));
			String id = esc(str(p, "id"));
			html.append("<div class='post' id='post-").append(id).append("'><h2><a href='").append(self).append("post/").append(id)
					.append("/'>").append(esc(str(p, "title"))).append("</a></h2><div class='date'>").append(weekday(d[0], d[1], d[2]))
					.append("، ").append(persianDigits(d[2] + " ")).append(MONTHS[d[1] - 1])
					.append(persianDigits(String.format(" %d - %02d:%02d", d[0], d[3], d[4]))).append("</div><div class='body'>")
					.append(str(p, "body")).append("</div><div class='links'><a href='http://persianblog.ir/Comments.aspx?blog=")
					.append(name).append("&post=").append(id).append("'>نظرات (").append(persianDigits(list(p, "comments").size() + ""))
					.append(")</a></div></div>");
		}
		if (pages > 1)
			html.append("<div class='pager'><a id='PostListPager_Last' href='").append(self).append("?p=").append(pages).append("'>آخر</a></div>");
		return html.append("</body></html>").toString();
	}

	private static String comment(Map<String, Object> c) {
		int[] d = date(str(c, "date"));
		StringBuilder b = new StringBuilder("<div style='width: 530px' id='").append(esc(str(c, "id"))).append("'>");
		b.append("<div><span><input type='checkbox'/></span><span>#</span><span>").append(esc(str(c, "id")))
				.append("</span><span><span>").append(weekday(d[0], d[1], d[2])).append("، ")
				.append(persianDigits(d[2] + " ")).append(MONTHS[d[1] - 1]).append(persianDigits(" " + d[0]))
				.append("</span><span>").append(persianDigits(String.format("%02d:%02d", d[3], d[4]))).append("</span></span></div>");
		b.append("<div><div><div>نظر</div><div>").append(esc(str(c, "body"))).append("</div><div><span>از:</span><span>")
				.append(esc(str(c, "name"))).append("</span><span><a href='mailto:").append(esc(str(c, "email"))).append("'>")
				.append(esc(str(c, "email"))).append("</a><a href='").append(esc(str(c, "site"))).append("'>")
				.append(esc(str(c, "site"))).append("</a></span><span><a title='Click for Whois' href='#'> ")
				.append(esc(str(c, "ip"))).append(" </a></span></div></div>");
		if (flag(c, "pending"))
			b.append("<button class='w32'>تایید</button>");
		if (flag(c, "private"))
			b.append("<button class='w13'>خصوصی</button>");
		if (!str(c, "reply").isEmpty())
			b.append("<div class='rpls'><div>پاسخ:</div><div><div>").append(esc(str(c, "reply"))).append("</div></div></div>");
		return b.append("</div></div>").toString();
	}

	/** The Persian name of the weekday of a Persian date (day count as in the 33-year arithmetic rule). */
	static String weekday(int py, int pm, int pd) {
		long jy = py + 1595;
		long days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + pd + (pm < 7 ? (pm - 1) * 31 : (pm - 7) * 30 + 186);
		return WEEKDAYS[(int) Math.floorMod(days, 7L)];
	}
}
