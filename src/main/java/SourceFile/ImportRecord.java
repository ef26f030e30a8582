/*
 * Holds the answers parsed from one import row: ratings and text options, each under a question
 * key, all tied to one course. The importer adds entries through addRating and addOption and
 * checks isEmpty2 before keeping the record. Later it reads the ratings, options, course, record
 * id and date to insert votes. containsPerson, findAnswer and hasAnswer search the stored entries
 * by person and by question.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ImportRecord {
	private final List<ResultEntry> entries = new ArrayList<>();
	/**
	 * Package-private so the importer can set the course directly; otherwise it is taken from the
	 * first rating or option added.
	 */
	Course course;
	private Long recordId;
	private Date date;

	ImportRecord() {
	}

	/**
	 * The first entry fixes the course, and an entry from any other course throws, so a record
	 * never spans two courses.
	 */
	protected void addRating(String questionKey, VoteRepository rating) {
		if (course == null) {
			course = rating.getEvaluation();
		} else if (!rating.getEvaluation().equals(course)) {
			throw new IllegalStateException("cannot contain multiple veranstaltungen");
		}
		entries.add(new ResultEntry(questionKey, rating));
	}

	protected void addOption(String questionKey, CommentData option) {
		if (course == null) {
			course = option.getEvaluation();
		} else if (!option.getEvaluation().equals(course)) {
			throw new IllegalStateException("cannot contain multiple veranstaltungen");
		}
		entries.add(new ResultEntry(questionKey, option));
	}

	public List<VoteRepository> getRatings() {
		// Builds a new list on each call, in the order the entries were added, and leaves out
		// option entries.
		List<VoteRepository> result = new ArrayList<>();
		for (ResultEntry e : entries) {
			if (e.rating != null) {
				result.add(e.rating);
			}
		}
		return result;
	}

	List<CommentData> getOptions() {
		List<CommentData> result = new ArrayList<>();
		for (ResultEntry e : entries) {
			if (e.option != null) {
				result.add(e.option);
			}
		}
		return result;
	}

	boolean isEmpty2() {
		// in exam mode a record with course and record id counts even without entries
		if (course != null && recordId != null && Initializer.isExamMode()) {
			return false;
		}
		// Outside that case, a record counts as empty whenever no entries were added, even if its
		// course is set.
		return entries.isEmpty();
	}

	public Course getCourse() {
		return course;
	}

	public boolean containsPerson(Person p) {
		// Checks rating participants and option persons in the order entries were added, and
		// returns true at the first match.
		for (ResultEntry e : entries) {
			if (e.rating != null && e.rating.getParticipant().equals(p)) {
				return true;
			}
			if (e.option != null && e.option.getPerson().equals(p)) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	public String findAnswer(String frageId, String lehrperson) {
		for (ResultEntry entry : entries) {
			VoteRepository rating = entry.rating;
			if (rating != null && rating.getParticipant().getLastName().toString().equals(lehrperson) && entry.questionKey.equals(frageId)) {
				if (rating.getAnswers().isEmpty()) {
					return null;
				}
				return rating.getAnswers().iterator().next();
			}
			CommentData option = entry.option;
			if (option != null && option.getPerson().getLastName().toString().equals(lehrperson) && entry.questionKey.equals(frageId)) {
				return option.getText();
			}
		}
		return null;
	}

	public boolean hasAnswer(Frage frage, Person person) {
		// Looks only at ratings, so an answer given as an option is never found here.
		for (ResultEntry re : entries) {
			VoteRepository rating = re.rating;
			if (rating != null && rating.getParticipant().equals(person) && rating.getQuestion().equals(frage)) {
				return true;
			}
		}
		return false;
	}

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
