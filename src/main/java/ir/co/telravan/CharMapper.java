package ir.co.telravan;

import ir.co.telravan.simorq.nlp.api.PersianCharUtils;
import ir.co.telravan.simorq.nlp.utils.PersianChars;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a basic implementation of {@link PersianCharUtils}. It uses
 * {@link Character#isLetterOrDigit(int)} for
 * {@link #classifyChar(char)} mappings and {@link Character#isWhitespace(int)}
 * for {@link #isSpace(int)}
 */
@SuppressWarnings("WeakerAccess")
public class CharMapper implements PersianCharUtils {

	private static final Logger logger = LoggerFactory.getLogger(CharMapper.class);

	/**
	 * A Mapping for all supported chars to be mapped to their string
	 * representation. This is kept simple as an array all of numbers 0 to 65535
	 * to avoid hasing etc.
	 */
	protected String[] charMappings = new String[65536];

	/**
	 * Types of all of 65535 chars.
	 */
	protected byte[] charTypes = new byte[65536];

	/**
	 * This function initializes all supported mappings. Child classes may
	 * override it to add their own mappings.
	 */
	protected void initMappings() {

		for (char i = 0; i < '\uffff'; i++) {
			putMapping(i, filterChar(i));
			putType(i, classifyChar(i));
		}

		// Order matters: each later step overrides the earlier ones. File mappings replace the
		// defaults, and the explicit puts below replace everything.
		loadMappings();

		mapDiacritics();

		mapDigits();

		mapLatinUppercase();

		// Type 1 also maps these hyphens to a single space through putType.
		putType('-', TYPE_SPACE);
		putType('\u2010', TYPE_SPACE);
		putType('\u2011', TYPE_SPACE);
		// Type 0 maps this char to "", so it is removed from the output.
		putType('\u0640', TYPE_NONE);

		// Only the mapping changes for these quote variants. Their type stays as classifyChar set
		// it.
		putMapping('\u2018', "'");
		putMapping('\u2019', "'");
		putMapping('\u2032', "'");
		putMapping('\u2035', "'");

		putMapping('\u201c', "\"");
		putMapping('\u201d', "\"");
		putMapping('\u2033', "\"");
		putMapping('\u2036', "\"");

		// Arabic-script punctuation maps to the ASCII equivalents.
		putMapping('\u061f', "?");
		putMapping('\u060c', ",");
		putMapping('\u066b', ",");
		putMapping('\u061b', ";");
		putMapping('\u066a', "%");

	}

	/**
	 * Remove all non printable chars.
	 *
	 * @param ch
	 *            Input char.
	 * @return The resulting char.
	 */
	protected String filterChar(char ch) {
		if (!PersianChars.isPrintable(ch))
			return "";
		return ch + "";
	}

	/**
	 * At the risk of repeating some work, this function does an initial guess at
	 * the char type and hope it is correct.
	 *
	 * @param c
	 *            The char to classify.
	 * @return The chars type.
	 */
	protected byte classifyChar(char c) {

		// Checked first, so a whitespace char that is not printable still becomes type 1. Types
		// are 0 removed, 1 space, 2 punctuation, 3 letter, 4 digit.
		if (isSpace(c))
			return TYPE_SPACE;

		if (!PersianChars.isPrintable(c))
			return TYPE_NONE;

		if (Character.isDigit(c))
			return TYPE_DIGIT;

		if (Character.isLetter(c))
			return TYPE_LETTER;

		// Letters and digits have already returned by this point, so every other printable char
		// ends up here.
		if (isPunctuation(c))
			return TYPE_PUNCTUATION;

		return TYPE_NONE;
	}

	/**
	 * Load the mappings from the hard coded mappings.properties file. The
	 * purpose of this function is to be able to override this to use other
	 * properties file at some point or even use the .prop as a base and provide
	 * hooks for extending capabilities like this or like that.
	 */
	protected void loadMappings() {
		loadMappingsFile("/mappings.properties");
	}

	/**
	 * Load the mappings from the mentioned .prop file. The file should be in the
	 * class path. The file gives mappings from characters to string and loads them
	 * all into the mappings array.
	 *
	 * @param mappingsFile
	 *            Path to the .properties file for mappings.
	 */
	protected void loadMappingsFile(String mappingsFile) {
		Properties prop = new Properties();
		// A missing resource makes load throw on the null stream. That is logged, and the table
		// keeps the defaults.
		try (InputStream resource = this.getClass().getResourceAsStream(mappingsFile)) {
			prop.load(resource);
		} catch (Exception e) {
			logger.error("Error reading mappings file", e);
		}
		for (Map.Entry<Object, Object> entry : prop.entrySet()) {
			String mapped = String.valueOf(entry.getValue());
			// Only the first char of each key is used.
			char ch = String.valueOf(entry.getKey()).charAt(0);
			// A blank value removes the char, and "<SPACE>" turns it into a space. Any other value
			// changes only the mapping, not the type.
			if (StringUtils.isBlank(mapped)) {
				putType(ch, TYPE_NONE);
			} else if ("<SPACE>".equals(mapped)) {
				putType(ch, TYPE_SPACE);
			} else {
				putMapping(ch, mapped);
			}
		}
	}

	/**
	 * Map latin and Persian Digits (which also includes Arabic Digits) to their
	 * latin counterpart.
	 */
	protected void mapDigits() {
		// Latin digits
		for (int i = 0; i < 10; i++) {
			char c = (char) ('0' + i);
			putType(c, TYPE_DIGIT);
			// Arabic digits
			c = (char) ('\u0660' + i);
			// Arabic-Indic and Persian digits map to ASCII digits, for example U+06F5 to "5".
			putMapping(c, String.valueOf((char) ('0' + i)));
			putType(c, TYPE_DIGIT);
			// Persian digits
			c = (char) ('\u06f0' + i);
			putMapping(c, String.valueOf((char) ('0' + i)));
			putType(c, TYPE_DIGIT);
		}
	}

	/**
	 * Map uppercase latin chars to their lowercase counter part.
	 */
	protected void mapLatinUppercase() {
		// Changes only the mapping; the type stays letter.
		for (char c = 'A'; c <= 'Z'; c++)
			putMapping(c, String.valueOf(Character.toLowerCase(c)));
	}

	/**
	 * A collection of all Persian Arabic Diacritics mapped to map to an empty
	 * string or removed.
	 */
	protected void mapDiacritics() {
		// Harakas
		for (char c = '\u064b'; c <= '\u065b'; c++)
			putType(c, TYPE_NONE);

		// Background Recitation Symbols : \u06d6 - \u06ed
		for (char c = '\u06d6'; c <= '\u06ed'; c++)
			putType(c, TYPE_NONE);

		// Surah Ligatures : \ufc5e - \ufc63
		for (char c = '\ufc5e'; c <= '\ufc63'; c++)
			putType(c, TYPE_NONE);

		// more diacritics
		for (char c = '\ufe70'; c <= '\ufe7f'; c++)
			putType(c, TYPE_NONE);
	}

	/**
	 * Check if the given character is a punctuation character or not. The
	 * default implementation only uses
	 * {@link Character#isLetterOrDigit(int)} to do that.
	 *
	 * @param c
	 *            A character to define if it is a punctuation char or not.
	 * @return Whether this char is punctuation or not.
	 */
	protected boolean isPunctuation(int c) {
		return !Character.isLetterOrDigit(c);
	}

	/**
	 * Check if the given character should split words. Default
	 * implementation uses java's {@link Character#isWhitespace(int)} and
	 * Persian space-like chars.
	 *
	 * @param c
	 *            The char to be checked.
	 * @return Whether this char should split words or be part of words.
	 */
	protected boolean isSpace(int c) {
		// TODO add more chars
		return Character.isWhitespace(c) || PersianChars.isSpaceLike((char) c);
	}

	/**
	 * Put a mapping in here.
	 *
	 * @param ch
	 *            The char to override with the string.
	 * @param mapping
	 *            The string the char turns into.
	 */
	protected void putMapping(char ch, String mapping) {
		charMappings[ch] = mapping;
	}

	/**
	 * Set a char type.
	 *
	 * @param ch
	 *            The char to type.
	 * @param type
	 *            Its type.
	 */
	protected void putType(char ch, byte type) {
		// Negative types are rejected. Types 0 and 1 also overwrite the mapping, so calling
		// putType after putMapping for the same char replaces that mapping.
		Validate.isTrue(type >= 0);
		charTypes[ch] = type;
		if (type == TYPE_NONE)
			putMapping(ch, "");
		else if (type == TYPE_SPACE)
			putMapping(ch, " ");
	}

	/**
	 * Construct a new CharMapper and init all the mappings.
	 */
	public CharMapper() {
		// Calls the overridable initMappings. The arrays above are already allocated, but a
		// subclass's own fields are not yet initialized.
		initMappings();
	}

	@Override
	public String codePointToString(int ch) {
		// Negative and supplementary code points map to "", so they are dropped.
		if (ch >= 0 && ch < charMappings.length)
			return charMappings[ch];
		return "";
	}

	@Override
	public String normalize(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		// Steps by charCount, so a surrogate pair is read as one code point.
		for (int i = 0; i < text.length(); 
				i+=Character.charCount(text.codePointAt(i))) {
			int code = text.codePointAt(i);
			String mapped = codePointToString(code);
			// A null mapping is appended as a decimal number. For example, 0xFFFF would appear as
			// "65535".
			if (mapped == null)
				sb.append(code);
			else
				sb.append(mapped);
		}
		return sb.toString();
	}

	@Override
	public byte getCharType(int ch) {
		if (ch >= 0 && ch < charTypes.length)
			return charTypes[ch];
		return TYPE_NONE;
	}

	@Override
	public String shapeText(String text, byte... types) {
		if (text == null)
			return null;
		// A null types array means full normalization. An empty array yields "", because only
		// chars whose type is listed are kept.
		if (types == null)
			return normalize(text);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length();) {
			int code = text.codePointAt(i);
			i += Character.charCount(code);
			// For example, shapeText("a1 b", (byte) 3) gives "ab": the digit and the space have
			// unlisted types and are dropped.
			byte ch = getCharType(code);
			for (int t = 0; t < types.length; t++) {
				if (types[t] == ch) {
					String mapped = codePointToString(code);
					if (mapped == null)
						sb.append(code);
					else
						sb.append(mapped);
					// Stops at the first match, so a type listed twice is appended only once.
					break;
				}
			}
		}
		return sb.toString();
	}
}
