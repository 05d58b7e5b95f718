package ir.co.telravan.simorq.commons.core.util;

import org.apache.commons.lang3.StringUtils;

public class PersianTextNormalizer {

	static final String PERSIAN_LETTERS = "\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u0622";
	static final String LATIN_LETTERS = "abcdefghijklmnopqrstuvwxyz";
	static final String DIGITS = "0123456789";
	static final String SEPARATOR_CHARS= "_+" + (char) 8204 + (char) 8205;
	static final String ALLOWED_CHARS = " " + PERSIAN_LETTERS + LATIN_LETTERS + DIGITS;
	/**
	 * The filters read these instance fields, not the constants they start from.
	 */
	String allowedChars = ALLOWED_CHARS;
	String separatorChars = SEPARATOR_CHARS;
	public PersianTextNormalizer() {
	}
	/**
	 * Split the words of the text
	 * 
	 * @return The array of the words
	 */
	public static String[] splitWords(String text) {
		// Splits on single spaces only; consecutive spaces give empty strings, trailing ones are
		// dropped by String.split.
		return text.split(" ");
	}

	/**
	 * Replace persian to latin digits
	 * 
	 * @return the string with latin numbers
	 */
	public static String convertPersianDigits(String text) {
		// Each block holds ten consecutive digits, so the start plus an offset maps to '0' plus
		// that offset, e.g. 1776 + 3 becomes '3'.
		char[] perDigits = { (char) 1776, (char) 1632 };
		for (int block = 0; block < perDigits.length; block++) {
			for (int offset = 0; offset < 10; offset++) {
				text = text.replace((char) (perDigits[block] + offset),
						(char) ('0' + offset));
			}
		}
		return text;
	}

	/**
	 * Keep persian and latin alphabet and digits
	 * 
	 * @return the string with persian and latin characters and digits
	 */
	public String keepAllowedChars(String text) {
		String cleanWord = "";
		for (int i = 0; i != text.length(); i++)
			if (allowedChars.indexOf(text.charAt(i)) != -1)
				cleanWord += text.charAt(i);
		return cleanWord;
	}
	/**
	 * Remove all character except persian and latin alphabet and digits
	 * 
	 * @return text with persian and latin letters and digits
	 */
	public String normalize(String originalText) {
		// Order matters: separators become spaces before collapsing, lowercasing precedes the
		// filter, which keeps only lowercase Latin, and digits are converted before the filter
		// would drop them. "Ab_۱۲" becomes "ab 12". Characters dropped last can still leave double
		// spaces.
		return keepAllowedChars(convertPersianDigits(normalizeLetters(collapseSpaces(replaceSeparators(originalText)))));
	}
	/**
	 * Unify Arabic and Persian letters
	 */
	public static String unifyArabicLetters(String s) {
		return s.replace((char) 1603, (char) 1705) // to ک
				.replace((char) 1610, (char) 1740) // to ی
				.replace((char) 1577, (char) 1607);// to ه
	}
	/**
	 * unify Letter Forms
	 */
	public static String unifyLetterForms(String s) {
		return s.replace((char) 1574, (char) 1740) // to ی
				.replace((char) 1572, (char) 1608) // to و
				.replaceAll("[" + (char) 1571 + (char) 1573 + "]",
						String.valueOf((char) 1575));// to ا
	}
	/**
	 * Remove Alef Madda
	 */
	public static String removeAlefMadda(String s) {
		return s.replace("\u0622", "\u0627");
	}
	public static String normalizeLetters(String text) {
		return unifyLetterForms(unifyArabicLetters(text.toLowerCase()));
	}
	/**
	 * Replace separators with spaces
	 */
	public String replaceSeparators(String s) {
		for (int i = 0; i < separatorChars.length(); i++)
			s = s.replace(separatorChars.charAt(i), ' ');
		return s;
	}
	/**
	 * Replace more than one space to one
	 */
	public static String collapseSpaces(String s) {
		return StringUtils.normalizeSpace(s);
	}
}
