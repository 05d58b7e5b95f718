/*
 * Tests the segmented progress bar and a single progress part by painting into off-screen ARGB
 * images. Every source image is filled solid green, so a painted pixel is always opaque. One test
 * opens parts, resets the bar in the middle of a transition and paints; it passes as long as
 * nothing throws. The other test runs a part through an active phase and then a closing phase, and
 * checks the alpha channel of the canvas.
 */
package ir.co.telravan.desktop.gui.components.progressbar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ir.co.telravan.desktop.gui.components.progressbar.BProgress.BProgressImage;
import ir.co.telravan.desktop.gui.components.progressbar.ProgressPart.ProgressPartState;
import ir.co.telravan.desktop.gui.components.progressbar.ProgressPart.ProgressPartType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The segmented progress bar drawn into an image. */
class BProgressTest {

    /**
     * Builds a fully opaque image of the given size. The graphics context is disposed at once
     * because only the pixels are used afterwards.
     */
    private static BufferedImage image(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    @Test
    void resetWhileAPartOpensOrClosesLeavesABarThatPaints() {
        HashMap<BProgressImage, Image> images = new HashMap<>();
        // Every key of the image enum gets an image, so whichever key the bar asks for is present.
        // Each image is 4 by 10, the same height as the 10-pixel canvas.
        for (BProgressImage key : BProgressImage.values()) {
            images.put(key, image(4, 10));
        }
        List<Image> caps = List.of(image(4, 4), image(4, 4), image(4, 4));
        BufferedImage canvas = new BufferedImage(200, 10, BufferedImage.TYPE_INT_ARGB);
        BProgress bar = new BProgress(images, caps, caps, caps, 0, 0, 20, 60, 10, 3);

        bar.openPart(0);
        // Reset comes straight after an open, while the part is still changing state. The paint
        // that follows must not throw.
        bar.reset();
        bar.paint(canvas.createGraphics());
        // closing part 0 with part 1 waiting
        bar.openPart(0);
        bar.openPart(1);
        bar.reset();
        bar.paint(canvas.createGraphics());
    }

    @Test
    void aClosingPartClearsToTransparent() {
        ProgressPart part = new ProgressPart(10, 40, 10, image(10, 10), image(10, 10), image(4, 10), image(2, 10),
                image(4, 4), image(4, 4), image(4, 4), ProgressPartType.Start, 40, 0, image(1, 10));
        BufferedImage canvas = new BufferedImage(40, 10, BufferedImage.TYPE_INT_ARGB);
        part.setState(ProgressPartState.Active);
        part.setProgress(30);
        // Paints repeatedly while the part is active, so any per-paint progress has run before the
        // state is switched to closing.
        for (int i = 0; i < 30; i++) {
            part.paintPart(canvas.createGraphics());
        }

        part.setState(ProgressPartState.Closing);
        part.setFillWidth(5);
        // A new canvas starts fully transparent, so the check below passes only if the closing
        // paint puts no opaque pixel at the left end. The shift by 24 keeps only the alpha byte.
        canvas = new BufferedImage(40, 10, BufferedImage.TYPE_INT_ARGB);
        part.paintPart(canvas.createGraphics());

        // the left end, wiped clean
        assertEquals(0, canvas.getRGB(0, 5) >>> 24);
    }
}
