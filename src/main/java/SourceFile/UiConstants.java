/*
 * Class-wide look-and-feel values: localized button texts, dialog, panel and icon dimensions,
 * fonts, colours and key strokes. The static block fixes the window sizes once, depending on
 * whether a display is present, and reads the toolbar icon size from Settings. Messages and
 * Settings must therefore be usable when this class is first loaded. Getters expose the computed
 * sizes, and the main window size is worked out again on each call when Initializer.isKlaus()
 * holds.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class UiConstants {
  /**
   * These texts are resolved once at class load, so later lookups in Messages do not change them.
   */
  public static final String NEW_BUTTON_TEXT = Messages.getString("guiconstants.bt.new");
  public static final String EDIT_BUTTON_TEXT = Messages.getString("guiconstants.bt.edit");
  public static final String VIEW_BUTTON_TEXT = Messages.getString("guiconstants.bt.view");
  public static String APP_TITLE = "Unizensus-Verwaltung";
  public static final Dimension SMALL_DIALOG_SIZE = new Dimension(500, 200);

  public static final Dimension BUTTON_SIZE = new Dimension(300, 40);

  private static Dimension windowSize;
  private static Dimension defaultWindowSize;

  /**
   * 32767 is Short.MAX_VALUE, large enough to act as an unbounded maximum size in layouts.
   */
  public static final Dimension MAX_SIZE = new Dimension(32767, 32767);

  public static final Dimension MEDIUM_DIALOG_SIZE = new Dimension(500, 400);
  public static final Dimension LARGE_DIALOG_SIZE = new Dimension(800, 500);
  public static final Dimension XLARGE_DIALOG_SIZE = new Dimension(900, 600);

  public static final Dimension SMALL_PANEL_SIZE = new Dimension(300, 250);

  public static final Dimension LABEL_SIZE = new Dimension(350, 50);

  /**
   * The preferred viewport of the question trees.
   */
  public static final Dimension TREE_VIEWPORT_SIZE = new Dimension(350, 350);

  public static final Dimension SMALL_ICON_SIZE = new Dimension(16, 16);

  public static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

  // Predefined fonts for UI use
  public static final Font TINY_FONT = new Font("SansSerif", Font.PLAIN, 7);
  /**
   * Every font here except MONOSPACED_FONT uses the logical SansSerif family, which the platform
   * maps to a real font; sizes are in points.
   */
  public static final Font SMALL_FONT = new Font("SansSerif", Font.PLAIN, 9);
  public static final Font SMALL_BOLD_FONT = new Font("SansSerif", Font.BOLD, 9);
  public static final Font TEXT_FONT = new Font("SansSerif", Font.PLAIN, 10);
  public static final Font TEXT_BOLD_FONT = new Font("SansSerif", Font.BOLD, 10);
  public static final Font HEADING_FONT = new Font("SansSerif", Font.BOLD, 13);
  public static final Font BODY_FONT = new Font("SansSerif", Font.PLAIN, 12);
  public static final Font BODY_BOLD_FONT = new Font("SansSerif", Font.BOLD, 12);
  /**
   * Bold and italic at 12 points; LARGE_ITALIC_FONT has the same style at 16.
   */
  public static final Font OBLIQUE_FONT = new Font("SansSerif", Font.BOLD | Font.ITALIC, 12);
  public static final Font ITALIC_FONT = new Font("SansSerif", Font.ITALIC, 12);
  public static final Font TITLE_BOLD_FONT = new Font("SansSerif", Font.BOLD, 18);
  public static final Font TITLE_FONT = new Font("SansSerif", Font.PLAIN, 18);
  public static final Font SUBHEADING_FONT = new Font("SansSerif", Font.BOLD, 14);
  public static final Font LARGE_ITALIC_FONT = new Font("SansSerif", Font.BOLD | Font.ITALIC, 16);
  /**
   * Same family, style and size as BODY_FONT; ITALIC_FONT_12 likewise matches ITALIC_FONT.
   */
  public static final Font PLAIN_FONT_12 = new Font("SansSerif", Font.PLAIN, 12);
  public static final Font ITALIC_FONT_12 = new Font("SansSerif", Font.ITALIC, 12);
  /**
   * Uses the logical monospaced family for fixed-width text.
   */
  public static final Font MONOSPACED_FONT = new Font("monospaced", Font.PLAIN, 12);



  public static final Color BLACK = Color.BLACK;
  public static final Color BLUE_ACCENT = new Color(27, 124, 233);
  /**
   * An alpha of 200 out of 255 makes this red partly transparent; DISABLED_GREY uses the same
   * alpha.
   */
  public static final Color RED_TRANSLUCENT = new Color(255, 0, 0, 200);
  public static final Color GREY = new Color(157, 155, 155, 255);
  public static final Color ORANGE = new Color(255, 135, 0, 255);
  public static final Color LIGHT_BLUE = new Color(102, 180, 230, 255);
  public static final Color MEDIUM_BLUE = new Color(166, 211, 241, 255);
  public static final Color PALE_BLUE = new Color(200, 234, 245, 255);
  /**
   * Selection and hover reuse the light and medium blue objects, so they always match them.
   */
  public static final Color SELECTION_COLOR = UiConstants.LIGHT_BLUE;
  public static final Color HOVER_COLOR = UiConstants.MEDIUM_BLUE;
  public static final Color PANEL_GREY = new Color(241, 241, 242, 255);
  public static final Color DISABLED_GREY = new Color(100, 100, 100, 200);
  public static final Color NEAR_BLACK = new Color(20, 20, 20);
  /**
   * This is the same Color object as LIGHT_BLUE.
   */
  public static final Color LIGHT_BLUE_2 = LIGHT_BLUE;
  public static final Color TEAL = new Color(0, 173, 220, 255);
  public static final Color YELLOW_PALE = new Color(255, 223, 119);
  public static final Color SILVER = new Color(196, 197, 197);
  public static final Color DEEP_BLUE = new Color(0, 125, 201, 255);
  public static final Color WHITE = Color.WHITE;
  public static final Color ICE_WHITE = new Color(243, 249, 253, 255);
  public static final Color STEEL_BLUE = new Color(0, 130, 186, 255);
  /**
   * Derived from the platform control colour when the class loads, so it can differ between
   * systems.
   */
  public static final Color CONTROL_BRIGHT = SystemColor.control.brighter();
  public static final Color DARK_SLATE = new Color(45, 77, 107);
  public static final Color SOFT_BLUE = new Color(191, 214, 236);
  public static final Color LIGHT_GREY = new Color(216, 216, 216);
  // Aliases
  public static final Color SOFT_BLUE_ALIAS = UiConstants.SOFT_BLUE;
  public static final Color DARK_SLATE_ALIAS = UiConstants.DARK_SLATE;
  public static final Color LIGHT_GREY_ALIAS = UiConstants.LIGHT_GREY;
  public static final Color ORANGE_BRIGHT = new Color(255, 102, 0);
  public static final Color GREEN = new Color(118, 175, 3);
  public static final Color TEAL_DARK = new Color(0, 130, 186);
  public static final Color PURPLE = new Color(153, 51, 204);
  public static final Color DARK_GREY = new Color(102, 102, 102);
  public static final Color GOLD = new Color(204, 184, 0);
  public static final Color ERROR_RED = new Color(210, 0, 17);
  /**
   * Same RGBA as STEEL_BLUE; TEAL_DARK has the same RGB. PURE_WHITE and OFF_WHITE are likewise
   * both opaque white.
   */
  public static final Color LINK_BLUE = new Color(0, 130, 186, 255);
  public static final Color PURE_WHITE = new Color(255, 255, 255, 255);
  /**
   * Same RGB as KlausToolbarTheme.BACKGROUND_COLOR.
   */
  public static final Color PALE_SKY = new Color(218, 235, 247, 255);
  public static final Color OFF_WHITE = new Color(255, 255, 255, 255);
  public static final Color LIGHT_SKY = new Color(217, 238, 248);


  private static Dimension toolbarIconSize;

  static {
    // Without a display only fixed sizes are used, and both fields then share one Dimension
    // object, so changing one changes the other.
    if (GraphicsEnvironment.isHeadless()) {
      // defaults for headless environments
      windowSize = new Dimension(500, 600);
      defaultWindowSize = windowSize;
    } else {
      windowSize =
          SwingHelpers.getDefaultWindowSize(1200, 900);
      // The default size caps the main size at 1000 by 700. A 1200x900 result gives 1000x700,
      // while a 900x650 result stays 900x650.
      defaultWindowSize = new Dimension((int) Math.min(windowSize.getWidth(), 1000.0),
          (int) Math.min(windowSize.getHeight(), 700.0));
    }
    // initialize toolbar icon size
    int pixels = Settings.getInt("user.toolbaricon.size");
    // Icons are at least 20 pixels square: a setting of 16 gives 20x20, and 32 gives 32x32.
    pixels = Math.max(pixels, 20);
    toolbarIconSize = new Dimension(pixels, pixels);
  }

  public static Dimension getMainWindowSize() {
    // In this case a new size is computed from 1050 by 750 on every call, and the cached
    // windowSize is bypassed.
    if (Initializer.isKlaus()) {
      return SwingHelpers.getDefaultWindowSize(1050, 750);
    }
    return windowSize;
  }

  /**
   * Callers get the shared Dimension itself, so changing it changes it for every caller.
   */
  public static Dimension getDefaultWindowSize() {
    return defaultWindowSize;
  }

  public static Dimension getToolbarIconSize() {
    return toolbarIconSize;
  }


  /**
   * The false flag makes these strokes fire on key press, not on release; the two-argument forms
   * below also mean key press.
   */
  public static KeyStroke KEY_ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
  public static KeyStroke KEY_ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
  public static KeyStroke KEY_CTRL_ENTER =
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK, false);
  public static KeyStroke KEY_SPACE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false);
  public static KeyStroke KEY_UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false);
  public static KeyStroke KEY_DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false);
  /**
   * Modifiers use the extended DOWN_MASK constants, and combinations are joined with a bitwise OR.
   */
  public static KeyStroke KEY_SHIFT_UP =
      KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_DOWN_MASK);
  public static KeyStroke KEY_SHIFT_DOWN =
      KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_DOWN_MASK);
  public static KeyStroke KEY_CTRL_DOWN =
      KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK);
  public static KeyStroke KEY_CTRL_SHIFT_DOWN = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
      KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
  public static KeyStroke KEY_CTRL_UP =
      KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK);
  public static KeyStroke KEY_CTRL_SHIFT_UP =
      KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
  public static KeyStroke KEY_LEFT = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false);
  public static KeyStroke KEY_SHIFT_LEFT =
      KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK);
  public static KeyStroke KEY_CTRL_LEFT =
      KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_DOWN_MASK);
  public static KeyStroke KEY_CTRL_SHIFT_LEFT = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
      KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
  public static KeyStroke KEY_RIGHT = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false);
  public static KeyStroke KEY_SHIFT_RIGHT =
      KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_DOWN_MASK);
  public static KeyStroke KEY_CTRL_RIGHT =
      KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_DOWN_MASK);
  public static KeyStroke KEY_CTRL_SHIFT_RIGHT = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
      KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
  public static KeyStroke KEY_CTRL_PLUS =
      KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, KeyEvent.CTRL_DOWN_MASK);
  public static KeyStroke KEY_CTRL_MINUS =
      KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK);
}
