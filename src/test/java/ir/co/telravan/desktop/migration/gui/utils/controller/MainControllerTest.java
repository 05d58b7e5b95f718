package ir.co.telravan.desktop.migration.gui.utils.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ir.co.telravan.AppContext;
import ir.co.telravan.desktop.migration.gui.panels.SourceLoginPanel;

import java.awt.Component;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GUI's main window as the start builds it, with the settings and images of the project's
 * config/ and images/. Needs a display.
 */
class MainControllerTest {

    @Test
    @Timeout(120)
    void withNoWeblogStoredShowsTheDefinitionPanel(@TempDir Path dataDir) throws Exception {
        // the data directory is a fixed "data/" under the working directory: an empty one stands in
        Field field = AppContext.class.getDeclaredField("dataDir");
        field.setAccessible(true);
        field.set(AppContext.getInstance(), dataDir + "/");

        List<Object> seen = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            MainController controller = MainController.getInstance();
            controller.resetView();
            PanelSwitcher switcher = controller.getPanelSwitcher();
            seen.add(switcher.getCurrentPanel());
            seen.add(switcher.getFrame().isShowing());
            for (Component card : switcher.getFrame().getContentPanel().getComponents()) {
                if (card.isVisible()) {
                    seen.add(card.getClass());
                }
            }
            seen.add(controller == MainController.getInstance());
        });
        assertEquals(List.of(PanelName.WEBLOG_DEFINITION, true, SourceLoginPanel.class, true), seen);
        assertTrue(MainController.getInstance().getWeblogs().isEmpty());
    }
}
