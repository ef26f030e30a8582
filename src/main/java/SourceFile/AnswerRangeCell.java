/*
 * Paints one entry of an answer range combo box as a two-line cell. The first line shows the
 * range's short description, or the owner's hint text when the range is null. The second line
 * shows the step count and refuse text, or the secondary range for a range that has one. The
 * renderer builds a cell per entry and sets its selected and focused flags before painting.
 * paintComponent fills the background from those flags, then gives each line the largest of three
 * fonts that fits, truncating and centering it.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JComponent;

class AnswerRangeCell extends JComponent {

  /**
   * Null stands for the hint entry, so each method that reads it checks for null first.
   */
  private DAnswerRange answerRange;
  private boolean selected;
  private boolean focused;
  final AnswerRangeComboBox owner;

  public AnswerRangeCell(AnswerRangeComboBox owner, DAnswerRange answerRange) {
    super();
    this.owner = owner;
    this.answerRange = answerRange;
    setMinimumSize(AnswerRangeComboBox.DEFAULT_SIZE);
    setPreferredSize(AnswerRangeComboBox.DEFAULT_SIZE);
    setOpaque(true);
    updateUI();
  }

  public int getSteps() {
    return answerRange == null ? 0 : answerRange.getSteps();
  }

  @Override
  public String toString() {
    if (answerRange == null) {
      return owner.answerRangeType.getHint();
    } else {
      return MarkupFormatter.stripAllMarkup(answerRange.toString());
    }
  }

  /**
   * Reports the flag set by the renderer rather than real keyboard focus, so painting follows the
   * list's focus state.
   */
  @Override
  public boolean hasFocus() {
    return focused;
  }

  public void setFocused(boolean focused) {
    this.focused = focused;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public Dimension getPreferredSize() {
    return AnswerRangeComboBox.DEFAULT_SIZE;
  }

  @Override
  public void paintComponent(Graphics g) {
    // A fixed 2-pixel margin on each side; after the translate, drawing starts inside it and both
    // w and h lose 4 pixels.
    final Insets insets = new Insets(2, 2, 2, 2);
    g.translate(insets.left, insets.top);
    
    int baseY = 0;
    int padx = 4;
    int w = (getWidth() - insets.left - insets.right);
    int h = (getHeight() - insets.top - insets.bottom);
    int centerX = padx;
    Graphics2D g2d = (Graphics2D) g;
    
    g2d.setRenderingHints(SwingHelpers.getRenderHints());

    if (isSelected()) {
      g2d.setColor(SystemColor.textHighlight);
      g2d.fillRect(0, baseY, w, h);
    }
    // The focus fill is drawn over the selection fill, so a cell that is both shows the focus
    // color.
    if (hasFocus()) {
      g2d.setColor(UiConstants.CONTROL_BRIGHT);
      g.fillRect(0, baseY, w, h);
    }

    // Removes padding from both sides; the default width of 200 gives 196 after insets and 188
    // here.
    w -= padx * 2;
    
    String refuseStr = MarkupFormatter.stripAllMarkup(answerRange != null ? answerRange.getTexts().get(ScaleAnswer.REFUSE) : null);
    
    String str;
    if (answerRange == null) {
      str = owner.answerRangeType.getHint();
    } else {
      str = answerRange.describeShort(true);
      
      if (answerRange.hasSecondary() && refuseStr != null) {
        str += " " + '|' + " " + refuseStr;
      }
    }

    // baseY is the vertical middle of the first line, because drawText places the baseline half an
    // ascent below it.
    baseY = 10;
    // string + '\n' + range
    Font f = pickFont(g, w, str);
    g.setFont(f);
    final FontMetrics fm = g.getFontMetrics();
    int h1 = textHeight(fm);
    final String fitAnswerRange = fitText(str, w, fm);
    drawText(g, centerX, baseY, w, fitAnswerRange);

    if (answerRange != null) {
      
      StringBuilder rangeText = new StringBuilder();
      if (!answerRange.hasSecondary()) {
        rangeText.append(getSteps());
        rangeText.append(" ");
        rangeText.append(Messages.getString("answerange.steps"));

        if (refuseStr != null) {
          rangeText.append(", ");
          rangeText.append(Messages.getString("answerange.refuse"));
          rangeText.append(" ");
          rangeText.append(refuseStr);
        }
      } else {
        // paired ranges: the secondary range is shown on the second line
        DAnswerRange secondRange = answerRange.getSecondary();

        String refuseStr2 = MarkupFormatter.stripAllMarkup(secondRange.getTexts().get(ScaleAnswer.REFUSE));
        String str2 = secondRange.describeShort(true);
        
        rangeText.append(str2);
        if (refuseStr2 != null) {
          rangeText.append(" ");
          rangeText.append('|');
          rangeText.append(" ");
          rangeText.append(refuseStr2);
        }
      }
      Font f2 = pickFont(g, w, rangeText.toString());
      g.setFont(f2);
      FontMetrics fm2 = g.getFontMetrics();
      int h3 = textHeight(fm2);
      
      // normalize font height
      if (h3 < h1) h3 = h1;
      
      drawText(g, padx, baseY + (h3 + 3), w, rangeText.toString());
      
      if (answerRange.getRangeType().isPaired()) {
        AnswerRangeOptimum align = answerRange.getOptimum();
        // The marker's width plus one pixel, so RIGHT placement keeps the whole "+" inside the
        // text width; any other optimum but MIDDLE leaves it at 0.
        int pm = g.getFontMetrics().stringWidth("+") + 1;
        int placex = 0;
        if (align == AnswerRangeOptimum.RIGHT) {
          placex = w - pm;
        } else if (align == AnswerRangeOptimum.MIDDLE) {
          placex = w / 2;
        }
        g.drawString("+", placex, (int) (g.getFontMetrics().getAscent() * 0.7));
      }
    }
  }

  private int textHeight(final FontMetrics fm) {
    return fm.getHeight();
  }

  /**
   * Falls back to SMALL_FONT without measuring it. It leaves the graphics font set to the last
   * font tried, so callers must set the returned font.
   */
  private Font pickFont(Graphics f, int targetWidth, String str) {

    Font font1 = UiConstants.PLAIN_FONT_12;
    f.setFont(font1);
    if (f.getFontMetrics().stringWidth(str) > targetWidth) {
      f.setFont(UiConstants.TEXT_FONT);
      if (f.getFontMetrics().stringWidth(str) > targetWidth) {
        return UiConstants.SMALL_FONT;
      }
      return UiConstants.TEXT_FONT;
    } else {
      return font1;
    }
  }

  private void drawText(Graphics g2, int x, int y, int w, String s) {
    // Text takes the highlight text color when selected, and the control text color over the focus fill wins when both apply.
    if (isSelected()) 
      g2.setColor(SystemColor.textHighlightText);
    if (hasFocus()) 
      g2.setColor(SystemColor.controlText);
    final FontMetrics fm1 = g2.getFontMetrics();
    // Text that is too wide is truncated and drawn from x; text that fits is centered, so text 100
    // wide in 188 moves x right by 44.
    if (fm1.stringWidth(s) > w) {
      s = fitText(s, w, fm1);
    } else {
      int dx = w - fm1.stringWidth(s);
      x += dx / 2;
    }
    g2.drawString(s, x, y + fm1.getAscent() / 2);
  }

  /**
   * Markup is stripped first so widths are measured on the visible text only.
   */
  private String fitText(String str, int targetWidth, FontMetrics fm) {
    str = MarkupFormatter.stripAllMarkup(str); // make sure to remove all markups
    StringBuilder b = new StringBuilder(str);
    if (fm.stringWidth(str) > targetWidth) {
      b.append("...");
      int i = b.lastIndexOf("...");

      while (fm.stringWidth(b.toString()) > targetWidth 
          && b.length() > 3) {
        // i is where the ellipsis starts, so this removes the last remaining original character
        // and keeps i pointing at the ellipsis; it stops once only "..." is left.
        b.deleteCharAt(i-- - 1);
      }
    }

    return b.toString();
  }
}
