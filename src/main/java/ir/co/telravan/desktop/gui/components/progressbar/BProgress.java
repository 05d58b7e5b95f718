package ir.co.telravan.desktop.gui.components.progressbar;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ir.co.telravan.desktop.gui.components.progressbar.ProgressPart.ProgressPartState;
import ir.co.telravan.desktop.gui.components.progressbar.ProgressPart.ProgressPartType;
import ir.co.telravan.desktop.gui.components.util.SwingLayoutUtils;

/**
 * Row of progress parts laid out right to left. Index 0 is the Start part at the right edge and
 * the last index is the End part. At most one part is active: it widens from partWidth to
 * activeWidth while the parts after it slide left. updateProgress runs once per paint and moves
 * through Idle, Opening, Active and Closing. Finished is entered only through finishProgress.
 */
public class BProgress extends JPanel {

    private static final Logger logger = LoggerFactory.getLogger(BProgress.class);

    private final double stepLimit = 14;

    private static final long serialVersionUID = 8495066990645520803L;

    /**
     * This is the padding of the control that contains the progress bar
     */
    private int padding = 0;

    /**
     * This is the vertical padding of the control that contains the progress bar
     */
    private int verticalPadding = 0;

    /**
     * This indicates how much the parts will be overlapping
     */
    private int overlap = 1;

    /**
     * This is the spacing between the individual images that form the parts, measured in pixels
     */
    private int spacing = 4;

    /**
     * This is a reference to the parts that form the progress bar
     */
    private List<ProgressPart> parts;

    /**
     * This is the index of the part that has progress present
     */
    private int activePartIndex = -1;

    /**
     * Indicates the number of parts
     */
    private int partCount = 3;

    /**
     * Indicates the index of the part that should be activated next
     */
    private int pendingPartIndex = -1;

    /**
     * This stores the background image
     */
    private Image backImage;

    private Image activeImage;

    private Image passiveImage;

    /**
     * Image drawn as the moving wave over the active part
     */
    private Image flashImage;

    private Image startEnabledImage;

    private Image startDisabledImage;

    private Image endEnabledImage;

    private Image endDisabledImage;

    private Image enabledImage;

    private Image disabledImage;

    /**
     * Indicates the part width
     */
    private int partWidth;

    /**
     * Indicates the active part width
     */
    private int activeWidth;

    /**
     * Height of each part
     */
    private int height;

    /**
     * Current state of the progress
     */
    private ProgressState state = ProgressState.Idle;

    /**
     * While true and the state is Active, every paint adds progressStep to progressValue until it
     * reaches 100.
     */
    private boolean animating = false;
    private double progressStep = 1;
    private double progressValue = 0;

    /**
     * Fade level used after finishProgress. It moves 0.03 per paint between 0 and 1, so one full
     * fade takes 34 paints.
     */
    private double flashAlpha = 1;
    private boolean flashIncreasing = false;

    /**
     * Counts each turn of the fade at 0 or 1. Flashing runs while this is 7 or less, so for eight
     * turns, and only reset() sets it back to 0.
     */
    private int flashCycles = 0;

    /**
     * The step is in percent per paint, e.g. 2 reaches 100 after 50 paints. Progress only advances
     * while the state is Active, and the state itself is not changed here.
     */
    public void startProgress(double step) {
        animating = true;
        progressStep = step;
        progressValue = 0;
    }

    public void stopProgress() {
        animating = false;
        progressValue = 0;
    }

    /**
     * Returns the active part of the progress bar
     *
     * @return The active part of the progress bar
     */
    private ProgressPart getActivePart() {
        // -1 means no part is active, and the result is then null.
        if (activePartIndex > -1) {
            return parts.get(activePartIndex);
        }
        return null;
    }

    private List<Image> bodyImages;

    private List<Image> rollOverImages;

    private List<Image> pressedImages;

    /**
     * Constructor
     *
     * @param images
     *            Images
     * @param bodyImages
     *            The body images
     * @param rollOverImages
     *            The roll over images
     * @param pressedImages
     *            The press images
     * @param x
     *            The x coordinate of the progress bar
     * @param y
     *            The y coordinate of the progress bar
     * @param partWidth
     *            Width of the inactive parts
     * @param activeWidth
     *            Width of the active part
     * @param height
     *            Height of the control
     * @param partCount
     *            Number of parts
     */
    public BProgress(HashMap<BProgressImage, Image> images, List<Image> bodyImages, List<Image> rollOverImages, List<Image> pressedImages, int x, int y, int partWidth, int activeWidth,
            int height, int partCount) {
        // Any exception, e.g. from a missing Active image, is logged rather than thrown, and
        // fields assigned before it stay set.
        try {
            activeImage = images.get(BProgressImage.Active);
            passiveImage = images.get(BProgressImage.Passive);
            flashImage = images.get(BProgressImage.Flash);

            startEnabledImage = images.get(BProgressImage.StartEnabled);
            startDisabledImage = images.get(BProgressImage.StartDisabled);

            endEnabledImage = images.get(BProgressImage.EndEnabled);
            endDisabledImage = images.get(BProgressImage.EndDisabled);

            enabledImage = images.get(BProgressImage.Enabled);
            disabledImage = images.get(BProgressImage.Disabled);

            backImage = images.get(BProgressImage.BackImage);

            this.rollOverImages = rollOverImages;
            this.bodyImages = bodyImages;
            this.pressedImages = pressedImages;

            // A negative overlap shrinks the pitch between part right edges to partWidth - active
            // image width + spacing. For example, partWidth 40, image width 10 and spacing 4 give
            // 34.
            overlap = -1 * activeImage.getWidth(null);

            this.partWidth = partWidth;
            this.activeWidth = activeWidth;

            this.height = height;

            // Leaves room for every part but one at the collapsed pitch, plus one part at
            // activeWidth. For example, 3 parts, pitch 34, activeWidth 120 and no padding give
            // 188. This must run before createParts, which reads getWidth().
            setBounds(x, y, 2 * padding + (partCount - 1) * (partWidth + overlap + spacing) + activeWidth, height + 2 * verticalPadding);

            createParts(partCount);
        } catch (Exception e) {
            logger.error("Constructor", e);
        }
    }

    /**
     * bodyImages, rollOverImages and pressedImages must each hold at least count entries. Body,
     * roll over and pressed images become the asleep, active and finished caps. With count 1 the
     * End branch replaces the Start part.
     */
    private void createParts(int count) {
        parts = new ArrayList<>();

        partCount = count;
        for (int i = 0; i < count; i++) {
            ProgressPart part = null;
            Image bodyImage = bodyImages.get(i);
            Image rollOverImage = rollOverImages.get(i);
            Image pressedImage = pressedImages.get(i);

            // partX is the part's right edge, since parts draw leftwards from it. With width 188
            // and pitch 34 the edges are 188, 154 and 120.
            int partX = this.getWidth() - padding - i * (partWidth + overlap + spacing);
            if (i == 0) {
                part = new ProgressPart(partWidth, activeWidth, height, startDisabledImage, startEnabledImage, activeImage, passiveImage, bodyImage, rollOverImage, pressedImage, ProgressPartType.Start, partX, verticalPadding, flashImage);
            }
            if (i == count - 1) {
                part = new ProgressPart(partWidth, activeWidth, height, endDisabledImage, endEnabledImage, activeImage, passiveImage, bodyImage, rollOverImage, pressedImage, ProgressPartType.End, partX, verticalPadding, flashImage);
            }
            if (i > 0 && i < count - 1) {
                part = new ProgressPart(partWidth, activeWidth, height, disabledImage, enabledImage, activeImage, passiveImage, bodyImage, rollOverImage, pressedImage, ProgressPartType.Middle, partX, verticalPadding, flashImage);
            }

            parts.add(part);
        }
    }

    /**
     * Sets the background image of the control and automatically fits it to the size of the control
     * 
     * @param image
     *            The new background image
     */
    public void setBackImage(Image image) {
        this.backImage = image;
    }

    /**
     * Paints the progress on the specified graphics surface
     *
     * @param graphics
     *            The graphics surface on which the progress is painted
     */
    @Override
    public void paint(Graphics graphics) {
        // Draw the background image
        if (backImage != null) {
            graphics.drawImage(backImage, 0, 0, this.getWidth(), this.getHeight(), null);
        } else {
            graphics.clearRect(0, 0, this.getWidth(), this.getHeight());
        }

        // Advances one animation frame per paint, so animation speed follows the repaint rate.
        updateProgress();

        // If Finished, handle the flashing
        if (state == ProgressState.Finished && flashCycles <= 7) {
            // The fade starts out from 1. The composite is set on the shared graphics, so it
            // applies to every part drawn below.
            Graphics2D g = (Graphics2D) graphics;

            if (flashIncreasing) {
                flashAlpha += 0.03;
            } else {
                flashAlpha -= 0.03;
            }
            if (flashAlpha >= 1) {
                flashAlpha = 1;
                flashIncreasing = false;
                flashCycles++;
            }

            if (flashAlpha <= 0) {
                flashAlpha = 0;
                flashIncreasing = true;
                flashCycles++;
            }

            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) flashAlpha));
        }

        // Draw the parts
        for (ProgressPart part : parts) {
            // Parts are painted in index order, so where neighbours overlap, the part further left
            // is drawn on top.
            part.paintPart(graphics);
        }
        try {
            // Each paint schedules the next one after a 10 ms pause, which keeps the frames
            // coming.
            Thread.sleep(10);
            this.repaint();
        } catch (Exception e) {
        }
    }

    /**
     * Updates the animation of the progress
     */
    private synchronized void updateProgress() {
        if (state == ProgressState.Active) {
            if (animating) {
                progressValue += progressStep;

                if (progressValue >= 100) {
                    progressValue = 100;
                    animating = false;
                }

                // This only moves the part's target; the part's drawn progress catches up one
                // percent per paint.
                getActivePart().setProgress(progressValue);
            }
            return;
        }

        if (state == ProgressState.Idle || state == ProgressState.Finished) {
            return;
        }

        double widthFactor = 0;
        ProgressPart part = getActivePart();

        double fillSize = part.getFillWidth();

        if (state == ProgressState.Opening) {
            // Fraction of activeWidth filled so far. It starts at partWidth / activeWidth, e.g. 40
            // / 120 = 0.33.
            widthFactor = fillSize / activeWidth;

            // Slide out the other parts to create space for the active part
            double delta = SwingLayoutUtils.cosineScale(widthFactor, stepLimit);
            for (int i = activePartIndex + 1; i < partCount; i++) {
                ProgressPart p = parts.get(i);
                // Later parts shift left by the same delta the active part grows, using up the
                // slack left of the collapsed row.
                p.setPositionX(p.getPositionX() - delta);
            }

            part.setFillWidth(fillSize + delta);

            // Tested on the width from before this frame's delta, so the width may overshoot and
            // is then set back to activeWidth.
            if (fillSize >= activeWidth) {
                // The active section opening is complete
                state = ProgressState.Active;
                part.setFillWidth(activeWidth);
                part.setState(ProgressPartState.Active);
            }
        }

        if (state == ProgressState.Closing) {
            // Measured on the width above partWidth. For example, fill 120, partWidth 40 and
            // activeWidth 120 give 0.67.
            widthFactor = (fillSize - partWidth) / activeWidth;
            // Slide in the other parts as the active part shrinks
            double delta = SwingLayoutUtils.cosineScale(widthFactor, stepLimit);

            for (int i = activePartIndex + 1; i < partCount; i++) {
                ProgressPart p = parts.get(i);
                p.setPositionX(p.getPositionX() + delta);
            }

            part.setFillWidth(fillSize - delta);

            if (fillSize <= partWidth) {
                // The active section closing is complete
                getActivePart().setFillWidth(partWidth);
                getActivePart().setState(ProgressPartState.Finished);

                // In case the next section is increasing, the width of the parts that have
                // been closed must be filled
                if (pendingPartIndex > activePartIndex + 1) {
                    for (int i = activePartIndex + 1; i < pendingPartIndex; i++) {
                        parts.get(i).setFillWidth(partWidth);
                        parts.get(i).setState(ProgressPartState.Finished);
                    }
                }

                // Index and state must be cleared before openPart, or it would see a part still
                // active and only store the request again.
                activePartIndex = -1;
                state = ProgressState.Idle;

                if (pendingPartIndex != -1) {
                    int pending = pendingPartIndex;
                    pendingPartIndex = -1;
                    openPart(pending);
                }

                // Restores the collapsed positions, dropping drift from summed deltas. A newly
                // opened part grows from there on the next frame.
                layoutParts();
            }
        }
    }

    /**
     * Resets the progress bar state
     */
    public synchronized void reset() {
        // No part is active afterwards, so nothing is opening, closing or waiting to open.
        state = ProgressState.Idle;
        pendingPartIndex = -1;
        animating = false;
        layoutParts();
        for (ProgressPart part : parts) {
            part.reset();
        }

        flashAlpha = 1;
        flashIncreasing = false;
        flashCycles = 0;

        activePartIndex = -1;
    }

    /**
     * Re-layouts the progress parts to reflect the position of their parent control
     */
    private synchronized void layoutParts() {
        for (int i = 0; i < partCount; i++) {
            int partX = this.getWidth() - padding - i * (partWidth + overlap + spacing);
            parts.get(i).setPositionX(partX);
        }
    }

    /**
     * Opens progress part at the specified index
     *
     * @param index
     *            The index of the progress part that must be opened
     */
    public synchronized void openPart(int index) {
        // The same index does nothing. Another index is stored as pending and the active part
        // closes; if it is already closing, the closing frames pick the request up. A later
        // request replaces an earlier pending one.
        if (activePartIndex != -1) {
            if (activePartIndex != index) {
                // Postpone the request
                pendingPartIndex = index;
                if (state != ProgressState.Closing) {
                    // If don't have to to wait, close the current section
                    closeActivePart();
                }
            }
        } else {
            activePartIndex = index;
            beginOpening(parts.get(index));
        }
    }

    /**
     * Sets the specified progress part to opening state
     *
     * @param part
     *            The part that must be opened
     */
    private synchronized void beginOpening(ProgressPart part) {
        part.setState(ProgressPartState.Opening);
        state = ProgressState.Opening;
    }

    /**
     * Closes active progress part
     */
    public synchronized void closeActivePart() {
        // Progress is zeroed even with no active part, and a call while closing does not restart
        // the close.
        progressValue = 0;
        animating = false;
        if (getActivePart() != null && state != ProgressState.Closing) {
            getActivePart().setState(ProgressPartState.Closing);
            state = ProgressState.Closing;
        }
    }

    /**
     * Adds the specified value to the active part progress
     *
     * @param percentage
     *            The percentage to add (out of 100)
     */
    public synchronized void addProgress(double percentage) {
        // Shares progressValue with startProgress. The value is capped at 100 and has no lower
        // bound.
        progressValue += percentage;
        if (progressValue >= 100) {
            progressValue = 100;
        }

        getActivePart().setProgress(progressValue);
    }

    /**
     * Indicates the progress is finished
     */
    public synchronized void finishProgress() {
        // All but the End part collapse to partWidth. The loop below then marks every part
        // Finished at its collapsed position, where the End part paints at activeWidth.
        for (int i = 0; i < parts.size() - 1; i++) {
            parts.get(i).setFillWidth(partWidth);
            parts.get(i).setState(ProgressPartState.Finished);
        }

        state = ProgressState.Finished;

        int i = 0;
        for (ProgressPart part : parts) {
            part.setState(ProgressPartState.Finished);
            part.setPositionX(this.getWidth() - padding - i * (partWidth + overlap + spacing));
            i++;
        }
    }

    public enum BProgressImage {
        Active, Passive, Flash, StartEnabled, StartDisabled, EndEnabled, EndDisabled, Enabled, Disabled, BackImage
    }

    enum ProgressState {
        /**
         * The progress is idle
         */
        Idle,
        /**
         * The progress is opening a new section
         */
        Opening,
        /**
         * The progress is in active mode
         */
        Active,
        /**
         * The progress is being closed
         */
        Closing,

        /**
         * The progress is finished
         */
        Finished
    }
}
