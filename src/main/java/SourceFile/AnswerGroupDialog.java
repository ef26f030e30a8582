package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NotNull;

/**
 * Ein Panel, mit dem der Nutzer Filtergruppen anlegen kann
 */
class AnswerGroupDialog extends QuestionPanel3 {
	List<JTextField> groupFields = new ArrayList<>();
	private List<JLabel> countLabels = new ArrayList<>();
	private List<Integer> answerWeights;
	private List<String> answerLabels;

	JButton removeButton;

	JButton addButton;

	/**
	 * Maximale Anzahl der gewünschten Gruppen
	 */
	private int maxGroups;

	/**
	 * Zeige einen Dialog zur Formulierung einer Gruppenauswahl
	 *
	 * @param question
	 *            gefragte Frage
	 * @param evaluator
	 *            zugehöriger Evaluator
	 * @param parentFilter
	 *            bereits gewählte Gruppen (nullable)
	 * @param maxGroupCount
	 *            maximale Anzahl der gewünschten Gruppen
	 * @param parent
	 *            Elternelement für {@link JOptionPane#showOptionDialog} und
	 *            {@link JOptionPane#showMessageDialog}. (nullable)
	 * @return die neue Gruppenauswahl, oder die zuvor gewesene bei Abbruch
	 */
	public static List<boolean[]> showDialog(final Question2 question,
			final ResultAggregator evaluator,
			final List<boolean[]> parentFilter, final int maxGroupCount, final JComponent parent) {
		final AnswerGroupDialog panel = new AnswerGroupDialog(question,
				parentFilter, evaluator, maxGroupCount);
		final JComponent outerPanel;
		// Bei vielen Antworten zeige die Antwortliste links neben dem Panel
		if (panel.answerLabels.size() > 15) {
			ScrollablePanel wrapper = new ScrollablePanel(new LC().fill());
			ScrollablePanel e = new ScrollablePanel(new LC().fill());
			e.add(
				new JLabel(HtmlTags.wrapHtml(HtmlTags.wrapBold("Antworten") + "<br/>"
					+ question.getHtmlSummary())),
				new CC().alignY("top"));
			wrapper.add(SwingHelpers.wrapInScrollPane(e), new CC().width("300").grow().push().alignY("top"));
			wrapper.add(panel, new CC()
					.grow().push().alignY("top"));
			outerPanel = wrapper;
		} else {
			outerPanel = panel;
		}
		final Dimension prefSize = outerPanel.getPreferredSize();
		// Oversized content gets 40 px margin added, then is capped at 80% of the screen in each
		// direction.
		if (!SwingHelpers.fitsScreen(prefSize)) {
			outerPanel.setPreferredSize(SwingHelpers.limitToScreenFraction(new Dimension(prefSize.width + 40,
					prefSize.height + 40), 0.8, 0.8));
		}
		int selected = JOptionPane.showOptionDialog(parent, outerPanel, "Antwortgruppen festlegen",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
		// OK_CANCEL_OPTION returns OK_OPTION, which has the same value as YES_OPTION.
		if (selected == JOptionPane.YES_OPTION) {
			// Fertig klicken
			try {
				// getGroups is parsed twice, once for checking and once for the result; both read
				// the same text fields.
				panel.checkGroups(panel.getGroups(), question.getLabels(), false);
				return panel.getGroups();
			} catch (SelectionException e) {
				JOptionPane.showMessageDialog(parent, "Es gab Probleme bei der Gruppenauswahl:\n"
						+ e.getLocalizedMessage() + "\nDie Auswahl wurde abgebrochen.",
						"Problem bei der Auswahl", JOptionPane.WARNING_MESSAGE);
				// An invalid grouping discards the edits and returns the previous filter
				// unchanged.
				return parentFilter;
			}
		} else {
			// Abgebrochen -> keine Änderung
			return parentFilter;
		}
	}

	/**
	 * Erzeuge einen neuen AnswerGroupDialog
	 *
	 * @param question
	 *            gefragte Frage
	 * @param parentFilter
	 *            übergeordneter Filter (nullable)
	 * @param evaluator
	 *            zugehöriger Evaluator
	 * @param maxGroupCount
	 *            maximale Anzahl der gewünschten Gruppen
	 */
	protected AnswerGroupDialog(final Question2 question,
			final List<boolean[]> parentFilter,
			final ResultAggregator evaluator, final int maxGroupCount) {
		super(question, evaluator, "Bitte geben Sie für jede Gruppe die"
				+ " Zahlen oder Buchstaben der zugehörigen Antworten an."
				+ "<ul><li>Eine einzelne Antwort können Sie direkt eingeben: <em>5</em></li>"
				+ "<li>Bei Bereichen geben Sie bitte die erste und die letzte Antwort des Bereichs an,"
				+ " getrennt durch einen Bindestrich: <em>A-C</em></li>"
				+ "<li>Mehrere Einzelantworten oder Bereiche bitte durch Komma trennen:"
				+ " <em>1,3-5,9</em></li></ul>"
				+ "Jede Antwort darf in höchstens einer Gruppe sein."
				+ " Wenn möglich, sollte jede Gruppe mindestens zehn Fragebögen enthalten."); //$NON-NLS-1$
		maxGroups = maxGroupCount;
		List<boolean[]> initialSelection;
		// Bei mehr als sieben Gruppen starte mit einer Gruppe aus allen Antworten
		if (parentFilter == null || parentFilter.size() <= 7) {
			initialSelection = parentFilter;
		} else {
			initialSelection = new ArrayList<>();
			boolean[] b = new boolean[question.getAnswerCount()];
			Arrays.fill(b, true);
			initialSelection.add(b);
		}
		answerWeights = evaluator.countAnswers(question, false);
		// Initialisiere WidgetList mit mindestens einem Eintrag
		answerLabels = question.getDisplayAnswers();
		// There is always at least one row, even with no initial selection.
		addGroupRow(0);
		// Setze danach Werte, das zieht automatisch den Rest an Zeilen nach sich
		if (initialSelection != null) {
			// fillGroups adds rows as needed, and each row added disables the previous row's +/-
			// buttons.
			fillGroups(initialSelection, question.getAnswerFlags(evaluator));
			// Prüfe die Gruppen und zeige ggf. einen Fehler an
			try {
				checkGroups(getGroups(), answerLabels, false);
				clearError();
			} catch (SelectionException se) {
				setError(se.getLocalizedMessage());
			}
		}
	}

	@Override
	@NotNull
	protected Dimension getPanelSize() {
		// Example: panelWidth 400 and panelHeight 600 give 570 × 200.
		return new Dimension((int) Math.round(panelWidth * 1.5) - 30, panelHeight / 3);
	}

	@Override
	protected List<boolean[]> getGroups() {
		final List<boolean[]> resultAnswers = new ArrayList<>();
		boolean groupsFound = false;
		for (final JTextField groupField : groupFields) {
			final boolean[] sel = SelectionUtils.parseSelection(groupField.getText(), answerLabels, this);
			// Fields whose text parses to an empty array are skipped, so the result indices need
			// not match row positions.
			if (sel.length > 0) {
				groupsFound = true;
				resultAnswers.add(sel);
			}
		}
		// Null means no field held any group.
		return groupsFound ? resultAnswers : null;
	}

	@Override
	protected HistogramRenderer3 createRenderer() {
		return new HistogramRenderer4(
				ChartStyles.getPrimaryChartOptions(),
				QuestionPanel4.getDefaultFont());
	}

	@Override
	@NotNull
	protected JPanel createQuestionView(final Question2 question) {
		String text = HtmlTags.wrapHtml(HtmlTags.wrapDivWidth(String.valueOf(getContentSize().width - 50),
				"<p><strong>" + question.toDate(getContentSize().width - 50) + "</strong></p>" + "<p>"
						+ question.getHtmlSummary() + "</p></div>"));
		final JLabel label = WidgetFactory.getInstance().createPlainLabel();
		label.setText(text);
		label.setOpaque(true);
		label.setBackground(Color.WHITE);
		final JScrollPane scrollPane = SwingHelpers.createScrollPane(label, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setOpaque(true);
		scrollPane.setBorder(BorderFactory.createLineBorder(
				ChartStyles
		.colorOf("question.border"), 0));
		add(scrollPane,
				new CC().alignY("top")
						.minWidth(String.valueOf(getContentSize().width - 20))
						.maxWidth(String.valueOf(getContentSize().width + 20)).growX());
		JPanel questionPanel = new ScrollablePanel(new LC());
		
		questionPanel.add(scrollPane);
		questionPanel.add(createContentPanel(), new CC().grow());
		questionPanel.setBackground(ChartStyles.colorOf("question.bg"));
		return questionPanel;
	}

	@Override
	protected Dimension getContentSize() {
		// The question view takes half the preferred width.
		return new Dimension(preferredSize.width / 2, preferredSize.height);
	}

	/**
	 * Fülle die Gruppen
	 *
	 * @param groups
	 *            Gruppenfilter
	 * @param answerFlags
	 *            Flags der Antworten zur Formatierung der Auswahl
	 */
	private void fillGroups(final List<boolean[]> groups, final boolean[] answerFlags) {
		for (int count = 0; count < groups.size(); ++count) {
			while (groupFields.size() <= count) {
				addGroupRow(groupFields.size());
			}
			// Each answer selection is turned back into text such as "1,3-5" for its row's field.
			boolean[] sel = groups.get(count);
			// Füge gewählte Gruppenelemente hinzu
			JTextField textField = groupFields.get(count);
			textField.setText(SelectionUtils.formatSelection(sel, answerLabels, answerFlags));
			// Aktualisiere Anzahl
			updateCount(textField, countLabels.get(count));
		}
	}

	/**
	 * Füge eine weitere Zeile für Gruppen hinzu
	 *
	 * @param count
	 *            Zeilennummer
	 */
	void addGroupRow(final int count) {
		final JLabel groupNameLabel = WidgetFactory.getInstance().createPlainLabel();
		groupNameLabel.setText("Gruppe " + (count + 1) + ":");
		final JTextField groupTextField = new JTextField();
		final JLabel countLabel = WidgetFactory.getInstance().createPlainLabel();
		countLabel.setText(" (0 Bögen) ");
		final JButton removeGroup = new JButton("-");
		final JButton addGroup = new JButton("+");
		// Kept so the remove listener can restore the previous row's buttons when this row goes
		// away.
		final JButton lastRemove = removeButton;
		final JButton lastAdd = addButton;
		// Füge Zeile hinzu
		add(groupNameLabel, new CC().split(5));
		groupFields.add(groupTextField);
		// groupFields and countLabels are parallel lists indexed by row.
		countLabels.add(countLabel);
		groupTextField.setColumns(20);
		groupTextField.addFocusListener(new GroupFieldFocusListener(this, groupTextField, countLabel));
		add(groupTextField, new CC().growX());
		add(countLabel);
		// Deaktiviere die +- Schalter der vorherigen Zeile
		if (lastRemove != null) {
			lastRemove.setEnabled(false);
		}
		if (lastAdd != null) {
			lastAdd.setEnabled(false);
		}
		// Listener für Hinzufügen und Entfernen
		addGroup.addActionListener(new GroupAddListener(this, count, addGroup, removeGroup));
		removeGroup.addActionListener(new GroupRemoveListener(this, addGroup, removeGroup,
				countLabel, groupTextField, groupNameLabel, lastRemove, lastAdd, count));
		// Lösche-Schalter nur, falls mehr als eine Gruppe
		removeGroup.setEnabled(count > 0);
		removeGroup.setToolTipText("Gruppe " + (count + 1) + " entfernen");
		add(removeGroup, new CC().growX(0));
		// Füge-Schalter nur, falls weniger als maximale Anzahl erreicht
		add(addGroup, new CC().growX(0).wrap());
		// The last allowed row, index maxGroups - 1, has its plus disabled; with maxGroups 3, row
		// 2.
		if (count == maxGroups - 1) {
			addGroup.setEnabled(false);
			addGroup.setToolTipText("Es kann keine weitere Gruppe hinzugefügt werden");
		} else {
			addGroup.setToolTipText("Eine weitere Gruppe hinzufügen");
		}
		groupTextField.requestFocusInWindow();
		// Only the newest row's buttons are tracked; earlier rows are disabled, so only the last
		// row can be edited structurally.
		removeButton = removeGroup;
		addButton = addGroup;
	}

	/**
	 * Aktualisiere Anzahlanzeige für Gruppen-Textfeld
	 *
	 * @param groupTextField
	 *            Textfeld, z.B. {@link #groupFields}[0]
	 * @param countLabel
	 *            Label für dieses Feld, z.B. {@link #countLabels}[0]
	 */
	protected void updateCount(final JTextField groupTextField, final JLabel countLabel) {
		// The label shows questionnaires, not answers: example weights 4 and 6 for a selection of
		// answers 1 and 2 give "(10 Bögen)".
		final int count = countAnswers(groupTextField.getText());
		countLabel.setText(" (" + count + (count == 1 ? " Bogen" : " Bögen") + ") ");
		try {
			// Every count update also re-validates all groups and shows or clears the error.
			checkGroups(getGroups(), answerLabels, false);
			clearError();
		} catch (SelectionException se) {
			setError(se.getLocalizedMessage());
		}
	}

	/**
	 * Zähle Fragebögen mit den ausgewählten Antworten s
	 *
	 * @param s
	 *            Antwort-String
	 * @return Zahl der Fragebögen
	 */
	private int countAnswers(final String s) {
		final boolean[] indexes = SelectionUtils.parseSelection(s, answerLabels, this);
		int answerCount = 0;
		// Answer i adds answerWeights.get(i), so weights must be indexed like answerLabels.
		for (int i = 0; i < indexes.length; ++i) {
			if (indexes[i]) {
				answerCount += answerWeights.get(i);
			}
		}
		return answerCount;
	}
}
