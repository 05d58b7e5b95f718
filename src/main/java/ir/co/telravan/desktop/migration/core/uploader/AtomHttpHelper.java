/*
 * Carries out the authenticated HTTP exchange with a blog's Atom publishing endpoint. It locates
 * the service document through the blog's home page and records each collection URL in the shared
 * BlogContext. It also sends, fetches and deletes entries over one DefaultHttpClient, whose
 * credentials are set again before each request. In Digest mode the password sent is a
 * method/path/body digest joined to the stored password; in Basic mode it is the stored password
 * alone. Senders depend on account.collectionUrls, so discoverCollections must succeed before
 * them. Static helpers parse Atom XML and select child elements by local name.
 */
package ir.co.telravan.desktop.migration.core.uploader;

import ir.co.telravan.BadCredentialsException;
import ir.co.telravan.BlogContext;
import ir.co.telravan.desktop.migration.core.uploader.WeblogSender.AtomApiCollection;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter.ProxyMode;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.namespace.QName;
import javax.xml.transform.TransformerException;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Element;
import org.apache.abdera.parser.stax.FOMCollection;
import org.apache.abdera.parser.stax.FOMElement;
import org.apache.abdera.parser.stax.FOMService;
import org.apache.commons.codec.binary.Hex;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class AtomHttpHelper {
	static final Logger logger=LoggerFactory.getLogger(AtomHttpHelper.class);
	private final BlogContext account;
	private BasicHttpContext httpContext;
	private final MigrationAuthentication authentication;
	protected final DefaultHttpClient httpClient;
	/**
	 * Becomes true only after discoverCollections has parsed a 200 service response; it stays
	 * false if discovery throws or gets another status.
	 */
	private boolean serviceLoaded = false;
	/**
	 * Source of the X-Rand header value, which is drawn anew for each request.
	 */
	private Random random;
	private final String userAgent;
	public AtomHttpHelper(BlogContext account, MigrationAuthentication authenticationType) {
		this.account=account;
		this.authentication = authenticationType;
		// The user agent is the fixed product text, the configured version and the os.name system
		// property, joined by slashes.
		userAgent = "Sample Migrator/" + MigrationConfigCenter.getInstance().getVersion()+"/"+System.getProperty("os.name");
		// userAgent must be assigned before this call, because createHttpClient copies it into the
		// client's default parameters.
		httpClient = createHttpClient();
		this.random = new Random();
	}

	public AtomHttpHelper(BlogContext account, MigrationAuthentication authenticationType,String userAgent) {
		this.account=account;
		this.authentication = authenticationType;
		this.userAgent = userAgent;
		httpClient = createHttpClient();
		this.random = new Random();
	}

	/**
	 * The DOM is serialized once, and that same string is both the UTF-8 request body and the
	 * input to the digest, so the hashed body matches the bytes sent. alterEntity selects PUT,
	 * used to update an existing entry, or POST, used to create one.
	 */
	public HttpResponse sendDocument(Document document, String url, boolean alterEntity)
			throws TransformerException, NoSuchAlgorithmException, IOException {
		HttpEntityEnclosingRequestBase request;
		String documentXml = "";
		StringEntity reqEntity = null;
		documentXml = EntityXmlBuilder.toXmlString(document);
		reqEntity = new StringEntity(documentXml, "utf-8");
		if (alterEntity)
			request = new HttpPut(url);
		else
			request = new HttpPost(url);
		request.setEntity(reqEntity);
		HttpResponse response;
		// The method name passed to the digest must match the HTTP verb of the request, or the
		// server-side digest would be computed over a different method.
		if (alterEntity)
			response = executeWithAuth(request, buildRequestDigest("PUT", url, documentXml));
		else
			response = executeWithAuth(request, buildRequestDigest("POST", url, documentXml));
		return response;
	}


	/**
	 * Registers credentials scoped to the request's host and port and sets the User-Agent and
	 * X-Rand headers. It then applies 5000 ms timeouts for connection-request, connect and socket
	 * on top of any config the request already carries, and executes on the shared client. In
	 * Digest mode the password is the request digest, a colon and the stored password; Basic mode
	 * sends the stored password unchanged.
	 */
	private HttpResponse executeWithAuth(HttpRequestBase httpRequest, String requestDigest) throws IOException {
		String pw = account.blog.getTargetCredentials().getPassword();
		String userName = account.blog.getTargetCredentials().getUserName();
		String password = requestDigest + ":" + pw;
		if (authentication == MigrationAuthentication.Basic)
			password = pw;
		httpClient.getCredentialsProvider()
				.setCredentials(new AuthScope(httpRequest.getURI().getHost(), httpRequest.getURI().getPort()),
						new UsernamePasswordCredentials(userName, password));
		httpRequest.setHeader("User-Agent", userAgent);
		httpRequest.setHeader("X-Rand", this.random.nextInt() + "");
		RequestConfig requestConfig = httpRequest.getConfig();
		// A request with no config of its own starts from RequestConfig.DEFAULT, so copy() always
		// has a base to modify.
		if (requestConfig == null)
			requestConfig = RequestConfig.DEFAULT;
		requestConfig = RequestConfig.copy(requestConfig).setConnectionRequestTimeout(5000).setConnectTimeout(5000)
				.setSocketTimeout(5000).build();
		httpRequest.setConfig(requestConfig);
		return httpClient.execute(httpRequest, httpContext);
	}

	/**
	 * Returns method:md5(path):md5(body). A null body is hashed as the empty string. When url
	 * contains the blog's target URL, only the part after it is hashed, with a leading slash
	 * added; otherwise the whole url is hashed.
	 */
	private synchronized String buildRequestDigest(String method, String url, String requestBody)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		if (requestBody == null)
			requestBody = "";

		String blogUrl = account.blog.getTargetUrl();
		// the digest covers the request path relative to the blog address
		String requestUrl = url;
		if (requestUrl.contains(blogUrl)) {
			requestUrl = requestUrl.substring(requestUrl.indexOf(blogUrl) + blogUrl.length());
			if (!requestUrl.startsWith("/"))
				requestUrl = "/" + requestUrl;
		}
		return method + ":" + md5Hex(requestUrl) + ":" + md5Hex(requestBody);
	}

	/**
	 * Each helper owns one client, which carries the custom redirect strategy and the user agent.
	 * A proxy route is set only when the configured proxy mode is MANUAL; other modes keep the
	 * client's default routing.
	 */
	private DefaultHttpClient createHttpClient() {
		DefaultHttpClient customHttpClient = new DefaultHttpClient();

		AtomRedirectStrategy redirectStrategy = new AtomRedirectStrategy(this);
		customHttpClient.setRedirectStrategy(redirectStrategy);

		HttpProtocolParams.setUserAgent(customHttpClient.getParams(), userAgent);
		MigrationConfigCenter config = MigrationConfigCenter.getInstance();
		if (config.getProxyMode() == ProxyMode.MANUAL) {
			// The proxy type's enum name is passed as the HttpHost scheme.
			HttpHost proxy = new HttpHost(config.getProxySettings().getHost(), config.getProxySettings().getPort(),
					config.getProxySettings().getType().name());
			customHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return customHttpClient;
	}

	public TagNode fetchPage(String url) throws NoSuchAlgorithmException, IOException {
		return parseHtml(url, new HttpGet(url));
	}

	public TagNode parseHtml(String url, HttpRequestBase requestBase) throws NoSuchAlgorithmException, IOException {
		String response = this.fetchBody(url, requestBase);
		HtmlCleaner cleaner = new HtmlCleaner();
		return cleaner.clean(response);
	}

	/**
	 * Uses the same credential and header steps as executeWithAuth but keeps the request's own
	 * timeouts. The digest is always built as GET with an empty body. The body is decoded as UTF-8
	 * and returned whatever the status code.
	 */
	public String fetchBody(String url, HttpRequestBase requestBase) throws NoSuchAlgorithmException, IOException {
		String digest = buildRequestDigest("GET", url, "");
		String userName = account.blog.getTargetCredentials().getUserName();
		String pw = account.blog.getTargetCredentials().getPassword();
		String password = digest + ":" + pw;
		if (authentication == MigrationAuthentication.Basic)
			password = pw;
		httpClient.getCredentialsProvider()
				.setCredentials(new AuthScope(requestBase.getURI().getHost(), requestBase.getURI().getPort()),
						new UsernamePasswordCredentials(userName, password));
		requestBase.setHeader("User-Agent", this.userAgent);
		requestBase.setHeader("X-Rand", this.random.nextInt() + "");
		return EntityUtils.toString((httpClient.execute(requestBase, this.httpContext)).getEntity(),
				"utf-8");
	}

	/**
	 * Sends DELETE signed with an empty body and parses the response body as HTML, whatever the
	 * status code.
	 */
	public TagNode deletePage(String path) throws NoSuchAlgorithmException, IOException {
		HttpResponse response = executeWithAuth(new HttpDelete(path), buildRequestDigest("DELETE", path, ""));
		HtmlCleaner cleaner = new HtmlCleaner();
		return cleaner.clean(EntityUtils.toString(response.getEntity(), "utf-8"));
	}

	/**
	 * Hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex characters.
	 */
	private static synchronized String md5Hex(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] bytesOfMessage = s.getBytes("UTF-8");
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		byte[] digested = messageDigest.digest(bytesOfMessage);
		return new String(Hex.encodeHex(digested));
	}

	/**
	 * Fetches the service document found on the home page. For each app:collection in the first
	 * workspace, it maps the text of the collection's type child to an AtomApiCollection and
	 * stores the collection's href under that key. For the POST collection, the scheme of its
	 * first categories child is also stored under CATEGORY. Any status other than 200 is raised as
	 * BadCredentialsException.
	 */
	public void discoverCollections() throws NoSuchAlgorithmException, IOException, XPatherException,
			URISyntaxException, BadCredentialsException {
		String url = buildServiceUrl();
		HttpRequestBase httpRequest = new HttpGet();
		httpRequest.setURI(new URI(url));
		HttpResponse httpResponse = executeWithAuth(httpRequest, buildRequestDigest("GET", url, ""));
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			String body = EntityUtils.toString(httpResponse.getEntity());
			FOMService service = (FOMService) parseAtomDocument(body);
			FOMElement workspace = (FOMElement) service.getChildrenWithName(new QName("workspace")).next();
			workspace.getElements();
			for (Element col : workspace.getElements()) {
				if (col instanceof FOMCollection) {
					FOMCollection collection = (FOMCollection) col;
					// A collection without a type child makes get(0) throw
					// IndexOutOfBoundsException, which ends discovery before serviceLoaded is set.
					FOMElement type = getChildrenByLocalName(collection, "type").get(0);
					AtomApiCollection collectionType = AtomApiCollection.getCollectionByType(type.getText());
					account.collectionUrls.put(collectionType, collection.getAttributeValue("href"));
					if (collectionType == AtomApiCollection.POST) {
						List<FOMElement> categories = getChildrenByLocalName(collection, "categories");
						String scheme = categories.get(0).getAttributeValue("scheme");
						account.collectionUrls.put(AtomApiCollection.CATEGORY, scheme);
					}
				}
			}
			serviceLoaded = true;
		} else {
			throw new BadCredentialsException();
		}
	}

	public boolean isServiceLoaded() {
		return serviceLoaded;
	}

	/**
	 * Matches only direct children, compares local names case-insensitively and ignores
	 * namespaces; the list is empty when nothing matches.
	 */
	public static List<FOMElement> getChildrenByLocalName(FOMElement element, String localName) {
		List<FOMElement> result = new ArrayList<FOMElement>();
		for (Element elem : element.getElements()) {
			if (elem instanceof FOMElement) {
				FOMElement child = (FOMElement) elem;
				if (child.getLocalName().equalsIgnoreCase(localName))
					result.add(child);
			}
		}
		return result;
	}

	/**
	 * Returns the href of the first link whose rel is edit, ignoring case, and whose type is
	 * exactly application/atom+xml; it returns null when no link matches.
	 */
	public static String findEditLink(FOMElement atom) {
		for (FOMElement link : getChildrenByLocalName(atom, "link")) {
			if (link.getAttributeValue("rel") != null && link.getAttributeValue("rel").equalsIgnoreCase("edit"))
				if (link.getAttributeValue("type").equals("application/atom+xml"))
					return link.getAttributeValue("href");
		}
		return null;
	}

	private String buildServiceUrl() throws NoSuchAlgorithmException, IOException, XPatherException {
		String blogAddressWithoutHttp = account.blog.getTargetCredentials().getBlogName();
		String blogAddress = blogAddressWithoutHttp;
		if (!blogAddressWithoutHttp.toLowerCase().startsWith("http://"))
			blogAddress = "http://" + blogAddress;
		if (!blogAddressWithoutHttp.contains("."))
			blogAddress += ".blog.ir";
		TagNode rootNode = fetchPage(blogAddress);
		Object[] serviceNodes = rootNode.evaluateXPath("//head/link[@rel=\"service\"]/@href");
		// If the page has no such link, the XPath result is empty and indexing it throws
		// ArrayIndexOutOfBoundsException.
		return serviceNodes[0].toString();
	}

	/**
	 * Creates a fresh Abdera parser for each call and returns the root element, which is a service
	 * document or an entry depending on the body.
	 */
	public static Element parseAtomDocument(String body) {
		Abdera abdera = new Abdera();
		StringReader reader = new StringReader(body);
		org.apache.abdera.parser.Parser parser = abdera.getParser();
		org.apache.abdera.parser.ParserOptions options = parser.getDefaultParserOptions();
		org.apache.abdera.model.Document<Element> doc = parser.parse(reader, options);
		return doc.getRoot();
	}

	/**
	 * Selects how executeWithAuth and fetchBody build the password: Basic sends it as stored,
	 * Digest prefixes it with the request digest.
	 */
	public enum MigrationAuthentication {
		Basic,Digest;
	}

}
