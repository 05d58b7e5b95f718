/*
 * Lets background work send messages to the Swing UI. print queues each message through publish,
 * and process, which runs on the event dispatch thread, hands the queued entries in order to the
 * wrapped sink. Subclasses supply doInBackground.
 */
package ir.co.telravan.desktop.migration.core.util.messaging;

import ir.co.telravan.desktop.common.resource.api.LogMessage;

import java.util.List;

import javax.swing.SwingWorker;

/**
 * a swing specific solution to print messages on UI asynchronously
 */
public abstract class MessageWorker<T> extends SwingWorker<T, Object> implements
		MessageSink {
	private MessageSink printer;

	public MessageWorker(MessageSink printer) {
		this.printer = printer;
	}

	@Override
	public void print(LogMessage message, String text) {
		publish(new MessageEntry(message, text));
	}

	@Override
	protected void process(List<Object> messages) {
		for (Object messageObj : messages) {
			if (messageObj instanceof MessageEntry) {
				MessageEntry entry = (MessageEntry) messageObj;
				printer.print(entry.message, entry.text);
			}
		}
	}

}
