/*
 * Edits the filter of a question block, either as one source question with a filter type and
 * chosen answers, or as a free formula, depending on the mode selector. createFields builds the
 * widgets and the multi-question dialog, and addFields then lays them out, so createFields must
 * run first. setItem loads a block into the widgets through showFilter. showItem reads them back
 * through readFilter, stores the result, rebinds the affected items, and then either reloads with
 * setItem or opens the dialog. When a block has several filters, the type and answer widgets are
 * hidden and a count label with a button to the dialog is shown instead. The static helpers reach
 * the most recently constructed editor through a shared instance field.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * Panel zum Bearbeiten der vom Fragenblock abhaengigen Filter
 */
public class FilterEditor2 extends QuestionBlockEditor<QuestionBlock2> {

	private static final Logger logger = Logger.getLogger(FilterEditor2.class.getName());
	/**
	 * Most recently constructed editor. The static helpers below do nothing, or return 0, while it
	 * is null.
	 */
	private static FilterEditor2 instance;

	/**
	 * Its callback shows the panel for the selected mode and hides the other; showItem and
	 * getFormatHint read it to decide whether the formula or the question widgets are the source.
	 */
	private AutoSizeComboBox modeSelector;
	private ScrollablePanel questionPanel, formulaPanel;
	/**
	 * Dialog for blocks with several filter questions; its submit and cancel listeners rebind the
	 * related items and reload the current block.
	 */
	private FilterQuestionDialog questionList;
	/**
	 * Lists the candidate source questions plus special filter entries; when no question is
	 * selected, readFilter returns the box's selected filter entry instead.
	 */
	private QuestionChoiceComboBox questionBox;
	private JLabel filterTypeLabel;
	private JButton filterTypeHelpButton;
	private FilterTypeComboBox filterTypeBox;
	private FormulaTextArea2 formulaArea;
	private JScrollPane formulaScroll;

	/**
	 * Source question of the filter last shown or stored; readFilter refills the answer widgets
	 * only when the box selection differs from it.
	 */
	private AbstractQuestion selectedQuestion;
	/** Whether setItem has loaded a block, so that showItem has something to save. */
	private boolean loaded;
	/** Whether the loaded block may be edited, see {@link QuestionBlock2#isEditable()}. */
	private boolean editingAllowed;
	/**
	 * Shown together with editFilterButton only when the block has more than one filter.
	 */
	private JLabel countLabel;
	private ActionButton editFilterButton;

	/** Layout of the question and filter type boxes, as in the {@link FilterQuestionDialog}. */
	private static final CC mode = new CC().growX();
	/** Layout of each answer panel; hidden panels take no space. */
	private static final CC cellConstraint = new CC().growX().growY().hideMode(3);
	/** Layout of the block of answer panels, as in the {@link FilterQuestionDialog}. */
	private static final CC rowConstraint = new CC().grow().pushX().height("100:200:300");

	/**
	 * showFilter makes at most one answer panel visible, except for scaled questions with a second
	 * scale, which show both choice panels.
	 */
	private JLabel answersLabel;
	private ScrollablePanel answersPanel;
	private AnswerOptionsPanel choicesPanel, secondChoicesPanel;
	private NumberRangesPanel rangesPanel;
	private DateFilterEditor datePanel;

	/** Konstruktor
	 *
	 */
	public FilterEditor2(boolean hideFirst, boolean showFilterQuestionNumber) {
		super(hideFirst, showFilterQuestionNumber, false, false);
		// Each new editor replaces the one the static helpers act on.
		instance = this;
	}

	/**
	 * Builds wrapped help HTML for a topic; the two popup topics append the shared and/or
	 * explanation after two line breaks.
	 */
	public static String getQuestionHelp(final FilterHelpTopic parameter) {
		final StringBuilder help = new StringBuilder();
		switch (parameter) {
			case QUESTION_BLOCK_FILTER_EDITOR:
				help.append(Messages.getString("filterquestion.help.text"));
				break;
			case QUESTION_BLOCK_FILTER_EDITOR_POPUP_FIRST_QUESTION:
				help.append(Messages.getString("filterquestion.help.1.text"));
				help.append("<br><br>");
				help.append(Messages.getString("filterquestion.help.andor"));
				break;
			case QUESTION_BLOCK_FILTER_EDITOR_POPUP_NEXT_QUESTIONS:
				help.append(Messages.getString("filterquestion.help.2.text"));
				help.append("<br><br>");
				help.append(Messages.getString("filterquestion.help.andor"));
				break;
		}

		return GuiFactory.buildHelpText(help.toString(), null, null);
	}

	/**
	 * Starts with the general filter type text. For null it adds a prompt to choose a question;
	 * otherwise it adds a heading with the type's label and a list of the filter types for it,
	 * e.g. MCHOICE lists "any" and "all".
	 */
	public static String getFilterTypeHelp(@Nullable final QuestionType2 filterType) {
		final StringBuilder filterTitle = new StringBuilder(Messages.getString("filtertype.help.text"));

		if (filterType == null) {
			filterTitle.append("<br><br>Wählen Sie eine Filterfrage aus, um hier die Beschreibungen der möglichen Filtertypen angezeigt zu bekommen.");
		} else {
			filterTitle.append("<h2>").append(filterType.getLabel()).append("</h2><ul>");

			switch (filterType) {
				case MCHOICE:
					filterTitle.append("<li><b>").append(Messages.getString("filtertype.any.title")).append("</b><br>");
					filterTitle.append(Messages.getString("filtertype.any.info")).append("<br><br></li>");
					filterTitle.append("<li><b>").append(Messages.getString("filtertype.all.title")).append("</b><br>");
					filterTitle.append(Messages.getString("filtertype.all.info"));
					filterTitle.append("</li>");
					break;
				case SCALED:
					filterTitle.append("<li><b>").append(Messages.getString("filtertype.oneof.title")).append("</b><br>");
					filterTitle.append(Messages.getString("filtertype.oneof.info")).append("<br><br></li>");
					filterTitle.append("<li><b>").append(Messages.getString("filtertype.oneofeach.title")).append("</b><br>");
					filterTitle.append(Messages.getString("filtertype.oneofeach.info"));
					filterTitle.append("</li>");
					break;
				case NUMBER:
					filterTitle.append("<li><b>").append(Messages.getString("filtertype.oneofranges.title")).append("</b><br>");
					filterTitle.append(Messages.getString("filtertype.oneofranges.info")).append("<br><br></li>");
					break;
				case DATE:
					filterTitle.append("<li><b>").append(Messages.getString("filtertype.date.title")).append("</b><br>");
					filterTitle.append(Messages.getString("filtertype.date.info"));
					filterTitle.append("</li>");
					break;

				// Types without a case get a heading over an empty list.
				default:
					break;
			}

			filterTitle.append("</ul>");
		}

		return GuiFactory.buildHelpText(filterTitle.toString(), null, null);
	}

	/**
	 * Fills both mode panels, then adds them spanning all columns; with hideMode(3) the hidden one
	 * takes no space, so switching modes needs no relayout.
	 */
	@Override
	protected void addFields(final MigPanel panel) {
		super.addFields(panel);
		addQuestionPanel(questionPanel);
		addFormulaPanel(formulaPanel);

		// The mode selector is only shown in this edition; elsewhere the editor stays in whatever
		// mode setItem picks, which is question mode unless a formula is stored.
		if (Initializer.isQuestorPro()) {
			panel.add(GuiFactory.createLabel2("Filterung"), new CC().alignY("top"));
			panel.add(modeSelector);
		}
		panel.add(questionPanel, new CC().spanX().grow().push().hideMode(3));
		panel.add(formulaPanel, new CC().spanX().grow().push().hideMode(3));
	}

	/**
	 * One row with the label and the formula help, then the scrolling formula area taking the
	 * remaining space.
	 */
	protected void addFormulaPanel(final ScrollablePanel formulaPanel2) {
		GuiFactory.addRow(formulaPanel2, "Filterformel", buildFormulaHelp());
		formulaPanel2.add(formulaScroll, new CC().grow().push());
	}

	/**
	 * Rows, in order: source question, filter type, answers label, the stacked answer panels, then
	 * count label and edit button, which skip the label column.
	 */
	protected void addQuestionPanel(final ScrollablePanel panel) {
		panel.add(GuiFactory.createLabel2("Filterfrage"), new CC().alignY("top").split(2));
		panel.add(GuiFactory.createHelpButtonFor(Messages.getString("filterquestion.help.title"), d -> getQuestionHelp(FilterHelpTopic.QUESTION_BLOCK_FILTER_EDITOR)));
		panel.add(questionBox, mode);

		filterTypeLabel = GuiFactory.createLabel3("Filtertyp");
		panel.add(filterTypeLabel, new CC().alignY("top").split(2));
		// The help text is built on each click from the current selection, so it follows the
		// chosen question's type; with nothing selected it shows the prompt.
		filterTypeHelpButton = GuiFactory.createHelpButtonFor(Messages.getString("filtertype.help.title"), d -> {
			final AbstractQuestion q = questionBox.getSelectedQuestion();
			QuestionType2 k = null;

			if (q != null) {
				k = q.getType();
			}

			return getFilterTypeHelp(k);
		});
		panel.add(filterTypeHelpButton);
		panel.add(filterTypeBox, mode);

		answersLabel = GuiFactory.createLabel3("Antworten");
		GuiFactory.addRow(panel, answersLabel);

		// A single column holding all four answer panels; showFilter decides which of them are
		// visible.
		answersPanel = new ScrollablePanel(new LC().wrapAfter(1).insetsAll("0").fill());
		answersPanel.add(choicesPanel.getComponent(), cellConstraint);
		answersPanel.add(secondChoicesPanel.getComponent(), cellConstraint);
		answersPanel.add(rangesPanel.getComponent(), cellConstraint);
		answersPanel.add(datePanel.getComponent(), cellConstraint);
		panel.add(answersPanel, rowConstraint);

		panel.add(countLabel, new CC().skip(1));
		panel.add(editFilterButton, new CC().skip(1));
	}

	/**
	 * A constants table made from message texts, followed by two example formulas.
	 */
	private String buildFormulaHelp() {
		return HtmlTags.wrapH3("Konstanten") +
			"<table>" +
			Messages.getString("qbeditor.he.validation.part2") +
			Messages.getString("qbeditor.he.validation.part3") +
			"</table>" +
			HtmlTags.wrapH3("Beispiele") +
			HtmlTags.wrapParagraph("Freitextfrage beantwortet") +
			"<pre>istbeantwortet(\"freetext\") == 1</pre>" +
			HtmlTags.wrapParagraph("Zahlenwertfrage vergleichen") +
			"<pre>antwortgewicht(\"wohnraum\") >= 100</pre>";
	}

	/**
	 * laedt die Frage in die Elemente
	 *
	 * @param qr
	 *            neue Frage
	 */
	@Override
	public void setItem(final QuestionBlock2 qr) {
		// Set first: the base setItem enables the fields through setReadOnly, which reads it.
		editingAllowed = qr.isEditable();
		super.setItem(qr);
		loaded = true;
		// The stored formula passes through the same emptyToNull call that showItem uses before
		// storing it; a non-empty result selects formula mode.
		final String formula = Stuff.emptyToNull(qr.getFilterFormula(), true);

		if (Stuff.isEmpty(formula)) {
			modeSelector.setSelectedItem(EditorMode.QUESTIONS);
		} else {
			modeSelector.setSelectedItem(EditorMode.FORMULA);
		}

		// Paired with enableChanges at the end; everything in between fills widgets from the block
		// rather than from user input.
		disableChanges();
		questionList.setQuestion(qr);
		formulaArea.setText(formula);
		final int filterCount = qr.getFilterCount();
		// Only the first filter can be shown in the single-question widgets; with several filters
		// it is replaced by MORE_THAN_ONE below.
		FilterQuestion filter = qr.getFilter(0);
		final List<AbstractQuestion> relations = collectFilterQuestions(qr);
		// For example, with 3 filters the label reads "Es sind 3 Filterfragen vorhanden." and the
		// type and answer widgets are hidden.
		final boolean hasMulti = (filterCount > 1);

		if (hasMulti) {
			final String labelText = "Es sind " + filterCount + " Filterfragen vorhanden.";
			countLabel.setText("<html>" + labelText + "</html>");

			// In an editable block, the button edits and is enabled only when candidate questions
			// exist; otherwise it only views the filters.
			if (qr.isEditable()) {
				editFilterButton.setText("Filterfragen bearbeiten");
				editFilterButton.setEnabled(!relations.isEmpty());
				questionList.setEnabled(true);
			} else {
				editFilterButton.setText("Filterfragen ansehen");
				editFilterButton.setEnabled(filterCount > 1);
				questionList.setEnabled(false);
			}

			filter = FilterQuestion.MORE_THAN_ONE;
		}

		countLabel.setVisible(hasMulti);
		editFilterButton.setVisible(hasMulti);

		filterTypeLabel.setVisible(!hasMulti);
		filterTypeHelpButton.setVisible(!hasMulti);
		filterTypeBox.setVisible(!hasMulti);

		answersLabel.setVisible(!hasMulti);
		answersPanel.setVisible(!hasMulti);

		// The source box offers the candidates and is enabled only if the block is editable and
		// candidates exist; the several-questions entry is offered only with at least two
		// candidates.
		showFilter(
			filter,
			questionBox,
			null,
			filterTypeBox,
			choicesPanel,
			secondChoicesPanel,
			rangesPanel,
			datePanel,
			relations,
			qr.isEditable() && !relations.isEmpty(),
			false,
			true,
			relations.size() > 1,
			true,
			!relations.isEmpty(),
			null
		);

		// Remembered so showItem can tell whether the user switched to another source
		// question.
		selectedQuestion = filter != null ? filter.getQuestion() : null;

		getPanel().repaint();
		enableChanges();
	}

	/**
	 * Returns a new list of candidate source questions taken from the block's survey, or an empty
	 * list when the block has no survey.
	 */
	protected static List<AbstractQuestion> collectFilterQuestions(final QuestionBlock2 qr) {
		final List<AbstractQuestion> relations = new ArrayList<>();
		final Survey s = qr.getSurvey();

		if (s == null) {
			return relations;
		}

		s.addFilterCandidates(qr, relations);
		return relations;
	}

	@Override
	protected LC rowLayout(final boolean wrapInline, final boolean fillY) {
		// hideMode(3) lets hidden components in these rows take no space.
		return super.rowLayout(wrapInline, fillY).hideMode(3);
	}

	/**
	 * Erzeugt die verwendeten Swing-Elemente
	 */
	@Override
	public void createFields() {
		super.createFields();
		questionPanel = new ScrollablePanel(rowLayout(false, false).insetsAll("0"), columnSpec(false));
		questionPanel.setBackground(Application.getConfig().getPanelBackground());
		formulaPanel = new ScrollablePanel(rowLayout(false, false).insetsAll("0"), columnSpec(false));
		formulaPanel.setBackground(Application.getConfig().getPanelBackground());
		// Starts hidden, matching question mode, which the mode callback would otherwise set only
		// on the first selection change.
		formulaPanel.setVisible(false);

		modeSelector = new AutoSizeComboBox(() -> {
			final boolean question = (modeSelector.getSelectedItem() == EditorMode.QUESTIONS);
			questionPanel.setVisible(question);
			formulaPanel.setVisible(!question);
		}, "WWWWWW", EditorMode.values());

		// Each widget reports user edits to the inherited listener.
		questionBox = new QuestionChoiceComboBox(listener);
		choicesPanel = new AnswerOptionsPanel(listener);
		secondChoicesPanel = new AnswerOptionsPanel(listener);
		rangesPanel = new NumberRangesPanel(listener);
		datePanel = new DateFilterEditor(listener);
		filterTypeBox = new FilterTypeComboBox(listener);
		// Receives this editor so its validation can read the current item's catalog and variable
		// scope.
		formulaArea = new FormulaTextArea2(this, 3, 20, listener);
		formulaScroll = GuiFactory.createScrollPane((Component) formulaArea);
		questionList = new FilterQuestionDialog();

		// After submit, each item returned by applyFilters is rebound with its parent, and the
		// current block is reloaded so the count and widgets reflect the dialog's changes.
		questionList.addSubmitListener((SubmitListener3) () -> {
			final Collection<Item> relations = questionList.applyFilters();

			if (relations != null) {
				for (final Item q : relations) {
					bindValue(q, q.getParentItem());
				}
			}

			setItem(item);
		});

		// On cancel, the dialog's related questions are rebound as well, and the block is
		// reloaded.
		questionList.addCancelListener((CancelListener2) () -> {
			final Collection<Item> relations = questionList.getRelatedQuestions();

			if (relations != null) {
				for (final Item q : relations) {
					bindValue(q, q.getParentItem());
				}
			}

			setItem(item);
		});
        editFilterButton = GuiFactory.createButton("");
		// Opens the multi-question dialog through ActionRunner.
		editFilterButton.addActionListener(e -> ActionRunner.execute(questionList));
		countLabel = GuiFactory.createLabel();
	}

	/**
	 * speichert die Antworten in questionBlock
	 *
	 */
	@Override
	public void showItem(final QuestionBlock2 questionBlock) {
		if (!loaded) {
			return;
		}

		disableChanges();
		FilterQuestion filter = null;
		final HashSet<Item> updateQuestions = new HashSet<>();

		// Formula mode stores the text through emptyToNull and removes all question filters from
		// the block.
		if (modeSelector.getSelectedItem() == EditorMode.FORMULA) {
			final String formula = formulaArea.getText();
			questionBlock.setFilterFormula(Stuff.emptyToNull(formula, true));
			questionBlock.clearFilters();
			selectedQuestion = null;
		} else {
			// Passing the remembered question means the answer widgets are rebuilt only when the
			// user switched to another source question.
			filter = FilterEditor2.readFilter(
				selectedQuestion,
				questionBox,
				null,
				filterTypeBox,
				choicesPanel,
				secondChoicesPanel,
				rangesPanel,
				datePanel,
				null
			);
			// Stored filters are removed when nothing, the NONE_SELECTED entry or a real question
			// is chosen, and their items are kept for rebinding; any other question-less entry
			// leaves them in place.
			if (filter == null  || filter == FilterQuestion.NONE_SELECTED || filter.getQuestion() != null) {
				updateQuestions.addAll(questionBlock.getFilterItems());
				questionBlock.clearFilters();
			}

			// Only a filter with a source question is stored.
			if (filter != null && filter.getQuestion() != null) {
				questionBlock.addFilter(filter);
				selectedQuestion = filter.getQuestion();
			} else {
				selectedQuestion = null;
			}

			// Adds the new filter's items as well, so that both old and new source questions are
			// rebound below.
			updateQuestions.addAll(questionBlock.getFilterItems());
		}

		final List<AbstractQuestion> relations = collectFilterQuestions(questionBlock);

		// Redisplays the widgets from the filter that was read, with the candidates recomputed
		// after the change.
		showFilter(
			filter,
			questionBox,
			null,
			filterTypeBox,
			choicesPanel,
			secondChoicesPanel,
			rangesPanel,
			datePanel,
			relations,
			(questionBlock.isEditable()) && !relations.isEmpty(),
			false,
			true,
			relations.size() > 1,
			true,
			!relations.isEmpty(),
			null
		);

		logger.log(Level.FINE, "Selected: " + filter + " " + questionBox.getSelectedItem());
		// The block itself is rebound as well.
		updateQuestions.add(questionBlock);
		enableChanges();

		for (final Item q : updateQuestions) {
			bindValue(q, q.getParentItem());
		}

		// Choosing the several-questions entry opens the dialog instead of reloading; otherwise
		// setItem reloads the block, which also updates the multi-filter layout.
		if (filter == FilterQuestion.MORE_THAN_ONE) {
			questionList.setEnabled(true);
			ActionRunner.execute(questionList);
		} else {
			setItem(questionBlock);
		}
	}

	@Override
	public String getFormatHint() {
		if (modeSelector.getSelectedItem() == EditorMode.FORMULA) {
			if (item != null) {
				final String formula = formulaArea.getText();
				final Map<String, List<String>> variables = item.getCatalog().toValidationMap(item.getVariableScope());
				final FilterFormulaValidator parser = new FilterFormulaValidator(formula, variables);
				return parser.validate();
			}
		} else {
			final FilterType filterType = this.filterTypeBox.getSelectedFilterType();

			if (filterType != null) {
				if (filterType == FilterType.ONEOFRANGES) {
					return rangesPanel.getErrorMessage();
				} else if(filterType == FilterType.DATE) {
					return datePanel.getErrorMessage();
				} else if(filterType == FilterType.ONEOFEACH && (choicesPanel.getSelectedValues().size() == 0 || secondChoicesPanel.getSelectedValues().size() == 0)) {
					return Messages.getString("filtertype.oneofeach.error", FilterType.ONEOFEACH.getTitle());
				}
			}
		}
		return null;
	}

	/**
	 * Builds a filter from the widgets. With a question selected, it returns a new FilterQuestion
	 * with the selected type, the answers and a conjunction taken from the argument, or else from
	 * filterTypeBox2, or else OR. With no question selected, it returns the box's selected special
	 * filter.
	 */
	protected static FilterQuestion readFilter(final AbstractQuestion previous, final QuestionChoiceComboBox filterSourceBox, final FilterTypeComboBox2 filterTypeBox2,
                                        final FilterTypeComboBox filterTypeBox, final AnswerOptionsPanel primaryChoices, final AnswerOptionsPanel secondaryChoices,
                                        final NumberRangesPanel rangesPanel, final DateFilterEditor datePanel, FilterConjunction filterConjunction) {
		final AbstractQuestion rootQuestion = filterSourceBox.getSelectedQuestion();

		if (rootQuestion != null) {
			FilterConjunction mode = filterConjunction;
			if (previous == null || !previous.equals(rootQuestion)) {
				// build data when form is opened new or question changed the filter is based on
				filterTypeBox.setElement(rootQuestion);

				if (filterTypeBox2 != null) {
					filterTypeBox2.setQuestion(rootQuestion, true);
				}

				// The first matching question kind decides which widget receives the new options,
				// all with no selection.
				if (rootQuestion.isMultipleChoice()) {
					primaryChoices.setOptions(((MultipleChoiceQuestion) rootQuestion).getValues(), null);
				} else if (rootQuestion.isPolarity()) {
					final PolarityItem polar = (PolarityItem) rootQuestion;
					primaryChoices.setOptionsWithLabels(polar.getValues(), polar.getLeftLabel(), polar.getRightLabel(), null, polar.getRange().hasRefuse());
				} else if (rootQuestion.isScaled()) {
					final Question scaledQuestion = (Question) rootQuestion;
					primaryChoices.setIndexOptions(scaledQuestion.getLabelsForEdit(), null, scaledQuestion.getRange().hasRefuse());

					if (scaledQuestion.getRange().hasSecondScale()) {
						secondaryChoices.setIndexOptions(scaledQuestion.getSecondaryLabelsForEdit(), null, scaledQuestion.getRange().getSecondScale().hasRefuse());
					}
				} else if (rootQuestion.isNumber()) {
					// Number questions can also be filtered by date (see the DATE check below), so
					// the date panel is reset too.
					rangesPanel.setQuestion((NumberItem) rootQuestion, null);
					datePanel.setValue(null);
				} else if (rootQuestion.isDateBased()) {
					datePanel.setQuestion((DateQuestion2) rootQuestion, null);
				}
			}

			final FilterType filterType = filterTypeBox.getSelectedFilterType();

			if (mode == null) {
				if (filterTypeBox2 != null) {
					mode = filterTypeBox2.getSelectedConjunction();
				} else {
					mode = FilterConjunction.OR;
				}
			}

			List<String> firstAnswers = null;
			List<String> secondAnswers = null;
			// Answers are read in the same kind order; a kind with no match leaves both lists
			// null, and only scaled questions with a second scale fill secondAnswers.
			if (rootQuestion.isMultipleChoice()) {
				firstAnswers = primaryChoices.getSelectedValues();
			} else if (rootQuestion.isNumber()) {
				firstAnswers = new ArrayList<>();

				if (filterType.equals(FilterType.DATE)) {
					firstAnswers.add(datePanel.getValue());
				} else {
					firstAnswers.add(rangesPanel.getValue());
				}
			} else if (rootQuestion.isPolarity()) {
				firstAnswers = primaryChoices.getSelectedValues();
			} else if (rootQuestion.isScaled()) {
				firstAnswers = primaryChoices.getSelectedValues();

				if (rootQuestion.asScaled().getRange().hasSecondScale()) {
					secondAnswers = secondaryChoices.getSelectedValues();
				}
			} else if (rootQuestion.isDateBased()) {
				firstAnswers = new ArrayList<>();
				firstAnswers.add(datePanel.getValue());
			}

			return new FilterQuestion(rootQuestion, firstAnswers, secondAnswers, filterType, mode);
		} else {
			logger.log(Level.FINE, "filter: " + filterSourceBox.getSelectedItem());
		}

		// May be NONE_SELECTED, MORE_THAN_ONE or another entry of the box.
		return filterSourceBox.getSelectedFilter();
	}

	/**
	 * Writes a filter into the widgets. The source box is filled from relatedQuestions, or from
	 * null when switchonMoreThanOne is set; all answer panels are hidden, and then the one
	 * matching the question kind is filled with the filter's answers and shown. A null filter
	 * clears every panel, and a filter without a question only selects its entry in the source
	 * box.
	 */
	protected static void showFilter(final FilterQuestion filter, final QuestionChoiceComboBox filterSourceBox,
									 final FilterTypeComboBox2 filterTypeBox2, final FilterTypeComboBox filterTypeBox,
									 final AnswerOptionsPanel primaryChoices, final AnswerOptionsPanel secondaryChoices,
									 final NumberRangesPanel rangesPanel, final DateFilterEditor dateRangePanel,
									 final List<AbstractQuestion> relatedQuestions,
									 final boolean switchon, final boolean switchonMoreThanOne,
									 final boolean includeRangeQuestions, final boolean includeMoreThanOne,
									 final boolean allowManualFilterSetting, final boolean hasFilter,
									 final FilterConjunction filterConjunction) {
		List<AbstractQuestion> filterQuestions = relatedQuestions;

		if (switchonMoreThanOne) {
			filterQuestions = null;
		}

		filterSourceBox.fillItems(filterQuestions, includeRangeQuestions, includeMoreThanOne, allowManualFilterSetting, hasFilter);
		filterTypeBox.setElement(filter);

		if (filterTypeBox2 != null) {
			filterTypeBox2.setFilter(filter, allowManualFilterSetting);
		}

		primaryChoices.getComponent().setVisible(false);
		secondaryChoices.getComponent().setVisible(false);
		rangesPanel.getComponent().setVisible(false);
		dateRangePanel.getComponent().setVisible(false);

		if (filter == null) {
			filterSourceBox.setSelectedItem(null);
			primaryChoices.clearSelection();
			secondaryChoices.clearSelection();
			rangesPanel.clear();
			dateRangePanel.clear();
		} else {
			final AbstractQuestion q = filter.getQuestion();

			if (q != null) {
				filterSourceBox.setSelectedItem(q);
				filterTypeBox.setSelectedItem(filter.getFilterType());

				if (filterTypeBox2 != null) {
					filterTypeBox2.setSelectedItem(filter.getFilterMode());
				}

				if (q.isMultipleChoice()) {
					final List<String> values = new ArrayList<>();
					// Options include the own-text entry and any alternative answer texts, so
					// stored answers on those can be shown selected.
					values.addAll(((MultipleChoiceQuestion) q).getValues());

					if (((MultipleChoiceQuestion) q).hasOwnText()) {
						values.add(((MultipleChoiceQuestion) q).getOwnText());
					}

					if (((MultipleChoiceQuestion) q).hasAnswerTexts()) {
						values.addAll(((MultipleChoiceQuestion) q).getAlternatives());
					}

					primaryChoices.setOptions(values, filter.getPrimaryAnswers());
					primaryChoices.getComponent().setVisible(true);
				} else if (q.isPolarity()) {
					final PolarityItem polar = (PolarityItem) q;
					primaryChoices.setOptionsWithLabels(polar.getValues(), polar.getLeftLabel(), polar.getRightLabel(), filter.getPrimaryAnswers(), polar.getRange().hasRefuse());
					primaryChoices.getComponent().setVisible(true);
				} else if (q.isScaled()) {
					final Question scaledQuestion = (Question) q;
					primaryChoices.setIndexOptions(scaledQuestion.getLabelsForEdit(), filter.getPrimaryAnswers(), scaledQuestion.getRange().hasRefuse());
					primaryChoices.getComponent().setVisible(true);

					if (scaledQuestion.getRange().hasSecondScale()) {
						secondaryChoices.setIndexOptions(scaledQuestion.getSecondaryLabelsForEdit(), filter.getSecondaryAnswers(), scaledQuestion.getRange().getSecondScale().hasRefuse());
						secondaryChoices.getComponent().setVisible(true);
					}
				} else if (q.isNumber()) {

					// A number question with the DATE type uses the date panel with the first
					// answer in its colon form, instead of the ranges panel.
					if(filter.getFilterType().equals(FilterType.DATE)) {
						dateRangePanel.clear();
						dateRangePanel.setValue(filter.getFirstAnswerWithColon());
						dateRangePanel.getComponent().setVisible(true);
					} else {
						rangesPanel.clear();
						rangesPanel.setQuestion((NumberItem) q, filter.getFirstAnswer());
						rangesPanel.getComponent().setVisible(true);
					}
				} else if (q.isDateBased()) {
					dateRangePanel.clear();
					dateRangePanel.setQuestion((DateQuestion2) q, filter.getFirstAnswerWithColon());
					dateRangePanel.getComponent().setVisible(true);
				}
			} else {
				filterSourceBox.setSelectedItem(filter);
			}
		}

		filterSourceBox.setEnabled(switchon);
		// Answer widgets need both switchon and a filter, e.g. switchon true with a null filter
		// enables only the source box.
		final boolean answerSwitchon = (switchon & (filter != null));
		primaryChoices.setEnabled(answerSwitchon);
		secondaryChoices.setEnabled(answerSwitchon);
		rangesPanel.setEditable(answerSwitchon);
		dateRangePanel.setEnabled(answerSwitchon);
		filterTypeBox.setEnabled(answerSwitchon);

		if (filterTypeBox2 != null) {
			filterTypeBox2.setEnabled(answerSwitchon && allowManualFilterSetting);
			// An explicit conjunction overrides the filter mode selected above.
			if (filterConjunction != null) {
				filterTypeBox2.setSelectedItem(filterConjunction);
			}
		}
	}

	/**
	 * Returns 0 when there is no editor, nothing is selected or the first entry is selected; 2 for
	 * the last entry; otherwise 1. For example, with 5 entries index 4 gives 2 and index 2 gives
	 * 1.
	 */
	public static int getFilterPosition() {
		if (instance == null) {
			return 0;
		}

		final int selIndex = instance.questionBox.getSelectedIndex();

		if (selIndex <= 0) {
			return 0;
		}

		if (selIndex == instance.questionBox.getItemCount() - 1) {
			return 2;
		}

		return 1;
	}

	/**
	 * With a conjunction, the question goes to the dialog and the last box entry is selected;
	 * otherwise the question itself is selected in the box.
	 */
	public static void selectFilterQuestion(final QuestionBlock2 questionBlock, final AbstractQuestion question, final boolean hasConjunction) {
		if (instance == null) {
			return;
		}

		if (hasConjunction) {
			final List<AbstractQuestion> questions = new ArrayList<>();
			questions.add(question);
			instance.questionList.setQuestionAndSelections(questionBlock, questions);
			instance.questionBox.setSelectedIndex(instance.questionBox.getItemCount() - 1);
		} else {
			instance.questionBox.setSelectedItem(question);
		}
	}

	public static void setFilterQuestions(final QuestionBlock2 questionBlock, final List<AbstractQuestion> questions) {
		if (instance == null) {
			return;
		}

		instance.questionList.setQuestionAndSelections(questionBlock, questions);
		// Selecting index 0 first ensures that the last entry is selected anew even if it was
		// already selected.
		instance.questionBox.setSelectedIndex(0);
		instance.questionBox.setSelectedIndex(instance.questionBox.getItemCount() - 1);
	}

	@Override
	public void setReadOnly(final boolean readOnly) {
		// A block that may not be edited keeps every widget disabled, whatever readOnly is;
		// editingAllowed is set in setItem before the base call leads here.
		final boolean shouldBeEnabled = (readOnly & editingAllowed);
		modeSelector.setEnabled(shouldBeEnabled);
		formulaArea.setEnabled(shouldBeEnabled);
		questionBox.setEnabled(shouldBeEnabled);
		filterTypeBox.setEnabled(shouldBeEnabled);
		choicesPanel.setEnabled(shouldBeEnabled);
		secondChoicesPanel.setEnabled(shouldBeEnabled);
		rangesPanel.setEditable(shouldBeEnabled);
		datePanel.setEnabled(shouldBeEnabled);
	}

	@Override
	public void refresh() {
		// Revalidates the formula text as if it had just changed.
		formulaArea.recheck();
	}
}
