/*
 * Fixed ring of VISIBLE_LINES log entries in which each add overwrites the oldest once the ring is
 * full.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import java.util.Iterator;

class LogRingBuffer implements Iterable<LogEntry> {
    final LogEntry[] entries = new  LogEntry[LogPanel.VISIBLE_LINES];
    int head = 0;
    int count = 0;
    
    public synchronized void add(LogEntry entry) {
        entries[head] = entry;
        if(count < entries.length)
            count++;
        
        // head is the next slot to write; after 14 adds it is 2, count stays 12, and slots 0 and 1
        // hold the two newest entries.
        if(head < entries.length - 1)
            head++;
        else
            head = 0;
    }

    public synchronized void clear() {
        count = 0;
        head = 0;
    }

    @Override
    public Iterator<LogEntry> iterator() {
        return new LogRingIterator(this);
    }
}
