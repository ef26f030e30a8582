/*
 * Wizard model for the QTI import, holding the parsed questions, the source file and the target
 * exam document that QuestionImportTask uses.
 */
package SourceFile;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

public class QtiImportData implements ImportPayload {
    private static final Logger log = Logger.getLogger(QtiImportData.class.getName());

    public List<ImportedQuestion> items;
    public File file;
    public ExamCourse document;
}
