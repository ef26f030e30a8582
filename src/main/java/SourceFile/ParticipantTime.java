/*
 * Holds one participant's exam window, a start and end date plus a duration in minutes, and writes
 * it as the comma-separated text start,end,seconds in the stored-timestamp format.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;

public class ParticipantTime {
  private Date start;
  private Date end;
  private int durationMinutes;

  public ParticipantTime(
      Date start,
      Date end,
      int lastingInMinutes) {
    this.start = start;
    this.end = end;
    this.durationMinutes = lastingInMinutes;

  }

  /**
   * The duration is kept in minutes but written in seconds, so 90 minutes becomes 5400.
   */
  public String serialize() {
    return Stuff.formatStoredTimestamp(start)
        + "," + Stuff.formatStoredTimestamp(end)
        + "," + durationMinutes * 60;
  }

  /** Same as {@link #serialize()}. */
  public String format() {
    return serialize();
  }

  public void setStart(Date start) {
    this.start = start;
  }

  /**
   * Start must have been set: a null start throws NullPointerException here, as a null end does in
   * getEndMillis.
   */
  public long getStartMillis() {
    return start.getTime();
  }

  public void setEnd(Date end) {
    this.end = end;
  }

  public void setDurationMinutes(int durationMinutes) {
    this.durationMinutes = durationMinutes;
  }

  /** Same as {@link #setDurationMinutes(int)}: the whole time the participant gets, extra time included. */
  public void setExtraDuration(int durationMinutes) {
    setDurationMinutes(durationMinutes);
  }

  public long getEndMillis() {
    return end.getTime();
  }
}
