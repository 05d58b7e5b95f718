/*
 * Hides its dialog, stores true through setResult, then disposes it; createYesNoPopup attaches it
 * to the Yes button.
 */
package ir.co.telravan.desktop.migration.gui.components.popup;

import ir.co.telravan.WarningDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class YesListener implements ActionListener
{
    final WarningDialog dialog;

    YesListener(WarningDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        dialog.setVisible(false);
        dialog.setResult(true);
        dialog.dispose();
    }
}
