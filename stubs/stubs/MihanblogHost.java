/*
 * STAND-IN, not part of the program: replaces mihanblog.com for the program's Mihanblog extraction
 * (MihanblogInitiator, MihanblogPostListExtractor, MihanblogPostExtractor, MihanblogCommentExtractor,
 * MihanblogLinkExtractor, MihanblogPageListExtractor, MihanblogPageExtractor). It serves the sign-in
 * form and checks the posted credentials against the data file's `mihanblog:` section, then renders
 * the signed-in account's dashboard pages (post list with pager, post editor, comment lists, link list,
 * page list and page editor) from that data, in the shapes those classes read.
 */
package stubs;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Imitates the blog host's sign-in and dashboard pages, using the accounts listed in the data map
 * it is given. A GET of the sign-in page issues a random code; a POST must return that code (each
 * code is removed on first use) along with the form id and credentials, and it succeeds only if
 * the user name and blog match an account ignoring case and the password matches exactly. On
 * success a random session token is stored against the account, set as a cookie, and the client is
 * redirected to the dashboard. Other paths without a known session are redirected to sign-in. With
 * a session, the dashboard, post list (two posts per page), post and page editors, comment list,
 * link list and page list are built from that account's data; dates given as year/month/day with
 * an optional time are parsed, with missing parts filled from fixed defaults. A path that matches
 * none of these, or an id that is not found, returns without writing a response.
 */
class MihanblogHost implements StubServer.Host {
	static final String M = "http://mihanblog.com";
	static final String SESSION_COOKIE = "PHPSESSID";
	static final String FORM_ID = "signin-form";
	static final int POSTS_PER_PAGE = 2;
	static final String[] MONTHS = { "\u0641\u0631\u0648\u0631\u062F\u06CC\u0646",
			"\u0627\u0631\u062F\u06CC\u0628\u0647\u0634\u062A", "\u062E\u0631\u062F\u0627\u062F", "\u062A\u06CC\u0631",
			"\u0645\u0631\u062F\u0627\u062F", "\u0634\u0647\u0631\u06CC\u0648\u0631", "\u0645\u0647\u0631",
			"\u0622\u0628\u0627\u0646", "\u0622\u0630\u0631", "\u062F\u06CC", "\u0628\u0647\u0645\u0646",
			"\u0627\u0633\u0641\u0646\u062F" };
	static final String PIN_ONCLICK = " ; getContent(this, {target: 'main'},true); return false;";
	static final String UNPIN_ONCLICK = " ; getContent(this, {target: 'main'},false); return false;";
	static final Pattern DATE = Pattern.compile("(\\d+)/(\\d+)/(\\d+)(?:\\s+(\\d+):(\\d+)(?::(\\d+))?)?");

	private final Map<String, Object> data;
	private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
	private final Set<String> issuedCodes = Collections.newSetFromMap(new ConcurrentHashMap<>());
	private final SecureRandom random = new SecureRandom();

	MihanblogHost(Map<String, Object> data) {
		this.data = data;
	}

	@Override
	public boolean serves(String host) {
		return host.equals("mihanblog.com") || host.equals("www.mihanblog.com");
	}

	@Override
	public void handle(StubServer.Exchange ex) throws IOException {
		String path = ex.path;
		if (path.equals("/web/signin")) {
			if (ex.method.equals("POST"))
				signIn(ex);
			else
				ex.html(signinPage(""));
			return;
		}
		Map<String, Object> account = sessions.get(String.valueOf(ex.cookie(SESSION_COOKIE)));
		if (account == null) {
			ex.redirect(302, M + "/web/signin");
			return;
		}
		Matcher m;
		if (path.equals("/web/index/dashboard"))
			ex.html(page("<h1>" + esc(str(account, "blog")) + "</h1>"));
		else if ((m = Pattern.compile("/blog/post/index/wrapper/true(?:/page/(\\d+))?").matcher(path)).matches())
			ex.html(postList(account, m.group(1) == null ? 1 : Integer.parseInt(m.group(1))));
		else if ((m = Pattern.compile("/blog/post/edit/postrowid/(\\w+)").matcher(path)).matches())
			item(ex, find(list(account, "posts"), m.group(1)), true);
		else if ((m = Pattern.compile("/blog/comment/list/postrowid/(\\w+)").matcher(path)).matches())
			comments(ex, find(list(account, "posts"), m.group(1)));
		else if (path.equals("/ext/link/index"))
			ex.html(links(account));
		else if (path.equals("/ext/staticpage/index"))
			ex.html(pageList(account));
		else if ((m = Pattern.compile("/ext/staticpage/edit/rowid/(\\w+)").matcher(path)).matches())
			item(ex, find(list(account, "pages"), m.group(1)), false);
	}

	// ---- sign-in

	private void signIn(StubServer.Exchange ex) throws IOException {
		Map<String, String> form = ex.form();
		boolean codeOk = issuedCodes.remove(String.valueOf(form.get("secfrdcodedvar")))
				&& FORM_ID.equals(form.get("frm-id"));
		Map<String, Object> account = codeOk ? account(form.get("data[username]"), form.get("data[userpass]"),
				form.get("data[address]")) : null;
		if (account == null) {
			ex.html(signinPage("<div class='error'>\u0646\u0627\u0645 \u06A9\u0627\u0631\u0628\u0631\u06CC \u06CC\u0627 \u06A9\u0644\u0645\u0647 \u0639\u0628\u0648\u0631 \u0627\u0634\u062A\u0628\u0627\u0647 \u0627\u0633\u062A</div>"));
			return;
		}
		String session = token();
		sessions.put(session, account);
		ex.setHeader("Set-Cookie", SESSION_COOKIE + "=" + session + "; path=/");
		ex.redirect(301, "/web/index/dashboard");
	}

	private Map<String, Object> account(String user, String password, String address) {
		if (user == null || password == null || address == null)
			return null;
		String blog = address.toLowerCase().replaceFirst("^https?://", "").replaceFirst("\\.mihanblog\\.com.*$", "");
		for (Map<String, Object> account : list(data, "accounts"))
			if (user.equalsIgnoreCase(str(account, "user")) && password.equals(str(account, "password"))
					&& blog.equalsIgnoreCase(str(account, "blog")))
				return account;
		return null;
	}

	private String signinPage(String message) {
		String code = token();
		issuedCodes.add(code);
		return page("<div id='container'>" + message + "<form method='post' action='" + M + "/web/signin'>"
				+ "<input type='text' id='data[username]' name='data[username]' value=''/>"
				+ "<input type='password' id='data[userpass]' name='data[userpass]' value=''/>"
				+ "<input type='text' id='data[address]' name='data[address]' value=''/>"
				+ "<input type='hidden' id='frm-id' name='frm-id' value='" + FORM_ID + "'/>"
				+ "<input type='hidden' id='secfrdcodedvar' name='secfrdcodedvar' value='" + code + "'/>"
				+ "<input type='submit' value='\u0648\u0631\u0648\u062F'/></form>"
				+ "<a href='http://mihanblog.com/web/signup/sendemailvalidate'>\u062B\u0628\u062A \u0646\u0627\u0645</a></div>");
	}

	// ---- posts

	private String postList(Map<String, Object> account, int pageNo) {
		List<Map<String, Object>> posts = list(account, "posts");
		int pages = Math.max(1, (posts.size() + POSTS_PER_PAGE - 1) / POSTS_PER_PAGE);
		StringBuilder b = new StringBuilder("<table><tbody>");
		for (int i = (pageNo - 1) * POSTS_PER_PAGE; i < Math.min(posts.size(), pageNo * POSTS_PER_PAGE); i++) {
			Map<String, Object> post = posts.get(i);
			String id = str(post, "id");
			String commentsUrl = M + "/blog/comment/list/postrowid/" + id;
			b.append("<tr id='post-").append(id).append("'><td><input type='checkbox'/></td><td>").append(i + 1)
					.append("</td><td>").append(esc(str(post, "date"))).append("</td><td>")
					.append("<div>").append(esc(str(post, "title"))).append("</div>")
					.append("<div><span><a href='").append(commentsUrl).append("'>").append(list(post, "comments").size())
					.append("</a></span></div>")
					.append("<div><div><a href='").append(M).append("/blog/post/edit/postrowid/").append(id)
					.append("'>\u0648\u06CC\u0631\u0627\u06CC\u0634</a><a href='").append(M).append("/blog/post/pin/postrowid/")
					.append(id).append("' onclick=\"").append(bool(post, "pinned") ? PIN_ONCLICK : UNPIN_ONCLICK)
					.append("\">\u0633\u0646\u062C\u0627\u0642</a></div></div></td></tr>");
		}
		b.append("</tbody></table>");
		// The pager's children are: previous, current page, next (a link only when there is one).
		String base = "/blog/post/index/wrapper/true/page/";
		b.append("<div class='pagerNB clearfix'><div class='wrapper'>")
				.append(pageNo > 1 ? "<a href='" + base + (pageNo - 1) + "'>&laquo;</a>" : "<span>&laquo;</span>")
				.append("<span class='current'>").append(pageNo).append("</span>")
				.append(pageNo < pages ? "<a href='" + base + (pageNo + 1) + "'>&raquo;</a>" : "<span>&raquo;</span>")
				.append("</div></div>");
		return page(b.toString());
	}

	/** The post editor (isPost) or the static page editor. */
	private void item(StubServer.Exchange ex, Map<String, Object> item, boolean isPost) throws IOException {
		if (item == null)
			return;
		if (!isPost) {
			ex.html(page("<form method='post'><input type='text' id='title' name='title' value='" + esc(str(item, "title"))
					+ "'/><input type='text' id='page_name' name='page_name' value='" + esc(str(item, "name")) + "'/>"
					+ "<div class='row'><label for='body'>\u0645\u062A\u0646</label><div>" + str(item, "body")
					+ "</div></div></form>"));
			return;
		}
		int[] date = date(str(item, "date"));
		StringBuilder b = new StringBuilder("<form method='post'>");
		b.append("<input type='text' id='title' name='title' value='").append(esc(str(item, "title"))).append("'/>");
		// The editor's source view: the body as escaped text, line breaks as <br />.
		b.append("<div class='row'><label for='content1_html'>\u0645\u062A\u0646</label><div>")
				.append(esc(str(item, "body").replace("\n", "<br />"))).append("</div></div>");
		b.append("<div class='row'><label for='content2_html'>\u0627\u062F\u0627\u0645\u0647</label><div>")
				.append(esc(str(item, "more").replace("\n", "<br />"))).append("</div></div>");
		b.append("<select id='data[selected_categories][]' name='data[selected_categories][]' multiple='multiple'>");
		for (Object category : values(item, "categories"))
			b.append("<option selected='selected'>").append(esc(String.valueOf(category))).append("</option>");
		b.append("</select>");
		boolean published = !item.containsKey("published") || bool(item, "published");
		b.append("<input type='radio' id='data[stat]_1' name='data[stat]' value='1'").append(published ? " checked='checked'" : "")
				.append("/><input type='radio' id='data[stat]_0' name='data[stat]' value='0'")
				.append(published ? "" : " checked='checked'").append("/>");
		b.append("<input type='password' id='post_pass' name='post_pass' value='").append(esc(str(item, "password"))).append("'/>");
		String commentStatus = item.containsKey("commentStatus") ? str(item, "commentStatus") : "show";
		b.append("<select id='comment_status' name='comment_status'>");
		for (String option : new String[] { "show", "approve", "close", "nomore" })
			b.append("<option value='").append(option).append("'").append(option.equals(commentStatus) ? " selected='selected'" : "")
					.append(">").append(option).append("</option>");
		b.append("</select>");
		b.append("<div id='post_tag'><input type='text' id='tags' name='tags'/>")
				.append("<script type='text/javascript'>var tagInput = document.getElementById(\"tags\");</script>")
				.append("<script type='text/javascript'>tagInput.value=\"").append(str(item, "tags").replaceAll("[\"<\\\\]", ""))
				.append("\";</script></div>");
		b.append("<input type='text' id='create_date_year' name='create_date_year' value='").append(date[0]).append("'/>");
		b.append(select("create_date_month", 1, 12, date[1], true));
		b.append(select("create_date_day", 1, 31, date[2], false));
		b.append(select("create_date_hour", 0, 23, date[3], false));
		b.append(select("create_date_minute", 0, 59, date[4], false));
		b.append(select("create_date_second", 0, 59, date[5], false));
		b.append("</form>");
		ex.html(page(b.toString()));
	}

	private static String select(String id, int from, int to, int selected, boolean months) {
		StringBuilder b = new StringBuilder("<select id='" + id + "' name='" + id + "'>");
		for (int i = from; i <= to; i++)
			b.append("<option value='").append(i).append("'").append(i == selected ? " selected='selected'" : "")
					.append(">").append(months ? MONTHS[i - 1] : String.valueOf(i)).append("</option>");
		return b.append("</select>").toString();
	}

	// ---- comments

	private void comments(StubServer.Exchange ex, Map<String, Object> post) throws IOException {
		if (post == null)
			return;
		StringBuilder b = new StringBuilder("<div id='comList'>");
		for (Map<String, Object> c : list(post, "comments")) {
			String id = str(c, "id");
			int[] d = date(str(c, "date"));
			b.append("<div class='comment_row-row clearfix' id='comment-").append(id).append("'>");
			if (!c.containsKey("avatar") || bool(c, "avatar"))
				b.append("<a href='#' style='background: url(http://static.mihanblog.com//public/images/icon/gen.gif) no-repeat 98% -207px;'></a>");
			b.append("<div class='comment_row-name'>").append(esc(str(c, "name"))).append("</div>");
			b.append("<div class='comment_row-date'>").append(d[2]).append(" ").append(MONTHS[d[1] - 1]).append(" ")
					.append(String.format("%02d", d[0] % 100)).append(" ").append(String.format("%02d:%02d", d[3], d[4])).append("</div>");
			b.append("<div class='comment_row-email'>").append(esc(str(c, "email"))).append("</div>");
			b.append("<a class='comment_row-web' href='").append(esc(str(c, "site"))).append("'>").append(esc(str(c, "site"))).append("</a>");
			b.append("<div class='comment_row-body'>").append(str(c, "body")).append("</div>");
			if (!str(c, "reply").isEmpty())
				b.append("<span id='reply_text_").append(id).append("'>").append(esc(str(c, "reply"))).append("</span>");
			if (bool(c, "replyForbidden"))
				b.append("<span class='clearfix comment_row-reply_forbidden'></span>");
			b.append("</div>");
		}
		ex.html(page(b.append("</div>").toString()));
	}

	// ---- links and static pages

	private String links(Map<String, Object> account) {
		StringBuilder b = new StringBuilder("<table class='grid'><tbody>");
		int i = 0;
		for (Map<String, Object> link : list(account, "links"))
			b.append("<tr><td>").append(++i).append("</td><td><div><input type='checkbox'/></div><div><a href='")
					.append(esc(str(link, "url"))).append("'>").append(esc(str(link, "title"))).append("</a></div></td></tr>");
		return page(b.append("</tbody></table>").toString());
	}

	private String pageList(Map<String, Object> account) {
		StringBuilder b = new StringBuilder("<table class='grid'><tbody>");
		int i = 0;
		for (Map<String, Object> p : list(account, "pages"))
			b.append("<tr id='page-").append(str(p, "id")).append("'><td>").append(++i).append("</td><td>")
					.append(esc(str(p, "title"))).append("</td><td>").append(esc(str(p, "name")))
					.append("</td><td><div><ul><li><a href='").append(M).append("/ext/staticpage/edit/rowid/").append(str(p, "id"))
					.append("'>\u0648\u06CC\u0631\u0627\u06CC\u0634</a></li><li><a href='").append(M)
					.append("/ext/staticpage/delete/rowid/").append(str(p, "id")).append("'>\u062D\u0630\u0641</a></li></ul></div></td></tr>");
		return page(b.append("</tbody></table>").toString());
	}

	// ---- helpers

	private static String page(String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'/><title>Mihanblog</title></head><body>" + body + "</body></html>";
	}

	/** "1392/07/12 10:30[:15]" as {y, m, d, h, min, s}. */
	private static int[] date(String text) {
		int[] r = { 1392, 1, 1, 0, 0, 0 };
		Matcher m = DATE.matcher(text);
		if (m.find())
			for (int i = 0; i < 6; i++)
				if (m.group(i + 1) != null)
					r[i] = Integer.parseInt(m.group(i + 1));
		return r;
	}

	private static Map<String, Object> find(List<Map<String, Object>> items, String id) {
		for (Map<String, Object> item : items)
			if (id.equals(str(item, "id")))
				return item;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
	}

	private static List<?> values(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value instanceof List ? (List<?>) value : new ArrayList<>();
	}

	private static String str(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	private static boolean bool(Map<String, Object> map, String key) {
		return Boolean.TRUE.equals(map.get(key)) || "true".equals(map.get(key));
	}

	private String token() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
