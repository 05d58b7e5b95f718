/*
 * Card names for the switcher; toString gives each CardLayout card key.
 */
package ir.co.telravan.desktop.migration.gui.utils.controller;

public enum PanelName {
	MAIN,
	WELCOME,
	WEBLOG_DEFINITION,
	WEBLOG_HOME,
	DOWNLOAD,
	TARGET_DEFINITION,
	TARGET_HOME,
	UPLOAD;
}
