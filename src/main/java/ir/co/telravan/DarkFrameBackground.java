/*
 * Swing component that paints the dark-frame image unscaled at its top-left corner. It is not
 * opaque, so anything the image does not cover shows what lies beneath.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.gui.resource.image.BackImage;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

public class DarkFrameBackground extends JComponent {

  private static final long serialVersionUID = 614883059736731960L;

  private Image backgroundImage;


  public DarkFrameBackground() {
    setOpaque(false);
    backgroundImage = BackImage.DARK_FRAME.getValue();
  }

  @Override
  public void paintComponent(Graphics g) {

    g.drawImage(backgroundImage, 0, 0, null);
  }
}
