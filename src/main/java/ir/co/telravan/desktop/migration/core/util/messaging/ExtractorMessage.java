/*
 * Names the progress and error messages of extraction, each tagged with a fixed severity. Only
 * AUTHENTICATION_ERROR is ERROR and the rest are INFO. Display text is looked up in the shared
 * text store by the constant's name, in the current or a chosen language.
 */
package ir.co.telravan.desktop.migration.core.util.messaging;

import ir.co.telravan.ResourceProvider;
import ir.co.telravan.desktop.common.lang.SupportedLanguage;
import ir.co.telravan.desktop.common.resource.api.LogMessage;

public enum ExtractorMessage implements LogMessage {
	CONNECTING(MessageType.INFO), 
	CONNECTED(MessageType.INFO), 
	AUTHENTICATING(MessageType.INFO), 
	AUTHENTICATED(MessageType.INFO), 
	AUTHENTICATION_ERROR(MessageType.ERROR), 
	EXTRACT_POSTS(MessageType.INFO), 
	EXTRACT_POST_URLS(MessageType.INFO), 
	EXTRACT_ARCHIVE_POSTS_URL(MessageType.INFO), 
	EXTRACT_POST(MessageType.INFO), 
	EXTRACT_COMMENT(MessageType.INFO), 
	EXTRACT_LINKS(MessageType.INFO), 
	EXTRACT_PAGES(MessageType.INFO), 
	EXTRACT_PAGE_URLS(MessageType.INFO),
	EXTRACT_PAGE(MessageType.INFO);
	private final MessageType messageType;

	ExtractorMessage(MessageType messageType) {
		this.messageType = messageType;
	}

	@Override
	public MessageType getMessageType() {
		return messageType;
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
		// Because the key is the name, AUTHENTICATION_ERROR here and the one in UploadMessage
		// produce the same key string.
		return toString();
	}
}
