/*
 * Fixed-size panel that shows the most recent log lines over a plain background and then draws an
 * overlay image. Messages arriving through print are stored in a ring buffer; paint walks that
 * buffer from newest to oldest, drawing each line higher up and colouring it by message type.
 */
package ir.co.telravan.desktop.migration.gui.panels;

import ir.co.telravan.AppFonts;
import ir.co.telravan.UiConstants;
import ir.co.telravan.desktop.common.resource.api.LogMessage;
import ir.co.telravan.desktop.gui.components.util.TextRenderer;
import ir.co.telravan.desktop.migration.core.util.messaging.MessageSink;
import ir.co.telravan.desktop.migration.gui.resource.image.BackImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JPanel;

public class LogPanel extends JPanel implements MessageSink{
    private static final long serialVersionUID = 8403997655783530516L;
    private static final int TEXT_MARGIN = 25;
    static final int VISIBLE_LINES = 12;

    private final LogRingBuffer logBuffer = new LogRingBuffer();
    private Image backImage;
    
    public LogPanel() {
        initLayout();
    }

    private void initLayout() {
        setSize(UiConstants.WINDOW_SIZE.width, 275);
        setBackground(UiConstants.BACKGROUND_COLOR);
        setLocation(0, 0);
        backImage = BackImage.LOG_BACK.getValue();
    }

    @Override
    public void paint(Graphics graphics) {
        graphics.setColor(UiConstants.BACKGROUND_COLOR);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        drawLog((Graphics2D) graphics);
        
        // Drawn after the text, so the overlay image sits on top of the log lines.
        graphics.drawImage(backImage, 0, 0, null);
        try {
            Thread.sleep(100);
            repaint();
        } catch (InterruptedException e) {
            ;
        }
    }

    private void drawLog(Graphics2D g) {
        // Holds the panel's lock, the same one print takes, so no entry is added while the lines
        // are being drawn.
        synchronized (this) {
            // Splits the height into VISIBLE_LINES rows; at height 275 the gap is 22, so the
            // newest line sits at y 239, the next at 217, and so on upward.
            int gap = getHeight() / VISIBLE_LINES;
            int y = getHeight() - gap - 14;

            g.setFont(AppFonts.getInstance().getSmallFont());
            
            for(LogEntry entry: logBuffer) {
                g.setColor(colorFor(entry));
                TextRenderer.drawAligned(g, entry.toString(), getWidth() - TEXT_MARGIN, y, true);
                y -= gap;
            }
        }
    }

    private Color colorFor(LogEntry entry) {
        switch(entry.message.getMessageType()) {
        case ERROR:
            return Color.red;
            
        case WARN:
            return Color.orange;

        default:
            return Color.white;
        }
    }

    @Override
    public void print(LogMessage message, String text) {
        synchronized (this) {
            LogEntry entry = new LogEntry(message, text);
            logBuffer.add(entry);
        }
    }

    /**
     * Resets the ring's count, so the next paint draws no lines.
     */
    public void clear() {
        logBuffer.clear();
    }

}
