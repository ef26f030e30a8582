/*
 * Loads one online exam's results from the server and writes the rawdata string from the response
 * to a CSV file the user chooses. validateSelection allows exactly one selected exam, which
 * execute then reads from the inherited value as a list. A cancelled file choice shows an error
 * dialog and writes nothing. A missing rawdata field or a file that cannot be opened becomes a
 * DataException.
 */
package SourceFile;

import de.talvano.zensus.configweb.OnlineExamMetadata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONObject;

class SaveRawDataAction extends ParameterizedAction {

	@Override
	public String getDescription() {
		return "Rohdaten der Prüfung in eine Datei sichern";
	}

	@Override
	public void execute() throws DataException {
		Map<String, Object> params = Map.of( "evalid", ((List<OnlineExamMetadata>) value).get(0).getEvalId() );
		JSONObject responseMessage = JsonFields.call(ExamType.LOAD_RESULTS, params );
		try {
			String csv = JsonFields.getString("rawdata", responseMessage );
			ScanInputFileSetting fileChooser = new ScanInputFileSetting( FileDialogMode.SAVE_FILE, "csv", "onlineexam.raw.output", "Rohdaten" );
			fileChooser.initDialog();
			File onlineFile = fileChooser.chooseFile();
			if (onlineFile != null) {
				// try-with-resources closes the writer, flushing the text, even if printing fails.
				try (PrintWriter pw = new PrintWriter( onlineFile )) {
					pw.print( csv );
				}
			} else {
				ComponentFactory.showErrorDialog("Keine Datei gewählt oder Abbruch",  "Rohdaten werden nicht gespeichert.");
			}
			return;
		} catch (JsonFieldException | FileNotFoundException e) {
			throw new DataException( "Konnte die Rohdaten nicht laden", e );
		}
	}

	@Override
	public String getName() {
		return "Rohdaten in Datei sichern";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}

	@Override
	public String check(final Object selection) {
		return validateSelection( (List<OnlineExamMetadata>) selection );
	}

	public String validateSelection(List<OnlineExamMetadata> selection) {
		if( selection == null ) {
			return getNotApplicableReason();
		} else if (selection.size() != 1) {
			return "Nur genau eine Prüfung kann jeweils gesichert werden";
		}
		return null;
	}

	@Override
	public String getImageIconName() {
		return "tb_save_rawdata_to_file";
	}
}
