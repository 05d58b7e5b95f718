/*
 * Names the messages of the upload stage, each with a fixed severity: ERROR for failures, WARN for
 * SEND_IGNORED, and INFO for progress. Text comes from the shared text store by constant name.
 */
package ir.co.telravan.desktop.migration.core.util.messaging;

import ir.co.telravan.ResourceProvider;
import ir.co.telravan.desktop.common.lang.SupportedLanguage;
import ir.co.telravan.desktop.common.resource.api.LogMessage;

/**
 * upload log messages
 *
 */
public enum UploadMessage implements LogMessage {
	SENDING_POST(MessageType.INFO), 
	SEND_FAILED(MessageType.ERROR), 
	SEND_SUCCEDED(MessageType.INFO), 
	/**
	 * SEND_IGNORED is the only WARN message, so ConsoleMessageSink prints it to standard output,
	 * not standard error.
	 */
	SEND_IGNORED(MessageType.WARN), 
	SENDING_COMMENT(MessageType.INFO), 
	SENDING_PAGE(MessageType.INFO), 
	SENDING_LINK(MessageType.INFO), 
	NETWORK_ERROR(MessageType.ERROR), 
	INTERNAL_ERROR(MessageType.ERROR), 
	DATA_ERROR(MessageType.ERROR), 
	CONNECTING_TO_BLOG(MessageType.INFO),
	DONE(MessageType.INFO),
	PREPARING(MessageType.INFO),
	SENDING_REQUEST(MessageType.INFO),
	AUTHENTICATION_ERROR(MessageType.ERROR);

	private final MessageType messageType;

	UploadMessage(MessageType messageType) {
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
		// Keys are constant names, so NETWORK_ERROR here and the one in CommonMessage give the
		// same key string, and renaming a constant changes its key.
		return toString();

	}

	@Override
	public MessageType getMessageType() {
		return messageType;
	}
}
