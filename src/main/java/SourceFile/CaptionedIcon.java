package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;

/**
 * Image icon that paints a caption above its picture, centred across the owning tile's width; the
 * caption text is recomputed from the rate calculator on every paint.
 */
class CaptionedIcon
extends ImageIcon {
    private ReturnRateTask2 rateCalculator;
    final ResponseRateTile owner;

    public CaptionedIcon(ResponseRateTile tile, ImageIcon icon, ReturnRateTask2 rateCalculator) {
        super(icon.getImage());
        this.owner = tile;
        this.rateCalculator = rateCalculator;
    }

    @Override
    public synchronized void paintIcon(Component component, Graphics graphics, int x, int y) {
        // Shift the image down to leave room for the caption when there is text.
        super.paintIcon(component, graphics, x, Stuff.isEmpty(ResponseRateTile.formatValue(this.rateCalculator)) ? y : y + 10);
        // Caption is drawn after the image so it lies on top; it is drawn even when empty, which
        // paints nothing.
        this.drawText((Graphics2D)graphics);
    }

    private void drawText(Graphics2D g2) {
        String text = ResponseRateTile.formatValue(this.rateCalculator);
        g2.setColor(UiConstants.LINK_BLUE);
        Font oldFont = g2.getFont();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setFont(UiConstants.PLAIN_FONT_12);
        int stringWidth = g2.getFontMetrics().stringWidth(text);
        // Centres on the owner tile rather than the icon, e.g. tile 200 wide, text 60 wide gives x
        // = 70.
        int x = this.owner.getWidth() / 2 - stringWidth / 2;
        // A caption wider than the tile would start left of the tile, so it is pinned to the left
        // edge instead.
        if (x < 0) {
            x = 0;
        }
        // The baseline sits at tile y 25, independent of the paint origin, matching the 10 px
        // shift applied to the image.
        g2.drawString(text, x, 25);
        // Only the font is restored; the colour and rendering hints stay changed on the shared
        // Graphics.
        g2.setFont(oldFont);
    }
}
