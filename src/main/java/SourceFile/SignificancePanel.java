/*
 * A chart panel for one question that compares its answers with a filtered subset. The header
 * shows a significance icon and the footer a divergence icon. Filter events pick a renderer by
 * grouping type and recompute the subset data, the significance and the divergence. Display
 * options switch chart labels and whether the reference subset is drawn. Each panel keeps its
 * current display value counted in the selector, removing the old value before adding the new one.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Das Panel, das eine Chart und ein paar Indikatoren für eine Frage-Antwort-Kombination darstellt.
 * Unterstützt verschiedene Modi (Anzeigen von Referenz- und Gruppengrößen, Gegenüberstellung von zwei Gruppen)
 *
 */

public class SignificancePanel extends QuestionPanel4 implements GroupSelectionListener, DisplayController {

  private static final Logger LOGGER = Logger.getLogger(SignificancePanel.class.getName());

  /**
   * Current significance result. It starts as PValue(-42, false), the same value that is set when
   * the computation fails.
   */
  private PValue p;
  /**
   * Replaced whenever the grouping type changes; the constructor starts with a histogram renderer.
   */
  private HistogramRenderer3 renderer;
  private boolean showReference;
  private boolean twoGroups;
  private GroupingType groupMode;
  private JLabel label;
  /**
   * The value currently counted in the selector. -1 means nothing has been counted yet, so nothing
   * is decremented.
   */
  private double displayValue;
  private JLabel footerLabel;
  /**
   * Stays NULL until a significant result with subset data sets a direction. NULL shows no icon
   * and no tooltip.
   */
  private Divergence divergence = Divergence.NULL;
  /**
   * Set in createFooter. Every footer icon update uses this quality.
   */
  private Quality iconSize;
  /**
   * One column for one-group filtering, and two columns for every other grouping type once a
   * filter event has been handled.
   */
  private ColumnMode columnMode = ColumnMode.ONE_COLUMN;
  private static final ImageIcon NOT_COMPARABLE_ICON = ImageLoader.loadIcon("dd_sig_unvergleichbar");

  /**
   *
   * @param question Die Questions, deren Antworten dargestellt werden sollen
   * @param results das DataModel
   * @param fontSize die Grundschriftgröße
   */
  public SignificancePanel(Question2 question, ResultAggregator results, int fontSize) {
    super(question, results, 300, fontSize);
    this.renderer = new HistogramRenderer2(ChartStyles.getPrimaryChartOptions(), getDefaultFont());
    displayValue = -1;
    // The full data is built right away; subset data only appears once applyFilter has run.
    data = SurveyResultData.create(results, question, question.getLabels());
    p = new PValue(-42, false);
    footerLabel = new JLabel();
  }

  @Override
  protected JComponent createContent() {
    JPanel content = new ChartPaintPanel(this);
    content.setOpaque(false);
    return content;
  }

  @Override
  protected JComponent createHeader() {
    // The header starts with the low-quality icon of the initial p-value; updateSignificance
    // replaces it later.
    label = new JLabel(p.getLowIcon(), SwingConstants.CENTER);
    label.setToolTipText(p.toString());
    return label;
  }

  @Override
  protected JComponent createFooter() {
    // Fixes the footer quality at LOW before the first icon is set.
    iconSize = Quality.LOW;
    footerLabel.setIcon(divergence.iconFor(iconSize));
    footerLabel.setToolTipText(divergence.getTooltip());
    return footerLabel;
  }

  @Override
  public void updateVisibility(boolean[] showSignificance) {
    // Visibility is looked up by the index of the current significance level, so showSignificance
    // must hold an entry for every level Significance.indexOfLevel can return.
    setVisible(!survey.isHidden() && showSignificance[Significance.indexOfLevel(p.getLevel())]);
  }

  /**
   * Draws the header's significance icon and, when a divergence icon exists, the divergence icon
   * below it. Both are sized from the NONE divergence icon. With a zero-width legend no bounds are
   * computed, and the header label is painted with null bounds.
   */
  @Override
  public void paintLegend(Graphics2D g2d, Quality quality) {
    Dimension legendSize = getLegendSize(quality);
    Icon iconImage = null;
    Rectangle iconBounds = null;
    Rectangle iconBounds2 = null;
    if (legendSize.width != 0) {
      iconImage = divergence.iconFor(quality);

      Icon signIcon = p.getIcon(quality);
      if (signIcon != null) {
        int iconWidth = signIcon.getIconWidth();
        int iconHeight = signIcon.getIconHeight();
        iconBounds = new Rectangle();
        // The significance icon is drawn at 70% size and centered over the NONE icon's width. For
        // example, a 40x20 icon becomes 28x14, and over a 36-pixel-wide NONE icon it starts at x =
        // 4.
        iconBounds.height = (int) (iconHeight * 0.7f);
        iconBounds.width = (int) (iconWidth * 0.7f);
        Icon sigIcon = Divergence.NONE.iconFor(quality);
        if (sigIcon == null) {
          // Both sets of bounds depend on the NONE icon, so a missing NONE icon stops painting
          // with an exception.
          throw new IllegalStateException("Couldn't find icon for Divergence.NONE");
        }
        iconBounds.x = (sigIcon.getIconWidth() - iconBounds.width) / 2;
        // The divergence icon sits 4 pixels below the shrunken significance icon, at the NONE
        // icon's full size.
        iconBounds2 = new Rectangle(0, iconBounds.height + 4, sigIcon.getIconWidth(), sigIcon.getIconHeight());
      }
    }

    paintLabelIcon(g2d, iconBounds, label);
    if (iconImage != null) {
      paintLabelIcon(g2d, iconBounds2, new JLabel(iconImage));
    }
  }

  @Override
  public Dimension getIconSize(Quality quality) {
    return PValue.iconSize(quality);
  }

  @Override
  public void paintContent(Graphics2D g2, Dimension bounds) {
    DataSet other = null;
    // The subset is drawn next to the full data only when the reference is switched on or the
    // filter compares two groups.
    if (showReference || twoGroups) {
      other = data.getSubsetData();
    }
    // Per-answer detail is drawn only when the subset has data.
    renderer.setOption(ColorKey.DETAIL_VISUALIZE_ANSWERS, !data.isSubsetEmpty());
    renderer.paint(g2, bounds, data, other, null, null, null, null);
  }

  @Override
  public void paintTo(Graphics2D g2) {
    paintContent(g2, getContentSize());
  }

  @Override
  public void onChange(QuestionnaireFilter filter) {
    // Replays each question already in the filter as an addition, then listens for later changes.
    for (Iterator<Question2> it = filter.questionIterator(); it.hasNext(); ) {
      onQuestionAdded(filter, it.next());
    }
    filter.addListener(this);
    // Set after the replay, so it matches the filter even if onQuestionUpdated had reset it.
    twoGroups = filter.getGroupingType() == GroupingType.TWO_GROUPS;
  }

  @Override
  public void onQuestionAdded(QuestionnaireFilter filter, Question2 question) {
    // An event about the panel's own question is ignored.
    if (question == getSurvey()) {
      return;
    }

    onQuestionUpdated(filter, question);
  }

  @Override
  public void onQuestionUpdated(QuestionnaireFilter filter, Question2 question) {
    // Acts only while the filter does not contain this panel's question and the event concerns a
    // different question.
    if (!filter.containsQuestion(getSurvey()) && !getSurvey().equals(question)) {
      // A new renderer is created only when the grouping type differs from the last one seen, so
      // repeated events keep the options applyOptions set on the current renderer.
      if (filter.getGroupingType() != groupMode) {
        groupMode = filter.getGroupingType();
        twoGroups = false;
        if (groupMode == GroupingType.TWO_GROUPS) {
          this.twoGroups = true;
          this.renderer = new AnswerVisualizationRenderer(ChartStyles.getTwoGroupOptions(), getDefaultFont());
        }
        else if (groupMode == GroupingType.ONE_GROUP) {
          this.renderer = new AnswerBarRenderer(ChartStyles.getPrimaryAndSecondaryOptions(), getDefaultFont());
        }
        else {
          this.renderer = new HistogramRenderer2(ChartStyles.getPrimaryChartOptions(), getDefaultFont());
        }
      }
      // For example, ONE_GROUP gives one column, and TWO_GROUPS or GROUPS_FLEXIBLE give two.
      columnMode = (groupMode == GroupingType.ONE_GROUP) ? ColumnMode.ONE_COLUMN : ColumnMode.TWO_COLUMNS;
      applyFilter(filter);
      invalidate();
      repaint();
    }
  }

  @Override
  public void onQuestionRemoved(QuestionnaireFilter filter, Question2 question) {
    // A removal takes the same path as an update, so the data and significance follow the filter's
    // remaining questions.
    onQuestionUpdated(filter, question);
  }

  @Override
  public void onEditableChanged(QuestionnaireFilter filter, boolean editable) {
  }

  /**
   * Applies the filter as the data subset, then refreshes the table and the significance. A
   * failure in either step is logged and does not stop the next one, so a table error still lets
   * the significance update.
   */
  private void applyFilter(QuestionnaireFilter filterSpecification) {
    if (filterSpecification == null) {
      LOGGER.log(Level.SEVERE, "QuestionDataFilterer called with filter == null");
      return;
    }

    data.applySubset(filterSpecification);
    try {
      refreshTable();
    }
    catch (Throwable e) {
      LOGGER.log(Level.SEVERE, "updateTableComponent() failed with exception", e);
    }

    try {
      updateSignificance(filterSpecification);
    }
    catch (Throwable e) {
      LOGGER.log(Level.SEVERE, "updateSignificance() failed with exception", e);
    }
  }

  protected void updateSignificance(QuestionnaireFilter filterSpecification) {
    // Signifikanz ermitteln
    try {
      p = getSettings().computeSignificance(getSurvey(), filterSpecification);

      label.setIcon(p.getLowIcon());
      label.setToolTipText(p.toString());

      // The old value leaves the selector before the new one is counted, so this panel is counted
      // only once.
      if (displayValue != -1 && selector != null) {
        selector.decrement(displayValue);
      }
      // The counted value comes from the p-value, or from the NOT_COMPARABLE threshold when p is
      // null.
      displayValue = (p != null) ? p.getDisplayValue() : Significance.NOT_COMPARABLE.getThreshold();
      if (selector != null) {
        selector.increment(displayValue);
      }

      // Divergence depends on p.isSignificant, so it runs after p has been replaced.
      updateDivergence();
    }
    catch (StatisticsException e) {
      // The placeholder p-value replaces the previous result, and no divergence is shown.
      p = new PValue(-42, false);
      divergence = Divergence.NULL;
      footerLabel.setIcon(divergence.iconFor(iconSize));
      footerLabel.setToolTipText(divergence.getTooltip());
      ImageIcon icon = NOT_COMPARABLE_ICON;
      label.setIcon(icon);
      label.setToolTipText("Signifikanz kann nicht berechnet werden");

      if (displayValue != -1 && selector != null) {
        selector.decrement(displayValue);
      }
      // -42 is counted for a failed computation. Since it differs from -1, the next update
      // decrements it.
      displayValue = -42;
      if (selector != null) {
        selector.increment(displayValue);
      }
    }
    catch (SignificanceLevelException e) {
      // When computeSignificance throws this, p, the icons and the selector count keep their
      // previous state.
      LOGGER.log(Level.SEVERE, "trying to compute significance with wrong filter", e);
    }
  }

  /**
   * Compares the mean of the full data with the mean of the subset; both sums are divided by the
   * full data's total.
   */
  private void updateDivergence() {
    DataSet subsetData = data.getSubsetData();
    // Without subset data, the divergence and the footer stay unchanged.
    if (subsetData != null) {
      double mean = data.getStats()[0] / data.getTotal();
      double mean2 = subsetData.getStats()[0] / data.getTotal();
      DecimalFormat formatter = new DecimalFormat("#0.0#");
      // A direction is shown only when the ddShowDivergence setting is on, the result is
      // significant, and the two means are not both zero.
      if (Config.isEnabled("ddShowDivergence") && p.isSignificant() && !(mean == 0 && mean2 == 0)) {
        // Means that format the same count as NONE; for example, 2.304 and 2.3 both format as 2.3.
        // Otherwise the result is LEFT when the full mean is smaller and RIGHT when it is larger.
        if (formatter.format(mean).equals(formatter.format(mean2))) {
          divergence = Divergence.NONE;
        }
        else if (mean < mean2) {
          divergence = Divergence.LEFT;
        }
        else {
          divergence = Divergence.RIGHT;
        }
      }
      else {
        divergence = Divergence.NULL;
      }
      footerLabel.setIcon(divergence.iconFor(iconSize));
      footerLabel.setToolTipText(divergence.getTooltip());
    }
  }

  @Override
  public void applyOptions(DisplayOptions options) {
    // showReference takes effect on the next paint, through paintContent.
    showReference = options.getShowReference();
    renderer.setOption(ColorKey.HISTO_PRINT_N, options.getShowCount());
    renderer.setOption(ColorKey.HISTO_PRINT_NZ, options.getShowNonResponses());
    renderer.setOption(ColorKey.HISTO_PRINT_PERCENT_PER_ANSWER, options.getShowPercent());
    // The divergence option switches the data's percent mode, and the divergence is then
    // recomputed from that data.
    data.setPercentMode(options.getShowDivergence());
    updateDivergence();
    validate();
    repaint();
  }

  @Override
  public boolean isSupported(String featureName) {
    // Every feature name is reported as supported.
    return true;
  }

  @Override
  public ColumnMode getColumnLayout() {
    return columnMode;
  }

    @Override
    public SurveyResultData getTableModel() {
        return data;
    }
}
