/*
 * Draws text onto a Graphics2D or into new transparent ARGB images, as single lines, shadowed
 * lines or word-wrapped multi-line blocks. When no caller Graphics is available, measuring goes
 * through a shared scratch image whose graphics are created and disposed on each call. Every
 * drawing path ends in drawAligned, which treats y as the top of the text box rather than the
 * baseline, so text drawn at (0,0) lands inside its measured bounds. Multi-line rendering wraps
 * with wrapLines, measures each resulting line, sizes the image from those measures, then draws
 * line by line.
 */
package ir.co.telravan.desktop.gui.components.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TextRenderer {

    /**
     * Only used to obtain FontMetrics for a font; nothing is drawn on it.
     */
    private static final BufferedImage scratchImage = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
    private static final boolean DEBUG_MODE = false;
    /**
     * The same instance is returned for every null or empty text, so callers must not draw on it.
     */
    private static final BufferedImage emptyImage;
    public static final Color CLEAR_COLOR = new Color(0, 100, 0, 0);

    static {
        emptyImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    }

    public enum HorizontalAlignment {

        Right, Center, Left

    }

    public static void drawAligned(Graphics2D g, String string, int x, int y, boolean rightAlign) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        FontMetrics fontMetric = g.getFontMetrics();

        // The baseline goes a full font height below y, so y acts as the top edge. With
        // rightAlign, x becomes the right edge: a string 60 pixels wide at x=100 starts at 40.
        int fy = y + fontMetric.getHeight();
        int fx = x;
        int textWidth = fontMetric.stringWidth(string);
        if (rightAlign) {
            fx -= textWidth;
        }
        g.drawString(string, fx, fy);

    }

    public static void drawTextWithShadow(Graphics2D g, String string, int x, int y, boolean rightAlign, Color foreground, Color shadow, int shadowOffset) {
        // The shadow is drawn first so the foreground covers it; a null shadow color skips it.
        if (shadow != null) {
            g.setColor(shadow);
            drawAligned(g, string, x + shadowOffset, y + shadowOffset, rightAlign);
        }
        g.setColor(foreground);
        drawAligned(g, string, x, y, rightAlign);
    }

    public static Dimension measureText(Graphics g, String string) {
        FontMetrics fm = g.getFontMetrics();
        // The descent is added on top of the full font height because drawAligned puts the
        // baseline a whole height below the top, so descenders need the extra room.
        return new Dimension(fm.stringWidth(string), fm.getHeight() + fm.getDescent());
    }

    public static Dimension measureTextWithFont(String string, Font f) {
        Graphics2D g = scratchImage.createGraphics();
        FontMetrics fontMetrics = g.getFontMetrics(f);
        Dimension dimension = new Dimension(fontMetrics.stringWidth(string), fontMetrics.getHeight() + fontMetrics.getDescent());
        g.dispose();
        return dimension;
    }

    public static BufferedImage renderTextImage(String text, Font font, Color textColor) {
        if (text == null || text.equals("")) {
            return emptyImage;
        }
        Dimension surroundingDimension = measureTextWithFont(text, font);
        int width = (int) surroundingDimension.getWidth();
        int height = (int) surroundingDimension.getHeight();
        BufferedImage textImage = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D textGraphics = textImage.createGraphics();
        // Clearing leaves the Src composite active, so glyph pixels replace the transparent
        // background.
        SwingLayoutUtils.clearImage(textImage, textGraphics);
        textGraphics.setFont(font);
        textGraphics.setColor(textColor);
        drawAligned(textGraphics, text, 0, 0, false);
        textGraphics.dispose();
        return textImage;
    }

    public static BufferedImage renderMultilineImage(String text, Font font, Color color, int maxWidth, int lineSpacing, HorizontalAlignment alignment) {
        if (text == null || text.equals("")) {
            return emptyImage;
        }
        ArrayList<String> lines = wrapLines(text, font, maxWidth);

        // Keyed by line text, so identical lines share one entry; they measure the same anyway.
        Map<String, Dimension> dimensionMap = new HashMap<String, Dimension>();
        int imageHeight = 0;
        int imageWidth = 0;
        for (String line : lines) {
            Dimension surroundedBox = measureTextWithFont(line, font);
            dimensionMap.put(line, surroundedBox);
            // The widest line sets the image width, which can exceed maxWidth when one word alone
            // is wider.
            imageWidth = (int) (surroundedBox.getWidth() > imageWidth ? surroundedBox.getWidth() : imageWidth);
            // Spacing is added after every line, including the last: two 20-pixel lines with
            // spacing 4 give a 48-pixel-high image.
            imageHeight += (surroundedBox.height + lineSpacing);
        }
        BufferedImage multilineImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = multilineImage.createGraphics();
        graphics.setFont(font);
        graphics.setColor(color);
        int y = 0;
        for (String line : lines) {
            Dimension stringDimension = dimensionMap.get(line);
            int x = 0;
            int width = (int) stringDimension.getWidth();
            switch (alignment) {
                case Left:
                    x = 0;
                    break;
                case Center:
                    x = (imageWidth - width) / 2;
                    break;
                case Right:
                    x = imageWidth - width;
                    break;
            }
            drawAligned(graphics, line, x, y, false);
            y += (stringDimension.getHeight() + lineSpacing);
        }
        graphics.dispose();
        return multilineImage;
    }

    public static ArrayList<String> wrapLines(String text, Font font, int maxWidth) {
        // Each hard line from splitting on '\n' is kept if it fits. Otherwise it is removed and
        // replaced in place by greedily packed runs of words, and i moves past every inserted
        // piece, so pieces are never measured again.
        ArrayList<String> lines = new ArrayList<String>(Arrays.asList(text.split("\n")));
        int i = 0;
        while (i < lines.size()) {
            String line = lines.get(i);
            double width = measureTextWithFont(line, font).getWidth();
            if (width > maxWidth) {
                lines.remove(i);
                String[] words = line.split("\\s");
                String piece = "";
                for (String word : words) {
                    // The test measures piece plus a space plus the word, even when piece is
                    // empty, and the width must be strictly below maxWidth. Example: maxWidth 100,
                    // words 40 wide and a space 10: "aa" fits, then "aa bb" (90) fits, but "aa bb
                    // cc" (140) does not, so "aa bb" is inserted and "cc" starts a new piece.
                    if (measureTextWithFont(piece + " " + word, font).getWidth() < maxWidth) {
                        if (piece.equals("")) {
                            piece = word;
                        } else {
                            piece = piece + " " + word;
                        }
                    } else {
                        if (!piece.equals("")) {
                            lines.add(i, piece);
                            i++;
                        }
                        // A word too wide by itself reaches here with an empty piece and ends up
                        // as its own line, wider than maxWidth.
                        piece = word;
                    }
                }
                // The last piece is inserted without stepping i here; the shared i++ below moves
                // past it.
                lines.add(i, piece);
            }
            i++;
        }

        return lines;
    }

}
