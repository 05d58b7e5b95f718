/*
 * Yields a ring buffer's entries newest first, taking its count and head once when created.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import java.util.Iterator;

class LogRingIterator implements Iterator<LogEntry> {
    private int index;
    private int remaining;
    final LogRingBuffer buffer;
    
    LogRingIterator(LogRingBuffer buffer) {
        this.buffer = buffer;
        this.remaining = buffer.count;
        this.index = buffer.head;
    }

    @Override
    public boolean hasNext() {
        return remaining != 0 ;
    }

    // walks backwards from the newest entry, wrapping around the ring
    @Override
    public LogEntry next() {
        // Decrementing before reading makes the first result the slot just before head; with head
        // 2 and count 12 the order is 1, 0, 11, 10, down to 2.
        index--;
        remaining--;
        
        if(index == -1)
            index = LogPanel.VISIBLE_LINES - 1;
        
        return buffer.entries[index];
    }

    @Override
    public void remove() {
        ;
    }
}
