/*
 * Wizard step for choosing the report language. createComponent offers languages that depend on
 * the result type. getErrorMessage2 picks the settings section for that type and asks the user to
 * confirm if translations are missing. getAction stores the chosen language in data.evalLanguage.
 * createComponent must run first, because the other two use the panel and selector it creates.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;

/** Panel for selecting the report output language.
 * Requires the QUESTIONNAIRE_I18N feature.
 * */
class LanguageSelectionPage extends WizardStep<EvalResultSettings> {
	private static final Logger log=Logger.getLogger(LanguageSelectionPage.class.getName());
	private FallbackLanguageField languageSelector;
	private JPanel panel;

	public LanguageSelectionPage() { }

	@Override
	public Component createComponent() {
		// Fails outright if the feature is locked, whereas getErrorMessage2 and getAction simply
		// skip their work in that case. Without the feature, this page must not appear in the
		// wizard at all.
		if(!Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
			throw new IllegalStateException("Language selection must not be possible if feature \"i18n\" is locked.");

		panel = new ScrollablePanel(new LC().fill().wrapAfter(1), new AC().align("center"));
		languageSelector = new FallbackLanguageField(null, null, "<Keine gemeinsame Sprache vorhanden>");
		List<Language> languages;
		// Detail reports offer the languages of the chosen question groups, and QM reports offer
		// the languages common to the chosen indicators. So detailGroups or indicators must
		// already have been set by an earlier page.
		if(data.resultType == EvalResultType.EVALRESULT_DETAIL_ALL)
			languages = FragenkatalogQuestionCatalog.fromCollection(data.detailGroups);
		else if(data.resultType == EvalResultType.EVALRESULT_QM)
			languages = Indicator.commonLanguages(data.indicators);
		else
			languages = Application.getDatabase().getLanguages();
		languageSelector.setLanguages(languages, false);
		SwingHelpers.addAlignedHeading(panel, "Auswertungssprache wählen", true);
		panel.add(languageSelector);
		// When there is no common language, a hint label is shown below the selector.
		if(languages.isEmpty())
			panel.add(GuiFactory.createLabel2(FallbackLanguageField.HINT));
		return panel;
	}

	/**
	 * Falls back to the default language when nothing is selected, so the set always holds exactly
	 * one language.
	 */
	private Set<Language> getSelectedLanguages() {
		Language lang = languageSelector.getSelectedLanguage();
		if(lang != null)
			return Collections.singleton(lang);
		else
			return Collections.singleton(Language.getDefaultLanguage());
	}

	@Override
	public String getErrorMessage2() {
		if(!Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			return null;
		} else {
			SettingsSection<?> section;
			// Only these four result types are handled. Any other type throws
			// IllegalStateException.
			switch(data.resultType) {
				case EVALRESULT_DETAIL_ALL:
					section = WideDetailSettings.getInstance();
					break;
				case EVALRESULT_QM:
					section = IndicatorOverview.getInstance();
					break;
				case EVALRESULT_RANKING:
					section = RankingReport.getInstance();
					break;
				case EVALRESULT_FREETEXTS_BY_VA:
					section = FreeTextReportSettings.getInstance();
					break;
				default:
					throw new IllegalStateException("unknown resultType " + data.resultType);
			}
			Set<Language> languages = getSelectedLanguages();
			Evaluation evaluation = Application.getDatabase();
			// Courses come from the chosen templates. If none are found there, all courses with
			// raw data in the evaluation are used instead.
			Collection<Course> courses = TeacherCourseKey.teachersOf(data.reportTemplates);
			if(courses == null)
				courses = Course.findWithRawData(evaluation);
			Map<ParamGroup2, String> extraErrors = null;
			// Only the QM report adds extra errors, keyed by its section, listing indicators that
			// lack translations into the chosen language.
			if(data.resultType == EvalResultType.EVALRESULT_QM) {
				// Indikatorenbericht benötigt übersetzte Indikatoren.
				extraErrors = new HashMap<>();
				extraErrors.put(section, Indicator.missingTranslationReportFor(languages, data.indicatorsByGroup, false));
			}

			// Any non-null result stops the step. This fixed text is returned when the user
			// declines to go on despite missing translations.
			if(!ParamGroup2.confirmTranslations(evaluation, languages, courses, Collections.<SettingsSection>singleton(section), panel, "Wollen Sie die Auswertung trotzdem erzeugen?", extraErrors)) {
				return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
			}
		}
		return null;
	}

	@Override
	public ActionTask getAction() {
		// Unlike getSelectedLanguages, this stores null when nothing is selected.
		if(Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
			data.evalLanguage = languageSelector.getSelectedLanguage();
		return null;
	}

	@Override
	public String getTitle() {
		return "";
	}
}
