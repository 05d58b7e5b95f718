package ir.co.telravan.desktop.migration.gui.panels;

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
        panel.renderChart();
    }

}
