/*
 * STAND-IN, not part of the program: Blogfa's desktop panel (http://blogfa.com/Desktop/, also
 * www.blogfa.com), as the console's Blogfa extraction (BlogfaExtractor and its helpers) reads it:
 * login form, desktop menu, month archive with its postback, post editor, comment tables, page list
 * and page editor, link dump and links page; and as the redirect notice (BlogfaPublisher) writes to
 * it: new-post page and its postback (adds a post), refreshblog.ashx?r=<token>, template editor and
 * its postback (replaces the blog's `template`). Everything is rendered from the data file's `blogfa:`
 * section; a login is checked against its accounts and opens a session (cookie tkg), which every
 * desktop page requires (a `t` parameter, where given, must be that session's token).
 *
 * Data (blogfa: accounts: [...]), one account:
 *   user, password, blog: {name, title, categories: [names],
 *     posts: [{id, title, body, extended, date: "1392/07/12 10:30" (Persian), tags, password,
 *              draft, sticky, commentType (1 allow, 9 verification, 2/3 closed), categories: [names],
 *              comments: [{id, name, email, site, date, body, reply, private, approved}]}],
 *     pages: [{id, title, name, body}], dailyLinks: [{title, url}], blogLinks: [{title, url}]}
 *
 * Comment table, as BlogfaCommentExtractor reads it: the selection checkbox CC (id c<comment id>) is
 * in the first row; the third row's last cell holds the approve button while a comment awaits
 * approval and the "private" mark (a span) for a private comment.
 * Links that carry ids are written with a bare '&': the program's HTML cleaner keeps entities in
 * attribute values, and it splits those hrefs on '&'.
 */
package stubs;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.nio.charset.StandardCharsets;

public class BlogfaHost implements StubServer.Host {

	static final String[] MONTHS = { "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر",
			"آبان", "آذر", "دی", "بهمن", "اسفند" };
	static final int PAGE_LIST_SIZE = 10;
	static final int LINK_DUMP_SIZE = 20;

	private final Map<String, Object> data;
	/** session token (cookie tkg) -> account */
	private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();

	public BlogfaHost(Map<String, Object> data) {
		this.data = data;
	}

	@Override
	public boolean serves(String host) {
		return host.equals("blogfa.com") || host.equals("www.blogfa.com");
	}

	// ---------------------------------------------------------------- data access (also for other Blogfa parts)

	public List<Map<String, Object>> accounts() {
		return list(data, "accounts");
	}

	public Map<String, Object> account(String user) {
		for (Map<String, Object> account : accounts())
			if (user != null && user.equalsIgnoreCase(str(account, "user")))
				return account;
		return null;
	}

	/** The blog of an account (created if the account has none). */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> blog(Map<String, Object> account) {
		Object blog = account.get("blog");
		if (!(blog instanceof Map)) {
			Map<String, Object> map = new java.util.LinkedHashMap<>();
			map.put("name", blog == null ? str(account, "user") : blog.toString());
			account.put("blog", map);
			blog = map;
		}
		return (Map<String, Object>) blog;
	}

	/** The blog named so (the sub-domain of <name>.blogfa.com), or null. */
	public Map<String, Object> blogByName(String name) {
		for (Map<String, Object> account : accounts())
			if (str(blog(account), "name").equalsIgnoreCase(name))
				return blog(account);
		return null;
	}

	/** The account of the session the request carries (cookie tkg, and t if given), or null. */
	public Map<String, Object> session(StubServer.Exchange ex) {
		String token = ex.cookie("tkg");
		if (token == null)
			return null;
		String t = ex.query.get("t");
		if (t != null && !t.equals(token))
			return null;
		return sessions.get(token);
	}

	public static Map<String, Object> post(Map<String, Object> blog, String id) {
		for (Map<String, Object> post : list(blog, "posts"))
			if (str(post, "id").equals(id))
				return post;
		return null;
	}

	/** {year, month, day, hour, minute} of a "yyyy/mm/dd hh:mm" Persian date. */
	public static int[] date(String text) {
		String[] parts = text.trim().split("[/ :]+");
		int[] d = new int[5];
		for (int i = 0; i < d.length && i < parts.length; i++)
			d[i] = Integer.parseInt(parts[i]);
		return d;
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> list(Map<String, Object> map, String key) {
		Object value = map.get(key);
		if (!(value instanceof List)) {
			value = new ArrayList<Map<String, Object>>();
			map.put(key, value);
		}
		return (List<Map<String, Object>>) value;
	}

	public static String str(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	public static boolean flag(Map<String, Object> map, String key) {
		return Boolean.parseBoolean(str(map, key));
	}

	public static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	static String persianDigits(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray())
			out.append(c >= '0' && c <= '9' ? (char) ('\u06f0' + (c - '0')) : c);
		return out.toString();
	}

	// ---------------------------------------------------------------- requests

	@Override
	public void handle(StubServer.Exchange ex) throws IOException {
		String path = ex.path.toLowerCase();
		if (path.equals("/") || path.equals("/desktop") || path.equals("/desktop/")) {
			ex.redirect(302, "/Desktop/login.aspx");
			return;
		}
		if (!path.startsWith("/desktop/"))
			return; // 404
		String page = path.substring("/desktop/".length());
		if (page.equals("login.aspx")) {
			login(ex);
			return;
		}
		Map<String, Object> account = session(ex);
		if (account == null) {
			ex.redirect(302, "/Desktop/login.aspx?ReturnUrl=" + ex.path);
			return;
		}
		Map<String, Object> blog = blog(account);
		String token = ex.cookie("tkg");
		switch (page) {
		case "default.aspx":
			desktop(ex, blog, token);
			break;
		case "archive.aspx":
			archive(ex, blog, token);
			break;
		case "post.aspx":
			if ("edit".equals(ex.query.get("action")))
				editPost(ex, blog, token);
			else
				newPost(ex, blog, token);
			break;
		case "refreshblog.ashx":
			if (token.equals(ex.query.get("r")))
				ex.send(200, "text/plain; charset=UTF-8", "OK");
			break;
		case "edittemplate.aspx":
			editTemplate(ex, blog, token);
			break;
		case "comments.aspx":
			comments(ex, blog);
			break;
		case "pages.aspx":
			pageList(ex, blog, token);
			break;
		case "editpage.aspx":
			editPage(ex, blog, token);
			break;
		case "linkdump.aspx":
			linkDump(ex, blog);
			break;
		case "links.aspx":
			links(ex, blog);
			break;
		default:
			break; // 404
		}
	}

	private static String head(String title) {
		return "<!DOCTYPE html>\n<html dir='rtl'><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>"
				+ "<title>" + esc(title) + "</title></head><body>\n";
	}

	private static String hidden(String name, String value) {
		return "<input type='hidden' name='" + name + "' id='" + name + "' value='" + esc(value) + "'/>\n";
	}

	private static String text(String id, String value) {
		return "<input type='text' name='" + id + "' id='" + id + "' value='" + esc(value) + "'/>\n";
	}

	private String newToken() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder out = new StringBuilder();
		for (byte b : bytes)
			out.append(String.format("%02x", b));
		return out.toString();
	}

	private void login(StubServer.Exchange ex) throws IOException {
		String message = "";
		if (ex.method.equals("POST")) {
			Map<String, String> form = ex.form();
			if (!form.containsKey("btnSubmit") || !form.containsKey("__VIEWSTATE")) {
				ex.send(500, "text/html; charset=UTF-8", "Invalid postback");
				return;
			}
			Map<String, Object> account = account(form.get("uid"));
			if (account != null && str(account, "password").equals(form.get("P"))) {
				String token = newToken();
				sessions.put(token, account);
				ex.setHeader("Set-Cookie", "tkg=" + token + "; path=/");
				ex.redirect(302, "/Desktop/Default.aspx?t=" + token);
				return;
			}
			message = "<div class='error'>نام کاربری یا کلمه عبور اشتباه است</div>\n";
		}
		ex.html(head("ورود به بلاگفا") + "<form method='post' action='login.aspx' id='form1'>\n"
				+ hidden("__VIEWSTATE", Base64.getEncoder().encodeToString("login".getBytes(StandardCharsets.UTF_8)))
				+ hidden("__EVENTVALIDATION", newToken()) + message
				+ "نام کاربری: <input type='text' name='uid' id='uid'/><br/>\n"
				+ "کلمه عبور: <input type='password' name='P' id='P'/><br/>\n"
				+ "<input type='submit' name='btnSubmit' id='btnSubmit' value='ورود'/>\n</form></body></html>");
	}

	private void desktop(StubServer.Exchange ex, Map<String, Object> blog, String t) throws IOException {
		ex.html(head("پیشخوان " + str(blog, "name")) + "<div id='menu'>"
				+ "<a href='Post.aspx?t=" + t + "'>ارسال پست جدید</a>"
				+ "<a href='Archive.aspx?t=" + t + "'>آرشیو پست ها</a>"
				+ "<a href='pages.aspx?t=" + t + "'>صفحات</a>"
				+ "<a href='LinkDump.aspx?t=" + t + "'>لینکدونی</a>"
				+ "<a href='Links.aspx?t=" + t + "'>پیوندها</a>"
				+ "<a href='EditTemplate.aspx?t=" + t + "'>قالب</a></div>\n"
				+ "<h1>" + esc(str(blog, "title")) + "</h1><p>" + esc(str(blog, "name")) + ".blogfa.com</p></body></html>");
	}

	/** Month option values (yyyymm) of the blog's posts, newest first. */
	private static List<String> months(Map<String, Object> blog) {
		Set<String> months = new java.util.TreeSet<>(java.util.Comparator.reverseOrder());
		for (Map<String, Object> post : list(blog, "posts")) {
			int[] d = date(str(post, "date"));
			months.add(String.format("%04d%02d", d[0], d[1]));
		}
		return new ArrayList<>(months);
	}

	private void archive(StubServer.Exchange ex, Map<String, Object> blog, String t) throws IOException {
		List<String> months = months(blog);
		String validation = Base64.getEncoder().encodeToString(String.join(",", months).getBytes(StandardCharsets.UTF_8));
		String selected = "0";
		if (ex.method.equals("POST")) {
			Map<String, String> form = ex.form();
			selected = form.getOrDefault("cmbMonthList", "0");
			if (!validation.equals(form.get("__EVENTVALIDATION"))
					|| !(selected.equals("0") || months.contains(selected))) {
				ex.send(500, "text/html; charset=UTF-8", "Invalid postback or callback argument.");
				return;
			}
		}
		StringBuilder html = new StringBuilder(head("آرشیو پست ها"));
		html.append("<form method='post' action='Archive.aspx?t=").append(t).append("' id='form1'>\n");
		html.append(hidden("__EVENTTARGET", "")).append(hidden("__EVENTARGUMENT", ""))
				.append(hidden("__LASTFOCUS", ""))
				.append(hidden("__VIEWSTATE", Base64.getEncoder().encodeToString(("archive:" + selected).getBytes(StandardCharsets.UTF_8))))
				.append(hidden("__EVENTVALIDATION", validation));
		html.append("<select name='cmbMonthList' id='cmbMonthList' onchange=\"__doPostBack('cmbMonthList','')\">\n");
		html.append("<option value='0'>انتخاب ماه</option>\n");
		for (String month : months) {
			int m = Integer.parseInt(month.substring(4));
			html.append("<option value='").append(month).append("'").append(month.equals(selected) ? " selected='selected'" : "")
					.append(">").append(MONTHS[m - 1]).append(" ").append(month, 0, 4).append("</option>\n");
		}
		html.append("</select>\n<table class='grid'>\n<thead><tr><th>عنوان</th><th>تاریخ</th><th>نظرات</th><th>ویرایش</th></tr></thead>\n<tbody>\n");
		for (Map<String, Object> post : list(blog, "posts")) {
			int[] d = date(str(post, "date"));
			if (!String.format("%04d%02d", d[0], d[1]).equals(selected))
				continue;
			String id = str(post, "id");
			html.append("<tr><td>").append(esc(str(post, "title"))).append(flag(post, "draft") ? " (پیش نویس)" : "")
					.append("</td><td>").append(esc(str(post, "date"))).append("</td>")
					.append("<td><a href='comments.aspx?postid=").append(id).append("'>")
					.append(list(post, "comments").size()).append(" نظر</a></td>")
					.append("<td><a href='Post.aspx?action=edit&t=").append(t).append("&postid=").append(id)
					.append("'><img src='/static/panel/edit.gif' alt='ویرایش'/></a></td></tr>\n");
		}
		html.append("</tbody></table>\n</form></body></html>");
		ex.html(html.toString());
	}

	private void editPost(StubServer.Exchange ex, Map<String, Object> blog, String t) throws IOException {
		Map<String, Object> post = post(blog, ex.query.getOrDefault("postid", ""));
		if (post == null)
			return; // 404
		int[] d = date(str(post, "date"));
		StringBuilder html = new StringBuilder(head("ویرایش پست"));
		html.append("<form method='post' action='Post.aspx?action=edit&amp;t=").append(t).append("&amp;postid=")
				.append(str(post, "id")).append("' id='form1'>\n");
		html.append(hidden("__VIEWSTATE", Base64.getEncoder().encodeToString(("post:" + str(post, "id")).getBytes(StandardCharsets.UTF_8))));
		html.append(text("txtTitle", str(post, "title")));
		html.append("<textarea name='txtContent' id='txtContent'>").append(esc(str(post, "body"))).append("</textarea>\n");
		html.append("<textarea name='txtExtended' id='txtExtended'>").append(esc(str(post, "extended"))).append("</textarea>\n");
		html.append(text("txtTags", str(post, "tags"))).append(text("txtPostPW", str(post, "password")));
		html.append(text("txtDay", String.valueOf(d[2]))).append(text("txtMonth", String.valueOf(d[1])))
				.append(text("txtYear", String.valueOf(d[0]))).append(text("txtHour", String.format("%02d", d[3])))
				.append(text("txtMinute", String.format("%02d", d[4])));
		html.append("<input type='checkbox' name='chkDraft' id='chkDraft'").append(flag(post, "draft") ? " checked='checked'" : "").append("/>\n");
		html.append("<input type='checkbox' name='chkSticky' id='chkSticky'").append(flag(post, "sticky") ? " checked='checked'" : "").append("/>\n");
		String type = post.containsKey("commentType") ? str(post, "commentType") : "1";
		html.append("<select name='cmbCommentType' id='cmbCommentType'>");
		String[][] types = { { "1", "نظرات فعال" }, { "9", "نمایش پس از تایید" }, { "2", "نظرات غیرفعال" }, { "3", "بسته" } };
		for (String[] option : types)
			html.append("<option value='").append(option[0]).append("'").append(option[0].equals(type) ? " selected='selected'" : "")
					.append(">").append(option[1]).append("</option>");
		html.append("</select>\n<div id='op2'><div>\n");
		Set<String> categories = new LinkedHashSet<>();
		Object all = blog.get("categories");
		if (all instanceof List)
			for (Object name : (List<?>) all)
				categories.add(String.valueOf(name));
		for (Map<String, Object> other : list(blog, "posts"))
			if (other.get("categories") instanceof List)
				for (Object name : (List<?>) other.get("categories"))
					categories.add(String.valueOf(name));
		List<?> own = post.get("categories") instanceof List ? (List<?>) post.get("categories") : List.of();
		int i = 0;
		for (String name : categories) {
			i++;
			html.append("<input type='checkbox' name='cat").append(i).append("' id='cat").append(i).append("'")
					.append(own.contains(name) ? " checked='checked'" : "").append("/><label for='cat").append(i).append("'>")
					.append(esc(name)).append("</label>\n");
		}
		html.append("</div></div>\n<input type='submit' name='btnPublish' id='btnPublish' value='ذخیره'/>\n</form></body></html>");
		ex.html(html.toString());
	}

	/** The new-post page; its postback adds the post to the blog (a new id) and answers 200. */
	private void newPost(StubServer.Exchange ex, Map<String, Object> blog, String t) throws IOException {
		String validation = Base64.getEncoder().encodeToString(("newpost:" + t).getBytes(StandardCharsets.UTF_8));
		if (ex.method.equals("POST")) {
			Map<String, String> form = ex.form();
			if (!form.containsKey("btnPublish") || !validation.equals(form.get("__EVENTVALIDATION"))) {
				ex.send(500, "text/html; charset=UTF-8", "Invalid postback or callback argument.");
				return;
			}
			int id = 0;
			for (Map<String, Object> post : list(blog, "posts"))
				id = Math.max(id, Integer.parseInt(str(post, "id")));
			Map<String, Object> post = new java.util.LinkedHashMap<>();
			post.put("id", id + 1);
			post.put("title", form.getOrDefault("txtTitle", ""));
			post.put("date", form.get("txtYear") + "/" + form.get("txtMonth") + "/" + form.get("txtDay") + " "
					+ form.get("txtHour") + ":" + form.get("txtMinute"));
			post.put("body", form.getOrDefault("txtContent", ""));
			post.put("extended", form.getOrDefault("txtExtended", ""));
			post.put("tags", form.getOrDefault("txtTags", ""));
			post.put("password", form.getOrDefault("txtPostPW", ""));
			post.put("sticky", form.containsKey("chkSticky"));
			post.put("commentType", form.getOrDefault("cmbCommentType", "1"));
			list(blog, "posts").add(post);
			ex.html(head("ارسال پست") + "<div class='message'>پست ارسال شد</div></body></html>");
			return;
		}
		StringBuilder html = new StringBuilder(head("ارسال پست جدید"));
		html.append("<form method='post' action='Post.aspx?t=").append(t).append("' id='form1'>\n");
		html.append(hidden("__VIEWSTATE", Base64.getEncoder().encodeToString("post:new".getBytes(StandardCharsets.UTF_8))))
				.append(hidden("__EVENTVALIDATION", validation)).append(hidden("hasextended", "false"));
		html.append(text("txtTitle", "")).append("<textarea name='txtContent' id='txtContent'></textarea>\n")
				.append("<textarea name='txtExtended' id='txtExtended'></textarea>\n").append(text("txtTags", ""))
				.append(text("txtPostPW", "")).append(text("txtDay", "")).append(text("txtMonth", ""))
				.append(text("txtYear", "")).append(text("txtHour", "")).append(text("txtMinute", ""));
		html.append("<input type='checkbox' name='chkSticky' id='chkSticky'/>\n<select name='cmbCommentType' id='cmbCommentType'>")
				.append("<option value='1' selected='selected'>نظرات فعال</option><option value='9'>نمایش پس از تایید</option></select>\n");
		html.append("<input type='submit' name='btnPublish' id='btnPublish' value='انتشار'/>\n</form></body></html>");
		ex.html(html.toString());
	}

	/** The blog's template (data `template`, else a plain one) in the template editor; its postback replaces it. */
	private void editTemplate(StubServer.Exchange ex, Map<String, Object> blog, String t) throws IOException {
		if (!blog.containsKey("template"))
			blog.put("template", "<html>\n<head>\n<title><-BlogTitle-></title>\n</head>\n<body>\n<h1><-BlogTitle-></h1>\n"
					+ "<BLOGFA><h2><-PostTitle-></h2><-PostContent-></BLOGFA>\n</body>\n</html>");
		String validation = Base64.getEncoder().encodeToString(("template:" + t).getBytes(StandardCharsets.UTF_8));
		String message = "";
		if (ex.method.equals("POST")) {
			Map<String, String> form = ex.form();
			if (!form.containsKey("btnOk") || !validation.equals(form.get("__EVENTVALIDATION"))
					|| !"template".equals(form.get("txtType")) || !form.containsKey("txtTemplate")) {
				ex.send(500, "text/html; charset=UTF-8", "Invalid postback or callback argument.");
				return;
			}
			blog.put("template", form.get("txtTemplate"));
			message = "<div class='message'>قالب ذخیره شد</div>\n";
		}
		ex.html(head("ویرایش قالب") + message + "<form method='post' action='EditTemplate.aspx?t=" + t + "' id='form1'>\n"
				+ hidden("__VIEWSTATE", Base64.getEncoder().encodeToString("template".getBytes(StandardCharsets.UTF_8)))
				+ hidden("__EVENTVALIDATION", validation) + hidden("txtType", "template")
				+ "<textarea name='txtTemplate' id='txtTemplate' dir='ltr'>" + esc(str(blog, "template")) + "</textarea>\n"
				+ "<input type='submit' name='btnOk' id='btnOk' value='ذخیره'/>\n</form></body></html>");
	}

	private void comments(StubServer.Exchange ex, Map<String, Object> blog) throws IOException {
		Map<String, Object> post = post(blog, ex.query.getOrDefault("postid", ""));
		if (post == null)
			return; // 404
		StringBuilder html = new StringBuilder(head("نظرات " + str(post, "title")));
		for (Map<String, Object> comment : list(post, "comments")) {
			int[] d = date(str(comment, "date"));
			String when = persianDigits(d[2] + " ") + MONTHS[d[1] - 1]
					+ persianDigits(d[0] + " ") + "ساعت:" + persianDigits(String.format("%02d:%02d", d[3], d[4]));
			html.append("<table class='cmTable'>\n<tr><td><input type='checkbox' name='CC' id='c").append(str(comment, "id"))
					.append("'/></td><td>").append(when).append("</td><td>نام:").append(esc(str(comment, "name"))).append("</td></tr>\n");
			html.append("<tr><td colspan='3'>").append(str(comment, "body"));
			if (!str(comment, "reply").isEmpty())
				html.append("<div class='reply'><div>").append(str(comment, "reply")).append("</div></div>");
			html.append("</td></tr>\n<tr><td><a href='").append(esc(str(comment, "site"))).append("'>وبسایت</a> <a href='mailto:")
					.append(esc(str(comment, "email"))).append("'>ایمیل</a></td><td></td><td>");
			if (!comment.containsKey("approved") || !flag(comment, "approved"))
				html.append("<input type='button' name='approve' id='a").append(str(comment, "id")).append("' value='تایید'/>");
			if (flag(comment, "private"))
				html.append("<span>خصوصی</span>");
			html.append("</td></tr>\n</table>\n");
		}
		html.append("</body></html>");
		ex.html(html.toString());
	}

	private static int pageNumber(StubServer.Exchange ex, String key) {
		try {
			return Math.max(1, Integer.parseInt(ex.query.getOrDefault(key, "1")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** The pagination div: the current page as a span, the others as links. */
	private static String pagination(int current, int count, String hrefPrefix) {
		if (count <= 1)
			return "";
		StringBuilder html = new StringBuilder("<div class='pagination'>");
		for (int p = 1; p <= count; p++)
			html.append(p == current ? "<span>" + p + "</span>" : "<a href='" + hrefPrefix + p + "'>" + p + "</a>");
		return html.append("</div>\n").toString();
	}

	private void pageList(StubServer.Exchange ex, Map<String, Object> blog, String t) throws IOException {
		List<Map<String, Object>> pages = list(blog, "pages");
		int current = pageNumber(ex, "p");
		int count = (pages.size() + PAGE_LIST_SIZE - 1) / PAGE_LIST_SIZE;
		StringBuilder html = new StringBuilder(head("صفحات"));
		html.append("<table class='grid'>\n<thead><tr><th>عنوان</th><th>نام</th><th>ویرایش</th></tr></thead>\n<tbody>\n");
		for (int i = (current - 1) * PAGE_LIST_SIZE; i < Math.min(pages.size(), current * PAGE_LIST_SIZE); i++) {
			Map<String, Object> page = pages.get(i);
			html.append("<tr><td>").append(esc(str(page, "title"))).append("</td><td>").append(esc(str(page, "name")))
					.append("</td><td><a href='EditPage.aspx?t=").append(t).append("&pageid=").append(str(page, "id"))
					.append("'>ویرایش</a></td></tr>\n");
		}
		html.append("</tbody></table>\n").append(pagination(current, count, "pages.aspx?t=" + t + "&p="));
		ex.html(html.append("</body></html>").toString());
	}

	private void editPage(StubServer.Exchange ex, Map<String, Object> blog, String t) throws IOException {
		String id = ex.query.getOrDefault("pageid", "");
		for (Map<String, Object> page : list(blog, "pages")) {
			if (str(page, "id").equals(id)) {
				ex.html(head("ویرایش صفحه") + "<form method='post' action='EditPage.aspx?t=" + t + "&amp;pageid=" + id + "'>\n"
						+ text("txtPagetitle", str(page, "title")) + text("txtPagename", str(page, "name"))
						+ "<textarea name='txtContent' id='txtContent'>" + esc(str(page, "body")) + "</textarea>\n"
						+ "<input type='submit' name='btnSave' id='btnSave' value='ذخیره'/></form></body></html>");
				return;
			}
		}
	}

	private void linkDump(StubServer.Exchange ex, Map<String, Object> blog) throws IOException {
		List<Map<String, Object>> links = list(blog, "dailyLinks");
		int current = pageNumber(ex, "page");
		int count = (links.size() + LINK_DUMP_SIZE - 1) / LINK_DUMP_SIZE;
		StringBuilder html = new StringBuilder(head("لینکدونی"));
		html.append("<table class='grid'>\n<tbody>\n");
		for (int i = (current - 1) * LINK_DUMP_SIZE; i < Math.min(links.size(), current * LINK_DUMP_SIZE); i++) {
			Map<String, Object> link = links.get(i);
			html.append("<tr><td><a href='").append(esc(str(link, "url"))).append("' target='_blank'>")
					.append(esc(str(link, "title"))).append("</a></td><td>حذف</td></tr>\n");
		}
		html.append("</tbody></table>\n").append(pagination(current, count, "LinkDump.aspx?page="));
		ex.html(html.append("</body></html>").toString());
	}

	private void links(StubServer.Exchange ex, Map<String, Object> blog) throws IOException {
		StringBuilder html = new StringBuilder(head("پیوندها"));
		html.append("<form method='post' action='Links.aspx'>\n");
		for (Map<String, Object> link : list(blog, "blogLinks"))
			html.append("<div class='linkline'><input type='text' name='url' value='").append(esc(str(link, "url")))
					.append("'/><input type='text' name='title' value='").append(esc(str(link, "title"))).append("'/></div>\n");
		ex.html(html.append("</form></body></html>").toString());
	}
}
