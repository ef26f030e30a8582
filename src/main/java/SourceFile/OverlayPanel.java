/*
 * Shows a white, centred label over a translucent layer: the panel is non-opaque, fills its area,
 * reacts to mouse and keys through its own listeners, and paints its contents over a 30%-opacity
 * wash in the current graphics colour.
 */
package SourceFile;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class OverlayPanel extends ScrollablePanel {

    private final JLabel label = new JLabel();

    public OverlayPanel(Font textFont)
    {
        // Fill makes the layout span the whole panel so the label is centred within it.
        super( new LC().fill() );

        label.setFont( textFont );
        label.setForeground( new Color(255, 255, 255) );

        add(label, new CC().alignX("center").alignY("center") );

        // Non-opaque so Swing paints whatever lies beneath before this panel.
        this.setOpaque(false);

        addMouseListener(new OverlayMouseListener(this));

        addKeyListener( new OverlayKeyListener(this) );
    }

    public void setText( String text )
    {
        label.setText( text );
    }

    /**
     * Rendert erst den Panelinhalt in ein Bild, fuellt dann die Flaeche mit 30% Deckkraft
     * und zeichnet das Bild voll deckend darueber.
     */
    @Override
    public void paint(Graphics g) {

        // The image matches the current size; BufferedImage rejects a zero width or height with
        // IllegalArgumentException, so painting needs a laid-out panel.
        BufferedImage image = new BufferedImage( getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);

        super.paint((Graphics2D) image.getGraphics());

        // A copy keeps the composite changes out of the caller's Graphics; dispose releases it
        // afterwards.
        Graphics2D g2d =(Graphics2D) g.create();
        g2d.setComposite(AlphaComposite.SrcOver.derive(0.3f));
        // The wash uses the colour the copy inherits from g.
        g2d.fillRect(0, 0, this.getWidth(), this.getHeight());        
        g2d.setComposite(AlphaComposite.SrcOver.derive(1.0f));
        g2d.drawImage(image, 0, 0, this);
        g2d.dispose();
    }

}
