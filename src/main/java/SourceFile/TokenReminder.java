/*
 * Job factory for course token reminders. It describes the job and creates one TokenReminderSender
 * for each selected course that has token mails and recipients. It supplies ReminderTaskBase as
 * the editor and ACTIVE as the initial state a new job shows, and it formats run logs from the
 * stored mail result.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Sends tokens by e-mail to all given events.
 */
public class TokenReminder implements JobFactory {

	/**
	 * Internal job type name
	 */
	@Override
	public String getKey() {
		return "send_token_reminder";
	}

	@Override
	public boolean supportsSchedule() {
		return true;
	}

	@Override
	public String getName() {
		return "Veranstaltungstokens";
	}

	/**
	 * Like every reminder job, with the reminder mail icon.
	 */
	@Override
	public String getToolbarId() {
		return "tb_send_reminder_mail";
	}

	@Override
	public String getDescription() {
		return "Versendet Veranstaltungstoken an alle Teilnehmenden, die den Fragebogen noch nicht beantwortet haben";
	}

	@NotNull
	@Override
	public List<MailJob> createMails(@NotNull ServerJob job) {
		ReminderSendState state = ReminderSendState.fromJson(job.getConfig());
		Evaluation context = job.getEvaluation();

		// Each saved course ID is loaded from the database, in saved order.
		List<Course> notifiedCourses = StreamEx.of(state.recipientIds)
			.map(Course::loadFromDB2)
			.toList();

		MailSetting mailSetting = job.getMailSetting();
		String desc = job.describe();

		List<MailJob> tasks = new ArrayList<>();

		for (Course evaluation : notifiedCourses) {
			// Each course is checked on its own, so a sender here only ever covers one course.
			boolean isMultipleDomains = TokenMailLog.anyHasMails(List.of(evaluation));

			if (isMultipleDomains) {
				TokenReminderSender taskTemplate = new TokenReminderSender(context, List.of(evaluation), state.extraRecipients, state.title, state.folderName, mailSetting, desc, state.checkboxSelected);

				// Calling getRecipients loads and caches the sender's token map, so empty senders
				// are dropped here and send reuses the map.
				if (!taskTemplate.getRecipients().isEmpty()) {
					tasks.add(taskTemplate);
				}
			}
		}
		return tasks;
	}

	@Override
	public JobEditorPanel createEditorPanel() {
		return new ReminderTaskBase();
	}

	@Override
	public ServerJobState getInitialState() {
		return ServerJobState.ACTIVE;
	}

	@Override
	public Evaluation resolveEvaluation(Evaluation project) {
		return project;
	}

	@Override
	public String describeLog(ServerJobLog report) {
		Json parser = new Json();

		// The log result is parsed with jsonbeans and rendered as event info, then failures, then
		// successes.
		MailResult mailResult = parser.fromJson(MailResult.class, report.getResult());

		StringBuilder sb = new StringBuilder();

		report.appendEventInfo(sb);
		mailResult.appendFailures(sb);
		mailResult.appendSuccesses(sb);

		return sb.toString();
	}

}
