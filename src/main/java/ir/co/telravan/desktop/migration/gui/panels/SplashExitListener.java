/*
 * Click handler for the splash screen's exit button; any click ends the whole process with status
 * 0.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SplashExitListener implements ActionListener{
    final SplashFrame splash;

    SplashExitListener(SplashFrame splash) {
        this.splash = splash;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        System.exit(0);
    }
}
