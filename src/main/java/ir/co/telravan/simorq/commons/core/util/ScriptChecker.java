package ir.co.telravan.simorq.commons.core.util;

public class ScriptChecker {

    private static final String WHITESPACE_CHARS
            = "\n\r\t\f\u000b"
            + "\u0020\u2000\u2001\u2002\u2003\u2004\u2005\u2006\u2007\u2008\u2009"
            + "\u200a\u200b\u2028\u2029\u3000";

    // checks if the string contains only latin-1 characters (besides whitespace).
    public static boolean isLatin1Text(String text) {
        for (char ch : text.toCharArray()) {
            if (WHITESPACE_CHARS.indexOf(ch) == -1
                    && ch > 0x100) {
                return false;
            }
        }
        return true;
    }

    // checks is string contains only arabic (covers persian) words.
    public static boolean isArabicText(String text) {
        for (char ch : text.toCharArray()) {
            if (WHITESPACE_CHARS.indexOf(ch) == -1
                    && (ch < 0x600 || 0x6ff < ch)) {
                return false;
            }
        }
        return true;
    }

    // checks whether the string contains only arabic/perisan or latin-1 series.
    public static boolean isArabicOrLatin1Text(String text) {
        for (char ch : text.toCharArray()) {
            if (WHITESPACE_CHARS.indexOf(ch) == -1
                    && (ch < 0x600 || 0x6ff < ch)
                    && ch >= 0x100) {
                return false;
            }
        }
        return true;
    }
}
