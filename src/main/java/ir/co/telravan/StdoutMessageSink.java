/*
 * Prints each message to standard output on its own line, ignoring the LogMessage argument.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.common.resource.api.LogMessage;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;

public class StdoutMessageSink implements MessageSink {

  @Override
  public void print(LogMessage logMessage, String message) {
    System.out.println(message);
  }
}
