/*
 * Builds a fixed-position form with three stacked inputs (blog name, user name, password) over
 * image backgrounds, plus a provider dropdown, a note image and a save button. Clicking save
 * builds a new Blog from the fields and rejects it if the same blog name is already registered
 * with the same provider. Otherwise it runs AuthenticateTask behind a waiting dialog and, on
 * success, sends a report and has MainController add and select the blog. The glass pane covers
 * the window from the duplicate check to every exit. initLayout runs from the constructor and can
 * be overridden, so subclasses reshape the form before their own constructors run.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.ImageDropdown;
import ir.co.telravan.ImagePanel;
import ir.co.telravan.ProviderComboBuilder;
import ir.co.telravan.UiConstants;
import ir.co.telravan.WarningDialog;
import ir.co.telravan.desktop.gui.components.button.Button;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Credentials;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.desktop.migration.core.util.issues.BalotIssueReporter;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupFactory;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupType;
import ir.co.telravan.desktop.migration.gui.resource.image.BackImage;
import ir.co.telravan.desktop.migration.gui.resource.image.ButtonResourceHolder;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiMessage;
import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceLoginPanel extends JPanel implements ActionListener {
    private static final Logger logger = LoggerFactory.getLogger(SourceLoginPanel.class);
    private static final long serialVersionUID = 170974957917479186L;
    /**
     * Pixel geometry of the input rows. Backgrounds start at x=47 and y=39. Text fields are inset
     * by ROW_GAP from the top and to x=50, and are 6 px smaller than PANEL_WIDTH x PANEL_HEIGHT.
     */
    private static final int INPUT_X = 47;
    private static final int INPUT_TOP = 39;
    private static final int ROW_GAP = 3;
    private static final int PANEL_WIDTH = 285;
    private static final int PANEL_HEIGHT = 46;
    private static final int INPUT_SPACING = 14;

    private final Point buttonLocation = new Point(237, 217);
    private final Point providerLocation = new Point(340, 39);
    private final Point noteLocation = new Point(48, 279);
    protected final JTextField blogNameField = new JTextField();
    protected final ImagePanel blogNameBackground = new ImagePanel();
    protected final JTextField userNameField = new JTextField();
    private final ImagePanel userNameBackground = new ImagePanel();
    private final ImagePanel userNameLabel = new ImagePanel();
    protected final JPasswordField passwordField = new JPasswordField();
    private final ImagePanel passwordBackground = new ImagePanel();
    protected final ImagePanel passwordLabel = new ImagePanel();
    protected final ImageDropdown<SupportedProvider> providerSelector = ProviderComboBuilder.createProviderComboBox();
    protected final ImagePanel noteLabel = new ImagePanel();
    private final Button saveButton = ButtonResourceHolder.SAVE.createButton();
    /**
     * Package-visible because AuthenticateTask reads it for the message broker. It stays null
     * until actionPerformed or verifyWeblog assigns it.
     */
    MainController controller;

    public SourceLoginPanel() {
        initLayout();
    }

    /**
     * Overridable and called from the constructor, so an override runs before the subclass's
     * fields are assigned.
     */
    protected void initLayout() {
        setBounds(UiConstants.getWindowBounds());
        setBackground(UiConstants.BACKGROUND_COLOR);
        // With no layout manager, every child is placed by its own setLocation or setBounds calls
        // below.
        setLayout(null);
        userNameLabel.setImage(BackImage.USERNAME.getValue(), false);
        passwordLabel.setImage(BackImage.PASSWORD.getValue(), false);
        providerSelector.setLocation(providerLocation);
        saveButton.setLocation(buttonLocation);
        noteLabel.setBackground(UiConstants.TRANSPARENT_COLOR);
        noteLabel.setImage(BackImage.NOTE.getValue(), false);
        noteLabel.setLocation(noteLocation);
        // Backgrounds are laid out before the labels because placeAfter reads each background's
        // location and width.
        layoutBackground(0, blogNameBackground);
        layoutBackground(1, userNameBackground);
        layoutBackground(2, passwordBackground);
        layoutTextField(0, blogNameField);
        layoutTextField(1, userNameField);
        layoutTextField(2, passwordField);
        placeAfter(userNameLabel, userNameBackground);
        placeAfter(passwordLabel, passwordBackground);
        saveButton.addClickListener(this);
        add(providerSelector);
        add(saveButton);
        add(noteLabel);
    }

    /**
     * The y position is 39 + 3 + position * (46 + 14), which gives 42, 102 and 162 for rows 0, 1
     * and 2. The field is 279 x 40 at x=50. It lines up with its background only when the INPUT
     * image is 46 px tall, because layoutBackground steps by the image height instead of
     * PANEL_HEIGHT.
     */
    private void layoutTextField(int position, JTextField textField) {
        Point location = new Point(50, INPUT_TOP + ROW_GAP + position * (PANEL_HEIGHT + INPUT_SPACING));
        Dimension size = new Dimension(PANEL_WIDTH - 6, PANEL_HEIGHT - 6);
        textField.setBounds(new Rectangle(location, size));
        textField.setBorder(null);
        add(textField, new Integer(1));
    }

    /**
     * The y position is 39 + position * (14 + image height). With a 46 px image this gives 39, 99
     * and 159, each 3 px above its text field.
     */
    private void layoutBackground(int position, ImagePanel panel) {
        BufferedImage image = BackImage.INPUT.getValue();
        int yOffset = (INPUT_TOP + position * (INPUT_SPACING + image.getHeight()));
        Point location = new Point(INPUT_X, yOffset);
        panel.setImage(image, false);
        panel.setLocation(location);
        panel.setBackground(UiConstants.TRANSPARENT_COLOR);
        add(panel, new Integer(0));
    }

    /**
     * Puts thisPanel flush against the right edge of previousPanel at the same y. previousPanel
     * must already have its location and width.
     */
    protected void placeAfter(ImagePanel thisPanel, ImagePanel previousPanel) {
        thisPanel.setLocation(previousPanel.getX() + previousPanel.getWidth(), previousPanel.getY());
        add(thisPanel, new Integer(2));
    }

    /**
     * Builds a fresh Blog rather than editing the selected one. The blog is only handed to
     * MainController after authentication succeeds.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        controller = MainController.getInstance();
        Blog newWeblog = new Blog();
        SupportedProvider provider = providerSelector.getSelectedItem();
        newWeblog.setProvider(provider);
        Credentials creds = newWeblog.getSourceCredentials();
        // Blog name and user name are lowercased before storing and comparing, so names that
        // differ only in case count as duplicates. The password is kept as typed.
        String blogName = blogNameField.getText().toLowerCase();
        String username = userNameField.getText().toLowerCase();
        String password = new String(passwordField.getPassword());
        creds.setBlogName(blogName);
        creds.setUserName(username);
        creds.setPassword(password);
        // Shown before the duplicate scan, so both the early return below and the normal end must
        // hide it again.
        controller.getPanelSwitcher().setGlassPaneVisible(true);
        for (Blog weblog : controller.getWeblogs()) {
            // A duplicate needs both an equal blog name and the same provider. The same name under
            // another provider is accepted.
            if (weblog.getSourceCredentials().getBlogName().equals(creds.getBlogName())
                    && weblog.getProvider() == provider) {
                showWeblogExistsError();
                controller.getPanelSwitcher().setGlassPaneVisible(false);
                return;
            }
        }
        // Blocks on the waiting dialog until the task returns.
        if (verifyWeblog(newWeblog)) {
            showAuthenticationSuccess();
            // A failed report is only logged. It does not stop the blog from being added below.
            try {
                BalotIssueReporter balotIssueReporter = new BalotIssueReporter();
                StringBuffer description = new StringBuffer();
                MigrationConfigCenter config = MigrationConfigCenter.getInstance();
                // Builds lines like "serial : S", "version : V" and "source : URL", each ending in
                // a newline.
                description.append("serial : ");
                description.append(config.getSerial());
                description.append("\n");
                description.append("version : " + config.getVersion());
                description.append("\n");
                description.append("source : ");
                description.append(newWeblog.getSourceUrl());
                description.append("\n");

                balotIssueReporter.report("i.c.b.d.m.g.p.WeblogDefinitionPanel", "New weblog identified", "new weblog identified",
                        description.toString());
            } catch (Exception e2) {
                logger.error("Could not send new weblog message to balot", e2);
            }
            MainController.getInstance().addAndSelectWeblog(newWeblog);
        } else {
            showAuthenticationFailed();
        }
        controller.getPanelSwitcher().setGlassPaneVisible(false);
    }

    /**
     * Assigns controller before creating the task, because AuthenticateTask reads panel.controller
     * when it runs.
     */
    protected boolean verifyWeblog(Blog weblog) {
        WarningDialog popup = createAuthenticatingPopup();
        controller = MainController.getInstance();
        Boolean result = popup.showAndCall(new AuthenticateTask(this, weblog));
        return result.booleanValue();
    }

    /**
     * The same waiting dialog is used by TargetLoginPanel's connection test.
     */
    protected WarningDialog createAuthenticatingPopup() {
        return PopupFactory.createTextPopup(GuiMessage.SYSTEM_MESSAGE.getLocalText(),
                GuiMessage.AUTHENTICATING.getLocalText(), null, null, PopupType.WARNING);
    }

    protected void showAuthenticationFailed() {
        String title = GuiMessage.SYSTEM_MESSAGE.getLocalText();
        String message = GuiMessage.AUTHENTICATION_FAILED.getLocalText();
        PopupFactory.createOkPopup(title, message, null, PopupType.ERROR).setVisible(true);
    }

    protected void showAuthenticationSuccess() {
        String title = GuiMessage.SYSTEM_MESSAGE.getLocalText();
        String message = GuiMessage.AUTHENTICATION_SUCCESS.getLocalText();
        PopupFactory.createOkPopup(title, message, null, PopupType.INFO).setVisible(true);
    }

    private void showWeblogExistsError() {
        String title = GuiMessage.SYSTEM_MESSAGE.getLocalText();
        String message = GuiMessage.WEBLOG_ALREADY_EXISTS.getLocalText();
        PopupFactory.createOkPopup(title, message, null, PopupType.ERROR).setVisible(true);
    }

}
