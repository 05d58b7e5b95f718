/*
 * A text resource that also states which language its text is in.
 */
package ir.co.telravan.desktop.common.resource.api;

import ir.co.telravan.desktop.common.lang.SupportedLanguage;

public interface TextResource extends Resource<String> {

   SupportedLanguage getLanguage();
}
