/*
 * Replaces a WarningDialog's title bar and content panel on the Swing event thread and checks that
 * the new panels are attached, the old ones detached, and the content placed below the title bar.
 */
package ir.co.telravan;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The popup dialog's title bar and content panel replaced by new ones. Needs a display. */
class WarningDialogTest {

    @Test
    void aNewTitleBarAndContentPanelAreShownInPlaceOfTheOld() throws Exception {
        // Swing components are built and changed on the event thread; an assertion error inside
        // comes back wrapped in InvocationTargetException, so it still fails the test.
        SwingUtilities.invokeAndWait(() -> {
            WarningDialog dialog = new WarningDialog(new Dimension(400, 200));
            JPanel oldTitleBar = dialog.getTitleBar(), oldContent = dialog.getContentPanel();
            JPanel titleBar = new JPanel(), content = new JPanel();

            dialog.setTitleBar(titleBar);
            dialog.setContentPanel(content);

            assertTrue(SwingUtilities.isDescendingFrom(titleBar, dialog));
            assertTrue(SwingUtilities.isDescendingFrom(content, dialog));
            assertFalse(SwingUtilities.isDescendingFrom(oldTitleBar, dialog));
            assertFalse(SwingUtilities.isDescendingFrom(oldContent, dialog));
            // In the 400 by 200 dialog the content starts at TITLE_BAR_HEIGHT and fills the
            // remaining 200 - TITLE_BAR_HEIGHT pixels.
            assertTrue(content.getY() == WarningDialog.TITLE_BAR_HEIGHT && content.getHeight() == 200 - WarningDialog.TITLE_BAR_HEIGHT);
            dialog.dispose();
        });
    }
}
