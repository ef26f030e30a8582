/*
 * Builds a transparent icon of the requested size showing a black question mark, which ImageLoader
 * uses when an image cannot be loaded.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class PlaceholderIcon extends ImageIcon {
    public PlaceholderIcon(Dimension size) {
        // A null size gives 50x50.
        if (size==null)
            size = new Dimension(50,50);

        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.BLACK);
        graphics.setFont(SwingHelpers.SMALL_FONT);
        // Drawn at the left edge with baseline 12, so the mark sits at the top left whatever the
        // size.
        graphics.drawString("?", 0,12); //$NON-NLS-1$
        graphics.dispose();
        setImage(image);
    }

}
