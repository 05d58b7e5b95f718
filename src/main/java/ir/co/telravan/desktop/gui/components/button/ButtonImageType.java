package ir.co.telravan.desktop.gui.components.button;

/**
 * Names the state that each vertical strip of a button sprite is used for.
 */
public enum ButtonImageType {
	FREE,// As normal
	PRESSED,// As Pressed or Selected
	HOVER,// On Mouse Over
	DISABLED,// As Disabled
}
