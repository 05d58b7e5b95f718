package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.desktop.migration.gui.utils.controller.MainController;

/**
 * Runs renderChart from the event queue instead of inside the paint call that scheduled it.
 */
class DiagramRenderTask implements Runnable {

    final DiagramPanel panel;

    DiagramRenderTask(final DiagramPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void run() {
        // A task still queued when the selected weblog was deleted finds no weblog to count.
        if (MainController.getInstance().getSelectedWeblog() != null)
            panel.renderChart();
    }

}
