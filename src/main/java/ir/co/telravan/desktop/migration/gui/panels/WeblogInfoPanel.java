/*
 * Shows the selected weblog's target side (address, user name and last upload date) with an upload
 * button that opens the upload panel. It reuses SummaryPanel's rows, hides the inherited download
 * button and adds its own upload button in init. Each time the panel is shown, it rebuilds the
 * summary from MainController's selected weblog.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.desktop.gui.components.button.Button;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.date.PersianDateFormatter;
import ir.co.telravan.desktop.migration.gui.resource.image.ButtonResourceHolder;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiText;
import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;
import ir.co.telravan.desktop.migration.gui.utils.controller.PanelName;
import ir.co.telravan.desktop.migration.gui.utils.controller.PanelSwitcher;

import java.awt.event.ActionEvent;

public class WeblogInfoPanel extends SummaryPanel {

    private static final long serialVersionUID = 5663510854661590136L;
    private final PanelSwitcher panelSwitcher;
    protected Button uploadButton;

    public WeblogInfoPanel(PanelSwitcher panelSwitcher) {
        this.panelSwitcher = panelSwitcher;
    }
    
    @Override
    protected void init() {
        super.init();
        downloadButton.setVisible(false);
        uploadButton = ButtonResourceHolder.UPLOAD.createButton();
        // Placed 180 px below ORIGIN, under the three summary rows.
        uploadButton.setLocation(ORIGIN.x, ORIGIN.y + 180);
        uploadButton.addClickListener(this);
    }

    @Override
    protected void showSummary(Blog blog) {
        // Clears earlier rows so repeated showings do not stack. The upload button and diagram
        // panel are added again afterwards.
        removeAll();
        addRow(GuiText.WEBLOG_NAME.getLocalText(), blog.getTargetUrl(), ORIGIN.y, false);
        addRow(GuiText.USER_NAME.getLocalText(), blog.getTargetCredentials().getUserName(), ORIGIN.y + ROW_SPACING, false);
        // Stays empty until an upload has succeeded, since only UploadWorker sets the upload date.
        String lastSync = "";
        if (blog.getUploadDate() != null) {
            PersianDate persianDate = new PersianDate(blog.getUploadDate());
            PersianDateFormatter formatter = new PersianDateFormatter();
            lastSync = formatter.format(persianDate);
        }
        addRow(GuiText.LAST_SYNC.getLocalText(), lastSync, ORIGIN.y + ROW_SPACING * 2, true);
        add(uploadButton);
        add(diagramPanel);
        repaint();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any action sent here switches to the upload panel; the event source is not checked.
        panelSwitcher.showPanel(PanelName.UPLOAD);
    }

    @Override
    public void onShown() {
        // Superclass setup runs first, then Next is disabled and the summary is rebuilt for the
        // current selection.
        super.onShown();
        panelSwitcher.setNextEnabled(false);
        MainController mainController = MainController.getInstance();
        Blog selectedWeblog = mainController.getSelectedWeblog();
        showSummary(selectedWeblog);
    }
}
