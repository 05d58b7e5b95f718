/*
 * Hides and disposes the dialog it was built with when an action fires; createOkPopup attaches it
 * to the OK button.
 */
package ir.co.telravan.desktop.migration.gui.components.popup;

import ir.co.telravan.WarningDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener
{
    final WarningDialog dialog;

    CloseListener(WarningDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        dialog.setVisible(false);
        dialog.dispose();
    }
}
