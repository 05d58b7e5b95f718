/*
 * Builds an information popup where the user picks a file with a browse button and sees the chosen
 * path drawn as text inside an address frame. The constructor builds the panel and wraps it with
 * PopupFactory.createTextPopup, and this object listens to both buttons. Browse stores the
 * approved file and redraws the path image, while OK hides and disposes the dialog. Callers read
 * getSelectedFile afterwards, and it stays null if no file was approved.
 */
package ir.co.telravan.desktop.migration.gui.components.popup;

import ir.co.telravan.AppFonts;
import ir.co.telravan.ImagePanel;
import ir.co.telravan.UiConstants;
import ir.co.telravan.WarningDialog;
import ir.co.telravan.desktop.gui.components.button.Button;
import ir.co.telravan.desktop.gui.components.util.SwingLayoutUtils;
import ir.co.telravan.desktop.gui.components.util.TextRenderer;
import ir.co.telravan.desktop.migration.gui.resource.image.BackImage;
import ir.co.telravan.desktop.migration.gui.resource.image.ButtonResourceHolder;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiText;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class ExportPopup implements ActionListener
{
    /**
     * Pixel positions inside the 350 by 112 panel: browse lines up with the top of the address
     * frame, and OK sits at y 58, near the browse text row at y 63.
     */
    private static final int ADDRESS_FRAME_X = 13;
    private static final int ADDRESS_FRAME_Y = 12;
    private static final int OK_BUTTON_Y = 58;
    private static final int BUTTON_X = 244;
    private Button browseButton;
    private Button okButton;

    private WarningDialog popup;
    private ImagePanel pathImage;
    private JPanel panel;
    /**
     * Stays null until a file is approved in the chooser, because OK closes the popup without
     * needing one.
     */
    private File selectedFile = null;

    public ExportPopup()
    {
        popup = createPopup();
    }

    public WarningDialog getPopup()
    {
        return popup;
    }

    public File getSelectedFile()
    {
        return selectedFile;
    }

    private JPanel createPanel()
    {
        JPanel panel = new JPanel();
        // Null layout, so each child keeps the location set on it here.
        panel.setLayout(null);
        panel.setBackground(SwingLayoutUtils.CLEAR_COLOR);
        panel.setSize(350, 112);

        BufferedImage browseTextImage = BackImage.BROWSE_TEXT.getValue();
        ImagePanel browseTextPanel = new ImagePanel();
        browseTextPanel.setImage(browseTextImage, false);
        browseTextPanel.setBackground(UiConstants.TRANSPARENT_COLOR);

        BufferedImage addressFrameImage = BackImage.ADDRESS_FRAME.getValue();
        ImagePanel addressFramePanel = new ImagePanel();
        addressFramePanel.setImage(addressFrameImage, false);
        addressFramePanel.setBackground(UiConstants.TRANSPARENT_COLOR);

        // holds the rendered path of the chosen file
        pathImage = new ImagePanel();
        pathImage.setBackground(UiConstants.TRANSPARENT_COLOR);
        pathImage.setLocation(23, 19);
        pathImage.setSize(10, 10);

        addressFramePanel.setLocation(ADDRESS_FRAME_X, ADDRESS_FRAME_Y);
        browseTextPanel.setLocation(23, 63);

        browseButton = ButtonResourceHolder.BROWSE.createButton();
        browseButton.addClickListener(this);
        browseButton.setLocation(BUTTON_X, ADDRESS_FRAME_Y);
        okButton = ButtonResourceHolder.OK.createButton();
        okButton.setLocation(BUTTON_X, OK_BUTTON_Y);
        okButton.addClickListener(this);

        panel.add(browseButton);
        panel.add(okButton);
        panel.add(addressFramePanel);
        panel.add(browseTextPanel);
        panel.add(pathImage);

        return panel;
    }

    private WarningDialog createPopup()
    {
        // The panel field must be set here because actionPerformed repaints it after a path is
        // chosen.
        panel = createPanel();
        return PopupFactory.createTextPopup(GuiText.CHOOSE_EXPORT_FILE.getLocalText(), null, null, panel, PopupType.INFO);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == browseButton)
        {
            JFileChooser chooser = new JFileChooser();
            // The chooser is parented to the popup, so it opens over the popup.
            int choice = chooser.showOpenDialog(popup);
            if (choice == JFileChooser.APPROVE_OPTION)
            {
                selectedFile = chooser.getSelectedFile();
                // The path is drawn as an image in the title font at 10 points, not as a text
                // label.
                Font font = AppFonts.getInstance().getTitleFont().deriveFont(10f);
                BufferedImage image = TextRenderer.renderTextImage(selectedFile.getAbsolutePath(), font, UiConstants.LIGHT_COLOR);
                pathImage.setImage(image, false);
                panel.repaint();
            }
        }
        // OK closes the popup whether or not a file was chosen, so getSelectedFile returns the
        // last approved file or null.
        if (e.getSource() == okButton)
        {
            popup.setVisible(false);
            popup.dispose();
        }
    }
}
