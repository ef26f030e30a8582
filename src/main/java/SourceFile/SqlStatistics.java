/*
 * Holds per-SQL timing figures: how often the statement was handed out, how many rows were
 * processed, and the total, minimum and maximum time. ConnectionStatistics creates one per SQL
 * text, updates it through record and lists the objects sorted through compareTo. Equality and
 * hashing depend only on the SQL text.
 */
package SourceFile;

import java.text.DecimalFormat;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Daten für jedes verwendete SQL-Statement.
 */
class SqlStatistics implements Comparable {
  private static DecimalFormat decimalFormat = new DecimalFormat("#.00");

  @NonNls private String sql;
  private int givenOutCount;
  private int execCount;
  private long totalTime;
  private long minTime;
  private long maxTime;

  SqlStatistics(String sql) {
    this.sql = sql;
    this.givenOutCount = 0;
    this.totalTime = 0;
    // Long.MAX_VALUE is a sentinel, so the first recorded time becomes the minimum. Until then
    // toString prints this very large value.
    this.minTime = Long.MAX_VALUE;
    this.maxTime = 0;
    this.execCount = 0;
  }

  @Override
  public String toString() {
    // Integer average per handout: a total of 250 over 3 handouts gives 83, shown as "0.83".
    final long avg = givenOutCount == 0 ? 0 : totalTime / givenOutCount;
    final StringBuilder b = new StringBuilder("SQL=\"" + sql + "\"\n");
    b.append("\texec=").append(execCount);
    b.append("; givenout=").append(givenOutCount);
    // Times are divided by 100 and printed with two decimals, so 250 appears as "2.50".
    b.append("; min=").append(decimalFormat.format(minTime / 100.0));
    b.append("; max=").append(decimalFormat.format(maxTime / 100.0));
    b.append("; avg=").append(decimalFormat.format(avg / 100.0));
    b.append("; Total=").append(decimalFormat.format(totalTime / 100.0)).append(" sec)");
    return b.toString();
  }

  public void reset() {
    this.givenOutCount = 0;
    this.totalTime = 0;
    this.minTime = Long.MAX_VALUE;
    this.maxTime = 0;
    this.execCount = 0;
  }

  public void record(long timeTaken, int rowcnt) {
    givenOutCount++;
    this.execCount += rowcnt;
    totalTime += timeTaken;
    minTime = Math.min(timeTaken, minTime);
    maxTime = Math.max(maxTime, timeTaken);
  }

  /**
   * Vergleicht anhand der gesamten Ausführungszeit
   */
  public int compareByTotalTime(@NotNull SqlStatistics o) {
    // The long difference is cast to int, and ties are broken by collated comparison of the SQL
    // text. A TreeSet keeps only one of two entries that compare as equal.
    final int r = (int) (totalTime - o.totalTime);
    if (r != 0)
      return r;
    return Messages.compareCollated(sql, o.sql);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    SqlStatistics that = (SqlStatistics) o;

    if (!sql.equals(that.sql))
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    return sql.hashCode();
  }

  @Override
  public int compareTo(@NotNull Object o) {
    return compareByTotalTime((SqlStatistics) o);
  }
}
