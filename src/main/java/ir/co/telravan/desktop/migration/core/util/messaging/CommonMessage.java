/*
 * Lists common log messages with their severity. Text is looked up in the shared text store by
 * constant name, in the current or a given language.
 */
package ir.co.telravan.desktop.migration.core.util.messaging;

import ir.co.telravan.ResourceProvider;
import ir.co.telravan.desktop.common.lang.SupportedLanguage;
import ir.co.telravan.desktop.common.resource.api.LogMessage;

public enum CommonMessage implements LogMessage {
	NETWORK_ERROR(MessageType.ERROR);
	private final MessageType messageType;

	CommonMessage(MessageType messageType) {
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
		// The key is the constant name, for example NETWORK_ERROR, so renaming a constant changes
		// its lookup key.
		return toString();
	}

	@Override
	public MessageType getMessageType() {
		return messageType;
	}
}
