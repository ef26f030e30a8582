/*
 * Runs four export steps for one course in a fixed order, using the columns, questions, tables and
 * directory handed over by configure. configure must be called before execute. RawDataExportTask
 * keeps one instance and reconfigures it for each course.
 */
package SourceFile;

import java.io.File;
import java.util.List;

class RawDataExportJob extends ActionTask {

    /**
     * The course.
     */
    private Course survey;

    private List<ExportColumn> items;

    private List<QuestionItem2> questionList;

    private RowTable rawWriter;

    private RowTable syntaxWriter;

    private RowTable spssWriter;

    private RowTable extraWriter;

    private AbstractRawDataExport exporter;

    /**
     * The parent task.
     */
    private ActionTask progressParent;

    /**
     * The destination.
     */
    private File outputFile;

    /**
     * Passes all mandatory parameters to the export job.
     *
     * @param course the course.
     * @param destination the output directory.
     * @param task the parent task.
     */
    public void configure(AbstractRawDataExport exportJob, Course course, List<ExportColumn> aSyntaxQuestions,
            List<QuestionItem2> aQuestions, File destination, RowTable csvTable, RowTable spssTable, RowTable rawTable,
            RowTable additionalTable, ActionTask task ) {

        this.exporter = exportJob;
        outputFile = destination;
        survey = course;
        items = aSyntaxQuestions;
        questionList = aQuestions;
        // The table names cross over: the csv table feeds raw data, the spss table the averages,
        // the raw table the sums and the additional table the comments.
        rawWriter = csvTable;
        syntaxWriter = spssTable;
        spssWriter = rawTable;
        extraWriter = additionalTable;
        progressParent = task;

    }

    @Override
    public void execute() throws AnswerRangeException {

        ProgressSlice slice = new ProgressSlice(progressParent,0,100);
        // Progress is split into raw data 0-50, averages 50-65, sums 65-80 and comments 80-99. The
        // last two steps receive the parent task and bounds directly instead of a slice. A fresh
        // CounterMap is passed on every run.
        exporter.exportRawData(items, rawWriter, survey, new CounterMap(), null, slice.subSlice(0,50));
        exporter.writeAverages(syntaxWriter, survey, slice.subSlice(50,65));
        exporter.writeSums(spssWriter, questionList, survey, 65, 80, progressParent);
        exporter.writeComments(extraWriter, questionList, survey, outputFile, 80, 99, progressParent);

    }

    @Override
    public String getName() {

        return Messages.getString( "rawdataexport.ti.export.rawdata" );

    }

    @Override
    public DuplexMode progressDialogLevel() {

        return DuplexMode.SINGLE;

    }
}
