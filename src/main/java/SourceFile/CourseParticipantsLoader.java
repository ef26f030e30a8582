package SourceFile;

import de.talvano.common.Language;

import java.util.List;

/**
 * Builds the question list from the course's groups, taking lecturer-selection and
 * additional-lecturer settings from the course.
 */
class CourseParticipantsLoader extends QuestionListBuilder {
	final Course course;

	public CourseParticipantsLoader(Course course, QuestionRule questionRule, Language language) {
		// Lecturer-select mode and the additional-lecturer flag are fixed at construction; later
		// course changes do not affect this builder.
		super(questionRule, false, ParallelModes.isDozSelectMode(course), course.hasAdditionalLecturers(), false, language);
		this.course = course;
	}

	@Override
	protected List<FragenkatalogQuestionCatalog> getCatalogs() {
		return course.getAllGroups();
	}
}
