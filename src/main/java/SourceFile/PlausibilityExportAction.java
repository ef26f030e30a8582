/*
 * Writes one distillate file per course. configure only stores the settings and must be called
 * before execute. execute then walks the courses in order, reports progress for each, and derives
 * an output path and title from the stored settings. It then reconfigures and runs one shared
 * exporter for that single course. The exporter is created lazily by getSecondaryAction, which
 * execute calls first.
 */
package SourceFile;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Erzeugt für jede Erhebung eine Daten-Destille-Datei.
 */
public class PlausibilityExportAction extends ActionTask {
	private DestilleExporter exporter;
	private List<Course> records;
	private String surveyName;
	private File outputDir;
	private String fileTitlePrefix;
	private ConsolidationMode mergeOption;
	private BaseEvalData layout;
	private List<FragenkatalogQuestionCatalog> questions;
	private PublicExportMode filter;
	private FakeFtExportMode options;
	private boolean includeHeader;

	@Override
	public void execute() throws DataException {
		// Called for its side effect: it creates the exporter on first use, so the loop below can
		// rely on it being set.
		getSecondaryAction();

		FileNameBuilder fileNameBuilder = new FileNameBuilder(surveyName, PathMode.SURVEY);
		for (int i = 0; i < records.size(); i++) {
			Course course = records.get(i);

			// Progress counts from 0, so with three courses the last one reports step 2 of 3.
			fireProgress(i, records.size(), getName(), course.getName15());

			// The path built from the survey name and the course gets the .destil suffix and is
			// then resolved against outputDir.
			String destinationFile = fileNameBuilder.buildSurveyPath(course, null, outputDir) + ".destil";
			String filePath = new File(outputDir, destinationFile).getAbsolutePath();
			// With prefix "Report" and course short name "Math", the title becomes "Report -
			// Math".
			String questionnaireTitle = fileTitlePrefix + " - " + course.getName15();
			// The same exporter is reconfigured with a one-element course list on each pass, so
			// each course yields its own file.
			exporter.configure(filePath, Collections.singletonList(course), questions, questionnaireTitle, mergeOption, layout, filter, options, includeHeader);
			exporter.execute();
		}
	}


	@Override
	public String getName() {
		return "Daten-Destille-Dateien erzeugen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DOUBLE;
	}

	@Override
	public ActionTask getSecondaryAction() {
		if (exporter == null) {
			exporter = new DestilleExporter();
		}
		return exporter;
	}

	/**
	 * Only stores the arguments: destilFilePath becomes the survey name used for file naming, and
	 * withTranscripc becomes the includeHeader flag passed to the exporter.
	 */
	public void configure(List<Course> iterrated, List<FragenkatalogQuestionCatalog> questions, String destilFilePath, File folder, String programName, ConsolidationMode mergeOption, @NotNull BaseEvalData raw, PublicExportMode filter, FakeFtExportMode options, boolean withTranscripc) {
		this.records = iterrated;
		this.surveyName = destilFilePath;
		this.outputDir = folder;
		this.fileTitlePrefix = programName;
		this.mergeOption = mergeOption;
		this.layout = raw;
		this.questions = questions;
		this.filter = filter;
		this.options = options;
		this.includeHeader = withTranscripc;
	}


}
