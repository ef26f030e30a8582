/*
 * Mails each recipient one stored access token and optionally logs the sent token. Recipients and
 * their tokens come from one database query in loadTokens, which is cached for the object's life,
 * so a getRecipients call made before send fixes the recipient set. send builds one mail per
 * recipient by filling the token, token link, evaluation and course placeholders into both
 * templates. It collects sent and failed addresses into a MailResult.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sends token to recipients and logs the assigned tokens.
 */
public class TokenReminderSender implements MailJob {

	/**
	 * Address reported instead of a real failed recipient when there are too few recipients.
	 */
	private static final String hiddenRecipient;
	static {
		hiddenRecipient = Messages.getString("tokenemail.hidden.recipient.address");
	}

	private static final Database dataSource = Initializer.getDbmsConfig();

	private final Evaluation survey;
	private final List<Course> persons;
	private final List<String> copyRecipients;
	private final String bodyTemplate;
	private final String subjectTemplate;
	private final MailSetting mailSetting;
	private final String mailType;
	@Nullable
	private Map<String, List<String>> recipientTokens;
	private final boolean loggingEnabled;

	TokenReminderSender(Evaluation survey, List<Course> persons, List<String> copyRecipients, String bodyTemplate, String subjectTemplate, MailSetting config, String jobInfo, boolean loggingEnabled) {
		this.survey = survey;
		this.persons = persons;
		// The copy list is copied, so later changes to the caller's list do not reach the mails.
		this.copyRecipients = new ArrayList<>(copyRecipients);
		this.bodyTemplate = bodyTemplate;
		this.subjectTemplate = subjectTemplate;
		mailSetting = config;
		mailType = jobInfo;
		this.loggingEnabled = loggingEnabled;
	}

	@Nullable
	@Override
	public Integer getId() {
		return null;
	}

	@Override
	public MailJobResult send(ProgressReporter2 reporter) throws DataException {
		List<String> failedRecipients = new ArrayList<>();
		List<String> sentRecipients = new ArrayList<>();

		// With fewer recipients than the evaluation's minimum mail count, failures are reported
		// under hiddenRecipient. Example: a minimum of 5 and 3 recipients hides every failed
		// address.
		boolean optionsSelected = getRecipients().size() >= TokenMailLog.getMinMailCount2(survey);

		for (String recipient : getRecipients()) {
			AccessToken lastToken = null;
			String tokenText = null;

			// The list is never null because recipients are keys of the same cached map. The first
			// token is taken and removed from the cached list.
			List<String> validTokens = loadTokens().get(recipient);

			if (validTokens.size() > 0) {
				tokenText = validTokens.remove(0);
				lastToken = AccessToken.findByText(tokenText);
			}

			// A recipient with no token, or whose token text finds no token, counts as failed and
			// gets no mail.
			if (lastToken != null && tokenText != null) {
				CancelableMailSendJob job = new CancelableMailSendJob(mailSetting, reporter);

				job.formatAddress(mailType);
				job.setRecipients(List.of(recipient));
				job.addCopyRecipients(copyRecipients);
				job.setProgressListener(reporter.getProgressListener());

				String tokenRef = PortalOptionsPage.translate(lastToken, survey.getId());

				String body = Stuff.replacePlaceholder(bodyTemplate, "tokenlink", tokenRef);
				body = Stuff.replacePlaceholder(body, "token", lastToken.getTextrep());
				body = SettingSupport.fillEvaluation(survey, body);
				body = SettingSupport.fillSurveys(persons, body);
				job.setBody(body);

				String subject = Stuff.replacePlaceholder(subjectTemplate, "tokenlink", tokenRef);
				subject = Stuff.replacePlaceholder(subject, "token", lastToken.getTextrep());
				subject = SettingSupport.fillEvaluation(survey, subject);
				subject = SettingSupport.fillSurveys(persons, subject);
				job.setSubject(subject);

				job.setBody(body);
				job.execute();

				if (job.isSuccessful()) {
					mailSetting.markSuccessful();
					sentRecipients.addAll(job.getSentRecipients());

					// The log entry holds the recipient, the token text, the current time and a
					// count of 1. It is written only when logging was chosen and the evaluation's
					// area allows the mail log.
					if (loggingEnabled && survey.getArea().isMailLogAllowed()) {
						Timestamp createdOn = new Timestamp((new Date()).getTime());
						// log a "mail" with the tokens that is being used
						TokenMailLog.fromData(new TokenMailLogData(recipient, tokenText, createdOn, 1));
					}
				} else {
					failedRecipients.add(optionsSelected ? recipient : hiddenRecipient);
				}
			} else {
				String failedMail = recipient;
				if (!optionsSelected) {
					failedMail = hiddenRecipient;
				}
				failedRecipients.add(failedMail);
			}
		}

		return new MailResult(failedRecipients, sentRecipients);
	}

	@NotNull
	@SneakyThrows
	private Map<String, List<String>> loadTokens() {
		if (recipientTokens != null) {
			return recipientTokens;
		} else {
			Connection connection = null;
			SQLException exception = null;

			try {
				connection = dataSource.getConnection(this.getClass());

				// A single course is queried by domains and several courses by events. The
				// connection is released in every case, together with the SQL error if one
				// occurred.
				if (persons.size() == 1) {
					recipientTokens = TokenMailLog.getMailTokensByDomains(connection, persons);
				} else {
					recipientTokens = TokenMailLog.getMailTokensByEvents(connection, persons);
				}
			} catch (SQLException ex) {
				exception = ex;
				throw new DataException(ex);
			} finally {
				dataSource.release(connection, exception);
			}

			// A null result becomes an empty map, so getRecipients returns an empty list instead
			// of failing.
			if (recipientTokens == null) {
				recipientTokens = new HashMap<>();
			}

			return recipientTokens;
		}

	}

	List<String> getRecipients() {
		return loadTokens().keySet().stream().toList();
	}

}
