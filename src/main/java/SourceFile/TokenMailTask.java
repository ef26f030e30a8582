package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.MessagingException;

import lombok.SneakyThrows;

/**
 * Ermoeglicht es, an die in eine Veranstaltung eingetragenen e-Mails ein
 * Zugangstoken zu senden. Gibt es mehr Teilnehmer als Tokens, wird fuer
 * ueberzaehlige Teilnehmer kein Versand vorgenommen, sondern ein entsprechender
 * Eintrag im Versandprotokoll.
 */

public class TokenMailTask extends MailAction {
    private static final Logger logger = Logger.getLogger(TokenMailTask.class.getName());

	/**
	 * Veranstaltung, für die versandt wird, oder <code>null</code>.
	 */
    protected Course targetGroup;
	protected Evaluation evaluation;

	/**
	 * Iterator, der die zu verteilenden Tokens enthält.
	 */
    private Iterator<TokenEntry> tokenIterator;

	/**
	 * Tokens je Empfängeradresse.
	 */
    private Map<String, List<String>> tokensByRecipient;

	/**
	 * Wenn gesetzt, wird nach erfolgreichem Versand ein Token-Versandeintrag
	 * gespeichert.
	 */
    protected boolean recordSent;

	/**
	 * Erzeugt einen Mailversender für eine Veranstaltung.
	 *
	 * @param targetGroup Veranstaltung, für die diese Aktion ausgeführt werden soll
	 * @param evaluation Evaluierung, deren Tokens an die Teilnehmer verteilt werden
	 */
    public TokenMailTask(Course targetGroup, Evaluation evaluation) {
        this.targetGroup = targetGroup;
        this.evaluation = evaluation;
    }

	/**
	 * Erzeugt einen Mailversender ohne Veranstaltung.
	 *
	 * @param evaluation Evaluierung, deren Tokens verteilt werden
	 */
    public TokenMailTask(Evaluation evaluation) {
        this.evaluation = evaluation;
    }

    @Override
    @SneakyThrows
	public void execute() throws DataException {
        // Without a course there is no context and no lecturer as person.
        if (targetGroup != null) {
            setContext(targetGroup);

            Person lecturer = targetGroup.getLecturer();
            setPerson(lecturer);
        }

		sendMail();

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "my hashcode: " + hashCode());
            logger.log(Level.FINE, "Maile an " + toAddresses.size()
                    + " Empfaenger");
        }

		// Fuer jede eMail
		for (int i = 0; i < toAddresses.size(); i++) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "sende Mail #" + i);
            }

            final String subject = formatText(this.subject);
			mailer.setSubject(subject);
			final String mailText = formatText(body);

            // Nachricht anzeigen
            fireProgress((int) (i / ((double) toAddresses.size()) * 100), getName(),
					"Versenden.");

            final String receiver = toAddresses.elementAt(i);

			// Mail fuer diesen Empfaenger vorbereiten
            final String[] receivers = new String[] {receiver};

            mailer.setToAddresses(receivers);

            final AccessToken token;
			String tokenText = null;
            String tokenPrefix = null;

            // With an iterator, each address takes the next token from it. Otherwise tokens are
            // looked up per address in tokensByRecipient, which must then be set and hold a list
            // for every address.
            final boolean shouldGenerateTokens = tokenIterator != null;

            if (shouldGenerateTokens) {
                // Naechstes Token aus dem Iterator verwenden
                TokenMailLog.clearExistsCache();

                // Once there are more addresses than tokens, the remaining addresses get no token
                // and are recorded as failed.
                if (tokenIterator.hasNext()) {
                    TokenEntry tokenEntry = tokenIterator.next();
                    token = tokenEntry.getTokenRecord();
                    tokenText = tokenEntry.getTokenText();
                    tokenPrefix = tokenEntry.getTokenPrefix();
                } else {
                    token = null;
                }
            } else {
                TokenMailLog.clearCountCache();

                List<String> tokenTexts = tokensByRecipient.get(receiver);

                // Wenn noch Tokens vorhanden sind
                if (tokenTexts.size() > 0) {
                    // remove(0) hands out each token once, in list order. The lists passed in are
                    // changed by this.
                    tokenText = tokenTexts.remove(0);
                    token = AccessToken.findByText(tokenText);
                } else {
                    token = null;
                }
            }

            if (token != null && tokenText != null) {
                // The prefix is stripped for the text shown in the mail, and put back below only
                // when recording.
                final String plainToken = PasswordUtils.stripPrefix(tokenText);

				/*
                 * Ersetze den Platzhalter für das Token im Nachrichten-Text
				 */
                String mailTextWithToken = Stuff.replacePlaceholder(mailText, getTokenParameter(),
                        plainToken, true);

				/*
                 * Link erzeugen und einfuegen
				 */
                String tokenLink = PortalOptionsPage.translate(token, evaluation.getId());
                String mailTextWithTokenAndLink = Stuff.replacePlaceholder(mailTextWithToken,
                        getLinkParameter(), tokenLink, true);

				// Nachricht fertigstellen
				mailer.setText(mailTextWithTokenAndLink);

				try {
					mailer.addAttachments(attachments);
				} catch (MessagingException e) {
					throw new DataException("Could not attach files", e);
				}

				String result = sendOne();

				// Token darf nur nach erfolgreichem Versand gespeichert werden.
                if (result == null && recordSent) {
                    Timestamp sentDate = new Timestamp(mailer.getSentDate().getTime());
                    String tokenTextWithPrefix = tokenText;

                    if (tokenPrefix != null && !tokenText.startsWith(tokenPrefix)) {
                        tokenTextWithPrefix = tokenPrefix + tokenText;
                    }

                    // Type 0 marks iterator-generated tokens and type 1 marks tokens taken from
                    // tokensByRecipient.
                    int type = shouldGenerateTokens ? 0 : 1;

                    TokenMailLog.fromData(
                            new TokenMailLogData(receiver,
                                    tokenTextWithPrefix,
                                    sentDate,
                                    type));

                    evaluation.markChanged();
                }
            } else {
                String formattedRecipientAddress = receiver;

                // For non-personalized mail, failures are logged under the shared recipient
                // address instead of the loop address.
                if (!personalized) {
                    formattedRecipientAddress = recipientAddress;
                }

                if (shouldGenerateTokens) {
                    failedRecipients.put(formattedRecipientAddress,
                            Messages.getString("tokenemail.error.generatetoken", formattedRecipientAddress));
                } else {
                    failedRecipients.put(formattedRecipientAddress,
                            Messages.getString("tokenemail.error.tokennotfound",
                                    formattedRecipientAddress));
                }
            }

        }

		// Failures are raised only after all addresses are processed, so one bad address does not
		// stop the others.
		throwIfFailed();

		/*
         * Ressourcen, die nur fuer diesen Lauf benoetigt wurden, freigeben.
		 */
        clearMessage();

        fireProgress(100, getName(), "Versenden.");
	}

	/**
	 * Chance for subclasses to adjust the subject or body text
	 * 
	 * @param text the subject or body text
	 * @return text unchanged, provided that you do not overwrite this method 
	 */
	protected String formatText(String text) {
		return text;
	}

	/**
     * Parameter, der in der versandten e-Mail gegen einen Link auf die
	 * Umfragenseite ersetzt werdne soll. Kann überladen werden.
	 * 
     * @return <code>tokenlink</code>
	 */
	protected String getLinkParameter() {
        return "tokenlink";
	}

	/**
	 * Ist der Paramater, der in der Mail durch das Token ersetzt wird.
	 * 
     * @return <code>token</code>
	 */
	protected String getTokenParameter() {
        return "token";
    }

    @Override
	public String getName() {
        return Messages.getString("tokenmail.progressbar.text");
    }

    @Override
	public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    public void setTokenIterator(Iterator<TokenEntry> tokenIterator) {
        this.tokenIterator = tokenIterator;
    }

    public void setTokensByRecipient(Map<String, List<String>> tokensByRecipient) {
        this.tokensByRecipient = tokensByRecipient;
    }

    public void setRecordSent(boolean recordSent) {
        this.recordSent = recordSent;
    }

    @Override
    protected void clearMessage() {
        super.clearMessage();

        // Context and person are reset so the next run starts without the previous course.
        super.setContext((Course) null);
        super.setPerson((Person) null);

        tokenIterator = null;
    }
}
