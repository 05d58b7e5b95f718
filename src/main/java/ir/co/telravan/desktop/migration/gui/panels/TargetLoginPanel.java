/*
 * Reuses the source login form to set target credentials on the weblog already selected in
 * MainController, instead of creating a new one. The provider dropdown is hidden and two images
 * are relabelled. On save, the trimmed fields are written into the weblog's target credentials and
 * tested behind the waiting dialog. On success the weblog is saved, a report is sent and the
 * target home panel opens. On failure the credentials are blanked. Next stays disabled while this
 * panel is shown, so leaving forward goes through a successful save.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.ImagePanel;
import ir.co.telravan.WarningDialog;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Credentials;
import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;
import ir.co.telravan.desktop.migration.core.util.issues.BalotIssueReporter;
import ir.co.telravan.desktop.migration.gui.resource.image.BackImage;
import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;
import ir.co.telravan.desktop.migration.gui.utils.controller.PanelLifecycle;
import ir.co.telravan.desktop.migration.gui.utils.controller.PanelName;
import ir.co.telravan.desktop.migration.gui.utils.controller.PanelSwitcher;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TargetLoginPanel extends SourceLoginPanel implements PanelLifecycle {

    private static final Logger logger = LoggerFactory.getLogger(TargetLoginPanel.class);
    private static final long serialVersionUID = -4379912689203401881L;
    private final PanelSwitcher panelSwitcher;
    private ImagePanel blogLabel;

    public TargetLoginPanel(PanelSwitcher panelSwitcher) {
        this.panelSwitcher = panelSwitcher;
    }

    /**
     * Runs from the superclass constructor, before this constructor assigns panelSwitcher, so it
     * must not touch panelSwitcher. blogLabel must not get a field initializer, because that would run
     * after this method and overwrite the panel set here.
     */
    @Override
    protected void initLayout() {
        super.initLayout();
        // The provider comes from the selected weblog, so the dropdown stays in the panel but
        // hidden.
        providerSelector.setVisible(false);
        passwordLabel.setImage(BackImage.MIGRATION_KEY.getValue() , false);
        noteLabel.setImage(BackImage.NOTE_UPLOAD.getValue() , false);
        blogLabel = new ImagePanel();
        blogLabel.setImage(BackImage.BLOG.getValue() , false);
        // Labels the first input row, to the right of its background.
        placeAfter(blogLabel , blogNameBackground);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MainController mainController = MainController.getInstance();
        Blog currentWeblog = mainController.getSelectedWeblog();
        Credentials targetCreds = currentWeblog.getTargetCredentials();
        // Values are trimmed, not lowercased as on the source side, so case is kept.
        String blogName = blogNameField.getText().trim();
        String userName = userNameField.getText().trim();
        String password = new String(passwordField.getPassword()).trim();

        // all three fields are required
        if (blogName.equals("") | (userName.equals("") | password.equals(""))) {
            // Returns before the glass pane is shown and before any credential is changed, so
            // nothing needs undoing.
            return;
        }

        // Writes into the selected weblog's own credentials object, so the controller sees these
        // values even before verification.
        targetCreds.setBlogName(blogName);
        targetCreds.setUserName(userName);
        targetCreds.setPassword(password);
        panelSwitcher.setGlassPaneVisible(true);
        if (verifyWeblog(currentWeblog)) {
            // Saves before the success popup, so the credentials are stored even if the report
            // below fails.
            mainController.getDataStore().saveWeblog(mainController.getSelectedWeblog());
            showAuthenticationSuccess();
            try {
                BalotIssueReporter balotIssueReporter = new BalotIssueReporter();
                StringBuffer description = new StringBuffer();
                MigrationConfigCenter config = MigrationConfigCenter.getInstance();
                description.append("serial : ");
                description.append(config.getSerial());
                description.append("\n");
                description.append("version : "+config.getVersion());
                description.append("\n");
                description.append("target : ");
                description.append(currentWeblog.getTargetUrl());
                description.append("\n");
                
                balotIssueReporter.report("i.c.b.d.m.g.p.WeblogDefinitionPanel", "New weblog identified", "new weblog identified", description.toString());
            } catch (Exception e2) {
                logger.error("Could not send new weblog message to balot", e2);
            }
            panelSwitcher.showPanel(PanelName.TARGET_HOME);
        } else {
            // Blanks the rejected values on the shared weblog so they are not kept or saved later.
            targetCreds.setBlogName("");
            targetCreds.setUserName("");
            targetCreds.setPassword("");
            showAuthenticationFailed();
        }
        panelSwitcher.setGlassPaneVisible(false);
    }
    
    
    @Override
    protected boolean verifyWeblog(Blog currentWeblog) {
        WarningDialog popup = createAuthenticatingPopup();
        // ConnectionTestTask turns any exception into false, so a failed connection reaches this point
        // as false rather than as an exception.
        Boolean result = popup.showAndCall(new ConnectionTestTask(this , currentWeblog));
        return result.booleanValue();
    }
    
    @Override
    public void onPrepare() {
    }

    @Override
    public void onShown() {
        // Next is disabled on each showing; a successful save moves on through TARGET_HOME
        // instead.
        panelSwitcher.setNextEnabled(false);
    }

    @Override
    public void onLeave() {
    }
}
