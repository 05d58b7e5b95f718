/*
 * Main application window: a layered image frame holding the weblog sidebar, a card-layout content
 * panel and exit, help, next and previous buttons. initialize must run after construction before
 * the getters return anything, since it creates every child. The frame itself handles all four
 * button clicks: exit ends the process, next and previous move the controller's panel switcher,
 * and help opens the documentation site in the system browser or, failing that, shows a warning
 * with the address.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.AppContext;
import ir.co.telravan.DarkFrameBackground;
import ir.co.telravan.ImageFrame;
import ir.co.telravan.UiConstants;
import ir.co.telravan.desktop.gui.components.button.Button;
import ir.co.telravan.desktop.gui.components.util.SwingLayoutUtils;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupFactory;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupType;
import ir.co.telravan.desktop.migration.gui.resource.image.BackImage;
import ir.co.telravan.desktop.migration.gui.resource.image.ButtonResourceHolder;
import ir.co.telravan.desktop.migration.gui.resource.image.IconLoader;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiMessage;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiText;
import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainFrame extends ImageFrame implements ActionListener{
    private static final long serialVersionUID = -326808671371196496L;

    private static final Logger LOG = LoggerFactory.getLogger(MainFrame.class);
    
    /**
     * Fixed pixel positions of the sidebar and the buttons within the frame.
     */
    private static final Point SIDEBAR_LOCATION = new Point(566, 114);
    private static final Point EXIT_LOCATION = new Point(684, 561);
    private static final Point NEXT_LOCATION = new Point(45, 561);
    private static final Point PREV_LOCATION = new Point(150, 561);
    private static final Point HELP_LOCATION = new Point(580, 561);

    private SidebarPanel sidebar;
    private JPanel contentPanel;
    private Color backgroundColor = new Color(51, 54, 63);
    private Button exitButton;
    private Button nextButton;
    private Button prevButton;
    private Button helpButton;
    
    public MainFrame() {
        super(BackImage.MAIN_PANEL_BACK.getValue());
    }

    public void initialize() {
        setIconImages(IconLoader.loadIcons());
        setTitle(GuiText.APP_TITLE.getLocalText());
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        SwingLayoutUtils.centerWindow(this);
        // Where translucent windows are supported (on Windows), the frame background is made fully
        // transparent (alpha 0).
        if(AppContext.getInstance().isTranslucencySupported())
            setBackground(UiConstants.TRANSPARENT_COLOR);

        // The sidebar's bounds take its own size, set in its constructor to 268 by 420, placed at
        // SIDEBAR_LOCATION.
        sidebar = new SidebarPanel();
        addLayer(sidebar);
        sidebar.setBounds(new Rectangle(SIDEBAR_LOCATION, sidebar.getSize()));
        sidebar.repaint();

        setGlassPane(new DarkFrameBackground());
        
        // Spans the full window bounds with a CardLayout, so whatever is added to it is shown one
        // child at a time.
        contentPanel = new JPanel();
        contentPanel.setBackground(backgroundColor);
        contentPanel.setBounds(UiConstants.getWindowBounds());
        contentPanel.setLayout(new CardLayout());
        addLayer(contentPanel);

        // Each button is created from its resource, placed at its fixed point, added as a layer
        // and wired to this frame's actionPerformed.
        exitButton = ButtonResourceHolder.EXIT.createButton();
        exitButton.setLocation(EXIT_LOCATION);
        addLayer(exitButton);
        exitButton.addClickListener(this);

        helpButton = ButtonResourceHolder.HELP.createButton();
        helpButton.setLocation(HELP_LOCATION);
        addLayer(helpButton);
        helpButton.addClickListener(this);
        
        nextButton = ButtonResourceHolder.NEXT.createButton();
        nextButton.setLocation(NEXT_LOCATION);
        addLayer(nextButton);
        nextButton.addClickListener(this);

        prevButton = ButtonResourceHolder.PREV.createButton();
        prevButton.setLocation(PREV_LOCATION);
        addLayer(prevButton);
        prevButton.addClickListener(this);
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // System.exit does not return, so the checks below are reached only for the other three
        // buttons.
        if (event.getSource() == exitButton)
            System.exit(0);

        if (event.getSource() == nextButton)
            MainController.getInstance().getPanelSwitcher().showNext();
        else if (event.getSource() == prevButton)
            MainController.getInstance().getPanelSwitcher().showPrevious();
        else if (event.getSource() == helpButton)
            openHelp();
    }

    /**
     * Opens the documentation site from the config center; without a browse-capable Desktop it
     * shows a warning popup whose text ends with that address instead.
     */
    private void openHelp() {
        try {
            Desktop desktop = getDesktopBrowser();
            if (desktop != null) 
                desktop.browse(new URI(MigrationConfigCenter.getInstance().getDocumentSite()));
            else 
                PopupFactory.createOkPopup(GuiMessage.SYSTEM_MESSAGE.getLocalText(), 
                        GuiMessage.COULD_NOT_OPEN_BROWSER.getLocalText() + MigrationConfigCenter.getInstance()
                        .getDocumentSite(), null, PopupType.WARNING).setVisible(true);
        }
        catch (Exception e) {
            // Any failure, such as a malformed address in URI or an error from browse, is only
            // logged; the click has no other effect.
            LOG.error("Could not open help url", e);
        }
    }

    /**
     * Returns the Desktop only when the platform supports Desktop and its BROWSE action; otherwise
     * null, which openHelp treats as no browser.
     */
    private Desktop getDesktopBrowser() {
        if(Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            if(desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
                return desktop;
        }
        return null;
    }

    public SidebarPanel getSidebar() {
        return sidebar;
    }

    public Button getNextButton() {
        return nextButton;
    }

    public Button getPrevButton() {
        return prevButton;
    }
}
