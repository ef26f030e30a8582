package SourceFile;

import de.talvano.common.Language;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
* Oberklasse für alle möglichen Ausgabeformate von Auswertungen.
*/
public abstract class ReportType extends SettingsSection {
	private final static Logger LOG = Logger.getLogger(ReportType.class
			.getName());

	/**
	 * Ist diese Datenauswertung aktiv.
	 */
	private boolean enabled;

	protected BaseEvalData context;
	
	/**
	 * Holds the provider from the most recent resolveItems call; null before the first call.
	 */
	protected BaseEvalData getContext() {
		return context;
	}
	
	public ReportSection[] resolveItems(@NotNull TextStore store, @NotNull Language language,
				@NotNull BaseEvalData layoutContext) {
		// The provider is stored before resolving so that subclasses can read it through
		// getContext.
		this.context = layoutContext;
		return resolveItemsWith(store, language, (QuestionRule) null);
	}
	
	/**
	 * Ermittelt die Abschnitte dieses Reports.
	 * 
	 * @param store
	 * @param language
	 * @param detail Fragenauswahl; kann null sein
	 */
	protected abstract ReportSection[] resolveItemsWith(@NotNull TextStore store, @NotNull Language language,
		QuestionRule detail);

	protected abstract TeachingRole createSection();

	protected boolean isActive() {
		return true;
	}

	/**
	 * Liefert einen aussagekräftigen Bezeichner für diesen Report.
	 */
	public final String localizedTitle(Language language) {
		return getFormat().readText(Application.getDatabase(), language);
	}
	
	public abstract FlagSetting2 getFormat();

	/**
	 * Schreibt den Wert in Form eines einfach formatierten Textes.
	 * 
	 * @return hier immer <code>null</code>
	 */
	public String formatValue(Course group, Person participant,
			@Nullable int[] context, BaseEvalData provider) {
		return null;
	}

	/**
	 * Liefert alle Parameter, auf die es bei dieser Datenauswertung ankommt.
	 */
	@Override
	protected abstract Set<Setting2> getCheckedParams(TextStore store);
	
	/**
	 * Picks the output language: for feedback the participant's language if fully translated,
	 * otherwise the preferred language when available, else the first fully translated one.
	 */
	public Language chooseLanguage(Person participant, boolean isFeedback, List<Language> all,
			Language percentLanguage, TextStore store) {
		if (isFeedback) {
			Language personLanguage = participant.getLanguage();
			if (all.contains(personLanguage)) {
				if (getMissingTranslations(store, Collections.singleton(personLanguage)) == null) {
					return personLanguage;
				} else if (percentLanguage != null && all.contains(percentLanguage)) {
					return percentLanguage;
				}
			}
		}
		
		if (percentLanguage != null && all.contains(percentLanguage)) {
			return percentLanguage;
		} else {
			for (Language language : all) {
				if (getMissingTranslations(store, Collections.singleton(language)) == null) {
					return language;
				}
			}
		}
		// With no fully translated language the preferred language is returned even when it is not
		// in the list, and may be null.
		return percentLanguage;
	}
	
	/**
	 * @return Ob eine Sprachauswahl angezeigt werden muss
	 */
	public boolean isPaged() {
		return false;
	}

	/**
	 * Without an override, generated PDFs get no lock level.
	 */
	PrintOption getLockLevel(Evaluation evaluation) {
		return PrintOption.NONE;
	}
    
    public void setEnabled(boolean b) {
    	enabled = b;
    }
    
    public boolean isEnabled() {
    	return enabled;
    }
}
