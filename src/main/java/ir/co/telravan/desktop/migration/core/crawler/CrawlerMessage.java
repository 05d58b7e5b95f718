/*
 * Crawler log messages, each fixed to an ERROR or INFO type. Their text comes from the shared text
 * store, looked up by constant name, either as the store's current text or for a given language.
 */
package ir.co.telravan.desktop.migration.core.crawler;

import ir.co.telravan.ResourceProvider;
import ir.co.telravan.desktop.common.lang.SupportedLanguage;
import ir.co.telravan.desktop.common.resource.api.LogMessage;
import ir.co.telravan.desktop.common.resource.api.LogMessage.MessageType;

public enum CrawlerMessage implements LogMessage {
    NO_INTERNET(MessageType.ERROR),
    BLOCKED(MessageType.ERROR),
    RETRY(MessageType.INFO),
    RESUMING(MessageType.INFO),
    FETCHING(MessageType.INFO),
    FINISHED(MessageType.INFO);

    private final MessageType messageType;

    CrawlerMessage(MessageType messageType) {
        this.messageType = messageType;
    }

    @Override
    public String getLocalText() {
        return ResourceProvider.getTextStore().getCurrentText(this);
    }

    @Override
    public String getText(SupportedLanguage language) {
        return ResourceProvider.getTextStore().getText(this, language);
    }

    @Override
    public String getKey() {
        // The enum's toString is the constant name, such as "NO_INTERNET", which serves as the
        // text-store key.
        return toString();
    }

    @Override
    public MessageType getMessageType() {
        return messageType;
    }
}
