/*
 * Base import for return-slip barcodes. It reads a CSV file with one barcode column, checks each
 * barcode against sets of participants and earlier entries, and stores each accepted barcode as a
 * parked participant. Subclasses fill the package-visible sets in their constructors and supply
 * processRow and getIdForRow. execute reads the file lines, sets up the single BarcodeCsvCol, then
 * hands over to CsvImportTask2. seenBarcodes is cleared at the start of each execute, so
 * duplicates are found only within one run.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

/**
 * Klasse, die Barcodes zur Bogeneingangserfassung importiert.
 */
public abstract class ReturnSlipImportTask extends CsvImportTask2 {
	private static final Logger				LOGGER	= Logger.getLogger(ReturnSlipImportTask.class.getName());
	private static final Database			database	= Initializer.getDbmsConfig();
	Set<Language>				languages;
	Set<Participant>			returnSlipRespondents;
	List<Participant> projectRespondents;
	/**
	 * Barcode numbers accepted so far in this run. checkBarcode adds to this set, so checking has
	 * a side effect: checking the same barcode a second time reports a duplicate.
	 */
	Set<Integer>				seenBarcodes;
	/**
	 * Participant ids that already have a parked entry for the subclass's course or courses.
	 */
	Set<Integer>				alreadyEntered;
	/**
	 * Completed token texts with the prefix stripped, compared against Participant.toString() in
	 * checkBarcode.
	 */
	Set<String>					completedNames;

	public ReturnSlipImportTask(DefaultStep step) {
		super(step);
	}

	protected abstract void processRow();

	protected abstract int getIdForRow(int row);

	/**
	 * A dry run only reads and checks the barcodes, see {@link #setReimport(boolean)}.
	 */
	public void setDryRun(boolean dryRun) {
		setReimport(dryRun);
	}

	@Override
	public final String getName() {
		return "Bogeneingangserfassung importieren";
	}

	@Override
	protected final String getProgressTitle() {
		return "Importiere Bogeneingangserfassung";
	}

	@Override
	protected final String formatImportProgress(int recordIndex, int targetRecord) {
		return "Importiere Bogeneingangserfassung";
	}

	@Override
	protected final String formatReadProgress(long maxBytes, long readBytes) {
		return "Lese Daten";
	}

	protected final ParticipantRef createRow() {
		return new ParticipantRef();
	}

	@Override
	public final void execute() {
		seenBarcodes.clear();
		DefaultStep step = (DefaultStep) getImporter();
		List<String> lines = new ArrayList<>();
		new ImportCsvTask(lines, step.getFile(), TextEncoding.loadFromSettings()).execute();
		List<ImportColumn<ParkedParticipants, ParticipantRef>> cols = new ArrayList<>();
		cols.add(new BarcodeCsvCol());

		// The column layout is fitted to the lines, split with the step's separator and quote
		// character, before the step receives the columns.
		ImportColumn.adjustColumns(cols, StreamEx.of(lines).map(str -> Stuff.splitLine(
				str, step.getSeparator(), step.getQuoteChar())).toList());
		step.setColumns(cols);
		super.execute();
	}

	@Nullable
	protected String checkBarcode(ParticipantRef barcode) {
		// Checks run in a fixed order and only the first failure is reported: project membership,
		// a printed paper slip, already completed, already entered, and a duplicate in this run. A
		// participant that is missing or has no participant id counts as unassigned. Only a
		// barcode that passes every check is recorded in seenBarcodes.
		int barcodeVal = barcode.getNumber();
		Participant p = Participant.loadFromDB2(barcodeVal);
		if (p != null && p.getParticipantId() != null) {
			String name = p.toString();
			if (!projectRespondents.contains(p)) {
				return "Die befragte Person (" + name + ") gehört nicht zum gewählten Projekt";
			}
			if (!returnSlipRespondents.contains(p)) {
				return "Für die befragte Person (" + name + ") ist kein Papierbogen gedruckt";
			}
			if (completedNames.contains(name)) {
				return "Der Bogen für die befragte Person (" + name + ") ist bereits vollständig erfasst";
			}
			if (alreadyEntered.contains(barcodeVal)) {
				return "Der Bogen für die befragte Person (" + name + ") ist bereits eingangserfasst";
			}
			if (seenBarcodes.contains(barcodeVal)) {
				return "Doppelt vorhandener Barcode für eine befragte Person (" + name + ")";
			}
			seenBarcodes.add(barcodeVal);
			return null;
		} else {
			return "Der Barcode konnte keiner befragten Person zugeordnet werden";
		}
	}

	@Override
	protected final void onImportProgress(int recordIndex, int targetRecord, String heading, String message) {
		// When the reimport flag is on (setDryRun sets it), processRow is skipped.
		if (isReimport()) {
			return;
		}
		processRow();
	}

	@SneakyThrows
	protected final void storeReturnSlip(ParticipantRef barcode) {
		// The single response language is used only when the I18N feature is allowed and exactly
		// one language was collected. With two languages, for example, the canonical language is
		// kept.
		Language language = Language.CANONICAL_LANGUAGE;
		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) && languages.size() == 1) {
			language = languages.iterator().next();
		}
		// closeConnection always receives the connection and the caught SQLException, or null on
		// success. A failure is logged and rethrown as ImportException.
		SQLException error = null;
		Connection conn = null;
		try {
			conn = database.openConnection(CategoryReturnSlipImport.class);
			int nr = barcode.getNumber();
			ParkedParticipants.insertParked(conn, nr, getIdForRow(nr), -1, language);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "", e);
			error = e;
			throw new ImportException(e);
		} finally {
			database.closeConnection(conn, error);
		}
	}

	@Override
	protected Object createRecord() {
		return createRow();
	}

	@Override
	protected void importRecord(Object params) {
		storeReturnSlip((ParticipantRef) params);
	}

	@Nullable
	@Override
	protected String checkRecord(Object params) {
		return checkBarcode((ParticipantRef) params);
	}
}
