/*
 * Exports participant data to CSV, writing only columns that are usable and importable.
 * Participants, columns and an optional encoding are set before execute, which writes an audit
 * entry when participant exports are logged and then lets the base class pull header and rows.
 * getRow rebuilds per-row quoting flags that isForceQuoted reads.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Exportiert Daten der Befragten.
 */
public class RespondentExportJob extends CsvExportTask2 {
	private static final Logger LOGGER = Logger.getLogger(RespondentExportJob.class.getName());
	private List<Participant> participants;
	private List<ImportColumn<Participant, ActionKind>> columns;
	/** befuellt von {@link #getRow} */
	private List<Boolean> columnFlags;
	private TextEncoding outputFormat;

	public void setColumns(List<ImportColumn<Participant,ActionKind>> columns) {
		this.columns = columns;
	}

	public void setParticipants(List<Participant> participants) {
		this.participants = participants;
	}

	public void setOutputFormat(TextEncoding outputFormat) {
		this.outputFormat = outputFormat;
	}

	@Override
	public void execute() throws DataException {
		// The audit context lists participant ids in brackets, then the titles of all columns,
		// e.g. "[4, 7] Name, Email"; an empty list logs nothing.
		if (AuditLog.isLogged(AuditEventType.EXPORT_PARTICIPANTS) && !participants.isEmpty()) {
			String ids = participants.stream()
					.map(participant -> participant.getParticipantId() + "")
					.collect(Collectors.joining(", ", "[", "] "));
			String export = columns.stream()
					.map(ImportColumn::getTitle)
					.collect(Collectors.joining(", "));
			AuditLog.logEventWithContext(AuditEventType.EXPORT_PARTICIPANTS, Application.getUser(),
					Application.getProject(), Application.getDatabase(), ids + export);
		}

		super.execute();
	}

	@Override
	protected boolean isForceQuoted(int column) {
		// Flags belong to the last built row and are indexed by written columns only, matching
		// getRow's filtering; before any row all answers are false.
		return columnFlags != null && columnFlags.get(column);
	}

	@Override
	public String getName() {
		return "Befragtendaten exportieren";
	}

	@Override
	protected String[] getHeader() {
		// Reset so no flags from an earlier export apply before the first row.
		columnFlags = null;
		List<String> header = new ArrayList<>(columns.size());
		for (ImportColumn<Participant,ActionKind> column: columns) {
			// Only usable, importable columns are written, matching the rows.
			if (column.isUsable() && column.isImportable()) {
				header.add(column.getTitle());
			}
		}
		return header.toArray(new String[header.size()]);
	}

	@Override
	protected TextEncoding getEncoding() {
		if (outputFormat != null) {
			return outputFormat;
		}
		// Without an explicit format the base class's encoding applies.
		return super.getEncoding();
	}

	@Override
	protected int getRowCount() {
		return participants.size();
	}

	@Override
	protected boolean isQuotedColumn(int i) {
		// Every column is quoted; multi-valued columns additionally report forced quoting.
		return true;
	}

	@Override
	protected String[] getRow(int index) {
		Participant entity = participants.get(index);
		List<String> row = new ArrayList<>(columns.size());
		// Rebuilt per row so flag i matches entry i; columns skipped here get no flag.
		columnFlags = new ArrayList<>();
		for (ImportColumn<Participant,ActionKind> column: columns) {
			if (column.isUsable() && column.isImportable()) {
				row.add(column.formatSource(entity));
				columnFlags.add(column.isMultiValued());
			}
		}
		return row.toArray(new String[row.size()]);
	}

}
