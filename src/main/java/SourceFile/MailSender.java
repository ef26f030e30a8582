/*
 * Builds and sends one SMTP message at a time through JavaMail. The constructor turns server,
 * port, timeout and auth settings into session properties. Setters then collect the sender,
 * recipients, subject, text and attachments into fields. send() validates them, picks one charset,
 * assembles a MIME multipart, adds optional headers, encrypts or signs the message, and hands it
 * to a transport from SmtpTransportProvider. Each send resets failed and lastError, which are read
 * afterwards through the getters, and each send consumes the attachments.
 */
package SourceFile;

import com.sun.mail.smtp.SMTPTransport;
import com.twmacinta.util.MD5;

import de.talvano.common.Stuff;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class MailSender {

	public static final String testSubject = Messages.getString("smtpmail.testmail.de.subject");

	public static final List<String> settingKeys = List.of("uz.betreuer.senderaddress", "uz.betreuer.sendername",
			"uz.betreuer.signature", "mail_use_smtp_auth", "trans_sec", "mail_user_name", "mailserver", "mailserver.port",
			"mail_smtp_pass", "mail.smtp.connectiontimeout", "mail.smtp.timeout", "mail.send.delay");

	/**
	 * Tried in this order by selectCharset, and the first that can encode everything wins, so
	 * UTF-8 is chosen only when neither ISO-8859 set suffices.
	 */
	private static final List<String> charsets = List.of(StandardCharsets.ISO_8859_1.name(),
			TextEncoding.ISO_8859_15.getCharsetName(), StandardCharsets.UTF_8.name());
	/**
	 * The whole message must be a 4xx reply code, optionally followed by whitespace and text. For
	 * example, "421" and "421 Service closing" match, while "421-busy" and "550 rejected" do not.
	 */
	private static final Pattern simpleTempErrorPattern = Pattern.compile("^4\\d\\d(?:\\s+.*)?$");
	/**
	 * The same idea for enhanced status codes, such as "4.7.0 Try again later". Each subfield
	 * after "4." takes one to three digits.
	 */
	private static final Pattern enhancedTempErrorPattern = Pattern.compile("^4\\.\\d{1,3}\\.\\d{1,3}(?:\\s+.*)?$");
	private static final Logger LOG = Logger.getLogger(MailSender.class.getName());
	private static final Logger MAIL_LOG = Logger.getLogger(MailSender.class.getName() + ".mail");
	/**
	 * Evaluated once when the class loads, so raising the mail logger's level later does not turn
	 * on session debugging for new senders.
	 */
	private static final boolean debug = MAIL_LOG.isLoggable(Level.FINE);

	private String host;
	private InternetAddress sender;
	private InternetAddress[] replyTo;
	private InternetAddress[] toAddresses;
	private InternetAddress[] ccAddresses;
	private InternetAddress[] bccAddresses;
	private String subject;
	private String text;
	private String personalName;
	private boolean failed;
	/**
	 * These three arrays are copied from the SendFailedException of a failed send.
	 */
	private Address[] invalidAddresses;
	private Address[] unsentAddresses;
	private Address[] validSentAddresses;

	private MailException lastError;
	/**
	 * Replaced on every send, possibly by the encrypted or signed result. getSentDate reads
	 * whichever message the last send left here.
	 */
	private MimeMessage message;
	/**
	 * Body parts built by addAttachment. They are appended after the text part and emptied in the
	 * finally block of every send.
	 */
	private LinkedList<MimeBodyPart> attachments = new LinkedList<>();
	private Session session;
	private boolean useAuth;
	private TransportSecurity smtpConfig;
	private String userName;
	/**
	 * Passed through Stuff.getCrypto().decrypt before connecting. It holds an empty string when
	 * auth is on but none was given, and stays null when auth is off.
	 */
	private String password;
	private final String connectTimeout;
	private final String timeout;
	private final Integer sendDelay;
	private final Integer port;
	/**
	 * When non-null, a send adds an X-BS-Check header derived from this key and the sent
	 * timestamp.
	 */
	private String checksumKey;
	@Nullable
	private X509Certificate signingCert;
	private PrivateKey signingKey;
	@Nullable
	private X509Certificate encryptionCert;
	/** Optional value sent as header X-Zensus-Serverjob */
	private String serverJob;

	/**
	 * Erzeugt einen neuen SMTP-Mailer.
	 *
	 * @param useAuth        {@code true}, wenn sich gegen über den Mailserver
	 *                       authentifiziert werden muss
	 * @param smtpConfig     secured transport protocol
	 * @param userName       optional user name for SMTP AUT
	 * @param password       optional password for SMTP AUT
	 * @param host           der zu verwendende Mailserver
	 * @param port           override default port of secure transport protocol
	 * @param useDefaultSess {@code true} - Anwendung nutzt die default-Session
	 * @param connectTimeout optional timeout until the (TCP)connection to mail
	 *                       server could be established, null for 20000
	 * @param timeout        optional socket timeout, null for 20000
	 * @param sendDelay      optional custom delay
	 */
	@SneakyThrows
	public MailSender(boolean useAuth, TransportSecurity smtpConfig, String userName, String password,
			@NonNls String host, Integer port, boolean useDefaultSess, String connectTimeout, String timeout,
			Integer sendDelay) {
		this.useAuth = useAuth;
		this.smtpConfig = smtpConfig;
		// Credentials are kept only with auth on. Otherwise userName and password stay null and
		// are passed to connect as such.
		if (useAuth) {
			this.userName = userName;
			if (!Stuff.isNullOrEmpty(password, true))
				this.password = password;
			else
				this.password = "";
		}

		// Property names are built from the config's protocol. For example, a protocol "smtps"
		// gives "mail.smtps.host" and "mail.smtps.port".
		Properties prop = new Properties();
		String protocol = smtpConfig.getProtocol();
		// A null or blank host aborts construction before any session exists.
		if (Stuff.isNullOrEmpty(host, true))
			throw new MissingHostException(this);
		prop.put("mail." + protocol + ".host", host);
		this.port = port;
		if (port != null)
			prop.put("mail." + protocol + ".port", port);
		this.host = host;
		prop.put("mail.transport.protocol", protocol);
		// JavaMail reads these timeouts as milliseconds. The same strings also appear in the
		// expert test text.
		this.connectTimeout = Objects.requireNonNullElse(connectTimeout, "20000");
		prop.put("mail." + protocol + ".connectiontimeout", this.connectTimeout);
		this.timeout = Objects.requireNonNullElse(timeout, "20000");
		prop.put("mail." + protocol + ".timeout", this.timeout);
		this.sendDelay = sendDelay;
		if (this.useAuth)
			prop.put("mail." + protocol + ".auth", "true");
		// Added last, so the security config's own properties override any entry of the same name
		// set above.
		prop.putAll(smtpConfig.getMailProperties());
		if (!isPublicHost())
			prop.put("mail.smtp.localhost", getLocalHostName());
		// getDefaultInstance returns the process-wide session, whose properties are fixed by the
		// first caller, so later senders' properties are ignored there.
		if (useDefaultSess) {
			session = Session.getDefaultInstance(prop);
		} else {
			session = Session.getInstance(prop);
		}
		session.setDebug(debug);
		// Gives getSentDate a message to read before the first send. It yields null then, since no
		// date header is set.
		message = new MimeMessage(session);
	}

	public void setSigningCert(@Nullable X509Certificate signingCert) {
		this.signingCert = signingCert;
	}

	public void setSigningKey(@Nullable PrivateKey signingKey) {
		this.signingKey = signingKey;
	}

	public void setEncryptionCert(@Nullable X509Certificate encryptionCert) {
		this.encryptionCert = encryptionCert;
	}

	public void clearEncryptionCert() {
		this.encryptionCert = null;
	}

	private String getLocalHostName() {
		String res = System.getProperty("user.name");
		if (Stuff.isNullOrEmpty(res, true))
			res = RandomUtil.randomName();
		return res;
	}

	private boolean isPublicHost() {
		final String[] ignore = new String[] { "localhost", "127.0.0.1" };
		try {
			String s = InetAddress.getLocalHost().getHostName();
			if (Stuff.isBlank(s))
				return false;
			for (String i : ignore) {
				if (s.equals(i))
					return false;
			}
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	public void setSenderAddress(String sender) {
		this.sender = parseAddress(sender);
	}

	public void setSender(String sender, String personalName) {
		setSenderAddress(sender);
		setPersonalName(personalName);
	}

	public void setPersonalName(String personalName) {
		this.personalName = personalName;
	}

	public void setToAddresses(@NonNls String... toAddresses) {
		setToAddresses(null, toAddresses);
	}

	/**
	 * Strings are parsed strictly and null entries are skipped. An invalid entry throws
	 * IllegalArgumentException and leaves the previous recipients unchanged.
	 */
	public void setToAddresses(@NonNls Collection<String> toAddresses, @NonNls String... toAddressesParam) {
		this.toAddresses = toInternetAddresses(toAddresses, toAddressesParam);
	}

	/**
	 * Taken as given, without parsing.
	 */
	public void setToAddresses(InternetAddress... toAddresses) {
		this.toAddresses = toAddresses;
	}

	public InternetAddress[] getToAddresses() {
		return toAddresses;
	}

	public void setCcAddresses(@NonNls Collection<String> toAddresses, @NonNls String... toAddressesParam) {
		this.ccAddresses = toInternetAddresses(toAddresses, toAddressesParam);
	}

	public void setBccAddresses(@NonNls Collection<String> bccAddresses, @NonNls String... bccAddressesParam) {
		this.bccAddresses = toInternetAddresses(bccAddresses, bccAddressesParam);
	}

	public void setSubject(String subject) {
		this.subject = Stuff.normalizeText(subject);
	}

	public String getSubject() {
		return subject;
	}

	public void setText(String text) {
		this.text = Stuff.normalizeText(text, true);
	}

	/**
	 * A null delay reads as 0.
	 */
	public int getSendDelay() {
		return sendDelay == null ? 0 : sendDelay;
	}

	public String getText() {
		return text;
	}

	/**
	 * Strict parsing. An AddressException becomes an unchecked IllegalArgumentException that
	 * quotes the offending text.
	 */
	private static InternetAddress parseAddress(String address) {
		try {
			if (LOG.isLoggable(Level.FINE))
				LOG.log(Level.FINE, "Checking Address:" + address);
			return new InternetAddress(address, true);
		} catch (AddressException e) {
			throw new IllegalArgumentException("\"" + address + "\" seems not to be a valid email address");
		}
	}

	/**
	 * Runs first in every send. An empty recipient array passes, only null fails, and a subject is
	 * not required.
	 */
	private void validate() {
		if (sender == null)
			throw new IllegalStateException("No sender was set!");
		if (toAddresses == null)
			throw new IllegalStateException("No recipient was set!");
		if (text == null)
			throw new IllegalStateException("No message text was set!");
	}

	/**
	 * The text part comes first, then attachments in the order they were added, using the same
	 * charset as the subject and sender name.
	 */
	private MimeMultipart buildMultipart(String charset) throws MessagingException {
		MimeMultipart mp = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(this.text, charset);
		mp.addBodyPart(text);
		for (MimeBodyPart mbp : attachments) {
			mp.addBodyPart(mbp);
		}
		return mp;
	}

	public void addAttachments(MailAttachment... attachments) throws MessagingException {
		addAttachments(null, attachments);
	}

	public void addAttachments(Collection<MailAttachment> attachments) throws MessagingException {
		// The cast routes the call to the three-parameter overload. A bare null would bind to the
		// MailAttachment[] parameter instead.
		addAttachments(attachments, (Collection<MailAttachment>) null);
	}

	public void addAttachments(Collection<MailAttachment> attachments, MailAttachment... attachmentParam) throws MessagingException {
		addAttachments(attachments, null, attachmentParam);
	}

	/**
	 * Attachments are added in parameter order: general, then lecturer, then betreuer. Null
	 * collections and null elements are skipped.
	 */
	public void addAttachments(Collection<MailAttachment> attachments,
			Collection<MailAttachment> lecturerAttachments, MailAttachment... betreuerAttachments) throws MessagingException {
		if (attachments != null) {
			for (MailAttachment r : attachments) {
				addAttachment(r);
			}
		}
		if (lecturerAttachments != null) {
			for (MailAttachment r : lecturerAttachments) {
				addAttachment(r);
			}
		}
		if (betreuerAttachments != null) {
			for (MailAttachment r : betreuerAttachments) {
				addAttachment(r);
			}
		}
	}

	/**
	 * FileDataSource reads the file only when the message is written. The display name goes
	 * through Stuff.encodeFileName first.
	 */
	@SneakyThrows
	private void addAttachment(MailAttachment attachment) throws MessagingException {
		if (attachment == null)
			return;
		FileDataSource ds = new FileDataSource(attachment.getFile());
		if (attachment.getContentType() != null) {
			// use the attachment's own content type instead of guessing it from the file
			ds.setFileTypeMap(new AttachmentTypeMap(this, attachment));
		}
		MimeBodyPart par = new MimeBodyPart();
		par.setDataHandler(new DataHandler(ds));
		par.setFileName(Stuff.encodeFileName(attachment.getFileName()));
		attachments.add(par);
	}

	/**
	 * Sends with the transport's default local host name. On a "504 5.5.2" rejection,
	 * sendWithHostName retries once with "localhost.localdomain".
	 */
	public boolean send() {
		return sendWithHostName(null);
	}

	/**
	 * Returns null before any date is set or when reading the header fails.
	 */
	public Date getSentDate() {
		try {
			return message != null ? message.getSentDate() : null;
		} catch (MessagingException e) {
			return null;
		}
	}

	@SneakyThrows
	private boolean sendWithHostName(@NonNls String senderParam) {
		validate();
		// Outcome state is cleared first. After this, a send either returns true or leaves failed
		// and lastError set, unless a temporary server error is thrown.
		failed = false;
		lastError = null;
		message = new MimeMessage(session);
		try {
			// One charset must cover the text, subject and personal name together, since all three
			// use it. For example, a "€" in the subject moves everything to ISO-8859-15.
			String charset = selectCharset(text, subject, personalName);
			// Sets the personal name on the stored sender object itself, in the chosen charset.
			if (personalName != null)
				sender.setPersonal(personalName, charset);
			if (replyTo != null)
				message.setReplyTo(replyTo);
			message.setFrom(sender);
			message.setRecipients(Message.RecipientType.TO, toAddresses);
			// Null cc or bcc arrays are accepted, and JavaMail then removes that header.
			message.setRecipients(Message.RecipientType.CC, ccAddresses);
			message.setRecipients(Message.RecipientType.BCC, bccAddresses);
			message.setSubject(subject, charset);

			MimeMultipart mp = buildMultipart(charset);
			message.setContent(mp);
			// The same Date instance feeds both the Date header and the checksum below.
			Date sentDate = Calendar.getInstance().getTime();
			message.setSentDate(sentDate);
			if (checksumKey != null) {
				// The checksum input is the formatted sent time, then "--", then the key. Its MD5
				// hex digest becomes the X-BS-Check header value.
				StringBuilder sb = new StringBuilder(Stuff.formatTimestamp(sentDate));
				sb.append("--");
				sb.append(checksumKey);
				MD5.initNativeLibrary(false);
				MD5 md5 = new MD5();
				md5.Update(sb.toString());
				message.setHeader("X-BS-Check", md5.asHex());
			}
			if (serverJob != null) {
				message.setHeader("X-Zensus-Serverjob", serverJob);
			}
			// Encryption takes precedence, so with both certificates set the message is only
			// encrypted. Either call returns a new message that replaces the field.
			if (encryptionCert != null) {
				message = MailCryptoUtil.encryptMessage(message, encryptionCert);
			} else if (signingCert != null) {
				message = MailCryptoUtil.signMessage(message, signingCert, signingKey);
			}
			// try-with-resources closes the transport even when connect or sendMessage throws.
			try (SMTPTransport transport = SmtpTransportProvider.getInstance().getTransport(this, session, smtpConfig)) {
				if (senderParam != null)
					transport.setLocalHost(senderParam);
				// Port -1 lets JavaMail fall back to the session property or the protocol's
				// default port.
				transport.connect(host, port == null ? -1 : port, userName, Stuff.getCrypto().decrypt(password, true));
				// saveChanges updates headers such as Message-ID and the content types before the
				// recipients are read.
				message.saveChanges();
				transport.sendMessage(message, message.getAllRecipients());
			}
		} catch (SendFailedException e) {
			// Only the first attempt, where senderParam is null, may retry, so the recursion is at
			// most one level deep. The retry's outcome is read back from the failed field.
			if (senderParam == null) {
				// the server rejected the local host name, retry with a fully qualified one
				Exception next = e.getNextException();
				if (next != null && next.getMessage().startsWith("504 5.5.2")) {
					sendWithHostName("localhost.localdomain");
					return !failed;
				}
			}
			// A temporary error anywhere in the exception chain is thrown as
			// ServerUnavailableException instead of being recorded as a failure.
			if (containsTemporaryError(e))
				throw new ServerUnavailableException();

			LOG.log(Level.SEVERE, e.getMessage(), e);
			failed = true;
			lastError = new MailException(e.toString());
			invalidAddresses = e.getInvalidAddresses();
			validSentAddresses = e.getValidSentAddresses();
			unsentAddresses = e.getValidUnsentAddresses();
		} catch (UnsupportedEncodingException | MessagingException e) {
			// Covers encoding and other messaging errors, including connection failures. The
			// host's resolved address is logged and added to lastError.
			String beginErrorMsg = "When connecting to " + host + " with IP: " + Stuff.resolveAddress(host);
			LOG.log(Level.SEVERE, beginErrorMsg);
			LOG.log(Level.SEVERE, e.getMessage(), e);
			failed = true;
			lastError = new MailException(e.toString() + "\n" + Stuff.resolveAddress(host));
		} finally {
			// Runs even on failure or on the thrown temporary error, so a caller that retries must
			// add the attachments again.
			attachments.clear();
		}
		return !failed;
	}

	static boolean containsTemporaryError(SendFailedException e) {
		Exception failed = e;
		// Walks the getNextException chain until a message matches. A link that points to itself
		// ends the walk, and a link that is not a MessagingException has no successor.
		while (failed != null && !matchesTemporaryError(failed.getMessage())) {
			Exception next = failed instanceof MessagingException ? ((MessagingException) failed).getNextException() : null;
			if (failed.equals(next))
				failed = null;
			else
				failed = next;
		}
		return failed != null;
	}

	/** SMTP reply codes 4xx and enhanced status codes 4.x.x mark transient failures. */
	static boolean matchesTemporaryError(String exceptionMessage) {
		// The whole message must match one pattern. For example, "4.2.2 Mailbox full" and "421"
		// match, while "550 5.1.1 Unknown user" does not.
		return simpleTempErrorPattern.matcher(exceptionMessage).matches()
				|| enhancedTempErrorPattern.matcher(exceptionMessage).matches();
	}

	/**
	 * Null strings are skipped before joining with "\n". If even UTF-8 cannot encode the text, the
	 * SendFailedException is caught by the send and recorded as an ordinary failure, because its
	 * message matches no temporary pattern.
	 */
	private static String selectCharset(String... strings) throws SendFailedException {
		String joinedString = StreamEx.of(strings).nonNull().joining("\n");
		return StreamEx.of(charsets).findFirst(c -> Charset.forName(c).newEncoder().canEncode(joinedString))
				.orElseThrow(() -> new SendFailedException("No supported Charset can encode this:\n" + joinedString));
	}

	@Nullable
	public MailException getLastError() {
		return lastError;
	}

	/**
	 * Null or blank input is ignored and keeps any earlier reply-to. Otherwise exactly one parsed
	 * address replaces it.
	 */
	public void setReplyTo(String replyTo) {
		if (replyTo != null && replyTo.trim().length() > 0) {
			InternetAddress reply = parseAddress(replyTo);
			this.replyTo = new InternetAddress[] { reply };
		}
	}

	/**
	 * Collection entries come first, then the array. A null collection or array adds nothing, so
	 * both null gives an empty array.
	 */
	private InternetAddress[] mergeAddresses(Collection<InternetAddress> toAddresses, InternetAddress... toAddressesParam) {
		int size = 0;
		if (toAddresses != null)
			size += toAddresses.size();
		if (toAddressesParam != null)
			size += toAddressesParam.length;
		InternetAddress[] res = new InternetAddress[size];

		int i = 0;
		if (toAddresses != null) {
			for (InternetAddress ia : toAddresses) {
				res[i++] = ia;
			}
		}
		if (toAddressesParam != null)
			System.arraycopy(toAddressesParam, 0, res, i, toAddressesParam.length);
		return res;
	}

	private InternetAddress[] toInternetAddresses(Collection<String> toAddresses, String... toAddressesParam) {
		ArrayList<InternetAddress> myAddresses = new ArrayList<>();
		if (toAddresses != null) {
			for (String adr : toAddresses) {
				if (adr != null) {
					myAddresses.add(parseAddress(adr));
				}
			}
		}
		if (toAddressesParam != null) {
			for (String adr : toAddressesParam) {
				if (adr != null) {
					myAddresses.add(parseAddress(adr));
				}
			}
		}
		return mergeAddresses(myAddresses);
	}

	/**
	 * Builds the test mail body from message resources. The expert variant also passes both
	 * timeouts, and neither variant includes the password. An unresolvable local host leaves the
	 * source-host text empty.
	 */
	public String buildTestText(String from, String to, String testMsg, boolean advanced) {
		String loc = "";
		try {
			InetAddress localhost = InetAddress.getLocalHost();
			loc = Messages.getString("smtpmail.testmail.sourcehosttext", localhost.getHostAddress());
		} catch (UnknownHostException uhe) {
			LOG.log(Level.FINE, "uhe", uhe);
		}
		if (advanced)
			return Messages.getString("smtpmail.testmail.text.expert", from, to, Stuff.formatDateTime(new Date()), loc, testMsg,
					host, port, smtpConfig.label, useAuth ? Messages.getString("paramtype.bool.true") : Messages.getString("paramtype.bool.false"),
					userName == null ? "" : userName, connectTimeout, timeout);
		else
			return Messages.getString("smtpmail.testmail.text", from, to, Stuff.formatDateTime(new Date()), loc, testMsg, host,
					port, smtpConfig.label, useAuth ? Messages.getString("paramtype.bool.true") : Messages.getString("paramtype.bool.false"),
					userName == null ? "" : userName);
	}

	/**
	 * @return the addresses of the list that are not valid (all, wrapped at nLimit, or the first), null if none
	 */
	public static String formatAddressList(String sAddrList, boolean all, int nLimit) {
		// Example with nLimit 10 and invalid entries "abcdef" and "ghijk": the first is appended,
		// making nL 6. The second raises nL to 11, which exceeds 10, so a newline starts a new
		// line and the result is "abcdef\nghijk". With all false, the first invalid entry is
		// returned alone.
		List<String> addresses = splitAddresses(sAddrList);
		StringBuilder ret = new StringBuilder();
		boolean first = true;
		int nL = 0;
		for (String addr : addresses) {
			// Empty and valid entries are skipped, so only invalid addresses are reported.
			if (Stuff.isEmpty(addr) || Stuff.isValidEmail(addr))
				continue;
			if (!all)
				return addr;
			nL += addr.length();
			// nL counts address characters on the current line only, ignoring commas. An entry
			// that pushes it past nLimit starts a new line and is truncated to nLimit if it alone
			// is longer.
			if (nLimit > 0 && nL > nLimit) {
				ret.append("\n");
				first = true;
				if (addr.length() > nLimit)
					addr = Stuff.truncate(addr, nLimit);
				nL = addr.length();
			}
			if (!first)
				ret.append(",");
			ret.append(addr);
			first = false;
		}
		return ret.length() == 0 ? null : ret.toString();
	}

	public static List<String> splitAddresses(String sAddrList) {
		ArrayList<String> res = new ArrayList<>();
		// Splits at commas, passing '"' as the quote character to Stuff.splitQuoted, then trims
		// and drops empty pieces. Null or blank input gives an empty list.
		if (sAddrList != null && !sAddrList.trim().isEmpty()) {
			for (String adr : Stuff.splitQuoted(sAddrList, ',', '"')) {
				if (!adr.trim().isEmpty())
					res.add(adr.trim());
			}
		}
		return res;
	}

	public void setServerJob(String serverjob) {
		serverJob = serverjob;
	}
}
