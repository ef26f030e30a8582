/*
 * Loads the properties of the open questionnaire into the dialog in onShow and writes them back in
 * validateInput, then saves. In headless mode, the range kind decides whether the name or the
 * period suffix is edited; otherwise the name is always edited. The fields and flags used here
 * come from AbstractEvaluationDialog.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog to set the properties of the currently open questionnaire.
 */
public class EvaluationPropertiesDialog extends AbstractEvaluationDialog
{

        public EvaluationPropertiesDialog()
        {
                super("Eigenschaften der Evaluation");
        }

        @Override
        public String createTitle()
        {
                return "Eigenschaften der Evaluation";
        }

        @Override
        public boolean validateInput()
        {
                // The superclass checks run first; if they fail, nothing is written to the
                // questionnaire.
                if (!super.validateInput())
                {
                        return false;
                }

                Evaluation questionnaire = Application.getDatabase();
                if (Application.isHeadless())
                {
                        GlobalEvaluation kind = currentRangeType();
                        // A locked kind is never replaced from the combo.
                        if (!kind.isLocked())
                        {
                                questionnaire.setKind(kind);
                        }

                        // The questionnaire's kind, possibly just updated, picks the field: NONE
                        // writes the name, and any other kind writes only the period suffix.
                        if (questionnaire.getKind() == GlobalEvaluation.NONE)
                        {
                                questionnaire.setName(nameField.getText());
                        }
                        else
                        {
                                questionnaire.setPeriodSuffix(periodSuffixField.getText());
                        }
                }
                else
                {
                        questionnaire.setName(nameField.getText());
                }
                // A disabled end date is stored as null.
                questionnaire.setEndDate(endDateEnabled ? endDate.getTime() : null);
                // The ranking profile is written only when the feature is allowed, although onShow
                // always loads it.
                if (Initializer.isFeatureAllowed(Feature.RANKING_MULTI_EVAL_PROFILE))
                {
                        questionnaire.setRankingProfile(rangeSelector.getValue());
                }

                questionnaire.setDescription(descriptionField.getText());

                questionnaire.setLanguages(defaultLanguages);
                
                // Saving happens only once every property has been set.
                questionnaire.save();
                return true;
        }

        @Override
        protected Evaluation getQuestionnaire()
        {
                return Application.getDatabase();
        }

        @Override
        public void onShow()
        {
                // The flag stays false while the fields are filled and is set again right before
                // updateDisplayName.
                updating = false;
                Evaluation q = Application.getDatabase();
                descriptionField.setText(q.getDescription());
                Date d = q.getEndDate();
                // With no end date, today's date is shown but kept disabled, so saving writes null
                // again.
                endDateEnabled = (d != null);
                if (d == null)
                {
                        d = new Date();
                }
                Stuff.setDate(endDate, Calendar.DAY_OF_MONTH, d);
                updateEndDateDisplay();

                if (Application.isHeadless())
                {
                        GlobalEvaluation kind = q.getKind();
                        boolean locked = kind.isLocked();

                        // A locked kind is shown in the combo but cannot be changed.
                        rangeTypeCombo.setLocked(locked);
                        rangeTypeCombo.setKind(kind);
                        rangeTypeCombo.setEnabled(!locked);

                        if (kind == GlobalEvaluation.NONE)
                        {
                                nameField.setText(q.getName());
                        }
                        else
                        {
                                periodSuffixField.setText(q.getPeriodSuffix());
                        }
                }
                else
                {
                        nameField.setText(q.getName());
                }

                rangeSelector.setValue(q.getRankingProfile());
                rangeSelector.setSelectedItem(q.getSelectedRange());

                // These languages are written back unchanged by validateInput unless they are
                // edited in between.
                defaultLanguages = q.getLanguages();
                updateLanguagesLabel();

                updating = true;
                updateDisplayName();
        }

}
