package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.NoOpDownloadListener;

 /**
  * Adds each reported chunk size to the shared progress and publishes it again.
  */
 class DownloadProgressListener extends NoOpDownloadListener {
    final DownloadProgress progress;
    final UpdateWorker worker;

    DownloadProgressListener(UpdateWorker worker, DownloadProgress progress) {
        this.worker = worker;
        this.progress = progress;
    }

    @Override
    public void onStart(String downloadId, long position, long workSize) {
        // Only a positive starting size is counted. A zero start publishes nothing.
        if (workSize > 0) {
            progress.downloaded += workSize;
            worker.report(progress);
        }
    }

    @Override
    public void onProgress(String downloadId, long position, long workSize, float status) {
        progress.downloaded += workSize;
        // The status argument is stored as the download speed.
        progress.speed = status;
        worker.report(progress);
    }
}
