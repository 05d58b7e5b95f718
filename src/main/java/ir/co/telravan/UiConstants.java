package ir.co.telravan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Fixed window geometry and colours. getWindowBounds builds a new Rectangle on each call, so a
 * caller can change the returned bounds without altering WINDOW_LOCATION or WINDOW_SIZE.
 */
public class UiConstants {

	public static final Dimension WINDOW_SIZE = new Dimension(557, 420);

	public static final Point WINDOW_LOCATION = new Point(1, 114);

	public static final Color BACKGROUND_COLOR = new Color(44, 48, 59);

	public static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);

	public static final Color LIGHT_COLOR = new Color(225, 226, 230);

	public static Rectangle getWindowBounds() {
		return new Rectangle(WINDOW_LOCATION, WINDOW_SIZE);
	}

}
