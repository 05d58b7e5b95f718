package ir.co.telravan;

import ir.co.telravan.simorq.commons.crypsis.api.CrypsisClient;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisClientFactory;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisClientListener;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisEndpoint;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisEndpointRegistry;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisProfile;
import ir.co.telravan.simorq.commons.crypsis.api.ProfileSource;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A pool of {@link CrypsisClient}s that are created from a source of {@link CrypsisProfile}s
 * and a {@link CrypsisEndpoint} source. Profiles and links are taken in rotation, and a browser
 * that is in use is not handed out again until it is closed.
 */
public class BrowserPool implements CrypsisClientListener, CrypsisClientFactory {

  /** The profiles */
  private final ProfileSource profileSource;
  /** The links */
  private final CrypsisEndpointRegistry linkSource;

  /** The profiles in rotation order */
  private List<CrypsisProfile> profiles;
  /** The links in rotation order */
  private List<CrypsisEndpoint> links;
  /** The browser created for each profile */
  private Map<CrypsisProfile,PooledBrowser> browsersByProfile;
  /** The next profile to use */
  private int profileIndex;
  /** The next link to use */
  private int linkIndex;

  /**
   * Creates a new browser pool that uses a profile source and link source to make browsers.
   * 
   * @param profileSource The profile source.
   * @param linkSource The link source.
   */
  public BrowserPool(ProfileSource profileSource, CrypsisEndpointRegistry linkSource) {
    this.profileSource = profileSource;
    this.linkSource = linkSource;
    // Profiles and links are loaded and shuffled before any client can be requested.
    this.reset();
  }

  /**
   * Reloads and shuffles the profiles and links and forgets all created browsers.
   */
  protected void reset() {
    this.profiles = this.profileSource.getProfiles();
    // Both lists are shuffled in place. LinkRepository returns its own list, so its order changes
    // too.
    Collections.shuffle(this.profiles);

    this.profileIndex = 0;
    this.links = this.linkSource.getEndpoints();
    Collections.shuffle(this.links);

    this.linkIndex = 0;
    // Existing browsers are dropped from the map here, including ones still in use.
    this.browsersByProfile = new HashMap<>();
  }

  /**
   * Returns a usable browser from this pool, creating one for the next profile if needed,
   * or null if none could be found or created.
   */
  @Override
  public synchronized CrypsisClient createDefaultClient() {

    PooledBrowser result = null;
    CrypsisProfile nextProfile;
    CrypsisEndpoint nextEndpoint;

    // With no profiles, null is returned.
    if (!profiles.isEmpty()) {
      int start = this.profileIndex;
      // Walks the profiles from profileIndex and wraps around once. With 3 profiles and
      // profileIndex 1 it tries 1, 2, 0 and stops. A profile with no browser yet gets one on the
      // next link, which ends the walk at once.
      do { 
        nextProfile = this.profiles.get(this.profileIndex);
        this.profileIndex = (this.profileIndex + 1) % this.profiles.size();

        result = this.browsersByProfile.get(nextProfile);
        if (result == null) {
          nextEndpoint = nextLink();
          // With no link there is no browser, and the profile stays without one so a later call
          // can try again.
          if (nextEndpoint == null) { result = null; }
          else {
            result = new PooledBrowser(nextEndpoint, nextProfile, this);
            this.browsersByProfile.put(nextProfile, result);
          }
          break;
        }
        //check if the browser is usable and maybe return
        //otherwise try the next browser
      } while (!isUsable(result) && this.profileIndex != start);
    }
    
    // The walk can end on a browser that is still unusable, so it is checked again. This calls
    // acceptsEndpoint once more for that browser.
    if (result != null) {
      if (isUsable(result)) { markInUse(result); }
      else { result = null; } 
    }
    return result;
  }

  /**
   * Adds a profile for the user-agent of the request, if it has one, and
   * returns a browser from this pool.
   * 
   * @param request The request whose user-agent is added as a profile.
   * @return A browser, or null if none could be created.
   */
  @Override
  public synchronized CrypsisClient createClient(HttpRequest request) {
    Objects.requireNonNull(request);

    if (request.getRequestConfig() != null) {
      // A User-Agent header value that is not a String throws ClassCastException here.
      String userAgent = request.getRequestConfig().getHeaders().get("User-Agent");
      if ( null != userAgent && !userAgent.isEmpty() ) {
        // The new profile is appended unshuffled and named after the current count, so 3 profiles
        // gives "user-3". The client returned is the next one in rotation, not necessarily this
        // profile's.
        profiles.add(new BrowserProfile("user-"+profiles.size(), userAgent));
      }
    }
    
    return createDefaultClient();
  }

 
  /**
   * Flags a browser as being used.
   * 
   * @param browser The pooled browser to mark.
   */
  protected void markInUse(PooledBrowser browser) {
    // Within this class, both flag changes happen only inside synchronized methods, under the
    // pool's lock.
    browser.inUse = true;
  }

  /**
   * Flags a browser as being free for use.
   * 
   * @param browser The pooled browser to unmark.
   */
  protected void markFree(PooledBrowser browser) {
    browser.inUse = false;
  }

  /**
   * Determines whether a browser is not in use and its link is accepted by the link source.
   * 
   * @param browser The browser to check.
   * @return True if the browser can be used.
   */
  protected boolean isUsable(PooledBrowser browser) {
    // acceptsEndpoint acts as the link source's acceptance check; LinkRepository always answers
    // true.
    return !browser.inUse && linkSource.acceptsEndpoint(browser.getEndpoint());
  }

  /**
   * Returns the next link in rotation that the link source accepts, or the last one
   * tried if none is accepted.
   * 
   * @return The next link, or null if there are no links
   */
  protected CrypsisEndpoint nextLink() {
    CrypsisEndpoint endpoint = null;
    
    if ( null != this.links && !this.links.isEmpty() ) {
      int start = this.linkIndex;
      do {
        endpoint = this.links.get(this.linkIndex);
        // Same wrap-around walk as for profiles. If no link is accepted, the last one tried is
        // returned anyway.
        this.linkIndex = (this.linkIndex + 1) % this.links.size();
      } while (!this.linkSource.acceptsEndpoint(endpoint) && this.linkIndex != start);
    }

    return endpoint;
  }

  /** No-op */
  @Override
  public synchronized void onResponse(CrypsisClient client, HttpRequest request, HttpResponse response) {}

  /** Marks the browser as free */
  @Override
  public synchronized void onClose(CrypsisClient client) {
    Objects.requireNonNull(client);
    // Only PooledBrowser clients may be passed here; any other client throws ClassCastException.
    markFree((PooledBrowser)client);
  }

}
