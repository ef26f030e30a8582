package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ParticipantTimeCalculator {
  /**
   * Milliseconds per minute: 1,000 milliseconds per second and 60 seconds
   * per minute.
   */
  public static long MILLIS_PER_MINUTE = 1000 * 60;

  /**
   * One slot per participant. With staggering, each group of 10 is shifted 1000 ms past the
   * previous one: for size 25, participants 0-9 keep the given times, 10-19 get +1 s and 20-24 get
   * +2 s.
   */
  public static List<ParticipantTime> createSlots(int size,
      Date startDate,
      Date endDate,
      int lasting,
      boolean staggeredStartEnd) {

    long staggerFactor = staggeredStartEnd ? 1000 : 0;

    // Calculate time slots.
    // For each group of 10 participants, we use new
    // start and end times.
    List<ParticipantTime> result = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      // For indexes not divisible by 10 this slot reuses the current group's dates.
      ParticipantTime time = new ParticipantTime(startDate, endDate, lasting);
      // Evaluate in packages of 10 people.
      if (i % 10 == 0) {
        // The first group keeps the given dates unshifted.
        if (i / 10 > 0) {
          // Move by the stagger factor in case of previous groups.
          startDate = new Date(startDate.getTime() + staggerFactor);
          endDate = new Date(endDate.getTime() + staggerFactor);

        }
        time = new ParticipantTime(startDate, endDate, lasting);
      }
      result.add(time);
    }
    return result;
  }

  public static String formatSlot(Date start, Date end, int lastingInMinutes) {
    return Stuff.formatStoredTimestamp(start)
        + "," + Stuff.formatStoredTimestamp(end)
        + "," + lastingInMinutes * 60;
  }

  /**
   * The id under which the server knows the participant: the database id of its course.
   */
  public static int participantId(Course participant) {
    return participant.getIdChecked();
  }

  /**
   * One entry of the participant times sent to the server, in the form of {@link #formatSlot}:
   * participant id, time and duration in seconds.
   */
  public static String buildEntry(int participantId, Date time, int lastingInMinutes) {
    return participantId
        + "," + Stuff.formatStoredTimestamp(time)
        + "," + lastingInMinutes * 60;
  }

  public static int getAdditionalMinutes(Course course) {
    // A null from Stuff.toIntegerOrNull counts as zero extra minutes.
    Integer additionalMinutes = Stuff
        .toIntegerOrNull(
            course.getExtAtt(
                EvaluationOption.KLAUS_ADDITIONAL_MINUTES));
    if (additionalMinutes != null) {
      return additionalMinutes;
    } else {
      return 0;
    }
  }

  public static long getAdditionalMillis(Course course) {
    // The multiplication is done in long: 15 minutes give 900000 ms.
    return getAdditionalMinutes(course) * MILLIS_PER_MINUTE;
  }

  public static Date getStartTime(Course course) {
    // A per-course online date overrides the evaluation-wide setting.
    return course.getOnlineStartDate() != null
        ? course.getOnlineStartDate()
        : ExamSettings.getStartDate(course.getEvaluation());
  }

  public static Date getEndTime(Course course) {
    return course.getOnlineFinishDate() != null
        ? course.getOnlineFinishDate()
        : ExamSettings.getEndDate(course.getEvaluation());
  }

  @NotNull
  private static String getParticipantTimePart(int index, String participantTime)
      throws DataException {

    // Expects exactly three comma-separated parts: start, end and duration in seconds, as written
    // by formatSlot.
    String[] parts = participantTime.split(",");
    if (parts.length != 3) {
      throw new DataException("bad participant times: " + participantTime);
    }

    return parts[index];
  }

  @NotNull
  private static Date parseParticipantTime(int index, String participantTime)
      throws DataException {

    String part = getParticipantTimePart(index, participantTime);
    Date result = Stuff.parseStoredTimestamp(part);
    // An unparsable part is reported as a DataException instead of being returned as null.
    if (result == null) {
      throw new DataException("bad participant time: " + part);
    }
    return result;
  }

  @NotNull
  public static Date parseStartTime(String participantTime)
      throws DataException {

    return parseParticipantTime(0, participantTime);
  }

  @NotNull
  public static Date parseEndTime(String participantTime)
      throws DataException {

    return parseParticipantTime(1, participantTime);
  }

  /**
   * Returns the first reason the action is unavailable, or null when it is available. Checks run
   * in order: empty selection, exam not yet online, end date passed, a course flagged by Stuff.isEmptyText
   * on its KLOPS_TOKEN, then the result of buildTabs.
   */
  public static String checkAvailability(List<Course> courses) {
    if (courses == null || courses.isEmpty()) {
      return "Nichts ausgewählt.";
    }

    // Only the first course's evaluation supplies the end date for the whole selection.
    Evaluation evaluation = courses.get(0).getEvaluation();
    if (KlausApplication.getExamState() == ExamPhase.NEW) {
      return "Prüfung wurde noch nicht online gestellt.";
    }

    Date end = ExamSettings.getEndDate(evaluation);
    if (end != null && end.before(new Date())) {
      return "Prüfungs-End-Datum ist bereits überschritten.";
    }

    for (Course course : courses) {
      if (Stuff.isEmptyText(course.getExtAtt(EvaluationOption.KLOPS_TOKEN))) {
        return "Nur für Prüflinge, die bereits auf den Server geladen sind, verfügbar.";
      }
    }

    if (OnlineServerSettingsPage.getLoginUrlWarning() != null) {
      return OnlineServerSettingsPage.getLoginUrlWarning();
    }
    return null;
  }

  public static void markUpdated(Course course) {
    // Records the current time as the course's last server update.
    course.setExtAtt(EvaluationOption.KLAUS_LAST_KLOPS_UPDATE,
        Stuff.toTimestampText(new Date()));
  }

  public static List<String> toSlotStrings(List<ParticipantTime> list) {
    return list.stream()
        .map(ParticipantTime::serialize)
        .collect(Collectors.toList());
  }

}
