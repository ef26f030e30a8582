/*
 * Survey table whose rows after the header come in reverse order: superclass rows header, a, b, c
 * become header, c, b, a, reusing the same row arrays.
 */
package SourceFile;

import java.util.List;

public class ReversedRowsData extends SurveyResultData {

  public ReversedRowsData(final ResultAggregator tableFactory, final Question2 settings, final List<String> labels) {
    super(tableFactory, settings, labels);
  }

  @Override
  public String[][] buildTable(final ColumnMode columnMode, final ResetMode2 resetMode, final boolean addRowSums, final int minCount) {
    final String[][] backdata = super.buildTable(columnMode, resetMode, addRowSums, minCount);
    final String[][] info = new String[backdata.length][backdata[0].length];
    info[0] = backdata[0];
    for (int i = 1; i < backdata.length; i++) {
      info[i] = backdata[backdata.length - i];
    }
    return info;
  }

}
