package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.logging.Logger;

/**
 * Asks for confirmation before changing the checkbox mode of a question.
 */
public class CheckboxModeDialog extends ConfirmDialog2<Frage> {

	@SuppressWarnings("unused")
	private static final Logger LOG = Logger
			.getLogger(CheckboxModeDialog.class.getName());

	/**
	 * The $$ in the message is replaced by the question label from QuestionLabelFormatter.
	 */
	public CheckboxModeDialog() {
		super(new CheckboxModeAction(),
				"Wollen Sie für die $$ wirklich den Ankreuzmodus ändern?\n\n"
						+ "Falls Ihnen der falsche Auswahltyp beim Erfassen von Papierfragebögen aufgefallen ist, "
						+ "müssen Sie alle Fragebögen noch einmal neu erkennen.", "Frage ändern", new QuestionLabelFormatter());
	}

	/**
	 * Sets the question whose checkbox mode is changed; the message is built for it when the dialog
	 * opens.
	 */
	public void setQuestion(Frage question) {
		this.value = question;
	}

	/**
	 * Same as {@link #setActionFinishedListener(ActionFinishedListener)}.
	 */
	public void setOnFinished(ActionFinishedListener listener) {
		setActionFinishedListener(listener);
	}

}
