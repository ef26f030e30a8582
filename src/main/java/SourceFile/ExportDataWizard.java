/*
 * Runs the participant data export as a fixed chain of steps: participant selection, columns, CSV
 * format, target directory, file name pattern and summary. The model is an ExportData whose map
 * has one empty list per source course, and each step fills its own part of it. getAction then
 * copies the collected values into the progress panel and the exporter and returns the exporter as
 * the task to run.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

public class ExportDataWizard extends ImportStepBase
{
	private static final Logger logger = Logger.getLogger(ExportDataWizard.class.getName());

	private ExportRespondentDataAction exporter;
	private RespondentExportJob progressPanel;

	private ExportDataTypeStep dataTypeStep =
			new ExportDataTypeStep();
	private ExportSurveyStep surveyStep =
			new ExportSurveyStep();
	private CsvConfigStep<ExportData> formatStep = new CsvConfigStep<ExportData>();
	private ExportDirStep exportDirStep = new ExportDirStep();
	private FileNamePatternStep fileNameStep = new FileNamePatternStep();
	private ExportSummaryStep summaryStep = new ExportSummaryStep();

	private List<Course> sourceParticipants;


	public ExportDataWizard()
	{
		super("Daten von " + Participant.getPluralLabelAccusative() + " exportieren");
		this.progressPanel = new RespondentExportJob();
		exporter = new ExportRespondentDataAction(progressPanel);

	}

	/**
	 * Must be called before the model is created, since onNext reads sourceParticipants to build
	 * the course map; the listener is handed to the progress panel.
	 */
	public void setSourceParticipants(List<Course> participants, ActionFinishedListener listener)
	{
		progressPanel.setFinishedListener(listener);

		sourceParticipants = participants;
	}

	protected ExportData onNext()
	{
		ExportData data = new ExportData();
		if (sourceParticipants != null)
		{
			// LinkedHashMap keeps the courses in the order given, so the summary lists them in
			// that order. Without source courses the map stays null.
			data.itemsByParticipant = new LinkedHashMap<Course, List<Participant>>();
			for (Course participant : sourceParticipants)
			{
				data.itemsByParticipant.put(participant, new ArrayList<>());
			}
		}
		return data;
	}

	@Override
	protected WizardStep<ExportData> nextStep()
	{

		// Returns null after the summary step, which is also the point where isLastStep is true
		// and hasNextStep is false.
		if (currentStep == dataTypeStep)
		{
			return surveyStep;
		}
		else if (currentStep == surveyStep)
		{
			return formatStep;
		}
		else if (currentStep == formatStep)
		{
			return exportDirStep;
		}
		else if (currentStep == exportDirStep)
		{
			return fileNameStep;
		}
		else if (currentStep == fileNameStep)
		{
			return summaryStep;
		}
		else
		{
			return null;
		}

	}

	@Override
	protected WizardStep<ExportData> firstStep()
	{
		return dataTypeStep;
	}

	@Override
	protected boolean hasNextStep()
	{
		return !isLastStep();
	}

	@Override
	protected boolean isLastStep()
	{
		return currentStep == summaryStep;
	}

	@Override
	public ActionTask getAction()
	{
		progressPanel.setColumns(((ExportData) model).selectedItems);
		progressPanel.isForceQuoted(((ExportData) model).separator);
		progressPanel.isQuotedColumn(((ExportData) model).quoteChar);
		progressPanel.setOutputFormat(((ExportData) model).format );

		exporter.setData(((ExportData) model).itemsByParticipant);
		// File names come from the user's pattern, built in survey path mode.
		exporter.setExporter(new FileNameBuilder(((ExportData) model).fileName, PathMode.SURVEY));
		exporter.setTargetDirectory(((ExportData) model).exportDir);

		return exporter;
	}

	@Override
	public String getName()
	{
		return "Daten von " + Participant.getPluralLabelAccusative() + " exportieren";
	}

	@Override
	public String getSubtitle()
	{
		return "tb_export_data_from_questioned_people";
	}

	@Override
	protected WizardModel createModel()
	{
		return onNext();
	}
}
