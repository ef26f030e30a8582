package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum RawDataExportFormat implements Identifiable {

	SPREADSHEET_CSV("rawdataexport.format.spreadsheet", "spreadsheet_csv", FileFormat.CSV),
	SPREADSHEET_XLSX("rawdataexport.format.xlsspreadsheet", "spreadsheet_xlsx", FileFormat.XLSX),
	CODEPLAN_XLSX("rawdataexport.format.xlscodeplan", "codeplan_xlsx", FileFormat.XLSX),
	SPSS_CSV("rawdataexport.format.spss", "spss_csv", FileFormat.CSV),
	R_CSV("rawdataexport.format.r", "r_csv", FileFormat.CSV);

	private final String messageKey;
	/**
	 * Stored identifier returned by getDbId; renaming a value breaks saved data that refers to it.
	 */
	private final String dbId;
	private final FileFormat fileType;

	RawDataExportFormat(String messageKey, @NonNls String dbId, FileFormat fileType) {
		this.messageKey = messageKey;
		this.dbId = dbId;
		this.fileType = fileType;
	}

	public String toString() {
		return Messages.getString(messageKey);
	}

	public boolean isCsv() {
		return fileType == FileFormat.CSV;
	}

	public FileFormat getFileFormat() {
		return fileType;
	}

	/**
	 * True for both spreadsheet layouts whatever the file type; CODEPLAN_XLSX is XLSX but not a
	 * spreadsheet here.
	 */
	public boolean isSpreadsheet() {
		return this == SPREADSHEET_XLSX || this == SPREADSHEET_CSV;
	}

	/**
	 * The spreadsheet layouts name their columns by question and person text instead of codes, and
	 * need no syntax or definition files.
	 */
	public boolean isPersonNameMode() {
		return isSpreadsheet();
	}

	/**
	 * The code-based layouts (code plan, SPSS, R) code an unanswered question explicitly as -42 by
	 * default; the spreadsheets leave the cell empty.
	 */
	public boolean isQuestionnaireLayout() {
		return !isSpreadsheet();
	}

	@Override
	public String getDbId() {
		return this.dbId;
	}

	@Override
	public String getDisplayName() {
		return toString();
	}
}
