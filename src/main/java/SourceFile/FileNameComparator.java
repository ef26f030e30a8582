/*
 * Orders File objects by their name only, through ComparatorUtil.compareNames, so the directories
 * in the path play no part.
 */
package SourceFile;

import java.io.File;
import java.util.Comparator;

/**
 * Implementiert die Dateinamen spezifische Sortierung.
 */
public class FileNameComparator
		implements Comparator
{
	public FileNameComparator()
	{
	}

	public int compareFiles(File file1, File file2)
	{
		// Null sorts before any file, and two nulls are equal.
		if (file1 == null) {
			if (file2 == null) {
				return 0;
			} else {
				return -1;
			}
		} else if (file2 == null) {
			return 1;
		} else {
			String name1 = file1.getName();
			String name2 = file2.getName();

			return ComparatorUtil.compareNames(name1, name2);
		}
	}

	@Override
	public int compare(Object a, Object b)
	{
		// The raw Comparator casts both arguments, so a non-File argument throws
		// ClassCastException.
		return compareFiles((File) a, (File) b);
	}
}
