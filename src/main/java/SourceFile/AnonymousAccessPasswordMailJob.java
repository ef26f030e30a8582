/*
 * Mail job for one anonymous address. In createExecutable it wires the given
 * AccessPasswordMailTask into a TokenListGenerator. The generator gets the inherited accessName as
 * its only email recipient, the evaluation's auth domain at evaluation scope, email output, and
 * the token prefix derived from the evaluation's prefix id.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("OverridableMethodCallInConstructor")
public class AnonymousAccessPasswordMailJob extends AbstractMailTask
{
	AnonymousAccessPasswordMailJob(final Evaluation evaluation, final String accessName, final String subject, final String body, final MailSetting mailSetting, String recipients1, final boolean logEnabled)
	{
		super(evaluation, accessName, subject, body, mailSetting, recipients1, logEnabled);
	}

	@Override
	protected ActionTask createExecutable(@NotNull final AccessPasswordMailTask mailSender)
	{
		var tokenListGenerator = new TokenListGenerator();

		tokenListGenerator.setMailSender(mailSender);

		tokenListGenerator.setEmailRecipients(this.context, List.of(accessName));
		tokenListGenerator.setAuthDomain(AuthDomain.findForEvaluation(this.context), context, CodeplanScope.EVAL);
		tokenListGenerator.setOutputMode(TokenType.EMAIL);
		tokenListGenerator.setTokenPrefix(PasswordUtils.prefixFor(context.getPrefixId()));

		return tokenListGenerator;
	}
}
