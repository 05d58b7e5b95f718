/*
 * Operations for reading and writing resources: text and images as values, raw input and output
 * streams, string writes, existence checks, deletion and creating a resource's parent directories.
 */
package ir.co.telravan.desktop.common.resource.api;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;

public interface ResourceStore {

   String readText(TextResource resource);

   InputStream openInput(Resource<?> resource);

   OutputStream openOutput(Resource<?> resource);

   boolean write(Resource<?> resource, String value);

   BufferedImage readImage(ImageResource resource);

   boolean exists(Resource<?> resource);

   boolean delete(Resource<?> resource);

   void createParentDirectories(Resource<?> resource);

}
