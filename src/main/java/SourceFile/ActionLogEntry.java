/*
 * Holds one logged user action: who did it, in which area and evaluation, its purpose, and its
 * timing. The constructor turns the start and end timestamps into whole seconds and minutes, and
 * the start and optional close timestamps into whole seconds. The start time itself is not kept.
 * Equality and hashing use only user, area and evaluation id, so entries that differ only in
 * timing count as the same.
 */
package SourceFile;

import java.sql.Timestamp;

/**
 * Ein Log-Eintrag für Benutzer-Aktionen.
 */
public class ActionLogEntry {
  private User user;
  private Area2 area;
  private int evaluationId;
  // Zeit in Minuten, die die ursprüngliche Aktion gedauert hat
  private int durationMinutes;
  // Zeitpunkt, wann die originale Aktion beendet war
  private Timestamp endTime;
  private String purpose;
  private Timestamp closeTime;
  private Boolean persistent;
  private boolean finished;
  private int durationSeconds;
  private int closeSeconds;

  public ActionLogEntry(User user, Area2 area, int evaluationId, Timestamp startTime, Timestamp endTime, String purpose,
      Timestamp closeTime, boolean persistent, Boolean finished) {
    this.user = user;
    this.area = area;
    this.evaluationId = evaluationId;
    this.endTime = endTime;
    this.purpose = purpose;
    this.closeTime = closeTime;
    this.persistent = persistent;
    this.finished = finished;
    // Rounds up to whole seconds. An action of 90.2 s gives 91 seconds, and the next line then
    // gives ceil(91/60) = 2 minutes.
    this.durationSeconds = (int) Math.ceil((endTime.getTime() - startTime.getTime()) / 1000.0);
    this.durationMinutes = (int) Math.ceil(durationSeconds / 60.0);
    // Without a close time, closeSeconds keeps its default of 0; use hasCloseTime to tell this
    // apart from a real zero.
    if (closeTime != null)
      this.closeSeconds = (int) Math.ceil((closeTime.getTime() - startTime.getTime()) / 1000.0);
  }

  public User getUser() {
    return user;
  }

  public Area2 getArea() {
    return area;
  }

  public int getEvaluationId() {
    return evaluationId;
  }

  public String getPurpose() {
    return purpose;
  }

  public int getDurationMinutes() {
    return durationMinutes;
  }

  public int getCloseSeconds() {
    return closeSeconds;
  }

  public boolean hasCloseTime() {
    return closeTime != null;
  }

  /**
   * Returns epoch milliseconds, or null when no close time was given.
   */
  public Long getCloseTime() {
    return closeTime != null ? closeTime.getTime() : null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    ActionLogEntry that = (ActionLogEntry) o;

    if (evaluationId != that.evaluationId)
      return false;
    if (user != null ? !user.equals(that.user) : that.user != null)
      return false;
    if (area != null ? !area.equals(that.area) : that.area != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = user != null ? user.hashCode() : 0;
    result = 31 * result + (area != null ? area.hashCode() : 0);
    result = 31 * result + evaluationId;
    return result;
  }
}
