/*
 * Builds the application's dialogs from rendered images: a message image, an optional icon to its
 * right and an optional panel below, all placed in a WarningDialog whose title bar takes the
 * PopupType colour and a centred header image. createTextPopup renders the header and message
 * strings into those images. createOkPopup and createYesNoPopup add a button panel, make the
 * dialog application-modal and attach the closing listeners only after the dialog exists, because
 * each listener needs it. The dialog size is the stacked content plus a 10 px margin on each side
 * plus the title bar height.
 */
package ir.co.telravan.desktop.migration.gui.components.popup;

import ir.co.telravan.AppFonts;
import ir.co.telravan.ImagePanel;
import ir.co.telravan.UiConstants;
import ir.co.telravan.WarningDialog;
import ir.co.telravan.desktop.gui.components.button.Button;
import ir.co.telravan.desktop.gui.components.util.SwingLayoutUtils;
import ir.co.telravan.desktop.gui.components.util.TextRenderer;
import ir.co.telravan.desktop.migration.gui.resource.image.ButtonResourceHolder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class PopupFactory
{
    /**
     * Wrap width in pixels passed to renderMultilineImage for the message text.
     */
    public static final int MESSAGE_WIDTH = 600;
    public static final Color TEXT_COLOR = new Color(0xFE, 0xFE, 0xFE);
    public static final int DEFAULT_GAP = 30;

    /**
     * The header image is centred in the title bar. The message image is the first body image, the
     * icon is placed to its right, and panel is stacked below them. A null header image, icon or
     * panel is left out.
     */
    public static WarningDialog createPopup(Image headerImage, Image messageImage, Image icon, JPanel panel, PopupType type)
    {
        ImagePanel imagePanel = new ImagePanel();
        imagePanel.setImage(messageImage, false);
        imagePanel.setBackground(UiConstants.TRANSPARENT_COLOR);

        // contentPanel ends as the outermost stacked panel, and its width and height set the
        // dialog size below.
        JPanel contentPanel = imagePanel;

        if (icon != null)
        {
            ImagePanel iconPanel = new ImagePanel();
            iconPanel.setImage(icon, false);
            contentPanel = SwingLayoutUtils.stackPanels(contentPanel, iconPanel, 10, false);
            contentPanel.setBackground(UiConstants.TRANSPARENT_COLOR);
        }

        if (panel != null)
        {
            contentPanel = SwingLayoutUtils.stackPanels(contentPanel, panel, 10, true);
            contentPanel.setBackground(UiConstants.TRANSPARENT_COLOR);
        }

        // content size plus title bar and margins
        WarningDialog dialog = new WarningDialog
                (new Dimension(contentPanel.getWidth() + 20, contentPanel.getHeight() + WarningDialog.TITLE_BAR_HEIGHT + 20));
        JPanel dialogContent = dialog.getContentPanel();
        // Null layout, so the setLocation call below holds.
        dialogContent.setLayout(null);
        dialogContent.add(contentPanel);
        // The 10 px offset matches the 20 added to each dimension, which leaves equal margins; for
        // example, a 300 by 80 content gives a dialog 320 wide and 100 plus TITLE_BAR_HEIGHT high.
        contentPanel.setLocation(10, 10);

        JPanel titleBar = dialog.getTitleBar();
        titleBar.setBackground(type.getColor());

        // Centring uses the title bar's current size, so it must run after the dialog is built; a
        // null header image adds nothing.
        addCenteredImage(headerImage, titleBar, 0);
        SwingLayoutUtils.centerWindow(dialog);
        dialog.layoutPanels();
        System.out.println(dialog.getSize());
        return dialog;
    }

    private static ImagePanel addCenteredImage(Image image, JPanel panel, int margin)
    {
        // Adds nothing and returns null when either the image or the panel is null.
        if (image == null || panel == null) return null;

        // The panel's layout is replaced with null so the computed location is kept.
        panel.setLayout(null);

        // Example: a 100 px wide image in a 400 px bar with margin 0 gives x = (400 - 100) / 2 =
        // 150. The margin widens the box and is then added back to the position.
        int imageWidth = image.getWidth(panel) + 2 * margin;
        int imageHeight = image.getHeight(panel) + 2 * margin;

        int x = (panel.getWidth() - imageWidth) / 2;
        int y = (panel.getHeight() - imageHeight) / 2;

        ImagePanel imagePanel = new ImagePanel();
        imagePanel.setImage(image, false);
        imagePanel.setBackground(UiConstants.TRANSPARENT_COLOR);
        panel.add(imagePanel);
        imagePanel.setLocation(x + margin, y + margin);
        return imagePanel;
    }

    /**
     * The header is rendered as createPopup's header image, so it is centred in the title bar. The
     * message is right-aligned and wrapped at 600 px. The icon is placed to the right of the message.
     */
    public static WarningDialog createTextPopup(String header, String message, Image icon, JPanel panel, PopupType type)
    {
        Font headerFont = AppFonts.getInstance().getSmallBoldFont();
        Font messageFont = AppFonts.getInstance().getRegularFont();
        return createPopup(
                TextRenderer.renderTextImage(header, headerFont, TEXT_COLOR),
                TextRenderer.renderMultilineImage(message, messageFont, TEXT_COLOR, MESSAGE_WIDTH, 0, TextRenderer.HorizontalAlignment.Right),
                icon,
                panel,
                type
        );
    }

    public static WarningDialog createOkPopup(String header, String message, Image icon, PopupType type)
    {
        // The panel is sized to the button because createPopup reads that size when it stacks the
        // panel and sizes the dialog.
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        Button button = ButtonResourceHolder.OK.createButton();
        panel.add(button, BorderLayout.CENTER);
        panel.setSize(button.getWidth(), button.getHeight());
        WarningDialog dialog = PopupFactory.createTextPopup(header, message, icon, panel, type);
        // APPLICATION_MODAL blocks the application's other windows while the dialog is shown.
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // The listener is attached after creation because it needs the dialog reference.
        button.addClickListener(new CloseListener(dialog));
        return dialog;
    }

    public static WarningDialog createYesNoPopup(String header, String message, Image icon, PopupType type)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        panel.setBackground(SwingLayoutUtils.CLEAR_COLOR);

        Button yesButton = ButtonResourceHolder.YES.createButton();
        Button noButton = ButtonResourceHolder.NO.createButton();
        // No is added before Yes, so No sits on the left of the row.
        panel.add(noButton);
        panel.add(yesButton);
        // Width is the sum of both buttons and height is that of Yes, since a BoxLayout row adds
        // no gap.
        panel.setSize(yesButton.getWidth() + noButton.getWidth(), yesButton.getHeight());
        WarningDialog dialog = PopupFactory.createTextPopup(header, message, icon, panel, type);
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        yesButton.addClickListener(new YesListener(dialog));
        noButton.addClickListener(new NoListener(dialog));
        return dialog;
    }
}
