/*
 * Plots a line chart of item counts for the selected weblog, with one coloured series per item
 * type across five fixed columns. refreshCounts recounts from MainController's selected weblog
 * into the counts map. renderChart draws points and connecting lines into an off-screen buffer,
 * and paint copies that buffer to the screen. Each paint queues a repaint task, plus a render task
 * when the counts are older than two seconds, so the chart keeps refreshing on the event thread
 * until setActive(false).
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.ImagePanel;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.Comment;
import ir.co.telravan.desktop.migration.core.entities.Link;
import ir.co.telravan.desktop.migration.core.entities.Post;
import ir.co.telravan.desktop.migration.core.entities.SidePage;
import ir.co.telravan.desktop.migration.core.entities.WeblogItemType;
import ir.co.telravan.desktop.migration.gui.resource.image.BackImage;
import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class DiagramPanel extends ImagePanel {
    private static final long serialVersionUID = -8720549945626252559L;
    /**
     * Y position of the panel within its parent; x is always 0.
     */
    public static final int PANEL_Y = 275;
    /**
     * Pixel y for a count of zero; larger counts are drawn higher up.
     */
    private static final int CHART_BASE = 117;
    private static final int CHART_TOP = 99;
    /**
     * Counts above this are drawn at the cap, so 90 and 500 land on the same row.
     */
    private static final int MAX_VALUE = 90;
    private static final int POINT_RADIUS = 3;
    /**
     * Minimum age of the counts before paint schedules another render.
     */
    private static final long REFRESH_INTERVAL_MS = 2000L;

    /**
     * The series that are drawn. DAILY_LINK has a colour but no series, because daily links are
     * counted under BLOG_LINK.
     */
    private static final WeblogItemType[] ITEM_TYPES = { WeblogItemType.POST, WeblogItemType.SIDE_PAGE,
            WeblogItemType.COMMENT, WeblogItemType.BLOG_LINK };

    /**
     * Chart columns in left-to-right order; renderChart joins points in this declaration order.
     */
    public enum HAxis {
        DETECTED, DOWNLOADED, UPLOADED, DOWNLOAD_ERROR, UPLOAD_ERROR,
    }

    /**
     * Count per column and item type. initCounts seeds every pair with 0, so lookups never return
     * null, and the two error columns are never written afterwards, so they stay at 0.
     */
    private final Map<HAxis, Map<WeblogItemType, Integer>> counts;
    /**
     * Pixel x of each column.
     */
    private final Map<HAxis, Integer> axisPositions;
    private final Map<WeblogItemType, Color> typeColors;
    /**
     * When refreshCounts last ran, in epoch milliseconds; the initial 0 makes the first paint
     * schedule a render.
     */
    private long lastUpdateTime = 0;
    /**
     * Package-visible so DiagramRepaintTask can read it and stop the repaint loop once it is
     * false.
     */
    boolean active = false;

    /**
     * Last rendered chart; until the first render it is null and paint shows only the background
     * image.
     */
    private Image buffer = null;

    public DiagramPanel() {
        super();
        setImage(BackImage.DIAGRAM.getValue(), false);
        setLocation(0, PANEL_Y);
        counts = new HashMap<HAxis, Map<WeblogItemType, Integer>>();
        axisPositions = new HashMap<HAxis, Integer>();
        typeColors = new HashMap<WeblogItemType, Color>();
        initialize();
    }

    /**
     * Fills the colour, position and count maps that renderChart reads, all before any render can
     * run.
     */
    private void initialize() {
        initColors();
        initAxisPositions();
        initCounts();
    }

    private synchronized void initCounts() {
        for (final HAxis axis : HAxis.values()) {
            final Map<WeblogItemType, Integer> m = new HashMap<WeblogItemType, Integer>();

            for (final WeblogItemType itemType : ITEM_TYPES) {
                m.put(itemType, 0);
            }

            counts.put(axis, m);
        }

    }

    private void initAxisPositions() {
        axisPositions.put(HAxis.DETECTED, 100);
        axisPositions.put(HAxis.DOWNLOADED, 200);
        axisPositions.put(HAxis.UPLOADED, 300);
        axisPositions.put(HAxis.DOWNLOAD_ERROR, 390);
        axisPositions.put(HAxis.UPLOAD_ERROR, 510);
    }

    private void initColors() {
        typeColors.put(WeblogItemType.BLOG_LINK, Color.yellow);
        typeColors.put(WeblogItemType.DAILY_LINK, Color.yellow);
        typeColors.put(WeblogItemType.SIDE_PAGE, Color.cyan);
        typeColors.put(WeblogItemType.POST, Color.red);
        typeColors.put(WeblogItemType.COMMENT, Color.white);
    }

    /**
     * Recounts from the selected weblog. Detected counts every item, downloaded leaves out proxy
     * items, and uploaded counts items with a non-empty URL.
     */
    public synchronized void refreshCounts() {
        final Blog b = MainController.getInstance().getSelectedWeblog();
        int postCount = b.getPosts().size();
        int pageCount = b.getSidePageList().size();
        int proxyPostCount = 0;
        int proxyPageCount = 0;
        int commentCount = 0;
        int proxyCommentCount = 0;
        int uploadedPageCount = 0;
        int uploadedPostCount = 0;
        int uploadedCommentCount = 0;
        int uploadedLinkCount = 0;
        // Daily and blog links are summed into the single BLOG_LINK series.
        int linkCount = b.getDailyLinks().size() + b.getBlogLinks().size();
        for (int i = 0; i < postCount; ++i) {
            final Post p = b.getPosts().get(i);
            // An item counts as uploaded when its atom edit URL is non-null and non-empty.
            if ((p.getAtomEditUrl() != null) && !p.getAtomEditUrl().equals("")) {
                ++uploadedPostCount;
            }
            if (p.isProxy()) {
                ++proxyPostCount;
            }
            for (int j = 0; j < p.getComments().size(); ++j) {
                final Comment c = p.getComments().get(j);
                if (c.isProxy()) {
                    ++proxyCommentCount;
                }
                if ((c.getAtomEditUrl() != null) && !c.getAtomEditUrl().equals("")) {
                    ++uploadedCommentCount;
                }
                // Every comment counts as detected, whether proxy or not.
                ++commentCount;
            }
        }
        for (int i = 0; i < pageCount; ++i) {
            final SidePage sp = b.getSidePageList().get(i);
            if (sp.isProxy()) {
                ++proxyPageCount;
            }
            if ((sp.getAtomEditUrl() != null) && !sp.getAtomEditUrl().equals("")) {
                ++uploadedPageCount;
            }
        }

        for (int i = 0; i < b.getDailyLinks().size(); ++i) {
            final Link link = b.getDailyLinks().get(i);
            if ((link.getAtomEditUrl() != null) && !link.getAtomEditUrl().equals("")) {
                ++uploadedLinkCount;
            }
        }
        for (int i = 0; i < b.getBlogLinks().size(); ++i) {
            final Link link = b.getBlogLinks().get(i);
            if ((link.getAtomEditUrl() != null) && !link.getAtomEditUrl().equals("")) {
                ++uploadedLinkCount;
            }
        }

        final Map<WeblogItemType, Integer> detected = counts.get(HAxis.DETECTED);
        detected.put(WeblogItemType.POST, postCount);
        detected.put(WeblogItemType.SIDE_PAGE, pageCount);
        detected.put(WeblogItemType.COMMENT, commentCount);
        detected.put(WeblogItemType.BLOG_LINK, linkCount);

        final Map<WeblogItemType, Integer> downloaded = counts.get(HAxis.DOWNLOADED);
        // Example: 10 posts of which 3 are proxy give 10 detected and 7 downloaded.
        downloaded.put(WeblogItemType.POST, postCount - proxyPostCount);
        downloaded.put(WeblogItemType.SIDE_PAGE, pageCount - proxyPageCount);
        downloaded.put(WeblogItemType.COMMENT, commentCount - proxyCommentCount);
        // Links get no proxy check, so their downloaded count equals their detected count.
        downloaded.put(WeblogItemType.BLOG_LINK, linkCount);

        final Map<WeblogItemType, Integer> uploaded = counts.get(HAxis.UPLOADED);
        uploaded.put(WeblogItemType.POST, uploadedPostCount);
        uploaded.put(WeblogItemType.SIDE_PAGE, uploadedPageCount);
        uploaded.put(WeblogItemType.COMMENT, uploadedCommentCount);
        uploaded.put(WeblogItemType.BLOG_LINK, uploadedLinkCount);

        // Stamped after the maps are written; paint compares against it to space out renders.
        lastUpdateTime = System.currentTimeMillis();

    }

    /**
     * Recounts first so the image matches current data, then replaces the buffer with a new
     * transparent image of the panel's current size.
     */
    final void renderChart() {
        refreshCounts();

        buffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        final Graphics2D g = (Graphics2D) buffer.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Keeps each series' y values in HAxis order so the second pass can join them by index.
        final Map<WeblogItemType, List<Integer>> plotPoints = new HashMap<WeblogItemType, List<Integer>>();

        for (final WeblogItemType item : ITEM_TYPES) {
            plotPoints.put(item, new ArrayList<Integer>());
        }

        for (final HAxis axis : HAxis.values()) {
            final Map<WeblogItemType, Integer> m = counts.get(axis);
            final int x = axisPositions.get(axis);
            for (final WeblogItemType item : ITEM_TYPES) {
                final Color c = typeColors.get(item);
                final int y = valueToY(m.get(item));
                g.setColor(c);
                // Draws a filled circle of diameter 6 centred on the point.
                g.fillOval(x - POINT_RADIUS, y - POINT_RADIUS, POINT_RADIUS * 2, POINT_RADIUS * 2);

                plotPoints.get(item).add(y);

            }
        }

        for (final WeblogItemType item : ITEM_TYPES) {
            g.setColor(typeColors.get(item));
            int si = 0;
            int prevX = 0;
            int prevY = 0;
            for (final HAxis axis : HAxis.values()) {
                final int x = axisPositions.get(axis);
                final int y = plotPoints.get(item).get(si++);
                // The first column has no predecessor, so each line runs from the previous
                // column's point to this one, starting at the second column.
                if (axis != HAxis.DETECTED) {
                    g.drawLine(prevX, prevY, x, y);
                }
                prevX = x;
                prevY = y;
            }

        }

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    @Override
    public synchronized void paint(Graphics g) {
        super.paint(g);
        // render again when the last update is older than REFRESH_INTERVAL_MS,
        // a repaint is scheduled at every paint call.
        if ((System.currentTimeMillis() - lastUpdateTime) > REFRESH_INTERVAL_MS) {
            SwingUtilities.invokeLater(new DiagramRenderTask(this));
        }
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, null);
        }
        // The task checks active itself, so an inactive panel ends the loop after this paint.
        SwingUtilities.invokeLater(new DiagramRepaintTask(this));

    }

    /**
     * Turning on calls repaint, whose paint starts the render and repaint cycle; turning off needs
     * no call because the next repaint task sees false.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            this.repaint();
        }
    }

    /**
     * Clamps to MAX_VALUE, then subtracts from CHART_BASE: a count of 30 gives y 87, and 200 is
     * clamped to 90, giving y 27.
     */
    private int valueToY(int value) {
        if (value > MAX_VALUE) {
            value = MAX_VALUE;
        }
        return CHART_BASE - value;
    }

}
