/*
 * Logs into the blog service. It fetches the login page, reads the password input's name and the
 * hidden inputs from it, and posts them back with the user's credentials. It then follows the
 * redirect to the Desktop Default page and parses that page. authenticate reports each stage
 * through the message sink and stores the parsed result in loginPage before returning it. A 200
 * reply to the post counts as rejected credentials, and any other non-302 status as a network
 * error.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogfaAuthenticator {
	private static final Logger log = LoggerFactory.getLogger(BlogfaAuthenticator.class);
	/**
	 * Used only for the first fetch; submitLogin posts to its own literal address, so changing
	 * this field alone does not move the POST.
	 */
	protected String loginUrl = "http://blogfa.com/Desktop/login.aspx";
	protected static final String usernameField = "uid";
	/**
	 * The password input's name is read from the page, not fixed, and that name becomes the form
	 * key for the password.
	 */
	protected static final String passwordFieldXPath = "//input[@type='password']/@name";
	protected static final String submitButtonName = "btnSubmit";
	/**
	 * Placed first in the form key order; the password field name and then each hidden input name
	 * are appended after these.
	 */
	protected static final String[] loginFormKeys = new String[] { "uid", "btnSubmit" };
	protected Blog blog;
	protected String userName;
	protected String password;
	protected HttpClient httpClient;
	protected HtmlCleaner htmlCleaner;
	protected TagNode loginPage;
	protected MessageSink notifier;

	public BlogfaAuthenticator(final Blog blog, final String userName, final String password,
			final HtmlCleaner htmlCleaner, final HttpClient httpClient, MessageSink notifier) {
		super();
		this.blog = blog;
		this.userName = userName;
		this.password = password;
		this.httpClient = httpClient;
		this.htmlCleaner = htmlCleaner;
		this.notifier = notifier;
	}

	@SneakyThrows
	public TagNode authenticate() throws BadCredentialsException, NetworkException {

		notifier.print(ExtractorMessage.CONNECTING, "Blogfa.com");
		final TagNode login = HttpFetcher.fetchTagNode(loginUrl, httpClient, 200, htmlCleaner);
		notifier.print(ExtractorMessage.CONNECTED, "");

		try {
			// Only the user name is shown; the password is masked in the progress message.
			notifier.print(ExtractorMessage.AUTHENTICATING, this.userName + " , **********");
			// loginPage is a field, so when submitLogin throws the encoding exception, the field
			// keeps whatever a prior call stored, or null on the first call.
			loginPage = submitLogin(login);
			notifier.print(ExtractorMessage.AUTHENTICATED, "");
		} catch (UnsupportedEncodingException e) {
			// ignored; the previous login page is returned
		} catch (XPathException e) {

			// A scraping failure on the login page is reported to the caller as bad credentials,
			// the same as a wrong password.
			log.error("Unknown Structure", e);
			throw new BadCredentialsException();
		}
		return loginPage;
	}

	@SneakyThrows
	protected TagNode submitLogin(final TagNode originalLoginPage)
			throws UnsupportedEncodingException, XPathException {
		log.info("Authenticating blogfa");
		final String passwordField = HtmlScraper.selectText(originalLoginPage, passwordFieldXPath);

		final Map<String, String> parms = new HashMap<String, String>();
		parms.put(usernameField, userName);
		parms.put(passwordField, password);
		// Each hidden input's value is looked up by its name. A duplicate name overwrites its map
		// entry but is added to allKeys twice.
		final List<String> hiddenKeys = HtmlScraper.selectTexts(originalLoginPage, "//input[@type='hidden']/@name");
		final List<String> allKeys = new ArrayList<String>();
		allKeys.addAll(Arrays.asList(loginFormKeys));
		allKeys.add(passwordField);
		for (final String hiddenKey : hiddenKeys) {
			parms.put(hiddenKey,
					HtmlScraper.selectText(originalLoginPage, "//input[@name='" + hiddenKey + "']/@value"));
			allKeys.add(hiddenKey);
		}
		// The submit button's value is copied from the page; its key is already in allKeys through
		// loginFormKeys.
		parms.put(submitButtonName,
				HtmlScraper.selectText(originalLoginPage, "//input[@name='" + submitButtonName + "']/@value"));
		final String formData = HtmlScraper.buildFormBody(allKeys, parms, originalLoginPage, htmlCleaner);
		URL url = null;
		try {
			// The catch only logs; this literal is well formed, so the exception is not expected
			// here.
			url = new URL("http://blogfa.com/Desktop/login.aspx");
		} catch (final MalformedURLException e) {
			log.warn("Malformed url in blogfa authenticator", e);
		}
		final HttpResponse resp = HttpFetcher.post(httpClient, url, formData);
		// A 200 means the form came back instead of a redirect, so login is treated as refused;
		// success must be a 302.
		if (resp.getStatusCode() == 200) {
			log.info("Blogfa Authentication failed : status code is 200");
			throw new BadCredentialsException();
		}
		if (resp.getStatusCode() != 302) {
			log.error("Unexpected status code in blogfa: login page : " + resp.getStatusCode());
			throw new NetworkException("Unexpected status code : " + resp.getStatusCode());
		}

		String redirectUrl = resp.getHeaders().get("Location").get(0);
		if (redirectUrl.startsWith("/")) {
			redirectUrl = "http://blogfa.com" + redirectUrl;
		}
		if (!redirectUrl.startsWith("http://blogfa.com/Desktop/Default.")) {
			log.error("Unexpected redirect from blogfa(authentication failed) to " + redirectUrl);
			throw new NetworkException("Bad result from blogfa in authentication");
		}
		return HttpFetcher.fetchTagNode(redirectUrl, httpClient, 200, htmlCleaner);

	}

}
