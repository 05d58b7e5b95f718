package ir.co.telravan.desktop.gui.components.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Text drawn into images: the colours and places of the strokes. */
class TextRendererTest {

    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 20);

    /** The colours (without alpha) of the pixels that are not transparent. */
    private static Set<Integer> colours(BufferedImage image) {
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) >>> 24 != 0) {
                    colours.add(image.getRGB(x, y) & 0xFFFFFF);
                }
            }
        }
        return colours;
    }

    @Test
    void multilineTextTakesTheGivenColour() {
        BufferedImage image = TextRenderer.renderMultilineImage("HH\nHH", FONT, Color.RED, 300, 0,
                TextRenderer.HorizontalAlignment.Right);
        assertEquals(Set.of(0xFF0000), colours(image));
    }

    @Test
    void textWithShadowIsDrawnWhereItsShadowIs() {
        // right-aligned to the image's right edge, its top at the image's top
        BufferedImage image = new BufferedImage(200, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setFont(FONT);
        TextRenderer.drawTextWithShadow(g, "HH", 197, 0, true, Color.RED, Color.BLUE, 3);
        g.dispose();
        assertTrue(colours(image).contains(0xFF0000), colours(image).toString());
    }
}
