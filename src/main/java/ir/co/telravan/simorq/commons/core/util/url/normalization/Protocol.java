package ir.co.telravan.simorq.commons.core.util.url.normalization;

import org.apache.commons.lang3.StringUtils;

/**
 * Easily manage supported protocols.
 */
public enum Protocol {
	HTTP("http", "http://", 80),
	HTTPS("https", "https://", 443),
	FTP("ftp", "ftp://", 21);

	private final String protocolName; // Everything in lowercase
	private final int defaultPort;
	private final String appearance; // In lower case, with scheme appendix

	/**
	 * Used by NormalizedUrl when a URL starts with none of the known scheme prefixes.
	 */
	public static final Protocol DEFAULT = HTTP;


	/**
	 * Initialize a protocol enumeration.
	 * @param protocolName name, like "ftp", "http"
	 * @param appearance standard appearance in URI, like "http://"
	 * @param defaultPort default port of the protocol, e.g. 80 for HTTP
	 */
	Protocol(String protocolName, String appearance, int defaultPort) {
		this.protocolName = protocolName;
		this.appearance = appearance;
		this.defaultPort = defaultPort;
	}

	public String protocolName() {
		return protocolName;
	}

	public String appearance() {
		return appearance;
	}

	public int defaultPort() {
		return defaultPort;
	}

	/**
	 * Retrieve the protocol by its name, like "ftp" or "HTTP".
	 * @param protocolName
	 * @return the matched protocol or null otherwise
	 */
	public static Protocol fromString(String protocolName) {
		// Null or empty names give null; matching ignores case, so "HTTP" and "http" both give
		// HTTP.
		if (!StringUtils.isEmpty(protocolName)) {
			for (Protocol protocol : values()) {
				if (protocolName.equalsIgnoreCase(protocol.protocolName)) {
					return protocol;
				}
			}
		}
		return null;
	}

	/**
	 * Get the protocol from file path beginning the protocol.
	 * @param filePathBeginningWithProtocol starting with something like "http://",
	 * case insensitive
	 * @return the matched protocol or null otherwise
	 */
	public static Protocol fromUrl(String filePathBeginningWithProtocol) {
		if (!StringUtils.isEmpty(filePathBeginningWithProtocol)) {
			String filePathWithoutSpecialCars = filePathBeginningWithProtocol.toLowerCase();
			for (Protocol protocol : values()) {
				if (filePathWithoutSpecialCars.startsWith(protocol.appearance)) {
					return protocol;
				}
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		// Returns the lower-case name, so HTTPS prints as "https", not as the constant name.
		return protocolName;
	}
}
