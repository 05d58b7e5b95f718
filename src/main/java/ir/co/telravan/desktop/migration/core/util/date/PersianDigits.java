/*
 * Swaps each ASCII digit 0 to 9 for the character at the same index of PERSIAN_DIGITS and copies
 * every other character unchanged.
 */
package ir.co.telravan.desktop.migration.core.util.date;

public class PersianDigits {
    private static final String PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹";
    public static String toPersianDigits(String s){
        StringBuffer sb = new StringBuffer(s.length());
        for(int i=0;i<s.length();i++){
            char c = s.charAt(i);
            // For characters outside '0' to '9' this difference is negative or above 9, so the
            // check below skips them.
            int digit = c - '0';
            if(digit<10 && digit>=0){
                c = PERSIAN_DIGITS.charAt(digit);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
