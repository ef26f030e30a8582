/*
 * Collects what the evaluation-result wizard pages choose: report type, templates, question
 * groups, indicators (as a flat list and grouped by group), report language, section filters and
 * sort settings. Wizard pages write these public fields directly. The class ties the inherited
 * file-name pattern to the application database and the "evalres.pdfpat" key. Which output formats
 * are enabled depends only on resultType.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class EvalResultSettings extends EvalResultSettingsBase {
	public EvalResultType resultType;
	/** Vorlagen, nach denen die Auswertung erstellt werden soll. */
	public ArrayList<TeacherCourseKey> reportTemplates;
	public GroupMode groupMode;
	/** Fragengruppen, die ausgewertet werden sollen. */
	public List<FragenkatalogQuestionCatalog> detailGroups;
	/** Indikatoren, die ausgewertet werden sollen. */
	public List<Indicator> indicators;
	/** Sprache, in der die Auswertung erzeugt werden soll. */
	public Language evalLanguage;
	/** Indikatoren nach Fragengruppe */
	public Map<FragenkatalogQuestionCatalog, List<Indicator>> indicatorsByGroup;
	/** Reduktion des Umfangs des Berichtes auf bestimmte Bereiche. */
	public List<ResultFilter> reportSections;
	/** Sortierreihenfolge. */
	@NotNull
	private SortOption sortOrder = SortOption.NONE;	
	/** Sortierrichtung. */
	@NotNull
	private SortOption sortDirection = SortOption.NONE;

	protected EvalResultSettings(SettingsStore settingsStore) {
		super(settingsStore);
	}

	/**
	 * Indicators are counted by the key from IndicatorGroup.getIndicatorKey, so three indicators
	 * with keys A, A and B give 2. indicators must be set first, for example by
	 * IndicatorSelectionPage.onEnter; iterating a null list throws NullPointerException.
	 */
	public int countDistinctIndicators() {
		Set<String> indicatorKeys = new HashSet<>();
		for(Indicator item: indicators)
			indicatorKeys.add(IndicatorGroup.getIndicatorKey(item));
		return indicatorKeys.size();
	}

	@Override
	public boolean isPdfEnabled() {
		// PDF also requires Initializer.isUnizensusMode(). All four format checks return false
		// while resultType is null.
		return this.resultType!=null && this.resultType.supportsPdf() && Initializer.isUnizensusMode();
	}

	@Override
	public boolean isCsvEnabled() {
		return this.resultType!=null && this.resultType.supportsCsv();
	}

	@Override
	public boolean isWordEnabled() {
		return this.resultType!=null && this.resultType.supportsWord();
	}

	@Override
	public boolean isExcelEnabled() {
		return this.resultType!=null && this.resultType.supportsExcel();
	}

	@Override
	protected Evaluation getSession() {
		return Application.getDatabase();
	}

	@Override
	protected String getFileNamePatternKey() {
		return "evalres.pdfpat";
	}

	@Override
	protected TextSetting2 getPatternSection() {
		return MiscellaneousSettings.pdfPattern;
	}

	@Override
	protected String getChartPatternKey() {
		// With no chart key, OutputSettingsPage shows no chart file-name field and never calls the
		// chart pattern setter for these settings.
		return null;
	}

	@Override
	protected TextSetting2 getChartPatternSection() {
		return null;
	}
}
