/*
 * Background worker for the extraction step. extract picks a path from the selected weblog: a
 * MigrationJob from ImporterFactory runs through handleExtraction, while a null job means the data
 * is imported from a file the user picks. On success the weblog is dated, registered with
 * MainController and a Boolean true is published. process receives that value on the event thread,
 * shows the finished dialog and enables Next on the owning panel.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.BadCredentialsException;
import ir.co.telravan.FileHandler;
import ir.co.telravan.NetworkException;
import ir.co.telravan.ImporterFactory;
import ir.co.telravan.MigrationJob;
import ir.co.telravan.XPathException;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Credentials;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.messaging.CommonMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.ExtractorMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageWorker;
import ir.co.telravan.desktop.migration.gui.components.popup.ExportPopup;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupFactory;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupType;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiMessage;
import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;

import java.io.IOException;
import java.util.List;

class ExtractionWorker extends MessageWorker {

	/**
	 * Used only to reach the panel switcher when completion arrives.
	 */
	final ExtractionPanel owner;

	ExtractionWorker(final ExtractionPanel owner, final MessageSink sink) {
		super(sink);
		this.owner = owner;
	}

	/**
	 * A failed extraction is only logged or reported: it is neither dated nor registered, and no
	 * finish signal is published, so Next stays disabled.
	 */
	protected Void extract() {
		try {
			MainController mainController = MainController.getInstance();
			Blog blog = mainController.getSelectedWeblog();
			// The job gets this worker, so its progress messages go out through it to the sink.
			final MigrationJob job = ImporterFactory.createExtractor(blog, this);

			if (job != null) {
				if (!handleExtraction(job, blog)) {
					return null;
				}

			} else {
				// Errors inside parseWeblog are logged there, so dating and registration still
				// follow.
				parseWeblog(ImporterFactory.createFileImporter(blog));
			}

			blog.setExtractionDate(PersianDate.getIranCalendar());

			mainController.registerWeblog(blog);
		} catch (Exception ex) {
			ExtractionPanel.LOG.error("Unhandled exception in extracting weblog data", ex);
			return null;
		}

		publish(true);
		return null;
	}

	private void parseWeblog(final FileHandler parser) {
		try {
			ExportPopup popup = new ExportPopup();
			popup.getPopup().setVisible(true);
			parser.handle(popup.getSelectedFile());
		} catch (final Exception ex) {
			ExtractionPanel.LOG.error("Unexpected error in parsing weblog", ex);
		}
	}

	/**
	 * Blogs of the provider handled by BlogfaDownloader never start the job; all others start it
	 * and block until it completes. Returns false when an error stopped it.
	 */
	private boolean handleExtraction(MigrationJob job, Blog blog) {
		try {
			if (blog.getProvider() == SupportedProvider.BLOGFA) {
				// Crawler exceptions are logged inside download, so this branch normally returns
				// true.
				new BlogfaDownloader(this).download(blog);

			} else {
				job.authenticate();
				job.extractAll();
			}
			return true;

		} catch (final NetworkException ex) {
			print(CommonMessage.NETWORK_ERROR, "");
		} catch (final BadCredentialsException ex) {
			// Bad credentials clear the stored blog name and user name before the error is
			// printed.
			Credentials cred = blog.getSourceCredentials();
			cred.setBlogName("");
			cred.setUserName("");
			print(ExtractorMessage.AUTHENTICATION_ERROR, "");
		} catch (final InterruptedException ex) {
			ExtractionPanel.LOG.debug("Download interrupted");
		} catch (XPathException e) {
			ExtractionPanel.LOG.error("Unknown structure detected", e);
		} catch (IOException e) {
			ExtractionPanel.LOG.error("Unknown Exception", e);
		}
		return false;

	}

	/**
	 * Runs on the event thread with batched messages. All of them go to the superclass first, and
	 * every Boolean among them shows the dialog and enables Next.
	 */
	@Override
	protected void process(List msgs) {
		super.process(msgs);
		for (Object msg : msgs) {
			if (msg instanceof Boolean) {
				showFinishedDialog();
				owner.panelSwitcher.setNextEnabled(true);
			}
		}
	}

	protected void showFinishedDialog() {
		PopupFactory.createOkPopup(GuiMessage.FINISHED.getLocalText(), GuiMessage.DOWNLOAD_FINISHED_PROCEED.getLocalText(), null, PopupType.INFO).setVisible(true);
	}

	@Override
	protected Object doInBackground() {
		return extract();
	}

}
