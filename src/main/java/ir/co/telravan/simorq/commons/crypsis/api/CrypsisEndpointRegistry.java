package ir.co.telravan.simorq.commons.crypsis.api;

import java.util.List;

/**
 * Endpoints are found by name; removal reports its outcome as a boolean.
 */
public interface CrypsisEndpointRegistry {
	CrypsisEndpoint findEndpoint(String name);

	List<CrypsisEndpoint> getEndpoints();

	boolean removeEndpoint(CrypsisEndpoint endpoint);
}
