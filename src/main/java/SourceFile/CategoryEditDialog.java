/*
 * Edits the category key (the free-field answer text) of the course that the editor returns as its
 * questionnaire, and renames that key for participants when needed. doAction fills the help text,
 * the name field and, in one project mode, a combo of existing keys. getErrorMessage checks the
 * entered key. getAction stores the new key on the course at once and may return an
 * UpdateParticipantDataTask that rewrites matching participants later. createContent must run
 * before doAction, because doAction writes into the fields it creates.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog for editing Evaluation categories.
 *
 */
public class CategoryEditDialog extends DataDialog
{
        /**
         * Read and written by CategoryKeyListener, which copies the chosen combo entry into it.
         */
        JTextField nameField;

        private CategoriesEditor editor;
        private JLabel helpLabel;
        /**
         * Stays null unless createContent runs in the non-unique, one-key-per-participant project
         * mode, so every use of it checks for null first.
         */
        AutoSizeComboBox keyCombo;
        /**
         * Is false while doAction refills the combo, so CategoryKeyListener ignores the change
         * events that the refill fires.
         */
        boolean ready = false;

        /**
         * Constructs a new dialog.
         *
         * @param editor the CategoryEditor.
         */
        public CategoryEditDialog(CategoriesEditor editor)
        {
                super(Messages.getString("questorpro.surveyeditor.categoryname.ti"));
                this.editor = editor;
        }

        @Override
        public String getActionText()
        {
                return Messages.getString("guiconstants.bt.edit");
        }

        @Override
        public String getName()
        {
                return Messages.getString("questorpro.surveyeditor.categoryname.ti");
        }

        @Override
        public ActionTask getAction()
        {
                // Both keys are compared under the collator, so a change the collator counts as
                // equal leaves the course as it is and returns no task.
                String oldKey = getCurrentKey();
                String newKey = getNameText();
                if (!Messages.equalsCollated(oldKey, newKey))
                {
                        // The course gets the new key at once. Participants are only rewritten by
                        // the returned task.
                        // Participant data is only rewritten when exactly one course used the old
                        // key. If other courses still share it, participants keep it.
                        boolean onlyUser = Course.findByFreeField(((Course) value).getEvaluation(), SurveyType.getAnswerIndex(((Course) value)
                                        .getEvaluation()), oldKey).size() == 1;
                        // The count of courses using the old key is taken above, while this course
                        // still holds the old key.
                        SurveyType.setAnswerText(((Course) value), newKey);
                        this.editor.applyValue(((Course) value));

                        if (onlyUser)
                        {
                                return new UpdateParticipantDataTask(this, ((Course) value).getEvaluation(), SurveyType.getAnswerIndex(((Course) value)
                                                .getEvaluation()), oldKey, newKey);
                        }
                }
                return null;
        }

        private String getNameText()
        {
                return nameField.getText();
        }

        private String getCurrentKey()
        {
                return SurveyType.getAnswerText(((Course) value));
        }

        @Override
        public void doAction()
        {
                // The flag is cleared before the combo is refilled and set again at the end of
                // this method.
                this.ready = false;
                this.nameField.setText("");
                this.helpLabel.setText(HtmlTags.wrapHtml(Messages.getString("questorpro.surveyeditor.category.editname.help", Participant.getPluralLabelAccusative())));
                this.value = this.editor.getQuestionnaire();
                if (value != null)
                {
                        this.nameField.setText(getCurrentKey());
                }

                if (this.keyCombo != null)
                {
                        this.keyCombo.removeAllItems();
                        // Placeholder first entry; the listener ignores it by this exact text, so
                        // both strings must stay the same.
                        this.keyCombo.addItem("aus vorhandenen Schlüsseln wählen....");
                        final List keys = ParticipantEditor.getCategories(Application.getDatabase());
                        if (keys != null)
                        {
                                // The keys are sorted by name before they are shown; a null result
                                // leaves only the placeholder in the combo.
                                keys.sort(ComparatorUtil.BY_NAME);
                                this.keyCombo.setItems(keys);
                        }
                        this.keyCombo.setSelectedItem("aus vorhandenen Schlüsseln wählen....");
                }
                this.ready = true;
        }

        @Override
        public JComponent createContent()
        {
                this.nameField = new JTextField();
                this.helpLabel = GuiFactory.createLabel3("");
                ScrollablePanel panel = new ScrollablePanel(new LC().width("300").height("130").wrapAfter(1));
                panel.add(this.helpLabel, new CC().grow());
                panel.add(this.nameField, new CC().grow());
                // The key combo exists only in this mode; in every other mode the dialog shows
                // just the help label and the name field.
                if (Application.getDatabase().getProjectMode() == SurveyType.CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT)
                {
                        this.keyCombo = new AutoSizeComboBox(new CategoryKeyListener(this));
                        panel.add(this.keyCombo, new CC());
                }
                return panel;
        }

        @Override
        public String getErrorMessage()
        {
                int freeValFieldIndex = SurveyType.getAnswerIndex(((Course) value).getEvaluation());
                // An answer index of 0 means no free column for categories was found, and the
                // dialog reports that first.
                if (freeValFieldIndex == 0)
                {
                        return "Freie Spalte zur Kategorienunterscheidung nicht gefunden.";
                }

                // The whole text must consist of ASCII letters, digits, underscore, hyphen,
                // umlauts or ß; "Kurs-A_1" passes, "Kurs A" fails on the space, and an empty text
                // passes this pattern.
                if (!this.nameField.getText().matches("^[a-zA-Z_0-9-äöüßÄÖÜ]*$"))
                {
                        return Messages.getString("tablemodelparticipantscategories.er.freeval.invalid.char",
                                        Application.getDatabase().getFreeColumnName(freeValFieldIndex));
                }
                // The uniqueness checks only run when the generic value check returns no error.
                // Otherwise that error is returned.
                String valueError = Stuff.validateValue(getNameText(), Messages.getString(
                                "tablemodelparticipantscategories.colname.freeval", Application.getDatabase()
                                                .getFreeColumnName(freeValFieldIndex)));
                if (valueError == null)
                {
                        // In unique-keyed modes, any course that already has the entered key makes
                        // the name invalid.
                        Evaluation questionnaire = Application.getDatabase();
                        // check if the new name is unique
                        if ((questionnaire.getProjectMode()).isUniqueKeyed()
                                        && !Course.findByFreeField(questionnaire, freeValFieldIndex, getNameText()).isEmpty())
                        {
                                return Messages.getString("tablemodelparticipantscategories.er.freeval.not.unique", questionnaire
                                                .getFreeColumnName(freeValFieldIndex));
                        }
                        // check if the change is ok
                        if ((questionnaire.getProjectMode() == SurveyType.CATEGORIES_NONUNIQUE_KEYS_ONE_PER_PARTICIPANT)
                                        && (!getNameText().equals(((Course) value).getFreeAttribute(freeValFieldIndex))))
                        {
                                // The following check applies only when participants still carry
                                // the old key. It rejects the change when the old key belongs to
                                // exactly one course and the new key already exists. For example,
                                // old "A" on this course only and new "B" on another course is
                                // refused.
                                String oldKey = getCurrentKey();
                                if (findParticipantsWithKey(((Course) value).getEvaluation(), oldKey).size() >= 1)
                                {
                                        List<Course> l1 = Course.findByFreeField(questionnaire, freeValFieldIndex, oldKey);
                                        List<Course> l2 = Course.findByFreeField(questionnaire, freeValFieldIndex, getNameText());
                                        if ((l1.size() == 1) && (!l2.isEmpty()))
                                        {
                                                return "Der Schlüssel \"" + oldKey
                                                                + "\" ist nur noch einmal vorhanden und bereits Befragten zugeordnet."
                                                                + "\nDie Änderung auf \"" + getNameText()
                                                                + "\" ist daher nicht möglich.";
                                        }
                                }
                        }
                }
                // Null when every check passes; otherwise the error from the generic value check.
                return valueError;
        }

        public String getVotesError(Course c)
        {
                final EvaluationState s = c.getState();
                // A running course, or one with any responses, cannot be edited; the online-portal
                // feature only selects which message is shown.
                if (s == EvaluationState.RUN || c.hasAnyResponses())
                {
                        if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))
                        {
                                return Messages.getString("questorpro.surveyeditor.category.er.hasvotesorisonline");
                        }
                        return Messages.getString("questorpro.surveyeditor.category.er.hasvotes");
                }
                return null;
        }

        /**
         * Also used by UpdateParticipantDataTask to find the participants it rewrites.
         */
        public List<Participant> findParticipantsWithKey(Evaluation evaluation, String oldKey)
        {
                return Participant.filterByCategory(Participant.getAll(evaluation), oldKey);
        }

        @Override
        public String check(Object value)
        {
                // The pre-check on the value casts it to a course and only looks at its state and
                // responses.
                return getVotesError(((Course) value));
        }

}
