package portalstandin;

import SourceFile.MailResult2;
import SourceFile.TokenParam;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.talvano.common.Stuff;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.codec.binary.Base32;

/**
 * Stand-in for the online portal that serves the questionnaires; the portal itself is not part of
 * these sources. It serves, on the loopback interface, only the two routes that the survey
 * program calls (see {@link SourceFile.PortalUrls}): the portal's test mail
 * ({@code sendtestmail/RECIPIENT/TIME/TOKEN}, {@code PortalEmailTestTask}) and the remote check
 * that resets the portal's message cache of evaluations ({@code rmc/IDS/TIME/TOKEN},
 * {@code ResetMessageCacheAction}). Both check the signed token ({@code TokenParam.signedToken})
 * and the age of the time stamp; the test mail is sent through the SMTP server given on the
 * command line, and the reply page holds the code that {@code MailResult2} reads. What it was
 * sent is kept in memory and logged on standard output.
 * <p>
 * Start: {@code java -cp ... portalstandin.PortalStandIn PORT [SMTPHOST:SMTPPORT SENDER]}; the
 * project's portal address (global portal settings, base URL) is then
 * {@code http://127.0.0.1:PORT/}, with the setting {@code klops.allow.http} on.
 */
public class PortalStandIn {

	/** How far a request's time stamp may lie from the stand-in's clock. */
	static final long MAX_AGE_MILLIS = 5 * 60 * 1000L;

	private final String smtpHost;
	private final int smtpPort;
	private final String sender;

	/** Evaluations (their encoded ids) whose message cache was reset, with the time of the reset. */
	final Map<String, Long> cacheResets = Collections.synchronizedMap(new LinkedHashMap<>());
	/** Recipients of the test mails that were sent. */
	final List<String> testMails = Collections.synchronizedList(new ArrayList<>());

	PortalStandIn(String smtpHost, int smtpPort, String sender) {
		this.smtpHost = smtpHost;
		this.smtpPort = smtpPort;
		this.sender = sender;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1 && args.length != 3) {
			System.err.println("usage: PortalStandIn PORT [SMTPHOST:SMTPPORT SENDER]");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), args.length == 3 ? args[1] : null,
				args.length == 3 ? args[2] : null);
		System.out.println("portal stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/**
	 * Starts the stand-in on the loopback interface; without an SMTP server (HOST:PORT) and
	 * sender it has no mail setting.
	 */
	public static HttpServer start(int port, String smtp, String sender) throws IOException {
		PortalStandIn portal = smtp != null && sender != null
				? new PortalStandIn(smtp.substring(0, smtp.lastIndexOf(':')),
						Integer.parseInt(smtp.substring(smtp.lastIndexOf(':') + 1)), sender)
				: new PortalStandIn(null, 0, null);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", portal::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		List<String> path = new ArrayList<>(Arrays.asList(exchange.getRequestURI().getRawPath().split("/")));
		path.removeIf(String::isEmpty);
		String[] reply;
		int sendTestMail = path.indexOf("sendtestmail");
		int remoteCheck = path.indexOf("rmc");
		if (!"GET".equals(exchange.getRequestMethod())) {
			reply = new String[] {"405", "method not allowed"};
		} else if (sendTestMail >= 0 && path.size() == sendTestMail + 4) {
			reply = sendTestMail(path.get(sendTestMail + 1), path.get(sendTestMail + 2), path.get(sendTestMail + 3));
		} else if (remoteCheck >= 0 && path.size() == remoteCheck + 4) {
			reply = resetMessageCache(path.get(remoteCheck + 1), path.get(remoteCheck + 2), path.get(remoteCheck + 3));
		} else {
			reply = new String[] {"404", "not found"};
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply[0] + " " + reply[1]);
		byte[] body = ("<html><body>" + reply[1] + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The recipient comes Base32-encoded in the form the program's cipher encodes it; the token
	 * signs the time stamp and the plain recipient.
	 */
	String[] sendTestMail(String encodedRecipient, String time, String token) {
		String recipient;
		long ts;
		try {
			recipient = Stuff.getInstance().decode(
					new String(new Base32().decode(encodedRecipient), StandardCharsets.UTF_8));
			ts = Long.parseLong(time);
		} catch (RuntimeException e) {
			return mailReply(MailResult2.INVALID_RECIPIENT);
		}
		if (recipient == null) {
			return mailReply(MailResult2.INVALID_RECIPIENT);
		}
		if (Math.abs(System.currentTimeMillis() - ts) > MAX_AGE_MILLIS) {
			return mailReply(MailResult2.LINK_EXPIRED);
		}
		if (!TokenParam.signedToken(ts, recipient).equals(token)) {
			return mailReply(MailResult2.INVALID_HASH);
		}
		InternetAddress to;
		try {
			to = new InternetAddress(recipient, true);
		} catch (AddressException e) {
			return mailReply(MailResult2.INVALID_RECIPIENT);
		}
		if (smtpHost == null) {
			return mailReply(MailResult2.NO_MAIL_SETTING);
		}
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", smtpHost);
			props.put("mail.smtp.port", String.valueOf(smtpPort));
			MimeMessage mail = new MimeMessage(Session.getInstance(props));
			mail.setFrom(new InternetAddress(sender));
			mail.setRecipient(Message.RecipientType.TO, to);
			mail.setSubject("Test-E-Mail des Portals", "UTF-8");
			mail.setText("Diese Test-E-Mail wurde vom Portal an " + recipient + " versandt.", "UTF-8");
			Transport.send(mail);
		} catch (MessagingException e) {
			System.out.println("test mail to " + recipient + " failed: " + e);
			return mailReply(MailResult2.EXCEPTION);
		}
		testMails.add(recipient);
		System.out.println("test mail sent to " + recipient + "; test mails so far: " + testMails);
		return mailReply(MailResult2.OK);
	}

	private static String[] mailReply(MailResult2 result) {
		return new String[] {result == MailResult2.OK ? "200" : "400", result.getCode()};
	}

	/**
	 * The ids are the Base32 text of the evaluations' encoded ids joined by '#'; the token signs
	 * the time stamp and that Base32 text.
	 */
	String[] resetMessageCache(String ids, String time, String token) {
		long ts;
		String[] evaluations;
		try {
			ts = Long.parseLong(time);
			evaluations = new String(new Base32().decode(ids), StandardCharsets.US_ASCII).split("#");
		} catch (RuntimeException e) {
			return new String[] {"400", "bad request"};
		}
		if (Math.abs(System.currentTimeMillis() - ts) > MAX_AGE_MILLIS) {
			return new String[] {"403", "link expired"};
		}
		if (!TokenParam.signedToken(ts, ids).equals(token)) {
			return new String[] {"403", "invalid signature"};
		}
		long now = System.currentTimeMillis();
		for (String evaluation : evaluations) {
			if (!evaluation.isEmpty()) {
				cacheResets.put(evaluation, now);
			}
		}
		System.out.println("message caches reset so far: " + cacheResets);
		return new String[] {"200", "message cache reset for " + String.join(",", evaluations)};
	}
}
