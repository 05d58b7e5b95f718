/*
 * Prints each message as its key, " : ", then the text, to standard error for ERROR messages and
 * to standard output for every other type.
 */
package ir.co.telravan.desktop.migration.core.util.messaging;

import ir.co.telravan.desktop.common.resource.api.LogMessage;
import ir.co.telravan.desktop.common.resource.api.LogMessage.MessageType;

public class ConsoleMessageSink implements MessageSink {
	@Override
	public void print(LogMessage message, String text) {
		if (message.getMessageType() == MessageType.ERROR)
			System.err.println(message.getKey() + " : " + text);

		else
			System.out.println(message.getKey() + " : " + text);

	}
}
