/*
 * Sends one mail carrying a freshly generated token to a single address. send generates one
 * multi-course token for the auth domain of the given courses and fills the token, the token link
 * and the evaluation placeholders into subject and body, adding course placeholders only for a
 * single course, and then sends. After a send that kept recipients, it marks the mail setting
 * successful and may write a token mail log entry.
 */
package SourceFile;

import lombok.SneakyThrows;
import de.talvano.common.Stuff;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ParticipantTokenMail implements MailJob {
	
	private final String recipient;
	private final String subjectTemplate;
	private final String bodyTemplate;
	private final List<Course> events;
	private final Evaluation term;
	private final boolean logEnabled;
	private final MailSetting progress;
	private final String senderName;
	

	public ParticipantTokenMail(Evaluation term, String recipient, String subjectTemplate, String bodyTemplate,
			List<Course> events, boolean logEnabled, MailSetting progress, String senderName) {
		this.recipient = recipient;
		this.subjectTemplate = subjectTemplate;
		this.bodyTemplate = bodyTemplate;
		// Copied so later changes to the caller's list do not affect this mail.
		this.events = new ArrayList<>(events);
		this.term = term;
		this.logEnabled = logEnabled;
		this.progress = progress;
		this.senderName = senderName;
	}

	/**
	 * No single course id belongs to this mail.
	 */
	@Override
	@Nullable
	public Integer getId() {
		return null;
	}

	@Override
	@SneakyThrows
	public MailJobResult send(ProgressReporter2 listener) throws ImportException {
		List<String> to = List.of(recipient);
		CancelableMailSendJob mailSender = new CancelableMailSendJob(this.progress, listener);
		mailSender.setRecipients(to);
		mailSender.formatAddress(this.senderName);
		mailSender.setProgressListener(listener.getProgressListener());
		
		TokenListGenerator gen = new TokenListGenerator();
		gen.setAuthDomain(AuthDomain.findSingleForCourses(events), this.term, CodeplanScope.MULTI_VA);
		gen.setTokenCount(1);
		
		gen.execute();
		
		// Only one token was requested, so the first row is the one that gets mailed.
		TokenEntry entry = gen.tokenRowIterator(false).next();
		AccessToken at = entry.getTokenRecord();
		String tokenText = entry.getTokenText();
		String tokenPrefix = entry.getTokenPrefix();
		
		String tokenlink = PortalOptionsPage.translate(at, this.term.getLanguageId());
		
		String subject = Stuff.replacePlaceholder(Stuff.replacePlaceholder(subjectTemplate, "tokenlink", tokenlink), "token", at.getTextrep());
		String filledSubject = SettingSupport.fillEvaluation(this.term, subject);
		// Course placeholders are filled only when exactly one course is given; with more, there
		// is no single course to fill them from.
		if (events.size() == 1) {
			filledSubject = SettingSupport.fillSurvey(events.get(0), filledSubject);
		}
		mailSender.setSubject(filledSubject);
		String body = Stuff.replacePlaceholder(Stuff.replacePlaceholder(bodyTemplate, "tokenlink", tokenlink), "token", at.getTextrep());
		String filledBody = SettingSupport.fillEvaluation(this.term, body);
		if (events.size() == 1) {
			filledBody = SettingSupport.fillSurvey(events.get(0), filledBody);
		}
		mailSender.setBody(filledBody);
		mailSender.setSubject(filledSubject);
		
		mailSender.execute();

		if (mailSender.hasRecipients()) {
			this.progress.markSuccessful();
			// Logging needs both the job's flag and the evaluation owner's setting.
			if (this.logEnabled && this.term.getOwner().isLogEnabled()) {
				Timestamp time = new Timestamp(new Date().getTime());
				String logToken = tokenText;
				// A non-null prefix is prepended unless it is already present; for example, prefix
				// AB with text 1234 logs AB1234, while text AB1234 stays unchanged.
				if (tokenPrefix != null && !tokenText.startsWith(tokenPrefix)) {
					logToken = tokenPrefix + tokenText;
				}
				TokenMailLog.fromData(new TokenMailLogData(recipient, logToken, time, 0));
			}
		}
		
		
		return new MailResult(mailSender);
	}

}
