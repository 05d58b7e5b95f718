/*
 * Header name constants, so code that builds or reads headers uses a single spelling for each
 * name.
 */
package ir.co.telravan.simorq.commons.httpclient.api;

public class HttpHeaders {
	public static final String USER_AGENT = "User-Agent";
	public static final String ACCEPT = "Accept";
	public static final String ACCEPT_ENCODING = "Accept-Encoding";
	public static final String ACCEPT_LANGUAGE = "Accept-Language";
	public static final String COOKIE = "Cookie";
	public static final String SET_COOKIE = "Set-Cookie";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_DISPOSITION = "Content-Disposition";
	public static final String CONTENT_LENGTH = "Content-Length";
	public static final String CONTENT_MD5 = "Content-Md5";
	public static final String CONNECTION = "Connection";
	public static final String REFERER = "Referer";
	public static final String ORIGIN = "Origin";
	/**
	 * Under HTTP, Location carries the target of a redirect response.
	 */
	public static final String LOCATION = "Location";
	/**
	 * Under HTTP, If-Modified-Since goes on a request and is compared with the resource's
	 * Last-Modified time.
	 */
	public static final String IF_MODIFIED_SINCE = "If-Modified-Since";
	public static final String LAST_MODIFIED = "Last-Modified";
	public static final String EXPIRES = "Expires";
}
