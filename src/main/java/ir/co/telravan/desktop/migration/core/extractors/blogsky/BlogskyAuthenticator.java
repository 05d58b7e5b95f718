/*
 * Logs into Blogsky with a username and password and leaves the shared HttpClient holding the
 * session cookie, so later fetches with the same client reach the account's pages. login loads the
 * login page, builds the form body from it with buildLoginForm, posts it, and judges the result
 * from the status code and the redirect target. On success it copies the Set-Cookie value into the
 * client's cookie jar, adds Referer and Host headers to the client's request config, visits the
 * redirect target and returns the parsed post index page. Failures surface as
 * BadCredentialsException or whatever the fetches throw.
 */
package ir.co.telravan.desktop.migration.core.extractors.blogsky;

import ir.co.telravan.BadCredentialsException;
import ir.co.telravan.HtmlScraper;
import ir.co.telravan.HttpFetcher;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequestConfig;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogskyAuthenticator {
	
	
	private final static Logger LOG = LoggerFactory.getLogger(BlogskyAuthenticator.class);
	
	/**
	 * login stores the session cookie and extra headers in this client, so it carries the
	 * logged-in session afterwards.
	 */
	private final HttpClient httpClient;
	private final MessageSink progressReporter;
	private final HtmlCleaner htmlCleaner;
	private final Blog blog;
	
	private static final String LOGIN_URL = "http://www.blogsky.com/login";
	private static final String USERNAME_KEY = "UserName";
	private static final String PASSWORD_KEY = "Password";
	/**
	 * The only redirect target accepted as a successful login, compared case-insensitively.
	 */
	private static final String MY_BLOGS_PATH = "/blog/myblogs";
	private static final String LOCATION_HEADER = "Location";
	
	
	public BlogskyAuthenticator(
			final HttpClient httpClient,
			final MessageSink progressReporter,
			final HtmlCleaner htmlCleaner,
			final Blog blog
			){
		this.httpClient = httpClient;
		this.progressReporter = progressReporter;
		this.htmlCleaner = htmlCleaner;
		this.blog = blog;
	}

	
	/**
	 * Puts the three fields this class sets into a map and hands them, with the fetched login
	 * page, to HtmlScraper.buildFormBody, whose result is posted as is.
	 */
	private String buildLoginForm(String username, String password, TagNode page) {
		Map<String, String> formData = new HashMap<String, String>();
		List<String> managedKeys = new ArrayList<String>();

		formData.put(USERNAME_KEY, username);
		formData.put(PASSWORD_KEY, password);
		formData.put("RememberMe", "false");
		
		// Keys are copied after all puts, so the managed list holds exactly the three fields set
		// here.
		managedKeys.addAll(formData.keySet());
		return HtmlScraper.buildFormBody(managedKeys, formData, page, htmlCleaner);
	}

	

	
	
	/**
	 * The returned page is fetched for the username stored in the blog's source credentials, not
	 * for the username argument.
	 */
	public TagNode login(String username, String password) throws IOException, InterruptedException {
		try {
			LOG.info("Connecting to Blogsky.com");
			progressReporter.print(ExtractorMessage.CONNECTING, "Blogsky.com");
			TagNode startPage = HttpFetcher.fetchTagNode(LOGIN_URL,
					httpClient, 200, htmlCleaner);
			progressReporter.print(ExtractorMessage.CONNECTED, "");
			progressReporter.print(ExtractorMessage.AUTHENTICATING, "");
			URL url = new URL(LOGIN_URL);
			String formBody = buildLoginForm(username, password, startPage);

			HttpResponse response = HttpFetcher.post(httpClient, url, formBody);
			// A 200 reply is treated as rejected credentials; only a redirect goes on to the
			// Location check.
			if (response.getStatusCode() == 200) {
				LOG.info("Blogsky Authencitation failed : status code is 200");
				progressReporter.print(ExtractorMessage.AUTHENTICATION_ERROR, "");
				throw new BadCredentialsException();
			} else if (response.getStatusCode() == 302) {
				LOG.info("Blogsky Authentication Success : status code is 302");
				System.out.println(response.getBody());
			}
			String cookie = response.getHeader("Set-Cookie");
			// Only the first Location value is read.
			String location = response.getHeaders().get(LOCATION_HEADER).get(0);

		
			if (!MY_BLOGS_PATH.equalsIgnoreCase(location)) {
				LOG.info("Blogsky authentication failed : redirect to : "
						+ location);
				progressReporter.print(
						ExtractorMessage.AUTHENTICATION_ERROR, "");
				throw new BadCredentialsException();
			}
			progressReporter.print(ExtractorMessage.AUTHENTICATED, "");

			if (location.startsWith("/")) {
				location = "http://www.blogsky.com" + location;
			}
			if (LOGIN_URL.equals(location))
				throw new BadCredentialsException();

			// Splits at the first '=' only; for a header like name=abc; path=/ the name is 'name'
			// and the value is cut at the first ';' to 'abc'.
			String[] cookieNameAndValue = cookie.split("=", 2);

			httpClient.getCookieJar().setCookie("blogsky.com",
					cookieNameAndValue[0],
					cookieNameAndValue[1].split(";")[0]);
			
			HttpRequestConfig config = httpClient.getRequestConfig();
			config.getHeaders().put("Referer", "http://www.blogsky.com/login");
			config.getHeaders().put("Host", "www.blogsky.com");

			// The redirect target is fetched and its page discarded before the post index is
			// requested.
			HttpFetcher.fetchTagNode(location, httpClient, 200, htmlCleaner);

			return HttpFetcher.fetchTagNode("http://www.blogsky.com/"+blog.getSourceCredentials().getUserName()+"/post/index",
					httpClient, 200, htmlCleaner);

		} catch (Throwable e) {
			// Rethrows any caught Throwable unchanged, checked exceptions included, so callers see
			// the original type.
			throw sneakyThrow(e);
		}

	}

	/**
	 * The cast to the type variable T is unchecked, so the compiler lets a checked exception pass
	 * while at run time the original object is thrown; the RuntimeException return type only lets
	 * callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		throw (T) t;
	}

}
