/*
 * Summary screen for the selected weblog: three rows of value and label images (source URL, user
 * name, last extraction date), a download button and a progress diagram. onPrepare rebuilds the
 * rows from MainController's selected weblog and enables Next only once that weblog has an
 * extraction date. onShown and onLeave start and stop the diagram's refresh loop, and the download
 * button switches to the download panel.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.AppFonts;
import ir.co.telravan.ImagePanel;
import ir.co.telravan.LabelImageFactory;
import ir.co.telravan.UiConstants;
import ir.co.telravan.desktop.gui.components.button.Button;
import ir.co.telravan.desktop.gui.components.util.TextRenderer;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.util.date.PersianDate;
import ir.co.telravan.desktop.migration.core.util.date.PersianDateFormatter;
import ir.co.telravan.desktop.migration.gui.resource.image.ButtonResourceHolder;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiText;
import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;
import ir.co.telravan.desktop.migration.gui.utils.controller.PanelLifecycle;
import ir.co.telravan.desktop.migration.gui.utils.controller.PanelName;
import ir.co.telravan.desktop.migration.gui.utils.controller.PanelSwitcher;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SummaryPanel extends JPanel implements PanelLifecycle, ActionListener {

    private static final long serialVersionUID = 6092824757640528381L;
    /**
     * Top-left of the first row; rows sit 60 px apart, at y 39, 99 and 159.
     */
    protected static final Point ORIGIN = new Point(47, 39);
    protected static final int ROW_SPACING = 60;

    /**
     * Horizontal gap between a value image and its label, which sits to the right of the value.
     */
    protected static final int COLUMN_GAP = 21;
    protected Button downloadButton;
    protected DiagramPanel diagramPanel;

    public SummaryPanel() {
        super();
        init();
    }

    protected void init() {
        setBackground(UiConstants.BACKGROUND_COLOR);
        setLayout(null);
        setBounds(UiConstants.getWindowBounds());

        downloadButton = ButtonResourceHolder.DOWNLOAD.createButton();
        // 180 is three row spacings below the first row, so the button sits at y 219, one row
        // under the last summary row.
        downloadButton.setLocation(ORIGIN.x, ORIGIN.y + 180);
        downloadButton.addClickListener(this);

        // Created once and reused; it is added to the panel in showSummary, after removeAll.
        diagramPanel = new DiagramPanel();
    }



    @Override
    public void onPrepare() {

        MainController mainController = MainController.getInstance();
        PanelSwitcher panelSwitcher = mainController.getPanelSwitcher();

        Blog weblog = mainController.getSelectedWeblog();
        showSummary(weblog);


        panelSwitcher.setNextEnabled(weblog.getExtractionDate() != null);

    }


    @Override
    public void onShown() {
        diagramPanel.setActive(true);

    }

    @Override
    public void onLeave() {
        diagramPanel.setActive(false);
    }

    /**
     * Display blog summary in the panel.
     *
     * @param weblog
     *            blog entity which meta data is to be displayed.
     */
    protected void showSummary(Blog weblog) {

        // Drops the previous rows, so the button and diagram have to be added again after the new
        // rows.
        removeAll();
        addRow(GuiText.WEBLOG_NAME.getLocalText(), weblog.getSourceUrl(), ORIGIN.y, false);
        addRow(GuiText.USER_NAME.getLocalText(), weblog.getSourceCredentials().getUserName(), ORIGIN.y
                + ROW_SPACING, false);
        // Stays empty for a weblog that was never extracted, so the last-sync row shows a blank
        // highlighted value.
        String extractionDate = "";
        if (weblog.getExtractionDate() != null) {
            final PersianDate iranianDate = new PersianDate(weblog.getExtractionDate());
            extractionDate = new PersianDateFormatter().format(iranianDate);
        }
        addRow(GuiText.LAST_SYNC.getLocalText(), extractionDate, ORIGIN.y + ROW_SPACING * 2, true);

        add(downloadButton);

        add(diagramPanel);


        repaint();

    }

    /**
     * The value image is placed at ORIGIN.x, with the label after it plus COLUMN_GAP. The label is
     * centred on the value's height: a 30 px value and an 18 px label give an offset of 6. Sizes
     * are read after setImage.
     */
    protected void addRow(String labelText, String valueText, int rowPosition, boolean highlight) {
        Image labelImage = TextRenderer.renderTextImage(labelText, AppFonts.getInstance().getBoldFont(),
                UiConstants.LIGHT_COLOR);
        Image valueImage = LabelImageFactory.createLabelImage(valueText, highlight);

        ImagePanel valuePanel = new ImagePanel();
        valuePanel.setImage(valueImage, false);
        valuePanel.setBackground(UiConstants.TRANSPARENT_COLOR);
        valuePanel.setLocation(ORIGIN.x, rowPosition);
        add(valuePanel);
        int verticalOffset = (valuePanel.getHeight() - labelImage.getHeight(null)) / 2;
        ImagePanel labelPanel = new ImagePanel();
        labelPanel.setBackground(UiConstants.TRANSPARENT_COLOR);
        labelPanel.setImage(labelImage, false);
        labelPanel.setLocation(ORIGIN.x + valuePanel.getWidth() + COLUMN_GAP, rowPosition + verticalOffset);
        add(labelPanel);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Only the download button is handled; it opens the DOWNLOAD panel.
        if (event.getSource() == downloadButton) {
            MainController.getInstance().getPanelSwitcher().showPanel(PanelName.DOWNLOAD);
        }

    }

}
