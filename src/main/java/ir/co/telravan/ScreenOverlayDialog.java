/*
 * Undecorated dialog that covers the whole screen with a translucent black layer; showAt uses it
 * to dim everything behind another dialog.
 */
package ir.co.telravan;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;

public class ScreenOverlayDialog extends JDialog {

	private static final long serialVersionUID = 4433517386232651891L;
	/**
	 * The first instance reads the screen size once and later instances reuse it; -1 means it has
	 * not been read yet.
	 */
	private static int screenWidth = -1;
	private static int screenHeight = -1;

	public ScreenOverlayDialog() {
		super();
		this.setUndecorated(true);
		this.setResizable(false);
		if(screenWidth==-1){
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			screenWidth = screenSize.width;
			screenHeight = screenSize.height;
		}
		this.setBounds(0, 0, screenWidth, screenHeight);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// An alpha of 150 out of 255 lets the desktop show through, darkened.
		this.setBackground(new Color(0,0,0,150));
	}
	
	/**
	 * Show the given dialog centred on the specified location over this overlay
	 */
	public void showAt(JDialog dialog, int x,int y){		
		dialog.setAlwaysOnTop(true);
		this.setVisible(true);
		dialog.toFront();
		
		// Centres the dialog on (x,y): a dialog 200 wide with x=500 gets its left edge at 400.
		dialog.setLocation(x-dialog.getWidth()/2, y-dialog.getHeight()/2);	
		dialog.setVisible(true);
		// Runs once setVisible returns. For a modal dialog that happens after the dialog closes,
		// so the overlay stays up for as long as the dialog is open.
		setVisible(false);
	}
}
