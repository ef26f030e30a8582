/*
 * Turns a file-name template into absolute output paths. The constructor strips a known extension
 * and splits any directory part off the template. Each resolveFileName call expands the
 * placeholders in the name and in every directory part, makes them filesystem-safe, cuts them to
 * 95 characters and joins them under the base directory. A repeated path gets a numbered suffix so
 * no two calls return the same string. Every returned path is recorded and handed out by
 * getFileNames, so the state grows over the lifetime of one instance.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class generates filenames according to a template, which may contain variables.
 * 
 */
public class TemplateFileNamer implements FileNameProvider {    
	/**
	 * Pads the duplicate counter to four digits, so 1 becomes "0001"; counts of 10000 or more
	 * print with more digits.
	 */
	private static final DecimalFormat counterFormat = new DecimalFormat("0000");
	
	private String baseName;
	private String[] directories;
	/**
	 * Every path returned by resolveFileName, in call order; getFileNames returns this list
	 * itself.
	 */
	private ArrayList<String> generatedPaths = new ArrayList<String>(5);
	/**
	 * Keyed by the absolute path before any suffix, valued by the last counter handed out for it.
	 */
	private HashMap<String, Integer> usedPathCounts = new HashMap<String, Integer>();
	private Evaluation project;	
	private Language language;
	
	/**
	 * With no project given, currentProject falls back to the application database.
	 */
	public TemplateFileNamer(Evaluation project, String baseName, @Nullable Language language) {
		this(baseName, language);
		this.project = project;
	}	
	
	/**
	 * Only these four endings are cut, and the dot found by lastIndexOf is the one before the
	 * ending; "report.txt" keeps its ending.
	 */
	public TemplateFileNamer(String baseName) {		
		//Dateiendungen abschneiden
		if (baseName.endsWith(".docx") || baseName.endsWith(".pdf") || baseName.endsWith(".csv") || baseName.endsWith(".xlsx"))
			baseName = baseName.substring(0, baseName.lastIndexOf("."));
		
		// Backslashes become slashes, so "out\sub/name" gives baseName "name" and directories
		// "out" and "sub". A template such as "/name" gives a single empty directory part, which
		// directoryPath later skips.
		if (baseName.contains("/") || baseName.contains("\\")) {
			String canonicalPathName = baseName.replaceAll("\\\\", "/");			
			int pos = canonicalPathName.lastIndexOf("/");
			this.baseName = canonicalPathName.substring(pos + 1);
			String path = canonicalPathName.substring(0, pos);
			directories = path.split("/");
		}
		else
			this.baseName = baseName;
	}
	
	public TemplateFileNamer(String baseName, @Nullable Language language) {
		this(baseName);
		this.language = language;
	}	

	@Override
	public String resolveFileName(@NotNull File baseDir, @Nullable ShortTitled output, @Nullable LabelProvider result, 
			@Nullable String oneArea) {
		String fileName = Stuff.toSafeFileName(expandPlaceholders(output, result, oneArea, baseName));
		
		// The 95-character cap covers only the name; the counter suffix added below comes on top
		// of it.
		if (fileName.length() > 95)
			fileName = Stuff.limitLength(fileName, 95);
		
		String dirName = directoryPath(output, result, oneArea);
		File fullyQualifiedFile;
		
		if (dirName != null) {
			File directory = new File(baseDir, dirName);
			fullyQualifiedFile = new File(directory, fileName);
		}
		else
			fullyQualifiedFile = new File(baseDir, fileName);
		
		String path = fullyQualifiedFile.getAbsolutePath();		
		
		// The first request for a path stores 0 and returns it unchanged. The second returns it
		// with "_0001" and the third with "_0002".
		if (usedPathCounts.containsKey(path)) {
			int counter = usedPathCounts.get(path) + 1;
			usedPathCounts.put(path, counter);				
			path += "_" + counterFormat.format(counter);
		}
		else
			usedPathCounts.put(path, 0);  //put the orginal path into the HashMap with counter 0 as starting point for duplicates	
		
		generatedPaths.add(path);		

	    return path;
	}
	
	/**
	 * Works on each directory template part in the same way as the file name. Parts that expand to
	 * an empty string add no level, so null is returned when no part is left.
	 */
	private String directoryPath(@Nullable ShortTitled output, @Nullable LabelProvider result, @Nullable String oneArea) {
		if (directories == null)
			return null;
		
		File root = null;
		
		//copy of the directory template parts
		String[] dirs = Arrays.copyOf(directories, directories.length);
		
		for (String d : dirs) {
			String dir = Stuff.toSafeFileName(expandPlaceholders(output, result, oneArea, d));
			
			if (!dir.isEmpty()) {
				if (dir.length() > 95)
					dir = Stuff.limitLength(dir, 95);
				
				if (root == null)
					root = new File(dir);					
				else
					root = new File(root, dir);		
			}
		}
		
		if (root == null)
			return null;
		else
			return root.getPath();
	}
	
	@Nullable
	protected String expandPlaceholders(@Nullable ShortTitled output, @Nullable LabelProvider result, @Nullable String area,
			@Nullable String templateValue) {
		String s = Stuff.replaceVariable(templateValue, "evaluation", EvalMode.EVAL_SHORT_NAME.getValue(currentProject()));
		s = Stuff.replaceVariable(s, "project", currentProject().getName());
		s = Stuff.replaceVariable(s, "type", output != null ? output.shortTitle() : "");
		// The language code is filled in only when a language was set, multilingual questionnaires
		// are allowed and the language is not the canonical one; otherwise the variable becomes
		// empty.
		s = Stuff.replaceVariable(s, "language", language != null && Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N) && 
				language != Language.CANONICAL_LANGUAGE? language.getTwoLetterCode() : "");
				
		s = Stuff.replaceVariable(s, "group", result != null ? result.getLongLabel() : "");
		s = Stuff.replaceVariable(s, "grouptype", result != null ? result.getShortLabel() : "");
		
		// With no area given, the project's default area fills the "bereich" variable.
		if (area == null)
			area = currentProject().getDefaultArea();

		s = Stuff.replaceVariable(s, "bereich", area);
				
		return s;
	}	
	
	/**
	 * Returns the details of the current project. This may be the global project or a foreign project.
	 * 
	 * @return the current project
	 */
	private Evaluation currentProject() {
		if (project != null)
			return project;
		else
			return Application.getDatabase();
	}	

	@Override
	public Collection<String> getFileNames() {
		return generatedPaths;
	}
	
	/**
	 * Builds the HTML help for the template variables. Questor Pro lists only the project
	 * variable, while other editions list evaluation, type, group and grouptype; the closing item
	 * tag after the branch ends the last item of either one. The area and language items appear
	 * only when their features are allowed, and 95 is the same limit that resolveFileName applies.
	 */
	public static String helpText() {
		StringBuilder b = new StringBuilder();
		
		b.append("<html><h2>Muster für Dateinamen</h2>Das Programm ersetzt im Dateinamen folgende ");
		b.append("Spezialvariablen durch die jeweils aktuellen Werte:");
		b.append("<ul>");

		b.append("<li>");
		
		if (Initializer.isQuestorPro()) {
			b.append(Messages.getDdValueFormatted("project", true));
			b.append(" - ");		
			b.append(Messages.getString("var.help.project"));
		}
		else {
			b.append(Messages.getDdValueFormatted("evaluation", true));
			b.append(" - ");		
			b.append(Messages.getString("var.help.evaluation"));		
			b.append("</li>");
			
			b.append("<li>");		
			b.append(Messages.getDdValueFormatted("type", true));
			b.append(" - ");		
			b.append(Messages.getString("var.help.type"));
			b.append("</li>");
			
			b.append("<li>");
			b.append(Messages.getDdValueFormatted("group", true));
			b.append(" - ");		
			b.append(Messages.getString("var.help.group"));
			b.append("</li>");

			b.append("<li>");
			b.append(Messages.getDdValueFormatted("grouptype", true));
			b.append(" - ");		
			b.append(Messages.getString("var.help.grouptype"));
		}
		
		b.append("</li>");
		
		if (Initializer.isFeatureAllowed(Feature.RANKING_MULTI_EVAL_PROFILE)) {
			b.append("<li>");
			b.append(Messages.getDdValueFormatted("bereich", true));
			b.append(" - ");		
			b.append(Messages.getString("var.help.bereich"));
			b.append("</li>");
		}
				
		if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
			b.append("<li>");
			b.append(Messages.getDdValueFormatted("language", true));
			b.append(" - ");
			b.append(Messages.getString("var.help.language"));
			b.append("</li>");
		}
		
		b.append("</ul>");
		
		b.append(Messages.getString("ufg.dirstructure"));
		b.append("<br/>");
		b.append(Messages.getString("generic.in.variables.repl.endtext"));
		b.append("<br/>");
		b.append(Messages.getString("ufg.maxlengthfilename", 95));
		b.append("Die Dateiendung (meist .pdf) wird automatisch angefügt, diese müssen Sie hier nicht eingeben.");
		b.append("</html>");
		
		return b.toString();
	}
}
