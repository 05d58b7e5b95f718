/*
 * Redirect policy for AtomHttpHelper's client that extends the library default: any 301 or 302
 * response is treated as a redirect, including for requests the default policy would not follow.
 */
package ir.co.telravan.desktop.migration.core.uploader;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.protocol.HttpContext;

class AtomRedirectStrategy extends DefaultRedirectStrategy {
	final AtomHttpHelper helper;
	AtomRedirectStrategy(AtomHttpHelper helper){
		this.helper=helper;
	}

	@Override
	public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context) {
		boolean isRedirect = false;
		try {
			// A ProtocolException from the default check is logged and counted as no redirect, so
			// the status-code check below still runs.
			isRedirect = super.isRedirected(request, response, context);
		} catch (ProtocolException e) {
			AtomHttpHelper.logger.error("failed to create HttpClient", e);
		}
		if (!isRedirect) {
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == 301 || responseCode == 302) {
				return true;
			}
		}
		return isRedirect;
	}
}
