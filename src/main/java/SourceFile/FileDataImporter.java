/*
 * Abstract importer whose subclasses load a file into a RowTable, reporting progress when given a
 * reporter.
 */
package SourceFile;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public abstract class FileDataImporter {

	public abstract void importData(File f, String mediumPfad, RowTable rowTable, @Nullable ProgressReporter2 progressReporter);
}
