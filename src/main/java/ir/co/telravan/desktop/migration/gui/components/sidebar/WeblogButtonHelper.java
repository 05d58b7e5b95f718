/*
 * Renders the 268 by 82 images for a weblog sidebar button in four variants. Each image is filled
 * with a variant colour and then gets the blog title. Below the title it shows either the upload
 * and extraction dates or, for the delete variant, a delete-from-list prompt. The pressed variants
 * also get an icon at DELETE_X, DELETE_Y. WeblogButton uses those two constants to place its
 * delete hit area, so the hit area and the drawn icon must stay aligned.
 */
package ir.co.telravan.desktop.migration.gui.components.sidebar;

import ir.co.telravan.AppFonts;
import ir.co.telravan.desktop.gui.components.util.TextRenderer;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.date.PersianDateFormatter;
import ir.co.telravan.desktop.migration.gui.resource.image.BackImage;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiText;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class WeblogButtonHelper
{
    /**
     * FREE, HOVER and PRESSED are the button's normal looks; WeblogButton uses PRESSED_DEL while
     * the pointer is over the icon of a selected button.
     */
    public enum WeblogButtonImageType
    {
        FREE,
        PRESSED,
        PRESSED_DEL,
        HOVER
    }

    private static final Color FREE_COLOR = new Color(62, 65, 74);
    private static final Color HOVER_COLOR = new Color(72, 75, 84);
    private static final Color PRESSED_COLOR = new Color(192, 65, 54);
    private static final int IMAGE_WIDTH = 268;
    private static final int IMAGE_HEIGHT = 82;

    private static final Color TEXT_COLOR = new Color(241, 242, 247);
    private static final Color DATE_COLOR = new Color(130, 130, 143);

    private static final int TEXT_X = 12;
    private static final int TITLE_Y = 20;

    /**
     * Baselines of the two date lines; the up and down icons are placed relative to them.
     */
    private static final int UP_DATE_Y = 45;
    private static final int DOWN_DATE_Y = 61;

    /**
     * Dates start at x 32, after the arrow icons drawn at TEXT_X.
     */
    private static final int DATE_X = 32;
    /**
     * Package-visible so WeblogButton can line its delete hit area up with the drawn icon.
     */
    static final int DELETE_X = 214;
    static final int DELETE_Y = 17;

    public static BufferedImage createImage(Blog blog, WeblogButtonImageType type)
    {
        BufferedImage image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // The background must be drawn first, or it would cover the text and icons.
        fillBackground(graphics, type);
        drawDetails(graphics, blog, type);
        drawStatusImage(graphics, blog, type);

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

        return image;
    }

    private static void fillBackground(Graphics graphics, WeblogButtonImageType type)
    {
        switch (type)
        {
            case FREE:
                graphics.setColor(FREE_COLOR);
                break;
            case HOVER:
                graphics.setColor(HOVER_COLOR);
                break;
            case PRESSED:
            case PRESSED_DEL:
                graphics.setColor(PRESSED_COLOR);
                break;
        }
        // Each of the four types sets a colour above, so the fill covers the whole image.
        graphics.fillRect(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
    }

    private static void drawDetails(Graphics2D graphics, Blog blog, WeblogButtonImageType type)
    {
        // The title is the source blog name, a dot, then the provider address.
        String title = blog.getSourceCredentials().getBlogName() + "." + blog.getProvider().getAddress();
        graphics.setColor(TEXT_COLOR);
        graphics.setFont(AppFonts.getInstance().getTitleFont().deriveFont(14f));
        graphics.drawString(title, TEXT_X, TITLE_Y);
        graphics.setFont(AppFonts.getInstance().getRegularFont());
        // The delete variant replaces both date lines with a single prompt.
        if (type != WeblogButtonImageType.PRESSED_DEL)
        {
            String uploadDate;
            // A missing date is shown as a row of dashes instead of a formatted Persian date.
            if (blog.getUploadDate() != null)
                uploadDate = new PersianDateFormatter().format(new PersianDate(blog.getUploadDate()));
            else
                uploadDate = "--------";
            String downloadDate;
            if (blog.getExtractionDate() != null)
                downloadDate = new PersianDateFormatter().format(new PersianDate(blog.getExtractionDate()));
            else
                downloadDate = "--------";
            graphics.setColor(DATE_COLOR);
            // The up icon's top is 9 px above the upload baseline, at y 36; the down icon's top is
            // at y 61, with its text baseline at 69.
            graphics.drawImage(BackImage.UP.getValue(), TEXT_X, UP_DATE_Y - 9, null);
            graphics.drawString(uploadDate, DATE_X, UP_DATE_Y);
            graphics.drawImage(BackImage.DOWN.getValue(), TEXT_X, DOWN_DATE_Y, null);
            graphics.drawString(downloadDate, DATE_X, DOWN_DATE_Y + 8);
        } else
        {
            // The prompt is rendered to an image in the current regular font and drawn with its
            // top-left corner at 10, 30.
            graphics.drawImage(TextRenderer.renderTextImage(GuiText.DELETE_FROM_LIST.getLocalText(), graphics.getFont(), TEXT_COLOR), 10, 30, null);
        }
    }

    private static void drawStatusImage(Graphics2D graphics, Blog blog, WeblogButtonImageType type)
    {
        // FREE and HOVER draw no icon.
        switch (type)
        {
            case PRESSED:
                // The icon is looked up by the provider's constant name, so BackImage needs a
                // constant of the same name for each provider; otherwise valueOf throws
                // IllegalArgumentException.
                graphics.drawImage(BackImage.valueOf(blog.getProvider().name()).getValue(), DELETE_X, DELETE_Y, null);
                break;
            case PRESSED_DEL:
                graphics.drawImage(BackImage.DELETE.getValue(), DELETE_X, DELETE_Y, null);
                break;
        }
    }
}
