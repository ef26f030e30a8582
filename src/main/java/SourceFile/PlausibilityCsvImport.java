/*
 * Runs a three-page wizard that imports plausibility values from a CSV file: a description page
 * for choosing the file, a column-assignment panel, then a change summary. createModel calls
 * onNext, which builds the data set, the load action bound to it and the panel. The panel's
 * columns are a raw-id column followed by one column per answerable question. Because loadAction
 * and assignPanel are only set in onNext, createModel must run before getAction or nextStep.
 * Finishing is offered only on the summary page once rows have been collected.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.List;

import one.util.streamex.StreamEx;

public class PlausibilityCsvImport extends ImportStepBase {

	private final FileImportPage<PlausibilityDataSet> descriptionStep = new PlausibilityDescriptionStep();
	private ColumnAssignPanel<PlausibilityDataSet, SurveyParticipation, PlausibilityData> assignPanel;
	private final PlausibilitySummaryStep summaryStep = new PlausibilitySummaryStep();
	private PlausibilityLoadAction loadAction;

	public PlausibilityCsvImport() {
		super("Plausibilisierung aus CSV-Datei laden");
	}

	@Override
	public ActionTask getAction() {
		loadAction.setReimport(false);
		return loadAction;
	}

	@Override
	public String getName() {
		return "Plausibilisierung aus CSV-Datei laden";
	}

	@Override
	public String getImageIconName() {
		return "tb_load_data_plausibility_check_from_csv";
	}


	/**
	 * Each call replaces the data set, load action and panel together, so the panel and action
	 * always work on the data set returned here.
	 */
	protected PlausibilityDataSet onNext() {
		var dataSet = new PlausibilityDataSet();
		loadAction = new PlausibilityLoadAction(dataSet);
		// refresh re-reads the question catalogs, so the columns reflect the database at the
		// moment the model is created.
		assignPanel = new ColumnAssignPanel<>(refresh(), loadAction);
		return dataSet;
	}

	/**
	 * Rohdaten-Id-Steuerfeld zuerst und dann die Liste der Fragen, die für Plausibilisierungsdaten relevant sind.
	 */
	private List<ImportColumn<SurveyParticipation, PlausibilityData>> refresh() {
		List<ImportColumn<SurveyParticipation, PlausibilityData>> types = new ArrayList<>();
		types.add(new RawIdQuestionStep());
		// Questions are gathered from every catalog of the current database without removing
		// duplicates, and only those with answers become columns.
		var questions = StreamEx.of(Application.getDatabase().getCatalogs()).flatMap(catalog -> catalog.getQuestions().stream()).filter(Frage::hasAnswers).toList();
		for (Frage question : questions) {
			types.add(new PlausibilityQuestionStep(question));
		}
		return types;
	}


	/**
	 * Goes on from the description page to the column panel and from the panel to the summary;
	 * the summary has no next step.
	 */
	@Override
	protected WizardStep<PlausibilityDataSet>  nextStep() {
		if (currentStep == descriptionStep) {
			return assignPanel;
		}
		if (currentStep == assignPanel) {
			return summaryStep;
		}
		return null;
	}

	@Override
	protected WizardStep<PlausibilityDataSet> firstStep() {
		return descriptionStep;
	}

	@Override
	protected boolean hasNextStep() {
		// Stays true on the first two pages and turns false once the summary page is current.
		return currentStep != summaryStep;
	}

	@Override
	protected boolean isLastStep() {
		// The model is the data set created in onNext; finishing needs at least one collected row,
		// so an empty import cannot be completed.
		return currentStep == summaryStep && !((PlausibilityDataSet) model).getValues().isEmpty();
	}

	@Override
	protected WizardModel createModel() {
		return onNext();
	}


}
