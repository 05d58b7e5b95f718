/*
 * Click handler for the error popup's exit button; any click ends the whole process with status 0.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ErrorExitListener implements ActionListener{
    final SplashFrame splash;

    ErrorExitListener(SplashFrame splash) {
        this.splash = splash;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        System.exit(0);
    }
}
