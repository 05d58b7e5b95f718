package ir.co.telravan.simorq.commons.crypsis.api;

import java.util.List;

/**
 * Bundles several CrypsisRequest objects behind a single list getter.
 */
public interface RequestGroup {
	List<CrypsisRequest> getRequests();

}
