/*
 * Drives a WeblogButton for a sample weblog with hand-made mouse events and records the action
 * commands its icon-click listener receives. The sequence first hovers the delete icon, leaves the
 * button and deselects it, then clicks twice away from the icon, and expects no icon click from
 * any of it. Only a later press and release on the icon of the selected button must raise exactly
 * one click, with command "Icon-Click".
 */
package ir.co.telravan.desktop.migration.gui.components.sidebar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.desktop.migration.core.entities.Blog;
import ir.co.telravan.desktop.migration.core.entities.SupportedProvider;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The sidebar button's delete icon, with the mouse events a user's pointer sends it. */
class WeblogButtonTest {

    /**
     * Builds a button-1 event with click count 1 at the given point and calls the matching
     * listener method directly, so no display event queue is involved; any id not listed is
     * treated as a release.
     */
    private static void send(WeblogButton button, int id, int x, int y) {
        MouseEvent event = new MouseEvent(button, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
        switch (id) {
            case MouseEvent.MOUSE_ENTERED -> button.mouseEntered(event);
            case MouseEvent.MOUSE_EXITED -> button.mouseExited(event);
            case MouseEvent.MOUSE_MOVED -> button.mouseMoved(event);
            case MouseEvent.MOUSE_PRESSED -> button.mousePressed(event);
            default -> button.mouseReleased(event);
        }
    }

    @Test
    void onlyAReleaseOnTheIconAsksToDelete() {
        Blog blog = new Blog();
        blog.setProvider(SupportedProvider.MIHANBLOG);
        blog.getSourceCredentials().setBlogName("rezanotes");
        WeblogButton button = WeblogButton.create(blog);
        List<String> iconClicks = new ArrayList<>();
        button.addIconClickListener(e -> iconClicks.add(e.getActionCommand()));
        // Two pixels right of and below the helper's delete position, the point this test treats
        // as over the icon.
        int iconX = WeblogButtonHelper.DELETE_X + 2, iconY = WeblogButtonHelper.DELETE_Y + 2;

        // selected, the pointer over the icon, then straight out of the button; another blog is chosen
        button.setSelected(true);
        send(button, MouseEvent.MOUSE_ENTERED, 20, 60);
        send(button, MouseEvent.MOUSE_MOVED, iconX, iconY);
        // The pointer leaves while its last known position was over the icon, so a stale hover
        // must not turn a later click into a delete.
        send(button, MouseEvent.MOUSE_EXITED, 300, iconY);
        button.setSelected(false);
        // later a double click away from the icon
        send(button, MouseEvent.MOUSE_ENTERED, 20, 60);
        send(button, MouseEvent.MOUSE_MOVED, 20, 60);
        for (int i = 0; i < 2; i++) {
            send(button, MouseEvent.MOUSE_PRESSED, 20, 60);
            send(button, MouseEvent.MOUSE_RELEASED, 20, 60);
        }
        // The clicks away from the icon select the button again after the setSelected(false)
        // above.
        assertTrue(button.isSelected());
        assertEquals(List.of(), iconClicks);

        // a click on the icon of the selected button
        send(button, MouseEvent.MOUSE_MOVED, iconX, iconY);
        // Both the press and the release land on the icon of the now selected button.
        send(button, MouseEvent.MOUSE_PRESSED, iconX, iconY);
        send(button, MouseEvent.MOUSE_RELEASED, iconX, iconY);
        assertEquals(List.of("Icon-Click"), iconClicks);
    }
}
