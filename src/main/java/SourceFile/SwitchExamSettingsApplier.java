/*
 * Writes one named exam setting into the evaluation parameters, the print layout or the
 * participant-id question at index 0. It uses a Java switch on the exact name instead of collated
 * comparison. It handles more names than the other appliers: epilog, printable questionnaires,
 * radio color, external id and product. It has more marking rules, and yes/no settings go through
 * isYes, so any unrecognized value counts as no. scale leaves weights unchanged.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.logging.Logger;

public class SwitchExamSettingsApplier implements ExamVersionHandler {

    private static final Logger logger = Logger.getLogger(SwitchExamSettingsApplier.class.getName());

    /**
     * Identity scaling: a mark weight of 3 stays 3.
     */
    @Override
    public int scale(int markWeight) {
        return markWeight;
    }

    /**
     * True for a loose match with "yes" or a collated match with "true"; everything else,
     * including "no", is false.
     */
    public boolean isYes(String value) {

        if (Messages.equalsLoosely("yes", value)) {
            return true;
        }

        return Messages.equalsCollated(String.valueOf(true), value);

    }

    @Override
    public void applySetting(String name, String value, Evaluation p) {

        // A String switch compares with equals, so names must match exactly, and a null name
        // throws NullPointerException. Locals such as ps, num, mode, oneFile, pc and yn share the
        // scope of the whole switch block, so a new case cannot declare them again.
        switch (name) {
            case "exam_answersheet_epilog":
                RecoParams.ANSWERSHEET_EPILOG.setString(p, value);
                break;
            case "exam_handleFilled":

                if (Messages.equalsCollated(HandleFilledMode.HANDLE_FILLED_AS_MARK.getValue(), value)) {
                    RecoParams.VALUE_CORRECTION.set(p, RecoCorrectionHandling.VAL_CORR_DISABLE);
                } else if (Messages.equalsCollated(HandleFilledMode.HANDLE_FILLED_NEVER_COUNT.getValue(), value)) {
                    RecoParams.VALUE_CORRECTION.set(p, RecoCorrectionHandling.VAL_CORR_ALWAYS);
                } else if (Messages.equalsCollated(HandleFilledMode.HANDLE_FILLED_SPECIAL_CASE_SINGLE_SEL.getValue(), value)) {
                    RecoParams.VALUE_CORRECTION.set(p, RecoCorrectionHandling.VAL_CORR_NOT_ONE_AND_SINGLESEL);
                }
                break;
            case "exam_renameTiff":

                if (Messages.equalsCollated(RenameMode.NO_RENAME.getValue(), value)) {
                    RecoParams.RENAME_IMAGE_FILES.set((TextStore) p, false);
                } else if (Messages.equalsCollated(RenameMode.RENAME_IMAGE_FILES_TO_PERM_BC128_QID.getValue(), value)) {
                    RecoParams.RENAME_IMAGE_FILES.set((TextStore) p, true);
                }
                break;
            case "exam_showInVerifier":

                // Three more marking rules are accepted than in the other appliers; any other
                // value leaves the strategy unchanged.
                if (Messages.equalsCollated(MarkingRule.ONLY_SINGLE_SEL_MORE_THAN_ONE.getValue(), value)) {
                    RecoParams.NEEDS_CORRECTION.set(p, CorrectionNeedsStrategy.NEEDS_CORR_VAL_STD);
                } else if (Messages.equalsCollated(MarkingRule.UNMARKED_AND_SINGLE_SEL.getValue(), value)) {
                    RecoParams.NEEDS_CORRECTION.set(p, CorrectionNeedsStrategy.NEEDS_CORR_ALL_UNMARKED);
                } else if (Messages.equalsCollated(MarkingRule.WRONG_COUNT_MARKED.getValue(), value)) {
                    RecoParams.NEEDS_CORRECTION.set(p, CorrectionNeedsStrategy.NEEDS_CORR_DIFFERING_MARK_NUMS);
                } else if (Messages.equalsCollated(MarkingRule.UNMARKED.getValue(), value)) {
                    RecoParams.NEEDS_CORRECTION.set(p, CorrectionNeedsStrategy.NEEDS_CORR_ONLY_UNMARKED);
                } else if (Messages.equalsCollated(MarkingRule.NONE.getValue(), value)) {
                    RecoParams.NEEDS_CORRECTION.set(p, CorrectionNeedsStrategy.NEEDS_CORR_NONE);
                } else if (Messages.equalsCollated(MarkingRule.NOT_ALL_CORRECT.getValue(), value)) {
                    RecoParams.NEEDS_CORRECTION.set(p, CorrectionNeedsStrategy.NEEDS_CORR_DIFFERING_MARKS);
                }
                break;
            case "exam_instruction":

                // The instruction text is stored under the default language, while the
                // participant-id title uses the canonical language.
                PaperSettings2 ps = p.getPaperSettings(QuestionnaireKind.NORMAL);
                ps.setText(Language.getDefaultLanguage(), value);
                ps.fireChanged();
                break;
            case "exam_answersheet_prolog":
                RecoParams.ANSWERSHEET_PROLOG.setString(p, value);
                break;
            case "exam_idnumber_instruction":
                KlausApplication.getQuestionByIndex(0).setInstruction(value);
                KlausApplication.getQuestionByIndex(0).fireChanged();
                break;
            case "exam_idnumber_digits":

                // A converted value of 0 becomes 1, so at least one digit is configured.
                long num = Stuff.toLong((Object) value);

                if (num == 0) {
                    num = 1;
                }

                KlausApplication.getQuestionByIndex(0).setDigitCount(num);
                KlausApplication.getQuestionByIndex(0).fireChanged();
                break;
            case "exam_idnumber_instruction_title":
                KlausApplication.getParticipantIdModel().setText(Language.CANONICAL_LANGUAGE, value);
                KlausApplication.getParticipantIdModel().fireChanged();
                break;
            case "exam_print_question_numbers":
                // Any value that isYes rejects sets the flag to false, whereas the other appliers
                // keep it. The same applies to the user and grading flags below.
                if (isYes(value)) {
                    RecoParams.PRINT_QUESTION_NUMBERS.set((TextStore) p, true);
                } else {
                    RecoParams.PRINT_QUESTION_NUMBERS.set((TextStore) p, false);
                }
                break;
            case "exam_print_question_points":
                if (isYes(value)) {
                    RecoParams.PRINT_QUESTION_POINTS.set((TextStore) p, true);
                } else {
                    RecoParams.PRINT_QUESTION_POINTS.set((TextStore) p, false);
                }
                break;
            case "exam_participant_data":
                ExamLayoutParams.PARTICIPANT_DATA.set(p, value);
                break;
            case "exam_questinonaire_look":

                // An unrecognized look sets INTEGRATED. The checks are separate ifs, so the last
                // matching look wins.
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
                break;
            case "exam_user_changeable":
                if (isYes(value)) {
                    RecoParams.USER_CHANGEABLE.set((TextStore) p, true);
                } else {
                    RecoParams.USER_CHANGEABLE.set((TextStore) p, false);
                }
                break;
            case "exam_grading_changeable":
                if (isYes(value)) {
                    RecoParams.GRADING_CHANGEABLE.set((TextStore) p, true);
                } else {
                    RecoParams.GRADING_CHANGEABLE.set((TextStore) p, false);
                    // Locking the grading replaces the grading schema with a fixed one named
                    // "locked" that has a single row at 100.
                    GradingSchema gs = new GradingSchema("locked", RoundMethod.NORMAL, false, false);
                    gs.addRow(new GradeRow(100, "ohne"));
                    AAClauseParams.GRADING_SCHEMA.setValue(p, gs.toValue());
                }
                break;
            case "exam_questionnaires_printable":
                // Plain equals applies here, so only the exact lowercase "no" passes true; "No",
                // "yes" and everything else pass false.
                KlausApplication.setReviewMode("no".equals(value));
                break;
            case "exam_results_available":
                RecoParams.RESULTS_AVAILABLE.set((TextStore) p, isYes(value));
                break;
            case "exam_encode_into_radios":

                ParticipantColor pc = ParticipantColor.fromCode(value);

                // When fromCode returns null, the radio color is left unchanged.
                if (pc != null) {
                    RecoParams.ENCODE_INTO_RADIOS.setColor(p, pc.getColor());
                }

                break;
            case "exam_answersheet_filepattern":

                // Only an exact collated match of the old placeholder pattern is rewritten; other
                // patterns are stored as given.
                if (Messages.equalsCollated("$$klausurid$$_$$matrikel$$", value)) {
                    value = "$$pruefungsid$$_$$participantIdNumber$$";
                }

                RecoParams.ANSWERSHEET_FILE_PATTERN.set(p, value);
                // A later exam_sheet_composition setting overwrites this single-PDF flag, so the
                // order of the settings decides the result.
                RecoParams.SINGLE_PDF.set((TextStore) p, true);
                break;
            case "exam_sheet_filename":
                RecoParams.SHEET_FILENAME.set(p, value);
                break;
            case "exam_answersheet_filename":
                RecoParams.ANSWERSHEET_FILENAME.set(p, value);
                break;
            case "exam_sheet_composition":

                // Both flags are written on every call, so an unrecognized composition clears
                // both.
                boolean oneFile = false;
                boolean twoFiles = false;

                if (Messages.equalsCollated(TestPdfFile.ONE_PDF.getValue(), value)) {
                    oneFile = true;
                } else if (Messages.equalsCollated(TestPdfFile.TWO_PDF.getValue(), value)) {
                    twoFiles = true;
                }

                RecoParams.SINGLE_PDF.set((TextStore) p, oneFile);
                RecoParams.TWO_PDFS.set((TextStore) p, twoFiles);
                break;
            case "exam_checklist":
                YesNo yn = isYes(value) ? YesNo.YES : YesNo.NO;
                RecoParams.CHECKLIST.set(p, yn);
                break;
            case "exam_fred_id":
                // The external id and the product take the raw value with no mapping.
                RecoParams.EXTERNAL_ID.set(p, value);
                break;
            case "kdk-produkt":
                RecoParams.PRODUCT.set(p, value);
                break;
            // Unknown names change nothing.
            default:
                break;
        }
    }
}
