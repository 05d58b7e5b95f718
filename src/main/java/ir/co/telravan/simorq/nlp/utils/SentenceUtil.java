package ir.co.telravan.simorq.nlp.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SentenceUtil {
	public final static String	NUL					= "\u0000";
	public final static String	OPEN_BRACKETS		= "[\\(\\[\\{\u00ab\u2018\u201c]";
	public final static String	CLOSE_BRACKETS		= "[\\)\\]\\}\u00bb\u2019\u201d]";
	public final static String	CLOSE_BRACKET_SPLIT	= String.format("(%s)(\\s*%s\\s*)", NUL, CLOSE_BRACKETS);

	public final static String	NEWLINES			= "\\r\\n|\\n\\r|\\n|\\r";

	public final static String	SENTENCE_END_CHARS	= "?\u061F\u00B7\u2E2E";
	public final static String	SENTENCE_END		= String.format("[\\.!\u2026%s]", SENTENCE_END_CHARS);

	public final static String	ABBREVIATION		= String.format("(%s|^)(\\s*[\\w\\d]{1,4}\\s*%s)(%s)", SENTENCE_END, SENTENCE_END, NUL);
	public final static String	INITIAL				= String.format("(\\b\\w{1}\\s*\\.\\s*)(%s)", NUL);

	public final static String	NEWLINE_GROUP		= String.format("(%s)", NEWLINES);
	public final static String	SENTENCE_END_RUN	= String.format("(%s+)", SENTENCE_END);

	public final static String	SPACE				= "[ \\t\\v\\f]";
	public final static String	SPACE_BEFORE_TOKEN	= String.format("(%s)(%s+)(\\S|%s)", NUL, SPACE, NEWLINES);

	public final static String	QUOTE_CHARS			= "[\\'\\\"]";
	public final static String	QUOTE_AFTER			= String.format("(%s)(%s\\s*)", NUL, QUOTE_CHARS);

	public static String[] split(String text) {
		// @formatter:off
		text = text
				.replaceAll(SENTENCE_END_RUN, "$1" + NUL)
				.replaceAll(INITIAL, "$1")
				.replaceAll(CLOSE_BRACKET_SPLIT, "$2$1")
				.replaceAll(QUOTE_AFTER, "$2$1")
				.replaceAll(SPACE_BEFORE_TOKEN, "$2$1$3")
				.replaceAll(String.format("(%s)($|%s)", NUL, NEWLINES), "$2")
				.replaceAll(NEWLINE_GROUP, "$1" + NUL)
				.replaceAll(String.format("%s+", NUL), NUL);
		// @formatter:on

		return text.split(NUL);
	}

	public static void main(String[] args) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		String line;

		while ((line = reader.readLine()) != null && line.length() != 0) {
			System.out.println(line);
		}

	}
}
