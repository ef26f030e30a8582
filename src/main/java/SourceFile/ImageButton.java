/*
 * Button whose icons are scaled to its own size. It reports zero minimum and preferred size, so
 * the layout alone decides its bounds. Each invalidate reloads the normal and focus icons through
 * IconLoader once the size has changed by a full step.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.plaf.ButtonUI;

import org.jetbrains.annotations.NotNull;

public class ImageButton extends JButton {
  protected final String imageBaseName;
  /**
   * Size of the icons loaded last; starting at 0x0 makes the first large enough invalidate load
   * them.
   */
  protected Dimension imageSize = new Dimension(0, 0);
  private static final Dimension EMPTY_SIZE = new Dimension(0, 0);
  private static final Font buttonFont = new Font(UIManager.getFont("ToggleButton.font").getFontName(), Font.PLAIN, 15);

  public ImageButton(String imageBaseName, String label, ButtonUI ui, int bottom) {
    this.imageBaseName = imageBaseName;
    setText(label);
    setVerticalTextPosition(bottom);
    setHorizontalTextPosition(CENTER);
    setBorderPainted(false);
    setOpaque(false);
    setFocusable(false);
    setFont(getButtonFont());
    addMouseListener(new HoverCursorListener2(this));
    setUI(ui);
  }

  @NotNull
  protected Font getButtonFont() {
    return buttonFont;
  }

  @Override
  public Dimension getMinimumSize() {
    return EMPTY_SIZE;
  }

  @Override
  public Dimension getPreferredSize() {
    return EMPTY_SIZE;
  }

  @Override
  public void invalidate() {
    Dimension size = getSize();
    if (size.height > 50 && size.width > 30) {
      // The icon leaves 40 px of height for the text and 15 px of width, rounded down to steps of
      // 10 and 7: a 203x137 button gives 182x90.
      int h = size.height - 40;
      h = h - (h % 10);
      int w = size.width - 15;
      w = w - (w % 7);
      // The thresholds sit just below the step sizes, so any change of the rounded size reloads
      // the icons and nothing else does.
      if (Math.abs(imageSize.width - w) > 6 || Math.abs(imageSize.height - h) > 9) {
        imageSize = new Dimension(w, h);
        setIcon(IconLoader.loadIconSized(imageBaseName + "_normal", imageSize));
        ImageIcon icon = IconLoader.loadIconSized(imageBaseName + "_focus", imageSize);
        setRolloverIcon(icon);
        setPressedIcon(icon);
        setPressedIcon(icon);
        setRolloverSelectedIcon(icon);
        setSelectedIcon(icon);
      }
    }
    superInvalidate();
  }

  void superInvalidate() {
    super.invalidate();
  }
}
