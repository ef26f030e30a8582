/*
 * Reminder mail for one address that resends the tokens logged for it. createExecutable loads the
 * token mail log and decides personalization from the total number of logged tokens. It then
 * configures the given AccessPasswordMailTask to send one mail per token.
 */
package SourceFile;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ReminderMailTask2 extends AbstractMailTask
{
	ReminderMailTask2(final Evaluation evaluation, final String accessName, final String subject, final String body, final MailSetting mailSetting, final String recipients, final boolean logEnabled)
	{
		super(evaluation, accessName, subject, body, mailSetting, recipients, logEnabled);
	}

	@Override
	protected ActionTask createExecutable(@NotNull final AccessPasswordMailTask mailSender) throws ImportException, SQLException
	{
		var emailTokenMap = TokenMailLog.getEmailTokenMap(context);

		int mailStatKey = 0;

		for (Map.Entry<String, List<String>> stringListEntry : emailTokenMap.entrySet())
		{
			mailStatKey += stringListEntry.getValue().size();
		}

		// Example: a logged map {a: [t1, t2], b: [t3]} totals 3. With a minimum mail count of 5
		// the mail is not personalized, and the error below leaves out the address.
		boolean isPersonalized = mailStatKey >= TokenMailLog.getMinMailCount(context);

		// An address that is no longer in the log counts as having no tokens.
		var unusedTokens = emailTokenMap.getOrDefault(accessName, Collections.emptyList());

		if (unusedTokens.isEmpty())
		{
			throw new ImportException("Es wurden keine versendeten Zugangsdaten aufgezeichnet" + (isPersonalized ? " f\u00fcr E-Mail-Adresse " + accessName : "") + ".");
		}

		// Two tokens for one address put the address in the list twice, giving one mail per token.
		mailSender.setRecipientList(Collections.nCopies(unusedTokens.size(), accessName));
		mailSender.setTokensByRecipient(Map.of(accessName, unusedTokens));

		mailSender.setPersonalized(isPersonalized);

		return mailSender;
	}
}
