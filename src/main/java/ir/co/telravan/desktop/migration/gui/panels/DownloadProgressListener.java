/*
 * Turns download callbacks into updates of one shared DownloadProgress, adding byte counts to it
 * and handing that same object to the worker, which publishes it to the splash screen.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.NoOpDownloadListener;

 class DownloadProgressListener extends NoOpDownloadListener {
    final DownloadProgress progress;
    final UpdateWorker worker;

    DownloadProgressListener(UpdateWorker worker, DownloadProgress progress) {
        this.worker = worker;
        this.progress = progress;
    }

    @Override
    public void onStart(String url, long totalSize, long currentSize) {
        // A non-zero size at start is counted as already downloaded, so the bar begins from there.
        if (currentSize > 0) {
            progress.downloaded += currentSize;
            worker.report(progress);
        }
    }

    @Override
    public void onProgress(String url, long currentSize, long changeSize, float downloadSpeed) {
        progress.downloaded += changeSize;
        progress.speed = downloadSpeed;
        worker.report(progress);
    }
}
