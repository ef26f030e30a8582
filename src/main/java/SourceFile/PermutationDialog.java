/*
 * Edits the exam's permutation settings: which parts are shuffled (exam parts, vignettes,
 * answers), the placement chosen in napCombo, and the number and names of the permutations. onShow
 * loads names, count and options from the exam model and the evaluation database with
 * updatingControls cleared, so listeners ignore the loading, and updateEnabledState then enables
 * the controls according to the exam's state. validateInput saves the options. When
 * settingsChanged is set, the save resets all permutations, rebuilds them and assigns them to
 * courses in turn; otherwise it only rewrites the names.
 */
package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;
import de.talvano.zensus.model.Frage;

import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class PermutationDialog extends ZensusDialog {

    /**
     * Used in the help texts of both buttons and, wrapped in HTML so it can wrap, as an
     * explanatory label.
     */
    private final String noChangesMessage = Messages.getString("klausoptionsdialog.it.no.changes.if.permutations.active");
    private ListenedCheckBox permutationExampartBox;
    private ListenedCheckBox vignetteBox;
    private ListenedCheckBox answersBox;
    /**
     * resetFields fills this with eight fields; only the first permutationCount of them name
     * permutations in use.
     */
    private Vector<JTextField> permutationFields;
    private JLabel countLabel;
    private Box fieldPanel;
    private IconButton addButton;
    private IconButton removeButton;
    private AutoSizeComboBox napCombo;
    /**
     * Listeners return early while this is false, so changes made by onShow or
     * PermutationCheckBoxListener are not counted as user edits.
     */
    boolean updatingControls = true;
    /**
     * The add and remove buttons keep this between 2 and 8, the number of fields that exist.
     */
    private int permutationCount;
    /**
     * Set by any user change of count, options or placement. If it is true when saving,
     * savePermutationSettings discards every stored permutation and generates new ones.
     */
    boolean settingsChanged;
    private JLabel napLabel;

    public PermutationDialog() {
        super(Messages.getString("klausoptionsdialog.bt.permutations"));
    }

    @Override
    public JComponent createContent() {
        JButton permutationsButton = GuiFactory.createButton(
                Messages.getString("klausoptionsdialog.bt.permutations"),
                Messages.getString("klausoptionsdialog.he.permutations.text", noChangesMessage)
        );
        permutationFields = new Vector<>();
        countLabel = new JLabel("0");
        JLabel label = GuiFactory.createLabel2(HtmlTags.wrapHtml(noChangesMessage));

        permutationExampartBox = GuiFactory.createOptionBox(
                Messages.getString("klausoptionsdialog.cb.permutations.exampart"));
        permutationExampartBox.addActionListener(new PermutationCheckBoxListener(this, permutationExampartBox));

        vignetteBox = GuiFactory.createOptionBox(Messages.getString("klausoptionsdialog.cb.permutations.vignette"));
        vignetteBox.addActionListener(new PermutationCheckBoxListener(this, vignetteBox));

        napCombo = new AutoSizeComboBox();
        napCombo.setItemFormatter(PermutationPlacement.displayFormatter);
        napCombo.setItemArray(PermutationPlacement.values());
        // Only a user-made change of placement marks the settings as changed; setting the item in
        // onShow does not.
        napCombo.addActionListener((e) -> {
            if (!updatingControls) {
                return;
            }
            settingsChanged = true;
        });
        napLabel = GuiFactory.createLabel2(Messages.getString("klauspermudia.combo.nap"));

        addButton = GuiFactory.createButton("+");
        removeButton = GuiFactory.createButton("-");

        fieldPanel = Box.createVerticalBox();

        // Removing disables the last active field: with a count of 4, the field at index 3 is
        // disabled and the label shows 3. At 2 the click is refused, so at least two permutations
        // remain.
        removeButton.addActionListener((e) -> {
            if (permutationCount == 2) {
                GuiFactory.showErrorDialog(Messages.getString("klausoptionsdialog.err.need.at.least.two.permutations"));
                return;
            }
            permutationFields.elementAt(permutationCount - 1).setEnabled(false);
            permutationCount--;
            countLabel.setText("" + permutationCount);
            settingsChanged = true;
        });
        // Adding enables the field at index permutationCount: a count of 3 enables the fourth
        // field and shows 4. At 8 the click is refused because only eight fields exist.
        addButton.addActionListener((__) -> {
            if (permutationCount == 8) {
                GuiFactory.showErrorDialog(
                        Messages.getString("klausoptionsdialog.err.no.more.than.x.permuations.allowed", 8));
                return;
            }
            permutationFields.elementAt(permutationCount).setEnabled(true);
            permutationCount++;
            countLabel.setText("" + permutationCount);
            settingsChanged = true;
        });

        answersBox = GuiFactory.createOptionBox(Messages.getString("klausoptionsdialog.cb.permutations.answers"));
        answersBox.addActionListener(new PermutationCheckBoxListener(this, answersBox));

        JButton answerPermutationsButton = GuiFactory.createButton(
                Messages.getString("klausoptionsdialog.bt.answerpermutations"),
                Messages.getString("klausoptionsdialog.he.answerpermutations.text", noChangesMessage)
        );

        // hideMode(3) gives hidden components no space, so the placement row collapses when it is
        // hidden. wrapAfter(1) puts each component on its own row, and split(n) keeps the next n
        // components on one row.
        ScrollablePanel panel = new ScrollablePanel(new LC().hideMode(3).wrapAfter(1));

        panel.add(permutationExampartBox, new CC().split(2));
        panel.add(permutationsButton);
        panel.add(vignetteBox);
        panel.add(answersBox, new CC().split(2));
        panel.add(answerPermutationsButton);
        panel.add(napLabel, new CC().split(2));
        panel.add(napCombo);

        panel.add(label);
        panel.add(GuiFactory.createLabel2(Messages.getString("klausoptionsdialog.num.permutations")), new CC().split(4));
        panel.add(countLabel);
        panel.add(addButton);
        panel.add(removeButton);

        panel.add(GuiFactory.createLabel2(Messages.getString("klausoptionsdialog.permuation.name.on.questionnaire")));
        panel.add(fieldPanel);
        // Builds the eight fields and sets a count of 3 before the first onShow.
        resetFields();
        return panel;
    }

    public static boolean isPermutationSupported() {
        return KlausApplication.canUserChangeExam();
    }

    @Override
    public void onShow() {

        // Null until createContent has run; without content there is nothing to load.
        if (permutationExampartBox != null) {

            settingsChanged = false;

            FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
            // This local shadows the field and is copied into it after the defaults are applied.
            int permutationCount = exam.getPermutationCount();
            // With two or more stored permutations, their names fill the first fields. With zero
            // or one, the count defaults to 3 and the fields keep their text. Zero also marks the
            // settings as changed, so a save generates permutations.
            if (permutationCount > 1) {
                for (int idx = 0; idx < permutationCount; idx++) {
                    String currentText = exam.getPermutationName(idx);
                    permutationFields.elementAt(idx).setText(currentText);
                }
            } else {
                if (permutationCount == 0) {
                    settingsChanged = true;
                }
                permutationCount = 3;
            }
            this.permutationCount = permutationCount;
            countLabel.setText(String.valueOf(this.permutationCount));

            Evaluation evaluation = Application.getDatabase();
            updatingControls = false;

            // Kept in a variable because it also decides whether the placement combo is enabled.
            boolean permuteAnswers = PermutationParamGroup.permuteAnswers.get(evaluation);
            answersBox.setSelected(permuteAnswers);
            permutationExampartBox.setSelected(PermutationParamGroup.permuteExamParts.get(evaluation));
            vignetteBox.setSelected(PermutationParamGroup.permuteVignettes.get(evaluation));

            boolean hasNap = exam.hasPermutationPlacement();
            // The placement row is shown only when the exam has a permutation placement. The
            // stored neutralPosition code is mapped through fromCode, so an unknown code shows
            // TOP.
            if (hasNap) {
                napCombo.setSelectedItem(PermutationPlacement.fromCode(PermutationParamGroup.neutralPosition.get(evaluation)));
                napCombo.setEnabled(permuteAnswers);
            }
            napLabel.setVisible(hasNap);
            napCombo.setVisible(hasNap);

            updatingControls = true;
            updateEnabledState();
        }
    }

    @Override
    public boolean validateInput() {
        // Saves only once content exists. The method always returns true, so input never blocks
        // closing.
        if (permutationExampartBox != null) {
            savePermutationSettings();
        }
        return true;
    }

    public void savePermutationSettings() {
        FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
        Evaluation evaluation = Application.getDatabase();
        // The options reach the evaluation on every save, whether or not settingsChanged is set.
        PermutationParamGroup.permuteAnswers.set(evaluation, answersBox.isSelected());
        PermutationParamGroup.permuteExamParts.set(evaluation, permutationExampartBox.isSelected());
        PermutationParamGroup.permuteVignettes.set(evaluation, vignetteBox.isSelected());
        if (exam.hasPermutationPlacement()) {
            PermutationParamGroup.neutralPosition.set(evaluation, ((PermutationPlacement) napCombo.getSelectedItem()).getCode());
        }

        if (settingsChanged) {
            ResetExamAction.resetPermutations();

            // Only options that are both enabled and selected count. A checked box that
            // updateEnabledState disabled, for example on a printed exam, causes no generation.
            if (permutationExampartBox.isEnabled() && permutationExampartBox.isSelected()
                    || vignetteBox.isEnabled() && vignetteBox.isSelected()
                    || answersBox.isEnabled() && answersBox.isSelected()) {
                List<PairSpec> permutations = buildPermutations();
                for (PairSpec specification : permutations) {
                    exam.addPermutation(specification);
                }
                exam.save();
                MessageBus.info(Messages.getString("klausoptionsdialog.it.x.permuations.generated", permutationCount));
                // the permutations are assigned to the courses in turn
                int permutationIndex = 0;
                int permutationSize = permutations.size();
                // Courses receive permutation numbers in turn: with 3 permutations, the courses
                // get 0, 1, 2, 0, 1 and so on. In online mode the attribute is cleared instead,
                // but the index still advances.
                for (Course section : Application.getDatabase().getCourses()) {
                    if (KlausApplication.isOnlineMode()) {
                        section.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, (String) null);
                    } else {
                        section.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, String.valueOf(permutationIndex));
                    }
                    section.save();
                    permutationIndex = (permutationIndex + 1) % permutationSize;
                }
            } else {
                MessageBus.info(Messages.getString("klausoptionsdialog.it.permutations.deleted"));
            }
            // Reset so that a further save only rewrites names unless the user changes something
            // again.
            settingsChanged = false;
        } else {
            // Without changes, only the texts of the first permutationCount fields are stored, at
            // positions idx + 1, and then the exam is saved.
            for (int idx = 0; idx < permutationCount; idx++) {
                exam.setPermutationName(idx + 1, permutationFields.get(idx).getText());
            }
            exam.save();
        }
    }

    /**
     * Gives every question without an external id its record id as id, then builds the permutation
     * specs from the names of the active fields and from the options that are both enabled and
     * selected.
     */
    private List<PairSpec> buildPermutations() {
        FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
        assignDefaultLabels(exam.getQuestionBlocks());
        String[] permutationNames = new String[permutationCount];
        for (int idx = 0; idx < permutationCount; idx++) {
            permutationNames[idx] = permutationFields.elementAt(idx).getText();
        }
        return PermutationManager.createPermutations(
                permutationNames,
                exam,
                permutationExampartBox.isEnabled() && permutationExampartBox.isSelected(),
                vignetteBox.isEnabled() && vignetteBox.isSelected(),
                answersBox.isEnabled() && answersBox.isSelected(),
                (PermutationPlacement) napCombo.getSelectedItem());
    }

    /**
     * Walks the block tree depth-first: a child holding a question gets an id if it has none and
     * is saved, and any other child's block is searched recursively.
     */
    private static void assignDefaultLabels(QuestionBlock3 block) {
        for (QuestionBlockChild ch : block.getChildren()) {
            if (ch.getQuestion() != null) {
                Frage que = ch.getQuestion();
                if (que.getExternalId() == null) {
                    que.setExternalId(String.valueOf(que.getRecordId()));
                    que.save();
                }
            } else {
                assignDefaultLabels(ch.getBlock());
            }
        }
    }

    /**
     * Creates eight disabled fields labelled A to H (toLetter of 1 to 8) and sets the count to 3.
     * The fields are enabled later by updateEnabledState or the add button.
     */
    private void resetFields() {
        fieldPanel.removeAll();
        permutationFields.clear();
        for (int i = 0; i < 8; i++) {
            JTextField field = createPermutationField();
            field.setText(toLetter(i + 1));
            fieldPanel.add(field);
            permutationFields.add(field);
            field.setEnabled(false);
        }
        permutationCount = 3;
        countLabel.setText(String.valueOf(permutationCount));
    }

    /**
     * Fixing the minimum and maximum size to the preferred size keeps the vertical Box from
     * stretching the fields.
     */
    private static JTextField createPermutationField() {
        JTextField field = GuiFactory.createTextField(20);
        field.setMaximumSize(field.getPreferredSize());
        field.setMinimumSize(field.getPreferredSize());
        return field;
    }

    /**
     * Three cases set the controls. On a printed exam, every option is disabled with the printed
     * tooltip. With no free-text or multiple-choice question, every option is disabled as well.
     * Otherwise the exam-part box is off when exam parts have page breaks or distances, the
     * vignette box is off when there are no vignettes or they have page breaks or distances,
     * answers are always on, and the combo follows answersBox.
     */
    void updateEnabledState() {
        FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
        boolean questionsSelectedForPermutation = false;
        if (exam.hasBeenPrinted()) {
            questionsSelectedForPermutation = false;
            permutationExampartBox.setEnabled(false);
            vignetteBox.setEnabled(false);
            answersBox.setEnabled(false);
            napCombo.setEnabled(false);
            permutationExampartBox.setToolTipText(
                    Messages.getString("klausoptionsdialog.tt.questionnaires.already.printed"));
            vignetteBox.setToolTipText(
                    Messages.getString("klausoptionsdialog.tt.questionnaires.already.printed"));
            answersBox.setToolTipText(
                    Messages.getString("klausoptionsdialog.tt.questionnaires.already.printed"));
            napCombo.setToolTipText(
                    Messages.getString("klausoptionsdialog.tt.questionnaires.already.printed"));
        } else if (!containsLockedQuestion(exam.getQuestionBlocks())) {
            questionsSelectedForPermutation = false;
            permutationExampartBox.setEnabled(false);
            vignetteBox.setEnabled(false);
            answersBox.setEnabled(false);
            napCombo.setEnabled(false);
            permutationExampartBox.setToolTipText(Messages.getString("klausoptionsdialog.tt.no.questions.yet"));
            vignetteBox.setToolTipText(Messages.getString("klausoptionsdialog.tt.no.questions.yet"));
            answersBox.setToolTipText(Messages.getString("klausoptionsdialog.tt.no.questions.yet"));
            napCombo.setToolTipText(
                    Messages.getString("klausoptionsdialog.tt.questionnaires.already.printed"));
        } else {
            questionsSelectedForPermutation = true;
            if (exam.hasPagebreaksInExamParts()) {
                permutationExampartBox.setEnabled(false);
                permutationExampartBox.setToolTipText(
                        Messages.getString("klausoptionsdialog.tt.no.question.permutation.pagebreaks.in.examparts"));
            } else if (exam.hasDistancesInExamParts()) {
                permutationExampartBox.setEnabled(false);
                permutationExampartBox.setToolTipText(
                        Messages.getString("klausoptionsdialog.tt.no.question.permutation.distances.in.examparts"));
            } else {
                permutationExampartBox.setEnabled(true);
                permutationExampartBox.setToolTipText(null);
            }
            answersBox.setEnabled(true);
            answersBox.setToolTipText(null);
            napCombo.setEnabled(answersBox.isSelected());
            napCombo.setToolTipText(null);
            if (exam.hasVignettes()) {
                if (exam.hasPagebreaksInVignettes()) {
                    vignetteBox.setEnabled(false);
                    vignetteBox.setToolTipText(
                            Messages.getString("klausoptionsdialog.tt.no.question.permutation.pagebreaks.in.vignettes"));
                } else if (exam.hasDistancesInVignettes()) {
                    vignetteBox.setEnabled(false);
                    vignetteBox.setToolTipText(
                            Messages.getString("klausoptionsdialog.tt.no.question.permutation.distances.in.vignettes"));
                } else {
                    vignetteBox.setEnabled(true);
                    vignetteBox.setToolTipText(null);
                }
            } else {
                vignetteBox.setEnabled(false);
                vignetteBox.setToolTipText(Messages.getString("klausoptionsdialog.tt.no.vignettes.yet"));
            }
        }
        // answersBox needs no isEnabled check, because it is enabled in the only branch where
        // questionsSelectedForPermutation is true. With only vignetteBox checked but disabled for
        // page breaks, the name fields and buttons stay off.
        boolean active = questionsSelectedForPermutation &&
                (permutationExampartBox.isEnabled() && permutationExampartBox.isSelected()
                        || vignetteBox.isEnabled() && vignetteBox.isSelected()
                        || answersBox.isSelected());
        for (int i = 0; i < permutationCount; i++) {
            permutationFields.elementAt(i).setEnabled(active);
        }
        addButton.setEnabled(active);
        removeButton.setEnabled(active);
        countLabel.setEnabled(active);
    }

    /**
     * Returns true at the first free-text or multiple-choice question found at any depth, and
     * false if none exists.
     */
    private static boolean containsLockedQuestion(QuestionBlock3 block) {
        for (QuestionBlockChild child : block.getChildren()) {
            if (child.getQuestion() != null && (child.getQuestion().isFreetext()
                    || child.getQuestion().isMcChoice())) {
                return true;
            } else if (child.getBlock() != null && containsLockedQuestion(child.getBlock())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String createTitle() {
        return Messages.getString("klausoptionsdialog.ti.gen.random.permutations");
    }

    /**
     * Adds 64 to map 1 to 'A' and 8 to 'H'; values outside 1 to 26 throw.
     */
    private static String toLetter(int number) {
        if (number < 1 || number >26) {
            throw new IllegalArgumentException("Number must be between 1 and 26:" + number);
        }
        number += 64;
        return "" + (char)number;
    }

}
