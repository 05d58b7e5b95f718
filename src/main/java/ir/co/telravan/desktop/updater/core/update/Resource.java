package ir.co.telravan.desktop.updater.core.update;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The file used as the part of the manifest file, every file has a representation of the structured data in this class.
 * <p>
 * This is what a resource looks like in an XML:
 * <pre>
 * {@code
 * <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
 * <resource path="relative/to/parent/" url="url/to/location/on/network" crc="12345" size="123456" immediate="true"/>
 * }
 * </pre>
 * Note that the host name is not part of the url. This way the update site defined in the
 * root of the manifest file could be shared among all of the application resources.
 * <p>
 * Also the path is relative to the parent directory in respect to the manifest file. It might be
 * worth mentioned that each resource should have only one location in a given manifest file. There will
 * be no issues if the application needs to look up files in random paths, it just needs to update their
 * location using the manifest file before opening them with {@linkplain java.io.File file api}.
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Resource {

  /**
   * The path is the key diff uses to pair old and new resources.
   */
  @XmlAttribute(required = true)
  private String path;
  /**
   * A crc of -1 makes hasChanged always report a change and makes downloads skip crc verification.
   */
  @XmlAttribute(required = true)
  private long crc;
  /**
   * A missing size reads as 0 and adds nothing to the total in checkAvailable.
   */
  @XmlAttribute
  private long size;
  /**
   * Boxed so that a missing attribute stays null; isImmediate treats null as false.
   */
  @XmlAttribute
  private Boolean immediate;
  /**
   * A null url makes Updater build the url from the path instead.
   */
  @XmlAttribute
  private String url;

  /**
   * No args constructor.
   */
  public Resource() {
  }

  /**
   * Constructor.
   *
   * @param path      the relative path of this resource.
   * @param crc       the crc value computed for this resource.
   * @param url       the network location of this resource.
   * @param size      the size of this resource file.
   * @param immediate immediate flag; used if this resource is independent of the application binaries.
   */
  public Resource(String path, String url,
                  long crc, long size, Boolean immediate) {
    super();
    this.path = path;
    this.url = url;
    this.crc = crc;
    this.size = size;
    this.immediate = immediate;
  }

  /**
   * Returns the relative path for this resource.
   *
   * @return the relative path
   */
  public String getPath() {
    return path;
  }

  /**
   * Returns url that refers to this resource file.
   *
   * @return the url that refers to this resource.
   */
  public String getUrl() {
    return url;
  }

  /**
   * Sets the url of this resource.
   *
   * @param url the url for the resource.
   */
  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * Tells the status of this resource. Resources could be absent or present;
   * present resources are those which has actual file.
   *
   * @return the status of resource file.
   */
  public boolean isPresent() {
    // Overridden only by the diff placeholder, which reports false.
    return true;
  }

  /**
   * Tells if the application has an instant access to this resource.
   *
   * @return immediate flag.
   */
  public boolean isImmediate() {
    // True only for an explicit true. Null and false both give false.
    return !(immediate == null || !immediate);
  }

  /**
   * Returns the crc value of this resource.
   *
   * @return the crc value of this resource.
   */
  public long getCrc() {
    return crc;
  }

  /**
   * Returns the size of this resource.
   *
   * @return the size of this resource.
   */
  public long getSize() {
    return size;
  }

  /**
   * Returns the {@linkplain Path path} to this resource. The path will be
   * relative to the parent directory which in {@linkplain Updater} instance
   * refers to any file location in the download directory.
   *
   * @return the relative path to this resource.
   */
  public Path getFullPath() {
    // Built with platform separators and expected to be relative. Updater rejects paths that
    // escape its directories.
    return Paths.get(path);
  }

  /**
   * It computes if the current resource is updated or not; this process is done
   * by comparing crc values of source resource with the compared resource.
   *
   * @param sourceRes the source resource.
   * @return {@code true} if the resource is changed.
   */
  public boolean hasChanged(Resource sourceRes) {
    // updated if crc is -1, the crc is changed or the immediate flag is changed
    return crc == -1 || crc != sourceRes.getCrc() || isImmediate() != sourceRes.isImmediate();
  }

}
