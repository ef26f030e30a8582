package SourceFile;

/**
 * This filenamer elimates ever / and \ from its input
 * 
 */
public class SafeFileNamer extends TemplateFileNamer {
	/**
	 * Both separators are removed before the parent constructor runs, so the name is never split
	 * into directories. For example, "a/b.pdf" becomes "ab".
	 */
	public SafeFileNamer(String baseName) {
		super(baseName.replaceAll("[\\\\/]", ""));		
	}
}
