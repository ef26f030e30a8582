/*
 * Handles one scanned barcode. It maps the code to a respondent and rejects unreadable, unknown,
 * unprinted, fully completed or already received forms with a status message. Otherwise it stores
 * a parked entry with the chosen language. It reads and updates the panel's shared sets and reuses
 * the panel's database connection across scans.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.sql.SQLException;
import java.util.logging.Level;

class ScanBarcodeTask extends ActionTask {

	private String barcode;
	final ScannerIntakePanel panel;

	ScanBarcodeTask(ScannerIntakePanel panel, String barcode) {
		this.panel = panel;
		this.barcode = barcode;
	}

	@Override
	public void execute() {
		int id;
		try {
			id = BarcodeUtil.parseId(barcode);
		} catch (IllegalArgumentException e) {
			panel.showStatus(ScanStatus.WARNING, "Der Barcode konnte nicht gelesen werden.");
			return;
		}
		Respondent respondent = panel.respondents.get(id);
		if (respondent == null) {
			panel.showStatus(ScanStatus.ERROR, "Der Barcode konnte keinem Befragten aus dem aktuellen Projekt zugeordnet werden.");
			return;
		}
		if (!respondent.hasPrintedForm) {
			panel.showStatus(ScanStatus.ERROR, "Für diese befragte Person (" + respondent.name + ") ist kein Bogen gedruckt.");
			return;
		}
		// The checks run in this order, so a form that is both completed and already scanned is
		// reported as completed.
		if (panel.completedIds.contains(respondent.name)) {
			panel.showStatus(ScanStatus.WARNING, "Der Bogen für diese befragte Person (" + respondent.name + ") ist bereits " +
					"vollständig erfasst.");
			return;
		}
		if (panel.scannedIds.contains(id)) {
			panel.showStatus(ScanStatus.WARNING, "Der Bogen für diese befragte Person (" + respondent.name + ") ist bereits " +
					"eingangserfasst.");
			return;
		}
		// Falls back to the canonical language when the feature is off, or when there are several
		// languages and nothing is chosen in the combo; with exactly one language, that language
		// is used without looking at the combo.
		Language language = Language.CANONICAL_LANGUAGE;
		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			if (panel.languages.size() == 1) {
				language = panel.languages.iterator().next();
			} else {
				Language selectedLanguage = panel.languageCombo.getSelectedValue();
				if (selectedLanguage != null) {
					language = selectedLanguage;
				}
			}
		}
		SQLException error = null;
		try {
			// Opened on the first scan and kept on the panel for later scans; cancelling the panel
			// closes it.
			if (panel.connection == null) {
				panel.connection = panel.dbSession.openConnection(ScannerIntakePanel.class);
			}
			int questionnaireId = panel.findQuestionnaireId(id);
			ParkedParticipants.insertParked(panel.connection, id, questionnaireId, -1, language);
			// Recorded only after the insert succeeds, so after a failed insert the same barcode
			// can be scanned again.
			panel.scannedIds.add(id);
		} catch (SQLException ex) {
			panel.logger35.log(Level.SEVERE, "", ex);
			error = ex;
			panel.showStatus(ScanStatus.ERROR, "Es trat ein Datenbankfehler bei der Verabeitung auf:<br/>" + ex.getMessage());
			return;
		} finally {
			// On a database error the connection is closed with the error and cleared, so the next
			// scan opens a new one.
			if (error != null && panel.connection != null) {
				panel.dbSession.closeConnection(panel.connection, error);
				panel.connection = null;
			}
		}
		panel.showStatus(ScanStatus.OK, "Bogen wurde erfasst für: " + respondent.name);
	}

	@Override
	public String getName() {
		return "BarcodeScanAction: " + barcode;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
