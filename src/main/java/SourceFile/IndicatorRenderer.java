/*
 * Draws a rating indicator into a Graphics2D area of the given size, choosing by settings read
 * from the SettingsMap between a traffic light and a combination of a colored rectangle and an
 * arrow shape. Subclasses supply the arrow geometry through createPath and its fill through
 * getFillColor, and drawIndicator rotates, centres and paints that path. A rang of -1 or a NaN
 * vote marks the value invalid, which paints gray or leaves the traffic light unlit. The graphics
 * color and stroke are restored after drawing, and the arrow translation is undone.
 */
package SourceFile;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

/**
 * Zeichnet einen Indikator (Pfeil, Farbfläche oder Ampel) im Report.
 */
public abstract class IndicatorRenderer{

    private static final Logger logger = Logger.getLogger(IndicatorRenderer.class
            .getName());

    private static final Dimension DEFAULT_SIZE = new Dimension(40, 40);
    
    /**
     * Lamp colors for a lit traffic light; unlit lamps use a darker gray instead.
     */
    public static final Color RED_COLOR   =  new Color(255, 63, 33);
    public static final Color YELLOW_COLOR=  new Color(255, 255, 0);
    public static final Color GREEN_COLOR =  new Color(145, 255, 0);

    private SettingsMap renderContext;

    protected IndicatorRenderer(SettingsMap renderContext) {
        this.renderContext = renderContext;
    }

    
    public void drawIndicator(final Graphics2D g, Dimension size, int rang,
            double vote, int color, int maxNumbers) {
    	
    	// Invalid input is still drawn: the arrow angle becomes 0 and fills turn light gray, and a
    	// NaN vote is replaced by 0 so the later color and rating calls get a number.
    	boolean invalid = false;
    	if (rang == -1){
    		invalid = true;
    	}
		if (Double.isNaN(vote)) {
			invalid = true;
			vote = 0;
		}
        
        g.setRenderingHints(SwingHelpers.getRenderHints());

        final CensusVersion vizVersion = CensusVersion.fromDbId(renderContext.getString(ColorKey.INDI_VIZ_VERSION));

        // The indicator height is 80% of the area; a 40x40 area gives 32, which is also the
        // traffic-light height.
        double helper1 = (size.height ) * 0.8;
        if (isTrafficLightEnabled()) {
        	drawTrafficLight(g, size, 0, 0, vote, invalid, (int)(helper1), vizVersion);
        } else {
        
        	double helper2 = size.width * 0.8;

        	// Centres the 80% box: for a 40x40 area the rectangle is (4, 4, 32, 32).
        	double x = (size.width )/ 2.0 - helper2 / 2.0;
        	double y = (size.height )/ 2.0 - helper1 / 2.0;

        	Rectangle rectangle = new Rectangle((int) x, (int) y, (int) helper2, (int) helper1);

        	boolean drawColor = isColorEnabled();
        	if (drawColor){
        		
        		Color oldColor = g.getColor();

        		// The background is blended from the best, middle and worst colors using the vote
        		// and maxNumbers; invalid values get light gray instead.
        		if (invalid){
        			g.setColor( Color.GRAY.brighter());
        		} else {
        			// colors
        			g.setColor(IndicatorStyle.blendColor(renderContext.getColor(ColorKey.INDI_ARROW_BEST_VAL_COLOR),
        					renderContext.getColor(ColorKey.INDI_ARROW_MIDDLE_VAL_COLOR),
        					renderContext.getColor(ColorKey.INDI_ARROW_WORST_VAL_COLOR),
        					vote,maxNumbers,
        					vizVersion));
        		}
        		

        		g.fillRect(rectangle.x, rectangle.y, rectangle.width,
        				rectangle.height);

        		g.setColor(oldColor);
        	}

        	if (isArrowEnabled()){
        		// The color parameter acts as the number of steps: rang is spread over a half turn
        		// from π/2 down to -π/2 and then scaled by INDI_ARROW_MAX_ANGLE/90. With color = 5
        		// and a max angle of 90, rang 0 gives π/2, rang 2 gives 0 and rang 4 gives -π/2;
        		// with a max angle of 45, rang 0 gives π/4.
        		double helper = -Math.PI / (color - 1);
        		double rad = invalid ? 0: ((Math.PI/ 2.0) + rang * helper)* (renderContext.getInteger(ColorKey.INDI_ARROW_MAX_ANGLE) / 90.0);

        		Color oldColor = g.getColor();

        		GeneralPath path = createPath(rectangle, rad);
        		Rectangle2D b = path.getBounds2D();

        		// a + b1 shifts the path bounds so they are centred horizontally in the rectangle,
        		// and c + d does the same vertically; rectangle x 4, width 32 and bounds x 10,
        		// width 20 give -6 + 6 = 0, since the bounds already start at 4 + (32 - 20)/2 =
        		// 10.
        		double a = rectangle.x - b.getX();
        		double b1 = (rectangle.width - b.getWidth()) / 2.0;
        		//rechtes oder linkes Lot
        		double c = rectangle.y - b.getY();
        		double d = (rectangle.height - b.getHeight()) / 2.0;
        		//oberes oder unteres Lot

        		g.translate(a + b1, c + d);

        		// Over a color background an invalid arrow is only outlined in the current color;
        		// without a background it is filled light gray.
        		if (invalid && drawColor) {
        			g.draw(path);
        		} else {
        			if (invalid){
        				g.setColor(Color.GRAY.brighter());
        			} else {
        				g.setColor(getFillColor());
        			}
        			g.fill(path);
        		}

        		// Undoes the translation exactly, so later drawing on g is not shifted.
        		g.translate(-a - b1, -c - d);

        		g.setColor(oldColor);
        	}
        }	
	}
    
    public static void drawTrafficLight(Graphics2D g, Dimension size,
            int borderX, int borderY, double vote, boolean invalid,
            int insertHeightOfLight, CensusVersion vizVersion) {
        
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        
        int ampelHeight = insertHeightOfLight;
        int ampelWidth = 0;
        int diameter = 0;
        
        // calculate width
        diameter = (int) (ampelHeight * 0.8 / 3.0);
        // Three lamps take 80% of the height and the rest is split into four gaps; with height 32
        // the diameter is (int)(25.6/3) = 8, freeSpace is (32 - 24)/4 = 2 and the width is 3*2 + 8
        // = 14.
        int freeSpace = (int) ((ampelHeight - 3 * diameter) / 4.0);
        ampelWidth = 3 * freeSpace + diameter;
                
        // Centres the housing; for a 40x40 area and the values above, x = 13 and y = 4, the lamp
        // centre x is 20 and the centre y values are 10 (red, top), 20 (yellow) and 30 (green,
        // bottom).
        int x = (int) (borderX + size.width / 2.0 - ampelWidth / 2.0);
        int y = (int) (borderY + size.height / 2.0 - ampelHeight / 2.0);
        
        int middlePointLightX = (int) (x + ampelWidth / 2.0);
        int middlePointLightGreenY = (int) (y + 3*freeSpace + 2* diameter + diameter/2.0);
        int middlePointLightYellowY = (int) (y + 2*freeSpace + diameter + diameter/2.0);
        int middlePointLightRedY = (int) (y + freeSpace + diameter/2.0);
        
        Rating lightState;
        if (invalid) {
            lightState = Rating.CANNOT_CALCULATE;
        } else {
            lightState = Rating.fromValue(vote, vizVersion);
        }
        
        // draw frame
        g.setStroke(new BasicStroke(1.4f, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND));

        g.setColor( new Color(50, 50, 50));

        g.fillRect(x, y, ampelWidth, ampelHeight);
        
        // draw lights
        
        // draw empty light
        drawLight(g, null, middlePointLightX, middlePointLightRedY,diameter);
        // All three lamps are drawn unlit first and at most one is redrawn in color; any rating
        // other than RED, YELLOW or GREEN, including CANNOT_CALCULATE, leaves all three unlit.
        drawLight(g, null, middlePointLightX, middlePointLightYellowY,diameter);
        drawLight(g, null, middlePointLightX, middlePointLightGreenY,diameter);
        
        if (lightState == Rating.RED){
            drawLight(g, RED_COLOR, middlePointLightX, middlePointLightRedY,diameter);
        } else if(lightState == Rating.YELLOW) {
            drawLight(g, YELLOW_COLOR, middlePointLightX, middlePointLightYellowY,diameter);
        } else if(lightState == Rating.GREEN) {
            drawLight(g, GREEN_COLOR, middlePointLightX, middlePointLightGreenY,diameter);
        }
        
        g.setStroke(oldStroke);
        g.setColor(oldColor);
    }

    
    /**
     * Zeichnet ein Ampellicht; ohne Farbe wird es ausgeschaltet (grau) gezeichnet,
     * mit Farbe zusätzlich mit Strahlen.
     */
    private static void drawLight(Graphics2D g, Color color,
            int middlePointLightX, int middlePointLightY, int diameter) {
        
        if (color == null){
            g.setColor(Color.GRAY.darker());
        } else {
            // The ray length is diameter*11/7, so the rays reach past the lamp: a diameter of 8
            // gives 12, that is 6 pixels on each side of the centre against a lamp radius of 4.
            int ampelGroundLineHalfHeight = (int) (diameter*11/7.0);
            g.setColor(color);

            g.drawLine(middlePointLightX, (int) Math.floor(middlePointLightY-(ampelGroundLineHalfHeight / 2.0)), middlePointLightX, (int) Math.ceil(middlePointLightY+(ampelGroundLineHalfHeight / 2.0)));
            g.drawLine((int) Math.floor(middlePointLightX-(ampelGroundLineHalfHeight / 2.0)), middlePointLightY, (int) Math.ceil(middlePointLightX+(ampelGroundLineHalfHeight / 2.0)), middlePointLightY);

            // Diagonal rays at plus and minus 45 degrees through the centre, added to the vertical
            // and horizontal rays.
            g.drawLine((int) Math.floor(middlePointLightX - (ampelGroundLineHalfHeight / 2.0)*Math.sin(Math.PI/4)), (int) Math.floor(middlePointLightY - (ampelGroundLineHalfHeight / 2.0)*Math.cos(Math.PI/4)), (int) Math.ceil(middlePointLightX + (ampelGroundLineHalfHeight / 2.0)*Math.sin(Math.PI/4)), (int) Math.ceil(middlePointLightY + (ampelGroundLineHalfHeight / 2.0)*Math.cos(Math.PI/4)));
            g.drawLine((int) Math.ceil(middlePointLightX - (ampelGroundLineHalfHeight / 2.0)*Math.sin(-Math.PI/4)), (int) Math.floor(middlePointLightY - (ampelGroundLineHalfHeight / 2.0)*Math.cos(-Math.PI/4)), (int) Math.floor(middlePointLightX + (ampelGroundLineHalfHeight / 2.0)*Math.sin(-Math.PI/4)), (int) Math.ceil(middlePointLightY + (ampelGroundLineHalfHeight / 2.0)*Math.cos(-Math.PI/4)));
        }


        // The disk is filled last so it covers the middle of the rays, leaving only their ends
        // visible around the lamp.
        g.fillOval(middlePointLightX - diameter/2, middlePointLightY - diameter/2, diameter,
                diameter);
    }



    /**
     * Fill color of a valid arrow; it is used only when the arrow is filled.
     */
    protected abstract Color getFillColor();
    
    /**
     * Returns the arrow outline for the angle rad in radians; drawIndicator centres it by its
     * bounds, so its position inside the rectangle does not matter.
     */
    protected  abstract GeneralPath createPath(Rectangle rectangle, double rad);
    
    public boolean isArrowEnabled(){
    	// Each switch is read from renderContext on every call rather than cached.
    	return renderContext.getBoolean(ColorKey.INDI_DRAW_ARROW);
    }
    public boolean isColorEnabled(){
    	return renderContext.getBoolean(ColorKey.INDI_DRAW_COLOR);
    }
    public boolean isTrafficLightEnabled(){
    	return renderContext.getBoolean(ColorKey.INDI_DRAW_TRAFFIC_LIGHT);
    }
}
