/*
 * Holds one tokenmaillog row in package-private fields, which code in the same package can set
 * directly, as the no-argument constructor for rows read from the database needs. The
 * four-argument constructor builds a row to be stored and leaves id unset. Equality and hashing
 * cover all five columns, id included.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.Objects;

/**
 * The columns of one tokenmaillog row: which token was mailed to which address, when, and the log
 * parameter that tells token mailings (0) from mail days per course (1). The id is null until the
 * row is stored.
 */
class TokenMailLogData {

	Integer id;

	String emailAddress;

	String token;

	Timestamp mailDate;

	int logParameter;

	/**
	 * An empty row, filled from the database.
	 */
	TokenMailLogData() {
	}

	/**
	 * A row to store: the address the token was mailed to, the token, the time of the mail and the
	 * log parameter.
	 */
	TokenMailLogData(String emailAddress, String token, Timestamp mailDate, int logParameter) {
		this.emailAddress = emailAddress;
		this.token = token;
		this.mailDate = mailDate;
		this.logParameter = logParameter;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getToken() {
		return token;
	}

	public Timestamp getMailDate() {
		return mailDate;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TokenMailLogData)) {
			return false;
		}
		TokenMailLogData that = (TokenMailLogData) o;
		// id takes part in the comparison. A row not stored yet (id null) is therefore not equal
		// to the same row read back with its id. Two unsaved rows with the same address, token,
		// date and parameter are equal.
		return logParameter == that.logParameter && Objects.equals(id, that.id)
				&& Objects.equals(emailAddress, that.emailAddress) && Objects.equals(token, that.token)
				&& Objects.equals(mailDate, that.mailDate);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, so equal rows hash alike. Because the
		// fields can change, a row must not be altered while it is a key in a hash map or set.
		return Objects.hash(id, emailAddress, token, mailDate, logParameter);
	}
}
