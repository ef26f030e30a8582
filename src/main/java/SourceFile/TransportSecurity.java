/*
 * Maps a stored connection-security setting to how mail is sent; each constant has a stored key
 * and a display label. fromKey and fromSettings turn a key back into a constant and fall back to
 * NONE. When no new setting exists, fromSettings first converts the old boolean settings through
 * migrateLegacy. getMailProperties and openTransport must be used with the same constant, since
 * SSL moves both the property prefix and the transport to smtps.
 */
package SourceFile;

import com.sun.mail.smtp.SMTPTransport;
import com.sun.mail.util.MailSSLSocketFactory;

import java.util.HashMap;
import java.util.Map;

import javax.mail.NoSuchProviderException;
import javax.mail.Session;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public enum TransportSecurity {
    /**
     * Labels appear through toString and toOption, and only NONE reads its label through
     * Messages.getString.
     */
    NONE("none", Messages.getString("smtpmail.encryption.none", new Object[0])),
    TLS_21("tls", "TLS (1.2 und 1.1)"),
    TLS_2("tls_2", "TLS (nur 1.2)"),
    TLS_1("tls_1", "TLS (nur 1.1)"),
    TLS_0("tls_0", "TLS (nur 1.0)"),
    SSL("ssl", "SSL");
    private final String key;
    final String label;

    TransportSecurity(@NonNls String key, String label) {
        this.key = key;
        this.label = label;
    }

    /**
     * Unknown or null keys fall back to NONE instead of failing, because key.equals(null) is
     * false.
     */
    @NotNull
    public static TransportSecurity fromKey(String key) {
        for (TransportSecurity transportSecurity : values()) {
            if (transportSecurity.key.equals(key)) {
                return transportSecurity;
            }
        }
        return NONE;
    }

    public Option toOption() {
        return new Option(key, label);
    }

    /**
     * The constants are listed by hand, so a new constant must also be added here to appear as an
     * option.
     */
    public static Option[] allOptions() {
        return new Option[]{NONE.toOption(), TLS_21.toOption(), TLS_2.toOption(), TLS_1.toOption(), TLS_0.toOption(),
                SSL.toOption()};
    }

    public String getKey() {
        return key;
    }

    public String getProtocol() {
        return this == SSL ? "smtps" : "smtp";
    }

    /** Ob STARTTLS verwendet wird. */
    private boolean isTls() {
        return this == TLS_21 || this == TLS_2 || this == TLS_1 || this == TLS_0;
    }

    /**
     * Every key starts with "mail." plus the protocol. Example: TLS_2 gives
     * mail.smtp.starttls.enable and starttls.required true, mail.smtp.ssl.protocols "TLSv1.2" and
     * mail.smtp.ssl.enable false. SSL gives both mail.smtps.starttls flags false and
     * mail.smtps.ssl.enable true. NONE sets all three flags false and adds nothing else.
     */
    public Map<String, Object> getMailProperties() {
        final Map<String, Object> mailProps = new HashMap<String, Object>();
        final String protocol = getProtocol();
        final boolean tls = isTls();
        mailProps.put("mail." + protocol + ".starttls.enable", tls);
        mailProps.put("mail." + protocol + ".starttls.required", tls);
        if (tls) {
            switch (this) {
                case TLS_21:
                    mailProps.put("mail." + protocol + ".ssl.protocols", "TLSv1.2 TLSv1.1");
                    break;
                case TLS_2:
                    mailProps.put("mail." + protocol + ".ssl.protocols", "TLSv1.2");
                    break;
                case TLS_1:
                    mailProps.put("mail." + protocol + ".ssl.protocols", "TLSv1.1");
                    break;
                case TLS_0:
                    mailProps.put("mail." + protocol + ".ssl.protocols", "TLSv1");
                    break;
                default:
                    break;
            }
        }
        // Every mode except NONE gets the socket factory from TlsConnectionHelper when one is
        // returned; a null result leaves the property out.
        if (this != NONE) {
            final MailSSLSocketFactory mailSocketFactory = TlsConnectionHelper.getMailSocketFactory();
            if (mailSocketFactory != null) {
                mailProps.put("mail." + protocol + ".ssl.socketFactory", mailSocketFactory);
            }
        }
        mailProps.put("mail." + protocol + ".ssl.enable", this == SSL);
        return mailProps;
    }

    public SMTPTransport openTransport(final Session session) throws NoSuchProviderException {
        if (this == SSL) {
            return (SMTPTransport) session.getTransport("smtps");
        }
        final SMTPTransport transport = (SMTPTransport) session.getTransport("smtp");
        if (isTls()) {
            transport.setStartTLS(true);
        }
        return transport;
    }

    /**
     * Reads key + "trans_sec". A missing setting triggers the legacy migration, and an
     * unrecognized value gives NONE.
     */
    public static TransportSecurity fromSettings(@NonNls @NotNull final String key) {
        final String s = Config.getValue(key + "trans_sec");
        if (s == null) {
            return migrateLegacy(key);
        }
        for (TransportSecurity transportSecurity : values()) {
            if (transportSecurity.key.equals(s)) {
                return transportSecurity;
            }
        }
        return NONE;
    }

    /** Migriert die Einstellungen von vor TransportSecurity. */
    public static TransportSecurity migrateLegacy(@NotNull final String key) {
        // Returns null when the new setting already exists, so only the first call converts
        // anything.
        if (Config.getValue(key + "trans_sec") != null) {
            return null;
        }
        final boolean mailUseTls = Config.getBoolean(key + "mail_use_tls");
        final boolean mailUseSsl = Config.getBoolean(key + "mail_use_ssl");
        // TLS wins when both old flags are set, so mail_use_tls and mail_use_ssl both true become
        // TLS_21, and neither flag gives NONE. The new value is then written and both old flags
        // are cleared.
        final TransportSecurity ts = mailUseTls ? TransportSecurity.TLS_21 : (mailUseSsl ? TransportSecurity.SSL
                : TransportSecurity.NONE);
        Config.setValue(key + "trans_sec", ts.key, false);
        Config.setValue(key + "mail_use_tls", null, false);
        Config.setValue(key + "mail_use_ssl", null);
        return ts;
    }

    @Override
    public String toString() {
        return label;
    }
}
