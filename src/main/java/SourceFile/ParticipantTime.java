package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;

/**
 * One participant's time window, serialized as start,end,duration in seconds.
 */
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

  public String serialize() {
    // Minutes are written as seconds, e.g. 90 becomes 5400.
    return Stuff.l(start)
        + "," + Stuff.l(end)
        + "," + durationMinutes * 60;
  }

  public void setEnd(Date end) {
    this.end = end;
  }

  public void setDurationMinutes(int durationMinutes) {
    this.durationMinutes = durationMinutes;
  }

  public long getEndMillis() {
    return end.getTime();
  }
}
