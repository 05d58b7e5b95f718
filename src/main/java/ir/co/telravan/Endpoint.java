/*
 * Holds the six values that describe one link, set once in the constructor and returned unchanged
 * by the getters, with no checks on any of them. LinkRepository builds one for each matched line
 * and uses port 0 when the port field is empty. EndpointLink then copies the host, port,
 * credentials and type into its proxy settings.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.commons.crypsis.api.EndpointInfo;
import ir.co.telravan.simorq.commons.crypsis.api.EndpointType;

/**
 * Default implementation of {@link EndpointInfo}, it contains the name, host, port,
 * username, password and type of an endpoint.
 */
public class Endpoint implements EndpointInfo {

  protected final String name;
  protected final String host;
  protected final int port;
  protected final String username;
  protected final String password;
  protected final EndpointType type;
  
  public Endpoint(String name, String host, int port, String username, String password, EndpointType type) {
    this.name = name;
    this.host = host;
    this.port = port;
    this.username = username;
    this.password = password;
    this.type = type;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public String getHost() {
    return this.host;
  }

  @Override
  public int getPort() {
    return this.port;
  }

  @Override
  public String getUsername() {
    return this.username;
  }

  @Override
  public String getPassword() {
    return this.password;
  }

  @Override
  public EndpointType getType() {
    return this.type;
  }
}
