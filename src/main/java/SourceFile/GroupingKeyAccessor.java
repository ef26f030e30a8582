/*
 * Groups courses by the kvv id of their evaluation: keyOf reads it from the course's evaluation,
 * and coursesFor collects the courses of every evaluation found for the stored subject, that key
 * and the date range.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Installiert Zugriffsmethoden f&uuml;r Auflistung nach Gruppierung
 * 
 */
class GroupingKeyAccessor implements KeyAccessor {

	private Area2 subject;

	private Date from;

	private Date to;

	public GroupingKeyAccessor(Area2 subject, Date from, Date to) {
		this.subject = subject;
		this.from = from;
		this.to = to;
	}

	public String kvvIdOf(Course va) {
		return va.getEvaluation().getKvvId();
	}

	public List<Course> coursesFor(Evaluation p, String k) {
		// The evaluation argument is not used; the lookup depends only on the constructor's
		// subject and dates, and the dates are null when calculate was given none.
		List<Evaluation> all = Evaluation.findBySubjectKeyAndDates(subject, k, from, to);
		List<Course> sub = new ArrayList<>();
		for (Evaluation e : all)
			sub.addAll(e.getCourses());
		return sub;
	}

	@Override
	public List coursesFor(Evaluation p, Object key) {
		return coursesFor(p, (String) key);
	}

	@Override
	public Object keyOf(Course t) {
		return kvvIdOf(t);
	}
}
