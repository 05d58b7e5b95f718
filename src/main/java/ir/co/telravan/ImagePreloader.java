/*
 * Blocks until every button, background and combo image from the resource enums has finished
 * loading. It does this by registering them all with a single MediaTracker tied to the given
 * component.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.gui.resource.image.BackImage;
import ir.co.telravan.desktop.migration.gui.resource.image.ButtonResourceHolder;
import ir.co.telravan.desktop.migration.gui.resource.image.ComboImage;

import java.awt.Component;
import java.awt.MediaTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagePreloader {

  private static final Logger LOG = LoggerFactory.getLogger(ImagePreloader.class);

  public static void preloadImages(Component component) {

    MediaTracker mediaTracker = new MediaTracker(component);
    // Each image gets its own tracker ID from this running counter, so IDs keep rising across the
    // three loops. For example, with 5 buttons the first background image gets ID 5.
    int i = 0;
    for (ButtonResourceHolder buttonResourceHolder : ButtonResourceHolder.values()) {
      mediaTracker.addImage(buttonResourceHolder.getResource().getValue(), i++);
    }

    for (BackImage backImage : BackImage.values()) {
      mediaTracker.addImage(backImage.getValue(), i++);
    }
    for (ComboImage ci : ComboImage.values()) {
      mediaTracker.addImage(ci.getValue(), i++);
    }

    try {
      mediaTracker.waitForAll();
    } catch (InterruptedException e) {
      LOG.error("Failed to initialied resources", e);
    }

  }
}
