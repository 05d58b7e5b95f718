package ir.co.telravan.desktop.migration.gui.utils.controller;

import ir.co.telravan.AppContext;
import ir.co.telravan.desktop.migration.core.util.messaging.ConsoleMessageSink;
import ir.co.telravan.ImagePreloader;
import ir.co.telravan.WeblogStore;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.desktop.migration.gui.panels.MainFrame;

import java.util.List;

public class MainController {

	private static MainController instance = null;

	private List<Blog> weblogs;
	private WeblogStore dataStore;
	private PanelSwitcher panelSwitcher;
	private Blog selectedWeblog = null;
	private MessageSink messageBroker;

	/**
	 * Get the only available instance of this class
	 *
	 * @return the single instance, created on first call
	 */
	public static MainController getInstance() {
		// The first call builds the whole UI. The field is still null while the constructor runs,
		// so nothing it calls may call getInstance().
		if (instance == null) {
			instance = new MainController();
		}
		return instance;
	}

	private MainController() {
		MainFrame mainFrame = new MainFrame();
		ImagePreloader.preloadImages(mainFrame);
		mainFrame.initialize();

		panelSwitcher = new PanelSwitcher(mainFrame);
		// Must run after mainFrame.initialize(), since it reads the frame's content panel and its
		// CardLayout.
		panelSwitcher.initPanels();

		messageBroker = new ConsoleMessageSink();

		String dataDir = AppContext.getInstance().getDataDir();

		dataStore = new WeblogStore(dataDir);
		weblogs = dataStore.getWeblogs();

		// The main frame is shown last, after the stored weblogs are loaded.
		mainFrame.setVisible(true);
	}

	/**
	 * Get all available weblogs
	 *
	 * @return any of weblogs that has been stored in the application
	 */
	public List<Blog> getWeblogs() {
		return weblogs;
	}

	/**
	 * Add new weblog in the list
	 *
	 * @param weblog
	 */
	public void addWeblog(Blog weblog) {
		// Duplicates are found with Blog.equals. Everything is saved even when the weblog was
		// already present.
		if (!weblogs.contains(weblog)) {
			weblogs.add(weblog);
		}
		dataStore.saveAll();// saves all the data
	}

	/**
	 * Return central data store
	 */
	public WeblogStore getDataStore() {
		return dataStore;
	}

	/**
	 * Reset view and select the first weblog, if any.
	 */
	public void resetView() {
		panelSwitcher.refresh();
		// With no weblogs this selects null, which opens the weblog definition panel.
		selectWeblog(getWeblogs().size() > 0 ? getWeblogs().get(0) : null);
	}

	/**
	 * Get the panel switcher associated with this controller
	 * 
	 * @return
	 */
	public PanelSwitcher getPanelSwitcher() {
		return panelSwitcher;
	}

	/**
	 * Returns the message broker associated with current controller
	 * 
	 * @return the message broker
	 */
	public MessageSink getMessageBroker() {
		return this.messageBroker;
	}

	/**
	 * Currently selected blog
	 * 
	 * @return
	 */
	public Blog getSelectedWeblog() {
		return selectedWeblog;
	}

	/**
	 * Changes the active selected weblog
	 * 
	 * @param weblog
	 */
	public void selectWeblog(Blog weblog) {
		// The selection is set before the panel switch and sidebar summary, which read it. The
		// sidebar also receives null.
		selectedWeblog = weblog;

		if (weblog != null) {
			panelSwitcher.showPanel(PanelName.WEBLOG_HOME);
		} else {
			panelSwitcher.showPanel(PanelName.WEBLOG_DEFINITION);
		}

		panelSwitcher.getFrame().getSidebar().select(weblog);
	}

	/**
	 * Removes the given weblog from the list
	 * 
	 * @param weblog The weblog to be deleted
	 */
	public void removeWeblog(Blog weblog) {
		dataStore.deleteWeblog(weblog);

		// An identity check: an equal but distinct object leaves the selection unchanged.
		if (weblog == selectedWeblog) {
			selectWeblog(null);
		}

		panelSwitcher.refresh();
	}

	// stores the weblog, refreshes the view and selects it
	public void addAndSelectWeblog(Blog weblog) {
		// Goes through the data store rather than the weblogs list, then selects the given weblog.
		dataStore.addWeblog(weblog);

		panelSwitcher.refresh();
		selectWeblog(weblog);
	}

	// will not refresh the panel
	public void registerWeblog(Blog weblog) {
		// Saves one weblog and adds its sidebar item, without a refresh or any change to the
		// selection.
		getDataStore().saveWeblog(weblog);

		panelSwitcher.getFrame().getSidebar().addItem(weblog);
	}
}
