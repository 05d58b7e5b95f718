package ir.co.telravan.desktop.updater.core.update;

import java.io.Reader;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.SneakyThrows;

/**
 * This class represents the meta data used for transmitting the manifest file. It indicates how
 * manifest file is kept in the application and how to find it the updated one.
 * <p>
 * The manifest file could be located at another location, possibly the remote one.
 *
 * <pre>
 * {@code
 * <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
 * <meta manifestUrl="remote/path/to/manifest/file.xml" updateSite="url/to/remote/location" crc="12345" lastModified="blah"/>
 * }
 * </pre>
 * <p>
 * The attributes of this file are:
 * <ul>
 * <li><b>manifestUrl</b> the URL of manifest file that is used for updates.</li>
 * <li><b>updateSite</b> The root URL for all the downloads, resource locations are appended to this URL.</li>
 * <li><b>crc</b> the crc 32 code of the manifest file.</li>
 * <li><b>lastModified</b> the information about the last modification of the manifest file.</li>
 * </ul>
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Meta {

  @XmlAttribute(required = true)
  private String manifestUrl;
  @XmlAttribute(required = true)
  private String updateSite;
  @XmlAttribute(required = true)
  private String lastModified;
  /**
   * Compared against the crc32 of the manifest file, which fits in a long.
   */
  @XmlAttribute(required = true)
  private long crc;

  /**
   * No args constructor.
   */
  public Meta() {
  }

  /**
   * Constructor.
   *
   * @param manifestUrl  the manifest url
   * @param updateSite   the update site
   * @param lastModified the last  modified meta information
   * @param crc          the crc code on manifest file
   */
  public Meta(String manifestUrl, String updateSite, String lastModified, long crc) {
    // Values are stored as given; nothing here checks for null.
    this.manifestUrl = manifestUrl;
    this.updateSite = updateSite;
    this.lastModified = lastModified;
    this.crc = crc;
  }

  /**
   * Returns the url for the manifest file.
   *
   * @return the url for the manifest file.
   */
  public String getManifestUrl() {
    return manifestUrl;
  }

  /**
   * Returns the root url for downloads.
   *
   * @return the root url for all downloads.
   */
  public String getUpdateSite() {
    // Resource urls are appended by plain string concatenation, so the separator between site and
    // url has to come from one of the two.
    return updateSite;
  }

  /**
   * Returns last modified meta information.
   *
   * @return the last modified meta information.
   */
  public String getLastModified() {
    // Sent verbatim as the If-Modified-Since header when the remote manifest is requested.
    return lastModified;
  }

  /**
   * Returns the crc value of this manifest file.
   *
   * @return the crc value of this manifest file.
   */
  public long getCrc() {
    return crc;
  }

  /**
   * Writes the meta object to the {@linkplain Writer writer}.
   *
   * @param writer the writer object.
   * @throws JAXBException if marshal or save issues occur.
   */
  public void write(Writer writer) throws JAXBException {
    // Only Meta is bound, because the meta file holds no nested elements.
    JAXBContext jaxbContext = JAXBContext.newInstance(Meta.class);
    final Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    jaxbMarshaller.marshal(this, writer);
  }

  /**
   * Reads a new meta file from the {@linkplain Reader reader} object.
   *
   * @param reader the reader object.
   * @return the new meta object.
   * @throws JAXBException if unmarshal issues occur.
   */
  @SneakyThrows
  public static Meta read(Reader reader) {
    // @SneakyThrows lets JAXBException escape unchecked even though the method declares no throws
    // clause. Callers must catch it themselves.
    JAXBContext jaxbContext = JAXBContext.newInstance(Meta.class);
    Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
    return (Meta) unmarshaller.unmarshal(reader);
  }

}
