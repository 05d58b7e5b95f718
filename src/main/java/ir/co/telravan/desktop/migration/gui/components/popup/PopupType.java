/*
 * Lists the three popup kinds, each with the colour createPopup paints on the dialog's title bar.
 */
package ir.co.telravan.desktop.migration.gui.components.popup;

import java.awt.Color;

public enum PopupType
{
    WARNING(new Color(0xEC, 0x8B, 0x00)),
    ERROR(new Color(0xC1, 0x3D, 0x3F)),
    INFO(new Color(0x26, 0x8E, 0x49));
    private final Color color;

    PopupType(Color color)
    {
        this.color = color;
    }

    public Color getColor()
    {
        return color;
    }
}
