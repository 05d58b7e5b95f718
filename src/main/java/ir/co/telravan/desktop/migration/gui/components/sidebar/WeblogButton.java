/*
 * Shows one weblog as a sidebar button whose free, hover and pressed images WeblogButtonHelper
 * renders from the blog, with the free image reused as the disabled image. While the button is
 * selected, moving the pointer into a fixed rectangle at the status icon swaps the pressed image
 * for the delete variant. A release inside that rectangle notifies the icon-click listeners, and
 * then the selection is cleared. refreshImages redraws the three images after the blog's data
 * changes.
 */
package ir.co.telravan.desktop.migration.gui.components.sidebar;

import ir.co.telravan.desktop.gui.components.button.Button;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.gui.resource.image.BackImage;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class WeblogButton extends Button
{
    private static final long serialVersionUID = 6443220964301372094L;

    private final Blog weblog;
    private List<ActionListener> listeners = new ArrayList<>();
    /**
     * Covers the spot where WeblogButtonHelper draws the status and delete icons: origin at
     * DELETE_X, DELETE_Y and the size of the delete image.
     */
    private Rectangle deleteArea = new Rectangle(WeblogButtonHelper.DELETE_X, WeblogButtonHelper.DELETE_Y, BackImage.DELETE.getValue().getWidth(), BackImage.DELETE.getValue().getHeight());
    /**
     * Tracks whether the pointer is over deleteArea, so the pressed image is rebuilt only on
     * entering or leaving the area, not on every move.
     */
    private boolean deleteHovered;

    public static WeblogButton create(Blog blog)
    {
        BufferedImage freeImage = WeblogButtonHelper.createImage(blog, WeblogButtonHelper.WeblogButtonImageType.FREE);
        BufferedImage hoverImage = WeblogButtonHelper.createImage(blog, WeblogButtonHelper.WeblogButtonImageType.HOVER);
        BufferedImage pressedImage = WeblogButtonHelper.createImage(blog, WeblogButtonHelper.WeblogButtonImageType.PRESSED);
        return new WeblogButton(freeImage, freeImage, hoverImage, pressedImage, blog);
    }

    private WeblogButton(Image freeImage, Image disabledImage, Image hoverImage, Image pressedImage, Blog blog)
    {
        super(freeImage, disabledImage, hoverImage, pressedImage, true);
        this.weblog = blog;
    }

    /**
     * The images are stored renderings, so changes to the blog, such as new dates, appear only
     * after this call.
     */
    public void refreshImages()
    {
        setFreeImage(WeblogButtonHelper.createImage(weblog, WeblogButtonHelper.WeblogButtonImageType.FREE));
        setHoverImage(WeblogButtonHelper.createImage(weblog, WeblogButtonHelper.WeblogButtonImageType.HOVER));
        setPressedImage(WeblogButtonHelper.createImage(weblog, WeblogButtonHelper.WeblogButtonImageType.PRESSED));
        repaint();
    }

    public Blog getWeblog()
    {
        return weblog;
    }

    public void addIconClickListener(ActionListener l)
    {
        listeners.add(l);
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        if (selected)
        {
            // switch the pressed image when the pointer enters or leaves the delete icon
            boolean contains = deleteArea.contains(e.getPoint());
            if (deleteHovered != contains)
            {
                deleteHovered = contains;
                if (deleteHovered)
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    setPressedImage(WeblogButtonHelper.createImage(weblog, WeblogButtonHelper.WeblogButtonImageType.PRESSED_DEL));
                } else
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    setPressedImage(WeblogButtonHelper.createImage(weblog, WeblogButtonHelper.WeblogButtonImageType.PRESSED));
                }
                repaint();
            }
        }
        // The superclass runs after the images are swapped, so it sees the current pressed image.
        super.mouseMoved(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (selected)
        {
            // deleteHovered is kept up only while selected, so the release must be on the icon too
            if (deleteHovered && deleteArea.contains(e.getPoint()))
            {
                for (ActionListener listener : listeners)
                {
                    // Each listener gets a new event with id 0 and command Icon-Click, in the
                    // order the listeners were added.
                    listener.actionPerformed(new ActionEvent(this, 0, "Icon-Click"));
                }
            }
            // Any release while selected ends the selection and restores the pressed image with
            // the status icon, so the next press starts without the delete variant.
            selected = false;
            setPressedImage(WeblogButtonHelper.createImage(weblog, WeblogButtonHelper.WeblogButtonImageType.PRESSED));
        }
        super.mouseReleased(e);
    }
}
