/*
 * Replaces a course's generated questionnaire with a custom PDF by running an import wizard. check
 * validates the selected list of courses before execute runs. execute takes the first course and a
 * language, then starts the wizard. Both submit and cancel fire this action's finished event, so
 * it ends either way.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.util.List;
import java.util.logging.Logger;

public class UserDesignedPdfAction extends ParameterizedAction {

	private static final Logger LOG = Logger.getLogger(UserDesignedPdfAction.class.getName());
	private Language language;


	@Override
	public String getDescription() {
		return "Ersetzt den generierten Fragebogen durch ein eigenes PDF";
	}

	@Override
	public void execute() {
		// value must be a non-empty list with a Course first; checkSelection lets through only
		// lists of exactly one.
		Course course = (Course) ((List) value).get(0);

		Language lang;
		// A language set through setLanguage wins; otherwise the course's first language is used.
		if (this.language != null) {
			lang = language;
		} else {
			lang = course.getLanguages().get(0);
		}

		final CustomPdfImportWizard w = new CustomPdfImportWizard(course, lang);
		w.setSubmitListener(new FinishedSubmitListener(this));
		w.addActionCanceledListener(s -> fireFinishedEvent());
		ActionRunner.execute(w);
	}

	@Override
	public String getName() {
		return Messages.getString("userdesignedquestionnaire.ti");
	}



	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}

	public void setLanguage(Language lang) {
		language = lang;
	}


	/** @return null if everything is ok */
	public String checkSelection(List<Course> courses) {
		// Checks run in a fixed order and only the first failure is returned. An empty list gets a
		// fixed text rather than a message key.
		if (courses.isEmpty()) {
			return "Nichts gewählt.";
		}
		if (courses.size() > 1) {
			return Messages.getString("userdesignedquestionnaire.notmany.er", new Object[] { Course.getTermName() });
		}

		Course course = courses.get(0);

		// A course that already has results is allowed only if those results include TYPE_BACKUP.
		if (course.hasResults() && !course.hasResultsFor(QuestionnaireMode.TYPE_BACKUP)) {
			return Messages.getString("paperquestoptions.alreadyprinted.one.er", new Object[] { Course.getTermName() });
		}

		if (Course.categoryCheck.apply(course)) {
			return Messages.getString("paperquestoptions.nocats.singlava.er", new Object[] { Course.getTermName() });
		}

		if (FragenkatalogQuestionCatalog.LINK_SERIALIZER.isOnlyEmpty(course.getAllGroups())) {
			return Messages.getString("paperquestoptions.onlyemptycatalogs.er", new Object[] { Course.getTermName() });
		}
		if (course.getErrorMessage() != null) {
			return Messages.getString("paperquestoptions.morethanonepcode.er", new Object[] { Course.getTermName(), course.getName15() });
		}

		// Both messages are built up front; checkWaveDifference returns one of them or null.
		String difference = Course.checkWaveDifference(course, Messages.getString("paperquestoptions.maynotcontainpcode.er", new Object[] { Course.getTermName(), course.getName15() }),
				Messages.getString("paperquestoptions.mustcontainpcode.er", new Object[] { Course.getTermName(), course.getName15() }));
		if (difference != null) {
			return difference;
		}

		return null;
	}

	@Override
	public String check(Object value) {
		return checkSelection((List<Course>) value);
	}

}
