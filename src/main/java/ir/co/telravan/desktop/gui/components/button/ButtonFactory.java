/*
 * Cuts a vertically stacked sprite sheet into one equal strip per requested image type and builds
 * a Button from the strips; strip i goes to imageTypes[i].
 */
package ir.co.telravan.desktop.gui.components.button;

import java.awt.image.BufferedImage;

public class ButtonFactory {
	
	public static Button createButton(BufferedImage source, boolean toggleable, ButtonImageType[] imageTypes) {
		BufferedImage free = null;
		BufferedImage disabled = null;
		BufferedImage hover = null;
		BufferedImage pressed = null;
		
		if( source.getWidth() == 0 ) {
			source.getData();
		}
		// A 40x120 source with FREE, HOVER and PRESSED gives 40-pixel strips, with HOVER taking
		// rows 40 to 80. Rows left over from the integer division are dropped, and an empty type
		// array divides by zero.
		int width = source.getWidth(null);
		// the source holds one image per type, stacked vertically
		int unitHeight = source.getHeight(null) / imageTypes.length;
		
		int index = 0;
		for(ButtonImageType imageType : imageTypes) {
			BufferedImage target = null;
			switch ( imageType ) {
				case DISABLED:
					disabled = new BufferedImage(width, unitHeight, BufferedImage.TYPE_4BYTE_ABGR);
					target = disabled;
					break;
				case FREE:
					free = new BufferedImage(width, unitHeight, BufferedImage.TYPE_4BYTE_ABGR);
					target = free;
					break;
				case HOVER:
					hover = new BufferedImage(width, unitHeight, BufferedImage.TYPE_4BYTE_ABGR);
					target = hover;
					break;
				case PRESSED:
					pressed = new BufferedImage(width, unitHeight, BufferedImage.TYPE_4BYTE_ABGR);
					target = pressed;
					break;
				default:
					break;
			}
			target.createGraphics().drawImage(source, 0, 0, width, unitHeight, 0, unitHeight * index, width, unitHeight + unitHeight * index, null);
			target.flush();
			index++;
		}
		// Types that are not listed stay null and fall back to the free image, so FREE must be
		// listed because Button reads the free image's size.
		if( hover==null ){
			hover=free;
		}
		return new Button(free, disabled, hover, pressed, toggleable);
	}
}
