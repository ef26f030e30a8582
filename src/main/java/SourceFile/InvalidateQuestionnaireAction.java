package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.CancelListener;

import java.util.List;

import javax.swing.JComponent;

/**
 * Wraps a DevalueAction in INVALIDATE_PAPERQ mode and forwards the UI, task and listeners to it.
 */
public class InvalidateQuestionnaireAction extends DataDialog {
	private final DevalueAction invalidateAction;
	private final LanguageListPanel panel;

	protected InvalidateQuestionnaireAction(LanguageListPanel languageListPanel) {
		super("Papierfragebogen entwerten");
		panel = languageListPanel;
		invalidateAction = new DevalueAction(ResetMode.INVALIDATE_PAPERQ);
		invalidateAction.initialize();
	}

	@Override
	public JComponent createComponent() {
		return invalidateAction.createComponent();
	}

	@Override
	public String getConfirmationText() {
		return invalidateAction.getConfirmationText();
	}

	@Override
	public ActionTask createTask() {
		return invalidateAction.createTask();
	}

	@Override
	public String getName() {
		return "Papierfragebogen entwerten";
	}

	@Override
	public String getHintText() {
		return invalidateAction.getHintText();
	}

	/**
	 * The selected languages must be set before checkSurvey, so the check sees the current
	 * selection.
	 */
	@Override
	public void prepare() {
		invalidateAction.setLanguages((List<Language>) target);
		invalidateAction.checkSurvey(panel.survey);
	}

	@Override
	public String getTaskTitle() {
		return getName();
	}

	/**
	 * Listeners are registered on both this action and the wrapped one, so events from either are
	 * received.
	 */
	@Override
	public void addFinishedListener(FinishedListener listener) {
		super.addFinishedListener(listener);
		invalidateAction.addFinishedListener(listener);
	}

	@Override
	public void addActionCanceledListener(CancelListener listener) {
		super.addActionCanceledListener(listener);
		invalidateAction.addActionCanceledListener(listener);
	}

	@Override
	public void addErrorListener(ErrorListener listener) {
		super.addErrorListener(listener);
		invalidateAction.addErrorListener(listener);
	}


	@Override
	public String check(Object object) {
		return validateInvalidate((List<Language>) object);
	}

	/**
	 * The survey-level check comes first; without a survey no per-language check is made.
	 * Otherwise it fails on the first selected language that has no results.
	 */
	public String validateInvalidate( List<Language> selection) {
		String message;
		if (panel.survey != null) {
			message = invalidateAction.checkSurvey(panel.survey);
		} else {
			message = invalidateAction.checkWithoutSurvey();
		}
		if (message != null) return message;
		if (panel.survey == null) return null;
		for (Language language : selection) {
			if (!panel.survey.hasResultsFor(language)) {
				return "Keine Bögen erzeugt für " + language;
			}
		}
		return null;
	}
}
