/*
 * Entry point that first applies any pending update behind a progress window, then runs the single
 * command argument if one is given. Each phase writes its failure as a stack trace to its own log
 * file, overwritten per run, and a failure does not stop the next phase.
 */
package ir.co.telravan.desktop.updater.launcher;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Runner {

	private static ProgressFrame frame;

	public static void main(String[] args) throws IOException {

		try {
			frame = new ProgressFrame();
			applyPendingChanges();
		} catch (Exception exception) {
			try (PrintWriter printWriter = new PrintWriter(
					Files.newBufferedWriter(Paths.get("startup-update.log"), Charset.forName("UTF-8")))) {

				exception.printStackTrace(printWriter);
			}
		} finally {
			// null when the window itself could not be made, e.g. with no display
			if (frame != null) {
				frame.close();
			}
		}

		// Runs even when the update failed; with zero or several arguments nothing is started.
		try {
			if (args.length == 1) {
				launch(args[0]);
			}
		} catch (Exception exception) {
			try (PrintWriter printWriter = new PrintWriter(
					Files.newBufferedWriter(Paths.get("startup-exe.log"), Charset.forName("UTF-8")))) {

				exception.printStackTrace(printWriter);
			}
		}
	}

	public static void launch(String command) throws IOException {
		Runtime.getRuntime().exec(command);
	}

	public static void applyPendingChanges() throws Exception {

		// An empty path is the working directory, so every update path is relative to it.
		Path root = Paths.get("");
		Path update = root.resolve("update");
		Path changes = update.resolve("changes");

		if (Files.exists(changes)) {
			frame.setVisible(true);
			frame.open(new UpdateWorker(root, update, changes));
		}
	}
}
