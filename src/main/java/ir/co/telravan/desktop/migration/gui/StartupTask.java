package ir.co.telravan.desktop.migration.gui;

import ir.co.telravan.desktop.migration.gui.panels.SplashFrame;
import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;

/**
 * Builds the initial view on the event dispatch thread, where Runner queues it.
 */
final class StartupTask implements Runnable
{
    @Override
    public void run()
    {
        // The splash and its update check run before the controller is built: the splash pumps
        // events while it waits, and a getInstance() call from one of them would otherwise build a
        // second controller.
        SplashFrame splash = new SplashFrame();
        splash.startUpdate();

        MainController.getInstance().resetView();

        // The splash goes away only after the stored weblogs are loaded.
        splash.setVisible(false);
        splash.dispose();
    }
}
