/*
 * Writes one CSV file per course: for each entry of the course-to-participants map it builds a
 * file name, loads that course's participants into the shared export job and runs it. setData,
 * setExporter and setTargetDirectory must be called before execute, and the job is reported as
 * secondary action for the two-level progress dialog.
 */
package SourceFile;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

/**
 * Exportiert die Befragtendaten je Welle in eine eigene CSV-Datei.
 */
public class ExportRespondentDataAction extends ActionTask {
	private static final Logger LOGGER = Logger.getLogger(ExportRespondentDataAction.class.getName());
	private RespondentExportJob exportTask;
	private HashMap<Course, List<Participant>> dataByHash;
	private FileNameBuilder exporter;
	private File targetDirectory;

	public ExportRespondentDataAction(RespondentExportJob task) {
		this.exportTask = task;
	}

	@Override
	public void execute() throws DataException {
		int i = 0;
		int n = dataByHash.size();
		// The order comes from the HashMap, so files are not written in any fixed course order.
		for (Course course : dataByHash.keySet()) {
			fireProgress(i++, n, "Exportiere " + Participant.getPluralLabelAccusative() + "daten", Course.getTermName() + ": " + course.getName15());
			// The built name gets ".csv" appended and is then resolved against the target
			// directory.
			String path = exporter.buildSurveyPath(course, null, targetDirectory) + ".csv";
			// One job instance serves every course, so participants and file are replaced before
			// each run.
			exportTask.setParticipants(dataByHash.get(course));
			exportTask.setFile(new File(targetDirectory, path));
			exportTask.execute();
		}
	}

	@Override
	public String getName() {
		return "Befragtendaten exportieren";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DOUBLE;
	}

	@Override
	public ActionTask getSecondaryAction() {
		return exportTask;
	}

	public void setData(HashMap<Course, List<Participant>> data) {
		this.dataByHash = data;
	}

	public void setExporter(FileNameBuilder exporter) {
		this.exporter = exporter;
	}

	public void setTargetDirectory(File targetDirectory) {
		this.targetDirectory = targetDirectory;
	}
}
