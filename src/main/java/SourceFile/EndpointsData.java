package SourceFile;

import java.util.List;

/**
 * reduziert bei übergroßen Fragen die Anzahl der Antwortmöglichkeiten beim Survey
 * Entfernt alle Punkte außer Anfang und Ende
 */
public class EndpointsData extends SurveyResultData {

  protected EndpointsData(final ResultAggregator tbl, final Question2 settings, final List<String> allLabels) {
    super(tbl, settings, allLabels);

  }

  /**
   * Returns only the first and last entries; an empty source list throws.
   */
  @Override
  public List<?> getList() {
    final List<?> source = super.getList();
    return List.of(source.get(0), source.get(source.size() - 1));
  }

  @Override
  public int getSampleCount() {
    return super.getSampleCount();
  }

  @Override
  public boolean isSortable() {
    return true;
  }

}
