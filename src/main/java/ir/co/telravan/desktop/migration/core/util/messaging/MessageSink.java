/*
 * Receives a log message with its rendered text for output.
 */
package ir.co.telravan.desktop.migration.core.util.messaging;

import ir.co.telravan.desktop.common.resource.api.LogMessage;

public interface MessageSink {
	public void print(LogMessage message, String text);
}
