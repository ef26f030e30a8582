/*
 * A plain value holder for one mail log row; its equality covers every column, the id included.
 */
package SourceFile;

import java.sql.Timestamp;
import java.util.Objects;

/**
 * The columns of one personmaillog row: which kind of mail was sent to which person, for which
 * course (may be null), when, and the log parameter time stamp. The id is null until the row is
 * stored.
 */
class MailLogEntry2 {

	Integer id;

	Person person;

	Course course;

	MailKind mailType;

	Timestamp mailDate;

	Timestamp logParameter;

	MailLogEntry2() {
	}

	MailLogEntry2(Person person, Course course, MailKind mailType, Timestamp mailDate, Timestamp logParameter) {
		this.person = person;
		this.course = course;
		this.mailType = mailType;
		this.mailDate = mailDate;
		this.logParameter = logParameter;
	}

	public Person getPerson() {
		return person;
	}

	public Course getCourse() {
		return course;
	}

	public MailKind getMailType() {
		return mailType;
	}

	public Timestamp getMailDate() {
		return mailDate;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MailLogEntry2)) {
			return false;
		}
		MailLogEntry2 that = (MailLogEntry2) o;
		// Because the id is compared, a stored row and an unsaved row with the same columns are
		// not equal; mailType is compared by identity.
		return Objects.equals(id, that.id) && Objects.equals(person, that.person)
				&& Objects.equals(course, that.course) && mailType == that.mailType
				&& Objects.equals(mailDate, that.mailDate) && Objects.equals(logParameter, that.logParameter);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals. All of them are mutable, so changing one, for example
		// setting the id, while the entry sits in a hash set or map breaks lookup.
		return Objects.hash(id, person, course, mailType, mailDate, logParameter);
	}
}
