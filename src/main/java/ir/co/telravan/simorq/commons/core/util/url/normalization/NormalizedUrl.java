package ir.co.telravan.simorq.commons.core.util.url.normalization;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parsing an URL, get its major information and normalizing it.
 * The public constructors require an Url that java.net.URL accepts; a missing protocol is replaced by
 * {@link Protocol#DEFAULT}. After that all additional information about an Url can be retrieved. The following
 * information can be read on an URI:
 * <ul>
 *  <li>the original URI, as given to this NormalizedUrl</li>
 *  <li>the protocol, one of HTTP, HTTPS and FTP</li>
 *  <li>host name</li>
 *  <li>port</li>
 *  <li>query string part, i.e. all GET attributes</li>
 *  <li>fragment</li>
 *  <li>the normalized version of the given URI</li>
 * </ul>
 *
 * You can customize of your URL normalization by passing additional parameters to the constructor (like the
 * trailing slash etc.).
 */
public class NormalizedUrl {
	private String original;
	private URL url;
	private Protocol protocol;
	private HostInfo hostInfo;
	private String path;
	private String query;
	private String normalizedUrl;
	private String key;
	private boolean normalized;
	private boolean trailingSlash;
	private boolean useSubdomain;

    private static final Logger log = LoggerFactory.getLogger(NormalizedUrl.class);

	/**
	 * Leaves every field null or false; only usable after the fields are set within the package.
	 */
	NormalizedUrl() {}

	/**
	 * Initialize an editable url instance by an URL string and setting the normalization settings to its default.
	 * @param uri
	 * @throws UnsupportedEncodingException
	 * @throws MalformedURLException
	 */
	public NormalizedUrl(String uri) throws UnsupportedEncodingException, MalformedURLException {
		// Defaults: default file names are stripped from the path and subdomains are not used.
		useSubdomain = false;
		trailingSlash = true;
		init(uri, trailingSlash, useSubdomain); // URI Check, decoding is done here for each constructor
	}

	/**
	 * Initialize an editable url instance by an URL string and setting the normalization settings as given.
	 * @param uri
	 * @param trailingSlash
	 * @param useSubdomain
	 * @throws UnsupportedEncodingException
	 * @throws MalformedURLException
	 */
	public NormalizedUrl(String uri, boolean trailingSlash, boolean useSubdomain)
			throws UnsupportedEncodingException, MalformedURLException {
		init(uri, trailingSlash, useSubdomain); // URI Check, decoding is done here for each constructor
	}

	private void init(String uri, boolean trailingSlash, boolean useSubdomain)
			throws UnsupportedEncodingException, MalformedURLException {
		this.original = uri;
		this.trailingSlash = trailingSlash;
		this.useSubdomain = useSubdomain;
		// The whole URL is decoded and lower-cased before parsing, path and query included; '+'
		// becomes a space, and a URL with a bad '%' escape, such as a stray '%', is kept undecoded.
		try {
			uri = URLDecoder.decode(uri, "utf-8");
		} catch (IllegalArgumentException e) {
			// kept as given
		}
		uri = uri.toLowerCase();
		protocol = Protocol.fromUrl(uri);
		if (protocol == null) {
			uri = Protocol.DEFAULT.appearance() + uri;
			protocol = Protocol.DEFAULT;
		}
		url = new URL(uri);
	}

	/**
	 * @return the URL string as given to the constructor
	 */
	public String getOriginal() {
		return this.original;
	}

	/**
	 * @return URL's scheme
	 */
	public Protocol getProtocol() {
		return this.protocol;
	}

	public String getUserInfo() {
		return this.url.getUserInfo();
	}

	/**
	 * Built on first use with the subdomain setting given at construction, then reused.
	 */
	private HostInfo getHostInfo() {
		if (this.hostInfo == null) {
			this.hostInfo = new HostInfo(this.url.getHost(), this.useSubdomain);
		}
		return this.hostInfo;
	}

	/**
	 * @return the host name as returned by {@link HostInfo#getHost}
	 */
	public String getHost() {
		return getHostInfo().getHost();
	}
	/**
	 * @return the domain name as returned by {@link HostInfo#getDomain}
	 */
	public String getDomain() {
		return getHostInfo().getDomain();
	}

	/**
	 * @return the suffix as returned by {@link HostInfo#getSuffix}
	 */
	public String getSuffix() {
		return getHostInfo().getSuffix();
	}

    /**
     * @return the remainder as returned by {@link HostInfo#getRemainder}
     */
    public String getRemainder() {
        return getHostInfo().getRemainder();
    }


    /**
     * @return whether the host is a subdomain, as returned by {@link HostInfo#isSubdomain}
     */
	public boolean isSubdomain() {
		return getHostInfo().isSubdomain();
	}

    /**
     * @return the port or -1 if no port is explicitly specified
     */
	public int getPort() {
		return this.url.getPort();
	}

	/**
	 * @return The normalized fully qualified domain and path
	 */
	public String getNormalizedKey(){
		// Getters trigger normalization lazily and return null if it failed.
		normalize();
		return key;
	}
	public String getPath() {
		normalize();
		return path;
	}

	public String getQuery() {
		normalize();
		return query;
	}

	public String getFragment() {
		// Read from the decoded, lower-cased URL; the fragment is not part of the normalized form.
		return url.getRef();
	}

	/**
	 * Normalization of the URI, regarding the settings given in constructor; the protocol, the host, a non-default
	 * port, path and query parts are taken.
	 * @return normalized Url
	 */
	public String getNormalized() {
		normalize();
		return this.normalizedUrl;
	}

	/**
	 * Lazily computes the normalized URL, path, query and key once.
	 */
    private void normalize() {
        try {
            if (normalized) {
                return;
            }
            String _query = url.getQuery();
            String _path = url.getPath();
            int _port = url.getPort();

            try {
                // normalize() removes "." and ".." segments, e.g. "/a/./b/../c" becomes "/a/c"; on
                // a syntax error the raw URL parts are kept.
                URI tmp = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), _port, _path, _query, url.getRef());
                tmp = tmp.normalize();
                _query = tmp.getQuery();
                _port = tmp.getPort();
                _path = tmp.getPath();
            } catch (URISyntaxException e) {
                log.error("URISyntaxException", e);
            }
            StringBuilder builder = new StringBuilder(200);
            // now retrieve the result string
            builder.append(getProtocol().appearance());
            builder.append(getHostInfo().getHost());
            if ((getProtocol().defaultPort() != _port) && (_port != -1)) {
                builder.append(':').append(_port);
            }
            // Default file names are stripped only when there is no query: "/a/index.html" becomes
            // "/a/", but "/a/index.html?x=1" keeps the file.
            path = PathNormalizer.normalize(_path, (StringUtils.isEmpty(_query)) ? this.trailingSlash : false);
            if (!StringUtils.isEmpty(path)) {
                builder.append(path);
            }
            query = QueryNormalizer.normalize(_query);
            if (!StringUtils.isEmpty(query)) {
                builder.append("?").append(query);
            }
            normalizedUrl = builder.toString();
            key = getHostInfo().getHost() + StringUtils.defaultString(path);
            this.normalized = true;
        } catch (Exception e) {
			log.info("Failed to parse URL due to " + e.getMessage() + " on url :" + url);
		}
    }

    /**
     * Percent-encodes as UTF-8 with space as %20, '*' as %2A and '~' left literal: "a b*~" gives
     * "a%20b%2A~".
     */
    static String encode(String part) {
		try {
			return URLEncoder.encode(part, "UTF-8")
					.replace("+", "%20")
					.replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			return part; // UTF-8 is always supported
		}
	}

	/**
	 * Check if this URI can be parsed and normalized in this class, as decided by {@link HostInfo#isValid}.
	 * @param uri the URI that is checked
	 * @return true iff the URI can be normalized
	 */

	public static boolean isValid(final String uri) {
        return HostInfo.isValid(uri);
    }

    @Override
    public String toString() {
        // Uses the upper-case constant name rather than appearance(), and triggers normalization
        // through getPath and getQuery.
        return StringUtils.defaultIfBlank(protocol.name(),"")+"://"+StringUtils.defaultIfBlank(getHost(),"")+(StringUtils.isBlank(getPath()) && StringUtils.isBlank(getQuery()) ? "" : "/")+StringUtils.defaultIfBlank(getPath(),"")+(StringUtils.isBlank(getQuery()) ? "":"?")+StringUtils.defaultIfBlank(getQuery(),"");
    }
}
