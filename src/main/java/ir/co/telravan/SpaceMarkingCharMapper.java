package ir.co.telravan;

import ir.co.telravan.simorq.nlp.utils.PersianChars;

public class SpaceMarkingCharMapper extends CharMapper {

	@Override
	protected void initMappings() {
		// Runs after the base setup, so it sees the final types. Punctuation, digits and
		// non-Arabic-script letters become type 1, which maps them to " ".
		super.initMappings();

		// Punctuation, digits and letters outside the Arabic script become splitters
		for (char c = 1; c < '\uffff'; c++) {
			byte b = getCharType(c);
			if (b == TYPE_TWO) {
				putType(c, TYPE_ONE);
			} else if (b == TYPE_FOUR) {
				putType(c, TYPE_ONE);
			} else if (b == TYPE_THREE && !PersianChars.isArabicScript(c)) {
				putType(c, TYPE_ONE);
			}
		}

	}

}
