/*
 * A typed loaded value together with its backing file and a resource kind.
 */
package ir.co.telravan.desktop.common.resource.api;

import java.io.File;

public interface Resource<T> {

   public T getValue();

   public ResourceType getResourceType();

   public File getFile();

   public enum ResourceType {
      IMAGE, TEXT, YAML, XML;
   }

}
