/*
 * Draws a fixed-size half-circle gauge for a CorrelationResult: a grey-rimmed semicircle, a wedge
 * swept from the top center whose direction and size follow the correlation's sign and strength,
 * and ticks at steps of 0.2. setValue stores the result, updates the tooltip and repaints.
 * paintComponent then reads that result through drawFill and computeAngle.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class GaugePanel extends JPanel {

	/**
	 * Starts as not-available, and setValue falls back to the same value for null, so painting
	 * never sees null.
	 */
	private CorrelationResult value = CorrelationResult.forStrength( CorrelationStrength.NOT_AVAILABLE );
	private Dimension size = CorrelationResult.getPreferredSize();
	
	public GaugePanel() {
		super();
		
		setPreferredSize( size );
		setMinimumSize( size );
		setMaximumSize( size );
	}

	public void setValue( CorrelationResult value ) {
		
		if( value == null ) {
			this.value = CorrelationResult.forStrength( CorrelationStrength.NOT_AVAILABLE );
		} else {
			this.value = value;
		}
		
		setToolTipText( this.value.toString() );
		
		repaint();
	}
	
	@Override
	protected void paintComponent( Graphics graphics ) {
		Graphics2D g2 = (Graphics2D) graphics;
		
		g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

		final int width = size.width;
		final int height = size.height;
		
		Color backupColor = g2.getColor();

		
		// With a result available, the base is the no-correlation color and drawFill lays the
		// strength color on top; without one, the whole half disc takes the not-available color.
		g2.setColor( value.getStrength() != CorrelationStrength.NOT_AVAILABLE ? CorrelationStyle.getColor( CorrelationStrength.NO_CORRELATION ) : getStatusColor() );
		
		
		// The oval is twice the panel's height, so the 0 to 180 degree arc fills the panel as a
		// half disc centered at the bottom middle.
		g2.fillArc( 0, 0, width-1, height*2-1, 0, 180 );
		
		g2.setColor( backupColor );

		if( value.getStrength() != CorrelationStrength.NOT_AVAILABLE ) {
			drawFill( g2, width, height );
		}

		g2.setColor( new Color( 0x999999 ) );
		g2.drawArc( 0, 0, width-1, height*2-1, 0, 180 );

		// Ruller einzeichnen
		
		g2.drawLine( 0, height -1, width, height -1 );
		g2.drawLine( width/2, 0, width/2, height );
		
		g2.setColor( new Color( 0x666666 ) );
		drawTick( g2, 0.2, width, height );
		drawTick( g2, 0.4, width, height );
		drawTick( g2, 0.6, width, height );
		drawTick( g2, 0.8, width, height );

		drawTick( g2, -0.2, width, height );
		drawTick( g2, -0.4, width, height );
		drawTick( g2, -0.6, width, height );
		drawTick( g2, -0.8, width, height );
		
		super.paintComponent( g2 );
	}

	/**
	 * Turns entry into an angle from vertical, so 0.2 gives -18 degrees. It then draws along that
	 * ray from radius-1 in to five sixths of the radius, around the bottom center.
	 */
	private void drawTick(Graphics2D g2, double entry, int width, int height) {
		double degree = entry * -90;
		
		double radians = Math.toRadians( degree );
		
		double radius = width / 2.0;
		
		g2.drawLine( (int) (width/2.0 + (radius-1) * Math.sin(radians)), (int) (height - (radius-1) * Math.cos(radians) ),
			(int) (width/2.0 + (radius*5.0/6.0) * Math.sin(radians)), (int) (height - (radius*5.0/6.0) * Math.cos(radians) ) );
	}

	private void drawFill(Graphics2D g2, final int width, final int height ) {
		
		Color statusColor = getStatusColor();
		
		if( statusColor == null ) {
			return;
		}
		
		g2.setColor( statusColor );
		
		double factor;
		
		// The first matching check wins: fully significant draws at full radius, calculable at
		// 0.75, significant at 0.5, and anything else draws a zero-size wedge.
		if( value.isFullySignificant() ) {
			factor = 1.0;
		} else if( value.isCalculable() ) {
			factor = 0.75;
		} else if( value.isSignificant() ) {
			factor = 0.5;
		} else {
			factor = 0.0;
		}
		
		int angle = computeAngle();
		
		// The oval is scaled around the gauge's pivot; for example, width 101 and factor 0.5 give
		// an actualWidth of 51.
		int actualWidth = (int) Math.round( (width-1) * factor ) + 1;
		int actualHeight = (int) Math.round( (height*2-1) * factor ) + 1;
		
		g2.fillArc(
				(int) Math.round( (width - 1 - actualWidth) / 2.0 ),
				(int) Math.round( height - actualHeight/2.0 ), 
				actualWidth, actualHeight, 90, angle );
	}
		
	
	private int computeAngle() {
		double fraction = value.getStrengthValue();
		
		if( value.getCoefficient() < 0 ) {
			fraction = -1 * fraction;
		}
		
		// The sweep starts at the top (90 degrees). A positive coefficient gives a negative,
		// clockwise sweep to the right, so strength 0.5 gives -45; a negative coefficient mirrors
		// it to the left.
		return (int) Math.round( fraction * -90 );		
	}

	private Color getStatusColor() {
		return CorrelationStyle.getColor( value.getStrength() );
	}

	public CorrelationResult getValue() {
		return value;
	}

}
