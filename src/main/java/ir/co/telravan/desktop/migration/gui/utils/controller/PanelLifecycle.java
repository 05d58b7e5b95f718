package ir.co.telravan.desktop.migration.gui.utils.controller;

/**
 * PanelSwitcher calls onLeave on the old panel, then onPrepare, then onShown.
 */
public interface PanelLifecycle {
	/**
	 * Called before the panel is shown to the user.
	 */
	void onPrepare();

	/**
	 * Called when panel is shown to the user.
	 */
	void onShown();

	/**
	 * Called when panel is leaved by the user.
	 */
	void onLeave();
}
