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

/**
 * Screen and layout helpers for windows and panels positioned by hand.
 */
public class SwingLayoutUtils {
    public static final Color CLEAR_COLOR = new Color(0, 100, 0, 0);
    public static final boolean DEBUG_MODE = false;

    /**
     * @return size of screen
     */
    public static Dimension getScreenSize() {
        // Uses the display mode of the default screen only; other monitors are not considered.
        GraphicsDevice graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        int width = graphicsDevice.getDisplayMode().getWidth();
        int height = graphicsDevice.getDisplayMode().getHeight();
        return new Dimension(width, height);
    }

    public static void centerWindow(Window w) {
        Dimension ext = getScreenSize();
        // A window larger than the screen gets negative coordinates.
        w.setLocation((int) ((ext.getWidth() - w.getWidth()) / 2), (int) ((ext.getHeight() - w.getHeight()) / 2));
    }

    /**
     * Maps amount 0..1 onto roof down to 0 along a quarter cosine, never returning less than 1.
     * Example with roof 100: 0 gives 100, 0.5 gives 70, 1 gives 1.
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
        // With no layout manager, positions come from layoutVertical/layoutHorizontal. Both panels
        // must already have their sizes set.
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
     * The container takes the wider panel's width and the narrower one is centered. Example:
     * widths 300 and 200 give an offset of 50. Equal widths take the else branch with offset 0.
     */
    private static void layoutVertical(JPanel container, JPanel top, JPanel bottom, int margin) {
        int height;
        int cX;
        height = top.getHeight() + bottom.getHeight() + margin;
        cX = (int) Math.abs(top.getWidth() - bottom.getWidth()) / 2;
        if (top.getWidth() > bottom.getWidth()) {
            container.setSize(top.getWidth(), height);
            top.setLocation(0, 0);
            bottom.setLocation(cX, top.getHeight() + margin);

        } else {
            container.setSize(bottom.getWidth(), height);
            top.setLocation(cX, 0);
            bottom.setLocation(0, top.getHeight() + margin);
        }
    }

    /**
     * Same scheme side by side: the shorter panel is centered vertically within the taller one's
     * height.
     */
    private static void layoutHorizontal(JPanel container, JPanel otherBtn, JPanel confirmBtn, int margin) {
        int width;
        int cY;
        width = otherBtn.getWidth() + confirmBtn.getWidth() + margin;
        cY = (int) Math.abs(otherBtn.getHeight() - confirmBtn.getHeight()) / 2;
        if (otherBtn.getHeight() > confirmBtn.getHeight()) {
            container.setSize(width, otherBtn.getHeight());
            otherBtn.setLocation(0, 0);
            confirmBtn.setLocation(otherBtn.getWidth() + margin, cY);

        } else {
            container.setSize(width, confirmBtn.getHeight());
            otherBtn.setLocation(0, cY);
            confirmBtn.setLocation(otherBtn.getWidth() + margin, 0);
        }
    }

    public static void clearImage(Image textImage, Graphics2D textGraphics) {
        textGraphics.setColor(CLEAR_COLOR);
        // Clear wipes pixels to transparent whatever the color. Src stays set afterwards, so later
        // drawing replaces pixels, alpha included, instead of blending.
        textGraphics.setComposite(AlphaComposite.Clear);
        textGraphics.fillRect(0, 0, textImage.getWidth(null), textImage.getHeight(null));
        textGraphics.setComposite(AlphaComposite.Src);
    }
}
