/*
 * Queued by every DiagramPanel paint; on the event thread it sleeps 10 ms and repaints only while
 * the panel is active, which continues the refresh loop.
 */
package ir.co.telravan.desktop.migration.gui.panels;

class DiagramRepaintTask implements Runnable {
    final DiagramPanel panel;

    DiagramRepaintTask(final DiagramPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void run() {
        try {
            if (panel.active) {
                Thread.sleep(10);
                panel.repaint();
            }
        } catch (InterruptedException e) {
        }
    }

}
