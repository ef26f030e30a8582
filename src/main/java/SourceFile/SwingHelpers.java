package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.AbstractDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Class for swing specific help methods
 */
public class SwingHelpers {
	/**
	 * Fixed sizes shared by many callers; changing one resizes every tile, button, icon or dialog
	 * built from it.
	 */
	public static final Dimension TILE_SIZE = new Dimension(124 , 82);
	public static final Dimension BUTTON_SIZE = new Dimension(56 , 28);
	public static final Dimension WIDE_DIALOG_SIZE = new Dimension(350 , 130);
	public static final Dimension SMALL_ICON_SIZE = new Dimension(16, 16);
	public static final Dimension ICON_SIZE = new Dimension(64, 64);
	public static final Dimension SMALL_BUTTON_SIZE = new Dimension(32 , 24);
	public static final Dimension TOOLBAR_ICON_SIZE = new Dimension(28, 28);
	public static final Dimension LARGE_DIALOG_SIZE = new Dimension(480 , 320);
	public static final Dimension MEDIUM_ICON_SIZE = new Dimension(50, 50);
	public static final Dimension TINY_ICON_SIZE = new Dimension(20, 20);
	/**
	 * All helper fonts are 12 point sans serif except HEADING_FONT; createHtmlPane and
	 * createListPanel take their body font from SMALL_FONT.
	 */
	public static final Font SMALL_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	public static final Font ITALIC_FONT = new Font(Font.SANS_SERIF, Font.ITALIC, 12);
	public static final Font BOLD_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 12);
	public static final Font HEADING_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 18);
	/**
	 * Assigned once in the static block below, either to the bundled DejaVu font or to SMALL_FONT,
	 * so it is never null.
	 */
	public static final Font APP_FONT;
	public static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	public static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	public static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor CROSSHAIR_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	/** The modifier of menu shortcuts on this platform (Ctrl, or Command on macOS). */
	public static final int menuShortcutMask = menuShortcutMask();

	private static int menuShortcutMask() {
		try {
			return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		} catch (java.awt.HeadlessException e) {
			return java.awt.event.InputEvent.CTRL_DOWN_MASK;
		}
	}
	private static final Logger LOGGER = Logger.getLogger(SwingHelpers.class.getName());
	/**
	 * Read by centerWindow on every call, so these values hold for every window placed until they
	 * are set again. See setCompactCentering, setLowerCentering and resetCentering.
	 */
	public static double centeringDivisor = 2;
	public static double centeringOffset = 0;
	/**
	 * Set once by the static block: 4 on Mac, 2 everywhere else.
	 */
	public static int scaleFactor;
	static {
			//init standard values
		if (DesktopIntegration.isMac()) {
			// This value depends only on the platform check, so it is the same for the whole run.
			scaleFactor = 4;
		} else {
			scaleFactor = 2;
		}
		// Stays null if the font file is not found or cannot be read. The requireNonNullElse call
		// below then falls back to SMALL_FONT.
		Font baseFont = null;
		try {
			File fontFile = Stuff.findFile("DejaVuSans.ttf");
			if (fontFile != null) {
				baseFont = Font.createFont(Font.TRUETYPE_FONT, fontFile);
				// createFont returns a font of size 1, so it has to be derived to 12 points to
				// match SMALL_FONT.
				baseFont = baseFont.deriveFont(12F);
			}
		} catch (FontFormatException|IOException ex) {
			// A broken font file is logged and does not stop class loading. APP_FONT still gets
			// the fallback.
			LOGGER.log(Level.SEVERE,  "", ex);
		}
			// This must follow the try block. A final static field has to be assigned exactly once
			// on every path, and this line is that single assignment.
			APP_FONT = Objects.requireNonNullElse(baseFont, SMALL_FONT); 
			//init the static default font size
		if (GraphicsEnvironment.isHeadless()) {
			// In a headless environment creating a JTable throws, so a fixed size of 11 is used
			// there instead.
			defaultFontSize = 11;
		} else {
			// The JTable is created only to read the current look and feel's default table font
			// size. This therefore reflects whatever look and feel is installed when the class
			// first loads.
			defaultFontSize = new JTable().getFont().getSize();;
		}
	}
	
	/**
	 * These initializers run after the static block above, in textual order. Nothing in the block
	 * may read them.
	 */
	public static final Dimension DIALOG_SIZE = new Dimension(350 , 150);
	public static final Dimension SHORT_DIALOG_SIZE = new Dimension(350 , 50);
	public static final Dimension MEDIUM_DIALOG_SIZE = new Dimension(350, 100);
	/**
	 * Assigned in the static block above. Java allows this because it is an assignment, not a
	 * read.
	 */
	public static int defaultFontSize;
	/**
	 * The only help dialog currently open. createHelpAction cancels it before showing a new one,
	 * so at most one stays open.
	 */
	private static MessageDialog helpDialog;
	private static boolean suppressDialogs;
	private static HashMap<RenderingHints.Key,Object> renderHintsOn;
	private static HashMap<RenderingHints.Key,Object> renderHintsOff;
	/**
	 * Selects which cached hint map getRenderHints returns. No setter is shown here, so it stays
	 * false unless set elsewhere.
	 */
	private static boolean lowQualityRendering = false;

	/**
	 * Returns the usable screen size for the current display starting form the top left corner (0,0).
	 * This method takes multi-monitor setups into account.
	 * @param comp a component providing the basis for the measurements
	 * @return the usable screen dimensions
	 */
	public static Dimension getUsableScreenSize(Component comp) {
		// getGraphicsConfiguration is only non-null once the component belongs to a displayable
		// hierarchy, so callers must pass such a component.
		GraphicsConfiguration currentDisplayConfig = comp.getGraphicsConfiguration();
		Rectangle bounds = currentDisplayConfig.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(currentDisplayConfig);

		// The width is the screen bounds minus the left and right insets, for example 1920 - 40 =
		// 1880.
		int w = bounds.width - (insets.left + insets.right);
		// On some multi-monitor layouts the reported insets add up to more than this screen's
		// width, which makes w negative.
		if (w < 0) {
			//multi screen setup with a different layout - calc usable screen size differently
			if (GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length > 1) {
				// w is negative here, so this equals 2 * width - insets. For example 1920 + (1920
				// - 2000) = 1840. A single screen keeps the negative width.
				w = bounds.width + w;
			}
		}
		// The height is reduced by the insets without any correction for negative values.
		return new Dimension(w, 
			bounds.height- (insets.top + insets.bottom));
	}

	/**
	 * Adjusts the component size if it is bigger than the usable screen size.
	 * Also checks if the maximum size is set on the component, if this is less than the usable screen size, this value is used 
	 * instead as a basis
	 * @param comp
	 */
	public static void clampToScreen(Component comp) {
		//check size settings and reduce if necessary
		Dimension size = comp.getSize();
		int newHeight = 0;
		int newWidth = 0;
		// The component's own maximum size is applied first. The screen limit then starts from the
		// possibly reduced size.
		if (comp.isMaximumSizeSet()) {
			Dimension maxSize = comp.getMaximumSize();
			// compareSizes returns 1 if either side is larger, so a component that is too wide but
			// short enough is still clamped. Each side is limited on its own by Math.min.
			int sizeComparison = compareSizes(size, maxSize);
			if (sizeComparison > 0) {
				newWidth = Math.min(maxSize.width, size.width);
				newHeight = Math.min(maxSize.height, size.height);
				size = new Dimension(newWidth, newHeight);
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.log(Level.FINE, "Changing dialog size from " + comp.getSize() + " to " + size);
				}
				comp.setSize(size);
			}
		}
		// A second pass against the screen applies whether or not a maximum size is set.
		Dimension maxSize = getUsableScreenSize(comp);
		// The size is read again because the first pass may have changed it.
		size = comp.getSize();
		int sizeComparison = compareSizes(size, maxSize);
		if (sizeComparison > 0) {
			newWidth = Math.min(maxSize.width, size.width);
			newHeight = Math.min(maxSize.height, size.height);
			size = new Dimension(newWidth, newHeight);
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, "Changing dialog size from " + comp.getSize() + " to " + size);
			}
			comp.setSize(size);
		}
	}

	/**
	 * Check if the given dimension fits within the screen,
	 * Width to 80%, Height to 90%
	 * @param d the dimension to check as fitting
	 * @return result of the check
	 */
	public static boolean fitsScreen(Dimension d) {
		// This uses the primary screen size only, not the screen the window is on.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Both limits must hold. On 1920x1080 that means width up to 1536 and height up to 972.
		return d.width <= screenSize.width * 0.8 &&
			d.height <= screenSize.height *.9;
	}

	/**
	 * Reduce the given dimensions to a fraction of the available screen size
	 * @param d the dimensions to change
	 * @param widthFraction the max width of the screen, e.g. 0.8 for 80%
	 * @param heightFraction the max height of the screen, e.g. 0.8 for 80%
	 * @return the new sides
	 */
	public static Dimension limitToScreenFraction(Dimension d, double widthFraction, double heightFraction) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The cast truncates, for example 1366 * 0.8 = 1092.8 becomes 1092. Smaller sides are kept
		// unchanged.
		int maxWidth = (int)(screenSize.width * widthFraction);
		int maxHeight = (int)(screenSize.height * heightFraction);
		int width = (d.width > maxWidth) ? maxWidth : d.width; 
		int height = (d.height > maxHeight) ? maxHeight : d.height; 
		return new Dimension(width, height);
	}

	/**
	 * Move the given window to the same screen as its owner (parent)
	 * Does nothing if the given window has no owner or the owner is not yet visible/rendered
	 * @param child the component to move
	 */
	public static void moveToOwnerScreen(Window child) {
		// A window whose owner is not shown yet keeps its position, because the owner's screen
		// cannot be known yet.
		Window parent = child.getOwner();
		//If the window does not have an owner, e.g. a new top level window
		if (parent == null || !parent.isShowing()) {
			return;
		}
		GraphicsConfiguration parentConfig = parent.getGraphicsConfiguration();
		if (parentConfig == null) {
			return;
		}
		GraphicsConfiguration actualConfig = child.getGraphicsConfiguration();
		GraphicsDevice parentDevice = parentConfig.getDevice();
		// The child is recentred only when it sits on a different device than its owner. On the
		// same screen its position is left alone.
		if (parentDevice != null && !parentDevice.equals(actualConfig.getDevice())) {
			centerWindow(child);
		}
	}

	/**
	 * Sets the size and location of the given window. For the size the smaller value (screen bounds or window size) is used.
	 * Sets location new to be the upper left corner of the window.
	 * Takes into account the offset from the top specified by the centering offset variable.
	 * @param win the window to resize and move
	 */
	public static void centerWindow(Window win) {
		// The bounds come from the owner's screen when that differs from the window's screen, and
		// screen insets are already removed.
		Rectangle newSize = getWindowBounds(win);
		//set the size to be the smaller of the initial width or screen size of main window
		Dimension size = win.getSize();
		// win.getSize returns a new Dimension, so changing it here affects the window only through
		// setSize below.
		if (size.height > newSize.height) {
			size.height = newSize.height; 
		}
		if (size.width > newSize.width) {
			size.width = newSize.width; 
		}
		win.setSize(size);
		// The window is centred horizontally. With bounds (0,0,1920,1040) and an 800x600 window,
		// left = 560.
		int newLeft = newSize.x + (newSize.width - size.width)/2;  
		// Vertically, top = (1040-600)/divisor + 1040*offset. Default 2/0 gives 220, compact 5/0
		// gives 88, and lower 4/0.37 gives 110 + 384.8, cast to 494.
		int newTop = newSize.y + (int)((newSize.height - size.height)/centeringDivisor + (newSize.height * centeringOffset)); 
		win.setLocation(newLeft, newTop);
	}

	/**
	 * Get the bounding rectangle of the screen part belonging to the window. Insets are already subtracted.
	 * @param win the window on which the size should be based on
	 * @return the measures
	 */
	public static Rectangle getWindowBounds(Window win) {
		Window owner = win.getOwner();
		GraphicsConfiguration ownerConfig = null;
		// An owner that is not showing is ignored, and the window's own screen is used.
		if (owner!= null && owner.isShowing()) {
			ownerConfig = owner.getGraphicsConfiguration();
		}
		GraphicsConfiguration windowConfig = win.getGraphicsConfiguration();
		// getBounds returns a copy, so the setRect call below does not change the configuration.
		Rectangle newSize = windowConfig.getBounds();
		if (ownerConfig != null) {
			GraphicsDevice ownerDevice = ownerConfig.getDevice();
			//if it is not on the same screen set a new size based on the new screen size
			if (ownerDevice != null && !ownerDevice.equals(windowConfig.getDevice())) {
				newSize = ownerConfig.getBounds();
			}
		}
		//subtract insets to keep window on to screen
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(windowConfig);
		newSize.setRect(newSize.x + insets.left, newSize.y + insets.top, newSize.width - insets.left - insets.right, newSize.height - insets.top - insets.bottom);
		return newSize;
	}

  /**
		* Gets screen bounds excluding insets for the display that contains the given point.
		*
		* @param p	The point is used to determine on which screen to run
		*
		* @return Rectangle for the bounds
		*/
	public static Rectangle getScreenWorkArea(Point p) {
		// getScreenDeviceAt falls back to the default screen, so a point outside all screens
		// measures the default screen and never gives null.
		Rectangle bounds = getScreenBoundsAt(p);
			//subtract insets
		Insets insets = getScreenInsetsAt(p);
		bounds.x += insets.left;
		bounds.y += insets.top;
		bounds.width -= (insets.left + insets.right);
		bounds.height -= (insets.top + insets.bottom);
		return bounds;
	}

	private static Insets getScreenInsetsAt(Point p) {
		GraphicsDevice gd = getScreenDeviceAt(p);
		Insets insets = null;
		if (gd != null) {
			insets = Toolkit.getDefaultToolkit().getScreenInsets(gd.getDefaultConfiguration());
		}
		return insets;
	}
 
	private static Rectangle getScreenBoundsAt(Point p) {
		GraphicsDevice gd = getScreenDeviceAt(p);
		Rectangle bounds = null;
		if (gd != null) {
			bounds = gd.getDefaultConfiguration().getBounds();
		}
		return bounds;
	}

	private static GraphicsDevice getScreenDeviceAt(Point p) {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gds = ge.getScreenDevices();
		GraphicsDevice gd = null;
		// The first screen whose bounds contain the point wins. Overlapping or mirrored screens
		// resolve in the order getScreenDevices returns them.
		for (GraphicsDevice device : gds) {
			if (device.getDefaultConfiguration().getBounds().contains(p)) {
				gd = device;
				break;
			}
		}
		if (gd == null) {
			gd = ge.getDefaultScreenDevice();
		}
		
		return gd;
	}

//static factory methods	
	/**
	 * Creates a horizontal box with glue around the components to center them.
	 * The components are separated by a gap of 10 pixels.
	 * @return the centered panel
	 */
	public static Box createCenteredRow(Component...components) {
		// Alignment 3 puts glue on both sides, which centres the components.
		return createRowWithDefaultGap(3, components);
	}
	/**
	 * Creates a left aligned horizontal box. 
	 * @param gap the gap between components in pixels
	 * @param components the components to put in the box
	 * @return the panel
	 */
	public static Box createRow(int gap, Component...components) {
		// A gap of 0 or less adds no struts between the components.
		return createSpacedRow(2, gap, components);
	}
	
	/**
	 * Creates a horizontal box with glue after the components to align them to the left.
	 * The components are separated by a gap of 10 pixels.
	 * @return the left aligned panel
	 */
	public static Box createLeftAlignedRow(Component...components) {
		return createRowWithDefaultGap(2, components);
	}
	
	/**
	 * Creates a horizontal box with default gap 10 pixels
	 * @param alignment 1 for right, 2 for left, 3 for centered
	 * @param components the components to put in
	 * @return panel with given components 
	 */
	public static Box createRowWithDefaultGap(int alignment, Component...components) {
		return createSpacedRow(alignment, 10, components);
	}

	/**
	 * Create a horizontal box that can justify the given components to the left right or center.
	 * With 2 used as alignment, components are placed side by side starting form the left.
	 * @param alignment 1 for right, 2 for left, 3 for centered
	 * @param defaultGap the gap in pixels between the components
	 * @param components the components to put in the box
	 * @return the box
	 */
	public static Box createSpacedRow(int alignment, int defaultGap, Component...components) {
		Box box = Box.createHorizontalBox();
		// Alignment codes: 1 adds glue before the components (right aligned), 2 adds it after
		// (left aligned), and 3 adds it on both sides. Any other value adds no glue.
		if (alignment == 1 || alignment == 3) {
			box.add(Box.createHorizontalGlue());
		}
		for (int i = 0; i < components.length; i++) {
			box.add(components[i]);
			// Struts go only between components, so a single component or an empty array gets
			// none.
			if (i < components.length -1 && defaultGap > 0) {
				box.add(Box.createHorizontalStrut(defaultGap));
			}
		}
		if (alignment == 2 || alignment == 3) {
			box.add(Box.createHorizontalGlue());
		}
		return box;
	}

	/**
	 * Creates a vertical-box that has borders all around
	 * of 10 pixels each.
	 * @return an empty panel that can be filled with components
	 */
	public static Box createPaddedColumn() {
		Box box = Box.createVerticalBox();
		box.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)); //space to border		
		return box;
	}
	/**
	 * Puts components in a vertical box with default gap 10 pixels
	 * @param cs the components to put in
	 * @return new created panel
	 */
	public static Box createColumn(Component...cs) {
		return createAlignedColumn(Component.LEFT_ALIGNMENT, 10, cs);
	}

	/**
	 * Creates a vertical box of components with specified alignment and gap between components.
	 * NOTE defaultGap is not applied before the first or after the last element.
	 * @param alignment the x alignment set on each {@link JComponent}
	 * @param defaultGap the gap in pixels to use
	 * @param components the components to put in the box
	 * @return the box
	 */
	public static Box createAlignedColumn(float alignment, int defaultGap, Component...components) {
		Box box = Box.createVerticalBox();
		for (int i = 0; i < components.length; i++) {
			Component component = components[i];
			// Only JComponents take the alignment. Other components keep their own X alignment,
			// which can make BoxLayout line them up differently.
			if (component instanceof JComponent) {
				((JComponent)component).setAlignmentX(alignment);
			}
			box.add(component);
			if (i < components.length -1 && defaultGap > 0) {
				box.add(Box.createVerticalStrut(defaultGap));
			}
		}
		return box;
	}

	/**
	 * Each mode builds its map once and returns the same instance afterwards. Synchronized so two
	 * threads cannot both build it, but callers must not modify the returned map.
	 */
	public static synchronized HashMap<RenderingHints.Key,Object> getRenderHints() {
		if (lowQualityRendering) {
			if (renderHintsOff == null) {
				 renderHintsOff = new HashMap<>();
				 renderHintsOff.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				 renderHintsOff.put(RenderingHints.KEY_TEXT_ANTIALIASING,
					 RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
				 renderHintsOff.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
				 renderHintsOff.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
				 renderHintsOff.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				 // Quality colour rendering is kept even in low quality mode. Only the
				 // antialiasing, dithering, metrics, interpolation and stroke hints are lowered.
				 renderHintsOff.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
				 renderHintsOff.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			}
			return renderHintsOff;
		}
	
		if (renderHintsOn == null) {
			renderHintsOn = new HashMap<>();
		  renderHintsOn.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		  renderHintsOn.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_DEFAULT);
		  renderHintsOn.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		  // GASP text antialiasing follows the font's own hinting table per size instead of always
		  // smoothing.
		  renderHintsOn.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
		}
		return renderHintsOn;
	}

	/**
	 * Applies the {@link RenderingHints} from {@link #getRenderHints()} if the graphics is a {@link Graphics2D}.
	 */
	public static void applyRenderHints(Graphics g) {
		// Non-2D graphics are left unchanged.
		if (!(g instanceof Graphics2D)) return;
		 ((Graphics2D)g).setRenderingHints( getRenderHints());
	}
	/**
	 * Keep the window positioned at the upper end of the vertical screen - for specific layouts that otherwise (centered position) don't fit. 
	 * Default 2, 0 
	 */
	public static void setCompactCentering() {
		// Only the divisor changes, so the space above the window becomes one fifth of the free
		// height.
		centeringDivisor = 5;
		centeringOffset = 0;
	}
	
	/**
	 * Position the window lower on the screen - for (small) layouts that otherwise would be positioned to high. Default 2, 0;
	 */
	public static void setLowerCentering() {
		centeringDivisor = 4;
		// 0.37 of the full screen height is added on top of a quarter of the free height. A tall
		// window can therefore be pushed partly below the visible area.
		centeringOffset = 0.37;
	}
	
	/**
	 * Revert custom set centering of windows to vertically centered
	 */
	public static void resetCentering() {
		centeringDivisor = 2;
		centeringOffset = 0;
	}

	public static void showErrorMessage(String message) {
		// The null title makes showErrorDialog use its localized default title.
		showErrorDialog(null, message);
	}

//HTML helpers	
	public static JEditorPane createHtmlPane(String contents, String...rules) {
		// The stylesheet is only changed when the editor kit created an HTMLDocument. Otherwise
		// extra rules are ignored.
		JEditorPane pane = new JEditorPane("text/html", contents);
		Document doc = pane.getDocument();
		if (doc instanceof HTMLDocument) {
			StyleSheet styleSheet = ((HTMLDocument)doc).getStyleSheet();
			styleSheet.addRule(String.format("body {font-family: %s; font-size: %d;}", SMALL_FONT.getFamily(), SMALL_FONT.getSize()));
			// Cells draw only their bottom and right borders, the table draws the top border, and
			// rows draw the left one. Together this gives a single-line grid without doubled
			// edges.
			styleSheet.addRule("table { border-spacing:0; border-width: 1 0 0 0; border-style: solid none none none; }" + //top border
				"tr { border-width: 0 0 0 1; border-style: none none none solid; }" + //left border of rows
				"th { border-width: 0 1 1 0; border-style: none solid solid none; }" + //bottom and right border of header cells
				"td { border-width: 0 1 1 0; border-style: none solid solid none; }" + //bottom and right border of cells
				"td, th { padding: 3 4 3 4; }" //padding
			);
			
			// Caller rules are added last, so they can override the defaults above.
			Arrays.stream(rules).forEach(styleSheet::addRule);
		}
		return pane;
	}

//dialog helpers
	/**
	 * Shows a dialog that has the specified frame as parent. Escape closes the dialog.
	 * If the dialog is modal and a <code>desiredSize</code> is given, it is used as preferred and minimum size,
	 * otherwise the dialog is packed.
	 * @param title of the window, displayed in the title bar or tab
	 * @param content to display, can be an HTML string
	 * @param modal if the dialog should block the owner
	 * @param parent the parent frame
	 * @param desiredSize size of the modal dialog, can be null
	 * @return the created and shown dialog
	 */
	public static MessageDialog showSizedFrameDialog( String title, String content, boolean modal, Frame parent, Dimension desiredSize) {
		MessageDialog dialog = new MessageDialog(content, title, parent, modal);
		KeyStroke vkEscape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
		// Escape disposes the dialog whenever its window has focus, in both modal and non-modal
		// cases.
		dialog.getRootPane().registerKeyboardAction((ActionEvent evt)-> {dialog.dispose();} , vkEscape, JComponent.WHEN_IN_FOCUSED_WINDOW);
		if (!modal) {
			dialog.setModal(false);
			dialog.packDialog();
			dialog.setVisible(true);
		} else {
			if (desiredSize != null) {
				// Setting the minimum size as well keeps a modal dialog from being shrunk below
				// the desired size. Such a dialog is not packed.
				dialog.setPreferredSize(desiredSize);
				dialog.setMinimumSize(desiredSize);
			} else {
				dialog.packDialog();
			}
			// A modal dialog is shown through ActionRunner and not with setVisible.
			ActionRunner.execute(dialog);
		}
		return dialog;
	}

	/**
 * Creates a dialog that has the specified frame as parent and limits its size to the screen.
	 * Put e.g. content into a html &lt;body&gt;-tag if HTML is transmitted. 	
 * @param title of the window, displayed in the title bar or tab
 * @param content to display, can be an HTML string
 * @param modal if the dialog should block the owner
 * @param parent the parent frame
 * @return the created dialog
 */	
	public static MessageDialog createFrameDialog(String title, String content, boolean modal, Frame parent) {
		MessageDialog dialog = new MessageDialog(content, title, parent, modal);
		// The dialog is clamped before packing. A non-modal dialog is packed afterwards, and that
		// can grow it again.
		clampToScreen(dialog);
		if (!modal) {
			dialog.setModal(false);
			dialog.packDialog();
		}
		return dialog;
	}
	
	/**
 * Displays a dialog that has the specified frame as parent.
 * A non-modal dialog is simply made visible, a modal one is run with {@link ActionRunner}.
	 * Put e.g. content into a html &lt;body&gt;-tag if HTML is transmitted. 	
 * @param title of the window, displayed in the title bar or tab
 * @param content to display, can be an HTML string
 * @param modal if the dialog should block the owner
 * @param parent the parent frame
 * @return the created and shown dialog
 */
	public static MessageDialog showFrameDialog(String title, String content, boolean modal, Frame parent) {
		MessageDialog dialog = createFrameDialog(title, content, modal, parent);
		if (!modal) {
			dialog.setVisible(true);
		} else {
			ActionRunner.execute(dialog);
		}
		return dialog;
	}
	
	/**
	 * Gets the factor to scale the candidate so that it fits into the target.
	 * The factor that fills the target width is used if the scaled height still fits,
	 * otherwise the factor that fills the target height.
	 * @param candidate is the to be adjusted size - width and height > 0 !
	 * @param target is the size of the needed space - width and height > 0 !
	 * @return a factor that indicates how to scale the candidate 
	 */
	public static double getFitScale(Dimension candidate, Dimension target) {
		// Both sizes must be at least 1x1. This also prevents division by zero.
		if (candidate == null || candidate.width < 1 || candidate.height < 1) throw new IllegalArgumentException("Kandidat hat ungültige werte:" + candidate);
		if (target == null || target.width < 1 || target.height < 1) throw new IllegalArgumentException("Zieldimension hat ungültige werte:" + target);
		// Scaling starts from the factor that fills the target height.
		double fitScale = target.height / (double) candidate.height;
		double tempWidth = candidate.width * fitScale;
		//factor from the width
		fitScale *= (target.width/tempWidth);
		// The cast truncates, so a height slightly above the target can still pass.
		int newHeight =	(int) (fitScale * (candidate.height));
			// For a 100x200 candidate and a 400x400 target the width factor is 4 and the height
			// would be 800 > 400, so the height factor 2 is used instead.
			if (newHeight > target.height) {
			//use the height if the width based factor is too big for our max height  
			fitScale = target.height / (double) candidate.height;
		}
		return fitScale;
	}
	
	/**
	 * Compares two dimensions indicating if the actual dimension is 
	 * bigger than the target dimension
	 * @param actual
	 * @param target
	 * @return 1 if the actual height or width is bigger than the target, -1 if none is bigger and one is smaller, 0 if both are equal
	 */
	public static int compareSizes(Dimension actual, Dimension target) {
		// The larger check runs first. For example 300x50 against 200x100 returns 1 even though
		// the height is smaller, and 100x100 against 200x100 returns -1.
		if (actual.height > target.height || actual.width > target.width) return 1; //if one dimension is bigger
		if (actual.height < target.height || actual.width < target.width) return -1; //if one dimension is smaller
		return 0;
	}

	public static boolean showConfirmDialog(String title, String message) {
		return JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(AppFrame.getFrame(), message, title, JOptionPane.YES_NO_OPTION);
	}
//text related	
	/**
	 * Make sure that after setting the text by {@link JEditorPane#setText(String)} the caret position is at the start and that the start view is visible - the names make it look like that this is included in that method but it isn't
	 * @param editor
	 */
	public static void resetCaretAndScroll(JTextComponent editor) {
		// Both steps are needed. Setting the caret alone does not always scroll back to the top.
		editor.setCaretPosition(0);
		editor.scrollRectToVisible(new Rectangle(0,0,0,0));
	}

	/**
	 * Creates a help button with the given icon and tooltip that shows the content on click
	 * @param title
	 * @param content
	 * @param id
	 * @return the button or <code>null</code> if the content is null
	 */
	public static JButton createHelpButton(String title, String content, String id) {
		// With no content no button is created, so callers must handle null.
		return content == null ? null : createHelpButtonFor(title, (Void v) -> content, id);
	}

	/**
	 * Creates a help button with the default help icon and tooltip that shows the content on click
	 * @param title
	 * @param content
	 * @return the button or <code>null</code> if the content is null
	 */
	public static JButton createDefaultHelpButton(String title, String content) {
		return SwingHelpers.createHelpButton(title, content, "tb_help");
	}
	/**
	 * Creates a button with action listener and tooltip that triggers the display of the specified content on click
	 * @param contentProvider gets a <code>null</code> param when called
	 */
	public static JButton createHelpButtonFor(String title, Function<Void,String> contentProvider, String id) {
		// A null provider gives no button at all, not a button without an action.
		if (contentProvider == null) return null;
		JButton buttonHelp;
		if (DesktopIntegration.isMac()) {
			buttonHelp = new JButton();
			// On Mac the native help button style is used and no icon is loaded.
			buttonHelp.putClientProperty("JButton.buttonType", "help");
		} else {
			ImageIcon icon = ImageLoader.loadIconSized(id, SMALL_ICON_SIZE);
			buttonHelp = new JButton(icon);
			// The button is 2 pixels wider and 4 taller than the icon, for example 18x20 for a
			// 16x16 icon. Fixing preferred, minimum and maximum size keeps layouts from stretching
			// it.
			Dimension buttonSize = new Dimension(icon.getIconWidth() + 2, icon.getIconHeight() + 4);
			buttonHelp.setPreferredSize(buttonSize);
			buttonHelp.setMaximumSize(buttonSize);
			buttonHelp.setMinimumSize(buttonSize);
		}
		buttonHelp.addActionListener(createHelpAction(title, contentProvider, buttonHelp));
		buttonHelp.setToolTipText(title);
		return buttonHelp;
	}

	private static ActionListener createHelpAction(String title, Function<Void,String> contentProvider, 
		final Component compOnDialog) {
		return (ActionEvent e) ->  { 
			// The content is fetched on every click, so it can change between clicks.
			String content = contentProvider.apply(null);
			if (helpDialog != null) {
				// Any previously open help dialog is closed first, which enforces a single help
				// dialog.
				helpDialog.cancel();
			}
			//get first Dialog or Frame ancestor
			Component ancester = compOnDialog;
			// This walks up until it finds a Dialog or Frame, or reaches the top of the hierarchy.
			while (!(ancester instanceof Dialog) && !(ancester instanceof Frame) && ancester.getParent() != null) {
					ancester = ancester.getParent();
			}
			// Help dialogs are always non-modal and sized 300x500. Non-modal dialogs are packed,
			// so that size is not applied here.
			if (ancester instanceof Frame) {
				helpDialog = SwingHelpers.showSizedFrameDialog(title, content, false, (Frame) ancester, new Dimension(300,500));
			} else if (ancester instanceof Dialog) {
				//showDialog on the same parent
				helpDialog = SwingHelpers.showSizedDialogOwned(title, content, false, (Dialog) ancester, new Dimension(300,500));
			} else helpDialog = SwingHelpers.showSizedFrameDialog(title, content, false, new JFrame(), new Dimension(300,500));
		};
	}

	/**
	 * Shows a dialog that has the specified dialog as owner.
	 * A non-modal dialog is packed and made visible, a modal one is run with {@link ActionRunner}.
	 * @param title of the window, displayed in the title bar or tab
	 * @param content to display, can be an HTML string
	 * @param modal if the dialog should block the owner
	 * @param parent the parent dialog
	 * @return the created and shown dialog
	 */
	public static MessageDialog showDialogOwned( String title, String content, boolean modal, Dialog parent) {
		MessageDialog dialog = new MessageDialog(content, title, parent, modal);
		if (!modal) {
			// setModal(false) is called even though the constructor already received modal, so the
			// dialog really is non-modal before it is shown.
			dialog.setModal(false);
			dialog.packDialog();
			dialog.setVisible(true);
		} else {
			ActionRunner.execute(dialog);
		}
		return dialog;
	}
	/**
	 * Shows a dialog that has the specified parent dialog as parent. Similar to
	 * {@link SwingHelpers#showSizedFrameDialog(String, String, boolean, Frame, Dimension)}
	 * but only sets the preferred size to the <code>desiredSize</code>.
	 * A non-modal dialog is packed and made visible, a modal one is run with {@link ActionRunner}.
	 * @param title of the window, displayed in the title bar or tab
	 * @param content to display, can be an HTML string
	 * @param modal if the dialog should block the owner
	 * @param parent the parent dialog
	 * @param desiredSize preferred size of the modal dialog, can be null
	 * @return the created and shown dialog
	 */
	public static MessageDialog showSizedDialogOwned( String title, String content, boolean modal, Dialog parent, Dimension desiredSize) {
		MessageDialog dialog = new MessageDialog(content, title, parent, modal);
		if (!modal) {
			dialog.setModal(false);
			dialog.packDialog();
			dialog.setVisible(true);
		} else {
			if (desiredSize != null) {
				// Unlike the frame variant, no minimum size is set, so the user can shrink the
				// dialog.
				dialog.setPreferredSize(desiredSize);
			}
			ActionRunner.execute(dialog);
		}
		return dialog;
	}

	/**
	 * Return the hexadecimal RGB notation for the given color as used in HTML, without a leading #
	 * @param color to display
	 * @return the six digit hex string
	 */
	public static String toHex(Color color) {
		// Alpha is dropped and each channel is written as two lowercase hex digits, for example
		// Color(255, 128, 0) gives "ff8000".
		return String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}
	
	/**
	 * Creates an empty scroll pane
	 * @return an empty scroll pane that can be used
	 */
	public static JScrollPane createEmptyScrollPane() {
		return wrapInScrollPane(null);
	}

	/**
	 * A default scroll pane with scroll bars as needed
	 * @return a scroll pane around the given component
	 */
	public static JScrollPane wrapInScrollPane(Component wrapped) {
		return createScrollPane(wrapped, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	/**
	 * An empty scroll pane with the given scroll bar policies
	 * @return an empty scroll pane that can be used
	 */
	public static JScrollPane createSizedEmptyScrollPane(int verticalPolicy, int horizontalPolicy) {
		return createScrollPane(null, verticalPolicy, horizontalPolicy);
	}

	/**
	 * Creates a scroll pane with the given policies and adjusted vertical scroll increments
	 * @return the scroll pane that can be used
	 */
	public static JScrollPane createScrollPane(Component content, int verticalPolicy, int horizontalPolicy) {
		JScrollPane scrollPane = new JScrollPane(content, verticalPolicy, horizontalPolicy);
		// One click in the scroll track moves 100 pixels. One arrow step or mouse wheel notch
		// moves 10.
		scrollPane.getVerticalScrollBar().setBlockIncrement(100);
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		return scrollPane;
	}

	/**
	 * Adds a single label with the {@link SwingHelpers#SMALL_FONT} to the given panel
	 * @param panel to be filled
	 * @param text to show as label content
	 * @param centered if the label should be centered
	 * @return the added label
	 */
	public static JLabel addLabel(JPanel panel, String text, boolean centered) {
		JLabel label = createLabel(text, SMALL_FONT);
		// The label always starts a new row, spans all columns and ends the row, so it sits alone
		// in a MigLayout panel.
		panel.add(label, new CC().gapTop("unrel").alignX(centered ? "center" : "left").spanX().newline().wrap());
		return label;
	}

	/**
	 * Adds a single label with the {@link SwingHelpers#BOLD_FONT} to the given panel
	 * @param panel to be filled
	 * @param text to show as label content
	 * @return the added label
	 */
	public static JLabel addHeading(JPanel panel, String text) {
		return addAlignedHeading(panel, text, false);
	}

	/**
	 * Adds a single label with the {@link SwingHelpers#BOLD_FONT} to the given panel
	 * @param panel to be filled
	 * @param text to show as label content
	 * @param centered if the label should be centered
	 * @return the added label
	 */
	public static JLabel addAlignedHeading(JPanel panel, String text, boolean centered) {
		return addFontLabel(panel, text, centered, BOLD_FONT);
	}

	/**
	 * Adds a single label with the specified font to the given panel
	 * @param panel to be filled
	 * @param text to show as label content
	 * @param centered if the label should be centered
	 * @return the added label
	 */
	public static JLabel addFontLabel(JPanel panel, String text, boolean centered, Font font) {
		JLabel label = createLabel(text, font);
		panel.add(label, new CC().gapTop("unrel").alignX(centered ? "center" : "left").spanX().newline().wrap());
		return label;
	}

	public static JLabel createLabel(String text, Font font) {
		JLabel label = new JLabel(text);
		label.setFont(font);
		return label;
	}

	/**
	 * Adds an heading like {@link SwingHelpers#addHeading(JPanel, String)} and also a button besides, spanning the rest of the line
	 * @return the heading and the button, both added to the panel
	 */
	public static List<JComponent> addLabelWithButton(JPanel panel, String text, JButton button) {
		JLabel label = createLabel(text, BOLD_FONT);
		// split(2) puts the label and the button in one spanned cell. The button is tagged "right"
		// and ends the row.
		panel.add(label, new CC().spanX().growY(0f).gapTop("unrel").split(2));
		panel.add(button, new CC().tag("right").gapTop("unrel").wrap());
		return Arrays.asList(label, button);
	}

	/**
	 * Calculates a default dimension based on the given defaults and screen size.
	 * All numbers are shrunk to fit on the smallest screen 
	 * with an offset of 45 pixel, but are at least 900 x 750
	 * @param minWidth the desired width
	 * @param minHeight the desired height 
	 */
	public static Dimension getDefaultWindowSize(int minWidth, int minHeight) {
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			//use default values if there are no adjustments necessary for the screen size
		int width = minWidth;
		int height = minHeight;
		// Every screen is checked, so the result fits the smallest screen with a 45 pixel margin.
		for (GraphicsDevice device : env.getScreenDevices()) {
			DisplayMode displayMode = device.getDisplayMode();
				//adjust the size if the screen is smaller
			height = Math.min(height, displayMode.getHeight() - 45);
			width = Math.min(width, displayMode.getWidth() - 45);
		}
		//ensure minimum size
		width = Math.max(width, 900);
		height = Math.max(height, 750);
		return new Dimension(width, height);
	}

	/**
	 * Restrict the input to either integer or decimal numbers
	 * @param toRestrict document to restrict
	 * @param allowDecimals if false restrict the input to integer
	 */
	public static Document restrictInput(Document toRestrict, boolean allowDecimals) {
		String infoBoxText = null;
		Pattern pattern = null;
		String test;
		if (!allowDecimals) {
			//ganzzahlen
			test = "-?[0-9]*";
			pattern = Pattern.compile(test);
			infoBoxText = "In dieses Feld dürfen nur Ganzzahlen eingegeben werden.";
		} else {
			//allows inputs like "-" "-." ".1" "1." "." and so on allowed - as well as empty
			test = "^(?:-?[0-9]*|(?:[,.][0-9]*)|(?:-?[0-9]*[,.](?:[0-9]*)?))$";
			pattern = Pattern.compile(test);
			infoBoxText = "In dieses Feld dürfen nur Dezimalzahlen eingegeben werden.";
		}
			//add listener that then restricts the values entered
		final Pattern finPatternStr = pattern;
		final String finInfoBoxText = infoBoxText;
		// The check runs after each edit. A failing edit is undone, not blocked beforehand.
		toRestrict.addUndoableEditListener((UndoableEditEvent evt) -> {
				String str;
				try {
					int docLength = toRestrict.getLength();
						//abort if docLength == 0, could be because of restoring the text by undo or if the User enters the first number or similar
					if (docLength == 0)
						return;
					str = toRestrict.getText(0, docLength);
				} catch (BadLocationException e) {
					return;
				}
			if (! finPatternStr.matcher(str).matches()) {
				// Undoing the offending edit restores the previous text. An error status message
				// then explains the rule.
				evt.getEdit().undo();
				MessageBus.dispatch(new StatusMessage(MessageKind.ERROR, finInfoBoxText));
			}
		});
		return toRestrict;
	}

	/**
	 * Register the key listener on all components that can be reached from the given component<br>
	 * This includes only child elements that extend {@link Container} like panels.
	 * @param toPutListenerOn
	 * @param lis
	 */
	public static void addKeyListenerRecursive(Component toPutListenerOn, KeyListener lis) {
		addKeyListenerToAll(Collections.singletonList(toPutListenerOn), lis);
	}

	/**
	 * Breadth-first, one level of the hierarchy per call. Each component gets the listener once
	 * per call, and calling again adds duplicates.
	 */
	private static void addKeyListenerToAll(List<Component> comp, KeyListener lis) {
		ArrayList<Component> nextCompList = new ArrayList<>();
		for (Component component : comp) {
			component.addKeyListener(lis);
			if (component instanceof Container) {
				nextCompList.addAll(Arrays.asList(((Container)component).getComponents()));
			}
		}
		if (!nextCompList.isEmpty()) {
			addKeyListenerToAll(nextCompList, lis);
		}
	}

	/**
	 * Displays an error message using {@link JOptionPane}
	 * @param title
	 * @param message
	 */
	public static void showErrorDialog(String title, String message) {
		// A blank message is replaced with a fixed German fallback, so the dialog never shows
		// empty.
		if (Stuff.isBlank(message, true)) { //check message
			message = "Unbekannter Fehler";
		}

		if (Stuff.isEmpty(title)) {
			title = Messages.getString("generic.er.title");
		}
			
		// Existing HTML only has its line breaks removed. Plain text gets its newlines turned into
		// <br> and is wrapped in HTML.
		if (message.toLowerCase().startsWith("<html>")) {
			//remove line breaks
			String content = message.replaceAll("\r", "").replaceAll("\n", "");
			JOptionPane.showMessageDialog(AppFrame.getFrame(), content, title, JOptionPane.ERROR_MESSAGE);
		} else {
			String content = message.replaceAll("\r", "").replaceAll("\n", "<br>"); //indicate list of messages instead of one line break 
			JOptionPane.showMessageDialog(AppFrame.getFrame(), HtmlTags.wrapHtml(content), title, JOptionPane.ERROR_MESSAGE);
		}
	}

	public static boolean getSuppressDialogs() {
		return suppressDialogs;
	}

	public static boolean suppressDialogs() {
		return suppressDialogs;
	}

	/**
	 * @return whether the program runs in expert mode (set from the command line, see
	 *         {@link #setSuppressDialogs(boolean)}), which shows the expert menu
	 */
	public static boolean isDebugEnabled() {
		return suppressDialogs;
	}

	/**
	 * @return whether the program runs in expert mode, which adds timing details to summaries
	 */
	public static boolean isDuplicateMode() {
		return suppressDialogs;
	}

	public static void showError(String title, String message) {
		showErrorDialog(title, message);
	}

	/**
	 * Shows the message in an information dialog.
	 */
	public static void showMessage(String message) {
		JOptionPane.showMessageDialog(AppFrame.getFrame(), message, Messages.getString("generic.ti.info"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	public static void setSuppressDialogs(boolean suppressDialogs) {
		SwingHelpers.suppressDialogs = suppressDialogs;
	}

	/**
	 * Adds the listener to the first {@link JTextComponent} found within the spinner.
	 * <br>This is normally the spinners text field, or the spinner cell editor
	 * @param theSpinner cannot be null, also see {@link JSpinner#getEditor()}
	 * @param l focus listener to be added to the located component
	 */
	public static void addFocusListenerToSpinnerEditor(final JSpinner theSpinner, final FocusListener l) {
		if (theSpinner.getEditor() == null) 
			return;
			
		// Takes the first match in depth-first order, which is normally the spinner's text field.
		List<JTextComponent> views = findDescendants(theSpinner, JTextComponent.class);
		if (views == null || views.isEmpty()) 
			return;
			
		views.get(0).addFocusListener(l);
	}

	private static <T extends Component> List<T> findDescendants(JComponent parent, Class<T> descendantsClass) {
		List<T> result = new ArrayList<T>(5);
		for (Component component : parent.getComponents()) {
			// A matching component is not searched further, so nested matches inside it are not
			// collected.
			if (descendantsClass.isInstance(component)) {
				result.add(descendantsClass.cast(component));
			} else if (component instanceof JComponent) {
				result.addAll(findDescendants((JComponent)component, descendantsClass));
			};
			//components that are neither of the intended class nor JComponents are ignored
		}
		return Collections.unmodifiableList(result);
	}

	/**
	 * Finds the parent of type {@link Dialog} or {@link Frame} or the parent closest to the root.<br>
	 * If it is a dialog that overlaps the dialog to relocate, the latter is moved to the left of it,
	 * or to its right if there is not enough space on the left.
	 * @param child component anywhere within the parent dialog
	 * @param toToRelocate dialog that should be relocated
	 */
	public static void keepDialogBeside(Component child, Dialog toToRelocate) {
		Container parent = child.getParent();
			//move up to the parent dialog or frame
		while (parent != null && !(parent instanceof Dialog || parent instanceof Frame) && parent.getParent() != null) {
			parent = parent.getParent();
		}
		if (!(parent instanceof Dialog)) {
			return;
		}
			//check if overlaps with child
		Rectangle dialogBounds = SwingHelpers.getDialogBounds(toToRelocate);
		Dialog parentDialog = (Dialog)parent;
		Rectangle parentBounds = SwingHelpers.getDialogBounds(parentDialog);
		// Overlap is tested on width only. An intersection that touches only along an edge has
		// width 0 and is ignored.
		if (dialogBounds.createIntersection(parentBounds).getWidth() > 0) {
			// The first choice is left of the parent with a 10 pixel gap. For a parent at x=300
			// and a 400 pixel wide dialog that gives -110, so the right side is tried.
			int newX = parentBounds.x - dialogBounds.width - 10;
				//not enough space to the left-hand side
			if (newX < 0) {
					//if there is space to the right
				newX = Math.min((int)(parentBounds.getMaxX() + 10), (int)getWindowBounds(parentDialog).getMaxX() - dialogBounds.width);
			}
			// Both coordinates are kept at 0 or more. The dialog's vertical position is otherwise
			// unchanged.
			toToRelocate.setLocation(new Point(Math.max(0, newX), Math.max(0, dialogBounds.y)));
		}
	}

	/**
	 * Gets the bounds of the dialog from its location and size
	 * @param dialog
	 * @return
	 */
	private static Rectangle getDialogBounds(Dialog dialog) {
		Point level1Origin = dialog.getLocation();
		return new Rectangle(level1Origin.x, level1Origin.y, dialog.getWidth(), dialog.getHeight());
	}

	/**
	 * Derives a new font with the specified size from the base font
	 * @param base the font to derive from
	 *  @param newSize the float value
	 *  @return a font derived from the parameters
	 */
	public static Font deriveFontSize(Font base, float newSize) {
		return deriveFontStyleAndSize(base, newSize, null);
	}

	/**
	 * Derives a new font with the specified style and size from the base font
	 * A null style keeps the base style, a null size keeps the base size (for a {@link FontUIResource} it becomes 0).
	 * @param base the font to derive from
	 * @param newSize the new font size to use
	 * @param newStyle the new font style to apply
	 * @return a font derived from the parameters
	 */
	public static Font deriveFontStyleAndSize(Font base, Float newSize, Integer newStyle) {
		// A FontUIResource is rebuilt instead of derived, so it stays a UI resource. A null size
		// gives size 0 here, and a float size is truncated to an int.
		if (base instanceof FontUIResource) {
			FontUIResource uiFont = (FontUIResource) base;
			return new FontUIResource(uiFont.getName(), 
				newStyle == null ? uiFont.getStyle() : newStyle,
				newSize == null ? 0 : newSize.intValue());
		}
		// With nothing to change, the same instance is returned.
		if (newSize == null && newStyle == null) return base; //don't create a new copy
		if (newSize == null) return base.deriveFont(newStyle);
		if (newStyle == null) return base.deriveFont(newSize);
		return base.deriveFont(newStyle, newSize);
	}

	/**
	 * Creates a new dashed stroke
	 * @param derivedStrokeWidth the new stroke width
	 * @return the created dashed stroke
	 */
	public static BasicStroke createDashedStroke(float derivedStrokeWidth) {
		// Dashes and gaps are 6 units each, starting at phase 0, with butt ends.
		return new BasicStroke(derivedStrokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] {6}, 0);
	}

	public static void runOnEdt(Runnable task) {
		// Runs at once on the event dispatch thread, otherwise queues the task. The caller cannot
		// rely on the work being done when this returns.
		if (EventQueue.isDispatchThread()) {
			task.run();
		} else {
			EventQueue.invokeLater(task);
		}
	}

	/**
	 * Parses the value into a color. Returns the default if the value, when trimmed, is either null or has no length.
	 * @param value to be read in
	 * @param defaultColor to use if the value cannot be parsed
	 * @return the parsed color or the default if the value is null
	 */
	public static Color parseColor(String value, Color defaultColor) {
		if (Stuff.isBlank(value, true)) {
			return defaultColor;  
		}
		// The value is trimmed before parsing. Anything that cannot be parsed yields the default.
		Color col = Stuff.parseColor(value.trim(), true);
		return col == null ? defaultColor : col;
	}

	/**
	 * Iterates the content of the container component and applies the specified background to all elements of type
	 * {@link JToggleButton}.
	 * <br>If the element has children, further runs are done recursively.
	 * @param element the container
	 * @param background the background to apply
	 */
	public static void applyToggleBackground(Component element, Color background) {
		if (element == null) {
			return;
		}
		// A toggle that is also a container is coloured and then searched too.
		if (element instanceof JToggleButton) { //add background to all toggles, for menus or embedded in toolbar
			element.setBackground(background);
		}
		if (element instanceof Container) {
			//run and add for all elements
			Component[] elementChildren = ((Container)element).getComponents(); 
			for (Component component : elementChildren) {
				SwingHelpers.applyToggleBackground(component, background);
			}
		}
	}

	public static String appendEllipsis(String in) {
		return in + "\u2026"; //ellipsis char
	}

	/**
	 * Creates a panel that displays the given collection using the given formatter. For each object of the collection one line will be added
	 * @param collection to display
	 * @param heading of the list
	 * @param formatter to display objects with
	 * @return panel containing a list of the collection's items
	 */
	public static ScrollablePanel createListPanel(Collection<?> collection, String heading, Formatter formatter) {
		JTextArea textArea = new JTextArea(10, 20);
		textArea.setBackground(AbstractDialog.defaultBackground());
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);
		textArea.setFont(SMALL_FONT);
		StringBuilder contentBuilder = new StringBuilder();
		for (Object o : collection) {
			// Each item ends with a newline, so the text ends with an empty line. An empty
			// collection gives empty text.
			contentBuilder.append(formatter.format(o)).append("\n");
		}
		textArea.setText(contentBuilder.toString());
		textArea.setCaretPosition(0);
		// HTML headings are left as they are, because shortening could cut through tags. Plain
		// headings are cut to 70 characters.
		String heading2 = Messages.toLowerCaseLocale(heading).startsWith("<html>") ? heading : Stuff.shorten(heading, 70, 
			true);
		// wrapAfter(1) gives a single column, so the heading and the scroll pane each take their
		// own row. The minimum size is 500x400.
		ScrollablePanel shortenedFilterLabel = new ScrollablePanel(new LC().fill().wrapAfter(1).minWidth("500").minHeight("400")); //wrap after 1 because of JLabel in its own row
		shortenedFilterLabel.setOpaque(false);
		shortenedFilterLabel.add(createLabel(heading2, SMALL_FONT));
		shortenedFilterLabel.add(createScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), new CC().grow().push());
		return shortenedFilterLabel;
	}
}
