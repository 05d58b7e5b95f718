/*
 * STAND-IN, not part of the program: www.blogsky.com's sign-in and blog panel, as the program's
 * Blogsky extraction reads them (BlogskyAuthenticator, BlogskyPostExtractor / BlogskyPageExtractor
 * lists with their pager, BlogskyPostDetailExtractor / BlogskyPostContentExtractor editors,
 * BlogskyCommentExtractor, BlogskyLinkExtractor). A login is checked against the data file's
 * `blogsky:` section and answered with 302 to /blog/myblogs and a session cookie, which every panel
 * page requires; the pages are rendered from the signed-in account's data.
 *
 * Data (blogsky: listPageSize, accounts: [...]), one account (its blog's address is /<user>/):
 *   user, password, categories: [names],
 *   posts: [{id, title, date: "1392/07/12 21:05" (Persian), body, more, categories: [names],
 *            password, commentStatus (1 open, 2/3 closed), draft,
 *            comments: [{id, name, email, site, date, body, approved}]}],
 *   pages: [{id, title, date, body, more, password, draft}], links: [{title, url, category, date}]
 * Lists show listPageSize items a page (default 10); the pager's 7th item links the next page.
 */
package stubs;

import static stubs.BlogfaHost.MONTHS;
import static stubs.BlogfaHost.date;
import static stubs.BlogfaHost.esc;
import static stubs.BlogfaHost.flag;
import static stubs.BlogfaHost.list;
import static stubs.BlogfaHost.persianDigits;
import static stubs.BlogfaHost.str;
import static stubs.PersianblogHost.weekday;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the Blogsky panel from the data map. A POST to /login whose UserName matches an account's
 * user, ignoring case, and whose Password matches exactly stores a random hex token in the
 * in-memory session map, sets it as the .ASPXAUTH cookie and redirects to /blog/myblogs. Any other
 * path without a known token redirects to /login. Panel paths parsed by PANEL must name the
 * signed-in user. Lists are cut into pages of listPageSize, editors join body and more with
 * MORE_MARKER, and an unknown id writes no page.
 */
class BlogskyHost implements StubServer.Host {
	static final String SESSION_COOKIE = ".ASPXAUTH";
	static final String MORE_MARKER = "<hr class=\"bs-post-more\" />";
	static final Pattern PANEL = Pattern.compile("/([^/]+)/(post|page|comment|link)/(index|edit)(?:/(\\w+))?");

	private final Map<String, Object> data;
	private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	BlogskyHost(Map<String, Object> data) {
		this.data = data;
	}

	@Override
	public boolean serves(String host) {
		return host.equals("www.blogsky.com") || host.equals("blogsky.com");
	}

	@Override
	public void handle(StubServer.Exchange ex) throws IOException {
		if (ex.path.equalsIgnoreCase("/login")) {
			if (ex.method.equals("POST"))
				login(ex);
			else
				ex.html(loginPage(""));
			return;
		}
		Map<String, Object> account = sessions.get(String.valueOf(ex.cookie(SESSION_COOKIE)));
		if (account == null) {
			ex.redirect(302, "/login");
			return;
		}
		Matcher m = PANEL.matcher(ex.path);
		if (ex.path.equalsIgnoreCase("/blog/myblogs"))
			ex.html(page("<ul class='blogs'><li><a href='/" + esc(str(account, "user")) + "/post/index'>"
					+ esc(str(account, "user")) + ".blogsky.com</a></li></ul>"));
		else if (m.matches() && m.group(1).equalsIgnoreCase(str(account, "user"))) {
			String kind = m.group(2);
			int pageNo = 1;
			try {
				pageNo = Math.max(1, Integer.parseInt(ex.query.getOrDefault("page", "1")));
			} catch (NumberFormatException e) {
				// first page
			}
			if (kind.equals("link"))
				ex.html(links(account));
			else if (kind.equals("comment"))
				comments(ex, BlogfaHost.post(account, ex.query.getOrDefault("p", "")));
			else if (m.group(3).equals("index"))
				ex.html(listPage(account, kind, pageNo));
			else if (m.group(4) != null)
				editor(ex, account, find(list(account, kind + "s"), m.group(4)));
		}
	}

	// ---- sign-in

	private void login(StubServer.Exchange ex) throws IOException {
		Map<String, String> form = ex.form();
		for (Map<String, Object> account : list(data, "accounts"))
			if (str(account, "user").equalsIgnoreCase(form.getOrDefault("UserName", ""))
					&& str(account, "password").equals(form.get("Password"))) {
				String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
				sessions.put(token, account);
				ex.setHeader("Set-Cookie", SESSION_COOKIE + "=" + token + "; path=/; HttpOnly");
				ex.redirect(302, "/blog/myblogs");
				return;
			}
		ex.html(loginPage("<div class='validation-summary-errors'>نام کاربری یا کلمه عبور اشتباه است</div>"));
	}

	private static String loginPage(String message) {
		return page(message + "<form method='post' action='/login'>"
				+ "<input type='text' id='UserName' name='UserName' value=''/>"
				+ "<input type='password' id='Password' name='Password' value=''/>"
				+ "<input type='checkbox' id='RememberMe' name='RememberMe' value='true'/>"
				+ "<button type='submit'>ورود</button></form>");
	}

	// ---- post and page lists

	private String listPage(Map<String, Object> account, String kind, int pageNo) {
		String user = esc(str(account, "user"));
		List<Map<String, Object>> items = list(account, kind + "s");
		int size = data.get("listPageSize") == null ? 10 : Integer.parseInt(str(data, "listPageSize"));
		int pages = Math.max(1, (items.size() + size - 1) / size);
		StringBuilder b = new StringBuilder();
		for (int i = (pageNo - 1) * size; i < Math.min(items.size(), pageNo * size); i++) {
			Map<String, Object> item = items.get(i);
			String id = esc(str(item, "id"));
			b.append("<div class='well' id='row-").append(id).append("' data-publish-type='")
					.append(flag(item, "draft") ? "0" : "1").append("'>");
			b.append("<div><input type='checkbox' value='").append(id).append("'/></div>");
			b.append("<div><div><span class='label'>").append(flag(item, "draft") ? "پیش نویس" : "منتشر شده")
					.append("</span></div><div>").append(persianDigits(String.valueOf(i + 1))).append("</div><div><a href='/")
					.append(user).append("/").append(kind).append("/edit/").append(id).append("'>").append(esc(str(item, "title")))
					.append("</a></div></div>");
			b.append("<div>");
			if (kind.equals("post"))
				b.append("<a href='/").append(user).append("/comment/index?p=").append(id).append("'>")
						.append(persianDigits(String.valueOf(list(item, "comments").size()))).append(" نظر</a>");
			b.append("</div>");
			b.append("<div><div>").append(longDate(str(item, "date"))).append("</div></div></div>");
		}
		if (pages > 1) {
			String base = "/" + user + "/" + kind + "/index?page=";
			b.append("<div id='paging'><nav><ul class='pagination'>")
					.append(pagerItem(pageNo > 1, base + 1, "«")).append(pagerItem(pageNo > 1, base + (pageNo - 1), "‹"))
					.append(pagerItem(pageNo > 1, base + (pageNo - 1), pageNo > 1 ? String.valueOf(pageNo - 1) : ""))
					.append("<li class='active'><span>").append(pageNo).append("</span></li>")
					.append(pagerItem(pageNo < pages, base + (pageNo + 1), pageNo < pages ? String.valueOf(pageNo + 1) : ""))
					.append(pagerItem(pageNo < pages, base + pages, "»")).append(pagerItem(pageNo < pages, base + (pageNo + 1), "›"))
					.append("</ul></nav></div>");
		}
		return page(b.toString());
	}

	private static String pagerItem(boolean link, String href, String text) {
		return link ? "<li><a href='" + href + "'>" + text + "</a></li>" : "<li class='disabled'><span>" + text + "</span></li>";
	}

	// ---- post and page editors

	private void editor(StubServer.Exchange ex, Map<String, Object> account, Map<String, Object> item) throws IOException {
		if (item == null)
			return; // 404
		int[] d = date(str(item, "date"));
		String content = str(item, "body") + (str(item, "more").isEmpty() ? "" : MORE_MARKER + str(item, "more"));
		StringBuilder b = new StringBuilder("<form method='post'>");
		b.append("<input type='text' id='post-title' name='Title' value='").append(esc(str(item, "title"))).append("'/>");
		b.append("<textarea id='post-content' name='Content'>").append(esc(content)).append("</textarea>");
		Set<String> categories = new LinkedHashSet<>();
		for (Object name : values(account, "categories"))
			categories.add(String.valueOf(name));
		for (Object name : values(item, "categories"))
			categories.add(String.valueOf(name));
		List<?> checked = values(item, "categories");
		for (String name : categories)
			b.append("<div class='checkbox'><label><input type='checkbox' name='Categories' value='").append(esc(name)).append("'")
					.append(checked.contains(name) ? " checked='checked'" : "").append("/>").append(esc(name)).append("</label></div>");
		b.append("<input type='password' id='password' name='Password' value='").append(esc(str(item, "password"))).append("'/>");
		String status = item.containsKey("commentStatus") ? str(item, "commentStatus") : "1";
		b.append("<select id='Post_CommentStatus' name='Post.CommentStatus'>");
		String[] labels = { "آزاد", "بسته", "بسته برای همه" };
		for (int i = 1; i <= 3; i++)
			b.append("<option value='").append(i).append("'").append(status.equals(String.valueOf(i)) ? " selected='selected'" : "")
					.append(">").append(labels[i - 1]).append("</option>");
		b.append("</select>");
		b.append("<input type='text' id='publish-persian-date' name='PublishDate' value='")
				.append(String.format("%04d/%02d/%02d", d[0], d[1], d[2])).append("'/>");
		b.append("<input type='text' id='publish-time' name='PublishTime' value='").append(String.format("%02d:%02d", d[3], d[4]))
				.append("'/>");
		ex.html(page(b.append("</form>").toString()));
	}

	// ---- comments and links

	private void comments(StubServer.Exchange ex, Map<String, Object> post) throws IOException {
		if (post == null)
			return; // 404
		StringBuilder b = new StringBuilder("<div id='comments'>");
		int n = 0;
		for (Map<String, Object> c : list(post, "comments")) {
			int[] d = date(str(c, "date"));
			boolean approved = !c.containsKey("approved") || flag(c, "approved");
			b.append("<div class='comment' data-approve='").append(approved ? "True" : "False").append("' id='row-")
					.append(esc(str(c, "id"))).append("'><div><div><img src='/content/avatar.png' alt=''/></div><div><p>")
					.append(longDate(str(c, "date"))).append(" @ ").append(persianDigits(String.format("%02d:%02d", d[3], d[4])))
					.append("</p></div><div><p>#").append(persianDigits(String.valueOf(++n))).append("</p><p>نام: ")
					.append(esc(str(c, "name"))).append("</p><p><a href='mailto:").append(esc(str(c, "email"))).append("'>")
					.append(esc(str(c, "email"))).append("</a></p><p><a href='").append(esc(str(c, "site"))).append("'>")
					.append(esc(str(c, "site"))).append("</a></p></div></div><div><div><div>").append(esc(str(c, "body")))
					.append("</div></div></div></div>");
		}
		ex.html(page(b.append("</div>").toString()));
	}

	private static String links(Map<String, Object> account) {
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> link : list(account, "links"))
			b.append("<div class='well'><div><span>").append(esc(str(link, "title"))).append("</span></div><div><div><a href='")
					.append(esc(str(link, "url"))).append("'>").append(esc(str(link, "url"))).append("</a></div><div>دسته: ")
					.append(esc(str(link, "category"))).append("</div></div><div><div>").append(longDate(str(link, "date")))
					.append("</div></div></div>");
		return page(b.toString());
	}

	// ---- helpers

	/** "weekday d month yyyy" of a Persian "yyyy/mm/dd" date, digits in Persian. */
	private static String longDate(String text) {
		int[] d = date(text);
		return weekday(d[0], d[1], d[2]) + " " + persianDigits(String.valueOf(d[2])) + " " + MONTHS[d[1] - 1] + " "
				+ persianDigits(String.valueOf(d[0]));
	}

	private static String page(String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'/><title>بلاگ اسکای</title></head><body>" + body + "</body></html>";
	}

	private static Map<String, Object> find(List<Map<String, Object>> items, String id) {
		for (Map<String, Object> item : items)
			if (id.equals(str(item, "id")))
				return item;
		return null;
	}

	private static List<?> values(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value instanceof List ? (List<?>) value : new ArrayList<>();
	}
}
