package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class PortalTextExporter extends ActionTask {
	private static final Logger LOGGER = Logger.getLogger(PortalTextExporter.class.getName());


	private Language language;
	private File exportFile;
	private PageScope type;
	private boolean withDefaults;

	@Override
	public void execute() throws DataException {
		if(language == null) {
			throw new IllegalStateException("language not set");
		}
		if(exportFile == null) {
			throw new IllegalStateException("export file not set");
		}
		if(type == null) {
			throw new IllegalStateException("type not set");
		}
		int mod = 0;
		List<PageDescriptor> pages = PageMessages.getPagesByScope(type);
		for(PageDescriptor page : pages) {
			if(page.isAvailableFor(Application.getProject())) {
				continue;
			}
			Evaluation eval = page.getScope().getScopeUnit(Application.getProject(), Application.getDatabase());
			Setting2[] mm = page.getParams();
			for(Setting2 t : mm) {
				if(!t.matchesCondition(eval)) {
					++mod;
				}
			}
		}

		int total = 0;
		List<String/*NonNls*/> lines = new ArrayList<>();
		for(PageDescriptor page : pages) {
			if(page.isAvailableFor(Application.getProject())) {
				continue;
			}
			boolean addBlank = false;
			Evaluation area = page.getScope().getScopeUnit(Application.getProject(), Application.getDatabase());
			Setting2[] mm = page.getParams();
			for(Setting2 t : mm) {
				if(t.matchesCondition(area)) {
					continue;
				}
				String key = t.getKey();
				fireProgress(total++, mod, 0, 50, "Exportiere Portaltexte", "Exportiere " + key);
				String def = t.getDefaultText(area, language);
				String value = t.getStringValues3((TextStore) area).get(language);

				if(Stuff.isEmpty(value, true) && !withDefaults) {
					continue;
				}

				value = value == null ? "" : value.trim();
				boolean set = !Messages.equalsInLanguage(language, def, value);
				if(set || withDefaults) {
					String str = set ? value : "";
					if(SwingHelpers.getSuppressDialogs()) {
						lines.add("# default: " + def.replaceAll("\n", "\n#")); //NON-NLS
					}
					lines.add(key + " = " + escapeProperty(str));
					addBlank = true;
				}
			}
			if(addBlank) {
				lines.add(""); //NON-NLS
			}
		}
		if(lines.isEmpty()) {
			throw new DetailedException("Es wurden keine Portaltexte ver\u00e4ndert, weshalb keine Daten exportiert wurden.");
		}
		try(PrintWriter printer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(exportFile), StandardCharsets.UTF_8))) {
			printer.println("# " + type.getDescription() + " Portaltexte vom " + Stuff.formatDate(new Date())); //NON-NLS
			if(type.equals(PageScope.EVAL)) {
				printer.print("# Teilbereich: " + Application.getProject() + ", "); //NON-NLS
				printer.println("Evaluation: " + Application.getDatabase());
			} else if(type.equals(PageScope.AREA)) {
				printer.println("# Teilbereich: " + Application.getProject()); //NON-NLS
			}
			printer.println();

			int i = 0;
			for(String s : lines) {
				fireProgress(i++, mod, 51, 100, "Exportiere Portaltexte", "Schreibe Datei");
				printer.println(s);
			}
			printer.println();
			if(Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
				printer.println("language = " + language.getTwoLetterCode()); //NON-NLS
			}
		} catch(IOException e) {
			LOGGER.log(Level.SEVERE, "While exporting web messages", e);
			throw new DataException("Eingabe-/Ausgabefehler beim Exportieren von Portaltexten", e);
		}
	}
	@Override
	public String getName() {
		return "Portaltexte exportieren";
	}
	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	/**
	 * Sets language of properties to export
	 * @param language target language
	 */
	public void setLanguage(Language language) {
		this.language = language;
	}

	/**
	 * Sets export file
	 * @param exportFile file
	 */
	public void setExportFile(File exportFile) {
		this.exportFile = exportFile;
	}

	/**
	 * Sets type of properties
	 * @param type type
	 */
	public void setType(PageScope type) {
		this.type = type;
	}

	/**
	 * Escapes the characters in a {@link String} using Java String rules.
	 * <p>
	 * Deals correctly with quotes and control-chars (tab, backslash, cr, ff, etc.)
	 * and writes characters above 0x7f as unicode escape sequences.
	 * </p>
	 * <p>
	 * So a tab becomes the characters <code>'\\'</code> and
	 * <code>'t'</code>.
	 * </p>
	 * <p>
	 * Example:
	 * </p>
	 * <pre>
	 * input string: He didn't say, "Stop!"
	 * output string: He didn\'t say, \"Stop!\"
	 * </pre>
	 *
	 * @param str String to escape values in, may be null
	 * @return String with escaped values, <code>null</code> if null string input
	 */
	private static String escapeProperty(final String str) {
		if(str == null) {
			return null;
		}
		final int sz = str.length();
		final StringBuilder out = new StringBuilder();
		for(int i = 0; i < sz; i++) {
			final char ch = str.charAt(i);
			if(ch > 0xfff) {
				out.append("\\u").append(toHexDigits(ch));
			} else if(ch > 0xff) {
				out.append("\\u0").append(toHexDigits(ch));
			} else if(ch > 0x7f) {
				out.append("\\u00").append(toHexDigits(ch));
			} else if(ch < 32) {
				switch(ch) {
					case '\b':
						out.append('\\');
						out.append('b');
						break;
					case '\n':
						out.append('\\');
						out.append('n');
						break;
					case '\t':
						out.append('\\');
						out.append('t');
						break;
					case '\f':
						out.append('\\');
						out.append('f');
						break;
					case '\r':
						out.append('\\');
						out.append('r');
						break;
					default:
						if(ch > 0xf) {
							out.append("\\u00").append(toHexDigits(ch));
						} else {
							out.append("\\u000").append(toHexDigits(ch));
						}
						break;
				}
			} else {
				switch(ch) {
					case '\'':
						out.append('\\');
						out.append('\'');
						break;
					case '"':
						out.append('\\');
						out.append('"');
						break;
					case '\\':
						out.append('\\');
						out.append('\\');
						break;
					default:
						out.append(ch);
						break;
				}
			}
		}
		return out.toString();
	}

	private static String toHexDigits(char ch) {
		return Integer.toHexString(ch).toUpperCase();
	}

	public void setWithDefaults(boolean withDefaults) {
		this.withDefaults = withDefaults;
	}

}
