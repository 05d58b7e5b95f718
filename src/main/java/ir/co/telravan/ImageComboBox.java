/*
 * Draws a custom combo box from three images: the background with the selected item's image and
 * label, the arrow to its right, and a list panel below whose rows take the cell image's size.
 * ToggleListener grows and shrinks the panel to show or hide the list, ModelListener resizes the
 * list on model changes, and ItemRenderer draws each row. The constructor only wires the model.
 * initialize must run before painting, positioning or any reported model change, because those
 * paths read the images and the list.
 */
package ir.co.telravan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

import javax.swing.JList;
import javax.swing.JPanel;

public class ImageComboBox<T> extends JPanel {

	private static final long serialVersionUID = 9022332850305578452L;

	// Private constants
	private static final int SPACING = 3;

	// Protected Instance fields

	protected Image arrowImage;

	protected Image backgroundImage;

	protected Image cellImage;

	protected ImageComboBoxModel<T> model;

	/**
	 * Upper bound on the rows the open list shows; fewer are shown when the model holds fewer
	 * items.
	 */
	protected int visibleRows;

	protected int leftPadding;

	protected int textGap;

	protected JPanel listPanel;
	protected ModelListener modelListener;
	protected JList<T> list;

	/**
	 * True while the list is open; only ToggleListener flips it.
	 */
	protected boolean expanded;

	protected ToggleListener toggleListener;

	public ImageComboBox(ImageComboBoxModel<T> model) {
		this.visibleRows = 7;
		this.leftPadding = 5;
		this.textGap = 10;

		this.model = model;
		this.modelListener = new ModelListener(this);
		this.model.addListDataListener(this.modelListener);
		this.toggleListener = new ToggleListener(this);
	}

	public void initialize(Image backgroundImage, Image arrowImage,
			Image cellImage) {

		this.backgroundImage = backgroundImage;
		this.arrowImage = arrowImage;
		this.cellImage = cellImage;

		setOpaque(false);
		// use a transparent color
		this.setBackground(new Color(0, 0, 0, 0));

		// With no layout manager, child positions come only from setBounds in setPosition and from
		// setSize in updateListSize.
		setLayout(null);

		listPanel = new JPanel();
		listPanel.setLayout(new BorderLayout());

		list = new JList<T>();
		listPanel.add(list);

		// Rows take the cell image's size, the same size ItemRenderer gives each label it creates.
		list.setFixedCellHeight(cellImage.getHeight(null));

		list.setFixedCellWidth(cellImage.getWidth(null));
		list.setOpaque(false);
		listPanel.setOpaque(false);

		add(listPanel);

		this.addMouseListener(toggleListener);

		ItemRenderer renderer = new ItemRenderer(this, model);
		list.setCellRenderer(renderer);
		list.addMouseListener(new ListMouseListener(this));

		updateListSize();
	}

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);

		graphics.drawImage(backgroundImage, 0, 0, this);
		graphics.drawImage(arrowImage, backgroundImage.getWidth(this), 0, this);

		T t = (T) model.getSelectedItem();
		if (t == null) {
			return;
		}

		// don't check for null
		Image image = model.getImage(t);
		String text = model.getLabel(t);

		graphics.drawImage(image, leftPadding,
				(backgroundImage.getHeight(this) - image.getHeight(this)) / 2,
				this);

		Rectangle2D bounds = graphics.getFontMetrics().getStringBounds(text, 0,
				text.length(), graphics);
		// With a 30-pixel background and text bounds 12 pixels high: (30 - 12) / 4 + 12 + 3 = 4 +
		// 15 = 19, using integer division.
		int textY = (backgroundImage.getHeight(this) - (int) bounds.getHeight())
				/ 4 + (int) bounds.getHeight() + SPACING;
		graphics.drawString(text,
				leftPadding + textGap + image.getWidth(this), textY);
	}

	public void setPosition(int x, int y) {
		this.setBounds(x, y,
				backgroundImage.getWidth(this) + arrowImage.getWidth(this),
				backgroundImage.getHeight(this));
		// The list starts right below the background and keeps the height updateListSize set; it
		// spans the background width only, not the arrow.
		listPanel.setBounds(0, backgroundImage.getHeight(this),
				backgroundImage.getWidth(this), listPanel.getHeight());
	}

	public int getLeftPadding() {
		return leftPadding;
	}

	public void setLeftPadding(int leftPadding) {
		this.leftPadding = leftPadding;
	}

	public int getTextGap() {
		return textGap;
	}

	public void setTextGap(int textGap) {
		this.textGap = textGap;
	}

	public ImageComboBoxModel<T> getModel() {
		return model;
	}

	public void setModel(final ImageComboBoxModel<T> model) {
		this.model = model;
		// updateListSize rebinds the list to the new model before the listener is attached to it.
		updateListSize();

		this.model.addListDataListener(modelListener);
	}

	public Image getArrowImage() {
		return arrowImage;
	}

	public Image getBackgroundImage() {
		return backgroundImage;
	}

	protected void updateListSize() {
		int numVisible = visibleRows;
		if (numVisible > model.getSize())
			numVisible = model.getSize();
		// With 7 visible rows, a 3-item model and a 30-pixel background, the panel is 3 × 30 = 90
		// pixels high, and an empty model gives height 0. Row height here comes from the
		// background image, not the cell image.
		listPanel.setSize(backgroundImage.getWidth(this),
				numVisible * backgroundImage.getHeight(this));

		// The reference check avoids resetting the list's model on every resize.
		if (list.getModel() != model) {
			list.setModel(model);
		}

		this.repaint();
	}
}
