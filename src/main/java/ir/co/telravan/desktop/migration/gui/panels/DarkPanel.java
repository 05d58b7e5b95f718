/*
 * Image panel preset with the application's background colour, the full window bounds and absolute
 * positioning, so children are placed by explicit coordinates.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.ImagePanel;
import ir.co.telravan.UiConstants;

import java.awt.Color;

/**
 * Panel with dark background.
 */
public class DarkPanel extends ImagePanel {

    private static final long serialVersionUID = -1812822151970675705L;
    private Color backgroundColor = UiConstants.BACKGROUND_COLOR;

    public DarkPanel() {
        super();
        setBackground(backgroundColor);
        setBounds(UiConstants.getWindowBounds());
        setLayout(null);
    }
}
