/*
 * Checked exception for language detection that pairs a message with an ErrorCode, so callers can
 * branch on getCode instead of parsing the message.
 */
package ir.co.telravan.simorq.nlp.api;

public class LangDetectException extends Exception
{
  public enum ErrorCode {
      NoTextError, FormatError, FileLoadError,
      DuplicateLangError, NeedLoadProfileError,
      CantDetectError, CantOpenTrainData,
      TrainDataFormatError, InitParamError
  }
  private static final long serialVersionUID = 1L;
  private ErrorCode errorCode;
  
  public LangDetectException(ErrorCode code, String message) {
      super(message);
      this.errorCode = code;
  }

  public ErrorCode getCode() {
      return errorCode;
  }
}
