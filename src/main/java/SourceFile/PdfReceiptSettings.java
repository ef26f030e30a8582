/*
 * Declares the settings group for PDF receipts: each option is a static constant carrying a
 * storage key, label, default value, HTML hint and usually a condition, and getParams hands them
 * out as one fixed array. Most options default to off, while slider rounding, skipping filtered
 * blocks and skipping unselected answers default to on. The group is a singleton reached through
 * getInstance.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.logging.Logger;

public class PdfReceiptSettings extends ParamGroup2 {
	private final static Logger LOG3 = Logger
			.getLogger(PdfReceiptSettings.class.getName());

	/**
	 * The hint is a lambda rather than a string, so its text is rebuilt on each request and
	 * follows the current Initializer flags: the exam edition changes the survey wording, and the
	 * pro edition adds a paragraph about complex layout.
	 */
	public final static YesNoSetting2 showReceiptLink = new YesNoSetting2(
			"pdfShowLnk",
			"Einzelquittung anbieten",
			false,
			q -> "<html><p>Ist diese Option aktiv, so können Teilnehmende einer " +
				(Initializer.isExamEdition() ? "Onlineprüfung" : "Onlinebefragung") + " ihre "
					+ "" + "eingegebenen Daten in Form eines PDF-Dokumentes abrufen.</p>" + 
				(Initializer.isQuestorPro() ? "<p>Wenn Sie komplexes Layout gewählt haben, erscheint der Link nur dann, wenn Sie die Variable für die PDF-Quittung im HTML-Fragment verwenden."
						+ " Details dazu finden Sie in der Konfiguration der Abschlussseite im komplexen Layout.</p>" : "") + "</html>",
				OperatorCondition.getInstance(Feature.PDF_RECEIPT));

	/**
	 * Guarded by the DETAIL_SUMMARY_IN_PORTAL feature rather than PDF_RECEIPT.
	 */
	public final static YesNoSetting2 showSummaryReceipt = new YesNoSetting2(
			"pdfShowSLnk",
			"Sammelquittung anbieten",
			false,
			"<html><p>Ist diese Option aktiv, so kann in der Gesamtauswertung einer "
			+ "Veranstaltung im Portal ein PDF-Dokument abgerufen werden, das alle Einzelquittungen zu dieser "
			+ "Veranstaltung enthält.</p></html>",
			OperatorCondition.getInstance(Feature.DETAIL_SUMMARY_IN_PORTAL));		

	public final static YesNoSetting2 roundSliderValues = new YesNoSetting2(
			"pdfRndSlid",
			"Bei skalierten Fragen mit Schieberegler runden",
			true,
			"<html><p>Ist diese Option aktiv, so werden die Werte von skalierten Fragen <u>mit"
					+ " Schieberegler</u> gerundet.</p></html>",
			OperatorCondition.getInstance(Feature.SLIDER));

	public final static YesNoSetting2 displaySliderAppendix = new YesNoSetting2(
			"pdfDispSli",
			"Antworten zu Schiebereglerfragen im Anhang",
			false,
			"<html><p>Ist diese Option aktiv, so werden die skalierten Fragen <u>mit"
					+ " Schieberegler</u> nicht im Hauptteil der Quittung angezeigt, sondern auf einer neuen Seite.</p></html>",
			OperatorCondition.getInstance(Feature.SLIDER));

	public final static YesNoSetting2 skipFilteredBlocks = new YesNoSetting2(
			"pdfSkipBlk",
			"Gefilterte Blöcke auslassen",
			true,
			"<html><p>Ist diese Option aktiv, so werden in der Quittung "
					+ "Blöcke, die durch Filterfragen übersprungen (und daher auch nicht beantwortet) wurden, ausgelassen.</p>"
					+ "<p>Die Quittungen werden dadurch übersichtlicher und kürzer.</p></html>",
			OperatorCondition.getInstance(Feature.FILTER_QUESTIONS));

	public final static YesNoSetting2 skipUnselectedAnswers = new YesNoSetting2(
			"pdfSkipUMc",
			"Nicht gewählte Antworten auslassen",
			true,
			"<html><p>Ist diese Option aktiv, so werden in der Quittung nur die gewählten Antwortoptionen aufgeführt.</p>"
					+ "<p>Die Quittungen werden dadurch übersichtlicher und kürzer.</p>"
					+ "<p>Bei Multiple-Choice-Fragen mit mehr als 20 Antwortoptionen wird immer gekürzt.</p></html>");
	
	/**
	 * Built as PdfPaperSetting, so isApplicable reports false for it; its default is 0, and its
	 * hint embeds the footer variables of FilledPdfExporter as HTML list items.
	 */
	public final static IntSetting paperSetting = new PdfPaperSetting(
			"pdfPqsId",
			"Zu verwendende Papierfragebogeneinstellung",
			0,
			"<html><p>Hier können Sie die Papierfragebogeneinstellung wählen, die für das Erzeugen der Quittung verwendet wird.</p>"
					+ "In der Kopf- und Fußzeile, Einleitung und Schlusstext der Quittungs-Papierfragebogeneinstellungen "
					+ "können zusätzlich folgende Variablen verwendet werden:<ul>"
					+ SettingSupport.buildHtml(FilledPdfExporter.getFooterText(), new String[0]) + "</ul></html>",
			AcceptAllFilter.INSTANCE);

	/**
	 * Passes AcceptAllFilter.INSTANCE where most other options pass a feature-based
	 * OperatorCondition.
	 */
	public final static YesNoSetting2 showConfirmationLink = new YesNoSetting2(
			"pdfConfLnk",
			"Teilnahmebestätigung anbieten",
			false,
			q -> "<html><p>Ist diese Option aktiv, so können Prüflinge"
					+ " eine PDF-Datei abrufen, die sich als Teilnahmebestätigung eignet.</p>"
					+ "<p>Enthalten sind Titel und Datum der Prüfung, sowie die Zahl der beantworteten Aufgaben.</p>"
					+ "<p>Die Fragen und die gewählten Antworten sind nicht aufgelistet.</p></html>",
			AcceptAllFilter.INSTANCE);
	
	/**
	 * Must stay after every constant it lists, because static fields initialise in textual order
	 * and an earlier declaration would store nulls. Its order, with displaySliderAppendix after
	 * paperSetting, is the order getParams returns.
	 */
	private static final Setting2[] ALL_SETTINGS = new Setting2[] { showReceiptLink, showSummaryReceipt, 
					roundSliderValues, skipFilteredBlocks, skipUnselectedAnswers,
					paperSetting, displaySliderAppendix, showConfirmationLink };
	
	private static final PdfReceiptSettings INSTANCE = new PdfReceiptSettings();
	
	@Override
	public Setting2[] getParams() {
		return ALL_SETTINGS;
	}
	
	@Override
	public String getDescription() {
		// Description and short title return the same text.
		return "PDF-Quittung";
	}

	@Override
	public String shortTitle() {
		return "PDF-Quittung";
	}
	
	public static PdfReceiptSettings getInstance() {
		return INSTANCE;
	}
}
