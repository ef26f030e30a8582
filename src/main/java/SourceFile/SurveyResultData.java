/*
 * Holds the per-answer counts of one question, taken from a ResultAggregator, together with labels
 * and derived statistics for rendering. Each count list from the aggregator ends with its total,
 * which is split off into a field, so the kept lists hold only per-answer values. recalculate
 * refreshes the median, spread and percent statistics whenever counts or percent mode change, but
 * only for weighted questions. applySubset swaps in grouped counts and exposes a second group
 * through SubsetData, and buildTable returns a cached text table, writing grouped counts into it
 * when filtering.
 */
package SourceFile;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import one.util.streamex.IntStreamEx;

import org.apache.commons.lang3.StringUtils;

public class SurveyResultData extends DataSet {

  /**
   * Per-answer counts without the total; replaced by applySubset.
   */
  private List<Integer>    incidents;
  private List<String>     labels;
  protected Question2    settings;
  private int              modeValue = -1;
  private double           mean;
  private double           upper;
  private double           lower;
  boolean        percentMode;
  private double           percentLow;
  private double           percentHigh;
  /**
   * Answer values used as weights in the statistics; SubsetData reads this field directly, along
   * with percentMode, subsetIncidents and subsetTotal.
   */
  List<Integer> baseIncidents;
  private List<Integer>    previousIncidents;
  List<Integer> subsetIncidents;
  private int totalIncidents;
  int subsetTotal;
  private ResultAggregator tableFactory;
  /**
   * Grouped counts from the last applySubset; buildTable consumes them and resets the field to
   * null.
   */
  private List<List<Integer>> subsets;
  private String[][] cachedTable;
  private ColumnMode lastColumnMode;
  private boolean    lastTotals;
  private DataSet subsetData;

  protected SurveyResultData(final ResultAggregator tbl, final Question2 settings, final List<String> allLabels) {
    this.tableFactory = tbl;
    this.settings = settings;
    this.baseIncidents = settings.getAnswerValues();
    labels = new ArrayList<>(allLabels);
    this.loadTotals(tbl, settings);
  }

  /**
   * Numeric questions where getPosition2() minus getSortOrder() is at least 5000, and date
   * questions with at least 5000 answers, get an EndpointsData instead.
   */
  public static SurveyResultData create(final ResultAggregator tbl, final Question2 settings, final List<String> allLabels) {
    if (settings.isNumeric()) {
      if (settings.getPosition2() - settings.getSortOrder() >= 5000) {
        return new EndpointsData(tbl, settings, allLabels);
      }
    }
    if (settings.isDate()) {
      if (settings.getAnswerCount() >= 5000) {
        return new EndpointsData(tbl, settings, allLabels);
      }
    }
    return new SurveyResultData(tbl, settings, allLabels);
  }

  private void loadTotals(final ResultAggregator tbl, final Question2 settings) {
    this.incidents = tbl.countAnswers(settings, true);
    // The list ends with the total: [3, 5, 2, 10] leaves counts [3, 5, 2] and total 10. The list
    // must be mutable, or the removal throws UnsupportedOperationException.
    this.totalIncidents = this.incidents.remove(this.incidents.size() - 1);
    this.recalculate();
  }

  public void setPercentMode(final boolean percentMode) {
    if (this.percentMode == percentMode) {
      return;
    }
    this.percentMode = percentMode;
    this.recalculate();
  }

  @Override
  public List<Integer> getIntegers() {
    return this.baseIncidents;
  }

  @Override
  public int getMissingValue() {
    return this.modeValue;
  }

  @Override
  public int getInteger(final int answer) {
    return this.baseIncidents.get(answer);
  }

  List<Integer> getPreviousIncidents() {
    return previousIncidents;
  }

  @Override
  public double getMax() {
    if (percentMode) {
      return percentHigh;
    }
    // Half of upper minus lower: 4.0 and 2.0 give 1.0.
    return (upper - lower)/2;
  }

  @Override
  public int getMaxIndex() {
    if (settings.getAnswerCount() == 0) {
      return 0;
    }
    // The last answer text is the index itself when it is all digits; otherwise it is parsed from
    // its third character on, and a rest that is no integer throws NumberFormatException.
    if (settings.isNumeric()) {
      final List<String> info = settings.getAnswers();
      final String last = info.get(info.size() - 1);
      if (StringUtils.isNumeric(last)) {
        return Integer.parseInt(last);
      }
      return Integer.parseInt(last.substring(2, last.length()));
    }
    // Otherwise indices run from 0 to the answer count minus one.
    return settings.getAnswerCount() - 1;
  }


  @Override
  public int getScale() {
    return 0;
  }

  @Override
  public double getMin() {
    if (percentMode) {
      return percentLow;
    }
    return this.mean;
  }

  @Override
  public int getMinIndex() {
    if (settings.getAnswerCount() == 0) {
      return 0;
    }
    if (settings.isNumeric()) {
      final String first = settings.getAnswers().get(0);
      if (StringUtils.isNumeric(first)) {
        return Integer.parseInt(first);
      }
      return Integer.parseInt(first.substring(2, first.length()));
    }
    return 0;
  }


  @Override
  public List<Integer> getNumbers() {
    if (this.incidents == null) {
      this.loadTotals(tableFactory, settings);
    }
    return this.incidents;
  }

  @Override
  public List<String> getItems() {
    return this.labels;
  }

  @Override
  public double[] getStats() {
    if (percentMode) {
      return new double[]{percentLow, percentHigh};
    }
    return new double[]{this.mean, this.upper, this.lower};
  }

  @Override
  public boolean isFixed() {
    // Numeric questions count as fixed when they have columns, all others when weighted.
    if (settings.isNumeric()) {
      return settings.getColumns() > 0;
    }
    return settings.isWeighted();
  }

  @Override
  public int getExtraWidth() {
    return this.totalIncidents;
  }

  @Override
  public boolean isHighlighted() {
    return this.settings.isHidden2();
  }

  @Override
  public LocalDate getStartDate() {
    return DateUtils2.toLocalDate(settings.getStartDate());
  }

  @Override
  public String getPattern() {
    return this.settings.getFormat();
  }

  @Override
  public boolean isDateBased() {
    return settings.isDate();
  }

  @Override
  public boolean isDaysBased() {
    // Day-based when the format contains "TT".
    return settings.getFormat().contains("TT"); //$NON-NLS-1$
  }

  /**
   * The number of answers of the whole set (without the filtered subset).
   */
  public int getTotal() {
    return this.totalIncidents;
  }

  /**
   * Whether no filtered subset is applied or the subset holds no answers.
   */
  public boolean isSubsetEmpty() {
    return this.subsetIncidents == null || this.subsetTotal == 0;
  }

  public DataSet getSubsetData() {
    // Created on the first request while a subset exists, null before that. Afterwards the same
    // object is returned even if the subset is cleared, and it reads the current fields.
    if (subsetData == null && this.subsetIncidents != null) {
      subsetData = new SubsetData(this);
    }
    return subsetData;
  }

  public void applySubset(final QuestionnaireFilter filter) {
    // Captured only on the first call, so it keeps the counts from before any subset was applied.
    if (previousIncidents == null) {
      previousIncidents = incidents;
    }
    this.subsets = tableFactory.countByGroup(settings, filter, true);
    this.incidents = this.subsets.get(0);
    this.totalIncidents = this.incidents.remove(this.incidents.size() - 1);
    // Only a second group becomes the subset; with one group the subset is cleared and
    // isSubsetEmpty turns true.
    if (subsets.size() > 1) {
      this.subsetIncidents = this.subsets.get(1);
      this.subsetTotal = this.subsetIncidents.remove(this.subsetIncidents.size() - 1);
    } else {
      this.subsetIncidents = null;
      this.subsetTotal = 0;
    }
    this.recalculate();
  }

  private void recalculate() {
    // Non-weighted questions keep earlier values, zero at first. Percent mode updates only
    // percentLow and percentHigh, the other mode only upper and lower, which is why setPercentMode
    // recalculates on each change.
    if (settings.isWeighted()) {
      this.mean = StatisticsKt.weightedMedianRank(this.baseIncidents, this.incidents);
      this.modeValue =  StatisticsKt.medianIndex(this.incidents);
      if (percentMode) {
        percentLow = StatisticsKt.weightedMean(baseIncidents, incidents);
        percentHigh = StatisticsKt.weightedStdDev(baseIncidents, incidents);
      } else {
        this.upper = StatisticsKt.weightedLowerQuartileRank(this.baseIncidents, this.incidents);
        this.lower = StatisticsKt.weightedUpperQuartileRank(this.baseIncidents, this.incidents);
      }
    }
  }

  @Override
  public double getMean() {
    return settings.getColumns();
  }

  public boolean isPercentMode() {
    return this.percentMode;
  }

  @Override
  public boolean isLinear() {
    return settings.isRangeType() || settings.isScaled() || super.isLinear();
  }

  @Override
  public boolean isSelectable() {
    return this.settings.isRangeType();
  }


  @Override
  public String formatText(final String text) {
    if (this.settings.isNumeric() && this.settings.getPattern()!= null) {
      return Strings.fillHashes(text, this.settings.getPattern());
    }
    return super.formatText(text);
  }

  @Override
  public String formatValue(double value) {
    if (this.settings.isNumeric() && this.settings.getPatternLength() > 0) {
      // Divides by ten to the pattern length: length 2 turns 1234 into 12.34.
      value = value / Math.pow(10, this.settings.getPatternLength());
    }
    return super.formatValue(value);
  }

  @Override
  public String formatValueWithUnit(double value, final SettingsMap settings) {
    if (this.settings.isNumeric() && this.settings.getPatternLength() > 0) {
      value = value / Math.pow(10, this.settings.getPatternLength());
    }
    return super.formatValueWithUnit(value, settings);
  }


  public String[][] buildTable(final ColumnMode columnMode, final ResetMode2 reset, final boolean totals, final int minAnswers) {
    // aktuelle Tabelle holen (und ggf. neu erzeugen)
    if (reset == ResetMode2.RESET_WITH_FILTER) {
      // A filtered build needs the groups from applySubset, and subsets is cleared at the end of
      // every call, so applySubset has to run again before each filtered build.
      if (subsets == null) {
        throw new IllegalStateException("subset may not be null, when filtering");
      }
      final Table2 tbl = tableFactory.getTable(settings);
      if (columnMode == ColumnMode.ONE_COLUMN) {
        final List<Integer> subset = subsets.get(0);
        IntStreamEx.range(subset.size()).forEach(i -> tbl.setCount(i, subset.get(i)));
      } else if (columnMode == ColumnMode.TWO_COLUMNS) {
        final List<Integer> column1 = subsets.get(0);
        final List<Integer> column2 = subsets.get(1);
        IntStreamEx.range(column1.size()).forEach(i -> tbl.setCounts(i, column1.get(i), column2.get(i)));
      }
      cachedTable = tbl.toRows(columnMode, totals);
    } else if ((cachedTable == null) || (reset != ResetMode2.NONE)|| (columnMode != lastColumnMode) || (totals != lastTotals)) {
      final Table2 tbl = tableFactory.getTable(settings);
      cachedTable = tbl.toRows(columnMode, totals);
    }
    this.subsets = null;
    this.lastColumnMode = columnMode;
    this.lastTotals = totals;
    return cachedTable;
  }

  public Table2 createTableFor(final Question2 row) {
    return tableFactory.getTable(row);
  }

}
