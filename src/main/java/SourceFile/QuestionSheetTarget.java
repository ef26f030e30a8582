/*
 * A target that PrintExamJob treats as a question sheet: its file is recorded as a result without
 * anything being generated. buildPrintItems makes one per ALL_QUESTION_SHEETS pattern in
 * TWO_MERGED mode, with no participants.
 */
package SourceFile;

import java.io.File;
import java.util.List;

class QuestionSheetTarget extends PrintTarget {


    QuestionSheetTarget(PrintExamsActionCreator printExamsActionCreator, File file, List printJobs, List singleGroup,
                        Course calibrationJob, List extraFiles) {
        super(printExamsActionCreator, file, printJobs, singleGroup, calibrationJob, extraFiles);
    }

    @Override
    public boolean isQuestionSheet() {
        return true;
    }
}
