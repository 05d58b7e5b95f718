package ir.co.telravan.desktop.gui.components.progressbar;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * One segment of the bar. positionX is the right edge and every image is drawn leftwards from it.
 * The drawn width is partWidth when Asleep, or Finished except for the End part, and activeWidth
 * otherwise. Opening, Active and Closing draw an offscreen buffer of activeWidth by height.
 */
public class ProgressPart {

    /**
     * Width of the control when inactive
     */
    private int partWidth;

    /**
     * Width of the control when active
     */
    private int activeWidth;

    /**
     * Indicates the position of the control
     */
    private double positionX, positionY;

    /**
     * Sets the x coordinate of the control
     *
     * @param positionX
     *            The x coordinates of the progress
     */
    public void setPositionX(double positionX) {
        this.positionX = positionX;
    }

    /**
     * Sets the y coordinate of the control
     *
     * @param positionY
     *            The y coordinates of the progress
     */
    public void setPositionY(double positionY) {
        this.positionY = positionY;
    }

    public double getPositionX() {
        return positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public ProgressPartState getState() {
        return state;
    }

    public void setState(ProgressPartState state) {
        this.state = state;
    }

    /**
     * Indicates state of the control
     */
    private ProgressPartState state;

    /**
     * Control height
     */
    private int height;

    /**
     * The width of the filled part of the control
     */
    private double fillWidth = 0;

    /**
     * Image shown while the part is asleep
     */
    private Image asleepImage;

    private Image finishedImage;

    private Image tileImage;

    /**
     * The image that wipes over the current progress when a part must be opened
     */
    private Image wipeImage;

    private Image asleepCapImage;

    private Image activeCapImage;

    private Image finishedCapImage;

    private Image waveImage;

    /**
     * Buffer for active state image
     */
    private Image bufferImage;

    /**
     * Graphics surface of the buffer image
     */
    private Graphics bufferGraphics;

    /**
     * Percent of progress already drawn into the buffer; setFillWidth also starts its wipe loop
     * from this value.
     */
    private double drawnWidth = 0;
    /**
     * Percent requested by setProgress; drawnWidth climbs toward it.
     */
    private double targetProgress = 0;

    private int asleepCapOffsetX;

    private int activeCapOffsetX;

    private int finishedCapOffsetX;

    private int asleepCapOffsetY;

    private int activeCapOffsetY;

    private int finishedCapOffsetY;

    /**
     * The type of the progress part
     */
    private ProgressPartType type;

    /**
     * This is 0 for Start parts and the tile width otherwise; that many columns at the buffer's
     * right edge are skipped by the wipe. endOffset is the tile width for End parts only and
     * lengthens the fill span.
     */
    private int bodyTileWidth = 0;
    private int endOffset = 0;

    /**
     * The wave moves stripeWidth pixels per paint. The last historySize wave positions are kept
     * and restamped with the tile at half alpha, fading each band over six paints.
     */
    private final int stripeWidth = 8;
    private final int historySize = 6;
    private double stripeOffsets[] = new double[historySize];
    private boolean stripeVisible[] = new boolean[historySize];

    private double waveOffset = 0;
    private boolean waveVisible = false;

    /**
     * Resets the state of the control to asleep
     */
    public void reset() {
        state = ProgressPartState.Asleep;

        // A fresh buffer drops everything drawn before. The state is already Asleep, so
        // setFillWidth below only stores the width.
        bufferImage = new BufferedImage(activeWidth, height, BufferedImage.TYPE_4BYTE_ABGR);
        bufferGraphics = bufferImage.getGraphics();

        fillWidth = partWidth;

        drawnWidth = 0;
        targetProgress = 0;
        for (int i = 0; i < historySize; i++) {
            stripeVisible[i] = false;

        }
        setFillWidth(partWidth);
    }

    /**
     * Constructor
     *
     * @param partWidth
     *            Width of the control when inactive
     * @param activeWidth
     *            Width of the control when active
     * @param height
     *            Height of the control
     * @param asleepImage
     *            The image that must be presented when the progress is asleep
     * @param finishedImage
     *            The image that must finish the progress
     * @param tileImage
     *            The image that must be used for the progress
     * @param wipeImage
     *            The image that wipes over the current progress when a part must be opened
     */
    public ProgressPart(int partWidth, int activeWidth, int height, Image asleepImage, Image finishedImage, Image tileImage, Image wipeImage, Image asleepCapImage, Image activeCapImage,
            Image finishedCapImage, ProgressPartType type, int positionX, int positionY, Image waveImage) {
        this.partWidth = partWidth;
        this.activeWidth = activeWidth;
        this.asleepImage = asleepImage;
        this.finishedImage = finishedImage;
        this.tileImage = tileImage;
        this.wipeImage = wipeImage;
        this.asleepCapImage = asleepCapImage;
        this.activeCapImage = activeCapImage;
        this.finishedCapImage = finishedCapImage;

        this.state = ProgressPartState.Asleep;

        this.height = height;
        this.waveImage = waveImage;

        // Centres each cap image in its rectangle, e.g. partWidth 40 and a 16-pixel cap give 12.
        // The cap images must not be null.
        this.asleepCapOffsetX = (partWidth - this.asleepCapImage.getWidth(null)) / 2;
        this.asleepCapOffsetY = (height - this.asleepCapImage.getHeight(null)) / 2;

        this.activeCapOffsetX = (activeWidth - this.activeCapImage.getWidth(null)) / 2;
        this.activeCapOffsetY = (height - this.activeCapImage.getHeight(null)) / 2;

        this.finishedCapOffsetX = (partWidth - this.finishedCapImage.getWidth(null)) / 2;
        this.finishedCapOffsetY = (height - this.finishedCapImage.getHeight(null)) / 2;

        this.bufferImage = new BufferedImage(activeWidth, height, BufferedImage.TYPE_4BYTE_ABGR);
        this.bufferGraphics = this.bufferImage.getGraphics();
        this.type = type;
        this.positionX = positionX;
        this.positionY = positionY;

        switch (this.type) {
            case Start:
                break;
            case Middle:
                this.bodyTileWidth = this.tileImage.getWidth(null);
                break;
            case End:
                this.bodyTileWidth = this.tileImage.getWidth(null);
                this.endOffset = this.tileImage.getWidth(null);
                break;
        }
        // The state is still Asleep, so this only stores the width.
        this.setFillWidth(partWidth);

        for (int i = 0; i < historySize; i++) {
            stripeVisible[i] = false;
        }
    }

    /**
     * Updates the progress percent
     *
     * @param progress
     *            The new progress percent
     */
    public void setProgress(double progress) {
        targetProgress = progress;
    }

    /**
     * Sets the width of the control as it is filled
     *
     * @param fillWidth
     *            The new width of the control
     */
    public void setFillWidth(double fillWidth) {
        // Draws only in Opening and Closing; other states just store the width. Column x is
        // counted from the buffer's right edge, so activeWidth 120 and x 50 place the wipe at 70.
        // Opening stamps the wipe at each column from drawnWidth up to fillWidth + endOffset.
        this.fillWidth = fillWidth;
        if (state == ProgressPartState.Opening) {
            // Fill the buffer image by drawing the wipe image
            double x = drawnWidth;

            while (x < fillWidth + endOffset) {
                if (x > bodyTileWidth) {
                    bufferGraphics.drawImage(wipeImage, (int) (activeWidth - x), 0, null);

                }
                x++;
            }
        } else if (state == ProgressPartState.Closing) {
            // Hide the current parts by drawing transparent pixels
            ((Graphics2D) bufferGraphics).setBackground(new Color(0, 0, 0, 0));
            double x = drawnWidth;
            // Stamps the wipe moving right and clears everything to its left, so the buffer
            // empties from the left side.
            while (x > fillWidth + endOffset) {
                if (x > bodyTileWidth) {
                    bufferGraphics.drawImage(wipeImage, (int) (activeWidth - x), 0, null);
                    bufferGraphics.clearRect(0, 0, (int) (activeWidth - x), height);
                }
                x--;
            }

        }
    }

    public double getFillWidth() {
        return fillWidth;
    }

    /**
     * Draws the control on the specified graphics context
     *
     * @param graphics
     *            The graphics context of the form
     */
    public void paintPart(Graphics graphics) {
        // Each image goes at positionX minus its drawn width. Active advances the wave animation
        // once per paint.
        switch (state) {
            case Active:
                drawWave();
                graphics.drawImage(bufferImage, (int) positionX - activeWidth, (int) positionY, activeWidth, height, null);
                graphics.drawImage(activeCapImage, ((int) positionX + activeCapOffsetX) - activeWidth, (int) positionY + activeCapOffsetY, null);
                break;
            case Asleep:
                graphics.drawImage(asleepImage, (int) positionX - partWidth, (int) positionY, partWidth, height, null);
                graphics.drawImage(asleepCapImage, ((int) positionX + asleepCapOffsetX) - partWidth, (int) positionY + asleepCapOffsetY, null);
                break;
            case Closing:
                graphics.drawImage(bufferImage, (int) positionX - activeWidth, (int) positionY, activeWidth, height, null);
                break;
            case Finished:
                // The finished End part keeps activeWidth, filling the space finishProgress leaves
                // for it.
                if (type == ProgressPartType.End) {
                    graphics.drawImage(finishedImage, (int) positionX - activeWidth, (int) positionY, activeWidth, height, null);
                    graphics.drawImage(activeCapImage, ((int) positionX + activeCapOffsetX) - activeWidth, (int) positionY + activeCapOffsetY, null);
                } else {
                    graphics.drawImage(finishedImage, (int) positionX - partWidth, (int) positionY, partWidth, height, null);
                    graphics.drawImage(finishedCapImage, ((int) positionX + finishedCapOffsetX) - partWidth, (int) positionY + finishedCapOffsetY, null);
                }
                break;
            case Opening:
                graphics.drawImage(bufferImage, (int) positionX - activeWidth, (int) positionY, activeWidth, height, null);
                break;
        }
    }

    private void drawWave() {
        // Maps the drawn percent onto a span of activeWidth - bodyTileWidth + endOffset pixels.
        // For example, activeWidth 120 and a 10-pixel tile on an End part give a 120-pixel span,
        // so 50% puts the tile at fillEdge = 110 - 60 = 50. The buffer is not cleared, so earlier
        // stamps build up the fill to the right of fillEdge.
        double offset = ((activeWidth - bodyTileWidth) + endOffset) * drawnWidth / 100;
        int fillEdge = (int) ((activeWidth - bodyTileWidth) - offset);

        bufferGraphics.drawImage(tileImage, fillEdge, 0, null);

        // One percent per paint. It never goes down, so a lower target leaves the fill as drawn.
        if (drawnWidth < targetProgress) {
            drawnWidth += 1;
        }

        // The wave runs left 8 pixels per paint and wraps back to the right end of the fill area.
        // It is drawn only while it passes the visibility test below.
        if (waveOffset > -960) {
            waveOffset -= stripeWidth;
        } else {
            waveOffset = activeWidth - bodyTileWidth - stripeWidth;
        }

        ((Graphics2D) bufferGraphics).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
        // Visible only to the right of the fill edge and of -endOffset, each with a 2-pixel
        // margin.
        waveVisible = waveOffset > fillEdge - 2 && waveOffset > -1 * endOffset + 2;
        if (waveVisible) {
            // Eight copies one pixel apart cover the 8 pixels moved since the last paint.
            for (int i = 0; i < stripeWidth; i++) {
                bufferGraphics.drawImage(waveImage, (int) waveOffset + i, 0, null);
            }
        }

        ((Graphics2D) bufferGraphics).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        for (int i = 0; i < historySize; i++) {
            if (stripeVisible[i]) {
                for (int j = 0; j < stripeWidth; j++) {
                    bufferGraphics.drawImage(tileImage, (int) stripeOffsets[i] + j, 0, null);
                }
            }
        }

        // Index 0 is the oldest entry; the current position goes in last.
        for (int j = 0; j < historySize - 1; j++) {
            stripeVisible[j] = stripeVisible[j + 1];
            stripeOffsets[j] = stripeOffsets[j + 1];
        }

        ((Graphics2D) bufferGraphics).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
        stripeOffsets[historySize - 1] = waveOffset;
        stripeVisible[historySize - 1] = waveVisible;
    }

    public enum ProgressPartState {
        /**
         * States that the part is new or unused
         */
        Asleep,

        /**
         * States that the part began opening
         */
        Opening,

        /**
         * Active part
         */
        Active,

        /**
         * State that the part is being closed
         */
        Closing,

        /**
         * State that the part is inactive but shows the finished progress
         */
        Finished
    }

    public enum ProgressPartType {
        /**
         * Start part of the progress bar
         */
        Start,
        /**
         * Middle part of the progress bar
         */
        Middle,
        /**
         * End part of the progress bar
         */
        End
    }
}
