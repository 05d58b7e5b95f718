/*
 * Builds a label image by centring text, rendered in the light UI colour, over the label
 * background. The highlight flag picks the bold font instead of the title font.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.gui.components.util.SwingLayoutUtils;
import ir.co.telravan.desktop.gui.components.util.TextRenderer;
import ir.co.telravan.desktop.migration.gui.resource.image.BackImage;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class LabelImageFactory {

  public static Image createLabelImage(String text, boolean highlight) {

    AppFonts appFonts = AppFonts.getInstance();
    Image renderedTextLabel =
        TextRenderer.renderTextImage(text, highlight ? appFonts.getBoldFont()
            : appFonts.getTitleFont(), UiConstants.LIGHT_COLOR);
    Image background = BackImage.LABEL.getValue();

    // The canvas has the background's size, and ARGB keeps the background's transparent pixels
    // transparent.
    BufferedImage bufferedImage =
        new BufferedImage(background.getWidth(null), background.getHeight(null),
            BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = bufferedImage.createGraphics();
    SwingLayoutUtils.clearImage(bufferedImage, g2d);
    g2d.drawImage(background, 0, 0, null);
    // Centring uses integer halves: with a 200×40 background and 120×20 text, the text goes at
    // (40, 10). Text wider than the background gets a negative x and is clipped on both sides.
    g2d.drawImage(renderedTextLabel,
        (background.getWidth(null) - renderedTextLabel.getWidth(null)) / 2, (background
            .getHeight(null) - renderedTextLabel.getHeight(null)) / 2, null);
    g2d.dispose();

    return bufferedImage;
  }
}
