/*
 * Holds the single set of document settings for the free-text report. Each setting is a static
 * object with its own key, label, default and help text. The static block gathers them into one
 * fixed array, and getParams hands that array out. General options come first in that array,
 * followed by the six layout settings. No setting counts as checked for any stored parameters, and
 * the short title is the same as the description.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Repräsentiert alle dokumentspezifischen Einstellungen des Freitextreports.
 */
public class FreeTextReportSettings extends AbstractResultSource
{
	/**
	 * Font size defaults scale a base value by 0.7 and round it. Here 10 × 0.7 = 7.0, which gives
	 * 7.
	 */
	private static final IntegerSetting2 headFootFontSize = new IntegerSetting2(
			"ewfHeadFS", "Layout: Schriftgröße Kopf-/Fußzeile", Math.round(10 * 0.7f), Integer.valueOf(1),
			"Hier können Sie die Schriftgröße der Kopf- und Fußzeile für PDF-Auswertungen einstellen.", null);

	/**
	 * 20 × 0.7 = 14.0, which rounds to 14.
	 */
	private static final IntegerSetting2 titleFontSize = new IntegerSetting2(
			"ewfDHingFS", "Layout: Schriftgröße Dokumententitel", Math.round(20 * 0.7f), Integer.valueOf(1),
			"Hier können Sie die Schriftgröße des Dokumententitels für PDF-Auswertungen einstellen.", null);

	/**
	 * 17 × 0.7 = 11.9, which Math.round turns into 12.
	 */
	private static final IntegerSetting2 headingFontSize = new IntegerSetting2(
			"ewfHeingFS", "Layout: Schriftgröße Überschriften", Math.round(17 * 0.7f), Integer.valueOf(1),
			"Hier können Sie die Schriftgröße der Überschriften für PDF-Auswertungen einstellen.", null);

	/**
	 * 14.3f × 0.7f is about 10.01, so the default becomes 10.
	 */
	private static final IntegerSetting2 subheadingFontSize = new IntegerSetting2(
			"ewfSHingFS", "Layout: Schriftgröße Unterüberschriften", Math.round(14.3f * 0.7f), Integer.valueOf(1),
			"Hier können Sie die Schriftgröße der Unterüberschriften für PDF-Auswertungen einstellen.", null);

	private static final IntegerSetting2 baseFontSize = new IntegerSetting2(
			"ewfBaseFS", "Layout: Schriftgröße Text", Math.round(10 * 0.7f), Integer.valueOf(1),
			"Hier können Sie die Basisschriftgröße für PDF-Auswertungen einstellen.", null);

	/**
	 * The default is taken from LineSpacingDefaults.defaultLayout rather than a literal, so it
	 * follows whatever spacing that layout returns.
	 */
	private static final IntegerSetting2 lineSpacing = new IntegerSetting2(
			"ewfLSpace", "Layout: Zeilenabstand", LineSpacingDefaults.defaultLayout.getLineSpacing(), Integer.valueOf(1),
			"Hier können Sie den Zeilenabstand in PDF-Auswertungen in Prozent der Schriftgröße einstellen.", null);

	private static final YesNoSetting2 newPagePerEvaluation = new YesNoSetting2(
			"ewfNewPPV", "Allgemein: Jede Veranstaltung auf neuer Seite beginnen", false);

	private static final YesNoSetting2 questionTextsAsSubheadings = new YesNoSetting2(
			"ewfQTxts", "Allgemein: Fragentexte als Zwischenüberschriften", true);

	private static final YesNoSetting2 showHeader = new YesNoSetting2(
			"ewfHdFt", "Allgemein: Kopfzeile anzeigen", true);

	/**
	 * The default text is looked up per language from the "ewf.de.header" message with the
	 * "grouptype" and "group" arguments. The help text is built per evaluation through a
	 * HeaderFormatter lambda.
	 */
	private static final FlagSetting2 headerText = new FlagSetting2(
			"ewfHeader", "Allgemein: Text der Kopfzeile", (evaluation, language) -> Messages.getStringIfSupported(language, "ewf.de.header", "grouptype", "group"), null,
			(HeaderFormatter) evaluation -> {
				// These three placeholder names are the ones the help text lists as usable in the
				// header.
				final List<String> placeholders = new ArrayList<>();
				placeholders.add("evaluation");
				placeholders.add("grouptype");
				placeholders.add("group");
				return GuiFactory.buildHelpText("Dieser Text wird als Kopfzeile des Dokuments verwendet.",
						PdfDocumentUtils.lineBreakHelp, SettingSupport.buildHtml(placeholders));
			});

	/**
	 * The default template inserts three $$...$$ placeholders and wraps the last one in
	 * [i]...[/i]. Its help lists the person keys and the vote field names as placeholders.
	 */
	private static final FlagSetting2 evaluationHeaderTemplate = new FlagSetting2(
			"ewfHeaderSVa", "Allgemein: Überschrift pro Veranstaltung", "$$nummer$$ - $$veranstaltung$$ [i]($$displayname$$)[/i]",
			GuiFactory.buildHelpText("Dieser Text erscheint als Überschrift über jeder Veranstaltung.",
					PdfDocumentUtils.allRulesHtml, ReportBuilder.placeholderHelpPrefix + SettingSupport.buildHtml(SettingSupport.personKeysOnly()) +
							SettingSupport.buildHtml(SettingSupport.voteFieldNames)), null);

	private static final FlagSetting2 emptyTextComment = new FlagSetting2(
			"ewfTxtEmpty", "Allgemein: Text, wenn keine Textantworten vorliegen", new LocalizedDefaultProvider(true, "ewf.de.textnocomments"),
			GuiFactory.buildHelpText("Dieser Text erscheint, wenn für eine Veranstaltung keine Antworten auf Freitextfragen und keine Sonstiges-Antworten vorliegen. Wenn dieser Text leer ist, erscheinen diese Veranstaltungen gar nicht im Freitextreport.",
					PdfDocumentUtils.textFormattingHelp, ""), null);

	/**
	 * This field is public, unlike most settings here, so other code can read the question
	 * selection. It defaults to ALL.
	 */
	public static final EnumSetting2<FreeTextSelection> selectedFreeTextQuestions = new EnumSetting2<>(
			"ewfPubSel", "Allgemein: Berücksichtigte Freitextfragen", FreeTextSelection.ALL, FreeTextSelection.class, null, null);

	public static final YesNoSetting2 includeOtherAnswers = new YesNoSetting2(
			"ewfOASel", "Allgemein: Sonstiges-Antworten berücksichtigen", true);

	private static final Setting2[] ITEMS;

	static {
		// The layout settings are collected separately and appended after the general ones, which
		// fixes their position at the end of the returned array.
		final Setting2[] layoutSettings = new Setting2[]{
				headFootFontSize, titleFontSize, headingFontSize, subheadingFontSize, baseFontSize, lineSpacing
		};
		final List<Setting2> items = new ArrayList<>();
		items.add(showHeader);
		items.add(headerText);
		items.add(newPagePerEvaluation);
		items.add(questionTextsAsSubheadings);
		items.add(evaluationHeaderTemplate);
		items.add(emptyTextComment);
		items.add(selectedFreeTextQuestions);
		items.add(includeOtherAnswers);
		Collections.addAll(items, layoutSettings);
		// The list is copied into a fixed array once, and every later getParams call returns this
		// same array.
		ITEMS = items.toArray(new Setting2[0]);
	}

	@Override
	public Setting2[] getParams() {

		return ITEMS;
	}

	@Override
	public String getDescription() {
		return "Freitextreport";
	}

	@Override
	protected Set<Setting2> getCheckedParams(final TextStore params) {
		// Returns a new empty set for any params, so no setting here is ever counted as checked.
		return new HashSet<>(0);
	}

	@Override
	public String shortTitle() {
		return getDescription();
	}

	/**
	 * This is declared after the static block, so ITEMS and all settings are initialized before
	 * this constructor runs.
	 */
	private static FreeTextReportSettings INSTANCE = new FreeTextReportSettings();

	public static FreeTextReportSettings getInstance() {
		return INSTANCE;
	}

	private FreeTextReportSettings() {
	}
}
