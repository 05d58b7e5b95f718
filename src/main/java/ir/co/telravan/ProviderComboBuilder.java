/*
 * Builds the provider dropdown from combo images: the frame, the highlight, and a button sprite
 * whose top and bottom halves become the open and closed indicators. Each enabled provider is
 * keyed by its own combo image, and the Mihanblog image is passed to setItems along with the map.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.gui.resource.image.ComboImage;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class ProviderComboBuilder {

  public static ImageDropdown<SupportedProvider> createProviderComboBox() {
    BufferedImage frame = ComboImage.FRAME.getValue();
    BufferedImage highlight = ComboImage.HIGHLIGHT.getValue();

    BufferedImage button = ComboImage.BUTTON.getValue();
    int buttonHeight = button.getHeight();
    // The halves use integer division, so a 41-pixel-high button gives 20-row halves and its last
    // row goes unused.
    BufferedImage openButton = new BufferedImage(button.getWidth(), buttonHeight / 2, BufferedImage.TYPE_INT_ARGB);
    BufferedImage closedButton = new BufferedImage(button.getWidth(), buttonHeight / 2, BufferedImage.TYPE_INT_ARGB);
    drawButtonHalf(button, openButton, true);
    drawButtonHalf(button, closedButton, false);

    // BufferedImage keeps identity equality, so if two providers returned the same image object,
    // the later one would replace the earlier.
    Map<Image, SupportedProvider> providersByImage = new HashMap<Image, SupportedProvider>();

    for (SupportedProvider provider : SupportedProvider.values()) {
      if (provider.isEnabled()) {
        providersByImage.put(ComboImage.getByProvider(provider).getValue(), provider);
      }
    }

    ImageDropdown<SupportedProvider> dropdown = new ImageDropdown<SupportedProvider>(frame, UiConstants.TRANSPARENT_COLOR, highlight);
    dropdown.setItems(providersByImage, ComboImage.MIHANBLOG.getValue());
    dropdown.setOpenIndicator(openButton);
    dropdown.setClosedIndicator(closedButton);

    return dropdown;
  }

  public static void drawButtonHalf(BufferedImage button, BufferedImage buttonHalf, boolean isTop) {

    Graphics2D g2d = buttonHalf.createGraphics();

    int halfWidth = buttonHalf.getWidth();
    int halfHeight = buttonHalf.getHeight();

    // Copies the source rows from 0 to h for the top half, or from h to 2h otherwise, into the
    // whole half image. For example, a 30×40 button gives 30×20 halves taken from rows 0–20 and
    // 20–40.
    g2d.drawImage(button, 0, 0, halfWidth, halfHeight, 0, isTop ? 0 : halfHeight,
        halfWidth, halfHeight + (isTop ? 0 : halfHeight), null);

    g2d.dispose();
  }
}
