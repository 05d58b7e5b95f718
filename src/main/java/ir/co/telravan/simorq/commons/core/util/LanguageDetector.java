/*
 * Classifies text as Persian, Urdu, Arabic, mixed Arabic-Persian or English by counting how many
 * of its characters fall into hand-built code-point sets. The private constructor fills six sets
 * and then one lookup map from code point to category; a single lazily created instance is reached
 * through getInstance. computeRatios turns a string into each category's share of its full length,
 * and detectLanguage compares those shares against fixed thresholds.
 */
package ir.co.telravan.simorq.commons.core.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class LanguageDetector {
	private LanguageDetector() {
		initCharSets();
	}

	private static LanguageDetector instance;

	public static LanguageDetector getInstance() {
		if (instance == null)
			instance = new LanguageDetector();
		return instance;
	}

	private HashSet<Integer> arabicChars, persianChars, urduChars,
			arabicPersianChars, englishChars, markChars;
	private HashMap<Integer, LanguageCharacter> charCategories;

	/**
	 * MIN_ARABIC_RATIO is the non-strict floor for the shared-letter share. ARABIC_PERSIAN_WEIGHT
	 * lets a few Persian or Urdu letters outweigh many shared ones: one Persian letter in 100
	 * characters gives 0.01 × 250 = 2.5, which beats a shared share of 0.9.
	 */
	private static final double MIN_ARABIC_RATIO = 0.01, URDU_RATIO = 1.5,
			PERSIAN_RATIO = 2, ARABIC_PERSIAN_WEIGHT = 250;

	/**
	 * Unboxing each ratio cannot fail on a missing key because computeRatios puts every category.
	 * Only the Persian, Urdu, ArabicPersian and English shares drive the choice, and the method
	 * never returns Mark or Uncat.
	 */
	public LanguageCharacter detectLanguage(String input, boolean strict) {
		Map<LanguageCharacter, Double> ratios = computeRatios(input);
		double persianRatio = ratios.get(LanguageCharacter.Persian);
		double urdu = ratios.get(LanguageCharacter.Urdu);
		double arabicPersian = ratios.get(LanguageCharacter.ArabicPersian);
		double english = ratios.get(LanguageCharacter.English);
		// Strict mode needs shared letters to outnumber Latin letters and digits. Text whose only
		// non-Latin letters are Persian-specific has a zero shared share, so it falls to English.
		if (strict)
			if (arabicPersian > english) {
				if ((persianRatio + urdu) * ARABIC_PERSIAN_WEIGHT > arabicPersian) {
					// Persian must exceed twice Urdu, or Urdu must exceed 1.5 times Persian.
					// Between those bands the result stays ArabicPersian: Persian 0.10 and Urdu
					// 0.06 fail both tests.
					if (persianRatio > PERSIAN_RATIO * urdu)
						return LanguageCharacter.Persian;
					else if (urdu > URDU_RATIO * persianRatio)
						return LanguageCharacter.Urdu;
					else {
						return LanguageCharacter.ArabicPersian;
					}
				} else
					return LanguageCharacter.Arabic;
			} else
				return LanguageCharacter.English;
		else {
			// Non-strict mode ignores English and only requires the shared share to exceed 1%. For
			// empty input every ratio is NaN, so every comparison is false and both modes return
			// English.
			if (arabicPersian > MIN_ARABIC_RATIO) {
				if ((persianRatio + urdu) * ARABIC_PERSIAN_WEIGHT > arabicPersian) {
					if (persianRatio > PERSIAN_RATIO * urdu)
						return LanguageCharacter.Persian;
					else if (urdu > URDU_RATIO * persianRatio)
						return LanguageCharacter.Urdu;
					else {
						return LanguageCharacter.ArabicPersian;
					}
				} else
					return LanguageCharacter.Arabic;
			} else
				return LanguageCharacter.English;
		}
	}

	/**
	 * Each category count is divided by the full string length, so spaces, marks and unknown
	 * characters all lower the letter shares. Counting is per char, so a surrogate pair adds two
	 * Uncat units.
	 */
	public HashMap<LanguageCharacter, Double> computeRatios(String input) {
		HashMap<LanguageCharacter, Double> ratios = new HashMap<LanguageCharacter, Double>();
		double arabicCount = 0, persianCount = 0, urduCount = 0, arabicPersianCount = 0, englishCount = 0, markCount = 0, uncatCount = 0;
		double total = input.length();
		for (int i = 0; i < input.length(); i++) {
			Integer currChar = (int) input.charAt(i);
				LanguageCharacter category = null;
				if (charCategories.containsKey(currChar))
					category = charCategories.get(currChar);
				else category = LanguageCharacter.Uncat;
				switch (category) {
				case Arabic:
					arabicCount++;
					break;
				case Persian:
					persianCount++;
					break;
				case Urdu:
					urduCount++;
					break;
				case ArabicPersian:
					arabicPersianCount++;
					break;
				case English:
					englishCount++;
					break;
				case Mark:
					markCount++;
					break;
				case Uncat:
					uncatCount++;
					break;
				}
		}
		// putting ratios
		ratios.put(LanguageCharacter.Arabic, arabicCount / total);
		ratios.put(LanguageCharacter.Persian, persianCount / total);
		ratios.put(LanguageCharacter.Urdu, urduCount / total);
		ratios.put(LanguageCharacter.ArabicPersian, arabicPersianCount
				/ total);
		ratios.put(LanguageCharacter.English, englishCount / total);
		ratios.put(LanguageCharacter.Mark, markCount / total);
		ratios.put(LanguageCharacter.Uncat, uncatCount / total);
		return ratios;
	}

	private void initCharSets() {
		// init sets
		arabicChars = new HashSet<Integer>();
		persianChars = new HashSet<Integer>();
		urduChars = new HashSet<Integer>();
		arabicPersianChars = new HashSet<Integer>();
		englishChars = new HashSet<Integer>();
		markChars = new HashSet<Integer>();
		// add to sets
		addArabicChars(arabicChars);
		addPersianChars(persianChars);
		addUrduChars(urduChars);
		addArabicPersianChars(arabicPersianChars);
		addLatinAndDigits(englishChars);
		addPunctuation(markChars);
		// put sets in map

		charCategories = new HashMap<Integer, LanguageCharacter>();
		for (Integer c : arabicChars) {
			charCategories.put(c, LanguageCharacter.Arabic);
		}
		for (Integer c : persianChars) {
			charCategories.put(c, LanguageCharacter.Persian);
		}
		for (Integer c : urduChars) {
			charCategories.put(c, LanguageCharacter.Urdu);
		}
		for (Integer c : arabicPersianChars) {
			charCategories.put(c, LanguageCharacter.ArabicPersian);
		}
		for (Integer c : englishChars) {
			charCategories.put(c, LanguageCharacter.English);
		}
		for (Integer c : markChars) {
			charCategories.put(c, LanguageCharacter.Mark);
		}
	}

	/**
	 * Space is not in this list, so spaces are counted as Uncat.
	 */
	private void addPunctuation(HashSet<Integer> set) {
		String marks = "`~!@#$%^&*()_+-=\\|][}{'\";:/?.,><";
		for (int i = 0; i < marks.length(); i++)
			set.add((int) marks.charAt(i));
	}

	private void addLatinAndDigits(HashSet<Integer> set) {
		for (int i = 97; i <= 122; i++) // letters
			set.add(i);
		for (int i = 65; i <= 90; i++) // letters
			set.add(i);
		for (int i = 48; i <= 57; i++) // numbers
			set.add(i);
	}

	/**
	 * Code points 1563 and 1548 are left out here; addArabicPersianChars adds them to the shared
	 * set instead.
	 */
	private void addArabicChars(HashSet<Integer> set) {
		// 1563 ARABIC SEMICOLON
		// 1548 ARABIC COMMA
		for (int i = 0x600; i <= 0x61E; i++)
			if(i!=1563 && i!=1548)
				set.add(i);
		set.add(0x0620);
	}

	private void addPersianChars(HashSet<Integer> set) {
		// 067E PE
		// 0686 CHE
		// 0698 ZHE
		// 06AF GAF
		// 06F0 - 06F9 Persian digits
		set.add(0x067E);
		set.add(0x0686);
		set.add(0x0698);
		set.add(0x06AF);
		for (int i = 0x6F0; i <= 0x6F9; i++)
			set.add(i);
	}

	private void addUrduChars(HashSet<Integer> set) {
		// The bound is exclusive, so this adds 0x63B through 0x63E only.
		for (int i = 0x63B; i < 0x63F; i++)
			set.add(i);
		for (int i = 0x655; i <= 0x65F; i++)
			set.add(i);
		for (int i = 0x66E; i <= 0x6D3; i++)
			// skip letters that belong to the Persian or shared sets
			if (i != 0x67E && i != 0x686 && i != 0x698 && i != 0x6A9
			&& i != 0x6AF && i != 0x6BE && i != 0x6C2 && i != 0x6CC
			&& i != 0x6C1)
				set.add(i);
		set.add(0x6EE);
		set.add(0x6EF);
		set.add(0x6FA);
		set.add(0x6FB);
		set.add(0x6FC);
		set.add(0x6FD);
		set.add(0x6FE);
		set.add(0x6FF);
	}

	private void addArabicPersianChars(HashSet<Integer> set) {
		// Named Symbols
		set.add(0x60C);// ،
		set.add(0x61B);// ؛
		set.add(0x61F);// ؟
		set.add(0x629);// ة
		// arabic alphabet
		for (int i = 0x621; i <= 0x628; i++)
			set.add(i);
		// The bound is exclusive, so this covers 0x62A to 0x63A. With 0x629 added above, the
		// shared range runs unbroken from 0x621.
		for (int i = 0x62A; i < 0x63B; i++)
			set.add(i);

		for (int i = 0x640; i <= 0x654; i++) // complementary symbols and Signs
			set.add(i);

		for (int i = 0x660; i <= 0x66D; i++) // digits and marks
			set.add(i);

		set.add(0x6A9);
		set.add(0x6BE);
		set.add(0x6C1);
		set.add(0x6C2);
		set.add(0x6CC);
		for (int i = 0x6D4; i <= 0x6ED; i++)
			set.add(i);
	}

	/**
	 * Delegates to detectLanguage with the same strict flag, so the Urdu thresholds there decide
	 * the result.
	 */
	public boolean isUncatOrUrdu(String question, boolean isStrict) {

		LanguageCharacter type = detectLanguage(question, isStrict);
		if (type.equals(LanguageCharacter.Uncat)
				|| type.equals(LanguageCharacter.Urdu))
			return true;
		return false;
	}

	public void printCharSets() {
		System.out.println("Arabic");
		printSet(arabicChars);
		System.out.println();
		System.out.println("-----------------------------------");
		System.out.println("persian");
		printSet(persianChars);
		System.out.println();
		System.out.println("----------------------------------");
		System.out.println("Urdu");
		printSet(urduChars);
		System.out.println();
		System.out.println("----------------------------------");
		System.out.println("Arabic_Persian");
		printSet(arabicPersianChars);
		System.out.println();
		System.out.println("----------------------------------");
		System.out.println("English");
		printSet(englishChars);
		System.out.println();
		System.out.println("----------------------------------");
		System.out.println("Standard Marks");
		printSet(markChars);
		System.out.println();
		System.out.println("----------------------------------");
	}

	private void printSet(HashSet<Integer> set) {
		for (Integer i : set) {
			// Every stored code point is below 0x10000, so the cast to char keeps it unchanged.
			// The printed order follows HashSet iteration and is unspecified.
			char c = (char) i.intValue();
			System.out.print(c + " ");
		}
	}

	public enum LanguageCharacter {
		Persian, Arabic, Urdu, ArabicPersian, English, Mark, Uncat
	}
}
