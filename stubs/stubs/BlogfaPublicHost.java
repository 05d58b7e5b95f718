/*
 * STAND-IN, not part of the program: the public pages of the Blogfa weblogs (http://<blog>.blogfa.com/),
 * as the GUI's Blogfa crawler (BlogfaGoogleCrawler, then PostExtractor) reads them: the home page,
 * whose links /post/<n> give the highest post number, one page per post, /post/<n> (404 for a number
 * with no public post), and the month archives /<yyyy>/<mm> that the sidebar links. Every page is the
 * blog's one site template: header, menu, sidebar (archive, latest posts, links) and footer are the
 * same on every page; the middle holds the posts (title, body, and the line "written on <day> <month>
 * <year> at hh:mm by <author>").
 *
 * Rendered from the data file's `blogfa:` section (the accounts' blogs, as BlogfaHost reads them). A
 * post's public number is its `number`, or else its position in the blog's post list (1-based);
 * drafts are not public, and a post with a password shows a password notice instead of its body.
 * Dates are Persian "yyyy/mm/dd hh:mm"; the blog's optional `description` is shown in the header,
 * and the post lines name the blog as author.
 */
package stubs;

import static stubs.BlogfaHost.MONTHS;
import static stubs.BlogfaHost.date;
import static stubs.BlogfaHost.esc;
import static stubs.BlogfaHost.list;
import static stubs.BlogfaHost.persianDigits;
import static stubs.BlogfaHost.str;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlogfaPublicHost implements StubServer.Host {

	static final int HOME_POSTS = 10;
	private static final Pattern POST_PATH = Pattern.compile("/post/(\\d+)/?");
	private static final Pattern MONTH_PATH = Pattern.compile("/(\\d{4})/(\\d{1,2})/?");

	private final BlogfaHost blogfa;

	public BlogfaPublicHost(BlogfaHost blogfa) {
		this.blogfa = blogfa;
	}

	@Override
	public boolean serves(String host) {
		return host.endsWith(".blogfa.com") && !host.equals("www.blogfa.com");
	}

	@Override
	public void handle(StubServer.Exchange ex) throws IOException {
		String page = render(ex.host, ex.path);
		if (page != null)
			ex.html(page);
	}

	/** The page at path on host (<blog>.blogfa.com), or null when there is none (404). */
	public String render(String host, String path) {
		Map<String, Object> blog = blogfa.blogByName(host.substring(0, host.length() - ".blogfa.com".length()));
		if (blog == null)
			return null;
		List<Map<String, Object>> posts = publicPosts(blog);
		if (path.equals("/") || path.isEmpty())
			return page(blog, posts, str(blog, "title"), posts.subList(0, Math.min(HOME_POSTS, posts.size())), true);
		Matcher m = POST_PATH.matcher(path);
		if (m.matches())
			for (Map<String, Object> post : posts)
				if (number(blog, post) == Integer.parseInt(m.group(1)))
					return page(blog, posts, str(blog, "title") + " - " + str(post, "title"), List.of(post), false);
		m = MONTH_PATH.matcher(path);
		if (m.matches()) {
			List<Map<String, Object>> month = new ArrayList<>();
			for (Map<String, Object> post : posts) {
				int[] d = date(str(post, "date"));
				if (d[0] == Integer.parseInt(m.group(1)) && d[1] == Integer.parseInt(m.group(2)))
					month.add(post);
			}
			if (!month.isEmpty())
				return page(blog, posts, str(blog, "title") + " - " + MONTHS[Integer.parseInt(m.group(2)) - 1] + " "
						+ persianDigits(m.group(1)), month, true);
		}
		return null;
	}

	/** The public post number of a post of the blog. */
	static int number(Map<String, Object> blog, Map<String, Object> post) {
		if (post.containsKey("number"))
			return Integer.parseInt(str(post, "number"));
		return list(blog, "posts").indexOf(post) + 1;
	}

	/** The blog's posts that are not drafts, newest (highest number) first. */
	static List<Map<String, Object>> publicPosts(Map<String, Object> blog) {
		List<Map<String, Object>> posts = new ArrayList<>();
		for (Map<String, Object> post : list(blog, "posts"))
			if (!BlogfaHost.flag(post, "draft"))
				posts.add(post);
		posts.sort((a, b) -> number(blog, b) - number(blog, a));
		return posts;
	}

	/** "21 شهریور 1392" with Persian digits. */
	static String persianDate(int[] d) {
		return persianDigits(String.valueOf(d[2])) + " " + MONTHS[d[1] - 1] + " " + persianDigits(String.valueOf(d[0]));
	}

	private String page(Map<String, Object> blog, List<Map<String, Object>> all, String title,
			List<Map<String, Object>> shown, boolean home) {
		String base = "http://" + str(blog, "name") + ".blogfa.com";
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\n<html dir=\"rtl\" lang=\"fa\"><head>")
				.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>")
				.append("<title>").append(esc(title)).append("</title>")
				.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"http://www.blogfa.com/layout/style.css\"/></head>\n<body>\n");
		// header and menu
		html.append("<div id=\"header\"><h1><a href=\"").append(base).append("/\">").append(esc(str(blog, "title")))
				.append("</a></h1><div class=\"description\">").append(esc(str(blog, "description"))).append("</div></div>\n");
		html.append("<div id=\"menu\"><a href=\"").append(base).append("/\">صفحه نخست</a> | <a href=\"#archive\">آرشیو</a> | ")
				.append("<a href=\"http://www.blogfa.com\">بلاگفا</a></div>\n");
		// the posts
		html.append("<div id=\"main\">\n");
		for (Map<String, Object> post : shown) {
			int n = number(blog, post);
			int[] d = date(str(post, "date"));
			html.append("<div class=\"post\">\n<h2 class=\"posttitle\"><a href=\"/post/").append(n).append("\">")
					.append(esc(str(post, "title"))).append("</a></h2>\n<div class=\"postcontent\">");
			if (!str(post, "password").isEmpty())
				html.append("<p>این مطلب رمزدار است. برای دیدن آن رمز را وارد کنید.</p><form method=\"post\" action=\"/post/")
						.append(n).append("\"><input type=\"password\" name=\"pw\"/><input type=\"submit\" value=\"نمایش\"/></form>");
			else {
				html.append(str(post, "body"));
				if (!str(post, "extended").isEmpty())
					html.append(home ? "<p><a href=\"/post/" + n + "\">ادامه مطلب</a></p>" : str(post, "extended"));
			}
			html.append("</div>\n<div class=\"postinfo\">نوشته شده در ").append(persianDate(d)).append(" ساعت ")
					.append(persianDigits(String.format("%02d:%02d", d[3], d[4]))).append(" توسط ").append(esc(str(blog, "name")))
					.append("</div>\n</div>\n");
		}
		html.append("</div>\n");
		// sidebar: archive, latest posts, links
		html.append("<div id=\"sidebar\">\n<h3><a name=\"archive\"></a>آرشیو</h3>\n<ul>");
		Set<String> months = new LinkedHashSet<>();
		for (Map<String, Object> post : all) {
			int[] d = date(str(post, "date"));
			if (months.add(d[0] + "/" + d[1]))
				html.append("<li><a href=\"").append(base).append(String.format("/%04d/%02d", d[0], d[1])).append("\">")
						.append(MONTHS[d[1] - 1]).append(" ").append(persianDigits(String.valueOf(d[0]))).append("</a></li>");
		}
		html.append("</ul>\n<h3>آخرین مطالب</h3>\n<ul>");
		for (Map<String, Object> post : all.subList(0, Math.min(HOME_POSTS, all.size())))
			html.append("<li><a href=\"").append(base).append("/post/").append(number(blog, post)).append("\">")
					.append(esc(str(post, "title"))).append("</a></li>");
		html.append("</ul>\n<h3>پیوندها</h3>\n<ul>");
		for (Map<String, Object> link : list(blog, "blogLinks"))
			html.append("<li><a href=\"").append(esc(str(link, "url"))).append("\" target=\"_blank\">")
					.append(esc(str(link, "title"))).append("</a></li>");
		html.append("</ul>\n</div>\n");
		// footer
		html.append("<div id=\"footer\">تمامی حقوق این وبلاگ محفوظ است | طراحی: <a href=\"http://www.blogfa.com\">بلاگفا</a>")
				.append(" | Powered by <a href=\"http://www.blogfa.com\">BlogFa.com</a></div>\n</body></html>\n");
		return html.toString();
	}
}
