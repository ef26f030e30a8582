/*
 * Offers invalidating paper questionnaires for the languages chosen in a language list, as a
 * dialog that delegates nearly all of its work to an inner DevalueAction in INVALIDATE_PAPERQ
 * mode. Content, action text, task and error message all come from that inner action, and every
 * listener added here is also passed on to it. The check combines the inner action's questionnaire
 * check with a test that each selected language already has generated results in the panel's
 * survey.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.CancelListener;

import java.util.List;

import javax.swing.JComponent;

public class InvalidateQuestionnaireAction extends DataDialog {
	private final DevalueAction invalidateAction;
	private final LanguageListPanel panel;

	protected InvalidateQuestionnaireAction(LanguageListPanel languageListPanel) {
		super("Papierfragebogen entwerten");
		panel = languageListPanel;
		// The inner action is built once here, before createContent can ask it for its component.
		invalidateAction = new DevalueAction(ResetMode.INVALIDATE_PAPERQ);
		invalidateAction.build();
	}

	@Override
	public JComponent createContent() {
		return invalidateAction.createContent();
	}

	@Override
	public String getActionText() {
		return invalidateAction.getActionText();
	}

	@Override
	public ActionTask getAction() {
		return invalidateAction.getAction();
	}

	@Override
	public String getName() {
		return "Papierfragebogen entwerten";
	}

	@Override
	public String getErrorMessage() {
		return invalidateAction.getErrorMessage();
	}

	/**
	 * The selected languages must be set before checkQuestionnaire, so the check sees the current
	 * selection.
	 */
	@Override
	public void doAction() {
		invalidateAction.setLanguages((List<Language>) value);
		invalidateAction.checkQuestionnaire(panel.survey);
	}

	@Override
	public String getDisplayName() {
		return getName();
	}

	@Override
	public void addActionFinishedListener(ActionFinishedListener listener) {
		// Registered on both objects, so a listener hears the event whether this dialog or the
		// inner action raises it.
		super.addActionFinishedListener(listener);
		invalidateAction.addActionFinishedListener(listener);
	}

	@Override
	public void addActionCanceledListener(CancelListener listener) {
		super.addActionCanceledListener(listener);
		invalidateAction.addActionCanceledListener(listener);
	}

	@Override
	public void addActionErrorListener(ErrorListener listener) {
		super.addActionErrorListener(listener);
		invalidateAction.addActionErrorListener(listener);
	}


	@Override
	public String check(Object object) {
		return validateInvalidate((List<Language>) object);
	}

	/**
	 * Returns null when the selection may be invalidated, otherwise the first reason against it.
	 * Example: selection [de, en] where the survey has results only for de gives "Keine Bögen
	 * erzeugt für " followed by en.
	 */
	public String validateInvalidate( List<Language> selection) {
		String message;
		if (panel.survey != null) {
			message = invalidateAction.checkQuestionnaire(panel.survey);
		} else {
			// With no survey loaded the inner action's not-applicable message decides; if it is
			// null the method returns null below.
			message = invalidateAction.getNotApplicableMessage();
		}
		if (message != null) return message;
		if (panel.survey == null) return null;
		// Stops at the first language in selection order that lacks results.
		for (Language language : selection) {
			if (!panel.survey.hasResultsFor(language)) {
				return "Keine Bögen erzeugt für " + language;
			}
		}
		return null;
	}
}
