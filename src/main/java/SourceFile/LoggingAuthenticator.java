/*
 * Answers every credential request with the fixed user and password it was built with. Before
 * answering, it appends the requesting URL, host, address and port to the shared log buffer.
 */
package SourceFile;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class LoggingAuthenticator extends Authenticator {

    final StringBuilder log;
    final String user;
    final String password;

    LoggingAuthenticator(StringBuilder log, String user, String password) {
        this.log = log;
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // The %n followed by \n leaves an empty line after each entry.
        log.append(String.format("Password requested: url=%s, host=%s, ip=%s, port=%s:%n\n",
                getRequestingURL(), getRequestingHost(), getRequestingSite(), getRequestingPort()));
        return new PasswordAuthentication(user, password.toCharArray());
    }
}
