/*
 * Points the old blog at the new site. publishNotificationPost submits a fixed "MOVED" post
 * linking to siteUrl. updateTemplate inserts a canonical link to siteUrl after each "<head>" in
 * the blog template and saves it. Both fetch the form page first, and submitForm then posts the
 * caller's fields together with the fixed keys. submitForm requires a 200 reply and then calls the
 * refresh endpoint. The session token is appended to Desktop addresses by buildUrl.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.simorq.commons.httpclient.api.HttpClient;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringEscapeUtils;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlogfaPublisher {
	private static final Logger log = LoggerFactory.getLogger(BlogfaPublisher.class);
	private static final String postUrl = "http://blogfa.com/Desktop/Post.aspx";
	private static final String refreshUrl = "http://blogfa.com/Desktop/refreshblog.ashx";
	private static final String editTemplateUrl = "http://blogfa.com/Desktop/EditTemplate.aspx";
	private static final String templateTextXPath = "//textarea[@name='txtTemplate']/text()";
	/**
	 * The params maps supply no value for these keys; buildFormBody receives them along with the
	 * fetched page.
	 */
	private static final String[] postFormKeys = new String[] { "btnPublish", "__VIEWSTATE", "__EVENTVALIDATION" };
	private static final String[] templateFormKeys = new String[] { "btnOk", "__VIEWSTATE", "__EVENTVALIDATION" };
	private static final int requestTimeout = 10000;
	protected final HttpClient httpClient;
	protected final HtmlCleaner htmlCleaner;
	protected final MessageSink notifier;
	protected final Blog blog;
	protected final String siteUrl;

	public BlogfaPublisher(final Blog blog, final HttpClient httpClient, final HtmlCleaner htmlCleaner,
			MessageSink notifier, String siteUrl) {
		this.blog = blog;
		this.httpClient = httpClient;
		this.htmlCleaner = htmlCleaner;
		this.notifier = notifier;
		this.siteUrl = siteUrl;
	}

	public void publishNotificationPost() throws NetworkException {
		log.info("Sending notification post to blogfa");

		notifier.print(ExtractorMessage.CONNECTING, "Blogfa.com");
		final String url = buildUrl(postUrl).toString();
		// This parsed page is the source page for the form body submitted below.
		TagNode postNode = HttpFetcher.fetchTagNode(url, httpClient, 200, htmlCleaner);
		try {
			// Posting waits 30 seconds after the form page loads. An interrupt is only printed,
			// and the submit still goes ahead.
			Thread.sleep(30 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		final Map<String, String> postForm = buildPostForm();
		Map<String, String> headers = new HashMap<>();
		// Origin and Referer are sent only for the post; updateTemplate passes null headers.
		headers.put("Origin", "http://blogfa.com");
		headers.put("Referer", url);
		submitForm(postUrl, postFormKeys, postForm, postNode, headers);

	}

	private void refreshBlog() throws NetworkException {
		// The refresh call carries the token as "r", not "t".
		final String query = "?r=" + BlogfaExtractor.getSessionToken(httpClient);
		HttpFetcher.fetchTagNode(refreshUrl + query, httpClient, 200, htmlCleaner);
	}

	private Map<String, String> buildPostForm() {
		final Map<String, String> parms = new HashMap<>();
		parms.put("hasextended", "false");
		parms.put("txtTitle", "MOVED");
		String siteAddress = siteUrl;
		if (!siteAddress.startsWith("http")) {
			siteAddress = "http://" + siteAddress;
		}
		String finalizerTag = MigrationConfigCenter.getInstance().getFinalizerImageTag();
		// The anchor's text is the configured finalizer image tag.
		parms.put("txtContent", "<p><a href='" + siteAddress + "'>" + finalizerTag + "</a></p>");
		parms.put("txtExtended", "");
		parms.put("txtTags", "MIGRATION_AUTOMATED_POST");
		parms.put("cmbCommentType", "9");
		// The publish date and time fields are fixed literals, not the current time.
		parms.put("txtDay", "06");
		parms.put("txtMonth", "03");
		parms.put("txtYear", "1393");
		parms.put("txtHour", "10");
		parms.put("txtMinute", "59");
		parms.put("txtPostPW", "");
		parms.put("chkSticky", "on");
		return parms;
	}

	public void updateTemplate() throws XPathException, NetworkException {
		final TagNode mainNode = HttpFetcher.fetchTagNode(buildUrl(editTemplateUrl).toString(), httpClient, 200,
				htmlCleaner);
		// The textarea text is unescaped first so the literal "<head>" below can match, e.g.
		// "&lt;head&gt;" becomes "<head>".
		final String text = StringEscapeUtils.unescapeHtml4(HtmlScraper.selectText(mainNode, templateTextXPath));
		String siteAddress = siteUrl;
		if (!siteAddress.startsWith("http")) {
			siteAddress = "http://" + siteAddress;
		}

		final String canonicalLink = "\n<link rel=\"canonical\" type=\"text/html\" href=\"" + siteAddress + "\"/>";
		// Every exact "<head>" gets the link. A head tag with attributes or in upper case gets
		// nothing, but the template is still submitted.
		final String newTemplate = text.replace("<head>", "<head>" + canonicalLink);
		final Map<String, String> parms = new HashMap<String, String>();

		parms.put("txtType", "template");
		parms.put("txtTemplate", newTemplate);

		submitForm(editTemplateUrl, templateFormKeys, parms, mainNode, null);
	}

	@SneakyThrows
	private void submitForm(final String formUrl, final String[] formKeys, final Map<String, String> params,
			final TagNode mainNode, Map<String, String> headers) {
		final List<String> allKeys = new ArrayList<String>();
		allKeys.addAll(Arrays.asList(formKeys));
		// The caller's keys follow the fixed keys in HashMap iteration order.
		allKeys.addAll(params.keySet());
		final String formData = HtmlScraper.buildFormBody(allKeys, params, mainNode, htmlCleaner);
		final URL url = buildUrl(formUrl);
		final HttpResponse resp = HttpFetcher.post(httpClient, url, formData, headers);
		if (resp.getStatusCode() == 200) {
			log.info("Finished.");
		}
		// Any non-200 reply throws before refreshBlog, so the refresh runs only after a successful
		// submit.
		if (resp.getStatusCode() != 200) {
			log.error("Unexpected status code in blogfa " + resp.getStatusCode());
			throw new NetworkException("Unexpected status code : " + resp.getStatusCode());
		}
		refreshBlog();

	}

	/**
	 * Appends the session token, e.g. postUrl becomes ".../Post.aspx?t=<token>"; it returns null
	 * if the result is not a valid URL.
	 */
	private URL buildUrl(final String url) {
		final String query = "?t=" + BlogfaExtractor.getSessionToken(httpClient);
		final String address = url + query;
		try {
			return new URL(address);
		} catch (final MalformedURLException e) {
			return null;
		}
	}
}
