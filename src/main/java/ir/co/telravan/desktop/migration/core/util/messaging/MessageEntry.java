/*
 * Pairs a log message with its text so both travel as one published item.
 */
package ir.co.telravan.desktop.migration.core.util.messaging;

import ir.co.telravan.desktop.common.resource.api.LogMessage;

public class MessageEntry {
	public LogMessage message;
	public String text;

	public MessageEntry(LogMessage message, String text) {
		this.message = message;
		this.text = text;
	}
}
