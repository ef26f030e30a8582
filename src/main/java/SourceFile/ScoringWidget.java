package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NonNls;

/**
 * A graphical grade selection widget that maps scores to grade segments on a bar.
 */
public class ScoringWidget extends JComponent {

  static final Logger LOGGER = Logger.getLogger(ScoringWidget.class.getName());

  public static final Color DARK_RED = new Color(153, 0, 0);
  public static final Color LIGHT_RED = new Color(197, 110, 110);
  public static final Color GREEN = new Color(53, 117, 84);
  public static final Color LIGHT_GREEN = new Color(166, 201, 116);
  public static final Color DARK_GREEN = new Color(2, 82, 41);

  private JTextField editField = GuiFactory.createSizedField(5, 40);

  private static final StatusMessage DUPLICATE_NAME_TIP = new StatusMessage(MessageKind.TOOLTIP, Messages.getString("scoringwidget.er.duplicatename"));
  private static final StatusMessage EMPTY_NAME_TIP = new StatusMessage(MessageKind.TOOLTIP, Messages.getString("scoringwidget.er.emptyname"));

  // lower bounds of the grade segments
  List<Integer> scores;
  // grade names, one more than scores
  List<String> labels;
  /**
   * The value for 100%
   */
  int maxValue;
  /**
   * The grade that's currently selected and that defines which area is colored differently.
   */
  int selectedIndex;
  private int lastWidth = -1;
  // boundaries for segments and positions of score value and grade name labels
  ArrayList<Integer> boundaryX = new ArrayList<>();
  private ArrayList<Integer> scoreRowY = new ArrayList<>();
  private ArrayList<Integer> labelX = new ArrayList<>();
  private ArrayList<Integer> labelBaseline = new ArrayList<>();

  ArrayList<Rectangle> markerBounds = new ArrayList<>();
  ArrayList<Rectangle> labelBounds = new ArrayList<>();
  private ArrayList<Rectangle> segmentBounds = new ArrayList<>();

  private boolean needsRefresh;
  private Integer currentValue;
  Integer insertIndex;

  int hoverIndex = -1;
  private int editingIndex = -1;

  // painting constants
  private static final Font font = UiConstants.PLAIN_FONT_12;
  private static final int lineHeight = font.getSize() + 2;
  // y-coordinates for lines with descriptions
  private static final int infoLine1Y = 5 + lineHeight;
  private static final int infoLine2Y = infoLine1Y + lineHeight;
  static final int textRowY = infoLine2Y + 10 + lineHeight;
  private static final int markerY = textRowY + lineHeight + 5; // top of marker (upper row of labels)
  private static final int barY = markerY + 10 + 9; // y of the upper left corner of left-most segment

  ScoringMode2 mode = ScoringMode2.NORMAL;
  private boolean hasScoreRow; // do we have score values (besides the grade name labels?)
  private int valueRowY;
  int contentHeight;
  /**
   * Label index at which editing starts on the next paint
   */
  int pendingEditIndex = -1;
  int pressedIndex = -1;
  boolean editable;

  AutoSizeComboBox comboBox;
  private List<ActionListener> listeners = new ArrayList<>();
  boolean listening = true;
  private int duplicateAttempts;
  private int emptyAttempts;

  // left margin of the bar
  int originX;
  int previewIndex = -1;

  String infoLine1;
  String infoLine2;
  private boolean useCustomMax = true;
  private int customMax;

  public ScoringWidget(int originX) {
    setFocusable(true);
    this.originX = originX;

    addMouseListener(new ScoringMousePressAdapter(this));
    addMouseMotionListener(new ScoringMouseMotionAdapter(this));

    setLayout(null);
    add(editField);
    editField.setSize(new Dimension(50, 50));
    editField.setLocation(10, 10);
    editField.setVisible(false);
    // ENTER: commit action, ESCAPE: cancel action
    editField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(UiConstants.KEY_ENTER, "ENTER");
    editField.getActionMap().put("ENTER", new EnterAction(this));
    this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(UiConstants.KEY_ESCAPE, "ESCAPE");
    this.getActionMap().put("ESCAPE", new EscapeAction2(this));
    setMinimumSize(new Dimension(500, 3 * lineHeight));
  }

  public AutoSizeComboBox getComboBox() {
    if (comboBox == null) {
      comboBox = GuiFactory.createActionBox(new ComboSelectionListener(this));
      refreshComboBox();
    }

    return comboBox;
  }

  /**
   * Schema scores are multiplied by 100 and the maximum is fixed at 10000, so a schema score of 50
   * becomes 5000 on a 0..10000 scale. The tick step is then fixed at 100 rather than the settings
   * value.
   */
  public void setGradingSchema(GradingSchema gradingSchema) {
    List<Integer> scores = new LinkedList<>();
    for (Integer score : gradingSchema.getScores()) {
      scores.add(score * 100);
    }
    applyScores(10000, gradingSchema.getLabels(), scores, gradingSchema.getSelectedIndex(), false, gradingSchema.isEditable());
    useCustomMax = false;
  }

  /**
   * Same as {@link #setGradingSchema(GradingSchema)}.
   */
  public void setSchema(GradingSchema gradingSchema) {
    setGradingSchema(gradingSchema);
  }

  public void clearScores() {
    applyScores(10000, Collections.emptyList(), Collections.emptyList(), -1, false, false);
  }

  @SuppressWarnings("unused")
  public void setScores(int maxValue, List<String> labels, List<Integer> scores, int selectedIndex, boolean hasScoreRow) {
    applyScores(maxValue, labels, scores, selectedIndex, hasScoreRow, true);
  }

  @SuppressWarnings("WeakerAccess")
  public void applyScores(int maxValue, List<String> labels, List<Integer> scores,
                          int selectedIndex, boolean hasScoreRow, boolean editable) {
    listening = false;
    this.maxValue = maxValue;
    this.labels = labels;
    this.scores = scores;
    this.selectedIndex = selectedIndex;
    this.editable = editable;
    this.hasScoreRow = hasScoreRow;
    // Scores are thousandths of a point; the tick step is the exam's points interval.
    customMax = KlausApplication.getExamModel().getPointsInterval().thousandths;
    // With a score row, the value row moves down by one line (font size + 2) to make room for the
    // extra row of score values.
    valueRowY = markerY + 10 + 20 + 9 + (hasScoreRow ? font.getSize() + 2 : 0);
    contentHeight = valueRowY + font.getSize() + 2;
    setMinimumSize(new Dimension(500, contentHeight + (3 * lineHeight)));
    mode = ScoringMode2.NORMAL;
    boundaryX.clear();
    repaint();
    refreshComboBox();

    if (comboBox != null) {
      // A read-only widget with no labels still shows one "not applicable" entry, and index 0 is
      // selected so the combo box never holds -1.
      if (!editable && comboBox.getItemCount() == 0) {
        comboBox.addItem(Messages.getString("gradingwidget.not.applicable"));
        comboBox.setPrototype(Messages.getString("gradingwidget.not.applicable"));
        selectedIndex = 0;
      }
      comboBox.setSelectedIndex(selectedIndex);
      comboBox.setEnabled(editable);
    }
    listening = true;
  }

  public boolean cancelMode() {
    // The edit mode is cancelled first, so a single ESC leaves only one mode.
    return cancelEdit() || cancelAddDelete();
  }

  /**
   *
   * @param index gradingSchema index
   */
  @SuppressWarnings("unused")
  public void setSelectedIndex(int index) {
    this.selectedIndex = index;
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.log(Level.FINE, "Passed index: " + this.selectedIndex);
    }
    repaint();
  }

  /**
   * Rebuilds every cached geometry list from scratch. All of them must stay index-aligned with the
   * score and label lists used here, including the inserted switch entry when there is one.
   */
  private void layoutLabels(int w, FontMetrics fontMetrics) {
    boundaryX.clear();
    scoreRowY.clear();
    labelX.clear();
    labelBaseline.clear();
    markerBounds.clear();
    labelBounds.clear();
    segmentBounds.clear();

    // If either list is empty, every cache is left empty. paintComponent then runs layout again on
    // each paint, because boundaryX stays empty.
    if (scores.isEmpty() || labels.isEmpty()) {
      return;
    }

    List<Integer> scores = new ArrayList<>(this.scores);
    List<String> labels = new ArrayList<>(this.labels);
    // insert editing currentValue switch checkbox at the right position (this changes the segment sizes)
    boolean insertCurrentValue = currentValue != null &&
        selectedIndex > 0 && currentValue < scores.get(selectedIndex - 1);
    insertIndex = null;
    if (insertCurrentValue) {
      // index of the first score above the current value
      insertIndex = 0;
      for (Integer aScore : scores) {
        if (aScore > currentValue) {
          break;
        }
        insertIndex++;
      }

      // insert number and name for switch
      scores.add(insertIndex, currentValue);
      labels.add(insertIndex + 1, GradingSchema.getSwitchSetting().getLabel());
    }

    // Each entry is the right end of the last score label in one of three stagger rows, where -1
    // means the row is unused. Row 0 starts just after the "0" label.
    int[] rowEndX = { -1, -1, -1 };  // right x-coordinate of last label in each row

    // width of the zero score label
    int lastScoreLabelWidth = fontMetrics.stringWidth(Frage.formatScaled(0));
    // keep space between zero and first actual score label
    rowEndX[0] = originX + lastScoreLabelWidth + 5;

    // width of the maximum score label
    lastScoreLabelWidth = fontMetrics.stringWidth(Frage.formatScaled(maxValue));
    // Scores map to x as score * w / scaleMax(). For example, maxValue 10000, w 500 and scaleMax
    // 10001 give about 499 px for the maximum.
    int borderX = (int) (((double) maxValue * w) / scaleMax());
    // x-coordinate for adjusted (+ originX) value: cutoff point for stagger checks
    int maxValBorderX = originX + borderX;

    // subtract label width because the maximum label is right-aligned
    if (!this.scores.contains(maxValue)) {
      // The maximum label is right-aligned, so its left edge is the cutoff. A score label that
      // would reach past it is pushed into row 1.
      maxValBorderX -= lastScoreLabelWidth;
    }

    // position markers and score labels
    for (Integer score : scores) {
      borderX = (int) (((double) score * w) / scaleMax());
      int segmentX = originX + borderX;
      boundaryX.add(segmentX);

      markerBounds.add(new Rectangle(segmentX, markerY, 10, 20 + (hasScoreRow ? 2 : 1) * 10));

      int scoreLabelWidth = fontMetrics.stringWidth(Frage.formatScaled(score));

      // rows count from top (first row has index 0)
      int lastRowIndex = 0;
      if (segmentX + scoreLabelWidth > maxValBorderX) {
        lastRowIndex = 1;
      }

      // Moves the label down one row at a time until it clears the previous label. If all three
      // rows are taken, it overlaps in row 0 instead.
      while (segmentX <= rowEndX[lastRowIndex]) {
        lastRowIndex++;
        // only three rows: fall back to the first row
        if (lastRowIndex >= 3) {
          lastRowIndex = 0;
          break;
        }
      }

      // leave space between labels
      rowEndX[lastRowIndex] = segmentX + scoreLabelWidth + 5;

      int scoreY = valueRowY + (lineHeight * lastRowIndex);
      scoreRowY.add(scoreY);
    }

    // store boundary + 1 if list is empty (-> code below loops through boundaryX)
    boolean added = false;
    // A temporary right-edge boundary lets the label loop below work with no scores. It is removed
    // at the end so the empty list still triggers a relayout.
    if (boundaryX.isEmpty()) {
      boundaryX.add(originX + w);
      added = true;
    }

    // position of first grade label (at border)
    int firstLabelBoundary = boundaryX.get(0);
    int labelWidth = fontMetrics.stringWidth(labels.get(0));
    labelX.add(originX);
    int labelHeight = fontMetrics.getAscent() + fontMetrics.getDescent();

    int labelRow;
    // Grade labels start below the lowest score row that is in use, so the two kinds of label
    // never share a row.
    if (rowEndX[1] < 0) {
      labelRow = 0;
    } else if (rowEndX[2] < 0) {
      labelRow = 1;
    } else {
      labelRow = 2;
    }

    // y-coordinate of left-most label
    int rowY = contentHeight - fontMetrics.getAscent() + (lineHeight * labelRow);
    labelBounds.add(new Rectangle(originX, rowY, labelWidth, labelHeight));
    labelBaseline.add(rowY + fontMetrics.getAscent());
    segmentBounds.add(new Rectangle(originX, barY, firstLabelBoundary - originX, 20));

    // fill row states
    int[] rowEndXLabel = { -1, -1, -1 };
    rowEndXLabel[0] = originX + labelWidth + 5;

    // position other labels
    for (int i = 1; i < labels.size(); i++) {
      String label = labels.get(i);
      int leftX = boundaryX.get(i - 1);
      int rightX;
      if (i < labels.size() - 1) {
        rightX = boundaryX.get(i);
      } else {
        rightX = w + originX;
      }

      // ensure that not too many labels are in one row
      labelWidth = fontMetrics.stringWidth(label);
      // The label is clamped so it does not run past the right end of the bar.
      int labelStartX = Math.min(leftX, w + originX - labelWidth);

      // stagger label positions if the previous label in a row would overlap
      labelRow = 0;
      while (labelStartX <= rowEndXLabel[labelRow]) {
        labelRow++;
        if (labelRow >= 3) {
          labelRow = 0;
          break;
        }
      }
      // leave space between labels
      rowEndXLabel[labelRow] = labelStartX + labelWidth + 5;

      labelX.add(labelStartX);
      int labelY = rowY + (lineHeight * labelRow);
      labelBaseline.add(labelY + fontMetrics.getAscent());
      labelBounds.add(new Rectangle(labelStartX, labelY, labelWidth, labelHeight));
      segmentBounds.add(new Rectangle(leftX, barY, rightX - leftX, 20));
    }

    // clean up: remove this boundary
    if (added) {
      boundaryX.clear();
    }
  }

  /**
   * The switch value can change outside this widget. Clearing insertIndex and boundaryX forces a
   * new layout, because the inserted marker changes the segment widths.
   */
  private void refreshCurrentValue() {
    SwitchSetting switchSetting = GradingSchema.getSwitchSetting();
    if (switchSetting != null) {
      currentValue = switchSetting.getPosition();
    } else {
      currentValue = null;
    }
    // needs to be refreshed as well (segment width changes!)
    insertIndex = null;
    boundaryX.clear();
  }

  /**
   * Indicates that the current value switch results and names need to be refreshed.
   *
   * For now also forces a repaint.
   */
  public void markDirty() {
    needsRefresh = true;
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g) {
    SwingHelpers.applyRenderHints(g);
    Dimension d = getSize();
    Color lastColor = g.getColor();
    // usable width
    int w = d.width - (2 * originX);

    // With no scores or a zero maximum, only a plain bar is drawn. A zero maximum would otherwise
    // divide by zero in the percentage labels.
    if (scores == null || maxValue == 0) {
      // plain bar for invalid input
      g.setColor(GREEN);
      g.fillRect(originX, barY, w, 20);
      g.setColor(lastColor);
      return;
    }

    // set font before calculating segment boundaries
    g.setFont(font);

    // The refresh has to happen before the layout check, because it clears boundaryX.
    if (needsRefresh) {
      refreshCurrentValue();
      needsRefresh = false;
    }

    FontMetrics fontMetrics = g.getFontMetrics();
    String zeroPercent = formatPercent(0);

    // recalculate segments if the layout was reset or the width changed
    if (boundaryX.isEmpty() || d.width != lastWidth) {
      layoutLabels(w, g.getFontMetrics(font));
      lastWidth = d.width;
    }

    // boundary of last red segment
    int redSegBorder;
    if (selectedIndex > 0) {
      // boundaryX.get(selectedIndex - 1) assumes selectedIndex - 1 is a valid boundary index. A
      // value past the last score throws here.
      redSegBorder = boundaryX.get(selectedIndex - 1);
    } else {
      redSegBorder = originX;
    }

    boolean insertEditSwitch = false;
    if (insertIndex != null && insertIndex >= 0 &&
        insertIndex < boundaryX.size() && boundaryX.get(insertIndex) < boundaryX.get(selectedIndex)) {
      insertEditSwitch = true;
      // the red part ends at the switch marker
      redSegBorder = boundaryX.get(insertIndex);
    }

    // paint bar
    g.setColor(DARK_RED);
    g.fillRect(originX, barY, redSegBorder - originX, 20);

    g.setColor(GREEN);
    g.fillRect(redSegBorder, barY, lastWidth - redSegBorder - originX, 20);

    g.setColor(DARK_GREEN);
    // draw left (triangle) marker
    drawMarker(g, originX, true, true);
    // First label is always 0.
    drawLabel(g, zeroPercent, originX, textRowY + lineHeight,
        pressedIndex == 0, false);
    if (hasScoreRow) {
      drawLabel(g, Frage.formatScaled(0), originX, valueRowY,
          pressedIndex == 0, false);
    }

    // Last label is always maxValue
    String lastScoreLabel = Frage.formatScaled(maxValue);
    int lastScoreLabelX = lastWidth - originX;
    boolean foundEndValue = scores.contains(maxValue);
    if (hasScoreRow && !foundEndValue) {
      // right aligned - setting string x to cutoff point would draw the text _behind_ the clip border
      lastScoreLabelX -= fontMetrics.stringWidth(lastScoreLabel);
      g.drawString(lastScoreLabel, lastScoreLabelX, valueRowY);
    }
    if (!foundEndValue && previewIndex != maxValue) {
      drawMarker(g, lastWidth - originX, false, true);
    }

    // right edge of the last drawn percentage label
    int lastGradeLabelRightX = fontMetrics.stringWidth(zeroPercent) + originX + 5;

    // draw bar parts and boundaries
    int segmentStart = originX + 1;

    // index of the last percentage label placed in the staggered row
    int lastScoreLabelIndex = -1;

    for (int i = 0; i < boundaryX.size(); i++) {
      int boundary = boundaryX.get(i);
      drawSegmentHighlight(i, g, segmentStart, boundary);
      segmentStart = boundary + 1;

      boolean isSwitchCheckbox = false;
      if (insertIndex != null && i == insertIndex) {
        isSwitchCheckbox = true;
      }

      boolean draw;
      if (isSwitchCheckbox && !insertEditSwitch) {
        // the switch marker is only drawn while it is inserted
        draw = false;
      } else {
        draw = true;
        if (insertIndex == null) {
          if (i == hoverIndex) {
            g.setColor(LIGHT_GREEN);
          } else {
            g.setColor(DARK_GREEN);
          }
        } else {
          // After the switch, boundary i belongs to score i - 1, so the hover index is shifted by
          // one.
          if ((i < insertIndex && i == hoverIndex) || (i > insertIndex && i == hoverIndex + 1)) {
            g.setColor(LIGHT_GREEN);
          } else {
            g.setColor(DARK_GREEN);
          }
        }
      }

      if (draw) {
        drawMarker(g, boundary, true, true);

        if (!scores.isEmpty()) {
          // score labels (0 and maxValue are added previously)
          g.setColor(DARK_GREEN);
          int scoreIndex;
          if (isSwitchCheckbox) {
            // For the switch marker, the value shown is the switch position rather than a score.
            scoreIndex = currentValue;
          } else if (insertIndex != null && i > insertIndex) {
            scoreIndex = this.scores.get(i - 1);
          } else {
            scoreIndex = this.scores.get(i);
          }
          String scoreLabel = formatPercent(((double) scoreIndex * 100) / maxValue);
          int thisScoreLabelWidth = fontMetrics.stringWidth(scoreLabel);

          boolean stagger = false;
          // check for and handle collision
          int xLeft = Math.min(boundary, lastWidth - originX - thisScoreLabelWidth - 2);
          if (xLeft >= lastGradeLabelRightX) {
            stagger = true;
          }
          if (stagger || lastScoreLabelIndex < i - 1) {
            lastGradeLabelRightX = xLeft + thisScoreLabelWidth + 2;
            lastScoreLabelIndex = i;
            stagger = true;
          }

          boolean pressed = (pressedIndex == i + 1);
          drawLabel(g, scoreLabel, xLeft, textRowY + (stagger ? lineHeight : 0),
              pressed, isSwitchCheckbox);
          drawValueLabel(Frage.formatScaled(scoreIndex), boundary, scoreRowY.get(i),
              fontMetrics, lastScoreLabelX, lastWidth - originX, g, pressed, isSwitchCheckbox);
        }
      }
    }

    // draw last segment
    drawSegmentHighlight(boundaryX.size(), g, segmentStart, lastWidth - originX);

    g.setColor(DARK_GREEN);
    if (!foundEndValue && previewIndex != maxValue) {
      String scoreLabel = formatPercent(100);
      int xLeft = lastWidth - originX - fontMetrics.stringWidth(scoreLabel);
      boolean stagger = true;
      // check for and handle collision
      if (xLeft < lastGradeLabelRightX && lastScoreLabelIndex >= boundaryX.size() - 1) {
        stagger = false;
      }

      g.drawString(scoreLabel, xLeft, textRowY + (stagger ? lineHeight : 0));
    }

    // draw grade labels (+1 for last segment)
    for (int i = 0; i < labelX.size(); i++) {
      int x = labelX.get(i);
      int y = labelBaseline.get(i);
      boolean isSwitch = false;
      String label;
      if (insertIndex != null && i == insertIndex + 1) {
        label = GradingSchema.getSwitchSetting().getLabel();
        isSwitch = true;
      } else if (insertIndex != null && i > insertIndex + 1) {
        label = labels.get(i - 1);
      } else {
        label = labels.get(i);
      }

      // the switch label is only drawn while it is inserted
      boolean draw = true;
      if (isSwitch && !insertEditSwitch) {
        draw = false;
      }
      if (draw) {
        drawLabel(g, label, x, y, pressedIndex == i, isSwitch);
      }
    }

    // paint preview marker
    if (previewIndex != -1) {
      // Uses the same x mapping as layoutLabels so the preview lines up with the real markers.
      int previewX = originX + (previewIndex * w / scaleMax());
      drawMarker(g, previewX, true, true);

      // grade lower bound percentage
      String percentText = formatPercent(previewIndex * 100.0 / maxValue);
      drawLabel(g, percentText,
          Math.min(previewX, lastWidth - originX - fontMetrics.stringWidth(percentText) - 2) - 1, textRowY,
          true, false);
      // score label
      drawValueLabel(Frage.formatScaled(previewIndex), previewX, valueRowY,
          fontMetrics, lastScoreLabelX, lastWidth - originX,
          g, true, false);

      // The preview shows for one paint only. The mouse handler must set it again on every move.
      previewIndex = -1;
    }

    if (pendingEditIndex != -1) {
      showEditHints();
    }

    g.setColor(DARK_GREEN);

    if (infoLine1 != null) {
      g.drawString(infoLine1, originX, infoLine1Y);
    }
    if (infoLine2 != null) {
      g.drawString(infoLine2, originX, infoLine2Y);
    }

    // Editing starts only after layout, because it needs the fresh labelBounds for its position.
    if (pendingEditIndex != -1) {
      startEditing(pendingEditIndex, labelBounds.get(pendingEditIndex));
      pendingEditIndex = -1;
    }

    // The pressed highlight also lasts for one paint only.
    pressedIndex = -1;
    g.setColor(lastColor);
  }

  private void drawValueLabel(String scoreValueLabel, int markerRight, int valueRowY,
                              FontMetrics fontMetrics, int lastScoreLabelRight, int limit,
                              Graphics g, boolean pressed, boolean isCheckbox) {
    if (hasScoreRow) {
      int scoreValueLabelWidth = fontMetrics.stringWidth(scoreValueLabel);
      int pad = 3;
      int xLeft = markerRight;
      // The value label is clamped to the right end only when it would run into the maximum label.
      if (xLeft + scoreValueLabelWidth + pad > lastScoreLabelRight) {
        xLeft = Math.min(xLeft, limit - scoreValueLabelWidth);
      }
      drawLabel(g, scoreValueLabel, xLeft, valueRowY, pressed, isCheckbox);
    }
  }

  private static void drawLabel(Graphics g, String label, int xLeft, int y, boolean pressed, boolean isSwitch) {
    Font originalFont = g.getFont();
    if (pressed) {
      g.setFont(originalFont.deriveFont(Font.BOLD));
      Color lastColor = g.getColor();
      // semi-transparent white
      g.setColor(new Color(255, 255, 255, 200));
      FontMetrics fontMetrics = g.getFontMetrics();
      int ascent = fontMetrics.getAscent();
      int pad = 3;
      int margin2 = pad * 2;
      // use baseline y for pos + some margin around text
      g.fillRect(xLeft - pad, y - ascent - 1, fontMetrics.stringWidth(label) + margin2, ascent + 6);
      g.setColor(lastColor);
    } else if (isSwitch) {
      g.setFont(originalFont.deriveFont(Font.ITALIC));
    }

    g.drawString(label, xLeft, y);
    g.setFont(originalFont);
  }

  private void drawSegmentHighlight(int segmentIndex, Graphics g, int segmentStart, int boundary) {
    // highlight pressed segments
    int y = barY;
    if (pressedIndex == segmentIndex ||
        (insertIndex != null && pressedIndex == segmentIndex - 1 && segmentIndex == insertIndex + 1)) {
      // make light-colored version of red/green used
      if (insertIndex != null && selectedIndex >= insertIndex) {
        if (segmentIndex < selectedIndex + 1) {
          g.setColor(LIGHT_RED);
        } else {
          g.setColor(LIGHT_GREEN);
        }
      } else {
        if (segmentIndex < selectedIndex) {
          g.setColor(LIGHT_RED);
        } else {
          g.setColor(LIGHT_GREEN);
        }
      }
      g.fillRect(segmentStart, y, boundary - segmentStart, 20);
    }
  }

  /**
   * With a score row, decimal places are shown; without one, plain numbers are shown.
   */
  private String formatPercent(double decimal) {
    if (hasScoreRow) {
      return Stuff.formatDecimal(decimal) + "%";
    } else {
      return Stuff.formatNumber(decimal) + "%";
    }
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    d.height = contentHeight + (5 * lineHeight);
    return d;
  }

  private static void drawMarker(Graphics g, int x, boolean pointsRight, boolean withTriangle) {
    // Draw frame
    Polygon marker = new Polygon();
    marker.addPoint(x, markerY);
    // vertical line down to the bottom of the bar
    marker.addPoint(x, barY + 20 - 1);
    marker.addPoint(x, markerY);
    g.drawPolygon(marker);

    // filled triangle at the top of the marker
    if (withTriangle) {
      Polygon marker2 = new Polygon();
      marker2.addPoint(x, markerY);
      marker2.addPoint(pointsRight ? (x + 10) : (x - 10), markerY);
      marker2.addPoint(x, markerY + 10);
      marker2.addPoint(x, markerY);
      g.drawPolygon(marker2);
      g.fillPolygon(marker2);
    }
  }

  boolean cancelAddDelete() {
    if (mode != ScoringMode2.ADD && mode != ScoringMode2.DEL) {
      return false;
    }

    mode = ScoringMode2.NORMAL;

    infoLine1 = null;
    infoLine2 = null;
    repaint();
    return true;
  }

  public void startAdd() {
    if (!editable || !commitEdit()) {
      return;
    }
    mode = ScoringMode2.ADD;
    infoLine1 = Messages.getString("scoringwidget.info.movecursortoaddkey");
    infoLine2 = Messages.getString("scoringwidget.info.leaveaddmodewithesc");
    hoverIndex = -1;
    repaint();
  }

  public void startRemove() {
    if (!editable || !commitEdit()) {
      return;
    }
    mode = ScoringMode2.DEL;
    infoLine1 = Messages.getString("scoringwidget.info.movecursortoremovekey");
    infoLine2 = Messages.getString("scoringwidget.info.leaveremovemodewithesc");
    hoverIndex = -1;
    repaint();
  }

  int indexAt(int xSearched) {
    // This is the inverse of the score-to-x mapping. It returns the value under the cursor,
    // rounded to the tick step and capped at maxValue.
    double factor = (double) (lastWidth - 2 * originX) / scaleMax();

    int ticker;
    if (useCustomMax) {
      ticker = customMax;
    } else {
      ticker = 100;
    }

    // round the value under the cursor to the tick interval, at most maxValue
    int whatMaxSuggests = roundToStep((int) (((double) (xSearched - originX) / factor) + 0.5), ticker);
    return Math.min(whatMaxSuggests, maxValue);
  }

  /**
   * If maxValue is itself a score, one extra step is left past it so its marker and label fit.
   * Otherwise only 1 is added, so the maximum sits at the edge.
   */
  private int scaleMax() {
    // leave room behind maxValue if it is one of the scores
    final int scaleMax;
    if (scores.contains(maxValue)) {
      if (useCustomMax) {
        scaleMax = maxValue + customMax;
      } else {
        scaleMax = maxValue + 100;
      }
    } else {
      scaleMax = maxValue + 1;
    }
    return scaleMax;
  }

  /**
   *
   * @return true if edit was successful (proposed label not empty and not contained in other labels)
   */
  public boolean commitEdit() {
    if (mode != ScoringMode2.EDIT) {
      return true;
    }
    String newText = editField.getText();
    // The first four empty attempts only show a tooltip. The fifth shows a dialog and resets the
    // count.
    if (Stuff.isEmpty(newText)) {
      if (emptyAttempts < 4) {
        MessageBus.dispatch(EMPTY_NAME_TIP);
        emptyAttempts++;
      } else {
        MessageBus.dispatch(StatusMessage.NONE);
        GuiFactory.showErrorDialog(Messages.getString("scoringwidget.er.emptyname"));
        emptyAttempts = 0;
      }
      editField.requestFocusInWindow();
      return false;
    }

    emptyAttempts = 0;

    // block duplicate labels
    String oldText = labels.remove(editingIndex);
    if (labels.contains(newText)) {
      // put old text back and return
      labels.add(editingIndex, oldText);

      if (duplicateAttempts < 4) {
        MessageBus.dispatch(DUPLICATE_NAME_TIP);
        duplicateAttempts++;
      } else {
        MessageBus.dispatch(StatusMessage.NONE);
        GuiFactory.showErrorDialog(Messages.getString("scoringwidget.er.duplicatename"));
        duplicateAttempts = 0;
      }
      editField.requestFocusInWindow();
      return false;
    }

    MessageBus.dispatch(StatusMessage.NONE);

    duplicateAttempts = 0;
    labels.add(editingIndex, newText);

    // rebuild the grade labels
    boundaryX.clear();

    cancelEdit();
    // use mode to avoid that the callback triggers another commitEdit
    mode = ScoringMode2.EDIT;

    refreshComboBox();

    mode = ScoringMode2.NORMAL;
    repaint();
    fireActionEvent("commitEdit");
    return true;
  }

  /**
   * Same as {@link #commitEdit()}: ends a pending label edit.
   *
   * @return true if no edit is pending any more
   */
  public boolean stopEditing() {
    return commitEdit();
  }

  /**
   * @return whether a grade label is being edited
   */
  public boolean isCellEditing() {
    return mode == ScoringMode2.EDIT;
  }

  /**
   * @return true, if a cancel action was successfully performed
   */
  private boolean cancelEdit() {
    if (mode != ScoringMode2.EDIT) {
      return false;
    }
    mode = ScoringMode2.NORMAL;
    editField.setVisible(false);
    infoLine1 = null;
    infoLine2 = null;
    repaint();
    return true;
  }

  @SuppressWarnings("unused")
  public List<String> getLabels() {
    // A pending edit is committed before the lists are returned. If it fails, the old label is
    // returned.
    if (mode == ScoringMode2.EDIT) {
      commitEdit();
    }

    return labels;
  }

  @SuppressWarnings("unused")
  public List<Integer> getScores() {
    if (mode == ScoringMode2.EDIT) {
      commitEdit();
    }

    return scores;
  }

  /**
   * Shows the edit field over the label with the given index.
   */
  void startEditing(int markerIndex, Rectangle clipArea) {
    editField.setText(labels.get(markerIndex));
    Dimension ps = editField.getPreferredSize();
    // The field is at least 55 px wide and is shifted left so it stays inside the widget.
    int w = Math.max(55, (int) (clipArea.getWidth()) + 20);
    int h = (int) ps.getHeight();
    int x = Math.min((int) (clipArea.getMinX()) - 3, lastWidth - w - 5);
    editField.setLocation(x, (int) (clipArea.getMinY()) - 3);
    editField.setSize(new Dimension(w, h));
    editField.setVisible(true);
    editField.selectAll();
    editField.requestFocusInWindow();
    mode = ScoringMode2.EDIT;
    editingIndex = markerIndex;
  }

  /**
   * Need a short description of the mode we're in to inform user
   * about what to do in it.
   */
  void showEditHints() {
    infoLine1 = Messages.getString("scoringwidget.info.pressentertocommit");
    infoLine2 = Messages.getString("scoringwidget.info.leaveeditmodewithesc");
  }

  /**
   * Fire ActionEvent to inform listeners on a change.
   *
   * @param command   Action command
   */
  void fireActionEvent(@NonNls String command) {
    // No events are sent while listening is off, which covers model resets and combo box rebuilds.
    if (!listening) {
      return;
    }
    ActionEvent evt = new ActionEvent(this, 0, command + ": " + "edit");
    // pass to all registered listeners
    for (ActionListener listener : listeners) {
      listener.actionPerformed(evt);
    }
  }

  public void addActionListener(ActionListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  @SuppressWarnings("unused")
  public int getMaxValue() {
    return maxValue;
  }

  void updateHover(Point p) {
    // segments are checked before labels
    for (int i = 0; i < segmentBounds.size(); i++) {
      Rectangle segment = segmentBounds.get(i);
      if (segment.contains(p)) {
        pressedIndex = i;
        break;
      }
    }

    // A press on the segment after the switch counts as the segment before it. Labels are then not
    // checked.
    if (insertIndex != null && pressedIndex == insertIndex + 1) {
      pressedIndex--;
      return;
    }

    for (int i = 0; i < labelBounds.size(); i++) {
      Rectangle labelBound = labelBounds.get(i);
      if (labelBound.contains(p)) {
        pressedIndex = i;
        break;
      }
    }

    if (insertIndex != null) {
      // the switch label can't be pressed
      if (pressedIndex == insertIndex + 1) {
        pressedIndex = -1;
      }
    }
  }

  void refreshComboBox() {
    if (comboBox == null || labels == null) {
      return;
    }
    // while rebuilding the box, don't forward selection events
    boolean lastListening = listening;
    listening = false;

    comboBox.removeAllItems();

    int maxLength = 0;
    String longestLabel = "";
    for (String key : labels) {
      if (key.length() > maxLength) {
        maxLength = key.length();
        longestLabel = key;
      }
      comboBox.addItem(key);
    }

    comboBox.setPrototype(longestLabel);

    // The -1 value for "no selection" is not passed to the combo box.
    if (selectedIndex != -1) {
      comboBox.setSelectedIndex(selectedIndex);
    }

    listening = lastListening;
  }

  private static int roundToStep(int num, int step)
  {
    // Rounds to the nearest multiple of step, with halves rounding up. For example, with step 100,
    // 149 becomes 100 and 150 becomes 200.
    int half = step / 2;
    if(step - (num % step) > half)
    {
      return (num / step) * step;
    }
    else
    {
      return ((num + half) / step) * step;
    }
  }
}
