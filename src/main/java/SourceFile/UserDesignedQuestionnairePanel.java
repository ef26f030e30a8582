/*
 * A dialog-shaped wrapper that shows no window and holds a UserDesignedPdfAction inside an
 * ActionWrapper. The constructor calls doAction at once, which loads the single course from the
 * LanguageListPanel into the wrapper and passes on a selected language if value holds one.
 * getAction, getName and getActionText all go through the wrapper. checkLanguages applies the same
 * course checks as UserDesignedPdfAction.checkSelection, but per chosen language.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public class UserDesignedQuestionnairePanel extends DataDialog {

	protected ActionWrapper<List<Course>> questionnaireHolder;
	protected LanguageListPanel questionnaire;
	private UserDesignedPdfAction pdfAction;
	/** Whether doAction has run, so the action holds its items. */
	private boolean actionDone;

	public UserDesignedQuestionnairePanel(LanguageListPanel questionnairePanel) {
		this(questionnairePanel, Messages.getString("userdesignedquestionnaire.ti"));
	}

	private UserDesignedQuestionnairePanel(LanguageListPanel questionnairePanel, String name) {
		super(name);
		questionnaire = questionnairePanel;
		pdfAction = new UserDesignedPdfAction();
		questionnaireHolder = new ActionWrapper<>(pdfAction);
		// Runs during construction. If value is still null then, no language is set and the action
		// later falls back to the course's first language.
		doAction();
	}

	@Override
	public JComponent createContent() {
		// No content is built because the dialog is never shown.
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void setVisible(boolean b) {
		// no dialog window is shown
	}

	@Override
	public ActionTask getAction() {
		return questionnaireHolder.getAction();
	}

	@Override
	public String getName() {
		return questionnaireHolder.getName();
	}

	@Override
	public String getSubtitle() {
		return "tb_create_questionnaire_from_pdf";
	}

	@Override
	public void doAction() {
		actionDone = true;

		// Wraps the single course in a list, matching the List cast in
		// UserDesignedPdfAction.execute.
		questionnaireHolder.setItems(Arrays.asList(questionnaire.createTable()));
		// Only the first language in value is passed to the action.
		if (value != null && !((List) value).isEmpty()) {
			pdfAction.setLanguage((Language) ((List) value).get(0));
		}

	}

	@Override
	public String getActionText() {
		return getName();
	}

	public String checkLanguages(List<Language> languages) {

		Course course = questionnaire.createTable();
		// A missing course and an empty or null selection give the same "nothing selected"
		// message.
		if (languages == null || languages.isEmpty() || course == null) {
			return Messages.getString("userdesignedquestionnaire.with.lang.er.nothingselected");
		}
		// More than one language is rejected here, so the loop below only ever checks one.
		if (languages.size() > 1) {
			return Messages.getString("userdesignedquestionnaire.with.lang.er.notmany");
		}
		Language lang = languages.get(0);
		// Printed results for this language block the import unless backup results exist for the
		// same language.
		if (course.hasResultsFor(lang) && !course.hasResultsFor(QuestionnaireMode.TYPE_BACKUP, lang)) {
			return Messages.getString("userdesignedquestionnaire.with.lang.er.already.printed", new Object[] { Course.getTermName(), lang.getDisplayName() });
		}

		List<Language> inGroups = course.getLanguagesInGroups();
		for (Language language : languages) {
			if (!inGroups.contains(language)) {
				return Messages.getString("userdesignedquestionnaire.with.lang.er.notranslation", new Object[] { language.getDisplayName() });
			}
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

		String difference = Course.checkWaveDifference(course, Messages.getString("paperquestoptions.maynotcontainpcode.er", new Object[] { Course.getTermName(), course.getName15() }),
				Messages.getString("paperquestoptions.mustcontainpcode.er", new Object[] { Course.getTermName(), course.getName15() }));
		if (difference != null) {
			return difference;
		}


		return null;
	}

	@Override
	public String check(Object value2) {
		// Expects value2 to be a List of Language; null is handled inside checkLanguages.
		return checkLanguages((List<Language>) value2);
	}

}
