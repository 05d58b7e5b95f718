/*
 * Pairs a log message with its extra text; the displayed line is the message's localized text, a
 * space, then that text.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.desktop.common.resource.api.LogMessage;

class LogEntry {
    public final LogMessage message;
    public final String text;

    public LogEntry(LogMessage message, String text) {
        this.text = text;
        this.message = message;
    }

    @Override
    public String toString() {
        return message.getLocalText() + " " + text;
    }
}
