/*
 * Draws a transparent image button and runs a small mouse state machine: entering moves Free to
 * Hover, pressing moves Hover to Pressed, and releasing fires the click listeners if the pointer
 * is still inside, otherwise it returns to Free. Painting uses the disabled image when disabled,
 * the pressed image while selected, and otherwise the image for the current status. A toggleable
 * button flips its selected flag on each click and tells its group, which clears the other
 * members.
 */
package ir.co.telravan.desktop.gui.components.button;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

public class Button extends JPanel implements MouseListener, MouseMotionListener {
	private static final long	serialVersionUID	= 6343815413283240691L;
	
	private Image							freeImage;
	
	private Image							disabledImage;
	private Image							hoverImage;
	private Image							pressedImage;
	/**
	 * Its alpha is zero, so the box filled behind the image stays fully transparent.
	 */
	private final Color				BACKGROUND					= new Color(0, 0, 0, 0);
	private boolean							toggleable					= false;
	
	protected ButtonGroup				group;
	protected boolean						selected						= false;
	
	public boolean							stretch							= true;
	
	protected Status			status							= Status.Free;
	protected boolean						mouseInside					= false;
	
	protected ArrayList<ActionListener>	actionListeners;
	
	private int	imageWidth;
	private int	imageHeight;
	
	public int getImageWidth() {
		return imageWidth;
	}
	
	public int getImageHeight() {
		return imageHeight;
	}
	
	/**
	 * Adding a listener that is already in the list throws, and null is ignored. The list exists
	 * only once the constructor has run.
	 */
	public void addClickListener(ActionListener actionListener) {
		if( actionListeners.contains(actionListener) ) {
			throw new RuntimeException();
		}
		if( actionListener != null ) {
			actionListeners.add(actionListener);
		}
	}
	
	public void removeClickListener(ActionListener actionListener) {
		if( actionListener != null ) {
			actionListeners.remove(actionListener);
		}
	}
	
	public void clearClickListeners() {
		actionListeners.clear();
	}
	
	public void setGroup(ButtonGroup buttonGroup) {
		if( group != null ) {
			group.removeButton(this);
		}
		this.group = buttonGroup;
		if( group != null ) {
			group.addButton(this);
		}
	}
	
	public void setSelected(boolean select) {
		this.selected = select;
		// Only selecting notifies the group; deselecting just repaints.
		if( selected && group != null ) {
			group.select(this);
		}
		repaint();
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public Button(Image free, Image disabled, Image hover, Image pressed, boolean toggleable) {
		freeImage = free;
		// A missing disabled, hover or pressed image falls back to the free one. The free image is
		// required, since its size sets the component size.
		disabledImage = disabled == null ? freeImage : disabled;
		hoverImage = hover == null ? freeImage : hover;
		pressedImage = pressed == null ? freeImage : pressed;
		
		this.toggleable = toggleable;
		
		initialize();
	}
	
	/**
	 * Unlike the constructor, null images are kept as given, so a null free, hover or pressed
	 * image paints nothing in that state. The stored size follows the new free image, but the
	 * component is not resized.
	 */
	public void setImages(Image free, Image disabled, Image hover, Image pressed, boolean toggleable) {
		freeImage = free;
		disabledImage = disabled;
		hoverImage = hover;
		pressedImage = pressed;
		
		this.toggleable = toggleable;
		
		this.imageWidth = freeImage.getWidth(null);
		this.imageHeight = freeImage.getHeight(null);
		
		repaint();
	}
	
	private void initialize() {
		actionListeners = new ArrayList<>();
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		
		if( disabledImage == null ) {
			disabledImage = freeImage;
		}
		
		imageWidth = freeImage.getWidth(null);
		imageHeight = freeImage.getHeight(null);
		
		setSize(imageWidth, imageHeight);
	}
	
	protected void setFreeImage(Image freeImage) {
		this.freeImage = freeImage;
	}
	
	protected void setHoverImage(Image hoverImage) {
		this.hoverImage = hoverImage;
	}
	
	protected void setPressedImage(Image pressedImage) {
		this.pressedImage = pressedImage;
	}
	
	protected void setDisabledImage(Image disabledImage) {
		this.disabledImage = disabledImage;
	}
	
	public void paint(Graphics g) {
		// paint a transparent box behind the image
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, imageWidth, imageHeight);
		if( !isEnabled() ) {
			if( stretch ) {
				g.drawImage(disabledImage, 0, 0, this.getWidth(), this.getHeight(), null);
			} else {
				g.drawImage(disabledImage, 0, 0, null);
			}
			return;
		}
		
		Image image = null;
		// Selection outranks the mouse state, so a selected toggle keeps showing the pressed image
		// even while hovered.
		if( selected ) {
			image = pressedImage;
		} else {
			switch ( status ) {
				case Free:
					image = freeImage;
					break;
				case Hover:
					image = hoverImage;
					break;
				case Pressed:
					image = pressedImage;
					break;
				default:
					break;
			}
		}
		
		if( image == null ) {
			return;
		}
		if( stretch ) {
			g.drawImage(image, 0, 0, this.getWidth(), this.getHeight(), null);
		} else {
			g.drawImage(image, 0, 0, null);
		}
	}
	
	@Override
	public void mouseDragged(MouseEvent arg0) {}
	
	@Override
	public void mouseMoved(MouseEvent arg0) {}
	
	@Override
	public void mouseClicked(MouseEvent arg0) {}
	
	@Override
	public void mousePressed(MouseEvent arg0) {
		// A press only counts after the pointer has entered, because it must start from Hover.
		if( status == Status.Hover && isEnabled() ) {
			status = Status.Pressed;
			repaint();
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent arg0) {
		if( status == Status.Pressed && isEnabled() ) {
			if( mouseInside ) {
				if( toggleable && isEnabled() ) {
					status = Status.Pressed;
					// The flag is flipped before the group is told. After a deselecting click the
					// group records this button, but getSelectedButton skips it because it is no
					// longer selected.
					selected = !selected;
					if( group != null ) {
						group.select(this);
					}
				}
				for(ActionListener al : actionListeners) {
					al.actionPerformed(new ActionEvent(this, -1, "Clicked"));
				}
				status = Status.Hover;
			} else {
				status = Status.Free;
			}
			repaint();
		}
	}
	
	@Override
	public void mouseEntered(MouseEvent arg0) {
		if( status == Status.Free && isEnabled() ) {
			status = Status.Hover;
			repaint();
		}
		mouseInside = true;
	}
	
	@Override
	public void mouseExited(MouseEvent arg0) {
		// A Pressed status survives leaving. Dragging out, coming back in and then releasing still
		// counts as a click.
		if( status == Status.Hover ) {
			status = Status.Free;
		}
		repaint();
		mouseInside = false;
	}
	
	public void setPosition(int x, int y) {
		// Falls back to asking the free image for its size when the stored width is 0.
		if( imageWidth != 0 ) {
			setBounds(x, y, imageWidth, imageHeight);
		} else {
			setBounds(x, y, freeImage.getWidth(null), freeImage.getHeight(null));
		}
	}
	
	public enum Status {
		Free, Hover, Pressed
	}
}
