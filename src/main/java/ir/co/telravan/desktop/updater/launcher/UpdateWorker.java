/*
 * Applies the changes list: a line starting with '-' deletes that path under root, and any other
 * first character moves the same relative file from update into root. The list is read twice,
 * first to count lines for progress, then to apply them. Only if every line succeeds is the list
 * deleted, so a failed run is retried next start.
 */
package ir.co.telravan.desktop.updater.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingWorker;

public class UpdateWorker extends SwingWorker<Void, Void> {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private Path root;

	private Path update;

	private Path changes;

	public UpdateWorker(Path root, Path update, Path changes) {
		this.root = root;
		this.update = update;
		this.changes = changes;
	}

	@Override
	protected Void doInBackground() throws IOException {

		int lineCount = 0;

		try (BufferedReader changesReader = Files.newBufferedReader(changes, UTF8)) {
			while ((changesReader.readLine()) != null) {
				lineCount++;
			}
		}

		try (BufferedReader changesReader = Files.newBufferedReader(changes, UTF8)) {
			String line;
			int lineIndex = 0;

			// collects every failure so the remaining entries are still applied
			IOException failure = new IOException();

			while ((line = changesReader.readLine()) != null) {
				// a blank line names no change
				if (line.isEmpty()) {
					lineIndex++;
					continue;
				}
				try {
					// The first character is the action marker; the rest is the relative path.
					String entry = line.substring(1);
					Path target = resolveInside(root, entry);

					if (line.charAt(0) == '-') { // file is obsolete
						Files.deleteIfExists(target);
					} else {
						Path source = resolveInside(update, entry);

						// A source that is not there is skipped without error.
						if (Files.exists(source)) {
							if (target.getParent() != null) {
								Files.createDirectories(target.getParent());
							}

							Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
						}
					}
				} catch (IOException exception) {
					failure.addSuppressed(exception);
				}

				lineIndex++;
				// Blank lines raise the index without reporting, e.g. with 4 lines the third gives
				// 100*3/4 = 75.
				setProgress(100 * lineIndex / lineCount);
			}

			if (failure.getSuppressed().length > 0) {
				throw failure;
			}
		}

		Files.delete(changes);
		return null;
	}

	private static Path resolveInside(Path base, String entry) throws IOException {
		Path absoluteBase = base.toAbsolutePath().normalize();
		// Normalizing before the check resolves entries such as ../x, which then fail startsWith.
		Path resolved = absoluteBase.resolve(entry).normalize();
		if (!resolved.startsWith(absoluteBase)) {
			throw new IOException("Entry is outside of " + absoluteBase + ": " + entry);
		}
		return resolved;
	}
}
