/*
 * Mutable download counters: bytes done, total bytes to fetch, and the last reported speed.
 */
package ir.co.telravan.desktop.migration.gui.panels;

class DownloadProgress {
    float speed = 0;
    long downloaded = 0;
    long total = 0;
}
