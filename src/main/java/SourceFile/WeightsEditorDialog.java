/*
 * Edits the answer weights of a multiple-choice question and which end of the scale counts as
 * good. setQuestion sets the question and reports why it cannot take weights. setVisible reloads
 * the panel, checkbox and combo box from that question. On accept, getErrorMessage validates the
 * weights or, when weights are being turned off, asks for confirmation if indicators use the
 * question. AssignWeightsTask then writes the result, while WeightsCheckListener keeps the panel
 * and combo box in step with the checkbox.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class WeightsEditorDialog extends DataDialog {

	/**
	 * Created together with this dialog and returned by getAction; it reads weightsPanel and
	 * goodValueComboBox, which only exist after createContent.
	 */
	private AssignWeightsTask applyAction = new AssignWeightsTask(this);

	AnswerWeightsPanel weightsPanel;

	JCheckBox useWeightsCheckBox;

	JComboBox goodValueComboBox;

	/**
	 * Combo box index 0 means a good rating lies at low values and 1 means it lies at high values;
	 * the index is stored as the weight optimum.
	 */
	private static final String[] VALUE_LABELS = { "niedrigen Werten",
			"hohen Werten" };

	private ItemListener weightsCheckListener = new WeightsCheckListener(this);

	/** Told when the input is accepted; it runs the action, where the dialog is shown on its own. */
	private SubmitListener3 submitListener;

	/**
	 * Constructs.
	 */
	public WeightsEditorDialog() {
		this("Antwortgewichte");
	}

	/**
	 * Constructs.
	 * @param t the title.
	 */
	public WeightsEditorDialog(String t) {
		super(t);
	}

	@Override
	public String getErrorMessage() {
		// With weights on, the panel's own validation message decides.
		if (useWeightsCheckBox.isSelected()) {
			return weightsPanel.validateWeights();
		}
		if (value == null) {
			return null;
		}
		// With weights off, a root question with parent settings is checked through all points of
		// those settings; any other question is checked on its own.
		List mcs =
				new ArrayList<>();
		if (((AbstractQuestion) value).isRoot() && ((AbstractQuestion) value).self().hasParent()) {
			mcs.addAll(((AbstractQuestion) value).self().getParentSettings().getPoints());
		} else {
			mcs.add((AbstractQuestion) value);
		}
		Survey s = ((AbstractQuestion) value).getSurvey();
		Collection<Context2> indics =
				s.getContexts();
		for (Context2 ind : indics) {
			if (!ind.isIndicator()) {
				continue;
			}
			for (AbstractQuestion mc : (List<AbstractQuestion>) mcs) {
				// The first indicator that uses any of these questions triggers a single
				// confirmation. Yes returns null so the action runs; no returns the marker text,
				// whose wording says the action is skipped without an error dialog.
				if (ind.appliesTo(mc)) {
					return GuiFactory.confirm("Bestätigung",
							"Diese Frage wird in mindestens einem Indikator "
									+ "verwendet.\nWenn Sie die Antwortgewichte "
									+ "entfernen, wird die Frage aus allen "
									+ "Indikatoren gelöscht.\n\nWollen Sie die "
									+ "Antwortgewichte wirklich entfernen?") ?
											null :
											"DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
				}
			}
		}
		return null;
	}

	@Override
	public ActionTask getAction() {
		return applyAction;
	}

	public void setApplyAction(SubmitListener3 listener) {
		this.submitListener = listener;
	}

	@Override
	public boolean validateInput() {
		boolean accepted = super.validateInput();
		// The listener is told only after the base validation has accepted the input.
		if (accepted && submitListener != null) {
			submitListener.submitted();
		}
		return accepted;
	}

	@Override
	public String getName() {
		return "Antwortgewichte";
	}

	@Override
	public void doAction() {
		// Loads the weights panel with the choice question of the current value.
		weightsPanel.setItem(((AbstractQuestion) value).self());
	}

	@Override
	public String getActionText() {
		return "Antwortgewichte festlegen";
	}

	@Override
	public JComponent createContent() {
		useWeightsCheckBox = GuiFactory
				.createCheckBox("Antwortgewichte verwenden", false);
		goodValueComboBox = new JComboBox<>(VALUE_LABELS);
		weightsPanel = new AnswerWeightsPanel(value == null ? null : ((AbstractQuestion) value).self());
		JButton aboutWeightsButton =
				GuiFactory.createInfoButton("Über Antwortgewichte",
						"<html>Sie können den einzelnen Antworten von "
								+ "Multiple-Choice-Fragen <i>Gewichte</i> zuweisen. "
								+ "Wenn Sie dies tun, können für diese Fragenart "
								+ "statistische Eigenschaften wie Mittelwert, Median "
								+ "usw. berechnet werden. <p>Wenn Sie die Option <i>"
								+ "Antwortgewichte verwenden</i> nicht ankreuzen, so "
								+ "werden nur Häufigkeitsauszählungen für diese Frage "
								+ "angezeigt.<p>Die Antwortgewichte sollten aufsteigend "
								+ "sein, ansonsten kann Mittelwert/Median auf den "
								+ "Auswertungen nicht visualisiert werden. Es muss "
								+ "eine Antwort mit dem Gewicht 1 geben. Sie können "
								+ "Gewichte mit bis zu einer Nachkommastelle verwenden, "
								+ "z.B. \"1,7\" .</html>");
		ScrollablePanel midPanel = new ScrollablePanel(new LC().wrapAfter(1));
		midPanel.add(useWeightsCheckBox, new CC().split(2));
		midPanel.add(aboutWeightsButton, new CC().tag("right"));
		// This constraint object belongs to the label; raising its split to three below puts the
		// optional info button on the same row as the label and the combo box.
		CC placeCtrs = new CC().split(2);
		midPanel.add(GuiFactory.createLabel2("Eine gute " +
				"Bewertung entspricht: "), placeCtrs);

		midPanel.add(goodValueComboBox);
		if (Initializer.isQuestorPro()) {
			placeCtrs.setSplit(3);
			midPanel.add(GuiFactory
					.createInfoButton("Gute Bewertung",
							"Hier können Sie einstellen, bei "
									+ "welchem Wert die beste Antwort zu "
									+ "finden ist. Dies ist z.B. wichtig, damit "
									+ "die Daten-Destille Aussagen über "
									+ "gut und schlecht beantwortete Fragen "
									+ "machen kann."));
		}
		midPanel.add(weightsPanel, new CC().grow().push());
		return midPanel;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Rebuilding and reloading first makes sure the panel and combo box exist before they
			// are set below.
			reload();
			boolean useWeights = false;
			if (value == null) {
				useWeights = false;
			} else if (((AbstractQuestion) value).isRoot()) {
				MultipleChoiceQuestion item = ((AbstractQuestion) value).self();
				useWeights = item.hasAnyScore();
				goodValueComboBox
						.setSelectedIndex(item.getWeightOptimum());
			}
			// The listener is removed while the checkbox is set here, so this programmatic change
			// does not trigger moveUp or moveDown; it is added again afterwards.
			useWeightsCheckBox
					.removeItemListener(weightsCheckListener);
			useWeightsCheckBox.setSelected(useWeights);
			weightsPanel.setWeightsEnabled(useWeights);
			goodValueComboBox.setEnabled(useWeights);
			useWeightsCheckBox.addItemListener(weightsCheckListener);
		}
		super.setVisible(visible);
	}

	/**
	 * Shows the weights of the current question (none when no question is set); the dialog is
	 * built first, as at its first showing the panel does not exist yet.
	 */
	private void reload() {
		build();
		weightsPanel.setItem(value == null ? null : ((AbstractQuestion) value).self());
	}

	/**
	 * Sets the question whose weights the dialog edits: the choice question of the item.
	 * @param item the selected item
	 * @return null or the reason why the item gets no weights, see {@link #validateQuestion}.
	 */
	public String setQuestion(Item<?> item) {
		MultipleChoiceQuestion question = item == null ? null : item.self();
		// The value is stored even when the returned message reports a problem.
		value = question;
		return validateQuestion(question);
	}

	/**
	 * Validates whether the given object is a question for which scores can be
	 * set.
	 * @param o the object to be validated
	 * @return null or an error message.
	 */
	public String validateQuestion(AbstractQuestion<?> o) {
		// Checks run in this order: no question, a linked catalog that is not shared, no choice
		// question, then score-enabled questions, whose message states that several answers are
		// allowed.
		if (o == null) {
			return "Keine Frage gewählt";
		}
		Survey s =
				o.getSurvey();
		if (s.isLinked()
				&& !s.isShared()) {
			return "Der Fragenkatalog ist verknüpft.";
		}
		MultipleChoiceQuestion q = o.self();
		if (q == null) {
			return "Die Frage ist keine Multiple-Choice-Frage"
					+ " und auch keine Multiple-Choice-Batterie";
		}
		if (q.isScoreEnabled()) {
			return "Mehrfachantworten möglich, daher keine Gewichte";
		}
		return null;
	}

	@Override
	public String check(Object object) {
		// A null object yields the no-question message; a non-null object that is not an
		// AbstractQuestion fails the cast with ClassCastException.
		return validateQuestion((AbstractQuestion<?>) object);
	}
}
