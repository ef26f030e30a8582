/*
 * Builds token reminder mails for a job, one sender per authentication domain of the job's
 * evaluation. The evaluation is reloaded and its domain counts are read. A domain yields a
 * TokenReminderSender only when the job's saved course IDs match that domain's courses and those
 * courses have token mails. Senders that end up without recipients are dropped.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class MultiVaTokenReminder extends TokenReminder {

	@Override
	public String getName() {
		return "send_multi_va_token_reminder";

	}

	@Override
	@NotNull
	public List<MailJob> createMails(@NotNull ServerJob job) {
		ReminderSendState state = ReminderSendState.fromJson(job.getConfig());
		Evaluation project = job.getEvaluation();
		MailSetting mailSetting = job.getMailSetting();
		String jobInfo = job.describe();
		project.reload();

		Map<AuthDomain, Integer> authDomainCounts = project.getAuthDomainCounts();

		List<MailJob> tasks = new ArrayList<>();

		if (!authDomainCounts.isEmpty()) {
			for (Map.Entry<AuthDomain, Integer> authDomainIntegerEntry : authDomainCounts.entrySet()) {

				List<Course> courses = authDomainIntegerEntry.getKey().getCourses();
				List<Integer> recipientIds = StreamEx.of(courses).map(Course::getIdChecked).toList();

				// The saved IDs must equal the domain's course IDs as an ordered list: saved [3,
				// 5] matches courses with IDs [3, 5] but not [5, 3] or [3, 5, 7]. A count of zero
				// also rejects the domain.
				boolean isMultipleDomain = authDomainIntegerEntry.getValue() > 0 && state.recipientIds.equals(recipientIds);

				boolean eventsHaveMails = TokenMailLog.eventsHaveMails(courses);

				if (isMultipleDomain && eventsHaveMails) {

					TokenReminderSender taskTemplate = new TokenReminderSender(project, courses, state.extraRecipients, state.title, state.folderName, mailSetting, jobInfo, state.checkboxSelected);

					// Calling getRecipients loads and caches the sender's token map here, so send
					// later reuses it.
					if (!taskTemplate.getRecipients().isEmpty()) {
						tasks.add(taskTemplate);
					}
				}
			}
		}
		return tasks;
	}

	@Override
	public JobEditorPanel createEditorPanel() {
		return new MultiVaTokenReminderTask();
	}

}
