/*
 * Presents the filtered subset of a SurveyResultData as a DataSet of its own: counts, total and
 * statistics come from the source's subset fields, while labels, index range, format and flags are
 * delegated to the source. Statistics are computed on every call from the current fields, so they
 * follow later applySubset calls without a rebuild.
 */
package SourceFile;

import java.time.LocalDate;
import java.util.List;

class SubsetData extends DataSet {

  final SurveyResultData source;

  SubsetData(final SurveyResultData source) {
    super();
    this.source = source;
  }

  @Override
  public List<Integer> getIntegers() {
    return this.source.getIntegers();
  }

  @Override
  public int getMissingValue() {
    return StatisticsKt.medianIndex(source.subsetIncidents);
  }

  @Override
  public double getMax() {
    if (source.percentMode) {
      return StatisticsKt.weightedStdDev(source.baseIncidents, source.subsetIncidents);
    }
    // Half the distance between the two weighted quartile ranks; abs makes the order irrelevant,
    // so ranks 2 and 5 give 1.5.
    return Math.abs(upperBound() - lowerBound()) / 2;
  }

  @Override
  public int getMaxIndex() {
    return source.getMaxIndex();
  }

  @Override
  public int getScale() {
    return source.getScale();
  }

  @Override
  public double getMin() {
    // Percent mode pairs the weighted mean with the standard deviation from getMax; otherwise the
    // weighted median rank pairs with the quartile spread.
    if (this.source.percentMode) {
      return StatisticsKt.weightedMean(source.baseIncidents, source.subsetIncidents);
    }
    return StatisticsKt.weightedMedianRank(source.baseIncidents, source.subsetIncidents);
  }

  @Override
  public int getMinIndex() {
    return source.getMinIndex();
  }

  @Override
  public List<Integer> getNumbers() {
    return this.source.subsetIncidents;
  }

  @Override
  public List<?> getItems() {
    return this.source.getItems();
  }

  @Override
  public double[] getStats() {
    if (source.percentMode) {
      return new double[]{getMin(), getMax()};
    }
    // Same order as SurveyResultData.getStats: median rank, then the weighted lower-quartile rank,
    // then the weighted upper-quartile rank.
    return new double[]{getMin(), upperBound(), lowerBound()};
  }

  @Override
  public boolean isFixed() {
    return source.isFixed();
  }

  @Override
  public int getExtraWidth() {
    // The subset total that applySubset strips from the end of the subset counts.
    return this.source.subsetTotal;
  }

  @Override
  public boolean isHighlighted() {
    return source.isHighlighted();
  }

  private double lowerBound() {
    return StatisticsKt.weightedUpperQuartileRank(this.source.baseIncidents, this.source.subsetIncidents);
  }

  private double upperBound() {
    return StatisticsKt.weightedLowerQuartileRank(this.source.baseIncidents, this.source.subsetIncidents);
  }

  @Override
  public double getMean() {
    return source.getMean();
  }

  @Override
  public boolean isSelectable() {
    return source.isSelectable();
  }

  @Override
  public boolean isSortable() {
    return source.isSortable();
  }

  @Override
  public boolean isDateBased() {
    return source.isDateBased();
  }

  @Override
  public boolean isDaysBased() {
    return source.isDaysBased();
  }

  @Override
  public String getPattern() {
    return source.getPattern();
  }

  @Override
  public LocalDate getStartDate() {
    return this.source.getStartDate();
  }

}
