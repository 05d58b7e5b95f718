package ir.co.telravan.simorq.commons.crypsis.api;

import java.util.List;

/**
 * Bundles several CrypsisProfile objects behind a single list getter.
 */
public interface ProfileSource {
	List<CrypsisProfile> getProfiles();

}
