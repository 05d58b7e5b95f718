/*
 * Adapts logback logging events to IssueFormatter. The message is the pattern layout of the event,
 * the title is the event's formatted message, and the location is the caller stack frames, one per
 * line. Every getter casts its argument to ILoggingEvent, so any other event type throws
 * ClassCastException.
 */
package ir.co.telravan.desktop.migration.core.util.issues;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;

public class ReportLayout extends PatternLayout implements IssueFormatter {
	private static final String DEFAULT_TITLE = "No Title";

	public String formatMessage(ILoggingEvent iLoggingEvent) {
		return doLayout(iLoggingEvent);
	}

	public String formatStackTrace(ILoggingEvent iLoggingEvent) {
		StringBuilder builder = new StringBuilder();
		if (iLoggingEvent.getCallerData() != null) {
			for (StackTraceElement element : iLoggingEvent.getCallerData()) {
				builder.append(element).append('\n');
			}
			return builder.toString();
		} else
			return doLayout(iLoggingEvent);
	}

	public String formatTitle(ILoggingEvent iLoggingEvent) {
		String title = iLoggingEvent.getFormattedMessage();
		if (title == null || title.equals(""))
			return DEFAULT_TITLE;
		return title;
	}

	@Override
	public String getTitle(Object event) {
		return formatTitle((ILoggingEvent) event);
	}

	@Override
	public String getLocation(Object event) {
		return formatStackTrace((ILoggingEvent) event);
	}

	@Override
	public String getMessage(Object event) {
		return formatMessage((ILoggingEvent) event);
	}
}
