/*
 * Persian character helpers: named letters and the zero-width non-joiner as strings, byte codes
 * for character classes, and methods to classify, normalize and reshape text.
 */
package ir.co.telravan.simorq.nlp.api;

public interface PersianCharUtils {

	final static String EMPTY = "";


	/**
	 * Character class codes from 0 to 4, in the byte type that getCharType returns and that
	 * shapeText accepts.
	 */
	final static byte TYPE_NONE = 0;
	final static byte TYPE_SPACE = 1;
	final static byte TYPE_PUNCTUATION = 2;
	final static byte TYPE_LETTER = 3;
	final static byte TYPE_DIGIT = 4;

	final static String HAMZA = "\u0621";
	final static String HEH = "\u0647";
	final static String WAW = "\u0648";
	final static String ALEF_MADDA = "\u0622";
	final static String ALEF = "\u0627";
	final static String KEHEH = "\u06a9";
	final static String FARSI_YEH = "\u06cc";
	// zero-width non-joiner
	final static String ZWNJ = "\u200c";
	final static char BLANK_SYMBOL = 0x2422;
	final static char OPEN_BOX = 0x2423;

	byte getCharType(int c);

	String codePointToString(int c);

	String normalize(String input);

	String shapeText(String text, byte... allowedTypes);

}
