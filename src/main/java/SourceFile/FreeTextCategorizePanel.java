/*
 * Presents free-text comments one at a time so that values can be entered for the category
 * questions of the question each comment belongs to. refresh loads all comments grouped by
 * question and fills the question combo box. loadNextQuestion takes the next pending comment of
 * the selected question, rebuilds the answer rows when the question changes and calls
 * updateDisplay. submit checks every entered value against its category question's range, saves
 * the entries and moves on, while postpone puts the current comment back at the end of its
 * question's queue. The buttons, the combo box and ControlKeyAdapter all drive these same methods.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Kategorisieren der Freitextantworten.
 *
 *
 */
public class FreeTextCategorizePanel extends AbstractView {

	private JScrollPane commentScroll;
	private JTextArea commentArea;
	private JProgressBar totalProgress;
	private JProgressBar questionProgress;
	private JLabel nameLabel;
	private JLabel statusLabel;
	private JLabel countLabel;
	private JLabel questionText, answerText;
	private JLabel typeLabel, questionLabel, idLabel;
	private JLabel textLabel, answerCaption;
	private ShortcutButton submitButton;
	private ShortcutButton postponeButton;
	private JLabel[] labels;
	private JLabel[] rangeLabels;
	/**
	 * Package-visible so FocusFirstFieldTask can focus index 0. labels and rangeLabels have the
	 * same length, and row i of all three arrays belongs to category question i.
	 */
	NumberField[] answerFields;

	private EmptyAwareComboBox<Frage> questionCombo;
	/**
	 * While false, the combo box listener skips loadNextQuestion, so programmatic setSelectedIndex
	 * calls do not start a nested load.
	 */
	private boolean selectionEnabled; // Kurzzeitig abschalten

	// Ablagefach für die Kommentare
	private Map<Frage, List<Comment>> answersByQuestion;
	private List<Frage> questions; // Kategoriefragen der aktuellen Frage
	/**
	 * This is the same list object that answersByQuestion holds for currentQuestion, because
	 * Map.get returns the stored value. Taking comments from it drains the map's entry, which is
	 * how loadNextQuestion detects finished questions. Switching back to a question resumes with
	 * the comments that remain.
	 */
	private List<Comment> pendingAnswers;
	/**
	 * Already removed from pendingAnswers. null means nothing is shown, which also disables both
	 * buttons.
	 */
	private Comment currentAnswer;
	private Frage currentQuestion;
	// Kommentare, die es im System ingesamt gibt.
	// Wird am Anfang gefüllt
	private Integer totalCount;
	// Anzahl bereits behandelter Antworten insgesamt
	private int totalDone;
	// Anzahl bereits behandelter Antworten zu dieser
	// Frage
	private int questionDone;

	@Override
	protected String isShowErrorDialog() {
		return "Freitexte kategorisieren";
	}

	@Override
	public String getFinishError() {
		return "Kategorisieren";
	}

	@Override
	public String getTitleKey() {
		return "Starten";
	}

	@Override
	public String getAction() {
		return isShowErrorDialog();
	}

	@Override
	public String getIconName() {
		return "categorize";
	}

	/*
	 * Fokus setzen auf das erste Eingabefeld.
	 */
	private final Runnable focusTask = new FocusFirstFieldTask(this);

	/**
	 * Lädt und zeigt den nächsten Kommentar an bzw. setzt alles leer.
	 */
	void loadNextQuestion() {
		// A comment still on screen, for example when the user picks another question in the combo
		// box, goes back into its queue instead of being lost.
		if (this.currentAnswer != null) {
			this.postpone();
		}
		// Prüfen, ob alle Fragenkommentare schon aufgebraucht sind.
		// Wenn dem so ist, die aktuelle Frage entfernen und
		// die Auswahlbox neu füllen.
		if ((currentQuestion != null) && pendingAnswers != null && pendingAnswers.isEmpty()) {
			this.answersByQuestion.remove(this.currentQuestion);

			this.questionCombo.setItemsList(this.answersByQuestion.keySet(), false);
			if (this.questionCombo.getItemCount() > 0) {
				this.selectionEnabled = false;
				this.questionCombo.setSelectedIndex(0);
				this.selectionEnabled = true;
			}
		}

		Frage newQuestion = this.questionCombo.getSelectedValue();
		// Rows are rebuilt only when the selected question differs from the shown one, including
		// the first call after refresh, where currentQuestion is null.
		if ((this.currentQuestion == null) || !this.currentQuestion.equals(newQuestion)) {
			if (newQuestion != null) {
				pendingAnswers = this.answersByQuestion.get(newQuestion);
				this.questions = newQuestion.getCategoryQuestions();
				// The maximum is the number still pending at switch time, and questionDone
				// restarts at 1. Returning to a partly handled question with 4 comments left
				// therefore counts from 1 to 4 again.
				this.questionProgress.setMaximum(pendingAnswers.size());
				this.questionDone = 1;
			} else {
				pendingAnswers = null;
				this.questions = Collections.emptyList();
			}

			// Precondition: no question has more category questions than answerFields has slots,
			// otherwise this loop indexes past the arrays.
			for (int i = 0; i < this.questions.size(); i++) {
				Frage question = this.questions.get(i);
				this.labels[i].setText(question.getLabel(Language.CANONICAL_LANGUAGE));
				this.rangeLabels[i].setText("(" + question.getMinValue() + "-" + question.getMaxValue() + ")");
				this.answerFields[i].setEditable(true);

				this.labels[i].setVisible(true);
				this.rangeLabels[i].setVisible(true);
				this.answerFields[i].setVisible(true);
			}
			for (int i = this.questions.size(); i < this.labels.length; i++) {
				// ggf. nicht verwendetete Labels leeren
				this.labels[i].setText("");
				this.answerFields[i].setText("");
				this.rangeLabels[i].setText("");
				this.answerFields[i].setEditable(false);

				this.labels[i].setVisible(false);
				this.rangeLabels[i].setVisible(false);
				this.answerFields[i].setVisible(false);
			}
			this.currentQuestion = newQuestion;
		}

		if (pendingAnswers != null && !pendingAnswers.isEmpty()) {
			// The counters hold finished comments, so the shown position is one ahead: with
			// totalDone 2 and totalCount 10 the tooltip reads "3. von 10".
			this.totalProgress.setValue(this.totalDone + 1);
			this.totalProgress.setToolTipText((this.totalDone + 1) + ". von " + this.totalCount + " Freitextantworten");

			this.questionProgress.setValue(this.questionDone);
			this.questionProgress.setToolTipText(
				this.questionDone + ". von " + this.questionProgress.getMaximum() + " Freitextantworten");

			// Taken from the front, while postpone appends to the back, so postponed comments
			// return only after all others.
			this.currentAnswer = pendingAnswers.remove(0);
		} else {
			this.currentAnswer = null;
		}
		this.updateDisplay();
		if (this.currentAnswer != null) {
			// Deferred so the focus request runs after the current event has been handled.
			EventQueue.invokeLater(this.focusTask);
		}
	}

	@Override
	public void reload() {
		// Only resets the counters and the database cache; the comment lists are loaded again by
		// the next refresh.
		this.totalCount = null;
		this.totalDone = 0;
		Application.getDatabase().clearCache();
	}

	/**
	 * Alle Kommentare holen.
	 */
	@Override
	public void refresh() {
		// The components used below must exist, so initView runs on the first refresh.
		if (!this.initialized) initView();

		this.nameLabel.setVisible(ImageCommentPanel.isSessionActive());
		this.statusLabel.setVisible(ImageCommentPanel.isSessionActive());

		this.typeLabel.setVisible(Participant.isMappingModeCurrent());
		this.countLabel.setVisible(Participant.isMappingModeCurrent());

		// Kommentare, die es im System ingesamt gibt.
		// Wird am Anfang gefüllt
		Map<Frage, List<Comment>> comments = Comment.getAllQuestionsByComment(Application.getDatabase());
		this.answersByQuestion = comments;
		// Sum of all list sizes: three questions with 4, 2 and 5 comments give 11.
		this.totalCount = 0;
		for (List<Comment> list : comments.values()) {
			this.totalCount += list.size();
		}
		this.totalProgress.setMaximum(this.totalCount);
		this.totalDone = 0;
		// Cleared so that loadNextQuestion treats the selected question as new and rebuilds
		// pendingAnswers and the rows.
		this.currentQuestion = null;

		// Füllen der Auswahlbox mit den Fragen, die noch Kommentare haben
		this.questionCombo.setItemsList(this.answersByQuestion.keySet(), false);
		// Erstes Element auswählen (ohne neuladen)
		if (!this.answersByQuestion.keySet().isEmpty()) {
			this.selectionEnabled = false;
			this.questionCombo.setSelectedIndex(0);
			this.selectionEnabled = true;
		}
		loadNextQuestion();
	}

	/**
	 * Zeigt den aktuellen Kommentar an.
	 */
	private void updateDisplay() {
		Comment answer = this.currentAnswer;
		if (answer == null) {
			// nichts mehr zum Anzeigen.
			this.nameLabel.setText(null);
			this.questionLabel.setText(null);
			this.questionText.setText(null);
			this.answerText.setText(null);
			this.statusLabel.setText(null);
			this.countLabel.setText(null);
			this.idLabel.setText(null);
			this.commentArea.setText(null);

			this.totalProgress.setValue(0);
			this.totalProgress.setToolTipText(null);

			this.questionProgress.setValue(0);
			this.questionProgress.setToolTipText(null);
		} else {
			this.nameLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapBold(Course.getTermName())));
			this.idLabel.setText(answer.getLoadedKey().toString());
			this.statusLabel.setText(ImageComment.describeEvent(answer.getSurvey()));

			this.typeLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapBold(Participant.getSingularName())));
			this.countLabel.setText(Participant.getFreeValueLabel(answer.getSurvey(), answer.getNumber()));

			Frage question = answer.getQuestion();
			String text = MarkupFormatter.stripMarkup(question.getLabel(Language.CANONICAL_LANGUAGE), false);
			// If truncate shortened the text (limit 110), the full text is wrapped at 100
			// characters and used for both label and tooltip. Otherwise it is XML-escaped and
			// wrapped in HTML.
			String truncated = Stuff.truncate(text, 100 + 10);
			this.questionLabel.setText(HtmlTags.wrapHtml(HtmlTags.wrapBold(question.getTypeLabel())));
			if (text.length() != truncated.length()) {
				// set tooltip
				this.questionText.setText(Stuff.wrapLines(text, 100, true));
				this.questionText.setToolTipText(Stuff.wrapLines(text, 100, true));
			} else {
				this.questionText.setText(HtmlTags.wrapHtml(StringEscapeUtils.escapeXml11(truncated)));
				this.questionText.setToolTipText(null);
			}

			if (question.isMcChoice()) {
				// Maps the order past the regular answers to the other-values list: with 5 regular
				// answers, order 6 gives index 0 and order 7 gives index 1. An order of 5 or less
				// would give a negative index.
				String answerText = question.getOtherValues(Language.CANONICAL_LANGUAGE).get(
					(answer.getOrder() - question.getAnswerCount() - 1));
				this.answerText.setText(answerText);
			}

			this.answerCaption.setVisible(question.isMcChoice());
			this.answerText.setVisible(question.isMcChoice());

			this.commentArea.setText(answer.getText());

			// Only the fields of current category questions are cleared; the unused ones were
			// emptied when the rows were rebuilt.
			for (int i = 0; i < this.questions.size(); i++) {
				this.answerFields[i].setText(null);
			}

			this.textLabel.setVisible(true);
			this.commentScroll.setVisible(true);
			this.questionText.setVisible(true);
		}

		// These enabled states are the guards that postpone and submit check, so without a comment
		// neither action does anything.
		this.postponeButton.setEnabled(this.currentAnswer != null);
		this.submitButton.setEnabled(this.currentAnswer != null);

		Application.refreshAll();
	}

	@Override
	protected JComponent createContent() {
		this.totalProgress = new JProgressBar(JProgressBar.HORIZONTAL, 0, 10);
		this.questionProgress = new JProgressBar(JProgressBar.HORIZONTAL, 0, 10);
		this.questionText = ComponentFactory.createLabel();
		this.questionCombo = new EmptyAwareComboBox<>(null, null, "<Keine Kommentare vorhanden>");
		this.questionCombo.setItemFormatter(new CanonicalFormatter(""));
		this.questionCombo.addActionListener(e -> {
			if (selectionEnabled)
				loadNextQuestion();
		});
		this.idLabel = ComponentFactory.createLabel();
		this.statusLabel = ComponentFactory.createLabel();
		this.typeLabel = ComponentFactory.createLabel();
		this.countLabel = ComponentFactory.createLabel();
		TextAreaPanel2 commentPanel = new TextAreaPanel2("", false);
		this.commentArea = commentPanel.getTextArea();
		this.commentScroll = commentPanel.getScrollPane();
		this.textLabel = ComponentFactory.createLabel3(HtmlTags.wrapBold("Text"));
		this.answerText = ComponentFactory.createLabel();
		this.answerCaption = ComponentFactory.createLabel3(HtmlTags.wrapBold("Antwort"));
		this.submitButton = new ShortcutButton("eintragen (Strg-\u21b5)");
		this.submitButton.addActionListener(e -> submit());
		this.postponeButton = new ShortcutButton("zurückstellen (Strg-U)");
		this.postponeButton.addActionListener(e -> {
			postpone();
			loadNextQuestion();
		});
		// At least 4 rows, or more if Frage.maxMarks() is larger.
		this.answerFields = new NumberField[Math.max(4, Frage.maxMarks())];
		this.labels = new JLabel[this.answerFields.length];
		this.rangeLabels = new JLabel[this.answerFields.length];
		// Enter in the field of the last category question submits; Enter in any other field moves
		// focus on. With 2 category questions, Enter in field 0 moves focus and Enter in field 1
		// submits.
		ActionListener nextFocusListener = e -> {
			// out-of-bands fangen
			if (((questions.size() - 1) < answerFields.length)
					&& (e.getSource() == answerFields[questions.size() - 1])) {
				submit();
			} else {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
			}
		};
		for (int i = 0; i < this.answerFields.length; i++) {
			this.answerFields[i] = new NumberField(3, null);
			this.answerFields[i].addActionListener(nextFocusListener);
			this.labels[i] = ComponentFactory.createLabel();
			this.rangeLabels[i] = ComponentFactory.createLabel();
		}
		ControlKeyAdapter keyAdapter = new ControlKeyAdapter(this);
		// Two columns, with only the second growing. hideMode(3) lets hidden components take no
		// space, so unused answer rows and hidden name or type rows leave no gaps.
		ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2).hideMode(3),
			new AC().grow(0.0f).gap().grow(100.0f));

		// Checked once, at creation. Without this row idLabel is still filled but never shown.
		if (SwingHelpers.getSuppressDialogs()) {
			panel.add(ComponentFactory.createLabel3(HtmlTags.wrapBold("ID")), new CC().alignX("right"));
			panel.add(this.idLabel);
		}

		panel.add(ComponentFactory.createLabel2(HtmlTags.wrapHtml(HtmlTags.wrapBold("Frage"))),
			new CC().alignX("right"));
		panel.add(this.questionCombo, new CC().growX());

		this.nameLabel = ComponentFactory.createLabel();
		panel.add(this.nameLabel, new CC().hideMode(3).alignX("right"));
		panel.add(this.statusLabel, new CC().hideMode(3).growX().pushX());

		panel.add(this.typeLabel, new CC().alignX("right").gapTop("unrel"));
		panel.add(this.countLabel, new CC().gapTop("unrel").growX().pushX());

		this.questionLabel = ComponentFactory.createLabel();
		panel.add(this.questionLabel, new CC().alignX("right").gapTop("unrel"));
		panel.add(this.questionText, new CC().growX().pushX().gapTop("unrel"));

		panel.add(this.answerCaption, new CC().alignX("right"));
		panel.add(this.answerText, new CC().growX().pushX());

		panel.add(ComponentFactory.createLabel3(""), new CC().gapTop("rel").spanX().split(3).growX());
		panel.add(ComponentFactory.createLabel3("Fortschritt (gesamt):"), new CC().gapTop("rel"));
		panel.add(this.totalProgress, new CC().width("150px").gapTop("rel"));

		panel.add(ComponentFactory.createLabel3(""), new CC().gapTop("rel").spanX().split(3).growX());
		panel.add(ComponentFactory.createLabel3("Fortschritt (diese Frage):"), new CC().gapTop("rel"));
		panel.add(this.questionProgress, new CC().width("150px").gapTop("rel"));
		panel.add(this.textLabel, new CC().spanX().gapTop("unrel"));
		panel.add(this.commentScroll,
			new CC().spanX().grow(100f, 50f).push(100f, 50f).minHeight("50"));

		for (int i = 0; i < this.labels.length; i++) {
			// Each answer row spans both columns and splits into label, field and range label;
			// sizeGroupX gives every label the same width.
			panel.add(this.labels[i], new CC().alignX("right").sizeGroupX("label").spanX().split(3));
			panel.add(this.answerFields[i]);
			panel.add(this.rangeLabels[i], new CC().growX().pushX());
		}
		panel.add(this.submitButton, new CC().spanX().split(2));
		panel.add(this.postponeButton);
		SwingHelpers.addKeyListenerRecursive(panel, keyAdapter);
		return panel;
	}

	/**
	 * Gibt zurück, ob gerade ein aktueller Kommentar zurückgestellt werden kann
	 */
	boolean canPostpone() {
		return true;
	}

	/**
	 * Den aktuellen Kommentar zurückstellen
	 */
	void postpone() {
		// Does nothing without a current comment or while the button is disabled, so the key
		// shortcut follows the same rule as the button.
		if ((this.currentAnswer != null) && canPostpone() && this.postponeButton.isEnabled()) {
			// The caller must then call loadNextQuestion to show another comment, as both the
			// button and the key adapter do.
			this.pendingAnswers.add(this.currentAnswer);
			this.currentAnswer = null;
		}
	}

	void submit() {
		// ist nur verfügbar, wenn auch ein Kommentar zur Auswahl steht
		if (!this.submitButton.isEnabled()) return;

		Map<Frage, Integer> eintraege = new HashMap<>();
		for (int i = 0; i < this.questions.size(); i++) {
			Frage question = this.questions.get(i);
			// -1 is the fallback passed here, and any field yielding it is left out of the entries
			// instead of being checked.
			int value = this.answerFields[i].getIntOrDefault(-1);
			if (value != -1) {
				// prüfen, ob Wert gültig ist
				long minValue = question.getMinValue();
				// Bounds are inclusive: with range 1-5, both 0 and 6 are refused. The comment
				// stays current, focus goes to the field, and nothing is saved for any field.
				if (value < minValue) {
					ComponentFactory.showErrorDialog(
						question.getLabel(Language.CANONICAL_LANGUAGE) + ": Wert kleiner als " + minValue);
					this.answerFields[i].requestFocusInWindow();
					return;
				}
				long maxValue = question.getMaxValue();
				if (value > maxValue) {
					ComponentFactory.showErrorDialog(
						question.getLabel(Language.CANONICAL_LANGUAGE) + ": Wert größer als " + maxValue);
					this.answerFields[i].requestFocusInWindow();
					return;
				}
				eintraege.put(question, value);
			}
		}
		// If every field yields -1, nothing is saved and no counter moves. The comment is still
		// dropped below and is not requeued, so it does not come back in this session.
		if (!eintraege.isEmpty()) {
			int saveVoteCounts = VoteRepository.saveVoteCounts(eintraege, this.currentAnswer);
			// Only a positive count counts as success. On failure the method returns before
			// clearing currentAnswer, so the same comment stays on screen.
			if (saveVoteCounts > 0) {
				this.totalDone++;
				this.questionDone++;
				MessageBus.info("Erfolgreich eingetragen");
			} else {
				ComponentFactory.showErrorDialog("Das Eintragen ist fehlgeschlagen.");
				return;
			}
		}
		// Cleared first so that loadNextQuestion does not postpone the comment just handled.
		this.currentAnswer = null;
		loadNextQuestion();
	}
}
