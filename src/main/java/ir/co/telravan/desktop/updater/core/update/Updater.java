package ir.co.telravan.desktop.updater.core.update;

import ir.co.telravan.DownloadListener;
import ir.co.telravan.DownloadResult;
import ir.co.telravan.DownloadException;
import ir.co.telravan.DownloadUtils;
import ir.co.telravan.Downloader;
import ir.co.telravan.NoOpDownloadListener;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.JAXBException;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * After downloading the updated manifest file, the next step of the software update is to download and store the new resources along with a change file.
 *
 * <p>
 * Each line of the change file names one resource: a line starting with {@code +} marks the resource for update,
 * a line starting with {@code -} marks it for deletion. Immediate resources are moved into the working directory
 * right away and are not listed.
 */
public class Updater {

  private static final Logger logger = LoggerFactory.getLogger(Updater.class);

  /**
   * Names the local manifest in the work directory, and also the downloaded one in the update
   * directory.
   */
  public static final Path MANIFEST_PATH = Paths.get("manifest.xml");

  public static final Path META_PATH = Paths.get("manifest.meta.xml");

  public static final Charset CHARSET = Charset.forName("UTF-8");

  public static final String UPDATE_DIR = "update";

  /**
   * Lives in the update directory and holds one "+" or "-" line per entry.
   */
  private static final String CHANGES_FILE = "changes";

  /**
   * Current working directory for the app.
   */
  private final Path workDir;

  /**
   * Every download is staged here before it is moved or listed.
   */
  private final Path updateDir;

  private final Downloader downloader;

  /**
   * Null when the local manifest is invalid XML. checkAvailable then fails inside its catch and
   * returns 0.
   */
  private Manifest localManifest;

  /**
   * Set by checkAvailable. downloadResources and writeChanges both depend on it.
   */
  private Map<Resource, Resource> pendingChanges;

  private Meta meta;

  /**
   * @param workDirectory The working directory where updater saves all the changes
   * @param downloader    the downloader used in this updater
   */
  @SneakyThrows
  public Updater(Path workDirectory, Downloader downloader) {
    logger.debug("Working directory: {}", workDirectory.toAbsolutePath());
    workDir = workDirectory;
    updateDir = workDirectory.resolve(UPDATE_DIR);
    // A missing or unreadable meta file makes construction fail with an unchecked IOException.
    try (Reader reader = Files.newBufferedReader(workDirectory.resolve(META_PATH), CHARSET)) {
      meta = Meta.read(reader);
    }
    logger.debug("Update site: {}", meta.getUpdateSite());
    this.downloader = downloader;
    // An invalid manifest only logs and yields null, while a missing file throws.
    localManifest = readManifest(workDirectory.resolve(MANIFEST_PATH));
  }

  /**
   * Downloads the new manifest file and compares it with the local one. In case of changes, the size
   * of all the new resources are computed and returned.
   *
   * @param downloadListener the download listener
   * @return the total size of pending change items.
   */
  public long checkAvailable(DownloadListener downloadListener) {
    // -1 means nothing was downloaded or nothing differs. Otherwise it is the byte total of new
    // resources, e.g. sizes 123 and 456 plus one removal give 579.
    long size = 0;
    // A failed manifest download (network, status, download or disk error) is not caught here: it
    // reaches the caller, which tells the user what went wrong.
    Path newManifestFile = downloadManifest(downloadListener);
    if (newManifestFile == null) {
      return -1;
    }
    try {
      logger.debug("Reading the new manifest");
      Manifest newManifest = readManifest(newManifestFile);
      logger.debug("Diff the new manifest with the old one.. " + newManifest);
      pendingChanges = localManifest.diff(newManifest);
      if (pendingChanges.isEmpty()) {
        return -1;
      }
      logger.debug("Found {} changes with the local manifest", pendingChanges.size());
      for (Resource item : pendingChanges.keySet()) {
        // Placeholder keys stand for removals and add no bytes.
        if (item.isPresent()) {
          size += item.getSize();
        }
      }
    } catch (Exception ex) {
      // Every later failure is logged and the sum so far is returned, usually 0, never -1.
      logger.error("Failed in checkAvailable", ex);
    }
    return size;
  }


  @SneakyThrows
  private Manifest readManifest(Path file) {
    Manifest manifest = null;
    try {
      try (Reader reader = Files.newBufferedReader(file, CHARSET)) {
        manifest = Manifest.read(reader);
      }
    } catch (JAXBException ex) {
      logger.error("Invalid manifest file at " + file, ex);
    }
    return manifest;
  }

  private Path downloadManifest(DownloadListener downloadListener) {
    Map<String, Object> headers = new HashMap<String, Object>(3);
    // Sent verbatim from the meta file.
    headers.put("If-Modified-Since", meta.getLastModified());
    logger.debug("Downloading the remote manifest");
    // Saved as update/manifest.xml, never over the local copy. This also creates the update
    // directory.
    return downloadFile(meta.getManifestUrl(), MANIFEST_PATH, downloadListener, headers);
  }


  /**
   * Downloads the present resources of the pending changes into the update directory,
   * skipping those already there with a matching crc.
   *
   * @param downloadListener the download listener, may be {@code null}
   * @throws DownloadException if the crc of a downloaded resource does not match
   * @throws IOException if computing a crc fails
   */
  public void downloadResources(DownloadListener downloadListener) throws DownloadException, IOException {
    // checkAvailable must have produced a diff first.
    Objects.requireNonNull(pendingChanges);
    DownloadListener listener = downloadListener;
    if (downloadListener == null) {
      listener = new NoOpDownloadListener();
    }
    for (Map.Entry<Resource, Resource> entry : pendingChanges.entrySet()) {
      Resource newFile = entry.getKey();
      if (newFile.isPresent()) {
        Path stagedFile = resolveInside(updateDir, newFile.getFullPath());
        // A file already staged with a matching crc is skipped, so a rerun resumes. The listener
        // still sees the full size so progress totals add up.
        if (Files.exists(stagedFile) && newFile.getCrc() == DownloadUtils.computeCrc32(stagedFile)) {
          listener.onStart(null, newFile.getSize(), newFile.getSize());
          listener.onComplete(null, stagedFile.getFileName().toString(), stagedFile);
          continue;
        }
        Path download = downloadFile(newFile.getUrl(), newFile.getFullPath(), listener, null);
        // A crc of -1 skips verification. A mismatch stops the loop, and earlier files stay staged
        // for the next run.
        if (newFile.getCrc() != -1 && newFile.getCrc() != DownloadUtils.computeCrc32(download)) {
          throw new DownloadException("Unmatched crc codes for " + newFile.getPath(), null);
        }
      }
    }
  }

  /**
   * It iterates over differences found in {@linkplain #checkAvailable(DownloadListener)}
   * and marks resources for deletion as well as for update.
   */
  @SneakyThrows
  public void writeChanges() {
    // Relies on the update directory created when the manifest was downloaded.
    try (Writer writer = Files.newBufferedWriter(this.updateDir.resolve(CHANGES_FILE), CHARSET)) {
      for (Map.Entry<Resource, Resource> change : pendingChanges.entrySet()) {
        Resource sourceFile = change.getKey();
        Resource oldFile = change.getValue();
        // For removals the key is the placeholder and the value holds the old path.
        if (!sourceFile.isPresent()) {
          logger.debug("Mark {} for deletion", oldFile.getFullPath());
          writer.write("-" + oldFile.getFullPath() + "\n");
        } else if (sourceFile.isImmediate()) {
          // Immediate resources go straight into the work directory and are not listed. They must
          // already be staged by downloadResources.
          Path newFile = resolveInside(workDir, sourceFile.getFullPath());
          logger.debug("Immediate moving of {}", newFile);
          if (newFile.getParent() != null) {
            Files.createDirectories(newFile.getParent());
          }
          Files.move(resolveInside(updateDir, sourceFile.getFullPath()),
              newFile, StandardCopyOption.REPLACE_EXISTING);
        } else {
          // The result is unused. The call only throws before the line is written if the path
          // escapes the work directory.
          resolveInside(workDir, sourceFile.getFullPath());
          logger.debug("Mark {} for update", sourceFile.getFullPath());
          writer.write("+" + sourceFile.getFullPath() + "\n");
        }
      }
      // The manifest line is always written last. The other lines follow HashMap order.
      writer.write("+" + MANIFEST_PATH.toString() + "\n");
    }
  }

  /**
   * Downloads a file from the update site and moves it to the given path in the update directory.
   *
   * @param resourceUrl      the url relative to the update site, or {@code null} to use the path
   * @param path             the relative path to save the file at
   * @param downloadListener the download listener
   * @param headers          the request headers, may be {@code null}
   * @return the saved file, or {@code null} if nothing was downloaded
   */
  @SneakyThrows
  protected Path downloadFile(String resourceUrl, Path path,
                              DownloadListener downloadListener,
                              Map<String, Object> headers) {
    String url = resourceUrl;
    if (url == null) {
      // Converts Windows separators so a path can form a url, e.g. "lib\a.jar" becomes
      // "lib/a.jar".
      url = path.toString().replace('\\', '/');
    }
    // Plain concatenation with the update site; no separator is added.
    DownloadResult result = downloader.download(meta.getUpdateSite() + url, downloadListener, headers);
    if (result == null) {
      return null;
    }
    Path savePath = resolveInside(this.updateDir, path);
    if (savePath.getParent() != null) {
      Files.createDirectories(savePath.getParent());
    }
    // Replaces any earlier staged copy and returns the target path.
    return Files.move(result.getPath(), savePath, StandardCopyOption.REPLACE_EXISTING);
  }

  private static Path resolveInside(Path base, Path relative) throws IOException {
    Path baseDir = base.toAbsolutePath().normalize();
    // Normalizing removes ".." segments, e.g. "../x" resolves to the parent of base and is
    // rejected.
    Path resolved = baseDir.resolve(relative).normalize();
    // An absolute path would replace the base completely, so it is rejected outright.
    if (relative.isAbsolute() || !resolved.startsWith(baseDir)) {
      throw new IOException("Resource path is outside of " + base + ": " + relative);
    }
    // Returns the unnormalized path, which keeps a relative base relative.
    return base.resolve(relative);
  }
}
