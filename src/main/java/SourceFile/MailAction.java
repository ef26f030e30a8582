package SourceFile;

import de.talvano.common.Stuff;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.internet.InternetAddress;

import lombok.SneakyThrows;

import org.jetbrains.annotations.Nullable;

/**
 * Base action for sending e-mails. Manages recipients, CC addresses, attachments and placeholder
 * replacement in subject and body, and records successful and failed deliveries.
 *
 * <p>In personalized mode (default) the real recipient addresses are recorded; otherwise only
 * {@link #recipientAddress} is shown.
 */
public abstract class MailAction extends ActionTask
{
	private static final Logger logger = Logger.getLogger(MailAction.class.getName());

	/**
	 * Placeholder shown instead of the real recipient addresses when mails are not personalized.
	 */
	protected final String recipientAddress = Messages.getString("tokenemail.hidden.recipient.address");
	private final HashMap<String, String> addressNames = new HashMap<String, String>();
	protected String subject;
	protected String body;
	/**
	 * Primary recipients of this mail
	 */
	protected Vector<String> toAddresses = new Vector<String>();
	/**
	 * Attachments of this mail
	 */
	protected Vector<MailAttachment> attachments = new Vector<MailAttachment>();
	protected boolean failOnError;

	protected Course context;
	/**
	 * Indicates if mail content can be personalized for each recipient.
	 */
	protected boolean personalized = true;

	/**
	 * Mailer used to send the current message.
	 */
	protected MailSender mailer;

	/**
	 * Correctly sent mail recipients
	 */
	Vector<String> sentRecipients = new Vector<String>();
	/**
	 * Failed mail recipients with their reasons
	 */
	HashMap<String, String> failedRecipients = new HashMap<String, String>();
	/**
	 * Reply-to address
	 */
	String from;
	/**
	 * Sender address
	 */
	String fromAddress;
	/**
	 * Sender name
	 */
	String fromName;
	/**
	 * List of E-Mail addresses that will receive a carbon copy of the mail.
	 */
	List<String> ccAddresses = new LinkedList<String>();
	/**
	 * Backup of {@link #ccAddresses}.
	 */
	List<String> ccBackup = null;
	/**
	 * Name of variable containing CC addresses for contextual replacement.
	 */
	String ccVariable = null;

	/**
	 * Person used for placeholder replacement.
	 */
	private Person person;

	/**
	 * Last time of an email sent.
	 */
	private static Long lastSendTime;

	@Override
	public abstract void execute() throws DataException;

	/**
	 * Clears all message data and context.
	 */
	public void reset()
	{
		from = null;
		fromAddress = null;
		fromName = null;
		subject = null;
		body = null;
		toAddresses.clear();
		ccAddresses.clear();
		ccBackup = null;
		ccVariable = null;
		attachments.clear();
		addressNames.clear();
		context = null;
		person = null;
	}

	public void setPersonalized(boolean personalized)
	{
		this.personalized = personalized;
	}

	public void setFrom(String fromAddress)
	{
		this.fromAddress = fromAddress;
	}

	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public void setBody(String body)
	{
		this.body = body;
		// ensure a trailing line break
		if(!this.body.endsWith("\n"))
		{
			this.body += "\n";
		}
	}

	protected void sendMail() throws DataException
	{
		if(logger.isLoggable(Level.FINE))
		{
			logger.log(Level.FINE, "My hashcode: " + hashCode());
		}
		addressNames.clear();
		sentRecipients.clear();
		failedRecipients.clear();
		try
		{
			mailer = createMailer();
		}
		catch(MissingHostException | CertificateException e)
		{
			throw new DataException(e.getMessage());
		}

		if(!Stuff.isBlank(fromAddress))
		{
			mailer.setSender(fromAddress, fromName);
		}
		mailer.setReplyTo(from);
		if(!ccAddresses.isEmpty())
		{
			logger.log(Level.FINE, "Adding ccs");
			mailer.setCcAddresses(ccAddresses);
		}
		else
		{
			logger.log(Level.FINE, "Not adding ccs. Empty.");
		}

		mailer.setSubject(subject);
		mailer.setToAddresses(toAddresses);

		mailer.setText(body);
	}

	/**
	 * Returns the user whose settings are used to create the mailer.
	 * @return settings
	 */
	protected User getSettings()
	{
		return Application.getUser();
	}

	/**
	 * Creates and initializes an appropriate mailer object.
	 */
	protected MailSender createMailer() throws CertificateException
	{
		return getSettings().getMailSettings().createSession();
	}

	protected void clearMessage()
	{
		fromAddress = null;
		fromName = null;
		body = null;
		subject = null;
		toAddresses.clear();
		ccAddresses.clear();
		attachments.clear();

	}

	public void addCcs(String ccs)
	{
		for(String cc : MailSender.splitAddresses(ccs))
		{
			if(Stuff.isValidEmail(cc))
			{
				logger.log(Level.FINE, "Adding cc");
				ccAddresses.add(cc);
			}
			else if("$$fachbereichs-e-mail$$".equals(cc))
			{
				logger.log(Level.FINE, "Setting cc-dd-var => $$fachbereichs-e-mail$$");
				ccVariable = "$$fachbereichs-e-mail$$";
			}
		}
	}

	/**
	 * Sets list as new mail addresses for ccs.
	 *
	 * @param ds the addresses; may be null, which only resets the ccs.
	 */
	public void setCcs(Collection<String> ds)
	{
		ccVariable = null;
		ccBackup = null;
		ccAddresses.clear();
		if(ds != null)
		{
			ccAddresses.addAll(ds);
		}
	}

	public void addCcsWithContext(Collection<String> ds, Course session, boolean includeCategoryEmail)
	{
		List<String> courseSpecific = new ArrayList<String>();

		if(ds != null)
		{
			courseSpecific.addAll(ds);
		}
		if(includeCategoryEmail)
		{
			String categoryMailCc = session.getCategory().getEmail();
			if(Stuff.isValidEmail(categoryMailCc))
			{
				courseSpecific.add(categoryMailCc);
			}
		}
		if(!courseSpecific.isEmpty())
		{
			setCcs(courseSpecific);
		}
	}

	/**
	 * Adds an attachment to pending mail.
	 *
	 * @param attachment the attachment to be sent along with the mail.
	 */
	public void addAttachment(MailAttachment attachment)
	{
		if(attachment != null)
		{
			attachments.add(attachment);
		}
		else
		{
			logger.log(Level.SEVERE, "MailAttachment null");
		}
	}

	/**
	 * Sets a new set of addresses. Old addresses are removed.
	 *
	 * @param ds the new set of addresses appearing in the to line.
	 */
	public void setRecipients(Collection<String> ds)
	{
		toAddresses.clear();
		toAddresses.addAll(ds);
	}

	public void addRecipient(String address)
	{
		if(Stuff.isValidEmail(address))
		{
			toAddresses.add(address);
		}
		else
		{
			logger.log(Level.SEVERE, "Invalid address");
		}
	}

	/**
	 * Adds several mail addresses as primary recipients.
	 *
	 * @param addresses the mail addresses.
	 *
	 * @see #setRecipients(java.util.Collection)
	 */
	public void addRecipients(String... addresses)
	{
		for(String address : addresses)
		{
			addRecipient(address);
		}
	}

	public void addRecipientList(List<String> addresses)
	{
		for(String address : addresses)
		{
			addRecipient(address);
		}
	}

	/**
	 * List of all successfully delivered mail addresses.
	 *
	 * @return a Vector with mail addresses
	 */
	public Vector<String> getSentRecipients()
	{
		return sentRecipients;
	}

	/**
	 * List of all unsuccessful deliveries.
	 *
	 * @return a HashMap of delivery errors (e-mail; error)
	 */
	public HashMap<String, String> getFailedRecipients()
	{
		return failedRecipients;
	}

	/**
	 * Replaces the variables in the mail content.
	 *
	 * @param text    input text (subject or body)
	 * @param session the course whose context should be inserted (can be null)
	 * @param person the person for person variables (can be null)
	 *
	 * @return the replaced text
	 */
	protected String replaceVariables(String text, Course session, Person person)
	{
		return SettingSupport.fillAll(session, person, text);
	}

	/**
	 * Sends one mail (not resetting attributes) by calling the {@link MailSender} object.
	 *
	 * @return null on success, otherwise the failure reason
	 */
	@Nullable
	@SneakyThrows
	protected String sendOne()
	{
		if(lastSendTime == null)
		{
			lastSendTime = 0L;
		}
		fireProgress();
		long delay = lastSendTime + (mailer.getSendDelay() * 1000L) - System.currentTimeMillis();
		if(delay > 0)
		{
			try {
				Thread.sleep(delay);
			}
			catch (InterruptedException ignore)
			{}
		}

		String subject = mailer.getSubject();
		String text = mailer.getText();
		// apply context if given
		if(context != null || person != null)
		{
			mailer.setSubject(replaceVariables(subject, context, person));
			mailer.setText(replaceVariables(text, context, person));
		}
		// otherwise apply database values if available
		else if(Application.hasDatabase())
		{
			mailer.setSubject(SettingSupport.fillEvaluation(Application.getDatabase(), subject));
			mailer.setText(SettingSupport.fillEvaluation(Application.getDatabase(), text));
		}
		boolean sendSuccess = mailer.send();
		// store back
		mailer.setSubject(subject);
		mailer.setText(text);

		if(sendSuccess)
		{
			// success
			if(personalized)
			{
				for(InternetAddress a : mailer.getToAddresses())
				{
					sentRecipients.add(formatAddress(a.getAddress()));
				}
			}
			else
			{
				sentRecipients.add(recipientAddress);
			}
			lastSendTime = System.currentTimeMillis();
			return null;
		}
		else
		{
			// failed
			String reason = mailer.getLastError().toString();
			if(personalized)
			{
				for(InternetAddress a : mailer.getToAddresses())
				{
					failedRecipients.put(formatAddress(a.getAddress()), reason);
				}
			}
			else
			{
				failedRecipients.put(recipientAddress, reason);
			}
			logger.log(Level.SEVERE, "could not send mail: ");
			logger.log(Level.SEVERE, "from=" + fromAddress);
			logger.log(Level.SEVERE, mailer.getToAddresses()[0].getAddress() + "");
			if(!ccAddresses.isEmpty())
			{
				logger.log(Level.SEVERE, ccAddresses.toString());
			}
			logger.log(Level.SEVERE, "Reason:=" + mailer.getLastError());
			if(failOnError)
			{
				throw new DataException(Messages.getString("mailaction.er.couldnotsend", mailer.getLastError()));
			}
			return reason;
		}
	}

	public Person getPerson()
	{
		return person;
	}

	/**
	 * Sets context for {@link #sendOne()}.
	 *
	 * @param person the person
	 */
	protected void setPerson(Person person)
	{
		this.person = person;
	}

	/**
	 * Throws a {@link DataException} if the action was not successful and {@link #failOnError} is not set.
	 *
	 * @throws DataException if failed
	 */
	protected void throwIfFailed() throws DataException
	{
		if(!failedRecipients.isEmpty() && !failOnError)
		{
			StringBuilder message = new StringBuilder();
			if(failedRecipients.size() == 1)
			{
				message.append(Messages.getString("mailaction.er.couldnotsendsummary.count.singular"));
			}
			else
			{
				message.append(Messages.getString("mailaction.er.couldnotsendsummary.count.plural", failedRecipients.size()));
			}
			message.append("\n\n");
			message.append("Zustellung fehlgeschlagen an:\n");
			if(personalized)
			{
				failedRecipients.forEach((mail, reason) -> message.append(mail).append("\n"));
			}
			else
			{
				// only the placeholder for hidden recipients is shown
				message.append(recipientAddress).append("\n");
			}

			throw new DataException(Messages.getString("mailaction.er.couldnotsendsummary") + " " + message);
		}
	}

	/**
	 * Maps an address to a real name shown with it.
	 *
	 * @param address recipient address
	 * @param name    real name of recipient
	 */
	protected void putAddressName(String address, String name)
	{
		addressNames.put(address, name);
	}

	/**
	 * Returns a human-readable address string for a given address, including the mapped name if known.
	 *
	 * @param address real address
	 *
	 * @return formatted address
	 */
	private String formatAddress(String address)
	{
		if(addressNames.get(address) != null)
		{
			return addressNames.get(address) + " <" + address + ">";
		}
		return address;
	}

	/**
	 * Adds an unsuccessful send operation
	 *
	 * @param address the recipients address
	 * @param reason  the failure reason
	 */
	protected void addFailure(String address, String reason)
	{
		String rc = context != null ? context.getName() + ": " : "";

		// save this failure
		failedRecipients.put(rc + address + " [" + reason + "]", Messages.getString("mailaction.er.addressinvalid", address, reason));
	}

	/**
	 * Sets and prepares an optional context.
	 *
	 * @param session the context
	 */
	protected void setContext(Course session)
	{
		// assign context
		this.context = session;

		// cc vars
		if(!Stuff.isBlank(ccVariable))
		{
			logger.log(Level.FINE, "Adding ccs-dd-var");
			if(ccBackup == null)
			{
				ccBackup = new LinkedList<String>(ccAddresses);
			}
			// parse CCs
			List<String> ccList = new LinkedList<String>(ccBackup);
			ccList.addAll(MailSender.splitAddresses(SettingSupport.fillSurvey(context, ccVariable)));
			mailer.setCcAddresses(ccList);
		}
	}


	protected final Course getContext()
	{
		return context;
	}

	/**
	 * Sets the CC addresses of the given person on the mailer, or clears them.
	 *
	 * @param person the person
	 */
	protected void applyCcAddresses(Person person)
	{
		if(person != null && person.hasCcAddresses())
		{
			mailer.setCcAddresses(person.getCcAddresses());
		}
		else
		{
			mailer.setCcAddresses(null);
		}
	}

}
