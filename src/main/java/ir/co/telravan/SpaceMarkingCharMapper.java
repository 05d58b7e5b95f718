/*
 * After the base tables are built, retypes punctuation, digits and letters outside the Arabic
 * script as spaces. putType then maps each of them to a single space, leaving Arabic-script
 * letters as the only word text.
 */
package ir.co.telravan;

import ir.co.telravan.simorq.nlp.utils.PersianChars;

public class SpaceMarkingCharMapper extends CharMapper {

	@Override
	protected void initMappings() {
		super.initMappings();

		// Punctuation, digits and letters outside the Arabic script become splitters
		for (char c = 1; c < '\uffff'; c++) {
			byte type = getCharType(c);
			if (type == TYPE_PUNCTUATION) {
				putType(c, TYPE_SPACE);
			} else if (type == TYPE_DIGIT) {
				putType(c, TYPE_SPACE);
			} else if (type == TYPE_LETTER && !PersianChars.isArabicScript(c)) {
				putType(c, TYPE_SPACE);
			}
		}

	}

}
