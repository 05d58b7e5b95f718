/*
 * Text keys for log messages, each carrying an info, warn or error severity.
 */
package ir.co.telravan.desktop.common.resource.api;

public interface LogMessage extends TextKey {

   public MessageType getMessageType();

   public enum MessageType {
      INFO, WARN, ERROR;
   }

}
