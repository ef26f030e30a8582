/*
 * A singleton report configuration that keeps the lecturer detail report's behaviour but swaps in
 * its own header, title, cover letter, free-text visibility, meta-catalog and filename settings.
 * The static block builds the six settings, and allItems exposes them through getParams. The
 * getter overrides hand these settings to the superclass, so it reads them instead of its own.
 * getCheckedParams starts from the parent's checked set, removes five parent settings and adds
 * this class's three text settings. The report is always paged, always visible and never
 * aggregated.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.Set;

public class CourseDetailsReport extends LecturerDetailReport {

	private static final FlagSetting2 headerText;
	private static final FlagSetting2 title;
	private static final ExtendedStringSetting coverLetter;
	private static final YesNoSetting2 includeMetaCatalogs;
	private static final EnumSetting2<FreeTextVisibility> freeTextQuestions;
	private static final FlagSetting2 filenamePattern;

	static {
		// The default header combines $$...$$ placeholders with an [i]...[/i] formatting tag. Its
		// help text joins the text-formatting help with the placeholder help.
		headerText = new FlagSetting2("aDozHeader", "Allgemein: Text der Kopfzeile",
				"$$evaluation$$, $$veranstaltung$$ [i]($$lehrende$$)[/i]", GuiFactory.buildHelpText((String) null,
				PdfDocumentUtils.textFormattingHelp,
				ReportBuilder.placeholderHelp), null);
		// The default title is a localized message filled with the formatted display names for
		// "survey" and "veranstaltung". The last argument passes the compact text provider.
		title = new FlagSetting2("aDozHeadng", "Allgemein: Titel des Dokuments", new LocalizedDefaultProvider("dozentresult.default.heading.it",
				new String[]{Messages.getDdValueFormatted("survey", true), Messages.getDdValueFormatted("veranstaltung",
				true)}), GuiFactory.buildHelpText((String) null, PdfDocumentUtils.lineBreakHelp, ReportBuilder.placeholderHelp),
				Initializer.compactTextProvider);
		coverLetter = new ExtendedStringSetting("aDozAnschr", "Allgemein: Anschreiben",
				new LocalizedDefaultProvider("adoz.de.intro"),
				Initializer.compactTextProvider, evaluation ->
				{
					String additionalHelp = ReportBuilder.coverLetterHelp;
					// The help text is rebuilt for each evaluation. When the ranking multi-profile
					// feature is allowed, two extra placeholder entries and the help footer are
					// appended. Otherwise only the base cover-letter help is used.
					if (Initializer.isFeatureAllowed(Feature.RANKING_MULTI_EVAL_PROFILE)) {
						additionalHelp += "<li>$$bereich$$ wird durch den Namen des Bereichs der Evaluation ersetzt.</li>";
						additionalHelp += "<li>$$dozBereichsMittelwert$$ wird durch den zeitlichen Mittelwert des Ranglistenwertes über alle Veranstaltungen der Lehrperson im Bereich der aktuellen " +
								"Evaluation ersetzt.</li>";
						additionalHelp += Stuff.getHelpFooter();
					}
					return (GuiFactory.buildHelpText((String) null,
							PdfDocumentUtils.allRulesHtml, additionalHelp));

				});
		// Defaults to false, so "Meta" catalogs are left out unless this is switched on.
		// includesMetaCatalogs reads the value.
		includeMetaCatalogs = new YesNoSetting2("aDozDInclMeta", "VA-Details (wiederh.): Kataloge mit Auswertungsebene \"Meta\" einbeziehen", false);
		// Defaults to ONLY_PUBLIC. isPublicOnlyFreeText compares the stored choice against that
		// constant.
		freeTextQuestions = new EnumSetting2<>("aDozDCmnts", "Allgemein: Eingeblendete Freitextfragen",
				FreeTextVisibility.ONLY_PUBLIC, FreeTextVisibility.class);
		// The default pattern is computed per language. It is a localized message whose single
		// argument is the formatted "nummer" and "veranstaltung" display names joined with "_".
		filenamePattern = new FlagSetting2("aDozFilPat", "Namensmuster für Auswertungen", (evaluation, language) -> {
			String numberName = Messages.getDdValueFormatted("nummer", true);
			String courseName = Messages.getDdValueFormatted("veranstaltung", true);
			String name = numberName + "_" + courseName;
			return Messages.getString(language,
					"adozentresult.default.filename.pattern.it", new Object[]{name});
		}, null, AcceptAllFilter.INSTANCE);
	}

	/**
	 * This must stay below the static block, because static initializers run in textual order. If
	 * it were moved above the block, the array would be filled with nulls.
	 */
	private static final Setting2[] allItems = {headerText, title, coverLetter,
			includeMetaCatalogs, freeTextQuestions, filenamePattern};

	/**
	 * The constructor is private, so this field holds the only instance created by this class.
	 */
	private static final CourseDetailsReport INSTANCE = new CourseDetailsReport();

	private CourseDetailsReport() {
	}

	@Override
	public Setting2[] getParams() {
		return allItems;
	}

	@Override
	protected Set<Setting2> getCheckedParams(TextStore store) {
		// The parent's set is changed in place and returned. The parent's header, title and
		// introduction settings are swapped for this report's own, and both non-repeating settings
		// are dropped.
		final Set<Setting2> set = super.getCheckedParams(store);
		set.remove(LecturerDetailReport.documentHeaderText);
		set.remove(LecturerDetailReport.documentTitleText);
		set.remove(LecturerDetailReport.introductionText);
		set.remove(LecturerDetailReport.nonRepeatingSetting);
		set.remove(LecturerDetailReport.nonRepeatingOption);
		set.add(headerText);
		set.add(title);
		set.add(coverLetter);
		return set;
	}

	@Override
	public boolean isPaged() {
		return true;
	}

	@Override
	protected FlagSetting2 getTitleSetting() {
		return title;
	}

	@Override
	protected ExtendedStringSetting getIntroductionSetting() {
		return coverLetter;
	}

	@Override
	protected boolean isPublicOnlyFreeText(TextStore store) {
		// A stored value of ALL, or any value other than ONLY_PUBLIC, yields false.
		return freeTextQuestions.getEnum(store) == FreeTextVisibility.ONLY_PUBLIC;
	}

	@Override
	protected FlagSetting2 getHeaderSetting() {
		return headerText;
	}

	@Override
	public FlagSetting2 getFormat() {
		return filenamePattern;
	}

	@Override
	protected boolean isVisibleFor(TextStore store) {
		return true;
	}

	@Override
	protected boolean includesMetaCatalogs(TextStore store) {
		return includeMetaCatalogs.getBoolean(store);
	}

	@Override
	protected boolean isAggregated(TextStore store) {
		return false;
	}

	@Override
	public String getDescription() {
		return "Veranstaltungsdetails (wiederholende Lehrendenblöcke)";
	}

	@Override
	public String shortTitle() {
		return "VA-Details (wiederh.)";
	}
}
