/*
 * Editor panel for correcting one candidate's answer to one question. setCandidate, setQuestion
 * and setNoQuestionSelected lead to refreshView, which decides which labels and controls show from
 * the selection and from whether the candidate has responses. It calls showQuestion only when both
 * question and candidate are set. showQuestion renders the question text, switches the right-hand
 * card to the multiple-choice table, free-text panel or number field, and loads the scan preview
 * from a page mapping rebuilt per candidate. init creates the components these methods use, and in
 * dialog mode it stops after the shared question and free-text parts.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;
import de.talvano.zensus.model.Frage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.InputSource;

public class ResultEditor extends AbstractModelEditor<Course> {
   private static final Logger logger = Logger.getLogger(ResultEditor.class.getName());

   /**
    * Shared base renderer; AnswerTextColumn wraps it for the answer-text cells.
    */
   static final FormattingCellRenderer defaultRenderer = new FormattingCellRenderer(null, 1, false);

   /**
    * Current candidate; while null, refreshView treats nothing as selected and hides the question
    * and answer controls.
    */
   @NonNls
   Course candidate;
   /**
    * Candidate for which pointsByPosition was last built; showQuestion compares against it so the
    * page mapping is not reloaded for the same candidate.
    */
   private Course lastCandidate;
   /**
    * Maps a question key (the record id, or in fixed layouts also a resolved index) to the scan
    * page number where the question appears; filled from the candidate's stored questionnaire XML.
    */
   private Map<Integer, Integer> pointsByPosition;
   Frage question;

   /**
    * Row-aligned lists for the MC table: answerKeys at row i identifies the answer shown as
    * answerTexts at row i. showQuestion replaces and reorders them together.
    */
   List<String> answerKeys;
   List<String> answerTexts;
   private CardLayout cardLayout;
   /**
    * Used directly by FreeTextResultEditor.layoutFreeText as well as by this class.
    */
   ResultEditPanel freeTextPanel;
   private NumberField matrikelField;
   private JLabel gradeLabel;

   private JPanel cardPanel;
   /**
    * Read by ResultTable to find each column's renderer.
    */
   AnswerCorrectionTableModel tableModel;
   private JEditorPane questionPane;
   private JSplitPane splitPane;
   private ScanPreviewPanel markingPanel;
   private JLabel noQuestionLabel;
   private JLabel questionHiddenLabel;
   private JLabel noResultsLabel;
   private JLabel openImageLabel;

   JScrollPane editorScroll;
   private JLabel candidateLabel;
   /**
    * When set, showQuestion derives the candidate's permutation, prefixes permutation info and
    * reorders the answers accordingly.
    */
   private boolean permuted;
   @Nullable
   private Integer permutationIndex; // null: use the candidate's permutation; negative: keep the original answer order
   private IconButton insertButton;
   /**
    * Chooses between the "no question selected" and "questions not shown" hints when nothing is
    * selected.
    */
   private boolean noQuestionSelected;
   private JLabel scoringLabel;
   /**
    * Read only through stopTimer(), which FreeTextPointsDialog.getErrorMessage consults.
    */
   boolean editable;

   public boolean stopTimer() {
      return editable;
   }

   /**
    * Takes effect on the next showQuestion; it does not refresh the view.
    */
   public void setPermuted(final boolean permuted) {
      this.permuted = permuted;
   }

   /**
    * Builds the card for NUMBER questions: an integer field whose edits are written to the
    * candidate with setKvvId and then reported through valueChanged. Edits are skipped while the
    * editor is disabled.
    */
   private ScrollablePanel createMatrikelPanel() {
      matrikelField = GuiFactory.createIntegerField(1, () -> {
         if (!isEnabled()) {
            return;
         }
         candidate.setKvvId(matrikelField.getText());
         candidate.isClosed();
         valueChanged();
      }, true);
      final ScrollablePanel matrikelPanel = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));
      matrikelPanel.add(GuiFactory.createLabel2(Messages.getString("klaus.de.idno.title")));
      matrikelPanel.add(matrikelField);
      matrikelPanel.setBackground(Application.getConfig().getBackgroundColor());
      return matrikelPanel;
   }

   /**
    * Builds the card for MC questions. The answer lists start empty because table columns such as
    * AnswerTextColumn read them by row.
    */
   private ScrollablePanel createTablePanel() {
      answerKeys = new ArrayList<>();
      answerTexts = new ArrayList<>();
      tableModel = new AnswerCorrectionTableModel(this);
      scoringLabel = GuiFactory.createLabel();

      final ResultTable table = new ResultTable(this, tableModel);
      ColumnConfig.applyColumnWidths(table, tableModel);
      final JScrollPane scrollPane = GuiFactory.createScrollPane(table);
      // Column widths come from ColumnConfig, so the table never scrolls sideways; a vertical bar
      // appears only when the rows overflow.
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setPreferredSize(new Dimension(600, 200));
      final Color background = Application.getConfig().getBackgroundColor();
      scrollPane.setBackground(background);
      final JViewport viewport = scrollPane.getViewport();
      if (viewport != null) {
         viewport.setBackground(background);
      }
      final ScrollablePanel tablePanel = new ScrollablePanel(new LC().wrapAfter(1).fill());
      tablePanel.add(scoringLabel, new CC().growX());
      tablePanel.add(scrollPane, new CC().grow());
      return tablePanel;
   }

   @Override
   public void initComponents() {
   }

   @Override
   protected MigLayout createLayout() {
      return new MigLayout(new LC().fill());
   }

   @Override
   protected void buildContent(final JPanel panel) {
      // init builds splitPane only outside dialog mode, so it is added only then;
      // FreeTextResultEditor places its parts through layoutFreeText instead.
      if (!isDialogMode()) {
         panel.add(splitPane, new CC().grow(1, 1).push(1f, 1f));
      }
   }

   @Override
   public void init() {
      // Components that refreshView and showQuestion use in every mode are created before the
      // dialog-mode return below.
      markingPanel = new QuestionPanel5(false);
      noQuestionLabel = GuiFactory.createLabel3(Messages.getString("klausresult.editor.no.question.selected"));
      questionHiddenLabel = GuiFactory.createLabel3(Messages.getString("klausresult.editor.questions.not.shown"));
      noResultsLabel = GuiFactory.createLabel3(Messages.getString("klausresult.editor.no.results.available"));
      insertButton = GuiFactory.createButton(Messages.getString("klausresult.editor.bt.insert.manually"));
      candidateLabel = GuiFactory.createLabel();

      questionPane = SwingHelpers.createHtmlPane("", new String[0]);
      questionPane.setEditable(false);
      editorScroll = GuiFactory.createScrollPane(questionPane);
      openImageLabel = GuiFactory.createLabel2(Messages.getString("openimage.it.file", ""));

      freeTextPanel = new ResultEditPanel(this);
      cardLayout = new java.awt.CardLayout();
      cardPanel = new javax.swing.JPanel();
      cardPanel.setLayout(cardLayout);

      // The blank placeholder card is shown whenever no question can be displayed.
      cardPanel.add(createEmptyPanel(), "blank");

      // Dialog mode (FreeTextResultEditor) stops here. No table, number field, grade panel or
      // split pane exists, and freeTextPanel gets no change listener, so its result is stored only
      // through saveResult.
      if (isDialogMode()) {
         return;
      }

      final Component gradeInfoPanel = createGradeInfoPanel();

      // With the dynamicgrade setting, the panel placed under "blank" carries the grade
      // explanation that refreshView fills through updateGradeInfo; otherwise it is an empty
      // panel.
      if (Config.isEnabled("dynamicgrade")) {
         cardPanel.add(gradeInfoPanel, "blank");
      } else {
         cardPanel.add(createEmptyPanel(), "blank");
      }


      cardPanel.add(createTablePanel(), "mc");

      // Free-text edits are saved at once, and valueChanged runs only when saveResult reports
      // success. Nothing happens while the editor is disabled.
      freeTextPanel.setChangeListener(() -> {
         if (!isEnabled()) {
            return;
         }
         if (freeTextPanel.saveResult()) {
            valueChanged();
         }
      });


      cardPanel.add(freeTextPanel.createPanel(), "freetext");
      cardPanel.add(createMatrikelPanel(), "matrikel");
      final Color background = Application.getConfig().getBackgroundColor();
      cardPanel.setBackground(background);

      cardLayout.show(cardPanel, "blank");

      splitPane = new javax.swing.JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
      splitPane.setBorder(null);

      // hideMode(3) makes invisible components take no space, so the labels that refreshView
      // toggles leave no gaps.
      final ScrollablePanel leftPanel = new ScrollablePanel(new LC().insets("0", "8", "0", "8").hideMode(3));
      leftPanel.add(noQuestionLabel, new CC().width("300!"));
      leftPanel.add(questionHiddenLabel, new CC().width("300!"));
      questionHiddenLabel.setVisible(false);
      leftPanel.add(candidateLabel, new CC().growX().wrap());
      leftPanel.add(editorScroll, new CC().grow().push().wrap().minWidth("150"));

      // Scan-related controls are added only without the online portal feature; showQuestion
      // likewise returns before its preview step when that feature is allowed.
      if (!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
         noResultsLabel.setVisible(false);
         leftPanel.add(noResultsLabel, new CC().width("300!").wrap());
         insertButton.setVisible(false);
         // The button is visible only for a selected candidate without responses; it calls
         // showQuestion directly, bypassing refreshView's requirement that responses exist.
         insertButton.addActionListener(e -> showQuestion());
         leftPanel.add(insertButton, new CC().wrap());
         leftPanel.add(openImageLabel, new CC().split(3));
         leftPanel.add(markingPanel.getStatusLabel());
         leftPanel.add(markingPanel.getViewButton(), new CC().wrap());
      }

      leftPanel.setBackground(background);
      splitPane.setLeftComponent(leftPanel);
      splitPane.setRightComponent(cardPanel);
      splitPane.setResizeWeight(0.5);
      splitPane.setBackground(background);
   }

   protected boolean isDialogMode() {
      return false;
   }

   @Override
   public void setEditingInProgress(final boolean editing) {
   }

   /**
    * Updates the name label only on an actual change but always refreshes, so passing the same
    * candidate again re-evaluates its responses.
    */
   public void setCandidate(final Course candidate) {
      if (!Objects.equals(candidate, this.candidate)) {
         this.candidate = candidate;
         if (candidate != null) {
            candidateLabel.setText(KlausApplication.participantDisplayName(candidate));
         } else {
            candidateLabel.setText(null);
         }
      }
      refreshView();
   }

   /**
    * Unlike setCandidate, this refreshes only when the question really changes; setting an equal
    * question, or null while already null, does nothing.
    */
   public void setQuestion(final Frage question) {
      if ((question != null && !question.equals(this.question)) || (question == null && this.question != null)) {
         this.question = question;
         refreshView();
      }
   }

   /**
    * Recomputes what the panel shows: "selected" needs both question and candidate, and "answered"
    * needs the candidate to have any responses. Only when both hold does it call showQuestion;
    * otherwise it clears the question text, shows the blank card and, with dynamicgrade, fills the
    * grade explanation.
    */
   private void refreshView() {
      setEnabledFlag(false);
      final boolean selected = question != null && candidate != null;
      boolean answered = false;
      if (candidate != null) {
         answered = candidate.hasAnyResponses();
      }

      // The scan preview is hidden in PDF form mode, where the open-image label names the file
      // instead.
      markingPanel.setPanelVisible(selected && answered && !KlausApplication.hasPdfFormFirstParticipant());

      if (selected && KlausApplication.hasPdfFormFirstParticipant() && !candidate.getRawDataMap().isEmpty()) {
         // This takes the first raw data entry. An empty map falls through to the empty file name.
         final String fileName = candidate.getRawDataMap().values().iterator().next().getFileName();
         openImageLabel.setText(Messages.getString("openimage.it.file", fileName));
      } else {
         openImageLabel.setText(Messages.getString("openimage.it.file", ""));
      }

      insertButton.setVisible(selected && !answered);
      questionPane.setEnabled(selected && answered);
      editorScroll.setEnabled(selected && answered);
      freeTextPanel.setFieldsEnabled(selected, answered);
      openImageLabel.setVisible(selected && answered);
      // When nothing is selected, exactly one of the two hint labels shows, chosen by
      // noQuestionSelected; when something is selected, both are hidden.
      noQuestionLabel.setVisible(!selected && noQuestionSelected);
      questionHiddenLabel.setVisible(!selected && !noQuestionSelected);
      noResultsLabel.setVisible(selected && !answered);
      if (selected && answered) {
         showQuestion();
      } else {
         questionPane.setText(null);
         cardLayout.show(cardPanel, "blank");
         // Answered implies a candidate is set, so this resets the preview when the candidate has
         // responses but no question is chosen.
         if (answered) {
            markingPanel.reset();
         }
         // gradeLabel exists only when init built the grade panel, which happens only outside
         // dialog mode.
         if (Config.isEnabled("dynamicgrade") && gradeLabel != null) updateGradeInfo();
      }

      // Relays out and repaints the card panel so the card switch and visibility changes above
      // show at once.
      cardPanel.invalidate();
      cardPanel.doLayout();
      cardPanel.repaint();
      setEnabledFlag(true);
   }

   /**
    * Builds the HTML grade explanation for the current candidate. The total points pass through
    * ExamCourse.doubleToThousandths before being compared with GradingScale's limit, which picks
    * one of three texts. Above the limit the text gives ratio(limit, points, base) as a
    * percentage, at the limit it states the match, and below it gives deviation(limit, points) as
    * a percentage. For example, a ratio of 0.25 prints as 25.00%.
    */
   private void updateGradeInfo() {
      if (candidate == null) {
         return;
      }
      String htmlMsg = "<html><h3>Notenpunktzahl</h3>";
      int grade = ScoreCache.getGrade(candidate);
      double points = ExamCourse.doubleToThousandths(ScoreCache.getTotalPoints(candidate));

      double criticalLimit = GradingScale.getLimit();

      double endNumber = GradingScale.getBaseValue();

      // Without responses, the text states a grade of 0 and the cached grade is not printed.
      if (!candidate.hasResponses()) {
         htmlMsg += "<p>Es ist keine Wertung für diesen Prüfling vorhanden,<br> daher beträgt die Notenpunktzahl 0.</p>";
      } else {
         if (points > criticalLimit) {
            htmlMsg += String.format(
                     "<p>Die erreichte Punktzahl %.2f überschreitet die Mindestpunktzahl %.2f <br>um %.2f%% der Differenz zwischen der Gesamtpunktzahl %.2f<br> und der Mindestpunktzahl.</p>",
                     points,
                     criticalLimit,
                     GradingScale.ratio(criticalLimit, points, endNumber) * 100,
                     endNumber);
         } else if (points == criticalLimit) {
            htmlMsg += String.format(
                     "<p>Die erreichte Punktzahl entspricht der Mindestpunktzahl %.2f.</p>",
                     criticalLimit);
         } else {
            htmlMsg += String.format(
                     "<p>Die erreichte Punktzahl %.2f <br>unterschreitet die Mindestpunktzahl %.2f <br> um %.2f%%.</p>",
                     points,
                     criticalLimit,
                     GradingScale.deviation(criticalLimit, points) * 100);
         }
         htmlMsg += "<p>Gemäß Tabelle ist die Notenpunktzahl daher " + grade + ".</p>";
      }
      gradeLabel.setText(htmlMsg + "</html>");
   }

   /**
    * Renders the current question and switches the right-hand card by question type; question and
    * candidate must both be set. The resolver defaults to QuestionScoreConverter and becomes a
    * QuestionList for the candidate's permutation. It later maps indices for the page mapping and
    * for the scan preview.
    */
   protected void showQuestion() {
      final StringBuilder htmlString = new StringBuilder();
      Integer pageIdx = null;
      QuestionResolver questionResolver = new QuestionScoreConverter();
      final String questionNumber = QuestionNumbering.getNumberLabel(question);

      // pageIdx stays null unless permuted is set and a permutation number can be parsed for the
      // candidate. When permuted is set but none is found, no info line is prepended at all.
      if (permuted) {
         pageIdx = KlausApplication.parsePermutationNumber(candidate);
         if (pageIdx != null) {
            final String permutationShortcut = KlausApplication.getExamModel().getPermutationShortcuts(pageIdx).get(question);
            htmlString.append(Messages.getString("klausresult.editor.prepend.permu.info", KlausApplication.getPermutationName(candidate), permutationShortcut, questionNumber));
            questionResolver = new QuestionList(pageIdx);
         }
      } else {
         htmlString.append(Messages.getString("klausresult.editor.prepend.question.info", questionNumber));
      }

      final boolean isMcQuestion = question.getType() == QuestionType3.MCHOICE;

      if (isMcQuestion) {
         // The multi-select hint is skipped for K-prime questions even when they allow several
         // selections.
         if (question.hasMultiSelect() && !question.isKPrim()) {
            htmlString.append(Messages.getString("klausresult.editor.is.multiselect"));
            htmlString.append("\n");
         }
         scoringLabel.setText(Messages.getString("klausresult.editor.scoring.name", ScoreCache.getFormula(question)));
      }

      String questionLabel = question.getLabel(Language.CANONICAL_LANGUAGE);

      htmlString.append(MarkupFormatter.toFormattedHtml(questionLabel));

      // Resetting the caret scrolls the pane back to the top of the new text.
      questionPane.setText(HtmlTags.wrapHtml(htmlString.toString()));
      questionPane.setCaretPosition(0);

      if (isMcQuestion) {
         answerKeys = question.getValues(Language.CANONICAL_LANGUAGE);
         answerTexts = question.getPlainValues(Language.CANONICAL_LANGUAGE);
         // Coded answers get each number value prefixed to its text, with one leading sign removed
         // from both. With a permutation, the number at position i is paired with the text at the
         // mapped index and stored there. For example, if mapIndex(0, question) returns 2,
         // strings[2] holds numberValues[0] + ": " + answerTexts[2].
         if (question.isCodedAnswers()) {
            final OrderMapper mapper = pageIdx != null ? new OrderMapper(pageIdx) : null;
            final List<String> numberValues = question.getNumberValues(Language.CANONICAL_LANGUAGE);
            final String[] strings = new String[numberValues.size()];
            for (int i = 0, answerKeysSize = numberValues.size(); i < answerKeysSize; i++) {
               if (mapper != null) {
                  final int targetIdx = mapper.mapIndex(i, question);
                  strings[targetIdx] = stripSign(numberValues.get(i)) + ": " + stripSign(answerTexts.get(targetIdx));


               } else {
                  strings[i] = stripSign(numberValues.get(i)) + ": " + stripSign(answerTexts.get(i));

               }
            }
            answerTexts = Arrays.asList(strings);
         }

         // Reorders the rows into the order the candidate saw, so row i takes the key and text at
         // mapIndex(i). A non-negative permutationIndex overrides the candidate's permutation, a
         // negative one skips reordering, and without pageIdx nothing is reordered. Keys and texts
         // move together so AnswerTextColumn's per-row key lookup stays aligned.
         if (pageIdx != null && (permutationIndex == null || permutationIndex >= 0)) {
            final OrderMapper mapper = new OrderMapper(permutationIndex != null ? permutationIndex : pageIdx);
            final List<String> shuffledAssignments = new ArrayList<>();
            final List<String> shuffledKeys = new ArrayList<>();
            for (int i = 0; i < answerTexts.size(); i++) {
               final int targetIdx = mapper.mapIndex(i, question);
               shuffledAssignments.add(answerTexts.get(targetIdx));
               shuffledKeys.add(answerKeys.get(targetIdx));

            }
            answerTexts = shuffledAssignments;
            answerKeys = shuffledKeys;
         }
         refreshTable();
         cardLayout.show(cardPanel, "mc");
      } else if (question.getType() == QuestionType3.FREETEXT) {
         freeTextPanel.canEdit();
         cardLayout.show(cardPanel, "freetext");
      } else if (question.getType() == QuestionType3.NUMBER) {
         // The field width follows the question's maximum value, capped at 12. For example, a
         // maximum of 8 gives 8 columns and a maximum length of 8, and a maximum of 20 gives 12.
         final long maxColumns = Math.min(12, question.getMaxValue());
         matrikelField.setColumns((int)maxColumns);
         matrikelField.setMaxLength((int)maxColumns);
         matrikelField.setText(candidate.getKvvId());
         cardLayout.show(cardPanel, "matrikel");
      } else {
         // Any other type keeps the blank card and explains in the question pane why nothing is
         // shown, with separate texts for two-sheet printing.
         if (noQuestionSelected) {
            if (KlausApplication.isTwoSheetPrint()) {
               questionPane.setText(Messages.getString("klausresult.editor.no.question.selected.matrikel"));
            } else {
               questionPane.setText(Messages.getString("klausresult.editor.no.question.selected"));
            }
         } else {
            if (KlausApplication.isTwoSheetPrint()) {
               questionPane.setText(Messages.getString("klausresult.editor.questions.not.shown.matrikel"));
            } else {
               questionPane.setText(Messages.getString("klausresult.editor.questions.not.shown"));
            }

         }
         cardLayout.show(cardPanel, "blank");
      }

      // The page mapping is rebuilt only when the candidate differs from the last one; calls for
      // other questions of the same candidate reuse it.
      if (lastCandidate == null || !lastCandidate.equals(candidate)) {
         pointsByPosition = new HashMap<>();
         lastCandidate = candidate;
         final Integer permutationNumber;
         // Offline, the questionnaire number comes from the candidate's default-language id;
         // online, a default permutation number is used.
         if (!KlausApplication.isOnlineMode()) {
            permutationNumber = candidate.getLanguageId(Language.getDefaultLanguage());
         } else {
            permutationNumber = KlausApplication.findDefaultPermutationNumber();
         }
         if (permutationNumber != null && AnswerDao.exists(permutationNumber)) {
            final AnswerDao questionnaire = AnswerDao.loadFromDB2(permutationNumber);
            final PageMappingHandler pageMappingHandler = new PageMappingHandler();
            // An empty stored XML or a parse failure leaves the map empty for this candidate, and
            // loading is not retried until the candidate changes.
            if (!questionnaire.getXml().isEmpty()) {
               try {
                  AnswerDao.parseXml(new InputSource(new StringReader(questionnaire.getXml())), pageMappingHandler);
                  pointsByPosition.putAll(pageMappingHandler.getPageNumbers());

                  // In fixed layouts, each mapping index is also stored under the key
                  // questionResolver.resolve returns for it as a string, overwriting any entry
                  // with that key. For example, if resolve("3") yields 17, key 17 gets the page of
                  // index 3.
                  if (KlausApplication.isFixedWithPermutations() || KlausApplication.isFixedWithoutPermutations()) {
                     final Map<Integer, Integer> pageNumbers = pageMappingHandler.getPageNumbers();
                     for (final Integer resultIndex : pageNumbers.keySet()) {
                        pointsByPosition.put(questionResolver.resolve("" + resultIndex), pageNumbers.get(resultIndex));
                     }
                  }
               } catch (final ImportException ex) {
                  logger.log(Level.SEVERE, "While parsing xml", ex);
               }
            }
         }

      }
      // prepare preview information
      if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
         // The online portal layout has no preview controls, so the scan lookup is skipped.
         return;
      }
      boolean imageFound = false;
      // Shows the first non-null scan on the page mapped for this question. The question index
      // given to the preview comes from the resolver in fixed layouts and is the record id
      // otherwise. If no page is mapped or no scan matches, the preview is reset.
      final Integer pageNumber = pointsByPosition.get(question.getRecordId());
      if (pageNumber != null) {
         for (final Map.Entry<ScanPageKey, ScanEntry> entry : candidate.getRawDataMap().entrySet()) {
            if (entry.getKey().getPageNumber() == pageNumber) {
               final ScanEntry scanEntry = entry.getValue();
               if (scanEntry == null) {
                  continue;
               }

               final int questionIndex = (KlausApplication.isFixedWithPermutations() || KlausApplication.isFixedWithoutPermutations()) ? questionResolver.indexOf(question) : question.getRecordId();

               markingPanel.showScan(scanEntry.getFileName(), scanEntry.getFileDate(), questionIndex);
               imageFound = true;
               break;
            }
         }
      }
      if (!imageFound) {
         markingPanel.reset();
      }

   }

   /**
    * Removes one leading sign: "-3" gives "3", "+5" gives "5", and "7" is unchanged. The plus is
    * escaped because replaceFirst takes a regular expression.
    */
   private static String stripSign(final String number) {
      if (number.startsWith("-")) {
         return number.replaceFirst("-", "");
      }
      if (number.startsWith("+")) {
         return number.replaceFirst("\\+", "");
      }
      return number;
   }


   /**
    * Makes the table re-read all rows after showQuestion replaced the answer lists.
    */
   private void refreshTable() {
      tableModel.fireTableDataChanged();
   }

   /**
    * Builds the grade explanation card: a label that updateGradeInfo fills, and a button that
    * opens the grading tables through GradeLevelsAction. It also sets gradeLabel, which
    * refreshView checks before updating.
    */
   private Component createGradeInfoPanel() {
      JPanel panel = new JPanel(new MigLayout());
      gradeLabel = GuiFactory.createLabel2("");
      gradeLabel.setHorizontalAlignment(SwingConstants.LEFT);
      panel.add(gradeLabel, new CC().pushX());
      panel.setBackground(Application.getConfig().getBackgroundColor());
      cardPanel.add(panel, "blank");
      final JButton button = GuiFactory.createButton("Tabelle anzeigen");
      button.addActionListener(new GradeLevelsAction(this));
      panel.add(button);
      return panel;
   }

   /**
    * Placeholder card holding a single empty label on the configured background.
    */
   private static Component createEmptyPanel() {
      final JPanel emptyLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      emptyLabel.add(GuiFactory.createLabel2(""));
      emptyLabel.setBackground(Application.getConfig().getBackgroundColor());
      return emptyLabel;
   }

   @Override
   public String getTitle() {
      return Messages.getString("klausresult.ti.editor");
   }

   @Override
   public String getErrorMessage() {
      return null;
   }

   @Override
   public JComponent getFocusComponent() {
      return null;
   }

   /**
    * Called by the number-field and free-text listeners after a change is stored; besides the
    * inherited handling, it marks the document modified.
    */
   @Override
   public void valueChanged() {
      super.valueChanged();
      Main.markDocumentModified();
      // The status in the page's header (average points) follows the stored change.
      Application.refreshAll();
   }


   public void reloadFreeText() {
      this.freeTextPanel.startEditing();
   }

   /**
    * Takes effect on the next showQuestion; setting it does not refresh the view.
    */
   public void setPermutationIndex(@Nullable final Integer permutationIndex) {
      this.permutationIndex = permutationIndex;
   }

   /**
    * Unlike setPermutationIndex, this refreshes at once because the flag decides which hint label
    * refreshView shows.
    */
   public void setNoQuestionSelected(final boolean noQuestionSelected) {
      this.noQuestionSelected = noQuestionSelected;
      refreshView();
   }

   protected boolean isTableEnabled() {
      return true;
   }
}
