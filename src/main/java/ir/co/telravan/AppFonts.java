/*
 * Lazily builds one shared set of fonts: the constructor loads a TrueType font from a classpath
 * resource and derives the 12-point bold and the 14-point plain and bold variants from it, so all
 * three change together if that resource changes.
 */
package ir.co.telravan;

import java.awt.Font;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppFonts {

	private static final Logger logger = LoggerFactory.getLogger(AppFonts.class);

	private static AppFonts instance;
	private final Font smallBoldFont;
	private final Font regularFont;
	private final Font baseFont;
	private final Font boldFont;
	private final Font titleFont;

	public static AppFonts getInstance() {
		if (instance == null) {
			instance = new AppFonts();
		}
		return instance;

	}

	private AppFonts() {
		Font f = null;

		try {
			// Any exception here, including an unreadable resource, switches to the SansSerif
			// fallback. A created font has a point size of 1, so baseFont is 1 point when loading
			// succeeds and 16 points on fallback; the derived fonts set their size explicitly.
			f = Font.createFont(Font.TRUETYPE_FONT, AppFonts.class.getResourceAsStream("/IRYekan.ttf"));
		}
		catch (Exception e) {

			f = new Font("SansSerif", Font.PLAIN, 16);
			logger.warn("Could not load base font", e);
		}

		baseFont = f;
		smallBoldFont = f.deriveFont(12f).deriveFont(Font.BOLD);

		regularFont = f.deriveFont(14f);
		boldFont = f.deriveFont(14f).deriveFont(Font.BOLD);

		// Not derived from the loaded font, so it stays Arial whichever branch ran.
		titleFont = new Font("Arial", Font.BOLD, 18);

	}

	public Font getSmallBoldFont() {
		return smallBoldFont;
	}

	public Font getRegularFont() {
		return regularFont;
	}

	public Font getBaseFont() {
		return baseFont;
	}

	public Font getBoldFont() {
		return boldFont;
	}

	public Font getTitleFont() {
		return titleFont;
	}

	/**
	 * Returns the same 12-point bold object as getSmallBoldFont.
	 */
	public Font getSmallFont() {
		return smallBoldFont;
	}

}
