/*
 * Adds an inUse flag to Browser. BrowserPool sets the flag when it hands the browser out, and
 * clears it in onClose, which runs when the browser is closed because the pool is its listener.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.crypsis.api.CrypsisClientListener;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisEndpoint;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisProfile;

public class PooledBrowser extends Browser {
  
  /* Set to true iff this browser is being used */
  protected boolean inUse; 

  public PooledBrowser(CrypsisEndpoint link, CrypsisProfile profile, CrypsisClientListener listener) {
    super(link, profile, listener);
  }
}
