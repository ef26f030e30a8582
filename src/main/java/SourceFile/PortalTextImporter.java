/*
 * Imports portal texts from a properties file into the current area or evaluation and records the
 * outcome for getResultHtml. execute reads the file and determines the language. For each key it
 * looks up the page named by the key's prefix and the message on that page. Keys it cannot place
 * go to unknownKeys, blank values to emptyTextKeys, and stored values are counted per scope
 * description. setImportFile must be called before execute.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

class PortalTextImporter extends ActionTask {
	private static final Logger LOGGER = Logger.getLogger(PortalTextImporter.class.getName());


	private File importFile;
	private List<String> unknownKeys = new ArrayList<>();
	private List<String> emptyTextKeys = new ArrayList<>();
	private Map<String, Integer> countByType = new HashMap<>();

	@Override
	public void execute() throws DataException {
		if(importFile == null) {
			throw new IllegalStateException("import file not set");
		}
		try {
			// The result lists are reset on each run, so getResultHtml reports only the latest
			// import.
			unknownKeys.clear();
			emptyTextKeys.clear();
			countByType.clear();
			Properties t = new Properties();
			t.load(new FileReader(importFile));
			if(t.isEmpty()) {
				throw new DetailedException("Diese Datei enth\u00e4lt keine Schl\u00fcssel.");
			}

			Language language;
			// With questionnaire translation enabled the file must name its language under the
			// language key; otherwise every value goes to the default language.
			if(Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
				String lang = t.getProperty("language");
				if(lang == null) {
					throw new DetailedException("Diese Datei enth\u00e4lt keine Angabe zur Sprache.");
				}
				try {
					language = Language.getLanguage(lang);
				} catch(AppException e) {
					throw new DetailedException("Diese Datei enth\u00e4lt eine ung\u00fcltige Sprachangabe.");
				}
			} else {
				language = Language.getDefaultLanguage();
			}
			Area2 area = Application.getProject();
			Evaluation database = Application.getDatabase();
			for(String key : t.stringPropertyNames()) {
				if(key == null) {
					continue;
				}
				//ignore language
				if(Messages.equalsCollated(key, "language")) {
					continue;
				}
				// The page id is the key up to its first dot, so a key like intro.title looks up
				// page intro; a key without a dot is used whole.
				PageDescriptor p = PageMessages.getPage(key.replaceFirst("^([^.]+).*$", "$1"));
				if(p == null || p.isAvailableFor(area)) {
					unknownKeys.add(key);
					continue;
				}
				DefaultableSetting k = p.getMessage(key);
				// Messages the page lacks, and those for which isDefinedFor(database) holds, are
				// treated as unknown.
				if(k == null || k.isDefinedFor(database)) {
					unknownKeys.add(key);
					continue;
				}
				String value = t.getProperty(key);
				// Blank texts are only listed and never overwrite a stored value.
				if(Stuff.isEmpty(value, true)) {
					emptyTextKeys.add(key);
					continue;
				}

				PageScope scope = p.getScope();
				// On the root area, evaluation and area texts are stored through setStringValues
				// with a map holding just this language, which getResultHtml reports as a default;
				// otherwise the value is written into the page's scope unit.
				if(area.equals(Area2.getRoot()) && (scope == PageScope.EVAL || scope == PageScope.AREA)) {
					Map<Language, String> values = new HashMap<>();
					values.put(language, value);
					k.setStringValues(0, values);
				} else {
					k.writeValue(p.getScope().getScopeUnit(area, database), language, value);
				}
				// Counts start at zero per description, so two area keys yield an entry of 2.
				Integer count = countByType.get(scope.getDescription());
				if(count == null) {
					count = 0;
				}
				countByType.put(scope.getDescription(), count + 1);
			}
		} catch(IllegalArgumentException e) {
			LOGGER.log(Level.SEVERE, "While importing web messages", e);
			throw new DataException("Ung\u00fcltige Datei", e);
		} catch(IOException e) {
			LOGGER.log(Level.SEVERE, "While importing web messages", e);
			throw new DataException("Eingabe-/Ausgabefehler beim Importieren von Portaltexten", e);
		}
	}

	public String getResultHtml() {
		StringBuilder sb = new StringBuilder("<html>"); //NON-NLS
		// global controls the as-default phrase, which is added for every scope except GLOBAL when
		// the project is the root.
		boolean global = Application.getProject().equals(Area2.getRoot());
		for(Map.Entry<String, Integer> e : countByType.entrySet()) {
			sb.append("<p>").append(e.getValue()).append(" ").append(e.getKey())
					.append(" wurden erfolgreich ")
					.append(global && !Messages.equalsCollated(e.getKey(), PageScope.GLOBAL.getDescription())
							? "als Vorgabe " : "").append("gesetzt.</p>"); //NON-NLS
		}
		if(!unknownKeys.isEmpty()) {
			sb.append(HtmlTags.wrapH3("Folgende Schl\u00fcssel sind ung\u00fcltig oder d\u00fcrfen nicht gesetzt werden:")).append("<ul>"); //NON-NLS
			for(String s : unknownKeys) {
				sb.append(HtmlTags.wrapListItem(s));
			}
			sb.append("</ul>");
		}
		if(!emptyTextKeys.isEmpty()) {
			sb.append(HtmlTags.wrapH3("Folgende Schl\u00fcssel haben einen leeren Text und wurden deshalb nicht gesetzt:")).append("<ul>"); //NON-NLS
			for(String s : emptyTextKeys) {
				sb.append(HtmlTags.wrapListItem(s));
			}
			sb.append("</ul>");
		}

		sb.append("</html>"); //NON-NLS
		return sb.toString();
	}
	@Override
	public String getName() {
		return "Portaltexte importieren";
	}
	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}
	/**
	 * Sets import file
	 * @param importFile file to import
	 */
	public void setImportFile(File importFile) {
		this.importFile = importFile;
	}

}
