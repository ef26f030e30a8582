/*
 * CSV import that creates one course per record for a given evaluation. The constructor prepares
 * what every course shares: the owner's person, the category, a dummy course type and, for the
 * multiple-waves-one-questionnaire survey type, the groups to attach. Records come from
 * createRecord as empty DateRangeSettings. checkRecord rejects a record that has only one of start
 * and end. importRecord builds, configures and saves the course.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Klasse zum Importieren von Erhebungen.
 */
public class QuestionnaireImportTask2 extends CsvImportTask2 {
	private static final Logger	LOGGER			= Logger.getLogger(QuestionnaireImportTask2.class.getName());
	private Evaluation	questionnaire;
	private List<FragenkatalogQuestionCatalog>	waves;
	private final Person		sessionInfo;
	private final Category		settings;
	private final CourseType	categoryInfo;

	public QuestionnaireImportTask2(CsvImportModel questionnaire, Evaluation categoryInfo) {
		super(questionnaire);
		this.questionnaire = categoryInfo;
		// The groups come from the first course's additional groups. If there are none and the
		// evaluation has exactly one wave, its questionnaires are used instead. Other survey types
		// leave waves null, so their courses get no groups.
		if (categoryInfo.getSurveyType() == SurveyType.MULTIPLE_WAVES_ONE_QUESTIONNAIRE) {
			List<Course> tmp = categoryInfo.getCourses();
			if (!tmp.isEmpty()) {
				waves = tmp.get(0).getAdditionalGroups();
			}
			if ((waves == null || waves.isEmpty()) && categoryInfo.getWaveCount() == 1) {
				waves = categoryInfo.getQuestionnaires();
			}
		}
		sessionInfo = MainWindow.createPerson(categoryInfo.getOwner());
		settings = MainWindow.createCategory(categoryInfo);
		this.categoryInfo = MainWindow.findDummyCourseType(categoryInfo);
	}

	@Override
	protected String getProgressTitle() {
		return "Importiere " + Course.getTermNamePlural();
	}

	@Override
	protected String formatImportProgress(int recordIndex, int targetRecord) {
		return recordIndex + " von " + targetRecord + " importiert";
	}

	@Override
	protected String formatReadProgress(long maxBytes, long readBytes) {
		return null;
	}

	/**
	 * Creates one course per record and saves it; free values 1 to 5 are copied only where the
	 * column is non-null.
	 */
	protected void importData(DateRangeSettings settings) {
		// Every course starts OFFLINE with the record's description and count; the date block
		// below may switch it to TIMED.
		ScanKey test = new ScanKey(questionnaire, "", settings.getDescription(), sessionInfo, this.settings, categoryInfo, EvaluationStatus.OFFLINE, settings.getCount(), true, null, null);

		// Free values 1 to 5 map to the record's columns 1 to 5; a null column leaves that free
		// value untouched.
		for (int i = 1; i <= 5; i++) {
			String str = settings.getColumnValue(i);
			if (str != null) {
				test.setFreeValue(i, str);
			}
		}
		Course course = Course.createForType(test);
		String label = settings.getLabel();
		if (label != null) {
			course.setCodeplanPrefix(label);
		}
		if (waves != null) {
			course.addGroups(waves);
		}
		// The course becomes TIMED with this window only when both dates parse to non-null values.
		Date start = Stuff.parseDateValue(settings.getStartDate());
		Date end = Stuff.parseDateValue(settings.getEndDate());
		if (start != null && end != null) {
			course.setOnlineRunStatus(EvaluationStatus.TIMED);
			course.setOnlineStartDate(start);
			course.setOnlineFinishDate(end);
		}
		course.save();
	}

	protected String validateTimes(DateRangeSettings settings) {
		// Rejects exactly the case where one date is blank and the other is not. Both blank (an
		// untimed course) and both given pass. Example: start filled and end blank gives false !=
		// true, so the error is returned.
		if (Stuff.isNullOrBlank((settings.getStartDate()), true) != Stuff.isNullOrBlank(settings.getEndDate(), true)) {
			return "Start- und End-Zeitpunkt müssen beide angegeben werden.";
		}
		return null;
	}

	protected DateRangeSettings createParams2() {
		return new DateRangeSettings();
	}

	@Override
	public String getName() {
		return Course.getTermNamePlural() + "daten importieren";
	}

	@Override
	protected Object createRecord() {
		return createParams2();
	}

	@Override
	protected void importRecord(Object params) {
		importData((DateRangeSettings) params);
	}

	@Override
	protected String checkRecord(Object params) {
		return validateTimes((DateRangeSettings) params);
	}
}
