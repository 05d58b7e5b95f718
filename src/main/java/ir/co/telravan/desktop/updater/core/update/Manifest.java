package ir.co.telravan.desktop.updater.core.update;

import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The registry of files used in this application. What follows is supposed to be the manifest file.
 * <pre>
 * {@code
 * <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
 * <manifest version="2.0">
 *    <resource path="firstFile.jar" crc="-1434562335" size="123" url="/firstFile.jar" immediate="true"/>
 *    <resource path="secondFile.jar" crc="-1434562334" size="456" url="/somwhere/else/secondFile.jar"/>
 * </manifest>
 * }
 * </pre>
 * <p>These attributes are also part of the manifest file:</p>
 * <ul>
 *     <li><b>CURRENT_VERSION</b> most up to date version of this structure.</li>
 *     <li><b>version</b> version of this manifest file.</li>
 *     <li><b>resources</b> list of resources in this manifest.</li>
 * </ul>
 *
 * @see Resource
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Manifest {

  /**
   * The most updated version of this structure.
   */
  public static float CURRENT_VERSION = 2.0f;
  /**
   * Shared value that marks an added resource in a diff. It is never used as a key, so one
   * instance is enough.
   */
  private static final AbsentResource FAKE = new AbsentResource();
  /**
   * The version of this manifest
   */
  @XmlAttribute(required = true)
  float version;
  /**
   * The list of resources.
   */
  @XmlElementRef
  List<Resource> resources;

  /**
   * No args constructor.
   */
  public Manifest() {
  }

  /**
   * It reads the manifest file from the {@linkplain Reader reader} object.
   *
   * @param reader the reader object
   * @return the new manifest object
   * @throws JAXBException if the parse or unmarshal was not successful.
   */
  public static Manifest read(Reader reader) throws JAXBException {
    // Both classes are listed so the @XmlElementRef list can bind resource elements.
    JAXBContext jaxbContext = JAXBContext.newInstance(Manifest.class, Resource.class);
    Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
    // DTDs and external entities are disabled, the manifest may come from a remote site
    XMLInputFactory inputFactory = XMLInputFactory.newFactory();
    inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    try {
      XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(reader);
      return (Manifest) unmarshaller.unmarshal(xmlReader);
    } catch (XMLStreamException ex) {
      // Wrapped so callers only have to handle JAXBException.
      throw new JAXBException(ex);
    }
  }

  /**
   * Constructor.
   *
   * @param resources list of resources.
   */
  public Manifest(List<Resource> resources) {
    super();
    this.resources = resources;
    // Manifests built in code are always stamped with the current structure version.
    this.version = CURRENT_VERSION;
  }

  /**
   * Returns list of resources.
   *
   * @return the list of resources.
   */
  public List<Resource> getResources() {
    // The field itself is returned, so changing the list changes this manifest.
    return resources;
  }

  /**
   * Writes current manifest to {@linkplain Writer writer} object as an xml string.
   *
   * @param writer the writer object.
   * @throws JAXBException in case of marshal or save issues.
   */
  public void write(Writer writer) throws JAXBException {
    final JAXBContext jaxbContext = JAXBContext.newInstance(Manifest.class, Resource.class);
    final Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    jaxbMarshaller.marshal(this, writer);
  }

  /**
   * This is where {@linkplain Updater updater} comes in. It takes the current manifest and compare it with the new one that
   * is downloaded. It results in finding out the changes in this application that should eventually appear in the new version.
   * <p>
   * These changes are expressed by a map whose keys are resources of the new manifest and whose values are resources of
   * this manifest; unaltered resources, if any, will not appear in this map.
   * Placeholders are used instead of null; a placeholder key indicates that the resource in the value is removed,
   * while a placeholder value, the {@linkplain #FAKE fake constant}, indicates that the resource in the key is added.
   *
   * @param manifest the target manifest object
   * @return the diff results as a map.
   */
  public Map<Resource, Resource> diff(Manifest manifest) {
    Map<Resource, Resource> diffResult = new HashMap<Resource, Resource>();
    Set<Resource> handled = new HashSet<Resource>();
    for (Resource sourceResource : this.resources) {
      // Null when the new manifest has no resource with this path. Paths are expected to be
      // unique, and the first match wins.
      Resource targetResource = manifest.findCorresponding(sourceResource);
      // Records matched targets by identity, so the second loop only sees target resources that no
      // source resource matched.
      handled.add(targetResource);
      if (targetResource == null) {
        // Each removal gets a fresh placeholder key. Resource keeps identity equality, so a single
        // shared key would let each removal overwrite the previous one.
        diffResult.put(new AbsentResource(), sourceResource);
      } else if (targetResource.hasChanged(sourceResource)) {
        diffResult.put(targetResource, sourceResource);
      }
    }
    // Target resources left unmatched are additions and get the FAKE value.
    for (Resource targetResource : manifest.resources) {
      if (!handled.contains(targetResource)) {
        diffResult.put(targetResource, FAKE);
      }
    }
    return diffResult;
  }

  /**
   * Finds resource with the same path as of source resource.
   *
   * @param sourceResource the source resource.
   * @return the resource itself or {@code null}.
   */
  public Resource findCorresponding(Resource sourceResource) {
    for (Resource targetResource : resources) {
      // Exact string comparison: "lib/a.jar" and "lib\a.jar" count as different resources.
      if (targetResource.getPath().equals(sourceResource.getPath())) {
        return targetResource;
      }
    }
    return null;
  }
}
