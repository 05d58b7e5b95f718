/*
 * Character-class tests on single UTF-16 chars: printability, space-like characters, a fixed
 * letter table and Arabic-script ranges.
 */
package ir.co.telravan.simorq.nlp.utils;

public class PersianChars {
	private static char[] PERSIAN_LETTERS = { 0x0636, 0x0635, 0x062B, 0x0642, 0x0641, 0x063A, 0x0639, 0x0647, 0x062E, 0x062D, 0x062C, 0x0686,
			0x0634, 0x0633, 0x06CC, 0x0628, 0x0644, 0x0627, 0x062A, 0x0646, 0x0645, 0x06A9, 0x06AF, 0x0638, 0x0637, 0x0632, 0x0631, 0x0630, 0x062F, 0x067E,
			0x0648, 0x0698, 0x0626, 0x0020 };

	/**
	 * Rejects control characters up to 0x1F, the two noncharacters at the end of the range, and
	 * the chars strictly between 0xfdd0 and 0xfdef.
	 */
	public static boolean isPrintable(char ch) {
		return ((ch % 0x10000 != 0xffff) && // 0xffff and 0xfffe are non-characters
				(ch % 0x10000 != 0xfffe) && (ch <= 0xfdd0 || ch >= 0xfdef) && ch > 0x1F);
	}

	public static boolean isSpaceLike(char codePoint) {
		return codePoint == 0x00a0 || (codePoint >= 0x2000 && codePoint <= 0x200d) || codePoint == 0x202F || codePoint == 0xFEFF;
	}

	/**
	 * Linear scan over the fixed table.
	 */
	public static boolean isPersianLetter(char codePoint) {
		for (int i = 0; i < PERSIAN_LETTERS.length; i++)
			if (PERSIAN_LETTERS[i] == codePoint)
				return true;

		return false;

	}

	/**
	 * Returns the shared array itself, so a caller that writes into it changes what
	 * isPersianLetter accepts.
	 */
	public static char[] getPersianLetters() {
		return PERSIAN_LETTERS;
	}

	public static boolean isArabicScript(char codePoint) {
		return (codePoint >= 0x0600 && codePoint <= 0x06ff) || (codePoint >= 0x08a0 && codePoint <= 0x08ff) || (codePoint >= 0xfb50 && codePoint <= 0xfdff)
				|| (codePoint >= 0xfb50 && codePoint <= 0xfdff);
	}
}
