/*
 * Static helpers for Swing and AWT sizing and placement. They read the default screen's resolution
 * and center a window on it, give a cosine easing curve clamped to at least 1, stack two panels by
 * absolute position into a new container, and erase an image to full transparency. The helpers
 * share no state. The stacking methods read the panels' current sizes, so those sizes must be set
 * before the call.
 */
package ir.co.telravan.desktop.gui.components.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Window;

import javax.swing.JPanel;

public class SwingLayoutUtils {
    /**
     * Under the Clear composite used in clearImage, the source color is ignored, so only the zero
     * alpha of this color matters there.
     */
    public static final Color CLEAR_COLOR = new Color(0, 100, 0, 0);
    public static final boolean DEBUG_MODE = false;

    /**
     * @return size of screen
     */
    public static Dimension getScreenSize() {
        // Reads the display mode of the default screen device only, so with several monitors this
        // is that one screen's resolution in pixels.
        GraphicsDevice graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        int width = graphicsDevice.getDisplayMode().getWidth();
        int height = graphicsDevice.getDisplayMode().getHeight();
        return new Dimension(width, height);
    }

    public static void centerWindow(Window w) {
        Dimension screenSize = getScreenSize();
        // Example: a 1920x1080 screen and an 800x600 window give (560, 240). A window larger than
        // the screen gets negative coordinates.
        w.setLocation((int) ((screenSize.getWidth() - w.getWidth()) / 2), (int) ((screenSize.getHeight() - w.getHeight()) / 2));
    }

    /**
     * Follows a quarter cosine wave: amount 0 gives roof, amount 1 gives about 0, and the result
     * is floored to an int but never drops below 1. Example: amount 0.5 and roof 100 give
     * cos(π/4)·100 ≈ 70.7, which becomes 70.
     */
    public static int cosineScale(double amount, double roof) {
        int returnValue = 1;
        amount = Math.cos(amount * Math.PI * 0.5) * roof;
        if (amount < 1) {
            returnValue = 1;
        } else {
            returnValue = (int) amount;
        }
        return returnValue;
    }

    /**
     * Layout the two first references into a container, and return the container.
     *
     * @param top        top component
     * @param bottom     bottom component
     * @param margin     margin between the two components
     * @param vertical   if true top and bottom are placed in a vertical layout
     * @return unified created panel of top and bottom components.
     */
    public static JPanel stackPanels(JPanel top, JPanel bottom, int margin, boolean vertical) {
        JPanel pan = new JPanel();
        // With a null layout the children keep the bounds set by layoutVertical or
        // layoutHorizontal, which also size the container itself.
        pan.setLayout(null);
        pan.add(top);
        pan.add(bottom);
        if (vertical) {
            layoutVertical(pan, top, bottom, margin);
        } else {
            layoutHorizontal(pan, top, bottom, margin);
        }
        return pan;
    }


    /**
     * The wider panel sits at x=0 and the narrower one is centered by half the width difference;
     * equal widths take the else branch with offset 0. Example: top 200x50, bottom 100x30 and
     * margin 10 give a 200x90 container with bottom at (50, 60).
     */
    private static void layoutVertical(JPanel container, JPanel top, JPanel bottom, int margin) {
        int height;
        int offsetX;
        height = top.getHeight() + bottom.getHeight() + margin;
        offsetX = Math.abs(top.getWidth() - bottom.getWidth()) / 2;
        if (top.getWidth() > bottom.getWidth()) {
            container.setSize(top.getWidth(), height);
            top.setLocation(0, 0);
            bottom.setLocation(offsetX, top.getHeight() + margin);

        } else {
            container.setSize(bottom.getWidth(), height);
            top.setLocation(offsetX, 0);
            bottom.setLocation(0, top.getHeight() + margin);
        }
    }

    /**
     * Mirrors layoutVertical on the other axis: the taller panel sits at y=0 and the shorter one
     * is centered vertically.
     */
    private static void layoutHorizontal(JPanel container, JPanel left, JPanel right, int margin) {
        int width;
        int offsetY;
        width = left.getWidth() + right.getWidth() + margin;
        offsetY = Math.abs(left.getHeight() - right.getHeight()) / 2;
        if (left.getHeight() > right.getHeight()) {
            container.setSize(width, left.getHeight());
            left.setLocation(0, 0);
            right.setLocation(left.getWidth() + margin, offsetY);

        } else {
            container.setSize(width, right.getHeight());
            left.setLocation(0, offsetY);
            right.setLocation(left.getWidth() + margin, 0);
        }
    }

    public static void clearImage(Image image, Graphics2D graphics) {
        graphics.setColor(CLEAR_COLOR);
        // Clear zeroes every pixel in the rectangle whatever the paint color. Switching to Src
        // afterwards leaves the graphics in replace mode, so later drawing overwrites pixels
        // instead of blending with them.
        graphics.setComposite(AlphaComposite.Clear);
        graphics.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
        graphics.setComposite(AlphaComposite.Src);
    }
}
