/*
 * Writes one named exam setting at a time into the current evaluation's parameters, the global
 * print layout or the participant-id question at index 0. Names and values are matched with
 * Messages.equalsCollated in a single else-if chain, and most values are mapped to enum constants
 * or booleans. Two settings have side effects on other parameters: a file pattern forces
 * single-PDF output, and locking the grading installs a fixed grading schema. scale passes weights
 * through unchanged.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

/**
 * Klausurparameter auf die neuen Parameter übertragen.
 */
public class ExamSettingsApplier implements ExamVersionHandler {

    /**
     * Identity scaling: a weight of 3 stays 3, whereas PercentExamSettingsApplier returns 300.
     */
    @Override
    public int scale(int x) {
        return x;
    }

    /**
     * Only the first matching name branch runs, and an unknown name changes nothing. For
     * enumerated settings, a value that matches none of the expected strings also leaves the
     * parameter as it was.
     */
    @Override
    public void applySetting(String name, String value, Evaluation p) {

        if (Messages.equalsCollated("exam_handleFilled", name)) {

            if (Messages.equalsCollated(HandleFilledMode.HANDLE_FILLED_AS_MARK.getValue(), value)) {
                RecoParams.VALUE_CORRECTION.set(p, RecoCorrectionHandling.VAL_CORR_DISABLE);
            } else if (Messages.equalsCollated(HandleFilledMode.HANDLE_FILLED_NEVER_COUNT.getValue(), value)) {
                RecoParams.VALUE_CORRECTION.set(p, RecoCorrectionHandling.VAL_CORR_ALWAYS);
            } else if (Messages.equalsCollated(HandleFilledMode.HANDLE_FILLED_SPECIAL_CASE_SINGLE_SEL.getValue(), value)) {
                RecoParams.VALUE_CORRECTION.set(p, RecoCorrectionHandling.VAL_CORR_NOT_ONE_AND_SINGLESEL);
            }

        } else if (Messages.equalsCollated("exam_renameTiff", name)) {

            if (Messages.equalsCollated(RenameMode.NO_RENAME.getValue(), value)) {
                // This boolean setter needs the evaluation cast to TextStore; the cast fails
                // at runtime otherwise.
                RecoParams.RENAME_IMAGE_FILES.set((TextStore) p, false);
            } else if (Messages.equalsCollated(RenameMode.RENAME_IMAGE_FILES_TO_PERM_BC128_QID.getValue(), value)) {
                RecoParams.RENAME_IMAGE_FILES.set((TextStore) p, true);
            }

        } else if (Messages.equalsCollated("exam_showInVerifier", name)) {

            if (Messages.equalsCollated(MarkingRule.ONLY_SINGLE_SEL_MORE_THAN_ONE.getValue(), value)) {
                RecoParams.NEEDS_CORRECTION.set(p, CorrectionNeedsStrategy.NEEDS_CORR_VAL_STD);
            } else if (Messages.equalsCollated(MarkingRule.UNMARKED_AND_SINGLE_SEL.getValue(), value)) {
                RecoParams.NEEDS_CORRECTION.set(p, CorrectionNeedsStrategy.NEEDS_CORR_ALL_UNMARKED);
            } else if (Messages.equalsCollated(MarkingRule.WRONG_COUNT_MARKED.getValue(), value)) {
                RecoParams.NEEDS_CORRECTION.set(p, CorrectionNeedsStrategy.NEEDS_CORR_DIFFERING_MARK_NUMS);
            }


        } else if (Messages.equalsCollated("exam_instruction", name)) {

            // The instruction is stored under the default language in the normal questionnaire's
            // paper settings, while the participant-id title below uses the canonical language.
            PaperSettings2 ps = p.getPaperSettings(QuestionnaireKind.NORMAL);
            ps.setText(Language.getDefaultLanguage(), value);
            ps.fireChanged();

        } else if (Messages.equalsCollated("exam_answersheet_prolog", name)) {

            RecoParams.ANSWERSHEET_PROLOG.setString(p, value);

        } else if (Messages.equalsCollated("exam_idnumber_instruction", name)) {

            // Both id-number settings work on the question that KlausApplication returns for index
            // 0, and they look it up again for the change notification.
            KlausApplication.getQuestionByIndex(0).setInstruction(value);
            KlausApplication.getQuestionByIndex(0).fireChanged();

        } else if (Messages.equalsCollated("exam_idnumber_digits", name)) {

            // A converted value of 0 becomes 1, so "0", or anything that Stuff.toLong maps to 0,
            // still yields one digit.
            long num = Stuff.toLong((Object) value);

            if (num == 0) {
                num = 1;
            }

            KlausApplication.getQuestionByIndex(0).setDigitCount(num);
            KlausApplication.getQuestionByIndex(0).fireChanged();

        } else if (Messages.equalsCollated("exam_idnumber_instruction_title", name)) {
            KlausApplication.getParticipantIdModel().setText(Language.CANONICAL_LANGUAGE, value);
            KlausApplication.getParticipantIdModel().fireChanged();
        } else if (Messages.equalsCollated("exam_print_question_numbers", name)) {
            // Only a collated "yes" or "no" changes the flag, and any other value keeps the
            // current setting. The points, user and grading flags below follow the same rule.
            if (Messages.equalsCollated("yes", value)) {
                RecoParams.PRINT_QUESTION_NUMBERS.set((TextStore) p, true);
            } else if (Messages.equalsCollated("no", value)) {
                RecoParams.PRINT_QUESTION_NUMBERS.set((TextStore) p, false);
            }
        } else if (Messages.equalsCollated("exam_print_question_points", name)) {
            if (Messages.equalsCollated("yes", value)) {
                RecoParams.PRINT_QUESTION_POINTS.set((TextStore) p, true);
            } else if (Messages.equalsCollated("no", value)) {
                RecoParams.PRINT_QUESTION_POINTS.set((TextStore) p, false);
            }
        } else if (Messages.equalsCollated("exam_participant_data", name)) {
            ExamLayoutParams.PARTICIPANT_DATA.set(p, value);
        } else if (Messages.equalsCollated("exam_questinonaire_look", name)) {

            // Unlike the yes/no settings, an unrecognized look resets the layout to INTEGRATED.
            // The three checks are independent ifs, so the last matching one decides.
            ExamLayout mode = ExamLayout.INTEGRATED;

            if (Messages.equalsCollated(LookMode.LOOK_SPLIT.getValue(), value)) {
                mode = ExamLayout.SPLIT;
            }

            if (Messages.equalsCollated(LookMode.LOOK_MATRIX.getValue(), value)) {
                mode = ExamLayout.MATRIX;
            }

            if (Messages.equalsCollated(LookMode.LOOK_MASTER_COPY.getValue(), value)) {
                mode = ExamLayout.FIXED;
            }

            KlausApplication.setPrintMode(mode);

        } else if (Messages.equalsCollated("exam_user_changeable", name)) {
            if (Messages.equalsCollated("yes", value)) {
                RecoParams.USER_CHANGEABLE.set((TextStore) p, true);
            } else if (Messages.equalsCollated("no", value)) {
                RecoParams.USER_CHANGEABLE.set((TextStore) p, false);
            }
        } else if (Messages.equalsCollated("exam_grading_changeable", name)) {
            if (Messages.equalsCollated("yes", value)) {
                RecoParams.GRADING_CHANGEABLE.set((TextStore) p, true);
            } else if (Messages.equalsCollated("no", value)) {
                RecoParams.GRADING_CHANGEABLE.set((TextStore) p, false);

                // Locking the grading also replaces the grading schema with a fixed schema named
                // "locked" that has a single row at 100.
                GradingSchema gs = new GradingSchema("locked", RoundMethod.NORMAL, false, false);
                gs.addRow(new GradeRow(100, "ohne"));
                AAClauseParams.GRADING_SCHEMA.setValue(p, gs.toValue());
            }
        } else if (Messages.equalsCollated("exam_results_available", name)) {
            // Anything other than a collated "yes" switches results availability off.
            RecoParams.RESULTS_AVAILABLE.set((TextStore) p, Messages.equalsCollated("yes", value));
        } else if (Messages.equalsCollated("exam_answersheet_filepattern", name)) {

            // Only an exact collated match of the old placeholder pattern is rewritten to the new
            // placeholder names; any other pattern is stored as given.
            if (Messages.equalsCollated("$$klausurid$$_$$matrikel$$", value)) {
                value = "$$pruefungsid$$_$$participantIdNumber$$";
            }

            RecoParams.ANSWERSHEET_FILE_PATTERN.set(p, value);
            // A file pattern also forces single-PDF output, and a later exam_sheet_composition
            // setting overwrites it, so the order of the settings decides the final value.
            RecoParams.SINGLE_PDF.set((TextStore) p, true);
        } else if (Messages.equalsCollated("exam_sheet_filename", name)) {
            RecoParams.SHEET_FILENAME.set(p, value);
        } else if (Messages.equalsCollated("exam_answersheet_filename", name)) {
            RecoParams.ANSWERSHEET_FILENAME.set(p, value);
        } else if (Messages.equalsCollated("exam_sheet_composition", name)) {

            // Both flags are written each time, so an unrecognized composition clears both of
            // them.
            boolean oneFile = false;
            boolean twoFiles = false;

            if (Messages.equalsCollated(TestPdfFile.ONE_PDF.getValue(), value)) {
                oneFile = true;
            } else if (Messages.equalsCollated(TestPdfFile.TWO_PDF.getValue(), value)) {
                twoFiles = true;
            }

            RecoParams.SINGLE_PDF.set((TextStore) p, oneFile);
            RecoParams.TWO_PDFS.set((TextStore) p, twoFiles);

        } else if (Messages.equalsCollated("exam_checklist", name)) {
            // Any value other than "yes" stores NO.
            YesNo yn = Messages.equalsCollated("yes", value) ? YesNo.YES : YesNo.NO;
            RecoParams.CHECKLIST.set(p, yn);
        }
    }
}
