/*
 * Three-step wizard that imports courses from a CSV file: file selection, column assignment, then
 * a result report. createModel calls onNext, which builds one CsvImportModel, the import task and
 * one column list shared by the file and assignment steps. nextStep walks fileStep, columnsStep
 * and resultStep in that order, and getAction returns the task with reimport turned off.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Wizard zum Importieren von Veranstaltungen aus einer CSV-Datei.
 *
 */
public class CsvImportWizard extends ImportStepBase {

	static final Logger logger = Logger.getLogger(CsvImportWizard.class.getName());

	private ImportSurveysStep fileStep;
	private ColumnAssignPanel<CsvImportModel, Course, DateRangeSettings> columnsStep;
	private CsvImportResultStep resultStep;
	private QuestionnaireImportTask2 importTask;
	
	public CsvImportWizard(){
		super("Daten von "+Course.getPluralLabel()+" importieren");
	}


	@Override
	public String getImageIconName() {
		return "tb_import_event_csv";
	}

	/**
	 * Column order is name, code prefix, named categories, start date, end date, then the
	 * participant limit when the project enables it.
	 */
	public static List<ImportColumn<Course, DateRangeSettings>> createColumns(CsvImportModel model){
		ArrayList<ImportColumn<Course, DateRangeSettings>> cols = new ArrayList<ImportColumn<Course,DateRangeSettings>>();
		cols.add(new NameColumn2(model));
		cols.add(new CodePrefixColumn());
		// Category numbers are 1-based, and numbers whose name is null get no column.
		for(int i = 0; i < Initializer.countRowsD(); i++){
			String string = model.getCategoryName(i+1);
			if(string != null){
				cols.add(new CategoryColumn3(i+1,string, model));
			}
		}
		cols.add(new StartDateColumn());
		cols.add(new EndDateColumn2());
		if(model.isParticipantLimitEnabled()){
			cols.add(new ParticipantLimitColumn(model));
		}
		return cols;
	}

	protected CsvImportModel onNext() {
		Evaluation project = Application.getDatabase();
		CsvImportModel model = new CsvImportModel(project);

		// The task and the columns share this model, so duplicate checks see rows the task has
		// added.
		importTask = new QuestionnaireImportTask2(model, project);
		List<ImportColumn<Course,DateRangeSettings>> columns = createColumns(model);
		fileStep = new ImportSurveysStep(columns);
		columnsStep = new ColumnAssignPanel<>(columns, importTask);
		resultStep = new CsvImportResultStep();
		return model;
	}


	@Override
	protected WizardStep<CsvImportModel> nextStep() {
		if(currentStep == fileStep){
			return columnsStep;
		}
		if(currentStep == columnsStep){
			return resultStep;
		}
		// Past the result step there is no further step.
		return null;
	}

	@Override
	protected WizardStep<CsvImportModel> firstStep() {
		return fileStep;
	}



	@Override
	protected boolean hasNextStep() {
		return !isLastStep();
	}

	@Override
	protected boolean isLastStep() {
		return currentStep == resultStep;
	}

	@Override
	public ActionTask getAction() {
		importTask.setReimport( false);
		return importTask;
	}

	@Override
	public String getName() {
		return "CSV-Import";
	}

	@Override
	protected WizardModel createModel() {
		return onNext();
	}


}
