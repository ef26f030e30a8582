/*
 * Adds a fixed value to a question distribution after the superclass constructor has run. The
 * value totals counts from BaseEvalData: countOf for VOTES and countOther for QUESTIONNAIRE. The
 * list constructor sums over the given keys, and the single constructor reads one course and
 * person.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.util.List;

/**
 * Question distribution whose fixed value is the number of votes or of
 * questionnaires, depending on the population type.
 *
 */
class TypedCountQuestionStatistics extends QuestionDistribution {
	TypedCountQuestionStatistics(List<TeacherCourseKey> cl, Frage question, boolean indexByText,
			Integer freeCountLabel, BaseEvalData vp, Language language, PopulationType type) {
		super(cl, question, indexByText, freeCountLabel, vp, language);
		int freeCount = 0;
		// Without weighted entries, the sum runs over the courses that TeacherCourseKey.teachersOf
		// returns; otherwise it uses each key's own course and teacher. A type matching neither
		// case leaves the fixed value at 0.
		if (!hasWeightedEntries(cl)) {
			switch (type) {
			case VOTES: {
				for (Course k : TeacherCourseKey.teachersOf(cl)) {
					freeCount += vp.countOf(k, question);
				}
			} ;
			break;
			case QUESTIONNAIRE: {
				for (Course k : TeacherCourseKey.teachersOf(cl)) {
					freeCount += vp.countOther(k, question);
				}
			} ;
			break;
			}
		} else {
			switch (type) {
			case VOTES: {
				for (TeacherCourseKey c : cl) {
					freeCount += vp.countOf(c.course, c.teacher, question);
				}
			} ;
			break;
			case QUESTIONNAIRE: {
				for (TeacherCourseKey c : cl) {
					freeCount += vp.countOther(c.course, c.teacher, question);
				}
			} ;
			break;
			}
		}
		setFixedValue(freeCount);
	}

	TypedCountQuestionStatistics(Course k, Person t, Frage question, Integer freeCountLabel, boolean indexByText,
			BaseEvalData vp, Language language, PopulationType type) {
		super(k, t, question, freeCountLabel, indexByText, vp, language);
		// A type matching neither case skips setFixedValue entirely.
		switch (type) {
		case VOTES: {
			setFixedValue(vp.countOf(k, t, question));
		} ;
		break;
		case QUESTIONNAIRE: {
			setFixedValue(vp.countOther(k, t, question));
		} ;
		break;

		}
	}
}
