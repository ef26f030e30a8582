package SourceFile;

import java.io.File;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names the output files of a report run.
 */
public interface FileNameProvider {

	/**
	 * Builds the absolute path of the output file for one document.
	 *
	 * @param dir       the output directory
	 * @param title     what the document is about, may be null
	 * @param labels    supplies the labels for the name's placeholders, may be null
	 * @param extension the file extension or an extra name part, may be null
	 * @return the absolute path of the file
	 */
	String resolveFileName(@NotNull File dir, @Nullable ShortTitled title, @Nullable LabelProvider labels, @Nullable String extension);

	/**
	 * The names handed out so far.
	 */
	Collection<String> getFileNames();
}
