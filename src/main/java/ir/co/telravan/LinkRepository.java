package ir.co.telravan;

import ir.co.telravan.simorq.commons.crypsis.api.CrypsisEndpoint;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisEndpointRegistry;
import ir.co.telravan.simorq.commons.crypsis.api.CrypsisResultListener;
import ir.co.telravan.simorq.commons.crypsis.api.EndpointType;
import ir.co.telravan.simorq.commons.crypsis.config.CrypsisConfig;
import ir.co.telravan.simorq.commons.crypsis.config.CrypsisConfigHolder;
import ir.co.telravan.simorq.commons.httpclient.api.HttpRequest;
import ir.co.telravan.simorq.commons.httpclient.api.HttpResponse;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads links, one per line, from the resource or file named by the Crypsis configuration.
 */
public class LinkRepository implements CrypsisResultListener, CrypsisEndpointRegistry {

  private static final Logger LOG = LoggerFactory.getLogger(LinkRepository.class);

  /** The links by name */
  protected Map<String,CrypsisEndpoint> linksByName;
  /** Contains the links */
  protected List<CrypsisEndpoint> links;
  /** Regex pattern to extract link fields */
  protected Pattern linePattern;

  /**
   * Creates a new link repository and loads the configured links.
   */
  public LinkRepository() {
    this.linksByName = new HashMap<>();
    this.links = new ArrayList<>();

    // The line pattern is compiled from the configured link pattern, so an invalid pattern fails
    // construction with PatternSyntaxException.
    this.linePattern = Pattern.compile(CrypsisConfigHolder.getConfig().getLinkPattern());
    this.loadLinks();
  }

  /**
   * Returns the Link with this name.
   *
   * @param name The name of the Link to locate.
   * @return A Link or null if none could be found.
   */
  @Override
  public CrypsisEndpoint findEndpoint(String name) {
    return this.linksByName.get(name);
  }

  /**
   * Returns the list of links.
   * @return The links found by this repository.
   */
  @Override
  public List<CrypsisEndpoint> getEndpoints() {
    // Returns the live list, not a copy. Callers that reorder it change this repository's order.
    return this.links;
  }

  /**
   * Always accepts the link.
   *
   * @param endpoint The Link to check.
   * @return true
   */
  @Override
  public boolean acceptsEndpoint(CrypsisEndpoint endpoint) {
    // Every link is accepted, so pools using this repository never skip a link.
    return true;
  }

    /** No-op */
  @Override
  public void onResponse(HttpRequest request, HttpResponse response) { }

  /** No-op */
  @Override
  public void onUrlResponse(URL url, HttpResponse response) { }

  /**
   * Clears the links and reads them again from the configured resource or file.
   */
  protected void loadLinks() {
    links.clear();
    linksByName.clear();
    CrypsisConfig config = CrypsisConfigHolder.getConfig();
    // The links URL names the resource or file to read. Storage types other than ASSET and FILE
    // leave the repository empty.
    String urlList = config.getLinksUrl();
    switch ( config.getLinkStorageType() ) {
    case ASSET:
      try (InputStream inputStream = this.getClass().getResourceAsStream(urlList)) {
        // Any failure, including a bad line in readLinks, is logged and not rethrown. Links read
        // before the failure stay loaded.
        this.readLinks(inputStream);
      } catch (Exception ex) {
        LOG.error("Could not load links from resource : " + urlList , ex);
      }
      break;
    case FILE:
      try (InputStream inputStream = new FileInputStream(urlList)) {
        this.readLinks(inputStream);
      } catch (Exception ex) {
        LOG.error("Could not load links from file : " + urlList , ex);
      }
      break;
    default:
      break;
    }
  }
  
  protected void readLinks(InputStream inputStream) {
    
    Scanner scanner = new Scanner(inputStream);
    while (scanner.hasNextLine()) {
      String line = scanner.nextLine();
      Matcher matcher = this.linePattern.matcher(line);
      // The pattern must define six groups in this order: name, host, port, username, password,
      // type. A line it does not match, such as a blank one, is skipped.
      if ( !matcher.find() ) {
        continue;
      }
      String name = matcher.group(1);
      String proxyIp = matcher.group(2);
      String portStr = matcher.group(3);
      // An empty port becomes 0.
      if ( portStr.equals("")) {
        portStr = "0";
      }
      int port = Integer.parseInt(portStr);
      String username = matcher.group(4);
      String password = matcher.group(5);
      String typeStr = matcher.group(6);
      // The type text must match an EndpointType constant name exactly, or valueOf throws
      // IllegalArgumentException.
      EndpointType type = EndpointType.valueOf(typeStr);
      
      Endpoint endpoint = new Endpoint(name, proxyIp, port, username, password, type);
      EndpointLink result;
      switch ( type ) {
      case HTTP:
      case SOCKS:
      case DIRECT:
        {
          result = new EndpointLink(endpoint, this);
          this.links.add(result);
          // A repeated name replaces the earlier entry in linksByName, but both links stay in the
          // list.
          this.linksByName.put(name, result); }
        break;
      default:
        // Other types abort the load from this line on; the caller logs the exception.
        throw new RuntimeException("EndpointType : " + typeStr + " is not supported now.");
      }
      
    }
  }
}
