/*
 * Background task that restarts an online exam in four steps. It unlinks the existing one, resets
 * fixed start and end times from now, recreates the exam for the filtered participants, then opens
 * its login URL in the browser. The database, exam model and default variables are captured once
 * in the constructor and shared by both sub-tasks. The sub-tasks run inside execute with their own
 * preExecute/execute pairs, and their errors are routed to showError. Progress is reported at 10,
 * 30, 40, 60 and 90 percent.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.gui.Main;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.TemporalAmount;
import java.util.Date;
import java.util.HashMap;
import java.util.StringJoiner;

import org.apache.commons.lang3.exception.ExceptionUtils;

class OnlineExamRestartAction extends ActionTask {

   private final Evaluation session;
   private final FragenkatalogQuestionCatalog settings;
   private final HashMap<String, String> options;

   /**
    * Offset from execution time to the exam start.
    */
   private final TemporalAmount delay;
   /**
    * Exam length in minutes, used both for the end time and the stored duration.
    */
   private final int minutes;

   private final ResetExamAction unlinkAction;
	private final CreateExamTask onlineCheck;

   public OnlineExamRestartAction(final TemporalAmount delay, final int minutes) {
      this.delay = delay;
      this.minutes = minutes;

      this.session = Application.getDatabase();
      this.settings = KlausApplication.getExamModel();
      this.options = KlausApplication.getDefaultVariables();

      unlinkAction = new UnlinkOnlineExamAction(this);

      // The reset is restricted to unlinking the online exam.
      unlinkAction.setMode(ExamResetMode.UNLINK_ONLINE_EXAM);
      unlinkAction.setErrorListener(this::showError);

      onlineCheck = new CreateExamTask(session, settings, options);
      onlineCheck.setErrorListener(this::showError);
   }

   /**
    * Order matters: the old exam must be unlinked and cleared before timing and participants are
    * written and the new exam is created.
    */
   @Override
   public void execute() throws DataException {
   	// bereits eingestellte Daten rausnehmen

      fireProgress(10, unlinkAction.getName(), unlinkAction.getName());

      unlinkAction.preExecute();
      unlinkAction.execute();

      KlausApplication.clearOnlineExam();

      fireProgress(30, unlinkAction.getName(), unlinkAction.getName() + " fertig");

      // Zeit und Dauer neu setzen
      final Date startDate = Date.from(Instant.now().plus(delay));

      // The end follows from the start. For example, a delay of 5 minutes and minutes = 90 give a
      // start 5 minutes after execution and an end 95 minutes after it.
      final Date endDate = Date.from(startDate.toInstant().plus(Duration.ofMinutes(minutes)));
      ExamSettings.setTiming(ExamTimeMode.FIXED, session);
      ExamSettings.setStartDate(startDate, session);
      ExamSettings.setEndDate(endDate, session);
      ExamSettings.setDuration(minutes, session);

      // Teilnehmer neu setzen
      fireProgress(40, onlineCheck.getName(), unlinkAction.getName());


		// Participants are fetched at execution time, not in the constructor, so the current
		// filter applies.
		onlineCheck.setParticipants(KlausApplication.getFilteredParticipants());
      onlineCheck.preExecute();
      onlineCheck.execute();

      fireProgress(60, onlineCheck.getName(), onlineCheck.getName() + " fertig");

      // Cached scores belong to the replaced exam and are dropped.
      ScoreCache.clearCache();

      Main.markDocumentModified();

      final String url = ExamSettings.loginUrl.buildLoginUrl(session);
      fireProgress(90, "Browser öffnen", "öffne " + url);

      final boolean openUrlSuccess = Stuff.openBrowser(url);

      // A failed browser launch is reported but does not fail the task.
      if (!openUrlSuccess) {
         showError("Konnte Browser nicht öffnen.", null);
      }
   }

   @Override
   public String getName() {
      return "Onlineprüfung neu starten";
   }

   @Override
   public DuplexMode progressDialogLevel() {
      return DuplexMode.SINGLE;
   }

   /**
    * Builds an HTML message from an optional text and an optional exception with its stack trace.
    * When both are absent, the joiner's empty value shows a bare "Fehler" paragraph.
    */
   private void showError(final String message, final Throwable t) {
      final StringJoiner joiner = new StringJoiner("\n").setEmptyValue(HtmlTags.wrapParagraph("Fehler"));

      if (!Stuff.isEmpty(message)) {
         joiner.add(HtmlTags.wrapParagraph(message));
      }

      if (t != null) {
         joiner.add(HtmlTags.wrapH4(t.getMessage()) + "<pre>" + ExceptionUtils.getStackTrace(t) + "</pre>");
      }

      SwingHelpers.showErrorDialog("Ups", HtmlTags.wrapHtml(joiner.toString()));
   }

}
