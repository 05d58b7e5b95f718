/*
 * Sidebar with a fixed new-weblog button on top and, below it, one button per weblog from the main
 * controller, all placed by absolute coordinates. reloadSidebar rebuilds the list, addItem appends
 * or refreshes one entry on the event thread, and select and unselect change how entries look.
 * Clicks go back to the controller: the top button selects no weblog, an entry selects its weblog,
 * and a click on an entry's icon asks for confirmation before removing it. The item group is
 * created by reloadSidebar, so select, unselect, addItem and item clicks expect it to have run
 * first.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.WarningDialog;
import ir.co.telravan.desktop.gui.components.button.Button;
import ir.co.telravan.desktop.gui.components.button.ButtonGroup;
import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupFactory;
import ir.co.telravan.desktop.migration.gui.components.popup.PopupType;
import ir.co.telravan.desktop.migration.gui.components.sidebar.WeblogButton;
import ir.co.telravan.desktop.migration.gui.resource.image.ButtonResourceHolder;
import ir.co.telravan.desktop.migration.gui.resource.text.GuiMessage;
import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SidebarPanel extends JPanel implements ActionListener {
    private static final long serialVersionUID = -6341332956073374285L;

    private static final Dimension SIZE = new Dimension(268, 420);
    private static final Color BACKGROUND = new Color(51, 53, 63);
    private static final int ITEM_GAP = 2;

    private Button newWeblogButton;
    private ButtonGroup<WeblogButton> sidebarItems;

    public SidebarPanel() {
        init();
    }

    private void init() {
        newWeblogButton = ButtonResourceHolder.NEW_WEBLOG.createButton();

        setSize(SIZE);
        setBackground(BACKGROUND);
        // Null layout: every child keeps the location set on it, so item positions are computed by
        // hand.
        setLayout(null);

        add(newWeblogButton);
        newWeblogButton.setLocation(0, ITEM_GAP);
        newWeblogButton.addClickListener(this);
    }

    public void reloadSidebar() {
        // Old item buttons are taken off the panel before the group is replaced.
        if(sidebarItems != null) {
            for(WeblogButton item: sidebarItems.getButtons()) 
                remove(item);
        }

        // Items start below the top button with a gap above and below it; were that button 40
        // high, the first item would be at y 44 and, with items 50 high, the next at 96.
        int y = 2 * ITEM_GAP + newWeblogButton.getHeight();
        sidebarItems = new ButtonGroup<WeblogButton>();

        for(Blog blog: MainController.getInstance().getWeblogs()) {
            WeblogButton item = WeblogButton.create(blog);
            item.setLocation(0, y);
            item.addClickListener(this);
            item.addIconClickListener(this);
            add(item);

            sidebarItems.addButton(item);

            y += ITEM_GAP + item.getHeight();
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        MainController controller = MainController.getInstance();

        if(event.getSource() == newWeblogButton)
            controller.selectWeblog(null);
        else {
            for(WeblogButton button: sidebarItems.getButtons()) {
                if(event.getSource() == button) {
                    // An entry reports icon clicks with the command Icon-Click; the weblog is
                    // removed only if the yes/no popup returns true.
                    if("Icon-Click".equals(event.getActionCommand())) {
                        WarningDialog dialog = PopupFactory.createYesNoPopup(GuiMessage.SYSTEM_MESSAGE.getLocalText(),
                                GuiMessage.SURE_TO_DELETE.getLocalText(), null, PopupType.WARNING);
                        dialog.setVisible(true);
                        if(dialog.getResult().equals(true)) 
                            controller.removeWeblog(button.getWeblog());
                        
                    }
                    else 
                        controller.selectWeblog(button.getWeblog());
                    
                    // Stops at the first matching entry, so one click acts once.
                    return;
                }
            }
        }
    }

    /**
     * A null blog, or one with no entry, clears the group's selection.
     */
    public void select(Blog blog) {
        if(blog != null) {
            for(WeblogButton item: sidebarItems.getButtons()) {
                if(blog.equals(item.getWeblog())) {
                    item.setSelected(true);
                    sidebarItems.select(item);
                    return;
                }
            }
        }

        sidebarItems.select(null);
    }

    /**
     * Redraws the item showing this blog, or appends a new item below the others. Callers run on
     * worker threads, so the change is made on the event thread.
     */
    public void addItem(final Blog blog) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Tracks the lowest bottom edge plus gap among existing items, so a new item goes
                // below all of them even if their order in the group differs from their positions.
                int y = 2 * ITEM_GAP + newWeblogButton.getHeight();
                for(WeblogButton item: sidebarItems.getButtons()) {
                    if(blog.equals(item.getWeblog())) {
                        // An existing entry for this blog is only redrawn; no duplicate is added.
                        item.refreshImages();
                        return;
                    }
                    y = Math.max(y, item.getY() + item.getHeight() + ITEM_GAP);
                }

                WeblogButton item = WeblogButton.create(blog);
                item.setLocation(0, y);
                item.addClickListener(SidebarPanel.this);
                item.addIconClickListener(SidebarPanel.this);
                add(item);
                sidebarItems.addButton(item);
                repaint();
            }
        });
    }

    /**
     * Refreshes every entry for this blog, not just the first.
     */
    public void unselect(Blog blog) {
        for(WeblogButton item: sidebarItems.getButtons()) {
            if(blog.equals(item.getWeblog()))
                item.refreshImages();
        }
    }
}
