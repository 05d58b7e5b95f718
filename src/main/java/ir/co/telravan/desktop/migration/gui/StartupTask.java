package ir.co.telravan.desktop.migration.gui;

import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;

/**
 * Builds the initial view on the event dispatch thread, where Runner queues it.
 */
final class StartupTask implements Runnable
{
    @Override
    public void run()
    {
        MainController.getInstance().resetView();
    }
}
