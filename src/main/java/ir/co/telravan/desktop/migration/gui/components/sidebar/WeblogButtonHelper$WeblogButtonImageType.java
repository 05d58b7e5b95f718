package ir.co.telravan.desktop.migration.gui.components.sidebar;

/**
 * The visual states of a sidebar blog button. PRESSED_DEL is the pressed state with the pointer
 * over the delete icon.
 */
public enum WeblogButtonHelper$WeblogButtonImageType
{
    FREE,
    PRESSED,
    PRESSED_DEL,
    HOVER
}
