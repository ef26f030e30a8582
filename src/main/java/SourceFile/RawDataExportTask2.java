/*
 * Exports the raw answers of one course as a CSV file with quoted fields; the constructor fixes
 * the settings. The course comes from createQuestions and the target file from prepareSyntaxFiles,
 * and both must be set before exportFiles. exportFiles builds the question columns from the first
 * page of the course's questionnaire layout, passes them to the inherited export job and runs it.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class RawDataExportTask2 extends RawDataExportTask {

	private Course course;
	private File file;

	public RawDataExportTask2() {
		questionnaireLayout = false;
		exportVlid = false;
		keepTogetherCount = true;
		printOptions = true;
		calibrationMode = true;
	}


	@Override
	protected TextFormatter createPrimaryFormatter() {
		return new QuotingCsvEscaper();
	}

	/**
	 * Only stores the course; getQuestions and exportFiles build the columns later from it.
	 */
	public void createQuestions(Course course) {
		this.course = course;
	}

	/**
	 * Sets whether the columns are labelled with names instead of codes and returns the question
	 * columns built in that mode (the layout an import of this export reads).
	 */
	public List<ExportColumn> setPersonNameMode(boolean personNameMode) {
		this.personNameMode = personNameMode;
		return getQuestions(true);
	}

	/**
	 * Only stores the target file, which exportFiles writes to and passes to finishExport.
	 */
	public void prepareSyntaxFiles(File primaryTargetFile) {
		this.file = primaryTargetFile;
	}

	@Override
	void exportFiles() throws AnswerRangeException {
		// Both createQuestions and prepareSyntaxFiles must be called first; finishExport runs even when
		// the export fails.
		if (course != null && file != null) {
			try {
				// Both calls pass true, so the columns and the layout items come from the same
				// layout.
				List<ExportColumn> questions = getQuestions(true);
				List<QuestionItem2> items = buildLayoutItems(true);
				prepareOutputs(questions, null, null, null, null);
				exportJob.configure(this, course, questions, items, file, dataTable, null, null, null, this);
				exportJob.execute();
			} finally {
				finishExport(file);
			}
		} else {
			throw new IllegalArgumentException("Keine " + Course.getTermName() + " oder kein Verzeichnis gewählt.");
		}
	}

	/**
	 * With true, the layout covers all groups of the course and only the lecturer from
	 * getLecturer. With false, it is built from the course data. Only the items of the first page
	 * are returned.
	 */
	private List<QuestionItem2> buildLayoutItems(boolean euro) {
		AllAtOnceRule evaluator = new AllAtOnceRule(course);
		QuestionnaireModel layout;
		if (euro) {
			List<Person> persons = new LinkedList<>();
			persons.add(course.getLecturer());
			layout = new QuestionnaireModel(course.getAllGroups(), evaluator, persons, Language.getDefaultLanguage());
		} else {
			layout = new QuestionnaireModel(course.getData(), evaluator, Language.getDefaultLanguage());
		}
		return layout.getFirstPageItems();
	}

	public List<ExportColumn> getQuestions(boolean euro) {
		List<QuestionItem2> items = buildLayoutItems(euro);
		List<ExportColumn> questions = super.buildColumns(items, true, true, null);
		// Removes items that produce no column, so the list holds only columns that are written.
		questions.removeIf(q -> !q.producesColumn());
		return questions;
	}

	@Override
	List<Course> getCourses() {
		// Holds a null element if createQuestions was never called.
		return Collections.singletonList(course);
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	protected List<Person> listPersons(@SuppressWarnings("unused") Course course) {
		return new Vector<>();
	}

	@Override
	protected boolean isExportCommentsCsv() {
		return false;
	}

	@Override
	protected boolean isExportSumCsv() {
		return false;
	}

	@Override
	protected boolean isExportAvgCsv() {
		return false;
	}

	@Override
	protected boolean isExportRawCsv() {
		return false;
	}

}
