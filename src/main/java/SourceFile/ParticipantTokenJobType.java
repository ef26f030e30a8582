/*
 * Job factory for sending course tokens to participants. createMails reads the stored
 * ParticipantTokenConfig, loads its courses once and builds one ParticipantTokenMail per recipient
 * address, all sharing the same courses, texts and mail setting. New jobs start active and are
 * edited through ParticipantTokenJobEditor.
 */
package SourceFile;

import com.esotericsoftware.jsonbeans.Json;

import java.util.LinkedList;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class ParticipantTokenJobType implements JobFactory {
	
	
	@Override
    public String getKey() {
        return "participant_tokens";
    }
	public boolean isEnabled() {
		return true;
	}

	@Override
	public String getName() {
		return "Veranstaltungstoken an Teilnehmende senden";
	}

	@Override
	public String getDescription() {
		return "Verschickt E-Mails mit Veranstaltungstokens an Teilnehmende";
	}

	/**
	 * The icon of the other mailings to participants (see EmailWizard).
	 */
	@Override
	public String getToolbarId() {
		return "tb_login_per_mail_to_participant";
	}

	@NotNull
	@Override
	public List<MailJob> createMails(@NotNull ServerJob job) {
		final Evaluation evaluation = job.getEvaluation();

		ParticipantTokenConfig config = ParticipantTokenConfig.fromJson(job.getConfig());

		List<Course> events = StreamEx.of(config.eventIds)
			.map(Course::loadFromDB2)
			.toList();
		MailSetting mailSchedule = job.getMailSetting();
		String senderName = job.describe();
		// Each recipient gets a separate mail job, so each one generates its own token when sent.
		List<MailJob> mails = new LinkedList<>();
		for (String recipient : config.recipients) {
			mails.add(new ParticipantTokenMail(evaluation, recipient, config.subject,
					config.body, events, config.saveToLog, mailSchedule, senderName));
		}
		return mails;
	}

	@Override
	public JobEditorPanel createEditorPanel() {
		return new ParticipantTokenJobEditor();
	}

	/**
	 * Jobs of this type run from creation, unlike the inactive start of
	 * UnderevaluatedTeacherMailJob.
	 */
	@Override
	public ServerJobState getInitialState() {
		return ServerJobState.ACTIVE;
	}

	@Override
	public Evaluation resolveEvaluation(Evaluation project) {
		return project;
	}

	/**
	 * Parses the stored JSON result, then appends event info, failures and successes in that
	 * order.
	 */
	@Override
	public String describeLog(ServerJobLog log) {
		MailResult jobResult = new Json().fromJson(MailResult.class, log.getResult());
		StringBuilder sb = new StringBuilder();
		log.appendEventInfo(sb);
		jobResult.appendFailures(sb);
		jobResult.appendSuccesses(sb);
		return sb.toString();
	}

}
