/*
 * File-backed resource store, used through one shared instance, that maps each resource to its
 * file for reading, writing, deleting and opening streams. Images are decoded with ImageIO and
 * kept in memory keyed by absolute path, so each file is decoded at most once per process. Most
 * failures are logged instead of thrown: the stream openers return null, write returns false, and
 * a failed image load yields a small blank placeholder.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.common.resource.api.ImageResource;
import ir.co.telravan.desktop.common.resource.api.Resource;
import ir.co.telravan.desktop.common.resource.api.ResourceStore;
import ir.co.telravan.desktop.common.resource.api.TextResource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LocalResourceProvider implements ResourceStore {

  private static final LocalResourceProvider INSTANCE = new LocalResourceProvider();

  private static final Logger LOG = LoggerFactory.getLogger(LocalResourceProvider.class);

  /**
   * Entries are never removed, and the placeholder from a failed load is cached too. A file that
   * becomes readable later is therefore not decoded again until the process restarts.
   */
  private Map<String, BufferedImage> imageCache = new HashMap<>();

  private LocalResourceProvider() {}

  public static LocalResourceProvider getInstance() {
    return INSTANCE;
  }
  @Override
  public InputStream openInput(Resource<?> resource) {

    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(resource.getFile());
    } catch (FileNotFoundException e) {
      logLoadError(e, resource.getFile());
    }

    return inputStream;
  }

  @Override
  public BufferedImage readImage(ImageResource imageResource) {
    // A resource of any other type yields null, and no decoding is attempted.
    if (imageResource.getResourceType() != Resource.ResourceType.IMAGE) {
      return null;
    }

    // On a cache hit the stored image is returned; on a miss it is decoded once and stored under
    // the same key.
    if (imageCache.containsKey(imageResource.getFile().getAbsolutePath())) {
      return imageCache.get(imageResource.getFile().getAbsolutePath());
    } else {
      LOG.debug("Loading image resource : " + imageResource);
      BufferedImage bi = readImage(imageResource.getFile());
      imageCache.put(imageResource.getFile().getAbsolutePath(), bi);
      LOG.debug("Done loading " + imageResource);
      return bi;
    }
  }

  private BufferedImage readImage(File resourceFile) {

    try {
      LOG.trace("Loading Image " + resourceFile.getAbsolutePath());
      BufferedImage bufferedImage = ImageIO.read(resourceFile);
      LOG.trace(resourceFile.getAbsolutePath() + " Loaded.");
      return bufferedImage;

    } catch (Exception e) {
      logLoadError(e, resourceFile);
      // A 2×2 image whose pixels are all zero, and therefore fully transparent, is returned
      // instead of null. Callers that draw or measure the image keep working.
      return new BufferedImage(2, 2, BufferedImage.TYPE_4BYTE_ABGR);
    }
  }

  @Override
  public boolean write(Resource<?> resource, String data) {
    File file = resource.getFile();
    OutputStreamWriter writer = null;

    try {
      // The stream is not opened in append mode, so existing content is replaced, and the text is
      // encoded as UTF-8.
      writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
      writer.write(data);
      // Closing flushes the buffered encoder into the file before success is reported.
      writer.close();
      return true;
    } catch (IOException e) {
      LOG.error("An exception occurred in writing data into the resource "+file, e);
    }

    return false;
  }

  /***
   * Checks whether the resource exists.
   *
   * @return true if the resource exists, false otherwise.
   */
  public boolean exists(Resource<?> resource) {
    return resource.getFile().exists();
  }

  private static void logLoadError(Exception e, File file) {
    LOG.error("Could not load " + file.getAbsolutePath() + "" + e.getMessage(), e);
  }

  @Override
  public String readText(TextResource textResource) {

    InputStream inputStream = openInput(textResource);
    if (inputStream == null) {
      return null;
    }
    // Lines are rejoined with "\n" only between them, so CRLF endings become LF and a trailing
    // newline is dropped. For example, "a\r\nb\n" reads back as "a\nb".
    Scanner sc = new Scanner(inputStream, "UTF-8");
    StringBuffer sb = new StringBuffer();
    while (sc.hasNextLine()) {
      sb.append(sc.nextLine());
      if (sc.hasNextLine()) {
        sb.append("\n");
      }
    }
    sc.close();

    try {
      inputStream.close();
    } catch (IOException e) {
      LOG.warn("Exception in closing stream", e);
    }

    return sb.toString();
  }

  @Override
  public OutputStream openOutput(Resource<?> resource) {

    FileOutputStream outputStream = null;
    try {
      outputStream = new FileOutputStream(resource.getFile());
    } catch (FileNotFoundException e) {
      LOG.warn("Could not create output stream from"+resource.getFile().getAbsolutePath(), e);
    }
    return outputStream;
  }


  @Override
  public boolean delete(Resource<?> resource) {

    // Returns false when the file is absent or cannot be removed.
    return resource.getFile().delete();
  }

  @Override
  public void createParentDirectories(Resource<?> resource) {
    File fParent = resource.getFile().getParentFile();

    if (!fParent.exists()) {
      // mkdirs creates every missing level of the path, not just the last one.
      fParent.mkdirs();
    }
  }

}
